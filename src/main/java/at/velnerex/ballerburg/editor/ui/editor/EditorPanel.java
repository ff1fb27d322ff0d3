/*
 * Hosts the castle editor: a scrolling castle view, a property palette and a problems list, laid
 * out with split panes. A document controller owns the document and the selected castle, a
 * selection controller handles removals and point edits, and a castle-actions object handles
 * additions and moves. All three call back into this panel's private methods to refresh the view,
 * re-run validation and pass events on to optional outside listeners. The many public methods
 * mostly forward to one of these helpers, so hosts talk only to this panel.
 */
package at.velnerex.ballerburg.editor.ui.editor;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastleElementEditor;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastlePolygonEditor;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastleValidator;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastleViewPanel;
import at.velnerex.ballerburg.editor.ui.editor.castle.ResourceArea;
import at.velnerex.ballerburg.editor.ui.editor.castle.ResourceAreaEditor;
import at.velnerex.ballerburg.editor.ui.editor.problems.ProblemsPanel;
import at.velnerex.ballerburg.editor.ui.editor.properties.PropertyPalettePanel;

import hgb.gui.HGBasePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class EditorPanel extends HGBasePanel {

    private static final int PROPERTY_PALETTE_MIN_WIDTH = 200;
    private static final int PROPERTY_PALETTE_PREFERRED_WIDTH = 230;
    private static final int PROBLEMS_PANEL_PREFERRED_HEIGHT = 120;

    private final CastleViewPanel castleView = new CastleViewPanel();
    private final PropertyPalettePanel propertyPalette = new PropertyPalettePanel();
    private final ProblemsPanel problemsPanel = new ProblemsPanel();
    private final transient CastleValidator castleValidator = new CastleValidator();
    private final transient EditorDocumentController documentController;
    private final transient EditorSelectionController selectionController;
    private final transient EditorCastleActions castleActions;

    /**
     * Outside listeners start as null and stay null until a host sets them; every place that fires
     * one checks for null first, so the panel works with none attached.
     */
    private transient Runnable selectionListener;
    private transient IntConsumer changeListener;
    private transient Runnable beginHistoryGroupListener;
    private transient Runnable endHistoryGroupListener;
    private transient Runnable zoomListener;
    private transient Consumer<String> statusBarListener;

    public EditorPanel() {
        super(new BorderLayout());

        // These four method references let the controller redraw a newly selected castle, refresh
        // after an edit, and report selection and document changes back through this panel.
        this.documentController = new EditorDocumentController(new EditorDocumentController.Callbacks(
            this::updateSelectedCastle,
            this::refreshEditedCastle,
            this::notifySelectionChanged,
            this::notifyDocumentChanged));
        ResourceAreaEditor resourceAreaEditor = new ResourceAreaEditor();
        CastlePolygonEditor polygonEditor = new CastlePolygonEditor();
        CastleElementEditor castleElementEditor = new CastleElementEditor();
        // The polygon, element and resource-area editors are created once and shared with
        // castleActions below, so both helpers build castle edits with the same editor instances.
        this.selectionController = new EditorSelectionController(castleView, polygonEditor, castleElementEditor, resourceAreaEditor,
            new EditorSelectionController.Callbacks(
                this::getSelectedCastle,
                this::commitSelectionEdit,
                this::notifySelectionChanged,
                this::setStatusBarText));
        // Additions always commit with resetView true; the raw replace path is also handed over
        // for edits that should not reset the view.
        this.castleActions = new EditorCastleActions(castleView, castleElementEditor, resourceAreaEditor, polygonEditor,
            new EditorCastleActions.Callbacks(
                this::getSelectedCastle,
                castle -> commitSelectedCastleChange(castle, true),
                this::replaceSelectedCastle,
                this::setStatusBarText));

        castleView.setEditorPanel(this);
        // The lambda reads the zoomListener field each time it runs, so a listener set later
        // through setZoomListener still receives zoom events.
        castleView.setZoomListener(() -> {
            if (zoomListener != null) {
                zoomListener.run();
            }
        });
        castleView.setPolygonSelectionListener(selectionController::onPolygonSelectionChanged);

        JScrollPane scrollPane = new JScrollPane(castleView);
        // Keeping both scroll bars always visible stops the viewport from changing size when
        // zooming makes the content larger or smaller than it.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, propertyPalette);
        splitPane.setContinuousLayout(true);
        // A resize weight of 1.0 gives all extra width to the castle view, so the palette keeps
        // its width when the window grows.
        splitPane.setResizeWeight(1.0);
        propertyPalette.setMinimumSize(new Dimension(PROPERTY_PALETTE_MIN_WIDTH, 0));
        propertyPalette.setPreferredSize(new Dimension(PROPERTY_PALETTE_PREFERRED_WIDTH, 0));

        // Putting the palette into this vertical split takes it out of the horizontal split;
        // setRightComponent below then fills that side with this split instead.
        JSplitPane propertySplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, propertyPalette, problemsPanel);
        propertySplitPane.setContinuousLayout(true);
        // The palette gets 70% of any extra height and the problems list 30%, e.g. 100 more pixels
        // become 70 for the palette and 30 for the problems list.
        propertySplitPane.setResizeWeight(0.7);
        problemsPanel.setPreferredSize(new Dimension(0, PROBLEMS_PANEL_PREFERRED_HEIGHT));
        splitPane.setRightComponent(propertySplitPane);
        add(splitPane, BorderLayout.CENTER);

        propertyPalette.setResourcesListener(castleActions::updateResources);
        // Starts with no castle, so the view, the palette and the problems list all begin from a
        // null castle.
        updateSelectedCastle(null);
    }

    @Override
    public void actualizeText() {
        super.actualizeText();
        propertyPalette.actualizeText();
        problemsPanel.actualizeText();
        // Validation runs again for the selected castle, so the problems list is filled again
        // after the panels have refreshed their texts.
        updateProblems(getSelectedCastle());
    }

    public CastleDocument getDocument() {
        return documentController.getDocument();
    }

    public void setGridVisible(boolean visible) {
        castleView.setGridVisible(visible);
    }

    public boolean isGridVisible() {
        return castleView.isGridVisible();
    }

    public void setDocument(CastleDocument document) {
        documentController.setDocument(document);
    }

    public void restoreDocument(CastleDocument document, int castleIndex) {
        // Unlike setDocument, this also passes the castle index to select once the document is
        // set.
        documentController.setDocument(document, castleIndex);
    }

    public int getCastleIndex() {
        return documentController.getCastleIndex();
    }

    public int getCastleCount() {
        return documentController.getCastleCount();
    }

    /**
     * Checks every castle in the document, not just the selected one; a null document, or one with
     * no castles, counts as having no problems.
     */
    public boolean hasProblems() {
        CastleDocument document = documentController.getDocument();
        return document != null && document.castles().stream().anyMatch(castle -> !castleValidator.validate(castle).isEmpty());
    }

    public int getCannonCount() {
        CastleDocument.Castle castle = documentController.getSelectedCastle();
        // Returns 0 when no castle is selected.
        return castle == null ? 0 : castle.cannons().size();
    }

    public boolean hasThrone() {
        CastleDocument.Castle castle = documentController.getSelectedCastle();
        // The throne point must be non-null, since isPositioned reads it directly; whether it
        // counts as placed is decided by Point.isSet. The four checks below work the same way.
        return castle != null && isPositioned(castle.throne());
    }

    public boolean hasWindVane() {
        CastleDocument.Castle castle = documentController.getSelectedCastle();
        return castle != null && isPositioned(castle.windVane());
    }

    public boolean hasMoney() {
        CastleDocument.Castle castle = documentController.getSelectedCastle();
        return castle != null && isPositioned(castle.money());
    }

    public boolean hasPowder() {
        CastleDocument.Castle castle = documentController.getSelectedCastle();
        return castle != null && isPositioned(castle.powder());
    }

    public boolean hasBalls() {
        CastleDocument.Castle castle = documentController.getSelectedCastle();
        return castle != null && isPositioned(castle.balls());
    }

    public void addCastle() {
        documentController.addCastle();
    }

    public void deleteCastle() {
        documentController.removeSelectedCastle();
    }

    public void addCannon() {
        castleActions.addCannon();
    }

    public void addThrone() {
        castleActions.addThrone();
    }

    public void addWindVane() {
        castleActions.addWindVane();
    }

    public void addMoney() {
        addResourceArea(ResourceArea.MONEY);
    }

    public void addPowder() {
        addResourceArea(ResourceArea.POWDER);
    }

    public void addCannonballs() {
        addResourceArea(ResourceArea.BALLS);
    }

    private void addResourceArea(ResourceArea resourceArea) {
        castleActions.addResourceArea(resourceArea);
    }

    public void addWall() {
        castleActions.addWall();
    }

    public void addRoof() {
        castleActions.addRoof();
    }

    public void finishPolygonCreation(List<CastleDocument.Point> points) {
        castleActions.finishPolygonCreation(points);
    }

    public void cancelPolygonCreation() {
        castleActions.cancelPolygonCreation();
    }

    public void showPreviousCastle() {
        // The index is passed on without a range check, e.g. -1 when the first castle is shown;
        // selectIndex has to deal with values that are out of range.
        documentController.selectIndex(getCastleIndex() - 1);
    }

    public void showNextCastle() {
        documentController.selectIndex(getCastleIndex() + 1);
    }

    public void setSelectionListener(Runnable selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setChangeListener(IntConsumer changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * The begin and end listeners are meant to bracket several edits into one history step; either
     * may be null, which makes the matching call below do nothing.
     */
    public void setHistoryGroupListeners(Runnable beginListener, Runnable endListener) {
        this.beginHistoryGroupListener = beginListener;
        this.endHistoryGroupListener = endListener;
    }

    public void beginHistoryGroup() {
        if (beginHistoryGroupListener != null) {
            beginHistoryGroupListener.run();
        }
    }

    public void endHistoryGroup() {
        if (endHistoryGroupListener != null) {
            endHistoryGroupListener.run();
        }
    }

    public void setZoomListener(Runnable zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setStatusBarListener(Consumer<String> statusBarListener) {
        this.statusBarListener = statusBarListener;
    }

    public double getZoomFactor() {
        return castleView.getZoomFactor();
    }

    public void setZoomPercent(int zoomPercent) {
        // Converts a percentage into the view's factor, e.g. 150 becomes 1.5. A percentage that
        // already matches the view's rounded zoom, as the status bar hands back after a wheel
        // zoom, leaves the view and its pointer anchor alone.
        if (zoomPercent != Math.round(getZoomFactor() * 100)) {
            castleView.setZoomFactor(zoomPercent / 100.0);
        }
    }

    public void updatePolygonPoint(int polygonIndex, int pointIndex, CastleDocument.Point newPoint) {
        castleActions.updatePolygonPoint(polygonIndex, pointIndex, newPoint);
    }

    public void updatePolygonPoints(int polygonIndex, List<CastleDocument.Point> newPoints) {
        castleActions.updatePolygonPoints(polygonIndex, newPoints);
    }

    public void updateCannonPosition(int cannonIndex, CastleDocument.Point newPosition) {
        castleActions.updateCannonPosition(cannonIndex, newPosition);
    }

    public void updateThronePosition(CastleDocument.Point newPosition) {
        castleActions.updateThronePosition(newPosition);
    }

    public void updateWindVanePosition(CastleDocument.Point newPosition) {
        castleActions.updateWindVanePosition(newPosition);
    }

    public void updateResourceAreaSize(ResourceArea resourceArea, CastleDocument.Point newPosition, CastleDocument.Size newSize) {
        castleActions.updateResourceAreaSize(resourceArea, newPosition, newSize);
    }

    public void updateResourceAreaPosition(ResourceArea resourceArea, CastleDocument.Point newPosition) {
        castleActions.updateResourceAreaPosition(resourceArea, newPosition);
    }

    public void addPolygonPoint(int edgeIndex, CastleDocument.Point newPoint) {
        selectionController.addPolygonPoint(edgeIndex, newPoint);
    }

    public void removePolygonPoint() {
        selectionController.removePolygonPoint();
    }

    public boolean hasSelectedPolygonPoint() {
        return selectionController.hasSelectedPolygonPoint();
    }

    public boolean hasSelectedPoint() {
        return selectionController.hasSelectedPoint();
    }

    public void removePolygon() {
        selectionController.removePolygon();
    }

    public boolean hasSelectedPolygon() {
        return selectionController.hasSelectedPolygon();
    }

    public boolean hasSelectedCannon() {
        return selectionController.hasSelectedCannon();
    }

    public boolean hasSelectedThrone() {
        return selectionController.hasSelectedThrone();
    }

    public boolean hasSelectedWindVane() {
        return selectionController.hasSelectedWindVane();
    }

    public boolean hasSelectedResourceArea() {
        return selectionController.hasSelectedResourceArea();
    }

    public void removeCannon() {
        selectionController.removeCannon();
    }

    public void removeThrone() {
        selectionController.removeThrone();
    }

    public void removeWindVane() {
        selectionController.removeWindVane();
    }

    public void removeResourceArea() {
        selectionController.removeResourceArea();
    }

    public void onPointSelectionChanged() {
        selectionController.onPointSelectionChanged();
    }

    public void onCannonSelectionChanged() {
        selectionController.onCannonSelectionChanged();
    }

    /**
     * Runs when the selected castle changes: the view and the palette are both reset to the new
     * castle, and the problems list is rebuilt from it.
     */
    private void updateSelectedCastle(CastleDocument.Castle castle) {
        castleView.setCastle(castle);
        propertyPalette.setCastle(castle);
        updateProblems(castle);
    }

    /**
     * The edit's flags decide whether the view is reset with setCastle or only updated with
     * updateCastle, and whether the palette is reloaded. The problems list is always rebuilt.
     */
    private void refreshEditedCastle(EditorDocumentController.CastleEdit castleEdit) {
        if (castleEdit.resetView()) {
            castleView.setCastle(castleEdit.castle());
        } else {
            castleView.updateCastle(castleEdit.castle());
        }
        if (castleEdit.refreshPropertyPalette()) {
            propertyPalette.setCastle(castleEdit.castle());
        }
        updateProblems(castleEdit.castle());
    }

    private void replaceSelectedCastle(CastleDocument.Castle updatedCastle, boolean refreshPropertyPalette) {
        // The selection controller and the resource updates use this path. The view is not reset
        // and the last flag is false, in contrast to commitSelectedCastleChange.
        documentController.replaceSelectedCastle(updatedCastle, refreshPropertyPalette, false, false);
    }

    private void commitSelectedCastleChange(CastleDocument.Castle updatedCastle, boolean resetView) {
        // The palette is always refreshed and the last flag is true; castleActions calls this with
        // resetView set to true.
        documentController.replaceSelectedCastle(updatedCastle, true, resetView, true);
    }

    private CastleDocument.Castle getSelectedCastle() {
        return documentController.getSelectedCastle();
    }

    /**
     * The selection controller's committer calls this, and it simply forwards to
     * replaceSelectedCastle with the same palette flag.
     */
    private void commitSelectionEdit(CastleDocument.Castle updatedCastle, boolean refreshPropertyPalette) {
        replaceSelectedCastle(updatedCastle, refreshPropertyPalette);
    }

    private void setStatusBarText(String text) {
        // The text may be a key such as "polygon.selected_hint" or an empty string, both sent by
        // the selection controller; the listener decides how to show it.
        if (statusBarListener != null) {
            statusBarListener.accept(text);
        }
    }

    private void updateProblems(CastleDocument.Castle castle) {
        // Runs the validator on the given castle and shows its result, so the panel always lists
        // the problems of the castle just shown or edited.
        problemsPanel.setProblems(castleValidator.validate(castle));
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.run();
        }
    }

    private void notifyDocumentChanged(int castleIndex) {
        if (changeListener != null) {
            changeListener.accept(castleIndex);
        }
    }

    private boolean isPositioned(CastleDocument.Point point) {
        return point.isSet();
    }
}
