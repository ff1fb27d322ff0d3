/*
 * Covers the Help menu and the update code. The end-to-end tests start the editor, answer its
 * dialogs in advance through Gui.answer and read their texts with Gui.shown, while a local HTTP
 * server on port 8123 plays the update site. The update folder is deleted after every test, so a
 * leftover download cannot bring up the install offer at the next start. The unit tests compare
 * versions, parse update information from files, and subclass HGBaseUpdate to record which dialog
 * checkVersion picks.
 */
package hgb.lib.update;

import static at.velnerex.ballerburg.editor.ui.Gui.answer;
import static at.velnerex.ballerburg.editor.ui.Gui.click;
import static at.velnerex.ballerburg.editor.ui.Gui.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.velnerex.ballerburg.editor.ui.Gui;
import at.velnerex.ballerburg.editor.ui.MainFrame;

import com.sun.net.httpserver.HttpServer;

import hgb.lib.HGBaseFileTools;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseVersion;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Help > About, the update check with its dialogs, and the installation of a downloaded version. */
class HelpJobsTest {

    /**
     * Downloads land in this folder, and at start a downloaded version found here is offered for
     * install.
     */
    private static final File UPDATE_FOLDER = new File(HGBaseUpdate.DEFAULT_UPDATE_FOLDER);

    @TempDir
    Path dir;

    @AfterEach
    void removeTheUpdateFolder() {
        HGBaseFileTools.deleteFolder(UPDATE_FOLDER);
    }

