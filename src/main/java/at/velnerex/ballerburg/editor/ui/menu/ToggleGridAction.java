/*
 * Menu command that shows or hides the editor grid in the main frame.
 */
package at.velnerex.ballerburg.editor.ui.menu;

import at.velnerex.ballerburg.editor.ui.MainFrame;

import hgb.gui.menu.IMenuAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

public class ToggleGridAction implements IMenuAction {

    private final MainFrame frame;

    public ToggleGridAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void perform(String id, ActionEvent e) {
        // When the event comes from a button such as a check-box menu item, its selection state is
        // copied to the frame so both agree; from any other source, the frame's current setting is
        // inverted.
        if (e.getSource() instanceof AbstractButton button) {
            frame.setGridVisible(button.isSelected());
        } else {
            frame.setGridVisible(!frame.isGridVisible());
        }
    }

}
