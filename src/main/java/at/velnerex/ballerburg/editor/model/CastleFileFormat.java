/*
 * Collects the integer constants that describe the castle file layout and the fixed drawing boxes,
 * so the model and the menu code use one shared set of values. The counts fix the size of the
 * header. One width, CANNON_POSITION_COUNT × COORDINATE_COMPONENT_COUNT = 20 cannon integers, five
 * positions (10), three image sizes (6), four resource amounts and RESERVED_VALUE_COUNT reserved
 * values add up to 45 integers before the drawing commands begin. CastleDocument.Castle enforces
 * the cannon and reserved counts, and MainMenu stops cannon placement at CANNON_POSITION_COUNT.
 */
package at.velnerex.ballerburg.editor.model;

/// Defines the file structure of Ballerburg's castle data files.
///
/// A file contains a stream of integer tokens and always ends with [#FILE_TERMINATOR].
///
/// Each castle record consists of:
/// 1. one castle width;
/// 2. [#CANNON_POSITION_COUNT] cannon x/y pairs, in which an unused slot starts with [#UNUSED_CANNON_COORDINATE];
/// 3. throne x/y, wind-vane x/y, money x/y, powder x/y, and cannonball x/y positions;
/// 4. three object image sizes for money, powder, and cannonballs;
/// 5. money, powder, cannonball, and manpower starting amounts;
/// 6. four integers whose role has not yet been determined;
/// 7. a stream of commands terminated by `-1`.
///
/// Within the command stream, `-2` changes the current fill-pattern style/index pair.
/// Polygon vertices are stored as x/y pairs and terminated by `-9`.
public final class CastleFileFormat {
    /// Marks the end of one complete castle data file.
    public static final int FILE_TERMINATOR = -999;

    /// Marks the end of the current castle's drawing command stream.
    public static final int CASTLE_TERMINATOR = -1;

    /// Starts a fill-pattern command followed by a style value and index.
    public static final int FILL_STYLE_COMMAND = -2;

    /// Marks the end of a polygon's coordinate stream.
    public static final int POLYGON_TERMINATOR = -9;

    /// Fill-pattern style value.
    public static final int FILL_STYLE_PATTERN = 2;

    /// Fill-pattern index for masonry.
    public static final int FILL_INDEX_MASONRY = 9;

    /// Fill-pattern index for roofs.
    public static final int FILL_INDEX_ROOF = 11;

    /// Placeholder coordinate used by original castle data for an unused cannon slot.
    public static final int UNUSED_CANNON_COORDINATE = -1;

    /// Number of money units represented by one original money amount unit.
    public static final int MONEY_PER_UNIT = 150;

    /// Number of powder units represented by one original powder amount unit.
    public static final int POWDER_PER_UNIT = 30;

    /// Number of cannon coordinate pairs stored for every castle.
    public static final int CANNON_POSITION_COUNT = 10;

    /// Width of the cannon drawing bounding box.
    public static final int CANNON_WIDTH = 20;

    /// Height of the cannon drawing bounding box.
    public static final int CANNON_HEIGHT = 12;

    /// Number of reserved values stored after the starting resources.
    public static final int RESERVED_VALUE_COUNT = 4;

    /// Number of integers used by one coordinate or one image-size pair.
    public static final int COORDINATE_COMPONENT_COUNT = 2;

    /// Width of the throne drawing bounding box.
    public static final int THRONE_WIDTH = 30;

    /// Height of the throne drawing bounding box.
    public static final int THRONE_HEIGHT = 25;

    /// Width of the cannonball drawing bounding box.
    public static final int CANNONBALL_WIDTH = 6;

    /// Height of the cannonball drawing bounding box.
    public static final int CANNONBALL_HEIGHT = 6;

    /// Width of the powder drawing bounding box.
    public static final int POWDER_WIDTH = 9;

    /// Height of the powder drawing bounding box.
    public static final int POWDER_HEIGHT = 9;

    /// Width of the money drawing bounding box.
    public static final int MONEY_WIDTH = 7;

    /// Height of the money drawing bounding box.
    public static final int MONEY_HEIGHT = 10;

    /// Width of the wind-vane drawing bounding box.
    public static final int WIND_VANE_WIDTH = 11;

    /// Height of the wind-vane drawing bounding box.
    public static final int WIND_VANE_HEIGHT = 13;

    /**
     * Stored amounts scale by the unit constants: a money amount of 3 stands for 3 ×
     * MONEY_PER_UNIT = 450 money, and a powder amount of 2 stands for 60 powder. A fill command
     * for masonry is the token sequence -2, 2, 9, and for roofs it is -2, 2, 11.
     * UNUSED_CANNON_COORDINATE and CASTLE_TERMINATOR share the value -1, so only the position of a
     * token within a record tells them apart.
     */
    private CastleFileFormat() {
        // The utility class only contains format constants and must not be instantiated.
    }
}
