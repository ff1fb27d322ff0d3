/*
 * A row of text slots, each a panel holding a label. A slot of width 0 takes the remaining space;
 * the others keep their width in pixels.
 */
package hgb.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Ein Panel mit mehreren Textfeldern nebeneinander.
 */
public class HGBaseMultiTextPanel extends JPanel {

	private static final long serialVersionUID = 424781073L;

	/** Index of the slot that takes the remaining width. */
	protected int centeredPanel = 0;

	private final JPanel[] panels;
	private final JLabel[] labels;

	/**
	 * Erzeugt das Panel.
	 * 
	 * @param panelWidth Breiten in Pixel (0 = Rest).
	 * @param height     Hoehe in Pixel.
	 * @param border     true fuer einen Rahmen um jedes Feld.
	 * @param lowered    true fuer einen vertieften, sonst erhabenen Rahmen.
	 * @param gap        true fuer einen Abstand zwischen den Feldern.
	 * @param centerText true fuer zentrierte Texte.
	 */
	public HGBaseMultiTextPanel(int[] panelWidth, int height, boolean border, boolean lowered, boolean gap,
			boolean centerText) {
		super(new GridBagLayout());
		panels = new JPanel[panelWidth.length];
		labels = new JLabel[panelWidth.length];
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(1, gap ? 2 : 0, 1, 0);
		for (int i = 0; i < panelWidth.length; i++) {
			labels[i] = new JLabel("", centerText ? SwingConstants.CENTER : SwingConstants.LEFT);
			panels[i] = new JPanel(new BorderLayout());
			panels[i].add(labels[i], BorderLayout.CENTER);
			if (border) {
				panels[i].setBorder(BorderFactory.createBevelBorder(lowered ? BevelBorder.LOWERED : BevelBorder.RAISED));
			}
			if (panelWidth[i] == 0) {
				centeredPanel = i;
			}
			panels[i].setPreferredSize(new Dimension(panelWidth[i], height));
			panels[i].setMinimumSize(new Dimension(panelWidth[i], height));
			gbc.gridx = i;
			gbc.weightx = panelWidth[i] == 0 ? 1 : 0;
			add(panels[i], gbc);
		}
	}

	public void setText(int index, String text) {
		JLabel label = getLabel(index);
		if (label != null) {
			label.setText(text);
		}
	}

	public JPanel getPanel(int index) {
		return index >= 0 && index < panels.length ? panels[index] : null;
	}

	public JLabel getLabel(int index) {
		return index >= 0 && index < labels.length ? labels[index] : null;
	}

	/**
	 * Aktualisiert die Texte nach einem Sprachwechsel.
	 */
	public void actualizeText() {
	}
}
