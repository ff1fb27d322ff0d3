/*
 * Main editor window. It builds the EditorPanel and wires the panel's selection, change, grouping,
 * zoom and hint callbacks to the toolbar navigation, the status bar and DocumentHistory. It
 * implements the inherited file operations by reading, writing and resetting documents. The public
 * methods mostly forward to the panel, and MainMenu queries the has… and can… methods to enable
 * its items. Edits flow from the panel's change listener into recordChange, and undo and redo flow
 * back through editorPanel.restoreDocument.
 */
package at.velnerex.ballerburg.editor.ui;

import at.velnerex.ballerburg.editor.io.CastleReader;
import at.velnerex.ballerburg.editor.io.CastleWriter;
import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.ui.editor.EditorPanel;

import hgb.gui.HGBaseDialog;
import hgb.gui.HGBaseFrame;
import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseText;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Main window for the Ballerburg castle editor.
 */
public class MainFrame extends HGBaseFrame {

    private EditorPanel editorPanel;

    private JButton previousCastleButton;
    private JButton nextCastleButton;
    private JLabel castlePositionLabel;
    /**
     * These lambdas read editorPanel only when they are called, so the history can be created here
     * before initializeEditor assigns the panel.
     */
    private final transient DocumentHistory documentHistory = new DocumentHistory(
            (document, castleIndex) -> editorPanel.restoreDocument(document, castleIndex),
            () -> setChanged(true),
            this::updateFileMenuStates);

    public MainFrame(String settingsFile) {
        super(settingsFile);
    }

    public static void main(String[] args) {
        MainFrame mainFrame = new MainFrame("/xml/settings.xml");

        mainFrame.setMenu(new MainMenu(mainFrame));
        mainFrame.setStatusBar(new StatusBar());
        // This runs after setMenu and setStatusBar because initializeEditor wires the zoom and
        // hint listeners and syncs the grid menu check only when those objects already exist.
        mainFrame.initializeEditor();
        // The arguments are handled last, so if a file is opened from them, onFileOpen already has
        // an initialized panel.
        mainFrame.testCommandLineForFile(args);
    }

    private void initializeEditor() {
        editorPanel = new EditorPanel();
        editorPanel.setSelectionListener(this::updateCastleNavigation);
        // Every reported edit records the panel's whole current document together with the castle
        // index the panel passes.
        editorPanel.setChangeListener(castleIndex -> documentHistory.recordChange(editorPanel.getDocument(), castleIndex));
        // Edits reported between these two callbacks become a single undo step in DocumentHistory.
        editorPanel.setHistoryGroupListeners(this::beginHistoryGroup, this::endHistoryGroup);
        editorPanel.setZoomListener(this::updateZoomDisplay);
        if (getStatusBar() instanceof StatusBar statusBar) {
            // This is the reverse direction of setZoomListener above: a zoom value entered in the
            // status bar is pushed into the panel.
            statusBar.setZoomListener(zoomPercent -> editorPanel.setZoomPercent(zoomPercent));
        }
        editorPanel.setStatusBarListener(hint -> {
            if (getStatusBar() instanceof StatusBar statusBar) {
                statusBar.setHint(hint);
            }
        });
        // The initial grid state comes from the configuration, and setGridVisible also sets the
        // grid menu check to match.
        setGridVisible(HGBaseConfig.getBoolean("grid"));
        addCastleNavigationToToolbar();
        setPanel(editorPanel);
        // The first refresh runs only after the toolbar controls exist, because
        // updateCastleNavigation returns early without them.
        updateCastleNavigation();
        updateZoomDisplay();
    }

