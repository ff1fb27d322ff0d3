/*
 * Menu command that forwards to the main frame's addCastle, but only when the frame's getFile
 * returns non-null; with no file it does nothing.
 */
package at.velnerex.ballerburg.editor.ui.menu;

import at.velnerex.ballerburg.editor.ui.MainFrame;

import hgb.gui.menu.IMenuAction;

import java.awt.event.ActionEvent;

public class AddCastleAction implements IMenuAction {

    private final MainFrame frame;

    public AddCastleAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void perform(String id, ActionEvent e) {
        if (frame.getFile() != null) {
            frame.addCastle();
        }
    }

}
