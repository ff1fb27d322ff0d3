/*
 * The read-only application settings, read once from the settings resource of the application
 * (<settings><set name=".." value=".."/></settings>). Before loading, or for a missing key, the
 * getters answer null, the given default or -2147483631.
 */
package hgb.lib;

import hgb.lib.internal.IntBooleanStringMap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Die Einstellungen der Anwendung.
 */
public final class HGBaseSettings {

	private static IntBooleanStringMap settings = new IntBooleanStringMap();

	private HGBaseSettings() {
	}

	/**
	 * Liest die Einstellungen aus einer Ressource.
	 * 
	 * @param resource der Ressourcen-Pfad, z.B. "/xml/settings.xml".
	 */
	public static void load(String resource) {
		IntBooleanStringMap map = new IntBooleanStringMap();
		try (InputStream in = HGBaseSettings.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IOException("Settings not found: " + resource);
			}
			map.fromFile(in, "settings", "set", "name", "value");
		} catch (IOException e) {
			HGBaseLog.logError(e.getMessage());
		}
		settings = map;
	}

	public static String get(String key) {
		return settings.get(key);
	}

	public static String get(String key, String defaultValue) {
		String value = settings.get(key);
		return value != null ? value : defaultValue;
	}

	public static int getInt(String key) {
		return HGBaseTools.toInt(settings.get(key));
	}
}
