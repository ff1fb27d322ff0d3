/*
 * Collects static Swing helpers: factories for combo boxes, sliders, file and folder choosers and
 * scroll panes, look-and-feel colour lookups, an image cache with brighten and darken filters,
 * polygon geometry, browser launching, and bulk enabling or disabling of component trees. The
 * enable, disable and state-query helpers share one recursive walker: it visits every container,
 * descends into tables to reach each cell's editor and renderer, and hands each component to a
 * perform method supplied by a subclass. Loaded images are kept in a static map keyed by resource
 * path, so repeated calls for the same path do not reload the file.
 */
package hgb.gui;

import hgb.gui.util.JValidValueSlider;
import hgb.lib.HGBaseFileTools;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseTools;
import hgb.lib.internal.BrowserLauncher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * Eine Klasse mit Hilfsfunktionen fuer die grafische Oberflaeche.
 * 
 *
 */
public class HGBaseGuiTools {

	/**
	 * Bildet eine Combobox-Komponente, die alle Ganzzahlen im angegebenen
	 * Bereich abbildet.
	 * 
	 * @param min          Der kleinste anzuzeigende Wert.
	 * @param max          Der groesste anzuzeigende Wert.
	 * @param diff         Ein positiver Wert, um den der Anzuzeigende Wert
	 *                     schrittweise erhoeht werden soll.
	 * @param preferWidth  Die bevorzugte Breite der Gesamt-Komponente.
	 * @param preferHeight Die bevorzugte Hoehe der Gesamt-Komponente.
	 * 
	 * @return Die fertige Combobox-Komponente.
	 */
	public static JComboBox<Integer> createRangeComboBox(int min, int max, int diff, int preferWidth, int preferHeight) {
		JComboBox<Integer> cb = new JComboBox<Integer>();

		// Swapping the bounds makes reversed input behave like ordered input, e.g. min 10, max 2,
		// diff 3 gives the items 2, 5, 8.
		if (max < min) {
			int help = max;
			max = min;
			min = help;
		}
		int start = Math.min(min, max);
		int end = Math.max(min, max);

		// diff must be positive: with zero or a negative step i never passes end and the loop does
		// not terminate.
		for (int i = start; i <= end; i += diff) {
			cb.addItem(i);
		}
		cb.setPreferredSize(new Dimension(preferWidth, preferHeight));
		return cb;
	}

