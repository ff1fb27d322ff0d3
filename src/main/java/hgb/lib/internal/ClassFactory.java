/*
 * Creates an instance of a class named in the settings.
 */
package hgb.lib.internal;

import hgb.lib.HGBaseLog;

/**
 * Erzeugt Objekte aus Klassennamen.
 */
public final class ClassFactory {

	private ClassFactory() {
	}

	/**
	 * Erzeugt ein Objekt mit dem Standard-Konstruktor der Klasse.
	 * 
	 * @param className   der volle Klassenname.
	 * @param type        der erwartete Typ.
	 * @param settingsKey der Einstellungs-Schluessel, der den Namen lieferte (fuer die Meldung).
	 * @return das Objekt, oder null, wenn es nicht erzeugt werden konnte.
	 */
	public static <T> T createClass(String className, Class<T> type, String settingsKey) {
		try {
			return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException | ClassCastException e) {
			HGBaseLog.logError("Could not create " + className + " of setting " + settingsKey + ": " + e);
			return null;
		}
	}
}
