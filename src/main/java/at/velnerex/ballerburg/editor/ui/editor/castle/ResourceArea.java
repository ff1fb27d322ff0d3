/*
 * Names the three resource stores a castle can place and size.
 */
package at.velnerex.ballerburg.editor.ui.editor.castle;

public enum ResourceArea {
	MONEY, POWDER, BALLS
}
