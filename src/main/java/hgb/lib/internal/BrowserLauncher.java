/*
 * Opens a URL with the platform's own command when the desktop API cannot browse.
 */
package hgb.lib.internal;

import hgb.lib.HGBaseLog;

import java.io.IOException;
import java.util.Locale;

/**
 * Startet den Standard-Browser des Systems.
 */
public final class BrowserLauncher {

	private BrowserLauncher() {
	}

	public static void openURL(String url) {
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		String[] command;
		if (os.startsWith("windows")) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		} else if (os.startsWith("mac")) {
			command = new String[] { "open", url };
		} else {
			command = new String[] { "xdg-open", url };
		}
		try {
			new ProcessBuilder(command).start();
		} catch (IOException e) {
			HGBaseLog.logError("Could not open browser for " + url + ": " + e.getMessage());
		}
	}
}
