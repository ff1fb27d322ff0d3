/*
 * Edits a castle's four resource counts through number spinners and reports every user change to a
 * single listener as a complete new Resources value. setCastle loads a castle's values while the
 * updating flag is set, so the change events this causes are not echoed back. A null castle zeros
 * and disables the fields. The maximums for money, powder and balls depend on how many fixed-size
 * slots fit in the castle's matching room, while people is bounded only by the int range.
 */
package at.velnerex.ballerburg.editor.ui.editor.properties;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleFileFormat;

import hgb.gui.HGBasePanel;
import hgb.lib.HGBaseText;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public final class PropertyPalettePanel extends HGBasePanel {

    private final JLabel titleLabel = new JLabel();
    private final JLabel moneyLabel = new JLabel();
    private final JLabel powderLabel = new JLabel();
    private final JLabel ballsLabel = new JLabel();
    private final JLabel peopleLabel = new JLabel();

    private final JSpinner moneySpinner = createSpinner();
    private final JSpinner powderSpinner = createSpinner();
    private final JSpinner ballsSpinner = createSpinner();
    private final JSpinner peopleSpinner = createSpinner();

    /**
     * The single receiver of edits: a later set replaces the earlier one, and edits are dropped
     * while it is null.
     */
    private transient Consumer<CastleDocument.Resources> resourcesListener;
    /**
     * True only while setCastle writes into the spinners; fireResourcesChanged checks it to tell
     * programmatic updates apart from user edits.
     */
    private boolean updating;

    public PropertyPalettePanel() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The title spans both columns on row 0; addRow advances gridy, so the resource rows take
        // rows 1 to 4.
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 12, 0);
        add(titleLabel, constraints);

        constraints.gridwidth = 1;
        constraints.insets = new Insets(3, 0, 3, 8);
        addRow(moneyLabel, moneySpinner, constraints);
        addRow(powderLabel, powderSpinner, constraints);
        addRow(ballsLabel, ballsSpinner, constraints);
        addRow(peopleLabel, peopleSpinner, constraints);

        // An empty label on the last row takes all spare height through its vertical weight, which
        // keeps the rows at the top of the panel.
        constraints.gridy++;
        constraints.weighty = 1.0;
        add(new JLabel(), constraints);

        moneySpinner.addChangeListener(event -> fireResourcesChanged());
        powderSpinner.addChangeListener(event -> fireResourcesChanged());
        ballsSpinner.addChangeListener(event -> fireResourcesChanged());
        peopleSpinner.addChangeListener(event -> fireResourcesChanged());

        actualizeText();
        // Starts with no castle: all values and maximums are 0 and the fields are disabled until a
        // castle is set.
        setCastle(null);
    }

    public void setResourcesListener(Consumer<CastleDocument.Resources> resourcesListener) {
        this.resourcesListener = resourcesListener;
    }

    public void setCastle(CastleDocument.Castle castle) {
        updating = true;
        try {
            // A null castle is shown as all-zero resources.
            CastleDocument.Resources resources = castle == null ? new CastleDocument.Resources(0, 0, 0, 0)
                : castle.resources();
            // Sets the maximums before the values, and both inside the guarded block, because
            // setMaximum and setValue each fire change events that would otherwise reach the
            // listener as edits.
            setResourceMaximums(castle);
            moneySpinner.setValue(resources.money());
            powderSpinner.setValue(resources.powder());
            ballsSpinner.setValue(resources.balls());
            peopleSpinner.setValue(resources.people());
            setFieldsEnabled(castle != null);
        } finally {
            updating = false;
        }
    }

    @Override
    public void actualizeText() {
        titleLabel.setText(HGBaseText.getText("properties.title"));
        moneyLabel.setText(HGBaseText.getText("properties.money"));
        powderLabel.setText(HGBaseText.getText("properties.powder"));
        ballsLabel.setText(HGBaseText.getText("properties.balls"));
        peopleLabel.setText(HGBaseText.getText("properties.people"));
    }

    private static JSpinner createSpinner() {
        // Starts at 0 with a floor of 0 and a step of 1. The Integer start value makes getValue
        // return Integer, which fireResourcesChanged casts to.
        return new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    }

    private void setResourceMaximums(CastleDocument.Castle castle) {
        CastleDocument.Size moneyRoom = castle == null ? new CastleDocument.Size(0, 0) : castle.moneyRoom();
        CastleDocument.Size powderRoom = castle == null ? new CastleDocument.Size(0, 0) : castle.powderRoom();
        CastleDocument.Size ballRoom = castle == null ? new CastleDocument.Size(0, 0) : castle.ballRoom();

        ((SpinnerNumberModel) moneySpinner.getModel()).setMaximum(resourceValueCapacity(moneyRoom,
                CastleFileFormat.MONEY_WIDTH, CastleFileFormat.MONEY_HEIGHT, CastleFileFormat.MONEY_PER_UNIT));
        ((SpinnerNumberModel) powderSpinner.getModel()).setMaximum(resourceValueCapacity(powderRoom,
                CastleFileFormat.POWDER_WIDTH, CastleFileFormat.POWDER_HEIGHT, CastleFileFormat.POWDER_PER_UNIT));
        ((SpinnerNumberModel) ballsSpinner.getModel()).setMaximum(resourceValueCapacity(ballRoom,
                CastleFileFormat.CANNONBALL_WIDTH, CastleFileFormat.CANNONBALL_HEIGHT, 1));
    }

    private int resourceValueCapacity(CastleDocument.Size room, int slotWidth, int slotHeight, int valuePerSlot) {
        // Integer division counts only whole slots on each axis, and the product is taken in long
        // to avoid overflow. Example: a 70 by 50 money room with 7 by 10 slots gives 10 times 5,
        // which is 50 slots worth 7500.
        long slots = (long) (room.width() / slotWidth) * (room.height() / slotHeight);
        // The slot value is also multiplied in long and capped at Integer.MAX_VALUE before
        // narrowing; a zero-size room gives a maximum of 0.
        return (int) Math.min(Integer.MAX_VALUE, slots * valuePerSlot);
    }

    /**
     * Changes the shared constraints: each call moves to the next grid row, puts the label in
     * column 0 at its natural width and lets the spinner in column 1 stretch to take all extra
     * width.
     */
    private void addRow(JLabel label, JSpinner spinner, GridBagConstraints constraints) {
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        add(label, constraints);

        constraints.gridx = 1;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(spinner, constraints);
    }

    private void setFieldsEnabled(boolean enabled) {
        moneySpinner.setEnabled(enabled);
        powderSpinner.setEnabled(enabled);
        ballsSpinner.setEnabled(enabled);
        peopleSpinner.setEnabled(enabled);
    }

    private void fireResourcesChanged() {
        if (updating || resourcesListener == null) {
            return;
        }
        // Sends all four current values even when only one spinner changed, so the listener always
        // receives a complete Resources.
        resourcesListener.accept(new CastleDocument.Resources(
            (Integer) moneySpinner.getValue(),
            (Integer) powderSpinner.getValue(),
            (Integer) ballsSpinner.getValue(),
            (Integer) peopleSpinner.getValue()));
    }
}
