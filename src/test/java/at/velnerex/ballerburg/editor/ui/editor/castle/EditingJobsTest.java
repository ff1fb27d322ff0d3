/*
 * Drives a running editor window end to end. Each test starts a fresh frame with a new file, then
 * uses menu ids, toolbar buttons and synthetic mouse, wheel and key events on the CastleViewPanel.
 * It checks the resulting castle, menu enablement, status-bar hint and viewport. The helpers turn
 * castle coordinates into panel pixels with the view's rendering parameters, so events land where
 * elements are drawn at the current zoom. Mouse and wheel events are dispatched on the event
 * thread through Gui.edt, while key events are posted to the system queue so the focus decides
 * their target.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import static at.velnerex.ballerburg.editor.ui.Gui.click;
import static at.velnerex.ballerburg.editor.ui.Gui.find;
import static at.velnerex.ballerburg.editor.ui.Gui.navigation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.model.CastleDocument.Point;
import at.velnerex.ballerburg.editor.ui.Gui;
import at.velnerex.ballerburg.editor.ui.MainFrame;

import hgb.lib.HGBaseConfig;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Edit and View jobs, driven through the menu, the toolbar and the mouse of the running editor. */
class EditingJobsTest {

    /**
     * Both fields are replaced before every test. view is the first CastleViewPanel found in the
     * frame after File > New.
     */
    private MainFrame frame;
    private CastleViewPanel view;

    @BeforeEach
    void startWithANewFile() {
        frame = Gui.start();
        click(frame, "file.new");
        view = find(frame, CastleViewPanel.class).getFirst();
    }

    /**
     * Reads enablement from the frame's menu item with this id. Toolbar buttons are checked
     * directly where a test needs them.
     */
    private boolean enabled(String id) {
        return frame.getMenu().getMenuItem(id).isEnabled();
    }

    private CastleDocument.Castle castle() {
        return view.getCastle();
    }

    /**
     * The parameters are read as left, bottom and scale: x grows right from p[0] and y grows
     * upward from p[1]. For example, point (10, 10) at scale 2 with left 0 and bottom 400 lands at
     * pixel (20, 380). They are read on each call, so the result follows the current zoom.
     */
    private java.awt.Point screen(Point point) {
        double[] p = view.getRenderingParameters();
        return new java.awt.Point((int) Math.round(p[0] + point.x() * p[2]), (int) Math.round(p[1] - point.y() * p[2]));
    }

    /**
     * Validates the viewport first so a pending zoom has resized the view. It then subtracts the
     * view position, giving the point in the viewport's visible coordinates, which is what should
     * stay still on screen.
     */
    private java.awt.Point shown(Point point, JViewport viewport) {
        Gui.edt(viewport::validate);
        java.awt.Point at = screen(point);
        at.translate(-viewport.getViewPosition().x, -viewport.getViewPosition().y);
        return at;
    }

    /**
     * Sets the down mask that matches the button, so a BUTTON3 event also reports the right button
     * held. Every event has a click count of 1 and is not a popup trigger.
     */
    private void mouse(int type, java.awt.Point at, int button) {
        int modifiers = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        Gui.edt(() -> view.dispatchEvent(
            new MouseEvent(view, type, System.currentTimeMillis(), modifiers, at.x, at.y, 1, false, button)));
    }

    /**
     * A click is a press followed by a release at the same pixel, with no drag in between.
     */
    private void press(java.awt.Point at) {
        mouse(MouseEvent.MOUSE_PRESSED, at, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_RELEASED, at, MouseEvent.BUTTON1);
    }

    /**
     * Sends one drag step through the midpoint before the end, so the view sees the motion in two
     * steps rather than one jump.
     */
    private void drag(java.awt.Point from, java.awt.Point to) {
        mouse(MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_DRAGGED, new java.awt.Point((from.x + to.x) / 2, (from.y + to.y) / 2), MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_DRAGGED, to, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1);
    }

    private void key(int keyCode) {
        // Posted like a real key press, so it goes to whatever has the focus.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
            new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
        // The pause and the empty task on the event thread wait for the posted key to be handled
        // before the test reads the result.
        Gui.pause(100);
        Gui.edt(() -> { });
    }

