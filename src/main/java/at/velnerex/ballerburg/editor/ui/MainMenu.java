/*
 * Registers the editor's edit and view actions under text keys and enables or disables their menu
 * and toolbar entries according to the state MainFrame reports. setFileMenuStates is the single
 * refresh point. It extends the inherited file-menu update and runs at construction, after file
 * open and close, and from MainFrame after navigation, undo and redo. A file must be open for
 * everything except undo and redo, a castle must exist for castle edits, and single-instance
 * objects can be added only while absent.
 */
package at.velnerex.ballerburg.editor.ui;

import at.velnerex.ballerburg.editor.model.CastleFileFormat;
import at.velnerex.ballerburg.editor.ui.menu.AddCannonAction;
import at.velnerex.ballerburg.editor.ui.menu.AddCannonballsAction;
import at.velnerex.ballerburg.editor.ui.menu.AddCastleAction;
import at.velnerex.ballerburg.editor.ui.menu.AddMoneyAction;
import at.velnerex.ballerburg.editor.ui.menu.AddPowderAction;
import at.velnerex.ballerburg.editor.ui.menu.AddRoofAction;
import at.velnerex.ballerburg.editor.ui.menu.AddThroneAction;
import at.velnerex.ballerburg.editor.ui.menu.AddWallAction;
import at.velnerex.ballerburg.editor.ui.menu.AddWindVaneAction;
import at.velnerex.ballerburg.editor.ui.menu.DeleteCastleAction;
import at.velnerex.ballerburg.editor.ui.menu.RedoAction;
import at.velnerex.ballerburg.editor.ui.menu.RemoveAction;
import at.velnerex.ballerburg.editor.ui.menu.ToggleGridAction;
import at.velnerex.ballerburg.editor.ui.menu.UndoAction;

import hgb.gui.HGBaseGuiTools;
import hgb.gui.menu.HGBaseMenu;
import hgb.gui.menu.HGBaseMenuTools;

import java.io.File;

/**
 * Menu and toolbar structure for the main editor window.
 */
public class MainMenu extends HGBaseMenu {

    /**
     * Each key names both the registered action and the menu and toolbar entries that setEnabled
     * looks up.
     */
    private static final String ADD_CASTLE = "edit.add_castle";
    private static final String ADD_CANNON = "edit.add_cannon";
    private static final String ADD_THRONE = "edit.add_throne";
    private static final String ADD_WIND_VANE = "edit.add_windvane";
    private static final String ADD_MONEY = "edit.add_money";
    private static final String ADD_POWDER = "edit.add_powder";
    private static final String ADD_CANNONBALLS = "edit.add_cannonballs";
    private static final String ADD_WALL = "edit.add_wall";
    private static final String ADD_ROOF = "edit.add_roof";
    private static final String DELETE_CASTLE = "edit.delete_castle";
    private static final String REMOVE = "edit.remove";
    private static final String UNDO = "edit.undo";
    private static final String REDO = "edit.redo";
    private static final String GRID = "view.grid";

    public MainMenu(MainFrame mainFrame) {
        super(mainFrame);

        registerAction(ADD_CASTLE, new AddCastleAction(mainFrame));
        registerAction(ADD_CANNON, new AddCannonAction(mainFrame));
        registerAction(ADD_THRONE, new AddThroneAction(mainFrame));
        registerAction(ADD_WIND_VANE, new AddWindVaneAction(mainFrame));
        registerAction(ADD_MONEY, new AddMoneyAction(mainFrame));
        registerAction(ADD_POWDER, new AddPowderAction(mainFrame));
        registerAction(ADD_CANNONBALLS, new AddCannonballsAction(mainFrame));
        registerAction(ADD_WALL, new AddWallAction(mainFrame));
        registerAction(ADD_ROOF, new AddRoofAction(mainFrame));
        registerAction(DELETE_CASTLE, new DeleteCastleAction(mainFrame));
        registerAction(REMOVE, new RemoveAction(mainFrame));
        registerAction(UNDO, new UndoAction(mainFrame));
        registerAction(REDO, new RedoAction(mainFrame));
        registerAction(GRID, new ToggleGridAction(mainFrame));

        // This first refresh runs before the frame has created its panel, so the MainFrame queries
        // used here must tolerate a missing panel.
        setFileMenuStates();
    }

