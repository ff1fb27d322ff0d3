/*
 * An action behind a menu or toolbar entry.
 */
package hgb.gui.menu;

import java.awt.event.ActionEvent;

/**
 * Eine Menue-Aktion.
 */
public interface IMenuAction {

	/**
	 * Fuehrt die Aktion aus.
	 * 
	 * @param id die Menue-Id.
	 * @param e  das ausloesende Ereignis.
	 */
	void perform(String id, ActionEvent e);
}
