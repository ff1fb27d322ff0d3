/*
 * Writes error and warning lines of the framework to the standard error stream.
 */
package hgb.lib;

/**
 * Einfache Protokollierung von Fehlern und Warnungen.
 */
public final class HGBaseLog {

	private HGBaseLog() {
	}

	public static void logError(String message) {
		System.err.println("ERROR: " + message);
	}

	public static void logWarn(String message) {
		System.err.println("WARN: " + message);
	}
}
