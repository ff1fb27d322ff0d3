/*
 * Checks CastleCollectionEditor's selection rules for adding and removing castles, and the spinner
 * maxima the property palette derives from a complete castle's rooms.
 */
package at.velnerex.ballerburg.editor.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.velnerex.ballerburg.editor.model.CastleDocument;
import at.velnerex.ballerburg.editor.ui.editor.castle.CastleRulesTest;
import at.velnerex.ballerburg.editor.ui.editor.properties.PropertyPalettePanel;

import java.util.Collections;
import java.util.List;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.jupiter.api.Test;

class EditorRulesTest {

    private final CastleCollectionEditor collection = new CastleCollectionEditor();

    @Test
    void castlesGoInAfterTheSelectionAndRemovalSelectsTheNeighbour() {
        CastleDocument three = new CastleDocument(Collections.nCopies(3, CastleRulesTest.complete()));
        // Adding puts the new castle after the selection, so selection 1 gives 2. With no
        // selection (-1) the castle goes to the end, index 3 of four.
        assertEquals(2, collection.add(three, 1).selectedIndex());
        assertEquals(3, collection.add(three, -1).selectedIndex());
        // Removing index 1 selects the castle that moves into its place. Removing the last castle
        // selects the one before it, and removing the only castle leaves no selection, -1.
        assertEquals(1, collection.remove(three, 1).selectedIndex());
        assertEquals(1, collection.remove(three, 2).selectedIndex());
        assertEquals(-1, collection.remove(new CastleDocument(List.of(CastleRulesTest.complete())), 0).selectedIndex());
        // For three castles, an index outside 0 to 2, such as 3 or -1, gives 2, while 0 is kept.
        assertEquals(2, collection.selectIndex(3, 3, 2));
        assertEquals(2, collection.selectIndex(-1, 3, 2));
        assertEquals(0, collection.selectIndex(0, 3, 2));
    }

    @Test
    void resourceMaximaCountTheWholeSlotsOfEachRoom() {
        PropertyPalettePanel palette = new PropertyPalettePanel();
        // Rooms 14x20 for money (7x10 slots of 150), 18x18 for powder (9x9 of 30), 12x12 for balls (6x6 of 1).
        palette.setCastle(CastleRulesTest.complete());
        // The maxima are collected in component order: the first three follow the room sizes given
        // above, and the fourth spinner has no upper limit.
        List<?> maxima = java.util.Arrays.stream(palette.getComponents()).filter(JSpinner.class::isInstance)
            .map(c -> ((SpinnerNumberModel) ((JSpinner) c).getModel()).getMaximum()).toList();
        assertEquals(List.of(600, 120, 4, Integer.MAX_VALUE), maxima);
    }
}
