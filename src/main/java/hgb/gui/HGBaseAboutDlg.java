package hgb.gui;

import hgb.lib.HGBaseFileTools;
import hgb.lib.HGBaseLog;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;
import hgb.lib.HtmlFilesFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.jar.JarEntry;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Class for a simple information dialog.
 * Shows the dialog parameterized by several settings, loads its
 * dynamic content from a HTML file or generates static HTML body
 * parameterized by other settings.
 */
public final class HGBaseAboutDlg
{
	/**
	 * Hides default constructor.
	 */
	private HGBaseAboutDlg()
	{
	}

	/**
	 * Shows another modal dialog with settings from param file.
	 * A Title is set by the "help.abouttitle" message.
	 * The name is set by the appName settings. The HTML info
	 * page is referenced by the infoHtmlMsg settings or produced
	 * from the values of other project settings.
	 * @param pane The parent frame.
	 */
	public static void show(HGBaseFrame pane)
	{
		String infoTitle = HGBaseText.getText("help.abouttitle");
		String applicationName = HGBaseSettings.get("appName", "");

		// is there an additional path for extra information message ?
		String additionalInfoPathMsgKey = HGBaseSettings.get("addInfoHTMLPathMsg");
		// The setting holds a message key rather than a path; the text looked up for that key is
		// the resource folder handed to the tab dialog.
		if (HGBaseTools.hasContent(additionalInfoPathMsgKey)) {
			showTabDialog(pane, infoTitle, applicationName, HGBaseText.getText(additionalInfoPathMsgKey));
		}
		else
		{
			// getInfoHTMLPage already falls back to the generated page, so html is never null
			// here.
			HGBaseHTMLPage html = getInfoHTMLPage(pane, applicationName);
			showHTMLDialog(pane, html, infoTitle, applicationName);
		}
	}

	/**
	 * Shows another modal dialog with settings from param file.
	 * @param pane The parent frame.
	 * @param html The HTML page to display.
	 * @param infoTitle The dialog title.
	 * @param applicationName The application name.
	 */
	protected static void showHTMLDialog(HGBaseFrame pane, HGBaseHTMLPage html, String infoTitle, String applicationName)
	{
		try {
			// Only a HeadlessException is caught and logged, so without a display the call returns
			// without showing anything.
			HGBaseDialog.showMessageDialog(pane, html, infoTitle + " " + applicationName, JOptionPane.CLOSED_OPTION);
		}
		catch (HeadlessException ex) {
			HGBaseLog.logError("Could not show about page: " + ex.getMessage());
		}
	}

	/**
	 * Shows another modal dialog with settings from param file.
	 * @param pane The parent frame.
	 * @param infoTitle The dialog title.
	 * @param applicationName The application name.
	 * @param additionalInfoPath Additional resource with HTML files.
	 */
	protected static void showTabDialog(HGBaseFrame pane, String infoTitle, String applicationName, String additionalInfoPath)
	{
		JPanel panel = new JPanel(new BorderLayout());
		JTabbedPane tabSet = new JTabbedPane();
		panel.add(tabSet, BorderLayout.CENTER);

		addInfoTabs(pane, applicationName, tabSet, additionalInfoPath);

		HGBaseDialog.showMessageDialog(pane, panel, infoTitle + " " + applicationName, JOptionPane.CLOSED_OPTION);
	}