    private void addCastleNavigationToToolbar() {
        JToolBar toolbar = getToolbar();
        // The controls go in front of the last existing toolbar component. For example, with 5
        // components the separator goes to index 4, the buttons and label to indexes 5 to 7, and
        // the old last component moves to index 8. An empty toolbar gets index 0 instead of -1.
        int insertionIndex = Math.max(0, toolbar.getComponentCount() - 1);

        toolbar.add(new JSeparator(SwingConstants.VERTICAL), insertionIndex++);

        previousCastleButton = new JButton("◀");
        previousCastleButton.setFocusable(false);
        previousCastleButton.addActionListener(event -> editorPanel.showPreviousCastle());
        toolbar.add(previousCastleButton, insertionIndex++);

        castlePositionLabel = new JLabel();
        castlePositionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        castlePositionLabel.setPreferredSize(new Dimension(90, 24));
        toolbar.add(castlePositionLabel, insertionIndex++);

        nextCastleButton = new JButton("▶");
        nextCastleButton.setFocusable(false);
        nextCastleButton.addActionListener(event -> editorPanel.showNextCastle());
        toolbar.add(nextCastleButton, insertionIndex);
        actualizeCastleNavigationText();
    }

    private void updateCastleNavigation() {
        // This guard covers calls made before addCastleNavigationToToolbar has created the
        // controls.
        if (previousCastleButton == null) {
            return;
        }

        int index = editorPanel.getCastleIndex();
        int count = editorPanel.getCastleCount();

        // With index 0 and count 3, previous is disabled, next is enabled and the label gets "1"
        // and "3". An index of -1 disables both buttons.
        previousCastleButton.setEnabled(index > 0);
        nextCastleButton.setEnabled(index >= 0 && index + 1 < count);
        // A count of zero switches the label to the castle.none text instead of a position.
        castlePositionLabel.setText(count == 0 ? HGBaseText.getText("castle.none", new String[0])
                : HGBaseText.getText("castle.position",
                        new String[]{String.valueOf(index + 1), String.valueOf(count)}));
        // The enable rules in MainMenu depend on the selected castle, so they are refreshed
        // whenever the navigation changes.
        if (getMenu() != null) {
            getMenu().setFileMenuStates();
        }
    }

    private void actualizeCastleNavigationText() {
        // This text refresh may run before initializeEditor has built the toolbar controls, and in
        // that case it does nothing.
        if (previousCastleButton != null) {
            previousCastleButton.setToolTipText(HGBaseText.getText("castle.previous", new String[0]));
            nextCastleButton.setToolTipText(HGBaseText.getText("castle.next", new String[0]));
            updateCastleNavigation();
        }
    }

    private void updateZoomDisplay() {
        if (getStatusBar() != null) {
            double zoomFactor = editorPanel.getZoomFactor();
            // The factor is shown as a rounded percentage: 1.25 gives 125 and 0.333 gives 33.
            int zoomPercent = (int) Math.round(zoomFactor * 100);

            ((StatusBar) getStatusBar()).setZoomLevel(zoomPercent);
        }
    }

    /**
     * Adds a castle.
     */
    public void addCastle() {
        editorPanel.addCastle();
    }

    /**
     * Adds a cannon to the currently selected castle.
     */
    public void addCannon() {
        editorPanel.addCannon();
    }

    /**
     * Places the castle throne.
     */
    public void addThrone() {
        editorPanel.addThrone();
    }

    /**
     * Places the castle wind vane.
     */
    public void addWindVane() {
        editorPanel.addWindVane();
    }

    /**
     * Places the castle money storage.
     */
    public void addMoney() {
        editorPanel.addMoney();
    }

    /**
     * Places the castle powder storage.
     */
    public void addPowder() {
        editorPanel.addPowder();
    }

    /**
     * Places the castle cannonball storage.
     */
    public void addCannonballs() {
        editorPanel.addCannonballs();
    }

    /**
     * Adds a wall polygon.
     */
    public void addWall() {
        editorPanel.addWall();
    }

    /**
     * Adds a roof polygon.
     */
    public void addRoof() {
        editorPanel.addRoof();
    }

    /**
     * Deletes the currently selected castle.
     */
    public void deleteCastle() {
        editorPanel.deleteCastle();
    }

    /**
     * Removes the currently selected polygon point.
     */
    public void removePolygonPoint() {
        editorPanel.removePolygonPoint();
    }

    /**
     * Removes the currently selected polygon.
     */
    public void removePolygon() {
        editorPanel.removePolygon();
    }

