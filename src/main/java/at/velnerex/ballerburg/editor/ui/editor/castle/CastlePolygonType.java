/*
 * Maps each polygon kind the user can draw to the fill index written into its FillStyle command.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

/** Polygon material choices, each mapped to its tile fill index. */
public enum CastlePolygonType {
    WALL(9), ROOF(11);

    private final int fillIndex;

    CastlePolygonType(int fillIndex) { this.fillIndex = fillIndex; }

    /** Returns the Castle file fill index. */
    public int fillIndex() { return fillIndex; }
}