	/**
	 * Adds information tabs for program message and extra HTML information files.
	 * @param pane The parent frame.
	 * @param applicationName The application name.
	 * @param tabSet The panel with tabs to add to.
	 * @param additionalInfoPath Additional resource with HTML files.
	 */
	protected static void addInfoTabs(HGBaseFrame pane, String applicationName, JTabbedPane tabSet, String additionalInfoPath)
	{
		// info program message
		HGBaseHTMLPage aboutPage = getInfoHTMLPage(pane, applicationName);
		if (aboutPage != null) {
			addHTMLInfoTab(tabSet, HGBaseText.getText("aboutinfotabtitle"), aboutPage);
		}

		// is there an additional path for extra information viewing?
		Vector<URL> htmlFiles = null;
		try {
			// The folder is resolved against the frame's runtime class. A missing folder arrives
			// as null and is turned into an IOException by getHTMLResourceFiles, which is logged
			// here.
			htmlFiles = getHTMLResourceFiles(pane.getClass().getResource(additionalInfoPath));
		}
		catch (IOException | URISyntaxException ex) {
			HGBaseLog.logError("Could not load additional about information: " + ex.getMessage());
		}

		// If the folder could not be listed, the about tab stays the only tab.
		if (htmlFiles == null) {
			return;
		}

		// add a tab for each HTML resource
		for (URL htmlFile : htmlFiles) {
			try {
				// use a message key (file name part) for the tab title
				String fileName = htmlFile.getPath();
				// The tab title is a message key taken from the file name. For example,
				// ".../info/credits.html" is cut to "credits.html" and then to the key "credits".
				fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
				addHTMLInfoTab(tabSet, HGBaseText.getText(fileName.substring(0, fileName.lastIndexOf('.'))), new HGBaseHTMLPage(htmlFile));
			}
			catch (IOException ex) {
				// A file that fails to load is skipped with a log entry, and the remaining files
				// still get their tabs.
				HGBaseLog.logError("Could not load additional about information: " + ex.getMessage());
			}
		}
	}

	/**
	 * Gets a list with HTML resources in the given folder.
	 * Works also for file location in jar files.
	 * @param folderURL URL location of resources folder.
	 * @return Vector with URLs for HTML files.
	 * @throws IOException when the folder is missing, its protocol is not supported or the content could not be read.
	 * @throws URISyntaxException when the folder URL is not a valid URI.
	 */
	private static Vector<URL> getHTMLResourceFiles(URL folderURL) throws IOException, URISyntaxException {
		if (folderURL == null) {
			throw new IOException("Additional about information folder was not found");
		}

		Vector<URL> htmlFiles = new Vector<>();

		// resource loaded from file system
		if ("file".equalsIgnoreCase(folderURL.getProtocol())) {
			// A file URL is listed through HGBaseFileTools with an HTML filter. Each path is
			// turned back into a URL so both branches return the same element type.
			Vector<Path> paths = HGBaseFileTools.getFolderEntries(Paths.get(folderURL.toURI()), new HtmlFilesFilter(), true);

			if (paths != null) {
				for (Path path : paths) {
					htmlFiles.add(path.toUri().toURL());
				}
			}

			return htmlFiles;
		}

		// resource loaded from jar file
		if (!"jar".equalsIgnoreCase(folderURL.getProtocol())) {
			throw new IOException("Unsupported resource URL protocol: " + folderURL.getProtocol());
		}

		JarURLConnection connection = (JarURLConnection) folderURL.openConnection();
		String directory = connection.getEntryName();
		// A URL that points at the jar itself has no entry name, so there is no folder to list and
		// an empty result is returned.
		if (directory == null) {
			return htmlFiles;
		}
		// The trailing slash makes the prefix test match only entries inside the folder. Without
		// it, "info" would also match "infoOld/x.html".
		if (!directory.endsWith("/")) {
			directory = directory + "/";
		}

		Vector<String> entryNames = new Vector<String>();
		Enumeration<JarEntry> entries = connection.getJarFile().entries();

		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			String name = entry.getName();
			// Worked example with directory "info/": "info/credits.html" gives "credits.html" and
			// is kept. "info/sub/x.html" contains a slash and is skipped, so only direct children
			// count. "other/a.html" gets "" and is skipped.
			String relativeName = name.startsWith(directory) ? name.substring(directory.length()) : "";
			if (entry.isDirectory() || relativeName.isEmpty() || relativeName.contains("/")) {
				continue;
			}
			// The extension test ignores case, so "ABOUT.HTML" is accepted but ".htm" is not.
			if (relativeName.toLowerCase(Locale.ROOT).endsWith(".html")) {
				entryNames.add(name);
			}
		}

		// Jar enumeration follows the archive layout, so names are sorted ignoring case to give a
		// stable tab order.
		Collections.sort(entryNames, String.CASE_INSENSITIVE_ORDER);

