/*
 * The user's own configuration, a properties file in the user's home folder named by the settings
 * key "configFile". It is read on first use and written again on every change.
 */
package hgb.lib;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Die Benutzer-Konfiguration.
 */
public final class HGBaseConfig {

	private static Properties config;

	private HGBaseConfig() {
	}

	private static File getFile() {
		return new File(System.getProperty("user.home"), HGBaseSettings.get("configFile", ".hgbase.properties"));
	}

	private static Properties getConfig() {
		if (config == null) {
			config = new Properties();
			File file = getFile();
			if (file.isFile()) {
				try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
					config.load(in);
				} catch (IOException e) {
					HGBaseLog.logError("Could not read configuration: " + e.getMessage());
				}
			}
		}
		return config;
	}

	public static String get(String key) {
		return getConfig().getProperty(key);
	}

	public static boolean getBoolean(String key) {
		return Boolean.parseBoolean(get(key));
	}

	/**
	 * Setzt einen Wert und speichert die Konfiguration.
	 * 
	 * @param key   der Schluessel.
	 * @param value der neue Wert.
	 */
	public static void set(String key, String value) {
		getConfig().setProperty(key, value);
		try (Writer out = new FileWriter(getFile(), StandardCharsets.UTF_8)) {
			config.store(out, null);
		} catch (IOException e) {
			HGBaseLog.logError("Could not write configuration: " + e.getMessage());
		}
	}
}
