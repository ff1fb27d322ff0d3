/*
 * The framework's standard dialogs, shown through JOptionPane with the frame as parent.
 */
package hgb.gui;

import hgb.lib.HGBaseLog;
import hgb.lib.HGBaseText;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Standard-Dialoge.
 */
public final class HGBaseDialog {

	private HGBaseDialog() {
	}

	/**
	 * Zeigt einen Fehler an und protokolliert ihn.
	 * 
	 * @param e      der Fehler.
	 * @param parent die Eltern-Komponente.
	 */
	public static void printError(Exception e, Component parent) {
		String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
		HGBaseLog.logError(message);
		showMessageDialog(parent, message, HGBaseText.getText("dlg.error"), JOptionPane.ERROR_MESSAGE);
	}

	public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	/**
	 * Zeigt einen Dialog mit eigenen Schaltflaechen.
	 * 
	 * @return der Index der gewaehlten Schaltflaeche, oder JOptionPane.CLOSED_OPTION.
	 */
	public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
			Icon icon, Object[] options, Object initialValue) {
		return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue);
	}

	/**
	 * Stellt eine Ja/Nein-Frage.
	 * 
	 * @return JOptionPane.YES_OPTION, NO_OPTION oder CLOSED_OPTION.
	 */
	public static int showConfirmDialog(Component parent, Object message, String title) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
	}
}
