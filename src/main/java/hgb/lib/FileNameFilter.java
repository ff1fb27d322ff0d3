/*
 * Accepts the files with one given name, wherever they lie.
 */
package hgb.lib;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter fuer Dateien mit einem bestimmten Namen.
 */
public class FileNameFilter implements FileFilter {

	private final String fileName;

	public FileNameFilter(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public boolean accept(File file) {
		return file.getName().equals(fileName);
	}
}
