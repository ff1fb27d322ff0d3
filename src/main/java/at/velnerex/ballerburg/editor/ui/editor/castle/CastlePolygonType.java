/*
 * Maps each polygon kind the user can draw to the fill index written into its FillStyle command.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

import at.velnerex.ballerburg.editor.model.CastleFileFormat;

/** Polygon material choices, each mapped to its tile fill index. */
public enum CastlePolygonType {
    WALL(CastleFileFormat.FILL_INDEX_MASONRY), ROOF(CastleFileFormat.FILL_INDEX_ROOF);

    private final int fillIndex;

    CastlePolygonType(int fillIndex) { this.fillIndex = fillIndex; }

    /** Returns the Castle file fill index. */
    public int fillIndex() { return fillIndex; }
}