    /**
     * Indicates whether a castle is available in the editor.
     *
     * @return {@code true} if at least one castle is loaded.
     */
    public boolean hasCastle() {
        // main creates MainMenu, which immediately queries these states, before initializeEditor
        // assigns the panel. The null checks in these queries make them answer false or 0 until
        // the panel exists.
        return editorPanel != null && editorPanel.getCastleCount() > 0;
    }

    /**
     * Checks whether a polygon point is selected.
     *
     * @return {@code true} if a polygon point is selected.
     */
    public boolean hasSelectedPolygonPoint() {
        return editorPanel != null && editorPanel.hasSelectedPolygonPoint();
    }

    /**
     * Checks whether a polygon is selected.
     *
     * @return {@code true} if a polygon is selected.
     */
    public boolean hasSelectedPolygon() {
        return editorPanel != null && editorPanel.hasSelectedPolygon();
    }

    /**
     * Checks whether a point is selected.
     *
     * @return {@code true} if a point is selected.
     */
    public boolean hasSelectedPoint() {
        return editorPanel != null && editorPanel.hasSelectedPoint();
    }

    /**
     * Checks whether a cannon is selected.
     *
     * @return {@code true} if a cannon is selected.
     */
    public boolean hasSelectedCannon() {
        return editorPanel != null && editorPanel.hasSelectedCannon();
    }

    /**
     * Checks whether a throne is selected.
     *
     * @return {@code true} if a throne is selected.
     */
    public boolean hasSelectedThrone() {
        return editorPanel != null && editorPanel.hasSelectedThrone();
    }

    /**
     * Checks whether a wind vane is selected.
     *
     * @return {@code true} if a wind vane is selected.
     */
    public boolean hasSelectedWindVane() {
        return editorPanel != null && editorPanel.hasSelectedWindVane();
    }

    /**
     * Checks whether a resource area is selected.
     *
     * @return {@code true} if a resource area is selected.
     */
    public boolean hasSelectedResourceArea() {
        return editorPanel != null && editorPanel.hasSelectedResourceArea();
    }

    /**
     * Returns the number of placed cannons in the selected castle.
     *
     * @return cannon count of the selected castle.
     */
    public int getCannonCount() {
        return editorPanel != null ? editorPanel.getCannonCount() : 0;
    }

    /**
     * Checks whether the selected castle has a throne.
     *
     * @return {@code true} if a throne is placed.
     */
    public boolean hasThrone() {
        return editorPanel != null && editorPanel.hasThrone();
    }

    /**
     * Checks whether the selected castle has a wind vane.
     *
     * @return {@code true} if a wind vane is placed.
     */
    public boolean hasWindVane() {
        return editorPanel != null && editorPanel.hasWindVane();
    }

    /**
     * Checks whether the selected castle has a money storage.
     *
     * @return {@code true} if money is stored.
     */
    public boolean hasMoney() {
        return editorPanel != null && editorPanel.hasMoney();
    }

    /**
     * Checks whether the selected castle has a powder storage.
     *
     * @return {@code true} if powder is stored.
     */
    public boolean hasPowder() {
        return editorPanel != null && editorPanel.hasPowder();
    }

    /**
     * Checks whether the selected castle has cannonballs.
     *
     * @return {@code true} if cannonballs are stored.
     */
    public boolean hasBalls() {
        return editorPanel != null && editorPanel.hasBalls();
    }

    /**
     * Removes the selected cannon from the castle.
     */
    public void removeCannon() {
        editorPanel.removeCannon();
    }

    /**
     * Removes the throne from the selected castle.
     */
    public void removeThrone() {
        editorPanel.removeThrone();
    }

    /**
     * Removes the wind vane from the selected castle.
     */
    public void removeWindVane() {
        editorPanel.removeWindVane();
    }

    /**
     * Removes the selected resource area from the castle.
     */
    public void removeResourceArea() {
        editorPanel.removeResourceArea();
    }