    /**
     * Builds a unit-scroll event with scroll amount 1. The int cast truncates toward zero, so
     * -0.25 gives 0 whole notches, while the precise rotation keeps the fraction. Negative
     * rotation is the wheel turned up.
     */
    private void wheel(java.awt.Point at, double rotation, int modifiers) {
        Gui.edt(() -> view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
            modifiers, at.x, at.y, at.x, at.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, (int) rotation, rotation)));
    }

    /**
     * The hint is the text of the status bar's first label. It reads empty once no editing mode
     * asks for input.
     */
    private String hint() {
        return frame.getStatusBar().getLabel(0).getText();
    }

    /**
     * Finds a toolbar button by its visible text and fails the test when none matches.
     */
    private JButton toolbarButton(String text) {
        return Arrays.stream(frame.getToolbar().getComponents()).filter(JButton.class::isInstance)
            .map(JButton.class::cast).filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Starts the polygon mode through the menu item, clicks each point once and finishes with
     * Enter.
     */
    private void drawPolygon(String id, Point... points) {
        click(frame, id);
        for (Point point : points) {
            press(screen(point));
        }
        key(KeyEvent.VK_ENTER);
    }

    /**
     * Keeps only the polygon commands, in drawing order, so getFirst() is the first polygon drawn.
     */
    private List<CastleDocument.Polygon> polygons() {
        return castle().drawing().stream().filter(CastleDocument.Polygon.class::isInstance)
            .map(CastleDocument.Polygon.class::cast).toList();
    }

    @Test
    void castlesAreAddedDeletedAndBrowsedWithTheToolbarArrows() {
        JButton previous = toolbarButton("◀");
        JButton next = toolbarButton("▶");
        // The new file starts with one castle. Adding a second one shows it, so at the end of the
        // list only the back arrow is enabled.
        click(frame, "edit.add_castle");
        assertEquals("Castle 2 / 2", navigation(frame));
        assertTrue(previous.isEnabled());
        assertFalse(next.isEnabled());

        Gui.edt(() -> previous.doClick(0));
        assertEquals("Castle 1 / 2", navigation(frame));
        assertTrue(next.isEnabled());

        // Deleting shows the remaining castle, and deleting the last one leaves no castle. After
        // that Delete is disabled while Add stays enabled.
        click(frame, "edit.delete_castle");
        assertEquals("Castle 1 / 1", navigation(frame));
        click(frame, "edit.delete_castle");
        assertEquals("No castle", navigation(frame));
        assertFalse(enabled("edit.delete_castle"));
        assertTrue(enabled("edit.add_castle"));
    }

    @Test
    void eachElementIsAddedOnceAndCannonsUpToTen() {
        // Add cannon stays enabled up to the tenth cannon and turns off once ten exist.
        for (int i = 0; i < 10; i++) {
            assertTrue(enabled("edit.add_cannon"));
            click(frame, "edit.add_cannon");
        }
        assertEquals(10, castle().cannons().size());
        assertFalse(enabled("edit.add_cannon"));

        // Placing each single element disables its own menu item.
        for (String id : List.of("edit.add_throne", "edit.add_windvane", "edit.add_money", "edit.add_powder",
            "edit.add_cannonballs")) {
            click(frame, id);
            assertFalse(enabled(id), id);
        }
        assertTrue(castle().throne().isSet() && castle().windVane().isSet() && castle().money().isSet()
            && castle().powder().isSet() && castle().balls().isSet());
    }

    @Test
    void wallsAndRoofsAreDrawnPointByPoint() {
        // Keys reach the drawing even when a palette spinner had the focus before.
        JSpinner spinner = find(frame, JSpinner.class).getFirst();
        Gui.edt(() -> ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().requestFocusInWindow());
        click(frame, "edit.add_wall");
        assertTrue(hint().startsWith("Left click adds a point"));
        for (Point point : List.of(new Point(0, 0), new Point(100, 0), new Point(100, 80))) {
            press(screen(point));
        }
        key(KeyEvent.VK_ENTER);
        // Finishing clears the hint and stores the three points in the order they were clicked.
        assertEquals("", hint());
        assertEquals(List.of(new Point(0, 0), new Point(100, 0), new Point(100, 80)), polygons().getFirst().points());

        // A right click finishes, and Escape cancels a roof in the making.
        click(frame, "edit.add_roof");
        for (Point point : List.of(new Point(0, 80), new Point(50, 120), new Point(100, 80))) {
            press(screen(point));
        }
        // The right press ends the roof and gives a second polygon. The points of that roof are
        // not checked here.
        mouse(MouseEvent.MOUSE_PRESSED, screen(new Point(90, 90)), MouseEvent.BUTTON3);
        assertEquals(2, polygons().size());

        // The toolbar button starts the same roof mode as the menu item.
        Gui.edt(() -> toolbarButton("Add roof").doClick(0));
        press(screen(new Point(10, 10)));
        key(KeyEvent.VK_ESCAPE);
        assertEquals(2, polygons().size());
        assertFalse(view.isInPolygonCreationMode());

        // Fewer than three points make no polygon.
        drawPolygon("edit.add_roof", new Point(10, 10), new Point(20, 20));
        assertEquals(2, polygons().size());
        assertFalse(view.isInPolygonCreationMode());
    }

    @Test
    void theMouseMovesPolygonsVerticesAndObjectsInOneUndoStepEach() {
        drawPolygon("edit.add_wall", new Point(0, 0), new Point(200, 0), new Point(200, 100), new Point(0, 100));
        click(frame, "edit.add_throne");
        Point throne = castle().throne();

        // The throne is dragged 20 units to the right; one undo puts it back.
        drag(screen(new Point(throne.x() + 5, throne.y() + 5)), screen(new Point(throne.x() + 25, throne.y() + 5)));
        // The drag grabs the throne 5 units in from its position and ends 20 units further right.
        // The throne moves by the full 20, so the grab offset is kept.
        assertEquals(new Point(throne.x() + 20, throne.y()), castle().throne());
        click(frame, "edit.undo");
        assertEquals(throne, castle().throne());

        // A click on the wall selects it; a vertex is dragged; a click on an edge inserts one.
        press(screen(new Point(150, 80)));
        assertTrue(frame.hasSelectedPolygon());
        assertTrue(hint().startsWith("Drag the polygon"));
        // The drag starts exactly on the third point (200, 100), so it moves that vertex rather
        // than the whole wall. Only the direction of the move is checked.
        drag(screen(new Point(200, 100)), screen(new Point(210, 110)));
        Point vertex = polygons().getFirst().points().get(2);
        assertTrue(vertex.x() > 200 && vertex.y() > 100, vertex.toString());
        // The pointer is moved onto the midpoint (100, 0) of the bottom edge before the press, as
        // a real click would be. The press then adds a fifth point.
        mouse(MouseEvent.MOUSE_MOVED, screen(new Point(100, 0)), MouseEvent.NOBUTTON);
        press(screen(new Point(100, 0)));
        assertEquals(5, polygons().getFirst().points().size());

        // Dragging inside the selected wall moves it whole.
        drag(screen(new Point(50, 50)), screen(new Point(60, 50)));
        assertEquals(new Point(10, 0), polygons().getFirst().points().getFirst());

        // A resource area moves by its inside and grows by its corner.
        click(frame, "edit.add_money");
        Point money = castle().money();
        CastleDocument.Size room = castle().moneyRoom();
        // Grabbing the area 1 unit inside its corner moves it by the drag, 10 units to the right.
        drag(screen(new Point(money.x() + 1, money.y() + 1)), screen(new Point(money.x() + 11, money.y() + 1)));
        assertEquals(new Point(money.x() + 10, money.y()), castle().money());
        // The corner is the money position, already moved 10 units, plus the room size. Dragging
        // it 40 pixels right and up changes the room size, though the new size is not checked.
        java.awt.Point corner = screen(new Point(money.x() + 10 + room.width(), money.y() + room.height()));
        drag(corner, new java.awt.Point(corner.x + 40, corner.y - 40));
        assertNotEquals(room, castle().moneyRoom());
    }

    @Test
    void draggingNearTheEdgeScrollsTheView() {
        // At zoom 8 the view outgrows its viewport, leaving room to scroll to the right.
        Gui.edt(() -> view.setZoomFactor(8));
        click(frame, "edit.add_throne");
        JViewport viewport = (JViewport) view.getParent();
        int before = viewport.getViewPosition().x;
        java.awt.Point throne = screen(new Point(castle().throne().x() + 2, castle().throne().y() + 2));
        mouse(MouseEvent.MOUSE_PRESSED, throne, MouseEvent.BUTTON1);
        // The drag target is 2 pixels inside the viewport's right edge, in view coordinates, on
        // the throne's row.
        java.awt.Point edge = new java.awt.Point(viewport.getViewPosition().x + viewport.getWidth() - 2, throne.y);
        mouse(MouseEvent.MOUSE_DRAGGED, edge, MouseEvent.BUTTON1);
        // Holding still for half a second before the release gives the edge scrolling time to run.
        // Only the direction of the scroll is checked.
        Gui.pause(500);
        mouse(MouseEvent.MOUSE_RELEASED, edge, MouseEvent.BUTTON1);
        assertTrue(viewport.getViewPosition().x > before);
    }

    @Test
    void removeDeletesTheSelectedElement() {
        assertFalse(enabled("edit.remove"));
        click(frame, "edit.add_cannon");
        Point cannon = castle().cannons().getFirst();
        // A press 2 units right of the cannon's position selects it, which enables Remove.
        press(screen(new Point(cannon.x() + 2, cannon.y())));
        assertTrue(enabled("edit.remove"));
        click(frame, "edit.remove");
        assertEquals(0, castle().cannons().size());

        // Selecting an area after the wind vane selects the area alone.
        click(frame, "edit.add_windvane");
        Point vane = castle().windVane();
        // The vane is dragged 60 units right before the powder store is added, and its position is
        // read again afterwards.
        drag(screen(new Point(vane.x() + 2, vane.y() + 2)), screen(new Point(vane.x() + 62, vane.y() + 2)));
        click(frame, "edit.add_powder");
        vane = castle().windVane();
        press(screen(new Point(vane.x() + 2, vane.y() + 2)));
        assertTrue(frame.hasSelectedWindVane());
        Point powder = castle().powder();
        // A press inside the powder area replaces the vane selection. Remove then deletes only the
        // powder store, and with nothing selected Remove is disabled again.
        press(screen(new Point(powder.x() + 1, powder.y() + 1)));
        assertFalse(frame.hasSelectedWindVane());
        click(frame, "edit.remove");
        assertFalse(castle().powder().isSet());
        assertTrue(castle().windVane().isSet());
        assertFalse(enabled("edit.remove"));
    }

    @Test
    void undoAndRedoFollowTheHistory() {
        // A new file has no history. Each undo steps back one action, first the throne and then
        // the added castle, leaving one castle and no undo. Two redos replay both.
        assertFalse(enabled("edit.undo"));
        click(frame, "edit.add_castle");
        click(frame, "edit.add_throne");
        assertTrue(enabled("edit.undo"));
        assertFalse(enabled("edit.redo"));

        click(frame, "edit.undo");
        assertFalse(castle().throne().isSet());
        click(frame, "edit.undo");
        assertEquals(1, frame.hasCastle() ? 1 : 0);
        assertEquals("Castle 1 / 1", navigation(frame));
        assertFalse(enabled("edit.undo"));

        click(frame, "edit.redo");
        click(frame, "edit.redo");
        assertTrue(castle().throne().isSet());
        assertFalse(enabled("edit.redo"));
    }

    @Test
    void theGridFollowsItsMenuCheckAndStartsFromTheConfiguration() {
        // The check starts as the grid configuration value says, and a click flips both the check
        // and the frame's grid visibility.
        AbstractButton grid = frame.getMenu().getMenuItem("view.grid");
        boolean first = grid.isSelected();
        assertEquals(HGBaseConfig.getBoolean("grid"), first);
        assertEquals(first, frame.isGridVisible());
        Gui.edt(() -> grid.doClick(0));
        assertEquals(!first, frame.isGridVisible());
        assertEquals(!first, grid.isSelected());
    }

    @Test
    void theWheelZoomsAroundThePointerAndTheStatusBarSetsTheZoom() {
        drawPolygon("edit.add_wall", new Point(0, 0), new Point(100, 0), new Point(100, 50));
        JSlider slider = find(frame.getStatusBar(), JSlider.class).getFirst();
        // The percent label is the status-bar label whose text ends in %.
        JLabel percent = find(frame.getStatusBar(), JLabel.class).stream()
            .filter(l -> l.getText().endsWith("%")).findFirst().orElseThrow();

        // The point under the pointer stays under it, notch after notch.
        java.awt.Point pointer = screen(new Point(90, 40));
        JViewport viewport = (JViewport) view.getParent();
        java.awt.Point start = shown(new Point(90, 40), viewport);
        // Each full notch up multiplies the zoom by 1.1, from 1.0 to 1.1 and then 1.21. The castle
        // point under the pointer stays within one pixel of where it was.
        wheel(pointer, -1, InputEvent.CTRL_DOWN_MASK);
        assertEquals(1.1, view.getZoomFactor(), 1e-9);
        assertEquals("110%", percent.getText());
        wheel(pointer, -1, InputEvent.CTRL_DOWN_MASK);
        assertEquals(1.21, view.getZoomFactor(), 0.005);
        assertEquals(pointer.x, screen(new Point(90, 40)).x, 1);
        assertEquals(pointer.y, screen(new Point(90, 40)).y, 1);
        // A smooth wheel's fraction of a notch up zooms in too.
        wheel(pointer, -0.25, InputEvent.CTRL_DOWN_MASK);
        assertEquals(1.331, view.getZoomFactor(), 0.005);

        // The slider's largest zoom and then 1:1 give back the view of the start.
        Gui.edt(() -> slider.setValue(slider.getMaximum()));
        assertEquals(slider.getMaximum() / 100.0, view.getZoomFactor(), 1e-9);
        JLabel reset = find(frame.getStatusBar(), JLabel.class).stream().filter(l -> "1:1".equals(l.getText()))
            .findFirst().orElseThrow();
        // The 1:1 label is driven by a mouse click. Afterwards the view's preferred size equals
        // the viewport extent, and (90, 40) is shown where it was at the start.
        Gui.edt(() -> reset.dispatchEvent(new MouseEvent(reset, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertEquals(1.0, view.getZoomFactor(), 1e-9);
        assertEquals("100%", percent.getText());
        assertEquals(viewport.getExtentSize(), view.getPreferredSize());
        assertEquals(start, shown(new Point(90, 40), viewport));

        // Zooming in at the castle's far corner keeps the corner under the pointer and the near
        // corner on the panel, where scrolling reaches it.
        java.awt.Point corner = shown(new Point(100, 0), viewport);
        for (int notch = 0; notch < 8; notch++) {
            wheel(screen(new Point(100, 0)), -1, InputEvent.CTRL_DOWN_MASK);
            java.awt.Point now = shown(new Point(100, 0), viewport);
            assertEquals(corner.x, now.x, 1);
            assertEquals(corner.y, now.y, 1);
        }
        // After eight notches the opposite corner (0, 50) still maps to positive pixels, on the
        // panel.
        java.awt.Point near = screen(new Point(0, 50));
        assertTrue(near.x > 0 && near.y > 0, near.toString());

        // At zoom 8 there is room in both directions. A wheel of 3 without modifiers scrolls down,
        // and with Shift it scrolls right.
        Gui.edt(() -> view.setZoomFactor(8));
        int x = viewport.getViewPosition().x;
        int y = viewport.getViewPosition().y;
        wheel(pointer, 3, 0);
        assertTrue(viewport.getViewPosition().y > y);
        wheel(pointer, 3, InputEvent.SHIFT_DOWN_MASK);
        assertTrue(viewport.getViewPosition().x > x);
    }

    @Test
    void thePaletteEditsTheResourcesWithinTheRoomsAndCanBeUndone() {
        List<JSpinner> spinners = find(frame, JSpinner.class);
        JSpinner money = spinners.getFirst();
        // The fourth spinner sets the people count.
        JSpinner people = spinners.get(3);
        // With no money store placed, the money spinner's maximum is 0. Placing the store raises
        // it above 0.
        assertEquals(0, ((SpinnerNumberModel) money.getModel()).getMaximum());

        click(frame, "edit.add_money");
        int maximum = (Integer) ((SpinnerNumberModel) money.getModel()).getMaximum();
        assertTrue(maximum > 0);
        Gui.edt(() -> money.setValue(maximum));
        Gui.edt(() -> people.setValue(25));
        assertEquals(maximum, castle().resources().money());
        assertEquals(25, castle().resources().people());

        // A single undo reverts the people change, and the spinner follows the castle back to 0.
        click(frame, "edit.undo");
        assertEquals(0, castle().resources().people());
        assertEquals(0, people.getValue());
    }

    @Test
    void theProblemsListFollowsTheCastleAndSortsByItsHeader() {
        JTable table = find(frame, JTable.class).getFirst();
        // Each row is one problem of the new file's castle, and placing the throne removes exactly
        // one of them.
        int missing = table.getRowCount();
        assertTrue(missing > 0);
        click(frame, "edit.add_throne");
        assertEquals(missing - 1, table.getRowCount());

        String firstUnsorted = (String) table.getValueAt(0, 1);
        // Toggling column 1 cycles through ascending, descending and unsorted. Back at unsorted
        // the sorter has no sort keys and the first row is the original one.
        Gui.edt(() -> table.getRowSorter().toggleSortOrder(1));
        String firstAscending = (String) table.getValueAt(0, 1);
        Gui.edt(() -> table.getRowSorter().toggleSortOrder(1));
        assertNotEquals(firstAscending, table.getValueAt(0, 1));
        Gui.edt(() -> table.getRowSorter().toggleSortOrder(1));
        assertEquals(firstUnsorted, table.getValueAt(0, 1));
        assertTrue(table.getRowSorter().getSortKeys().isEmpty());
    }
}
