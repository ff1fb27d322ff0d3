/*
 * File helpers: the working and execution locations, folder listings and searches, file name
 * parts, quiet closing, deleting, downloading and zip extraction.
 */
package hgb.lib;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Hilfsfunktionen fuer Dateien.
 */
public final class HGBaseFileTools {

	private HGBaseFileTools() {
	}

	public static String getCurrentDir() {
		return System.getProperty("user.dir");
	}

	/**
	 * Listet die Eintraege eines Ordners.
	 * 
	 * @param folder der Ordner.
	 * @param filter der Filter fuer die Eintraege.
	 * @param sort   true, um die Eintraege ohne Beachtung der Gross-/Kleinschreibung zu sortieren.
	 * @return die Eintraege, oder null, wenn der Ordner nicht gelesen werden konnte.
	 */
	public static Vector<Path> getFolderEntries(Path folder, DirectoryStream.Filter<Path> filter, boolean sort) {
		Vector<Path> entries = new Vector<>();
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, filter)) {
			stream.forEach(entries::add);
		} catch (IOException e) {
			HGBaseLog.logError(e.getMessage());
			return null;
		}
		if (sort) {
			entries.sort((a, b) -> a.getFileName().toString().compareToIgnoreCase(b.getFileName().toString()));
		}
		return entries;
	}

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				HGBaseLog.logWarn(e.getMessage());
			}
		}
	}

	/**
	 * Schliesst eine Zip-Datei.
	 * 
	 * @param file     die Zip-Datei, darf null sein.
	 * @param logError true, wenn ein Fehler protokolliert werden soll.
	 */
	public static void closeZipFile(ZipFile file, boolean logError) {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				if (logError) {
					HGBaseLog.logError(e.getMessage());
				}
			}
		}
	}

	public static void deleteFileNowOrOnExit(File file) {
		if (!file.delete()) {
			file.deleteOnExit();
		}
	}

	/**
	 * Loescht einen Ordner mit seinem ganzen Inhalt.
	 * 
	 * @param folder der Ordner.
	 */
	public static void deleteFolder(File folder) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		deleteFileNowOrOnExit(folder);
	}

	/**
	 * Laedt eine Datei von einer URL.
	 * 
	 * @param url      die Quelle.
	 * @param destFile der Pfad der Zieldatei.
	 * @throws IOException wenn die URL ungueltig ist oder das Laden scheitert.
	 */
	public static void downloadFile(String url, String destFile) throws IOException {
		try (InputStream in = toURL(url).openStream()) {
			Files.copy(in, Path.of(destFile), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static URL toURL(String url) throws IOException {
		try {
			return new URI(url).toURL();
		} catch (URISyntaxException | IllegalArgumentException e) {
			throw new java.net.MalformedURLException(e.getMessage());
		}
	}

	/**
	 * Entpackt die vom Filter angenommenen Dateien einer Zip-Datei und schliesst sie.
	 * 
	 * @param zipFile      die Zip-Datei.
	 * @param targetFolder der Zielordner.
	 * @param filter       der Filter fuer die Zieldateien.
	 * @return die Anzahl der entpackten Dateien.
	 * @throws IOException wenn das Entpacken scheitert.
	 */
	public static int extractZipFile(ZipFile zipFile, File targetFolder, FileFilter filter) throws IOException {
		int count = 0;
		try (zipFile) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(targetFolder, entry.getName());
				if (!entry.isDirectory() && filter.accept(target)) {
					target.getParentFile().mkdirs();
					try (InputStream in = zipFile.getInputStream(entry)) {
						Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Gibt die JAR-Datei oder den Ordner zurueck, aus dem die Klasse des Objekts geladen wurde.
	 * 
	 * @param object das Objekt.
	 * @return die Datei, oder null, wenn sie nicht bestimmt werden kann.
	 */
	public static File getExecutionFile(Object object) {
		try {
			return new File(object.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Gibt die Dateiendung ohne Punkt zurueck, z.B. "jar" fuer "http://host/a.b/app.jar".
	 * 
	 * @param path der Pfad oder die URL.
	 * @return die Endung, oder ein leerer Text.
	 */
	public static String getFileExtension(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}

	/**
	 * Gibt den Dateinamen eines Pfads zurueck.
	 * 
	 * @param path          der Pfad.
	 * @param withExtension false, um die Endung abzuschneiden.
	 * @return der Dateiname.
	 */
	public static String getFileName(String path, boolean withExtension) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return withExtension || dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * Sucht eine Datei in einem Ordner.
	 * 
	 * @param folder    der Ordner.
	 * @param fileName  der gesuchte Dateiname.
	 * @param recursive true, um auch in Unterordnern zu suchen.
	 * @return der absolute Pfad der Datei, oder null.
	 */
	public static String searchFile(File folder, String fileName, boolean recursive) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isFile() && child.getName().equals(fileName)) {
					return child.getAbsolutePath();
				}
				String found = recursive && child.isDirectory() ? searchFile(child, fileName, true) : null;
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
