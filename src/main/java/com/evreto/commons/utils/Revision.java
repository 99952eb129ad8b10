package com.evreto.commons.utils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A software revision "major.minor.build", e.g. "4.2.310". Client and server are compatible when
 * their major and minor numbers match. 0.0.0 stands for an unknown revision.
 */
public class Revision implements Serializable, Comparable<Revision> {
	private static final Pattern FORMAT = Pattern.compile("^\\s*(\\d+)\\.(\\d+)(?:\\.(\\d+))?");
	private static final Revision UNKNOWN = new Revision(0, 0, 0);
	private static Revision mine;

	private int major;
	private int minor;
	private int build;

	public Revision(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	/**
	 * Reads "major.minor[.build]"; text after the numbers, such as "-beta", is ignored. Null or
	 * text that does not start with a revision gives the unknown revision.
	 */
	public static Revision parse(String text) {
		if (text == null) return UNKNOWN;
		Matcher m = FORMAT.matcher(text);
		if (!m.find()) return UNKNOWN;
		try {
			return new Revision(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
					m.group(3) != null ? Integer.parseInt(m.group(3)) : 0);
		} catch (NumberFormatException e) {
			return UNKNOWN;
		}
	}

	public static Revision getUnknown() {
		return UNKNOWN;
	}

	/**
	 * This client's own revision, from the Implementation-Version of its jar manifest; unknown
	 * when run outside a built jar.
	 */
	public static synchronized Revision getRevision() {
		if (mine == null) {
			mine = parse(Revision.class.getPackage().getImplementationVersion());
		}
		return mine;
	}

	public int getMajor() {
		return major;
	}

	/**
	 * Orders by major, minor, then build.
	 */
	@Override
	public int compareTo(Revision o) {
		int c = compareMinor(o);
		return c != 0 ? c : Integer.compare(build, o.build);
	}

	/**
	 * Compares major and minor only; 0 means the two are compatible.
	 */
	public int compareMinor(Revision o) {
		int c = Integer.compare(major, o.major);
		return c != 0 ? c : Integer.compare(minor, o.minor);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Revision && compareTo((Revision) o) == 0;
	}

	@Override
	public int hashCode() {
		return (major * 1000 + minor) * 100000 + build;
	}

	@Override
	public String toString() {
		return String.format("%d.%d.%d", major, minor, build);
	}
}
