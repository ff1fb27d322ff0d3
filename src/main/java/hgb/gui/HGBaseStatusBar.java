/*
 * Builds a status bar from the multi-text panel base class with a central text area and optional
 * panel slots. A slot can have its label replaced by a progress panel, and later state updates go
 * to the most recently installed progress panel; before any is installed they are ignored.
 */
package hgb.gui;

import javax.swing.JPanel;

/**
 * Die Klasse für die Statusleiste im Programm.
 * 
 *
 */
public class HGBaseStatusBar extends HGBaseMultiTextPanel {

	private static final long serialVersionUID = 424781077L;

	private ProgressPanel pnProgress;
/**
 * Erzeugt ein Element für die Statusleiste.
 */
	public HGBaseStatusBar() {
		// A single width of 0 gives one slot that takes the remaining space.
		this(new int[] { 0 });
	}
/**
 * Erzeugt ein Element für die Statusleiste mit der angegebenen Textbreite.
 * 
 * @param panelWidth Ein Integer-Array mit Breiten in Pixel (wenn 0, dann Rest, ansonsten Fest).
 */
	public HGBaseStatusBar(int[] panelWidth) {
		super(panelWidth, 18, true, true, true, false);
	}

	public void setText(String text) {
		setText(centeredPanel, text);
	}

	public void setProgressPanel(int index) {
		setProgressPanel(index, new ProgressPanel());
	}

	public void setProgressPanel(int index, ProgressPanel panel) {
		JPanel pn = getPanel(index);
		if (pn != null) {
			// Only the most recent progress panel is remembered; an invalid index leaves the bar
			// and the current progress panel unchanged.
			pnProgress = panel;
			pn.remove(getLabel(index));
			pn.add(pnProgress);
		}
	}

	public void setProgressState(int state) {
		if (pnProgress != null) {
			pnProgress.setState(state);
		}
	}
}
