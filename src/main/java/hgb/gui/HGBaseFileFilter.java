/*
 * A file chooser filter for a list of file extensions, compared without regard to case; folders
 * always pass so the user can browse.
 */
package hgb.gui;

import hgb.lib.HGBaseFileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Dateifilter fuer Dateiendungen.
 */
public class HGBaseFileFilter extends FileFilter {

	private final List<String> extensions = new ArrayList<>();
	private String description = "";

	public void addExtension(String extension) {
		extensions.add(extension);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		String extension = HGBaseFileTools.getFileExtension(file);
		return file.isDirectory() || extensions.stream().anyMatch(extension::equalsIgnoreCase);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
