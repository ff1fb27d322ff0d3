/*
 * The menu bar and toolbar of a frame, built from the menu definition resource named by the
 * settings key "menuFile". Every entry's id is also its text key. An entry runs the action
 * registered under its id; the framework registers the File and Help entries and one entry per
 * language named by the settings key "languages" itself. It asks whether unsaved changes are to be
 * saved before a new file, an open, a close and the exit.
 */
package hgb.gui.menu;

import hgb.gui.HGBaseAboutDlg;
import hgb.gui.HGBaseFrame;
import hgb.gui.HGBaseGuiTools;
import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseFileTools;
import hgb.lib.HGBaseLog;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;
import hgb.lib.xml.ChildNodeIterator;
import hgb.lib.xml.HGBaseXMLTools;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Das Menue und die Werkzeugleiste einer Anwendung.
 */
public class HGBaseMenu extends JMenuBar {

	private static final long serialVersionUID = 424781079L;

	private final HGBaseFrame frame;
	private final JToolBar toolbar = new JToolBar();
	private final Map<String, IMenuAction> actions = new HashMap<>();
	private final Map<String, JMenuItem> menuItems = new LinkedHashMap<>();
	private final Map<String, AbstractButton> toolbarItems = new LinkedHashMap<>();
	private final List<String> linkItems = new ArrayList<>();
	/** True while the open file was made by New and was never saved. */
	private boolean newFile;

	/**
	 * Baut das Menue aus der Menue-Definition.
	 * 
	 * @param frame das Hauptfenster.
	 */
	public HGBaseMenu(HGBaseFrame frame) {
		this.frame = frame;
		toolbar.setFloatable(false);
		registerAction("file.new", (_, _) -> onFileNew());
		registerAction("file.open", (_, _) -> onFileOpen());
		registerAction("file.save", (_, _) -> onFileSave(false));
		registerAction("file.saveas", (_, _) -> onFileSave(true));
		registerAction("file.close", (_, _) -> onFileClose());
		registerAction("file.exit", (_, _) -> onExit());
		registerAction("help.about", (_, _) -> HGBaseAboutDlg.show(frame));
		registerAction("help.update.check", (_, _) -> frame.getUpdate().doCheck(false));

		String menuFile = HGBaseSettings.get("menuFile", "/xml/menu.xml");
		try (InputStream in = HGBaseMenu.class.getResourceAsStream(menuFile)) {
			build(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(), this);
		} catch (Exception e) {
			HGBaseLog.logError("Could not read menu " + menuFile + ": " + e);
		}
		actualizeText();
	}

	private void build(Node node, JComponent parent) {
		ChildNodeIterator.run(new ChildNodeIterator(node, parent) {
			@Override
			public void performNode(Node child, int noOfChilds, Object obj) {
				addEntry(child, (JComponent) obj);
			}
		});
	}

	private void addEntry(Node node, JComponent parent) {
		String id = HGBaseXMLTools.getAttributeValue(node, "id");
		switch (node.getNodeName()) {
		case "menu" -> {
			JMenu menu = new JMenu();
			menuItems.put(id, menu);
			parent.add(menu);
			build(node, menu);
		}
		case "separator" -> {
			((JMenu) parent).addSeparator();
			if ("true".equals(HGBaseXMLTools.getAttributeValue(node, "toolbar"))) {
				toolbar.addSeparator();
			}
		}
		case "languages" -> addLanguageItems((JMenu) parent);
		default -> addItem(node, id, parent);
		}
	}

	private void addItem(Node node, String id, JComponent parent) {
		boolean check = "check".equals(node.getNodeName());
		JMenuItem item = check ? new JCheckBoxMenuItem() : new JMenuItem();
		String key = HGBaseXMLTools.getAttributeValue(node, "key");
		if (key != null) {
			item.setAccelerator(KeyStroke.getKeyStroke(key));
		}
		item.addActionListener(e -> perform(id, e));
		menuItems.put(id, item);
		parent.add(item);
		if ("link".equals(node.getNodeName())) {
			linkItems.add(id);
			registerAction(id, (_, _) -> openLink(id));
		}
		if ("true".equals(HGBaseXMLTools.getAttributeValue(node, "toolbar"))) {
			AbstractButton button = check ? new JToggleButton() : new JButton();
			button.setFocusable(false);
			button.addActionListener(e -> perform(id, e));
			toolbarItems.put(id, button);
			toolbar.add(button);
		}
	}

	private void addLanguageItems(JMenu menu) {
		ButtonGroup group = new ButtonGroup();
		for (String language : HGBaseSettings.get("languages", "en").split(";")) {
			String id = "language." + language;
			JMenuItem item = new JRadioButtonMenuItem();
			item.setSelected(language.equals(HGBaseText.getLanguage()));
			item.addActionListener(e -> perform(id, e));
			group.add(item);
			menuItems.put(id, item);
			menu.add(item);
			registerAction(id, (_, _) -> {
				HGBaseText.setLanguage(language);
				HGBaseConfig.set("language", language);
				frame.actualizeText();
			});
		}
	}

	private void openLink(String id) {
		try {
			HGBaseGuiTools.openURLwithBrowser(URI.create(HGBaseSettings.get(id + ".url")).toURL());
		} catch (MalformedURLException | RuntimeException e) {
			HGBaseLog.logError("Could not open link " + id + ": " + e.getMessage());
		}
	}