    /** A jar holding only the settings file, with the given application version. */
    static byte[] versionJar(String version) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            jar.putNextEntry(new ZipEntry("xml/settings.xml"));
            // The settings file is the jar's only entry. Its appVersion is the version the start
            // reports as downloaded, as the 9.0.0 case shows.
            jar.write(("<settings><set name=\"appVersion\" value=\"" + version + "\"/></settings>")
                .getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    void aboutShowsNameVersionAndCopyright() {
        MainFrame frame = Gui.start();
        var dialogs = answer("OK");
        click(frame, "help.about");
        String about = shown(dialogs, 1).getFirst();
        // The dialog text begins with its title on a line of its own.
        assertTrue(about.startsWith("About Castle Editor\n"), about);
        assertTrue(about.contains("Castle Editor 1.0.0") && about.contains("Copyright (c) 2026 velnerex"), about);
    }

    /** Clicks Check for updates until the server is asked again, as a click is ignored while a check runs. */
    private static void checkFromMenu(MainFrame frame, AtomicInteger checks) {
        int before = checks.get();
        // Polls the request counter rather than the dialogs, because only a new request proves
        // that the click started a new check.
        while (checks.get() == before) {
            click(frame, "help.update.check");
            Gui.pause(50);
        }
    }

    @Test
    void theCheckOffersANewerVersionAndInstallDownloadsItAndTheUpdater() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8123), 0);
        // The silent check at start is answered "up to date", the first check from the menu gets
        // the offer, and later ones find no update information.
        AtomicInteger checks = new AtomicInteger();
        byte[] current = "<updateinfo><version value=\"1.0.0\"/></updateinfo>".getBytes(StandardCharsets.UTF_8);
        byte[] info = ("<updateinfo><version value=\"2.0.0\"/>"
            + "<updaterappurl value=\"http://localhost:8123/updater.jar\"/>"
            + "<updateurl value=\"http://localhost:8123/editor.jar\"/></updateinfo>").getBytes(StandardCharsets.UTF_8);
        byte[] jar = versionJar("2.0.0");
        for (String path : new String[] {"/updateinfo.xml", "/updater.jar", "/editor.jar"}) {
            server.createContext(path, exchange -> {
                // Only updateinfo.xml counts checks. The two jar paths get -1, so they always
                // receive the jar bytes with status 200. Check 0 gets the current version and
                // check 1 the 2.0.0 offer. From check 2 on the status is 404, though a body is
                // still sent.
                int check = path.endsWith(".xml") ? checks.getAndIncrement() : -1;
                byte[] body = check < 0 ? jar : check == 0 ? current : info;
                exchange.sendResponseHeaders(check < 2 ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        MainFrame frame = Gui.start();
        try {
            // Waits for the silent start check, number 0, so the menu check that follows is number
            // 1 and receives the offer.
            while (checks.get() == 0) {
                Gui.pause(50);
            }
            // Install accepts the offer and No declines the restart question that follows, leaving
            // both downloads in the update folder.
            var dialogs = answer("Install", "No");
            checkFromMenu(frame, checks);
            List<String> texts = shown(dialogs, 2);
            assertTrue(texts.get(0).endsWith("Version 2.0.0 is available."), texts.get(0));
            assertTrue(texts.get(1).contains("Restart the application to install it?"), texts.get(1));
            assertTrue(new File(UPDATE_FOLDER, "HGBaseUpdater.jar").isFile());
            // The application jar is stored as a plain file named classes, next to
            // HGBaseUpdater.jar.
            assertTrue(new File(UPDATE_FOLDER, "classes").isFile());

            // Without update information the check reports that it could not read it.
            dialogs = answer("OK");
            // This is check number 2, which the server answers with 404.
            checkFromMenu(frame, checks);
            assertTrue(shown(dialogs, 1).getFirst().endsWith("The update information could not be read."));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void theStartOffersADownloadedNewerVersion() throws IOException {
        // Downloaded as a jar, and as a zip whose folder holds only the jar.
        for (String jar : new String[] {"classes", "classes/classes"}) {
            // Each round starts from an empty folder, so in the second round the nested jar is the
            // folder's only content besides the updater.
            HGBaseFileTools.deleteFolder(UPDATE_FOLDER);
            new File(UPDATE_FOLDER, jar).getParentFile().mkdirs();
            Files.write(new File(UPDATE_FOLDER, jar).toPath(), versionJar("9.0.0"));
            Files.write(new File(UPDATE_FOLDER, "HGBaseUpdater.jar").toPath(), versionJar("1"));

            // No declines the install, and the dialog text carries the version read from the
            // downloaded jar.
            var dialogs = answer("No");
            Gui.start();
            assertTrue(shown(dialogs, 1).getFirst().endsWith("Version 9.0.0 has been downloaded. Install it now?"));
        }
    }

    @Test
    void versionsComparePartByPart() {
        // Parts compare as numbers, not as text, so 10 beats 9. Missing trailing parts count like
        // zeros, and numbers too long for an int still compare. A null version is lower than 0.1,
        // and 1.0-alpha comes before 1.0-beta.
        assertEquals(-1, new HGBaseVersion("1.0.0").compareTo(new HGBaseVersion("1.0.1")));
        assertEquals(1, new HGBaseVersion("1.10").compareTo(new HGBaseVersion("1.9")));
        assertEquals(0, new HGBaseVersion("1.0").compareTo(new HGBaseVersion("1.0.0")));
        assertEquals(1, new HGBaseVersion("20190826200500").compareTo(new HGBaseVersion("20190826195959")));
        assertEquals(-1, new HGBaseVersion(null).compareTo(new HGBaseVersion("0.1")));
        assertEquals(-1, new HGBaseVersion("1.0-alpha").compareTo(new HGBaseVersion("1.0-beta")));
    }

    @Test
    void theUpdateInfoIsReadAsXmlOrAsPlainText() throws IOException {
        HGBaseUpdate update = new HGBaseUpdate();
        Path xml = Files.writeString(dir.resolve("info.xml"),
            "<updateinfo><version value=\"1.2.0\"/><downloadurl value=\"http://localhost/x.jar\"/></updateinfo>");
        // readUpdateUrlXML takes a URL string. A tag it does not find leaves its field null, as
        // with the updater URL here.
        HGBaseUpdateInfo info = update.readUpdateUrlXML(xml.toUri().toString());
        assertEquals("1.2.0", info.updateVersion);
        assertEquals("http://localhost/x.jar", info.downloadUrl);
        assertNull(info.updaterAppUrl);

        Path text = Files.writeString(dir.resolve("info.txt"), "20190826200500\n");
        // A plain-text file gives null when read as XML. The text reader takes the version from
        // the file's line, and it gives null for a missing file and for a string that is not a
        // URL.
        assertNull(update.readUpdateUrlXML(text.toUri().toString()));
        assertEquals("20190826200500", update.readUpdateUrlTXT(text.toUri().toString()).updateVersion);
        assertNull(update.readUpdateUrlTXT(dir.resolve("missing.txt").toUri().toString()));
        assertNull(update.readUpdateUrlTXT("no url"));
    }

    @Test
    void theCheckChoosesTheDialogByVersionAndOffer() {
        // Loads the settings whose appVersion is 1.0.0, the version the infos below are compared
        // with.
        HGBaseSettings.load("/xml/settings.xml");
        List<String> shown = new ArrayList<>();
        // Overriding the four dialog methods records which one checkVersion picks, without opening
        // any window.
        HGBaseUpdate update = new HGBaseUpdate() {
            @Override
            protected void showInfoDialog(String message) {
                shown.add("info: " + message);
            }

            @Override
            protected void showErrorDialog(String message) {
                shown.add("error: " + message);
            }

            @Override
            protected void showDownloadInfoDialog(String message, String downloadUrl) {
                shown.add("download: " + downloadUrl);
            }

            @Override
            protected void showUpdateInfoDialog(String message, String updaterAppUrl, String updateUrl) {
                shown.add("install: " + updaterAppUrl + " " + updateUrl);
            }
        };
        // For a newer version the offer decides. Updater and update URLs give the install dialog.
        // Without an updater URL, a download page gives the download dialog. With no URLs at all a
        // plain info message appears. An equal version is up to date, and an older one is reported
        // as an error.
        update.checkVersion(info("1.1", "page", "updater", "jar"));
        update.checkVersion(info("1.1", "page", null, "jar"));
        update.checkVersion(info("1.1", null, null, null));
        update.checkVersion(info("1.0.0", "page", "updater", "jar"));
        update.checkVersion(info("0.9", "page", "updater", "jar"));
        assertEquals(List.of("install: updater jar", "download: page", "info: Version 1.1 is available.",
            "info: The version is up to date.", "error: The version online is older than this one."), shown);
    }

    /**
     * Fills the four public fields of the update info directly, and any of them may be null.
     */
    private static HGBaseUpdateInfo info(String version, String downloadUrl, String updaterAppUrl, String updateUrl) {
        HGBaseUpdateInfo info = new HGBaseUpdateInfo();
        info.updateVersion = version;
        info.downloadUrl = downloadUrl;
        info.updaterAppUrl = updaterAppUrl;
        info.updateUrl = updateUrl;
        return info;
    }
}
