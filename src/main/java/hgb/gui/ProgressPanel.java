/*
 * A status-bar slot with a progress bar from 0 to 100.
 */
package hgb.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Ein Panel mit Fortschrittsanzeige.
 */
public class ProgressPanel extends JPanel {

	private static final long serialVersionUID = 424781076L;

	private final JProgressBar progressBar = new JProgressBar(0, 100);

	public ProgressPanel() {
		super(new BorderLayout());
		add(progressBar, BorderLayout.CENTER);
	}

	public void setState(int state) {
		progressBar.setValue(state);
	}
}
