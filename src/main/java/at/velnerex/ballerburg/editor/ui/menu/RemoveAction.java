/*
 * Menu command that removes the current selection through the main frame when getFile returns
 * non-null. It picks what kind of item to remove from the first selection check that succeeds.
 */
package at.velnerex.ballerburg.editor.ui.menu;

import at.velnerex.ballerburg.editor.ui.MainFrame;

import hgb.gui.menu.IMenuAction;

import java.awt.event.ActionEvent;

public class RemoveAction implements IMenuAction {

    private final MainFrame frame;

    public RemoveAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void perform(String id, ActionEvent e) {
        if (frame.getFile() != null) {
            // The checks run in a fixed priority order and at most one removal happens per call. A
            // polygon point is tested before its polygon, and nothing is removed when no check
            // succeeds.
            if (frame.hasSelectedPolygonPoint()) {
                frame.removePolygonPoint();
            } else if (frame.hasSelectedPolygon()) {
                frame.removePolygon();
            } else if (frame.hasSelectedCannon()) {
                frame.removeCannon();
            } else if (frame.hasSelectedThrone()) {
                frame.removeThrone();
            } else if (frame.hasSelectedWindVane()) {
                frame.removeWindVane();
            } else if (frame.hasSelectedResourceArea()) {
                frame.removeResourceArea();
            }
        }
    }

}
