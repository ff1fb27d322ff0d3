/*
 * An application version such as "1.2.0" or the timestamp "20190826200500". Versions compare part
 * by part (split at dots, dashes and underscores): numbers by value, other parts as text, and a
 * missing part counts as 0.
 */
package hgb.lib;

import java.math.BigInteger;

/**
 * Eine Versionsangabe.
 */
public class HGBaseVersion implements Comparable<HGBaseVersion> {

	private final String version;

	public HGBaseVersion(String version) {
		this.version = version == null ? "" : version.trim();
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Vergleicht zwei Versionen.
	 * 
	 * @return -1, wenn diese Version aelter ist, 0 bei Gleichheit, 1 wenn sie neuer ist.
	 */
	@Override
	public int compareTo(HGBaseVersion other) {
		String[] mine = version.split("[.\\-_]");
		String[] theirs = other.version.split("[.\\-_]");
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			String a = i < mine.length && !mine[i].isEmpty() ? mine[i] : "0";
			String b = i < theirs.length && !theirs[i].isEmpty() ? theirs[i] : "0";
			int result;
			if (a.matches("\\d+") && b.matches("\\d+")) {
				result = new BigInteger(a).compareTo(new BigInteger(b));
			} else {
				result = a.compareTo(b);
			}
			if (result != 0) {
				return result < 0 ? -1 : 1;
			}
		}
		return 0;
	}
}
