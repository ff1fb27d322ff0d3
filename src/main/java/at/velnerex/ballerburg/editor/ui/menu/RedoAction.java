/*
 * Menu command that forwards directly to the main frame's redo; unlike the add and remove
 * commands, it does not check for an open file.
 */
package at.velnerex.ballerburg.editor.ui.menu;

import at.velnerex.ballerburg.editor.ui.MainFrame;

import hgb.gui.menu.IMenuAction;

import java.awt.event.ActionEvent;

public class RedoAction implements IMenuAction {

    private final MainFrame frame;

    public RedoAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void perform(String id, ActionEvent e) {
        frame.redo();
    }

}
