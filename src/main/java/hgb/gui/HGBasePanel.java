/*
 * The base of the application's panels; actualizeText refreshes their texts after a change of
 * language.
 */
package hgb.gui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Basisklasse fuer Panels der Anwendung.
 */
public class HGBasePanel extends JPanel {

	private static final long serialVersionUID = 424781072L;

	public HGBasePanel() {
		super();
	}

	public HGBasePanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * Aktualisiert die Texte nach einem Sprachwechsel.
	 */
	public void actualizeText() {
	}
}
