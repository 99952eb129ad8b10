package com.evreto.commons.utils;

import com.evreto.server.core.DreamException;
import com.evreto.server.core.Target;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Small shared helpers: time formatting, files, random values and bean checks.
 */
public class Utils {
	/**
	 * Format of time2string when none is given, in date4j tokens.
	 */
	private static final String DEFAULT_TIME_FORMAT = "DD-MM-YYYY hh:mm:ss";

	private static final Random random = new Random();

	/**
	 * Sleeps, returning early (with the interrupt flag set again) when interrupted.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Cuts a text longer than max to max characters ending with "...". Null stays null.
	 */
	public static String abbreviate(String text, int max) {
		return StringUtils.abbreviate(text, max);
	}

	/**
	 * A random whole number from min to max, both included.
	 */
	public static int makeRandom(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Fails when a field marked @CheckInitialized, in the class or its superclasses, is null.
	 */
	public static void checkFieldsInitialized(Object bean) throws DreamException {
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!field.isAnnotationPresent(CheckInitialized.class)) continue;
				try {
					field.setAccessible(true);
					if (field.get(bean) == null) {
						throw new DreamException(String.format("%s.%s is not initialized", c.getSimpleName(), field.getName()));
					}
				} catch (IllegalAccessException e) {
					throw new DreamException(e);
				}
			}
		}
	}

	/**
	 * Parses an XML document from the class path and returns its root element.
	 */
	public static Element readResourceDocument(String resource) throws Exception {
		InputStream in = Utils.class.getResourceAsStream(resource.startsWith("/") ? resource : "/" + resource);
		if (in == null) throw new IOException("resource not found: " + resource);
		try {
			return new SAXReader().read(in).getRootElement();
		} finally {
			in.close();
		}
	}

	public static String getRevisionString() {
		return Revision.getRevision().toString();
	}

	/**
	 * Formats epoch milliseconds with date4j tokens, e.g. "DD MMM YYYY hh:mm", in the zone given
	 * and the default locale.
	 */
	public static String time2string(String format, long millis, TimeZone tz) {
		return DateTime.forInstant(millis, tz).format(format, Locale.getDefault());
	}

	public static String time2string(long millis, TimeZone tz) {
		return time2string(DEFAULT_TIME_FORMAT, millis, tz);
	}

	public static String time2string(long millis) {
		return time2string(DEFAULT_TIME_FORMAT, millis, TimeZone.getDefault());
	}

	/**
	 * Seconds as "hh:mm:ss"; hours go past 24, e.g. 90061 gives "25:01:01".
	 */
	public static String sec2time(long seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * The first millisecond of the date's day, in the default time zone.
	 */
	public static long getDayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * The last millisecond of the date's day, in the default time zone.
	 */
	public static long getDayEnd(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getDayStart(date));
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis() - 1;
	}

	/**
	 * Every time zone the JVM knows, ordered by offset, then by ID.
	 */
	public static List<TimeZone> tz2List() {
		List<TimeZone> list = new ArrayList<TimeZone>();
		for (String id : TimeZone.getAvailableIDs()) list.add(TimeZone.getTimeZone(id));
		Collections.sort(list, new Comparator<TimeZone>() {
			@Override
			public int compare(TimeZone a, TimeZone b) {
				int c = Integer.compare(a.getRawOffset(), b.getRawOffset());
				return c != 0 ? c : a.getID().compareTo(b.getID());
			}
		});
		return list;
	}

	/**
	 * E.g. "(GMT+02:00) Asia/Jerusalem".
	 */
	public static String tz2display(TimeZone tz) {
		int minutes = Math.abs(tz.getRawOffset()) / 60000;
		return String.format("(GMT%s%02d:%02d) %s", tz.getRawOffset() < 0 ? "-" : "+", minutes / 60, minutes % 60, tz.getID());
	}

	/**
	 * Orders targets by name, ignoring case.
	 */
	public static void sortTargets(List<Target> targets) {
		Collections.sort(targets, new Comparator<Target>() {
			@Override
			public int compare(Target a, Target b) {
				return StringUtils.defaultString(a.getName()).compareToIgnoreCase(StringUtils.defaultString(b.getName()));
			}
		});
	}

	/**
	 * E.g. 1500000 bytes gives "1.5 MB" with SI units (1000) and "1.4 MiB" with binary units
	 * (1024).
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Extracts a zip file into a directory, creating the directory and the entries' folders.
	 */
	public static void unzipDir(String zipFile, String destDir) throws IOException {
		File dest = new File(destDir);
		dest.mkdirs();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
				File file = new File(dest, entry.getName());
				if (!file.getCanonicalFile().toPath().startsWith(dest.getCanonicalFile().toPath())) {
					throw new IOException("zip entry outside destination directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					IOUtils.copy(zin, out);
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}
	}
}