    /**
     * Shows or hides the editor grid.
     *
     * @param visible {@code true} if the grid should be visible.
     */
    public void setGridVisible(boolean visible) {
        // Unlike the queries above, this method needs the panel to exist. The menu check is synced
        // only when the installed menu is a MainMenu.
        editorPanel.setGridVisible(visible);
        if (getMenu() instanceof MainMenu mainMenu) {
            mainMenu.setGridSelected(visible);
        }
    }

    /**
     * Checks whether the editor grid is visible.
     *
     * @return {@code true} if the grid is visible.
     */
    public boolean isGridVisible() {
        return editorPanel.isGridVisible();
    }

    /**
     * Indicates whether an undo state exists.
     *
     * @return {@code true} if undo is possible.
     */
    public boolean canUndo() {
        return documentHistory.canUndo();
    }

    /**
     * Indicates whether a redo state exists.
     *
     * @return {@code true} if redo is possible.
     */
    public boolean canRedo() {
        return documentHistory.canRedo();
    }

    /**
     * Restores the previous undo state.
     */
    public void undo() {
        documentHistory.undo();
        // Any status-bar hint is cleared once the document has jumped to another history state.
        clearStatusBarHint();
    }

    /**
     * Restores the next redo state.
     */
    public void redo() {
        documentHistory.redo();
        clearStatusBarHint();
    }

    private void clearStatusBarHint() {
        if (getStatusBar() instanceof StatusBar statusBar) {
            statusBar.setHint("");
        }
    }

    /**
     * Starts an operation that should be undone as one step.
     */
    public void beginHistoryGroup() {
        documentHistory.beginGroup();
    }

    /**
     * Ends an operation that should be undone as one step.
     */
    public void endHistoryGroup() {
        documentHistory.endGroup();
    }

    @Override
    public void actualizeText() {
        super.actualizeText();
        // The navigation tooltips and position label are fetched from HGBaseText again, so they
        // follow the inherited text refresh.
        actualizeCastleNavigationText();
    }

    @Override
    public int onFileNew() {
        CastleDocument document = new CastleDocument(List.of());
        editorPanel.setDocument(document);
        // One castle is added before the history reset, so this starting castle is part of the
        // baseline and cannot be undone.
        editorPanel.addCastle();
        documentHistory.reset(editorPanel.getDocument());
        return 0;
    }

    @Override
    public int onFileOpen(File file) {
        try {
            // The document is parsed completely before the panel or history is touched, so a
            // failed read leaves both unchanged.
            CastleDocument document = new CastleReader().read(file.toPath());
            editorPanel.setDocument(document);
            // The history is reset to the loaded document, so undo cannot return to the previously
            // open file.
            documentHistory.reset(document);
            return 0;
        } catch (IOException | IllegalArgumentException exception) {
            HGBaseDialog.printError(exception, this);
            return -2147483631;
        }
    }

    @Override
    public int onFileSave(File file) {
        CastleDocument document = editorPanel.getDocument();
        if (document == null) {
            return -2147483631;
        }

        // Any answer other than Yes, including closing the dialog, cancels the save and returns
        // the same failure code as a write error.
        if (editorPanel.hasProblems()) {
            int result = JOptionPane.showConfirmDialog(this,
                    HGBaseText.getText("problems.save_confirmation", new String[0]),
                    HGBaseText.getText("problems.title", new String[0]),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (result != JOptionPane.YES_OPTION) {
                return -2147483631;
            }
        }

        try {
            new CastleWriter().write(file.toPath(), document);
            return 0;
        } catch (IOException exception) {
            HGBaseDialog.printError(exception, this);
            return -2147483631;
        }
    }

    @Override
    public int onFileClose() {
        editorPanel.setDocument(null);
        // The history is emptied so that undo cannot bring back the closed document.
        documentHistory.reset(null);
        clearStatusBarHint();
        // The inherited close runs last, after the panel, history and hint have been cleared.
        return super.onFileClose();
    }

    /**
     * This is the history's state updater, so the undo and redo items are re-enabled after every
     * undo or redo.
     */
    private void updateFileMenuStates() {
        if (getMenu() != null) {
            getMenu().setFileMenuStates();
        }
    }
}