	/**
	 * Bildet eine Combobox-Komponente, die alle Eintraege eines Arrays in
	 * das Combobox-Element uebernimmt.
	 * 
	 * @param list         Das Array von Eintraegen, die angezeigt werden sollen.
	 * @param preferWidth  Die bevorzugte Breite der Gesamt-Komponente.
	 * @param preferHeight Die bevorzugte Hoehe der Gesamt-Komponente.
	 * 
	 * @return Die fertige Combobox-Komponente.
	 */
	public static <T> JComboBox<T> createArrayComboBox(T[] list, int preferWidth, int preferHeight) {
		JComboBox<T> cb = new JComboBox<T>();

		// A null array yields an empty combo box, and null entries are skipped rather than added.
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i] != null) {
				cb.addItem(list[i]);
			}
		}
		cb.setPreferredSize(new Dimension(preferWidth, preferHeight));
		return cb;
	}

	/**
	 * Bildet ein Schieberegler-Element, der alle Ganzzahlen im angegebenen Bereich
	 * abbildet.
	 * 
	 * @param min          Der kleinste anzuzeigende Wert.
	 * @param max          Der groesste anzuzeigende Wert.
	 * @param diff         Ein positiver Wert, um den der Anzuzeigende Wert
	 *                     schrittweise erhoeht werden soll.
	 * @param preferWidth  Die bevorzugte Breite der Gesamt-Komponente.
	 * @param preferHeight Die bevorzugte Hoehe der Gesamt-Komponente.
	 * 
	 * @return Die fertige Schieberegler-Komponente.
	 */
	public static JSlider createRangeSlider(int min, int max, int diff, int preferWidth, int preferHeight) {
		// The slider starts at min; with snapping to the minor ticks enabled, the user can only
		// settle on values min plus a multiple of diff.
		JSlider slider = new JValidValueSlider(min, max, min);
		slider.setMinorTickSpacing(diff);
		slider.setSnapToTicks(true);
		slider.setPaintLabels(true);
		slider.setPaintTicks(true);
		slider.setPreferredSize(new Dimension(preferWidth, preferHeight));
		return slider;
	}

	/**
	 * Shared by the file and folder chooser factories; a null filter leaves the chooser's default
	 * accept-all filter in place.
	 */
	private static JFileChooser createFileChooser(HGBaseFileFilter filter, int selectionMode, String path) {

		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(selectionMode);
		if (filter != null) {
			fc.setFileFilter(filter);
		}
		// path is taken relative to the current directory, e.g. path "data" gives currentDir/data/
		// as the starting folder.
		String setDir = HGBaseFileTools.getCurrentDir() + File.separator;
		if (path != null && path.length() > 0) {
			setDir += path + File.separator;
		}

		File swingFile = new File(setDir);
		// A missing directory is ignored, so the chooser keeps its own default start directory
		// instead of failing.
		if (swingFile.exists()) {
			fc.setCurrentDirectory(swingFile);
		}
		return fc;
	}

	/**
	 * Erstellt einen Datei-Auswahl-Dialog.
	 * 
	 * @param description Die Beschreibung des Datei-Typs.
	 * @param extensions  Die Dateiendungen (durch Semikolon getrennt).
	 * @param path        ein optionaler Pfad des initialen Dateiverzeichnisses.
	 * 
	 * @return ein Datei-Auswahl-Dialog.
	 */
	public static JFileChooser createFileChooser(String description, String extensions, String path) {
		HGBaseFileFilter filter = null;
		// Each token between semicolons becomes one extension, so "jpg;png" registers two; with
		// null extensions no filter is set and all files are shown.
		if (extensions != null) {
			filter = new HGBaseFileFilter();
			StringTokenizer st = new StringTokenizer(extensions, ";");
			while (st.hasMoreTokens()) {
				filter.addExtension(st.nextToken());
			}
			if (description != null) {
				filter.setDescription(description);
			}
		}
		return createFileChooser(filter, JFileChooser.FILES_ONLY, path);
	}

	/**
	 * Erstellt einen Ordner-Auswahl-Dialog.
	 * 
	 * @param path ein optionaler Pfad des initialen Dateiverzeichnisses.
	 * 
	 * @return ein Ordner-Auswahl-Dialog.
	 */
	public static JFileChooser createFolderChooser(String path) {
		return createFileChooser(null, JFileChooser.DIRECTORIES_ONLY, path);
	}

	/**
	 * Macht eine Swing-Schriftart fett.
	 * 
	 * @param field Die Komponente, die fett sein soll.
	 */
	public static void setFontBold(JComponent field) {
		// deriveFont keeps family and size and only changes the style to bold.
		Font tfFont = field.getFont();
		field.setFont(tfFont.deriveFont(Font.BOLD));
	}

	/**
	 * Rechnet eine Pixel-Schriftweite in eine Zeichen-Schriftweite um.
	 * 
	 * @param pixelSize Die Angabe in Pixel.
	 * @return Die Umgerechnete Angabe in Zeichen-Weite.
	 */
	public static float convertPixelToFontSize(int pixelSize) {
		// Points are 1/72 inch, so pixels are scaled by 72 over the screen's dots per inch, e.g.
		// 16 pixels at 96 dpi give 12.0.
		return (float) (72.0 * pixelSize / Toolkit.getDefaultToolkit().getScreenResolution());
	}

	/**
	 * Gibt die Hintergrundfarbe des aktiven Systems zurueck.
	 * 
	 * @return Hintergrundfarbe
	 */
	public static Color getBackgroundColor() {
		// A fresh component is created so the value reflects the current look and feel's default
		// rather than any customised instance.
		return new JPanel().getBackground();
	}

	/**
	 * Gibt eine etwas dunklere Hintergrundfarbe des aktiven Systems zurueck.
	 * 
	 * @return abgedunkelte Hintergrundfarbe
	 */
	public static Color getBackgroundColorDarker() {
		Color back = getBackgroundColor();
		// Each channel drops by 5 and is clamped at 0, e.g. 238,238,238 becomes 233,233,233 and a
		// channel of 3 becomes 0.
		return new Color(Math.max(0, back.getRed() - 5), Math.max(0, back.getGreen() - 5),
				Math.max(0, back.getBlue() - 5));
	}

	/**
	 * Gibt die Hintergrundfarbe des aktiven Systems fuer Eingabefelder zurueck.
	 * 
	 * @return Hintergrundfarbe von Eingabefeldern.
	 */
	public static Color getFieldBackgroundColor() {
		return new JTextField("").getBackground();
	}

	/**
	 * Gibt die Markierungs-Farbe des aktiven Systems zurueck.
	 * 
	 * @return Markierungs-Farbe
	 */
	public static Color getSelectColor() {
		return new JTextField("").getSelectionColor();
	}

	/**
	 * Gibt die Markierungs-Text-Farbe des aktiven Systems zurueck.
	 * 
	 * @return Markierungs-Text-Farbe
	 */
	public static Color getSelectTextColor() {
		return new JTextField("").getSelectedTextColor();
	}

	/**
	 * Gibt die Tooltip-Hintergrundfarbe zurueck
	 * 
	 * @return Tooltip-Hintergrundfarbe.
	 */
	public static Color getTooltipColor() {
		return new JToolTip().getBackground();
	}

	/**
	 * Liest die Einstellung fuer die Feldhoehe.
	 * 
	 * @return die Standard-Feldhoehe
	 */
	public static int getFieldHeight() {
		int h = HGBaseTools.toInt(HGBaseSettings.get("fieldHeight"));
		// When the setting converts to -2147483631, the default height 18 is returned instead.
		return h == -2147483631 ? 18 : h;
	}

	/**
	 * Gibt die Standard-Vordergrund-Farbe zurueck.
	 * 
	 * @param label wenn "true", Label, sonst Feld.
	 * @return Standard-Vordergrund-Farbe.
	 */
	public static Color getForegroundColor(boolean label) {
		if (label) {
			return new JLabel("").getForeground();
		} else {
			return new JTextField("").getForeground();
		}
	}

	/**
	 * Gibt die Bildschirmgroesse zurueck.
	 * 
	 * @return Bildschirmgroesse.
	 */
	public static Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/**
	 * Wechselt das Enable-Flag in einem Element.
	 * 
	 * @param c    Die Komponente, die ggf. gewechselt werden soll.
	 * @param flag mit Wert "true", wenn enabled sein soll.
	 */
	public static void setEnabledNullSafe(Component c, boolean flag) {
		if (c != null) {
			c.setEnabled(flag);
		}
	}

	/**
	 * Cache of successfully loaded icons keyed by resource path; failed loads are not stored, so
	 * they are retried on every call.
	 */
	private static final Map<String, ImageIcon> imageMap = new HashMap<>();

	/**
	 * Preprocessing image, to minimize the access filesystem.
	 * 
	 * @param file the src-filepath
	 * @return save or called ImageIcon.
	 */
	public static ImageIcon loadImage(String file) {
		if (file == null || file.getClass() == null) {
			return null;
		} else {
			// A cache miss resolves the path as a class-path resource relative to this class and
			// stores the result only when loading succeeded.
			ImageIcon img = imageMap.get(file);
			if (img == null) {
				URL url = HGBaseGuiTools.class.getResource(file);
				img = HGBaseGuiTools.loadImage(url);
				if (img != null) {
					imageMap.put(file, img);
				}
			}
			return img;
		}
	}

	/**
	 * Loads an image from a given url
	 * 
	 * @param url - url to the file
	 * 
	 * @return loaded image of null, if the resource cannot be found.
	 */
	public static ImageIcon loadImage(URL url) {
		ImageIcon img = null;
		if (url != null) {
			img = new ImageIcon(url);
			// ImageIcon reports a negative height when the image could not be decoded, which is
			// turned into a null result.
			if (img.getIconHeight() < 0) {
				img = null;
			}
		}
		return img;
	}

	/**
	 * Create a JScrollPane (factory method) for the specified component.
	 * 
	 * @param component the JComponent to scroll.
	 * @param width     the scrollpane viewport width in pixels.
	 * @param height    the scrollpane viewport height in pixels.
	 * @param perm      true show scrollbar permanently.
	 * 
	 * @return the create JScrollPane.
	 */
	public static JScrollPane createScrollPane(JComponent component, int width, int height, boolean perm) {
		JScrollPane scroller = new JScrollPane();

		if (perm) {
			scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		} else {
			scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		}
		// A unit increment of 50 pixels makes each arrow or wheel step scroll noticeably further
		// than the Swing default.
		scroller.getHorizontalScrollBar().setUnitIncrement(50);
		scroller.getVerticalScrollBar().setUnitIncrement(50);
		JViewport vp = scroller.getViewport();
		// The preferred size is set on the viewport, so width and height size the visible area,
		// not the whole pane with its scrollbars.
		vp.setPreferredSize(new Dimension(width, height));
		vp.add(component);
		return scroller;
	}

	public static ImageIcon getBrighterImage(Component imgComp, ImageIcon img) {
		// 150 percent scales every colour channel up by half, capped at 255 by the filter.
		return getModifiedImage(imgComp, img, 150);
	}

	public static ImageIcon getDarkerImage(Component imgComp, ImageIcon img) {
		// 50 percent halves every colour channel.
		return getModifiedImage(imgComp, img, 50);
	}

	/**
	 * imgComp is only used as the factory for the filtered image; a null img gives null without
	 * touching it.
	 */
	private static ImageIcon getModifiedImage(Component imgComp, ImageIcon img, int percent) {
		if (img != null) {
			ImageProducer imgProd = img.getImage().getSource();
			ImageFilter imgFilter = new HGBaseColorPercentImgFilter(percent);
			Image modifiedImg = imgComp.createImage(new FilteredImageSource(imgProd, imgFilter));
			return new ImageIcon(modifiedImg);
		} else {
			return null;
		}
	}

	/**
	 * Scales the red, green and blue channels of each pixel by a percentage while leaving alpha
	 * unchanged.
	 */
	private static class HGBaseColorPercentImgFilter extends RGBImageFilter {

		int percent;

		public HGBaseColorPercentImgFilter(int percent) {
			// The result depends only on the colour, not on x and y, so the filter may be applied
			// to palette entries of indexed images instead of to every pixel.
			canFilterIndexColorModel = true;
			this.percent = percent;
		}

		public int filterRGB(int x, int y, int rgb) {
			int r = (rgb & 0xFF0000) >> 16;
			int g = (rgb & 0xFF00) >> 8;
			int b = rgb & 0xFF;
			// Each channel is capped at 255, e.g. red 200 at 150 percent gives 300 and is clipped
			// to 255, while at 50 percent it gives 100.
			r = Math.min(255, r * percent / 100);
			g = Math.min(255, g * percent / 100);
			b = Math.min(255, b * percent / 100);
			// The original alpha byte is kept and the scaled channels are reassembled into their
			// byte positions.
			return (rgb & 0xFF000000) + (r << 16) + (g << 8) + b;
		}

	}

	/**
	 * Splits the points into parallel x and y arrays as required by the Polygon constructor; the
	 * array must not be null.
	 */
	public static Polygon createPolygon(Point[] positions) {
		int x[] = new int[positions.length];
		int y[] = new int[positions.length];

		for (int i = 0; i < positions.length; i++) {
			x[i] = positions[i].x;
			y[i] = positions[i].y;
		}
		return new Polygon(x, y, positions.length);
	}

	public static boolean isPointInPolygon(Point point, Point[] polygon) {
		// Builds a new Polygon on every call, so the point list is not retained between tests.
		return createPolygon(polygon).contains(point);
	}

	/**
	 * One point is returned as is, two points give the midpoint of their bounding box, and three
	 * or more give the average of all vertices.
	 */
	public static Point getCenterOfPolygon(Point... polygon) {
		if (polygon == null || polygon.length == 0) {
			return null;
		}
		if (polygon.length == 1) {
			return polygon[0];
		}
		if (polygon.length == 2) {
			int leftX = Math.min(polygon[0].x, polygon[1].x);
			int rightX = Math.max(polygon[0].x, polygon[1].x);
			// The plus one rounds the midpoint up, e.g. points (0,0) and (3,5) give centre (2,3).
			int centerX = leftX + (rightX - leftX + 1) / 2;
			int topY = Math.min(polygon[0].y, polygon[1].y);
			int bottomY = Math.max(polygon[0].y, polygon[1].y);
			int centerY = topY + (bottomY - topY + 1) / 2;
			return new Point(centerX, centerY);
		}

		double x = 0;
		double y = 0;

		for (int i = 0; i < polygon.length; i++) {
			x += polygon[i].x;
			y += polygon[i].y;
		}
		// The average is truncated toward zero by the int cast, e.g. (0,0), (4,0), (0,5) average
		// to (1.33,1.67) and return (1,1).
		x /= polygon.length;
		y /= polygon.length;

		return new Point((int) x, (int) y);
	}

	/**
	 * Opens the URL in the default browser, falling back to BrowserLauncher if
	 * the desktop API cannot be used.
	 * 
	 * @param urlToOpen the valid URL
	 */
	public static void openURLwithBrowser(URL urlToOpen) {
		// BrowserLauncher is only used when the desktop API is unsupported, cannot browse, or
		// failed to open the URL.
		if (!openURLDesktop(urlToOpen)) {
			BrowserLauncher.openURL(urlToOpen.toString());
		}
	}

	/**
	 * Launches the default browser via the desktop API to display a URL.
	 * 
	 * @param url The URL to be displayed in a browser.
	 * @return true if the browser was launched, otherwise false.
	 */
	private static boolean openURLDesktop(URL url) {
		// Each check guards a capability that may be missing on the running platform; any failure
		// reports false so the caller can fall back.
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			if (desktop != null) {
				if (desktop.isSupported(Desktop.Action.BROWSE)) {
					try {
						desktop.browse(url.toURI());
						return true;
					} catch (IOException | URISyntaxException e) {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Gibt alle beinhaltenen Elemente (mit oder ohne Tabellen) des Objekts zurück,
	 * die den angegebenen enable-Status haben.
	 * 
	 * @param parent    Startpunkt der Suche.
	 * @param isEnabled der gesuchte Enable-Status.
	 * 
	 * @return Ein Set mit allen beinhaltenen Komponenten, das den Enable-Status
	 *         hat.
	 */
	public static Set<Component> getAllCompenentsByState(Container parent, boolean isEnabled) {
		// The set is backed by a WeakHashMap, so a component that is no longer strongly referenced
		// elsewhere may disappear from the result after garbage collection.
		Set<Component> components = Collections
				.newSetFromMap(new WeakHashMap<Component, Boolean>());
		// The anonymous walker captures the result set and the wanted state and adds every visited
		// component whose enabled flag matches.
		new HierarchyWalker() {

			protected void perform(Component component) {
				if (component.isEnabled() == isEnabled) {
					components.add(component);
				}
			}
		}.walk(parent);

		return components;
	}

	/**
	 * Enables every GUI-Element in the given Container.
	 * 
	 * @param parent root of given top-level Container.
	 * @param except Components to be ignored.
	 */
	public static void enableAllComponents(Container parent, Component... except) {
		// Components in except are skipped individually, but their children are still visited and
		// changed.
		Set<Component> exceptSet = new HashSet<>(Arrays.asList(except));
		new EnableDisableWalker(true, exceptSet).walk(parent);
	}

	/**
	 * Disables every GUI-Element in the given Container.
	 * 
	 * @param parent root of given top-level Container.
	 * @param except Components to be ignored.
	 */
	public static void disableAllComponents(Container parent, Component... except) {
		Set<Component> exceptSet = new HashSet<>(Arrays.asList(except));
		new EnableDisableWalker(false, exceptSet).walk(parent);

	}

	/**
	 * Applies one enabled state to every visited component that is not in the exception set.
	 */
	private static class EnableDisableWalker extends HierarchyWalker {

		private final boolean enable;
		private final Set<Component> exceptSet;

		public EnableDisableWalker(boolean enable, Set<Component> exceptSet) {
			this.enable = enable;
			this.exceptSet = exceptSet;
		}

		@Override
		protected void perform(Component component) {
			if (!exceptSet.contains(component)) {
				component.setEnabled(enable);
				// Text components also get their editable flag toggled, so disabling makes them
				// read-only and enabling makes them editable again.
				if (component instanceof JTextComponent) {
					((JTextComponent) component).setEditable(enable);
				}
			}
		}
	}

	/**
	 * Subclasses define perform; walk drives the traversal and always visits the root container
	 * itself first.
	 */
	private abstract static class HierarchyWalker {

		public final void walk(Container parent) {
			perform(parent);
			for (Component child : parent.getComponents()) {
				// Tables are walked as containers and then each cell's editor and renderer is
				// passed to perform, because these components are not children of the table.
				if (child instanceof JTable) {
					walk((Container) child);
					final JTable table = (JTable) child;
					final int rows = table.getRowCount();
					final int cols = table.getColumnCount();
					// The renderer and editor are often shared across cells, so perform may be
					// called on the same component once per cell and must tolerate repeats.
					for (int x = 0; x < rows; x++) {
						for (int y = 0; y < cols; y++) {
							final TableCellEditor editor = table.getCellEditor(x, y);
							if (editor instanceof Component) {
								perform((Component) editor);
							}
							final TableCellRenderer renderer = table.getCellRenderer(x, y);
							if (renderer instanceof Component) {
								perform((Component) renderer);
							}
						}
					}
				} else if (child instanceof Container) {
					walk((Container) child);
				} else if (child != null) {
					perform(child);
				}
			}
		}

		protected abstract void perform(Component component);
	}
	
	public static ImageIcon getScaledImageIcon(ImageIcon icon, int width, int height) {
		if (icon == null) {
			return null;
		}
		// SCALE_SMOOTH favours quality over speed; a null icon yields null.
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}

}
