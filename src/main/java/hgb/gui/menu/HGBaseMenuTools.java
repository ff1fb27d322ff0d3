/*
 * Helpers for the menu of a frame.
 */
package hgb.gui.menu;

import hgb.gui.HGBaseFrame;

import javax.swing.AbstractButton;

/**
 * Hilfsfunktionen fuer Menues.
 */
public final class HGBaseMenuTools {

	private HGBaseMenuTools() {
	}

	/**
	 * Setzt den Auswahl-Status eines Menue-Eintrags und seines Toolbar-Knopfs.
	 * 
	 * @param frame    das Fenster mit dem Menue.
	 * @param id       die Menue-Id.
	 * @param selected der neue Status.
	 */
	public static void setMenuItemSelected(HGBaseFrame frame, String id, boolean selected) {
		HGBaseMenu menu = frame.getMenu();
		if (menu != null) {
			for (AbstractButton button : new AbstractButton[] { menu.getMenuItem(id), menu.getToolbarItem(id) }) {
				if (button != null) {
					button.setSelected(selected);
				}
			}
		}
	}
}
