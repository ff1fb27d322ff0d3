package hgb.lib.update;

import hgb.gui.HGBaseDialog;
import hgb.gui.HGBaseFrame;
import hgb.gui.HGBaseHTMLPage;
import hgb.gui.menu.HGBaseMenu;
import hgb.lib.FileNameFilter;
import hgb.lib.HGBaseFileTools;
import hgb.lib.HGBaseLog;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;
import hgb.lib.HGBaseVersion;
import hgb.lib.internal.ClassFactory;
import hgb.lib.internal.IntBooleanStringMap;
import hgb.lib.xml.ChildNodeIterator;
import hgb.lib.xml.HGBaseXMLTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Application update utility class.<br>
 * <br>
 * The remote update URL that must point to an update information file must be
 * defined with the {@link HGBaseSettings} key {@link #SETTINGKEY_UPDATE_URL}.
 * The file name of the application updater in the update folder can be
 * given with the {@link HGBaseSettings} key {@link #SETTINGKEY_UPDATER_APP}.<br>
 * <br>
 * The current version of the application must be specified with the
 * {@link HGBaseSettings} key {@link #SETTINGKEY_APPVERSION}.<br>
 * <br>
 * Before the installation of a new version starts, a yes/no question dialog is
 * displayed. In silent mode the "version is up to date" and error dialogs of
 * the update check are not displayed.
 * 
 * <pre>
 * Update info file format:
 * 
 * Old simple format (single timestamp is the app version):
 * 20190826200500
 * 
 * XML format (more details are available):
 * &lt;?xml version="1.0" encoding="UTF-8" standalone="no"?&gt;
 * &lt;updateinfo&gt;
 * 		&lt;version value="20190826200500"/&gt;
 * 		&lt;downloadurl value="hello.1.0.0.jar"/&gt;
 * &lt;/updateinfo&gt;
 * </pre>
 * 
 * <pre>
 * Update zip file structure:
 * 
 * [Any folder structure]
 * hello.1000.jar
 * </pre>
 */
public class HGBaseUpdate {

  /** The settings key for the update URL. */
  public static final String SETTINGKEY_UPDATE_URL = "updateUrl";

  /** The settings key for the application version. */
  public static final String SETTINGKEY_APPVERSION = "appVersion";

  /** The settings key for the update folder (relative to working directory). */
  public static final String SETTINGKEY_UPDATE_FOLDER = "updateFolder";

  /** The default update folder name. */
  public static final String DEFAULT_UPDATE_FOLDER = ".update";

  /** The settings key for the update service application file name. */
  public static final String SETTINGKEY_UPDATER_APP = "updaterApp";

  /** The default update service application file name. */
  public static final String DEFAULT_UPDATER_APP = "HGBaseUpdater.jar";

  /** The settings key for the class name of the update zip file filter. */
  public static final String SETTINGKEY_ZIP_FILE_FILTER = "updateZipFileFilter";

  /** The menu icon name for updating. */
  private static final String ICONID_UPDATING = "updating";

  /** The menu id for the update check. */
  private static final String MENUID_UPDATE_CHECK = "help.update.check";

  /** The message key for the update dialog title. */
  private static final String MSGKEY_DIALOGTITLE = "update.dialogtitle";

  /** The message key for a failed read attempt. */
  private static final String MSGKEY_READFAILED = "update.err.readfailed";

  /** The message key if the update url is malformed. */
  private static final String MSGKEY_MALFORMEDURL = "update.err.malformedurl";

  /** The message key if a new version is available. */
  private static final String MSGKEY_NEWVERSIONAVAILABLE = "update.newversionavailable";

  /** The message key if the version is up to date. */
  private static final String MSGKEY_VERSIONUPTODATE = "update.versionuptodate";

  /** The message key if the online version is older. */
  private static final String MSGKEY_OLDERVERSIONAVAILABLE = "update.olderversionavailable";

  /** The message key for the download button. */
  private static final String MSGKEY_DOWNLOADBUTTON = "dlg.download";

  /** The message key for the title if a new app version is available for installation. */
  private static final String MSGKEY_INSTALLNEWVERSIONTITLE = "update.installnewversiontitle";

  /** The message key if a new app version is available for installation. */
  private static final String MSGKEY_INSTALLNEWVERSION = "update.installnewversion";

  /** The message key if a new version could not be installed with the updater. */
  private static final String MSGKEY_CALL_UPDATER_ERROR = "update.err.callupdater";

  /** The message key if the updater app could not be found. */
  private static final String MSGKEY_UPDATER_APP_NOT_FOUND = "update.err.updaternotfound";

  /** The message key for the OK button. */
  private static final String MSGKEY_OK = "dlg.ok";

  /** The message key for the install button. */
  private static final String MSGKEY_INSTALL = "dlg.install";

  private static final String MSGKEY_DOWNLOAD_UPDATER_ERROR = "update.err.downloadupdater";

  private static final String MSGKEY_DOWNLOAD_NEW_VERSION_ERROR = "update.err.downloadnewversion";

  private static final String MSGKEY_RESTART_APP = "update.restartapp";

  private static final String MSGKEY_NO_UPDATE_FOLDER_ERROR = "update.err.noupdatefolder";

  /** The XML attribute "value". */
  private static final String XMLKEY_VALUE = "value";

  /** The XML tag "version". */
  private static final String XMLKEY_VERSION = "version";

  /** The XML tag "downloadurl". */
  private static final String XMLKEY_DOWNLOADURL = "downloadurl";

  /** The XML tag "updaterappurl". */
  private static final String XMLKEY_UPDATERAPPURL = "updaterappurl";

  /** The XML tag "updateurl". */
  private static final String XMLKEY_UPDATEURL = "updateurl";

  /** The update error information text. */
  private String updateErrorText = "";

  /** The running flag for the update check run. */
  private volatile boolean running = false;

  /** The flag if the update should run in silence modus. */
  private boolean silent = false;

  /**
   * Sets the current update error information text.
   * 
   * @param message The error information text.
   */
  private void setUpdateErrorText(String message) {
    this.updateErrorText = message;
  }

  /**
   * Gets the current update error information text.
   * 
   * @return message The error information text, may be the empty string.
   */
  private String getUpdateErrorText() {
    return this.updateErrorText;
  }

  /**
   * Sets the running flag.
   * 
   * @param run The running flag.
   */
  private void setRunning(boolean run) {
    this.running = run;
  }

  /**
   * Gets if the update check is running.
   * 
   * @return The running flag.
   */
  private boolean isRunning() {
    return this.running;
  }

  /**
   * Sets the silent flag.
   * 
   * @param silent The silent flag.
   */
  private void setSilent(boolean silent) {
    this.silent = silent;
  }

  /**
   * Returns the silent flag.
   * 
   * @return The silent flag.
   */
  private boolean isSilent() {
    return this.silent;
  }

  /**
   * Reads the HGBaseUpdateInfo information from the update url.
   * 
   * @return The HGBaseUpdateInfo instance or null if the info could not be read.
   */
  protected HGBaseUpdateInfo readUpdateUrl() {

    String updateUrl = HGBaseSettings.get(SETTINGKEY_UPDATE_URL);

    HGBaseUpdateInfo info = readUpdateUrlXML(updateUrl);
    if (info == null) {
      info = readUpdateUrlTXT(updateUrl);
    }
    return info;
  }

  /**
   * Reads the HGBaseUpdateInfo information from the XML update url.
   * 
   * @param updateUrl The update URL in XML format.
   * @return The HGBaseUpdateInfo instance or null if the info could not be read.
   */
  protected HGBaseUpdateInfo readUpdateUrlXML(String updateUrl) {

    try {
      URL url = new URL(updateUrl);
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities of the remote document
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      documentBuilderFactory.setXIncludeAware(false);
      documentBuilderFactory.setExpandEntityReferences(false);
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      Document doc = documentBuilder.parse(url.openStream());
      Element root = doc.getDocumentElement();
      if (root == null) {
        return null;
      }

      HGBaseUpdateInfo info = new HGBaseUpdateInfo();
      ChildNodeIterator iterator = new ChildNodeIterator(root, null) {
        @Override
        public void performNode(Node node, int noOfChilds, Object obj) {
          String nodeName = node.getNodeName();
          if (XMLKEY_VERSION.equals(nodeName)) {
            info.updateVersion = HGBaseXMLTools.getAttributeValue(node, XMLKEY_VALUE);
          } else if (XMLKEY_DOWNLOADURL.equals(nodeName)) {
            info.downloadUrl = HGBaseXMLTools.getAttributeValue(node, XMLKEY_VALUE);
          } else if (XMLKEY_UPDATERAPPURL.equals(nodeName)) {
            info.updaterAppUrl = HGBaseXMLTools.getAttributeValue(node, XMLKEY_VALUE);
          } else if (XMLKEY_UPDATEURL.equals(nodeName)) {
            info.updateUrl = HGBaseXMLTools.getAttributeValue(node, XMLKEY_VALUE);
          }
        }
      };
      ChildNodeIterator.run(iterator);

      return info;

    } catch (MalformedURLException e) {
      HGBaseLog.logError(e.getMessage());
      setUpdateErrorText(HGBaseText.getText(MSGKEY_MALFORMEDURL));
      return null;
    } catch (Exception e) {
      HGBaseLog.logError(e.getMessage());
      setUpdateErrorText(HGBaseText.getText(MSGKEY_READFAILED));
      return null;
    }
  }

  /**
   * Reads the HGBaseUpdateInfo information from the TXT update url.
   * 
   * @param updateUrl The update URL in TXT format.
   * @return The HGBaseUpdateInfo instance or null if the info could not be read.
   */
  protected HGBaseUpdateInfo readUpdateUrlTXT(String updateUrl) {

    BufferedReader in = null;
    HGBaseUpdateInfo info = new HGBaseUpdateInfo();

    try {
      URL url = new URL(updateUrl);
      in = new BufferedReader(new InputStreamReader(url.openStream(), Charset.defaultCharset()));

      String inputLine;
      StringBuffer content = new StringBuffer();
      while ((inputLine = in.readLine()) != null) {
        content.append(inputLine);
      }

      info.updateVersion = content.toString();

    } catch (MalformedURLException e) {
      HGBaseLog.logError(e.getMessage());
      setUpdateErrorText(HGBaseText.getText(MSGKEY_MALFORMEDURL));
      return null;
    } catch (IOException e) {
      HGBaseLog.logError(e.getMessage());
      setUpdateErrorText(HGBaseText.getText(MSGKEY_READFAILED));
      return null;
    } finally {
      HGBaseFileTools.closeStream(in);
    }

    return info;
  }

  /**
   * Sets the menu icon id to display the update progress.
   * 
   * @param iconId The menu icon id or null to reset the old icon.
   */
  private void setMenuIcon(String iconId) {

    HGBaseFrame frame = HGBaseFrame.getInstance();
    if (frame != null) {
      HGBaseMenu menu = frame.getMenu();
      if (menu != null) {
        JMenuItem menuItem = menu.getMenuItem(MENUID_UPDATE_CHECK);
        if (menuItem != null) {
          if (iconId != null) {
            menu.setMenuIcon(menuItem, iconId);
          } else {
            menu.removeMenuIcon(menuItem);
          }
        }
      }
    }
  }

  /**
   * Checks the current application version agains the given available version and
   * displays the corresponding user information.
   * 
   * @param info The HGBaseUpdateInfo instance.
   */
  protected void checkVersion(HGBaseUpdateInfo info) {

    HGBaseVersion currentVersion = getCurrentAppVersion();
    HGBaseVersion availableVersion = new HGBaseVersion(info.updateVersion);

    switch (currentVersion.compareTo(availableVersion)) {
    case -1: // current older than available
      if (HGBaseTools.hasContent(info.updaterAppUrl) && HGBaseTools.hasContent(info.updateUrl)) {
        showUpdateInfoDialog(HGBaseText.getText(MSGKEY_NEWVERSIONAVAILABLE, availableVersion.getVersion()),
            info.updaterAppUrl, info.updateUrl);
      } else if (HGBaseTools.hasContent(info.downloadUrl)) {
        showDownloadInfoDialog(HGBaseText.getText(MSGKEY_NEWVERSIONAVAILABLE, availableVersion.getVersion()),
            info.downloadUrl);
      } else {
        showInfoDialog(HGBaseText.getText(MSGKEY_NEWVERSIONAVAILABLE, availableVersion.getVersion()));
      }
      break;

    case 0: // equal versions
      if (!isSilent()) {
        showInfoDialog(HGBaseText.getText(MSGKEY_VERSIONUPTODATE));
      }
      break;

    case 1: // current newer than online
      if (!isSilent()) {
        showErrorDialog(HGBaseText.getText(MSGKEY_OLDERVERSIONAVAILABLE));
      }
      break;
    }
  }

  /**
   * Gets the current application version as HGBaseVersion instance.
   * 
   * @return The HGBaseVersion instance.
   */
  private HGBaseVersion getCurrentAppVersion() {
    return new HGBaseVersion(HGBaseSettings.get(SETTINGKEY_APPVERSION));
  }

  /**
   * Helper method for the plain information dialog.
   * 
   * @param message The information message.
   */
  protected void showInfoDialog(String message) {
    HGBaseDialog
        .showMessageDialog(HGBaseFrame.getInstance(), message, HGBaseText.getText(MSGKEY_DIALOGTITLE),
        JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Helper method for the download information dialog.
   */
  protected void showDownloadInfoDialog(String message, String downloadUrl) {

    HGBaseHTMLPage htmlPage = buildDownloadInfoDialogHTMLPage(message, downloadUrl);
    if (htmlPage != null) {
      HGBaseDialog.showMessageDialog(HGBaseFrame.getInstance(), htmlPage, HGBaseText
          .getText(MSGKEY_DIALOGTITLE), JOptionPane.PLAIN_MESSAGE);
    } else {
      showInfoDialog(message);
    }
  }

  /**
   * Helper method for the update information dialog.
   */
  protected void showUpdateInfoDialog(String message, String updaterAppUrl, String updateUrl) {

    String[] options = new String[] {HGBaseText.getText(MSGKEY_OK), HGBaseText.getText(MSGKEY_INSTALL)};
    HGBaseFrame frame = HGBaseFrame.getInstance();
    String title = HGBaseText.getText(MSGKEY_DIALOGTITLE);

    int answer =
        HGBaseDialog.showOptionDialog(frame, message, title, JOptionPane.DEFAULT_OPTION,
            JOptionPane.INFORMATION_MESSAGE, null, options, 0);

    // Check if the user selected the install option
    if (answer == 1) {

      String downloadedFileName = downloadUpdate(updaterAppUrl, updateUrl);
      if (HGBaseTools.hasContent(downloadedFileName)) {

        // Ask if the app should be closed
        answer =
            HGBaseDialog
                .showConfirmDialog(frame, HGBaseText.getText(MSGKEY_RESTART_APP), title);

        if (answer == JOptionPane.YES_OPTION) {

          File updateFolder = getUpdateFolder(false);
          File updaterApp = getUpdaterApp(updateFolder);

          // Call the installer to update the app and restart it
          if (updaterApp.exists()) {
            callUpdater(updaterApp, downloadedFileName);
            HGBaseMenu menu = frame.getMenu();
            menu.onExit();
          } else {
            showErrorDialog(HGBaseText.getText(MSGKEY_UPDATER_APP_NOT_FOUND));
          }

        }
      }
    }
  }

  /**
   * Handles the download of the updater app and the new version.
   * 
   * @param updaterAppUrl The new updater app URL.
   * @param updateUrl The update file URL.
   * @return Gets the download folder.
   */
  protected String downloadUpdate(String updaterAppUrl, String updateUrl) {

    File updateFolder = getUpdateFolder(true);
    if (updateFolder != null) {

      if (downloadFile(updaterAppUrl, getUpdaterApp(updateFolder).getAbsolutePath())) {

        String downloadedFileName;
        String extension = HGBaseFileTools.getFileExtension(updateUrl);
        switch (extension) {
        case "jar":
          downloadedFileName = handleJarFileDownload(updateFolder, updateUrl);
          break;
        case "zip":
          downloadedFileName = handleZipFileDownload(updateFolder, updateUrl);
          break;
        default:
          downloadedFileName = handleOtherFileDownload(updateFolder, updateUrl);
        }

        if (!HGBaseTools.hasContent(downloadedFileName)) {
          showErrorDialog(HGBaseText.getText(MSGKEY_DOWNLOAD_NEW_VERSION_ERROR));
        }

        return downloadedFileName;

      } else {
        showErrorDialog(HGBaseText.getText(MSGKEY_DOWNLOAD_UPDATER_ERROR));
        return null;
      }

    } else {
      showErrorDialog(HGBaseText.getText(MSGKEY_NO_UPDATE_FOLDER_ERROR));
      return null;
    }
  }

  /**
   * Handles the download of a JAR file.
   * 
   * @param updateFolder The update folder.
   * @param updateUrl The update file URL.
   * @return The download folder on success or null if an error occured.
   */
  protected String handleJarFileDownload(File updateFolder, String updateUrl) {

    String downloadedFileName;
    String destFile = getJarFilePath(updateFolder);

    if (downloadFile(updateUrl, destFile)) {
      downloadedFileName = destFile;
    } else {
      downloadedFileName = null;
    }

    return downloadedFileName;
  }

  /**
   * Handles the download of a zip file.
   * 
   * @param updateFolder The update folder.
   * @param updateUrl The update file URL.
   * @return The download folder on success or null if an error occured.
   */
  protected String handleZipFileDownload(File updateFolder, String updateUrl) {

    String downloadedFileName = null;

    // Load the zip file filter
    FileFilter filter;
    String filterClassPath = HGBaseSettings.get(SETTINGKEY_ZIP_FILE_FILTER);
    if (HGBaseTools.hasContent(filterClassPath)) {
      filter =
          ClassFactory.createClass(filterClassPath, FileFilter.class,
              SETTINGKEY_ZIP_FILE_FILTER);

    } else {
      filter = new FileNameFilter(getCurrentJarFileName());
    }

    // Download the zip file
    String zipFile = getTargetFilePath(updateFolder, updateUrl);
    if (HGBaseTools.hasContent(zipFile) && downloadFile(updateUrl, zipFile)) {

      // Extract the downloaded zip file
      File targetFolder = getZipExtractFolder(updateFolder);
      if (createFolder(targetFolder)) {
        try {
          if (HGBaseFileTools.extractZipFile(new ZipFile(zipFile), targetFolder, filter) > 0) {
            downloadedFileName = targetFolder.getAbsolutePath();
          }
          HGBaseFileTools.deleteFileNowOrOnExit(new File(zipFile));

        } catch (IOException e) {
          HGBaseLog.logError(e.getMessage());
        }
      }
    }

    return downloadedFileName;
  }

  /**
   * Creates a folder with the given name.
   * 
   * @param folder The folder to create.
   * @return True if the folder could be created, else false.
   */
  private boolean createFolder(File folder) {

    if (folder.isFile()) {
      return false;
    } else if (folder.isDirectory()) {
      return true;
    } else {
      return folder.mkdir();
    }
  }

  /**
   * Handles the download of another file like a document or media file.
   * 
   * @param updateFolder The update folder.
   * @param updateUrl The update file URL.
   * @return The download folder on success or null if an error occured.
   */
  protected String handleOtherFileDownload(File updateFolder, String updateUrl) {

    throw new UnsupportedOperationException("There is not standard implemention to download this kind of file!");
  }

  /**
   * Downloads the given updateUrl to the given file.
   * 
   * @param updateUrl The update file URL.
   * @param destFile The destination file path.
   * @return True if the download was successful, else false.
   */
  private boolean downloadFile(String updateUrl, String destFile) {
    try {

      HGBaseFileTools.downloadFile(updateUrl, destFile);
      return true;

    } catch (MalformedURLException e) {
      HGBaseLog.logError(e.getMessage());
    } catch (IOException e) {
      HGBaseLog.logError(e.getMessage());
    }

    return false;
  }

  /**
   * Helper method to build the HTML information page for the download dialog.
   * 
   * @param message The information message.
   * @param downloadUrl The download URL.
   * @return A new HGBaseHTMLPage instance or null if an error occured.
   */
  protected HGBaseHTMLPage buildDownloadInfoDialogHTMLPage(String message, String downloadUrl) {

    HGBaseHTMLPage html = null;
    try {
      StringBuffer htmlBody = new StringBuffer(512);
      htmlBody.append("<html>");
      htmlBody.append("<div style=\"font-family:Arial,Verdana,System\">");
      htmlBody.append(message + "<br>");
      htmlBody
          .append("<a href=\"" + downloadUrl + "\">" + HGBaseText.getText(MSGKEY_DOWNLOADBUTTON)
              + "</a> (" + downloadUrl + ")");
      htmlBody.append("</div>");
      htmlBody.append("</html>");

      html = new HGBaseHTMLPage(htmlBody.toString());

    } catch (Exception e) {
      HGBaseLog.logError("Could not build update download page: " + e.getMessage());
    }
    return html;
  }

  /**
   * Helper method for the plain error dialog.
   * 
   * @param message The error message.
   */
  protected void showErrorDialog(String message) {
    HGBaseDialog.showMessageDialog(HGBaseFrame.getInstance(), message, HGBaseText
        .getText(MSGKEY_DIALOGTITLE), JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Runs an update check. The method starts the check in a separate thread to
   * avoid blocking the GUI, but allows only to check from one thread.
   * 
   * @param silent If true, the "version is up to date" dialog won't be displayed.
   */
  public synchronized void doCheck(boolean silent) {

    if (isRunning()) {
      return;
    }

    // Run the update in a separate thread; the flag is set before it starts, so a second call
    // right after this one is already refused
    setSilent(silent);
    setRunning(true);
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          setMenuIcon(ICONID_UPDATING);

          // Read update information
          HGBaseUpdateInfo info = readUpdateUrl();
          if (info != null) {
            checkVersion(info);
          } else {
            if (!isSilent()) {
              showErrorDialog(getUpdateErrorText());
            }
          }

        } finally {
          setMenuIcon(null);

          setRunning(false);
        }
      }
    });
    t.start();
  }

  /**
   * Handles the installation of a downloaded update zip or a jar file. If an update
   * zip file was given, the new application version is read from the jar setting
   * file and the user is asked to confirm running the updater.
   * 
   * @param settingsFile The name of the jar settings file like /settings.xml.
   */
  public void installNewVersion(String settingsFile) {

    File updateFolder = getUpdateFolder(false);
    if (updateFolder != null && updateFolder.isDirectory()) {

      File updaterApp = getUpdaterApp(updateFolder);
      String jarFilePath = HGBaseFileTools.searchFile(updateFolder, getCurrentJarFileName(), false);
      if (HGBaseTools.hasContent(jarFilePath)) {
        handleJarFileInstallation(settingsFile, updateFolder, updaterApp, jarFilePath);
      } else {

        File targetFolder = getZipExtractFolder(updateFolder);
        jarFilePath = HGBaseFileTools.searchFile(targetFolder, getCurrentJarFileName(), false);
        if (targetFolder.isDirectory() && HGBaseTools.hasContent(jarFilePath)
            && targetFolder.listFiles().length > 1) {
          handleJarFileInstallation(settingsFile, targetFolder, updaterApp, jarFilePath);

        } else if (targetFolder.isDirectory() && filesToInstallAvailable(targetFolder, updaterApp)) {
          handleZipFileInstallation(settingsFile, targetFolder, updaterApp);

        } else if (filesToInstallAvailable(updateFolder, updaterApp)) {
          handleOtherFileInstallation(settingsFile, updateFolder, updaterApp);

        } else {
          // Only zip file in origin update folder
          HGBaseFileTools.deleteFolder(updateFolder);
        }
      }
    }
  }

  /**
   * Checks if files to install are available in the given update folder.
   * 
   * @param updateFolder The update folder.
   * @param updaterApp The updater app.
   * @return True if an other file than the updater app or another zip archive was
   *         found, else false.
   */
  protected boolean filesToInstallAvailable(File updateFolder, File updaterApp) {

    if (!updateFolder.isDirectory()) {
      return false;
    }

    String[] files = updateFolder.list(new FilenameFilter() {
      @Override
      public boolean accept(File folder, String name) {
        File fileToTest = new File(folder, name);
        return (!fileToTest.getAbsolutePath().equalsIgnoreCase(updaterApp.getAbsolutePath()))
            && (!"zip".equalsIgnoreCase(HGBaseFileTools.getFileExtension(fileToTest)));
      }
    });

    return files.length > 0;
  }

  /**
   * Handles the installation of a downloaded zip file. Only if the application jar
   * file is found in the given folder, the installation is continued.
   * 
   * @param settingsFile The name of the jar settings file like /settings.xml.
   * @param updateFolder The update folder.
   * @param updaterApp The update service application.
   */
  protected void handleZipFileInstallation(String settingsFile, File updateFolder, File updaterApp) {

    String jarFilePath = HGBaseFileTools.searchFile(updateFolder, getCurrentJarFileName(), false);
    if (HGBaseTools.hasContent(jarFilePath)) {

      handleJarFileInstallation(settingsFile, updateFolder, updaterApp, jarFilePath);

    } else {
      HGBaseLog.logWarn("There is application jar file in the downloaded zip file!");
    }
  }

  /**
   * Handles the installation of another file like a document or media file.
   * 
   * @param settingsFile The name of the jar settings file like /settings.xml.
   * @param updateFolder The update folder.
   * @param updaterApp The update service application.
   */
  protected void handleOtherFileInstallation(String settingsFile, File updateFolder, File updaterApp) {

    HGBaseLog.logWarn("There is not standard implemention to install this kind of file!");
  }

  /**
   * Handles the installation of a downloaded JAR file or a folder containing jar
   * archives.
   * <ul>
   * <li>Reads the new version from the settings file in the jar file. If the new
   * version is newer than the current version, the user is asked to confirm the
   * installation of the new version.</li>
   * <li>If the user confirmed the installation of the new version and the update
   * service application exists, the service application is started with the given
   * jar file path.</li>
   * </ul>
   * 
   * @param settingsFile The name of the jar settings file like /settings.xml.
   * @param updateFolder The update folder.
   * @param updaterApp The update service application.
   * @param jarFilePath The path to the downloaded jar file for version resolving
   *          or the path to the extracted zip file (e.g. downloaded-hello-1.0.jar or
   *          downloaded-hello-1.0/hello-1.0.jar).
   */
  protected void handleJarFileInstallation(String settingsFile, File updateFolder, File updaterApp,
      String jarFilePath) {

    // Get the new version from meta information in jar file
    String newAppVersion = getNewAppVersion(jarFilePath, settingsFile);
    if (newAppVersion != null) {

      // Check if a new version is available
      HGBaseVersion currentVersion = getCurrentAppVersion();
      HGBaseVersion newVersion = new HGBaseVersion(newAppVersion);
      if (currentVersion.compareTo(newVersion) == -1) {

        // newer version
        if (updaterApp.exists()) {

          // Ask if the app should be updated and restarted
          if (askCallUpdater(newAppVersion)) {
            callUpdater(updaterApp, jarFilePath);
          }

        } else {
          showErrorDialog(HGBaseText.getText(MSGKEY_UPDATER_APP_NOT_FOUND));
        }
      }
    }
  }

  /**
   * Calls the updater application with the given update file name.
   * <p>
   * Updater arguments:
   * <ul>
   * <li>New update file
   * <li>Application folder of application to update
   * <li>Language
   * <li>Current jar file name in update zip file
   * </ul>
   * <p>
   * The application exits after the updater was started.
   * 
   * @param updaterApp The updater application.
   * @param downloadedFileName The complete jar file path or the
   *          complete update zip file path.
   */
  protected void callUpdater(File updaterApp, String downloadedFileName) {

    // Call the updater to install the update zip file; each parameter stays one argument, so
    // paths with spaces arrive whole
    String[] params =
        {downloadedFileName, getAppFolder(), HGBaseText.getLanguage(), getCurrentJarFileName()};

    if (!HGBaseTools.startJARApp(updaterApp, params, false)) {
      showErrorDialog(HGBaseText.getText(MSGKEY_CALL_UPDATER_ERROR));
    }

    System.exit(0);
  }

  /**
   * Asks the user to call the updater application to install the new application
   * version.
   * 
   * @param newVersion The new application version.
   * @return True if the updater should be run (user OK) or false if user canceled.
   */
  private boolean askCallUpdater(String newVersion) {

    int answer =
        HGBaseDialog
            .showConfirmDialog(HGBaseFrame.getInstance(), HGBaseText
                .getText(MSGKEY_INSTALLNEWVERSION, newVersion), HGBaseText
                .getText(MSGKEY_INSTALLNEWVERSIONTITLE));

    return answer == JOptionPane.YES_OPTION;
  }

  /**
   * Gets the path of the application folder (where the application jar file is
   * located).
   * 
   * @return The folder path.
   */
  private String getAppFolder() {

    File jarFile = HGBaseFileTools.getExecutionFile(new HGBaseUpdate());
    return jarFile != null ? jarFile.getParent() : null;
  }

  /**
   * Gets the update helper app file.
   * 
   * @param updateFolder The update folder.
   * @return The HGBaseUpdater.jar instance.
   */
  private File getUpdaterApp(File updateFolder) {

    // Get the path of the updater application
    String updaterApp =
        HGBaseSettings.get(SETTINGKEY_UPDATER_APP, DEFAULT_UPDATER_APP);

    return new File(updateFolder.getAbsoluteFile(), updaterApp);
  }

  /**
   * Gets the file path of the update folder.
   * 
   * @param createIfMissing True if the folder should be created if it does not
   *          exist.
   * @return The file path or null if it could not be created as directory.
   */
  private File getUpdateFolder(boolean createIfMissing) {

    String updateFolderName =
        HGBaseSettings.get(SETTINGKEY_UPDATE_FOLDER, DEFAULT_UPDATE_FOLDER);
    File updateFolder = new File(updateFolderName);

    if (updateFolder.isFile()) {
      updateFolder = null; // The update folder as file is not allowed

    } else {
      if (!updateFolder.exists()) {
        if (!createIfMissing || (!updateFolder.mkdirs())) {
          updateFolder = null;
        }
      }
    }

    return updateFolder;
  }

  /**
   * Reads the new application version from the jar file.
   * 
   * @param jarFilePath The jar file path.
   * @param settingsFile The name of the settings file in the JAR file.
   * @return The updated netto version, e.g. "20141231235959".
   */
  private String getNewAppVersion(String jarFilePath, String settingsFile) {

    JarFile file = null;

    String newVersion = null;
    try {
      file = new JarFile(jarFilePath);

      String entryName =
          settingsFile.startsWith("/") ? settingsFile.substring(1) : settingsFile;
      ZipEntry settingsEntry = file.getEntry(entryName);
      if (settingsEntry != null) {
        InputStream inputStream = file.getInputStream(settingsEntry);

        try {
          IntBooleanStringMap settings = new IntBooleanStringMap();
          settings.fromFile(inputStream, "settings", "set", "name", "value");
          newVersion = settings.get(SETTINGKEY_APPVERSION);
        } finally {
          HGBaseFileTools.closeStream(inputStream);
        }
      }

    } catch (IOException e) {
      HGBaseLog.logError(e.getMessage());
    } finally {
      HGBaseFileTools.closeZipFile(file, true);
    }

    return newVersion;
  }

  /**
   * Gets the download target file path of the jar file.
   * 
   * @param updateFolder The update folder.
   * @return The jar file path.
   */
  private String getJarFilePath(File updateFolder) {

    return new File(updateFolder, getCurrentJarFileName()).getAbsolutePath();
  }

  /**
   * Gets the download target file path.
   * 
   * @param updateFolder The update folder.
   * @param updateUrl The file update URL.
   * @return The jar file path or the zip file path.
   */
  private String getTargetFilePath(File updateFolder, String updateUrl) {

    try {

      URL url = new URL(updateUrl);
      String targetFileName = new File(url.getPath()).getName();
      return new File(updateFolder, targetFileName).getAbsolutePath();

    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Gets the zip file extract folder.
   * 
   * @param updateFolder The update folder.
   * @return The zip file extract folder.
   */
  private File getZipExtractFolder(File updateFolder) {
    String zipFileName = getCurrentJarFileName(false);
    return new File(updateFolder, zipFileName);
  }

  /**
   * Gets the name of the current executed JAR file.
   * 
   * @return The file name of the current executed JAR file.
   */
  private String getCurrentJarFileName() {
    return getCurrentJarFileName(true);
  }

  /**
   * Gets the name of the current executed JAR file.
   * 
   * @param withExtension True to return the name with file extension.
   * @return The name of the current executed JAR file.
   */
  private String getCurrentJarFileName(boolean withExtension) {

    File jarFile = HGBaseFileTools.getExecutionFile(new HGBaseUpdate());
    if (jarFile != null) {
      String name = jarFile.getName();
      return withExtension ? name : HGBaseFileTools.getFileName(name, false);
    }

    return null;
  }
}