    /**
     * Updates the selected state of the grid toggle.
     *
     * @param selected {@code true} if the grid is visible.
     */
    void setGridSelected(boolean selected) {
        HGBaseMenuTools.setMenuItemSelected(getMainFrame(), GRID, selected);
    }

    @Override
    public void setFileMenuStates() {
        super.setFileMenuStates();

        MainFrame frame = (MainFrame) getMainFrame();
        // Without a frame only the inherited file-menu states are applied.
        if (frame == null) {
            return;
        }
        boolean hasOpenCastleFile = frame.getFile() != null;
        boolean canUndo = frame.canUndo();
        boolean canRedo = frame.canRedo();
        // The && short-circuits, so no castle query reaches the panel unless a file is open.
        boolean hasCastle = hasOpenCastleFile && frame.hasCastle();
        boolean canRemove = hasCastle && canRemoveSelection(frame);
        boolean canAddCannon = canAddCannon(frame, hasCastle);

        setEnabled(UNDO, canUndo);
        setEnabled(REDO, canRedo);
        setEnabled(ADD_CASTLE, hasOpenCastleFile);
        setEnabled(ADD_CANNON, canAddCannon);
        // Throne, wind vane and the three storage areas exist at most once per castle, so their
        // add actions are disabled while one is placed.
        setEnabled(ADD_THRONE, hasCastle && !frame.hasThrone());
        setEnabled(ADD_WIND_VANE, hasCastle && !frame.hasWindVane());
        setEnabled(ADD_MONEY, hasCastle && !frame.hasMoney());
        setEnabled(ADD_POWDER, hasCastle && !frame.hasPowder());
        setEnabled(ADD_CANNONBALLS, hasCastle && !frame.hasBalls());
        setEnabled(ADD_WALL, hasCastle);
        setEnabled(ADD_ROOF, hasCastle);
        setEnabled(DELETE_CASTLE, hasCastle);
        setEnabled(REMOVE, canRemove);
    }

    private boolean canRemoveSelection(MainFrame frame) {
        boolean hasPolygon = frame.hasSelectedPolygon();
        boolean hasPolygonPoint = frame.hasSelectedPolygonPoint();

        // A selected polygon counts only while no point is selected. A selected polygon point,
        // cannon, throne, wind vane or resource area always makes Remove available.
        return hasPolygonPoint
                || (hasPolygon && !frame.hasSelectedPoint())
                || frame.hasSelectedCannon()
                || frame.hasSelectedThrone()
                || frame.hasSelectedWindVane()
                || frame.hasSelectedResourceArea();
    }

    private boolean canAddCannon(MainFrame frame, boolean hasCastle) {
        // With ten cannons placed, 10 < 10 is false and Add Cannon is disabled, while with nine it
        // stays enabled.
        return hasCastle && frame.getCannonCount() < CastleFileFormat.CANNON_POSITION_COUNT;
    }

    private void setEnabled(String action, boolean enabled) {
        // An action may have a menu item, a toolbar button or both, so each lookup goes through
        // the null-safe helper.
        HGBaseGuiTools.setEnabledNullSafe(getMenuItem(action), enabled);
        HGBaseGuiTools.setEnabledNullSafe(getToolbarItem(action), enabled);
    }

    @Override
    public boolean onFileOpen(File file) {
        boolean opened = super.onFileOpen(file);
        // States are refreshed after the inherited open because nearly every rule depends on
        // frame.getFile().
        setFileMenuStates();
        return opened;
    }

    @Override
    public boolean onFileClose() {
        boolean closed = super.onFileClose();
        // After a close getFile() changes, so all castle actions are re-evaluated.
        setFileMenuStates();
        return closed;
    }

}
