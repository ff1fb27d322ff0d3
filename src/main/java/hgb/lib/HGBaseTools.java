/*
 * General helpers: text content checks, number conversion with the framework's "no value" marker
 * -2147483631, and starting another Java application from its jar file.
 */
package hgb.lib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Allgemeine Hilfsfunktionen.
 */
public final class HGBaseTools {

	private HGBaseTools() {
	}

	/**
	 * Prueft, ob ein Text Inhalt hat.
	 * 
	 * @param text der zu pruefende Text.
	 * @return true, wenn der Text nicht null und nicht leer ist.
	 */
	public static boolean hasContent(String text) {
		return text != null && !text.trim().isEmpty();
	}

	/**
	 * Wandelt einen Text in eine Ganzzahl um.
	 * 
	 * @param text der Text, z.B. " 42 ".
	 * @return die Zahl, oder -2147483631, wenn der Text keine Zahl ist.
	 */
	public static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return -2147483631;
		}
	}

	/**
	 * Startet eine Java-Anwendung aus einer JAR-Datei mit derselben Java-Laufzeitumgebung.
	 * 
	 * @param jarFile die JAR-Datei.
	 * @param params  die Parameter, jeder als ein ganzes Argument.
	 * @param wait    true, wenn auf das Ende der Anwendung gewartet werden soll.
	 * @return true, wenn die Anwendung gestartet wurde (und beim Warten mit 0 endete).
	 */
	public static boolean startJARApp(File jarFile, String[] params, boolean wait) {
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-jar");
		command.add(jarFile.getAbsolutePath());
		command.addAll(Arrays.asList(params));
		try {
			Process process = new ProcessBuilder(command).inheritIO().start();
			return !wait || process.waitFor() == 0;
		} catch (IOException | InterruptedException e) {
			HGBaseLog.logError("Could not start " + jarFile + ": " + e.getMessage());
			return false;
		}
	}
}
