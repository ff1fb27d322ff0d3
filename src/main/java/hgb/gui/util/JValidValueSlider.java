/*
 * A slider over a range of whole numbers.
 */
package hgb.gui.util;

import javax.swing.JSlider;

/**
 * Ein Schieberegler fuer gueltige Ganzzahlen.
 */
public class JValidValueSlider extends JSlider {

	private static final long serialVersionUID = 424781078L;

	public JValidValueSlider(int min, int max, int value) {
		super(min, max, value);
	}
}
