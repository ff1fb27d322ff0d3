/*
 * Builds the editor's three-slot status bar: a localized hint in slot 0, a zoom slider with a
 * percentage label and a clickable 1:1 reset in slot 1, and a progress slot at index 2. Every zoom
 * change passes through the slider's change listener, whether it comes from dragging, a reset
 * click or setZoomLevel. That listener rewrites the label and forwards the percentage to the
 * registered zoom listener. The last hint key is kept so actualizeText can resolve it again
 * together with the reset tooltip.
 */
package at.velnerex.ballerburg.editor.ui;

import hgb.gui.HGBaseStatusBar;
import hgb.lib.HGBaseText;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.IntConsumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

/**
 * Bottom status bar for the editor.
 *
 * <p>The panel keeps a simple model-derived hint in the left field, a zoom
 * control in the middle field and an optional progress-bar slot on the right.</p>
 */
public class StatusBar extends HGBaseStatusBar {

    /// Panel that owns the zoom controls.
    private static final int ZOOM_PANEL_INDEX = 1;
    /// Panel that owns the optional progress indicator.
    private static final int PROGRESS_PANEL_INDEX = 2;
    /// Width of the zoom control
    private static final int ZOOM_LEVEL_WIDTH = 150;
    /// Width reserved for the progress indicator.
    private static final int PROGRESS_PANEL_WIDTH = 100;
    /// Smallest zoom percentage offered by the status bar.
    private static final int MIN_ZOOM_PERCENT = 10;
    /// Largest zoom percentage offered by the status bar.
    private static final int MAX_ZOOM_PERCENT = 1000;

    /**
     * Horizontal slider (orientation 0) over 10 to 1000 percent, starting at 100; its value is
     * what the label and zoomListener follow.
     */
    private final JSlider zoomSlider = new JSlider(0, MIN_ZOOM_PERCENT, MAX_ZOOM_PERCENT, 100);
    private final JLabel zoomLabel = new JLabel("100%");
    private final JLabel zoomResetLabel = new JLabel("1:1");
    private String hintKey = "";
    /**
     * May be null, in which case slider changes only update the label; transient, so it is not
     * kept if the bar is serialized.
     */
    private transient IntConsumer zoomListener;

    StatusBar() {
        super(new int[] {0, ZOOM_LEVEL_WIDTH, PROGRESS_PANEL_WIDTH});

        // The slot's default label is removed so the slot can be rebuilt with the slider and the
        // display panel below.
        getPanel(ZOOM_PANEL_INDEX).remove(getLabel(ZOOM_PANEL_INDEX));
        zoomSlider.setFocusable(false);
        zoomSlider.setToolTipText("Zoom");
        // JSlider fires this only when the value actually changes, so programmatic setValue calls,
        // including the 1:1 click and setZoomLevel, also reach zoomListener.
        zoomSlider.addChangeListener(_ -> {
            int zoomPercent = zoomSlider.getValue();
            zoomLabel.setText(zoomPercent + "%");
            if (zoomListener != null) {
                zoomListener.accept(zoomPercent);
            }
        });

        zoomLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        zoomResetLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        actualizeText();
        zoomResetLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        zoomResetLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Goes through the slider rather than the label, so the change listener updates
                // the text and notifies zoomListener.
                zoomSlider.setValue(100);
            }
        });

        JPanel zoomDisplayPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        zoomDisplayPanel.setOpaque(false);
        zoomDisplayPanel.add(zoomLabel);
        zoomDisplayPanel.add(zoomResetLabel);

        getPanel(ZOOM_PANEL_INDEX).setLayout(new BorderLayout(4, 0));
        getPanel(ZOOM_PANEL_INDEX).add(zoomSlider, BorderLayout.CENTER);
        getPanel(ZOOM_PANEL_INDEX).add(zoomDisplayPanel, BorderLayout.EAST);
        setProgressPanel(PROGRESS_PANEL_INDEX);
    }

    @Override
    public void actualizeText() {
        zoomResetLabel.setToolTipText(HGBaseText.getText("zoom.reset_tooltip"));
        setHint(hintKey);
    }

    /** Updates the zoom slider and label, clamped to the supported zoom range. */
    void setZoomLevel(int zoomPercent) {
        // Out-of-range input is pinned to the limits: 5 becomes 10 and 2500 becomes 1000, so the
        // label shows exactly the value the slider holds.
        int boundedZoomPercent = Math.clamp(zoomPercent, MIN_ZOOM_PERCENT, MAX_ZOOM_PERCENT);
        zoomSlider.setValue(boundedZoomPercent);
        zoomLabel.setText(boundedZoomPercent + "%");
    }

    void setZoomListener(IntConsumer zoomListener) {
        this.zoomListener = zoomListener;
    }

    /** Stores the most recent hint key so locale changes can refresh its text. */
    void setHint(String hintKey) {
        this.hintKey = hintKey;
        // An empty key clears slot 0 without a text lookup; any other key is looked up again on
        // each call.
        setText(0, hintKey.isEmpty() ? "" : HGBaseText.getText(hintKey));
    }

}
