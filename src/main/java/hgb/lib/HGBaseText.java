/*
 * The translated texts of the application, one properties resource per language
 * (/text/texts_<language>.properties). The language is the one kept in the user configuration,
 * else the system's when texts exist for it, else English. Parameters replace {0}, {1}, ...
 */
package hgb.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * Die Texte der Anwendung in der eingestellten Sprache.
 */
public final class HGBaseText {

	private static final String TEXT_RESOURCE = "/text/texts_";

	private static String language;
	private static Properties texts;

	private HGBaseText() {
	}

	private static InputStream openTexts(String lang) {
		return HGBaseText.class.getResourceAsStream(TEXT_RESOURCE + lang + ".properties");
	}

	public static String getLanguage() {
		if (language == null) {
			String lang = HGBaseConfig.get("language");
			if (!HGBaseTools.hasContent(lang)) {
				lang = Locale.getDefault().getLanguage();
			}
			setLanguage(lang);
		}
		return language;
	}

	/**
	 * Wechselt die Sprache; ohne Texte fuer diese Sprache gilt Englisch.
	 * 
	 * @param lang der Sprachcode, z.B. "de".
	 */
	public static void setLanguage(String lang) {
		Properties props = new Properties();
		InputStream in = openTexts(lang);
		if (in == null) {
			lang = "en";
			in = openTexts(lang);
		}
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			props.load(reader);
		} catch (IOException e) {
			HGBaseLog.logError("Could not read texts for " + lang);
		}
		language = lang;
		texts = props;
	}

	public static boolean existsText(String key) {
		getLanguage();
		return texts.containsKey(key);
	}

	/**
	 * Gibt den Text zum Schluessel zurueck, oder den Schluessel selbst, wenn es keinen gibt.
	 * 
	 * @param key    der Schluessel.
	 * @param params die Werte fuer {0}, {1}, ...
	 * @return der Text.
	 */
	public static String getText(String key, String... params) {
		getLanguage();
		String text = texts.getProperty(key, key);
		for (int i = 0; i < params.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(params[i]));
		}
		return text;
	}
}
