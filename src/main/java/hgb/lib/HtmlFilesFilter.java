/*
 * Accepts the HTML files (".html", in any case) of a folder listing.
 */
package hgb.lib;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Filter fuer HTML-Dateien.
 */
public class HtmlFilesFilter implements DirectoryStream.Filter<Path> {

	@Override
	public boolean accept(Path entry) {
		return Files.isRegularFile(entry) && entry.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".html");
	}
}
