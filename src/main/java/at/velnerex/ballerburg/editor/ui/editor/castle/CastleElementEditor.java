/*
 * Produces edited copies of a castle and never modifies the castle passed in. Each operation
 * copies the cannon list where needed, applies one change and rebuilds the castle through
 * copyWith, which carries every other field over unchanged. Callers must keep the returned castle,
 * because the argument still holds the old state.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleDocument;

import java.util.ArrayList;
import java.util.List;

public final class CastleElementEditor {
    public CastleDocument.Castle addCannon(CastleDocument.Castle castle) {
        // New cannons are appended at the origin, so the new cannon gets the highest index.
        var cannons = new ArrayList<>(castle.cannons());
        cannons.add(new CastleDocument.Point(0, 0));
        return copyWith(castle, cannons, castle.throne(), castle.windVane(), castle.resources());
    }

    public CastleDocument.Castle removeCannon(CastleDocument.Castle castle, int cannonIndex) {
        var cannons = new ArrayList<>(castle.cannons());
        // ArrayList.remove(int) shifts later cannons down one index and throws
        // IndexOutOfBoundsException for an index outside 0..size-1. The same bound holds for set
        // in moveCannon.
        cannons.remove(cannonIndex);
        return copyWith(castle, cannons, castle.throne(), castle.windVane(), castle.resources());
    }

    public CastleDocument.Castle moveCannon(CastleDocument.Castle castle, int cannonIndex, CastleDocument.Point position) {
        var cannons = new ArrayList<>(castle.cannons());
        cannons.set(cannonIndex, position);
        return copyWith(castle, cannons, castle.throne(), castle.windVane(), castle.resources());
    }

    public CastleDocument.Castle setThronePosition(CastleDocument.Castle castle, CastleDocument.Point position) {
        return copyWith(castle, castle.cannons(), position, castle.windVane(), castle.resources());
    }

    public CastleDocument.Castle setWindVanePosition(CastleDocument.Castle castle, CastleDocument.Point position) {
        return copyWith(castle, castle.cannons(), castle.throne(), position, castle.resources());
    }

    /**
     * Replaces only the resources value; the money, powder and ball positions and room sizes stay
     * as they are.
     */
    public CastleDocument.Castle updateResources(CastleDocument.Castle castle, CastleDocument.Resources resources) {
        return copyWith(castle, castle.cannons(), castle.throne(), castle.windVane(), resources);
    }

    /**
     * Removal stores an unset point rather than null, so readers test isSet() instead of null.
     * removeWindVane works the same way.
     */
    public CastleDocument.Castle removeThrone(CastleDocument.Castle castle) {
        return setThronePosition(castle, unsetPosition());
    }

    public CastleDocument.Castle removeWindVane(CastleDocument.Castle castle) {
        return setWindVanePosition(castle, unsetPosition());
    }

    private CastleDocument.Castle copyWith(CastleDocument.Castle castle,
            List<CastleDocument.Point> cannons,
            CastleDocument.Point throne,
            CastleDocument.Point windVane,
            CastleDocument.Resources resources) {
        // Arguments are positional, so their order must match the Castle constructor's parameters;
        // a swapped pair of same-typed values would silently exchange fields.
        return new CastleDocument.Castle(
                castle.width(),
                cannons,
                throne,
                windVane,
                castle.money(),
                castle.powder(),
                castle.balls(),
                castle.moneyRoom(),
                castle.powderRoom(),
                castle.ballRoom(),
                resources,
                castle.reserved(),
                castle.drawing());
    }

    private CastleDocument.Point unsetPosition() {
        return CastleDocument.Point.unset();
    }
}
