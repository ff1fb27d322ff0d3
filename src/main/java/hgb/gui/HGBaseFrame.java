/*
 * The application's main window. It loads the settings, holds the menu with its toolbar, the
 * status bar and the main panel, and shows itself when the panel is set; at that point a
 * downloaded new version is offered and a silent update check starts. It keeps the open file and
 * its changed state, which the title shows. The onFile... methods are the application's file
 * operations, called by the menu; 0 means done.
 */
package hgb.gui;

import hgb.gui.menu.HGBaseMenu;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;
import hgb.lib.update.HGBaseUpdate;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JToolBar;

/**
 * Das Hauptfenster einer Anwendung.
 */
public class HGBaseFrame extends JFrame {

	private static final long serialVersionUID = 424781070L;

	private static HGBaseFrame instance;

	private final String settingsFile;
	/** Runs the check at start and the one from the menu, so only one of them runs at a time. */
	private final HGBaseUpdate update = new HGBaseUpdate();
	private HGBaseMenu menu;
	private HGBaseStatusBar statusBar;
	private HGBasePanel panel;
	private File file;
	private boolean changed;

	/**
	 * Erzeugt das Hauptfenster.
	 * 
	 * @param settingsFile die Ressource mit den Einstellungen, z.B. "/xml/settings.xml".
	 */
	public HGBaseFrame(String settingsFile) {
		this.settingsFile = settingsFile;
		HGBaseSettings.load(settingsFile);
		instance = this;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (menu != null) {
					menu.onExit();
				}
			}
		});
		updateTitle();
	}

	public static HGBaseFrame getInstance() {
		return instance;
	}

	public void setMenu(HGBaseMenu menu) {
		this.menu = menu;
		setJMenuBar(menu);
		getContentPane().add(menu.getToolbar(), BorderLayout.NORTH);
	}

	public HGBaseMenu getMenu() {
		return menu;
	}

	public HGBaseUpdate getUpdate() {
		return update;
	}

	public JToolBar getToolbar() {
		return menu != null ? menu.getToolbar() : null;
	}

	public void setStatusBar(HGBaseStatusBar statusBar) {
		this.statusBar = statusBar;
		getContentPane().add(statusBar, BorderLayout.SOUTH);
	}

	public HGBaseStatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Setzt das Haupt-Panel; beim ersten Mal wird das Fenster angezeigt.
	 * 
	 * @param panel das Panel.
	 */
	public void setPanel(HGBasePanel panel) {
		if (this.panel != null) {
			getContentPane().remove(this.panel);
		}
		this.panel = panel;
		getContentPane().add(panel, BorderLayout.CENTER);
		validate();
		if (!isVisible()) {
			setSize(1024, 768);
			setLocationRelativeTo(null);
			setVisible(true);
			update.installNewVersion(settingsFile);
			if (HGBaseTools.hasContent(HGBaseSettings.get(HGBaseUpdate.SETTINGKEY_UPDATE_URL))) {
				update.doCheck(true);
			}
		}
	}

	/**
	 * Oeffnet die Datei aus dem ersten Kommandozeilen-Parameter, falls es ihn gibt.
	 * 
	 * @param args die Kommandozeilen-Parameter.
	 */
	public void testCommandLineForFile(String[] args) {
		if (args != null && args.length > 0 && menu != null) {
			menu.onFileOpen(new File(args[0]));
		}
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
		updateTitle();
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Setzt den Aenderungs-Status, aktualisiert den Titel und die Menue-Zustaende.
	 * 
	 * @param changed true, wenn die Datei ungesicherte Aenderungen hat.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
		updateTitle();
		if (menu != null) {
			menu.setFileMenuStates();
		}
	}

	private void updateTitle() {
		String title = HGBaseSettings.get("appName", "");
		if (file != null) {
			title += " - " + file.getName() + (changed ? " *" : "");
		}
		setTitle(title);
	}

	/**
	 * Aktualisiert alle Texte nach einem Sprachwechsel.
	 */
	public void actualizeText() {
		updateTitle();
		if (menu != null) {
			menu.actualizeText();
		}
		if (statusBar != null) {
			statusBar.actualizeText();
		}
		if (panel != null) {
			panel.actualizeText();
		}
	}

	public int onFileNew() {
		return 0;
	}

	public int onFileOpen(File file) {
		return 0;
	}

	public int onFileSave(File file) {
		return 0;
	}

	/**
	 * Schliesst die Datei: danach ist keine Datei offen und nichts geaendert.
	 * 
	 * @return 0.
	 */
	public int onFileClose() {
		file = null;
		setChanged(false);
		return 0;
	}
}
