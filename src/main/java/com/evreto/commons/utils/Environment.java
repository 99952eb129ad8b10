package com.evreto.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * The program's home directory and its settings. load() is given the home directory at start;
 * until then the working directory is home and every setting reads its default. Below home:
 * settings.properties, images/, maps/, temp/ and logs/.
 */
public class Environment {
	private static final String SETTINGS_FILE = "settings.properties";

	private static String home = new File(System.getProperty("user.dir")).getAbsolutePath();
	private static final Properties settings = new Properties();

	/**
	 * Sets the home directory and loads its settings file, when there is one.
	 */
	public static synchronized void load(String homeDirectory) throws IOException {
		home = new File(homeDirectory).getAbsolutePath();
		settings.clear();
		File file = new File(home, SETTINGS_FILE);
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Writes every setting to the settings file of the home directory.
	 */
	public static synchronized void save() throws IOException {
		File file = new File(home, SETTINGS_FILE);
		FileUtils.forceMkdir(file.getParentFile());
		OutputStream out = new FileOutputStream(file);
		try {
			settings.store(out, "settings");
		} finally {
			out.close();
		}
	}

	public static String getHomeDirectory() {
		return home;
	}

	public static String getString(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue);
	}

	public static void setString(String key, String value) {
		settings.setProperty(key, value);
	}

	/**
	 * A missing or non-numeric value gives the default.
	 */
	public static int getInteger(String key, int defaultValue) {
		try {
			return Integer.parseInt(settings.getProperty(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long getLong(String key, long defaultValue) {
		try {
			return Long.parseLong(settings.getProperty(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Only "true" in any case reads as true; a missing value gives the default.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = settings.getProperty(key);
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	public static String getImagesDirectoryName() {
		return home + File.separator + "images";
	}

	public static String getMapsDirectoryName() {
		return home + File.separator + "maps";
	}

	/**
	 * The temporary directory, created when missing.
	 */
	public static String getTempDirectory() {
		File dir = new File(home, "temp");
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * Empties the temporary directory; files that cannot be deleted are left.
	 */
	public static void cleanTempDirectory() {
		for (File file : new File(getTempDirectory()).listFiles()) {
			FileUtils.deleteQuietly(file);
		}
	}

	/**
	 * A new, not yet existing file with a random name in the temporary directory.
	 */
	public static File makeRandomTempFile() {
		return new File(getTempDirectory(), UUID.randomUUID() + ".tmp");
	}

	/**
	 * The installer's response file, which holds the answers of the first installation and is
	 * handed to the installer on an update.
	 */
	public static String getInstallerResponseFileName() {
		return home + File.separator + ".install4j" + File.separator + "response.varfile";
	}

	/**
	 * Makes a log file in the logs directory of home, fed by the root logger so every class
	 * logs into it, and returns the logger of the given name.
	 */
	public static Logger makeLoger(String name, String fileName) throws IOException {
		RollingFileAppender appender = new RollingFileAppender(
				new PatternLayout("%d{ISO8601} %-5p [%t] %c{1} - %m%n"),
				home + File.separator + "logs" + File.separator + fileName);
		appender.setMaxFileSize("10MB");
		appender.setMaxBackupIndex(5);
		Logger.getRootLogger().addAppender(appender);
		return Logger.getLogger(name);
	}
}