	private void perform(String id, ActionEvent e) {
		IMenuAction action = actions.get(id);
		if (action != null) {
			action.perform(id, e);
		}
	}

	/**
	 * Registriert die Aktion eines Menue-Eintrags.
	 * 
	 * @param id     die Menue-Id.
	 * @param action die Aktion.
	 */
	public void registerAction(String id, IMenuAction action) {
		actions.put(id, action);
	}

	public HGBaseFrame getMainFrame() {
		return frame;
	}

	public JToolBar getToolbar() {
		return toolbar;
	}

	public JMenuItem getMenuItem(String id) {
		return menuItems.get(id);
	}

	public AbstractButton getToolbarItem(String id) {
		return toolbarItems.get(id);
	}

	public Collection<String> getLinkItems() {
		return linkItems;
	}

	public void setMenuIcon(JMenuItem item, String iconId) {
		item.setIcon(HGBaseGuiTools.loadImage("/gfx/" + iconId + ".png"));
	}

	public void removeMenuIcon(JMenuItem item) {
		item.setIcon(null);
	}

	/**
	 * Aktualisiert die Texte des Menues und der Werkzeugleiste.
	 */
	public void actualizeText() {
		menuItems.forEach((id, item) -> item.setText(HGBaseText.getText(id)));
		toolbarItems.forEach((id, button) -> {
			button.setText(HGBaseText.getText(id));
			button.setToolTipText(HGBaseText.getText(id));
		});
	}

	/**
	 * Aktiviert die Datei-Eintraege: Sichern und Schliessen nur mit offener Datei.
	 */
	public void setFileMenuStates() {
		boolean open = frame != null && frame.getFile() != null;
		for (String id : new String[] { "file.save", "file.saveas", "file.close" }) {
			HGBaseGuiTools.setEnabledNullSafe(getMenuItem(id), open);
			HGBaseGuiTools.setEnabledNullSafe(getToolbarItem(id), open);
		}
	}

	/**
	 * Legt eine neue Datei an, die beim ersten Sichern nach ihrem Namen fragt.
	 * 
	 * @return true, wenn die Datei angelegt wurde.
	 */
	public boolean onFileNew() {
		return askSaveChanges() && frame.onFileNew() == 0
				&& setOpenFile(new File(HGBaseFileTools.getCurrentDir(), HGBaseSettings.get("newFileName", "new")), true);
	}

	/** Makes the file the frame's open, unchanged file. */
	private boolean setOpenFile(File file, boolean isNew) {
		newFile = isNew;
		frame.setFile(file);
		frame.setChanged(false);
		return true;
	}

	private void onFileOpen() {
		JFileChooser chooser = createFileChooser();
		if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
			onFileOpen(chooser.getSelectedFile());
		}
	}

	private JFileChooser createFileChooser() {
		return HGBaseGuiTools.createFileChooser(HGBaseText.getText("file.filter"), HGBaseSettings.get("fileExtensions"), null);
	}

	/**
	 * Oeffnet eine Datei; scheitert das Lesen, bleibt die bisherige Datei offen.
	 * 
	 * @param file die Datei.
	 * @return true, wenn die Datei geoeffnet wurde.
	 */
	public boolean onFileOpen(File file) {
		return askSaveChanges() && frame.onFileOpen(file) == 0 && setOpenFile(file, false);
	}

	/**
	 * Sichert die Datei; unter neuem Namen, wenn gewuenscht oder wenn sie nie gesichert wurde.
	 * 
	 * @param saveAs true, um nach dem Namen zu fragen.
	 * @return true, wenn die Datei gesichert wurde.
	 */
	public boolean onFileSave(boolean saveAs) {
		File file = frame.getFile();
		if (file == null) {
			return false;
		}
		if (saveAs || newFile) {
			JFileChooser chooser = createFileChooser();
			chooser.setSelectedFile(file);
			if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
				return false;
			}
			file = chooser.getSelectedFile();
		}
		return frame.onFileSave(file) == 0 && setOpenFile(file, false);
	}

	/**
	 * Schliesst die Datei.
	 * 
	 * @return true, wenn die Datei geschlossen wurde.
	 */
	public boolean onFileClose() {
		if (!askSaveChanges() || frame.onFileClose() != 0) {
			return false;
		}
		newFile = false;
		return true;
	}

	/**
	 * Beendet die Anwendung, wenn keine ungesicherten Aenderungen dagegen sprechen.
	 */
	public void onExit() {
		if (askSaveChanges()) {
			frame.dispose();
			System.exit(0);
		}
	}

	/**
	 * Fragt bei ungesicherten Aenderungen, ob sie gesichert werden sollen.
	 * 
	 * @return true, wenn weitergemacht werden darf.
	 */
	private boolean askSaveChanges() {
		if (frame.getFile() == null || !frame.isChanged()) {
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(frame, HGBaseText.getText("file.savechanges", frame.getFile().getName()),
				HGBaseSettings.get("appName", ""), JOptionPane.YES_NO_CANCEL_OPTION);
		return answer == JOptionPane.YES_OPTION ? onFileSave(false) : answer == JOptionPane.NO_OPTION;
	}
}