		URL jarURL = connection.getJarFileURL();
		for (String entryName : entryNames) {
			// The full entry URL is rebuilt from the jar location, for example
			// "jar:file:/app.jar!/info/credits.html".
			htmlFiles.add(new URL("jar:" + jarURL.toExternalForm() + "!/" + entryName));
		}

		return htmlFiles;
	}

	/**
	 * Adds a HTML information tab to the given panel.
	 * @param tabSet The panel with tabs to add to.
	 * @param title The tab title.
	 * @param page The HTML page to display.
	 */
	protected static void addHTMLInfoTab(JTabbedPane tabSet, String title, HGBaseHTMLPage page)
	{
		JPanel panel = new JPanel(new BorderLayout());

		// The page is sized before it is wrapped, so the scroll pane takes its preferred size from
		// the configured dimensions.
		setPreferredSizeHTMLPage(page);
		JScrollPane scroll = new JScrollPane(page);

		panel.add(scroll, BorderLayout.CENTER);
		tabSet.addTab(title, panel);
	}

	/**
	 * Gets the HTML page for info dialog.
	 * @param pane The parent frame.
	 * @param applicationName The application name.
	 * @return The HTML page.
	 */
	protected static HGBaseHTMLPage getInfoHTMLPage(HGBaseFrame pane, String applicationName) {
		// The configured HTML resource has priority. The generated page is built only when that
		// yields null, so the result is never null.
		HGBaseHTMLPage html = getDynamicInfoHTMLPage(pane);

		if (html == null) {
			html = getStaticInfoHTMLPage(pane, applicationName);
		}

		return html;
	}

	/**
	 * Gets the info page as HTML page from the HTML file and the settings
	 * for this file. Set the HTML page content by two additional settings,
	 * the path data set by the "infoHtmlPath" settings key, and the
	 * message key for the HTML file name, which is referenced by the "infoHtmlMsg" settings key.
	 * @param pane The parent frame.
	 * @return The HTML page, or null if HTML page could not loaded.
	 */
	public static HGBaseHTMLPage getDynamicInfoHTMLPage(HGBaseFrame pane) {
		String htmlMsg = HGBaseSettings.get("infoHtmlMsg");
		// Without the infoHtmlMsg setting there is nothing to load, and null tells the caller to
		// fall back to the generated page.
		if (!HGBaseTools.hasContent(htmlMsg))
			return null;

		String htmlPath = HGBaseSettings.get("infoHtmlPath", "");

		// With an empty infoHtmlPath and the message text "about.html", the result is
		// "/about.html", which getResource resolves from the classpath root. A relative path such
		// as "help" gives "help/about.html", which is resolved next to the frame's class.
		String url = htmlPath + "/" + HGBaseText.getText(htmlMsg);
		URL urlPath = pane.getClass().getResource(url);
		HGBaseHTMLPage html = null;

		try
		{
			html = new HGBaseHTMLPage(urlPath);
		}
		catch (IOException e)
		{
			// A load failure is logged and null is returned, which makes getInfoHTMLPage build the
			// generated page instead.
			HGBaseLog.logError("Could not show about page: " + e.getMessage());
		}

		return html;
	}

	/**
	 * Sets the preferred size for the given HTML page.
	 * @param page The HTML page to resize.
	 */
	protected static void setPreferredSizeHTMLPage(HGBaseHTMLPage page)
	{
		if (page == null)
			return;

		// Width and height are applied only together. If either one is the sentinel, the page
		// keeps the size Swing computes from its content.
		int width = HGBaseSettings.getInt("infoHtmlWidth");
		int height = HGBaseSettings.getInt("infoHtmlHeight");

		// the settings return this value if the key is missing or invalid
		if (width != -2147483631 && height != -2147483631) {
			page.setPreferredSize(new Dimension(width, height));
		}
	}

	/**
	 * Gets a dynamic HTML source for setting the content of the info dialog.
	 * The size is 512 characters, but can be extended later.
	 * Adds a program icon from the settings value in the right part of the dialog.
	 * @param pane The parent frame.
	 * @param applicationName The application name.
	 * @return The HTML page.
	 */
	public static HGBaseHTMLPage getStaticInfoHTMLPage(HGBaseFrame pane, String applicationName)
	{
		String httpURL = HGBaseSettings.get("infoUrl");
		// The extra info text is optional; checking existsText first means a missing message adds
		// nothing to the page.
		String aboutInfo = HGBaseText.existsText("help.aboutinfo") ? HGBaseText.getText("help.aboutinfo") : "";
		String infoVersion = HGBaseSettings.get("appVersion", "");
		String infoCopy = HGBaseSettings.get("infoCopyright", "");

		StringBuffer htmlBody = new StringBuffer(512);
		htmlBody.append("<html><div style=\"font-family:Arial,Verdana,System\"><table width=\"100%\"><tr><td valign=top><b>" + applicationName + " " + infoVersion + "</b><br>"
				+ infoCopy + "<br>");

		// infoUrl has no default, so the link appears only when the setting exists. The URL is
		// used both as the target and as the visible text.
		if (httpURL != null) {
			htmlBody.append("<a href=\"" + httpURL + "\">" + httpURL + "</a>");
		}

		htmlBody.append("</td>");

		// An empty string back from getHtmlForImagePath, for an unset or unloadable icon, makes
		// the content check omit the whole cell.
		String imgLogo = getHtmlForImagePath(HGBaseSettings.get("infoIcon"));
		if (HGBaseTools.hasContent(imgLogo)) {
			htmlBody.append("<td align=right>" + imgLogo + "</td>");
		}

		htmlBody.append("</tr></table>" + aboutInfo);

		// add all link images to the HTML dialog
		htmlBody.append(getHtmlForLinkImages(pane));

		htmlBody.append("</div></html>");

		return new HGBaseHTMLPage(htmlBody.toString());
	}

	/**
	 * Gets the HTML presentation of all frame menu link items.
	 * @param pane The parent frame.
	 * @return A string with a HTML table with all link images side by side, or an empty string
	 * if there is no link.
	 */
	public static String getHtmlForLinkImages(HGBaseFrame pane)
	{
		StringBuffer htmlBody = new StringBuffer();

		// Each link id keys two settings, id.image and id.url. Only ids with a loadable image
		// produce a cell, and the anchor around it is added only when a URL is set.
		Collection<String> linkIds = pane.getMenu().getLinkItems();
		// With no link ids the result is an empty string, so no empty table is emitted.
		if (!linkIds.isEmpty()) {
			htmlBody.append("<table width=\"100%\" cellspacing=\"10\"><tr>");

			// for all link items
			for (String linkId : linkIds) {
				String imgLink = getHtmlForImagePath(HGBaseSettings.get(linkId + ".image"));
				String urlLink = HGBaseSettings.get(linkId + ".url");
				if (HGBaseTools.hasContent(imgLink)) {
					htmlBody.append("<td>");

					if (HGBaseTools.hasContent(urlLink)) {
						htmlBody.append("<a href=\"" + urlLink + "\">");
					}
					htmlBody.append(imgLink);
					if (HGBaseTools.hasContent(urlLink)) {
						htmlBody.append("</a>");
					}

					htmlBody.append("</td>");
				}
			}

			htmlBody.append("</tr></table>");
		}

		return htmlBody.toString();
	}

	/**
	 * Gets the HTML link to display the image for the given image path.
	 * @param imagePath The resource path to the image.
	 * @return A string for the URL to display, or an empty string if no image exists.
	 */
	public static String getHtmlForImagePath(String imagePath)
	{
		if (HGBaseTools.hasContent(imagePath)) {
			ImageIcon imgLogo = HGBaseGuiTools.loadImage(imagePath);
			// Width and height come from the loaded icon so the HTML view reserves the real image
			// size. For example, a 64x48 icon yields width=64 height=48.
			int w = imgLogo != null ? imgLogo.getIconWidth() : 0;
			int h = imgLogo != null ? imgLogo.getIconHeight() : 0;
			// The src attribute uses the resource URL resolved against this class rather than the
			// bare path, so the HTML view can locate the image.
			String urlPath = imgLogo != null ? HGBaseAboutDlg.class.getResource(imagePath).toString() : null;

			if (imgLogo != null) {
				return "<img src=\"" + urlPath + "\" width=" + w + " height=" + h + " border=\"0\">";
			}
		}

		return "";
	}
}
