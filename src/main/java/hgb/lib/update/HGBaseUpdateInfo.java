/*
 * The update information read from the update URL.
 */
package hgb.lib.update;

/**
 * Die Update-Informationen.
 */
public class HGBaseUpdateInfo {

	/** The version online. */
	public String updateVersion;

	/** The page to download the new version from. */
	public String downloadUrl;

	/** The URL of the updater application. */
	public String updaterAppUrl;

	/** The URL of the new version's jar or zip file. */
	public String updateUrl;
}
