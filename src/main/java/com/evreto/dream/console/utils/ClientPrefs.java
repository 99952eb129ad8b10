/*
 * Central access to the console's per-user settings, stored in a java.util.prefs node for this
 * class's package, plus an in-memory map of global variables that lasts only while the process
 * runs. The public string constants are the preference keys, and typed getters and setters wrap
 * the node. Helpers encode integer lists as comma-separated text, a location as
 * "longitude,latitude" and a polygon projection as its enum name. allocateRunningIndex hands out a
 * counter that persists across runs.
 */
package com.evreto.dream.console.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.models.PolygonStates;
import com.evreto.server.core.data.ObjectLocation;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;

import org.apache.commons.lang.LocaleUtils;
import org.springframework.util.StringUtils;

public class ClientPrefs {

	public static String ALARM_IGNORE_LIST = "com.evreto.dream.console.alarmIgnoreList";

	public static String RUNNING_INDEX = "com.evreto.dream.console.runningIndex";

	/**
	 * POPUPS
	 */
	public static String ENABLE_SOUND = "com.evreto.dream.console.sound";

	public static String ENABLE_POPUPS = "com.evreto.dream.console.alarmPopups";

	/**
	 * UI
	 */
	public static String TRAY_MINIMIZE = "com.evreto.dream.console.minimizeToTray";

	public static String EXIT_MINIMIZE = "com.evreto.dream.console.exitToTray";

	public static String LOCALE = "com.evreto.dream.console.locale";

	public static String CHECK_UPDATES = "com.evreto.dream.console.checkUpdates";
	
	public static String INSTALLER_CMD = "com.evreto.dream.console.installer";

	/**
	 * Battery
	 */
	public static String HIBERNATE_TIMEOUT = "com.evreto.dream.console.hibernateTimeout";

	public static String SLEEP_TIMEOUT = "com.evreto.dream.console.sleepTimeout";

	/**
	 * TARGETS
	 */
	public static String SHOW_OFFLINE_TARGETS = "com.evreto.dream.console.showOfflineTargets";

	public static String CONTEXT_PROJECTS = "com.evreto.dream.console.contextProjects";

	/**
	 * Saved settings are found by the key string, not the constant name, so changing any of these
	 * strings makes earlier stored values unreachable.
	 */
	public static String LISTEN_TIMEOUT = "com.evreto.dream.console.pollingRate";

	public static String ALLOW_SLEEP = "com.evreto.dream.console.sleepAllowed";

	public static String ENABLE_TARGET_POPUP = "com.evreto.dream.console.targetPopup";

	public static String SHOW_TOOLBAR_LABELS = "com.evreto.dream.console.toolbarLabels";

	public static String SHOW_DECIMAL_POINT = "com.evreto.dream.console.decimals";

	public static String SHOW_TARGET_PRELOAD = "com.evreto.dream.console.showTargetPreload";

	public static String MY_LOCATION = "com.evreto.dream.console.location";

	public static String POLYGON_PROJECTION = "com.evreto.dream.console.polygonProjection";

	public static String STATE_ANIMATIONS = "com.evreto.dream.console.animations";

	/**
	 * MAPOBJECTS
	 */
	public static String MAP_MAX_IMAGE_SIZE_MB = "com.evreto.dream.console.maxImageSize";

	/**
	 * One node per package, so these keys share it with any other class in this package that calls
	 * userNodeForPackage.
	 */
	static Preferences node = Preferences.userNodeForPackage(ClientPrefs.class);

	/**
	 * Held only in memory; nothing here writes it to the preferences node, so values are lost on
	 * exit.
	 */
	static Map<String, Object> global = Maps.newHashMap();
	
	
	public static List<Locale> getSupportedLocales() {
		// Codes in language_country form; LocaleUtils turns each into a Locale, and the returned
		// list keeps this order.
		String locales[] = new String[] {
				"en_US", "de_DE",  "fr_FR", "iw_IL", "ru_RU","es_ES", "pt_PT", "it_IT","zh_CN","ja_JP","tr_TR","ka_GE","nl_NL"
		};
		List<Locale> list = Lists.newArrayList();
		for (String locale : locales) {
			list.add(LocaleUtils.toLocale(locale));
		}
		return list;
	}

	public static String getProperty(String key, String def) {
		return node.get(key, def);
	}

	public static void putProperty(String key, String value) {
		node.put(key, value);
	}

	public static boolean getBoolean(String key, boolean def) {
		return node.getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		node.putBoolean(key, value);
	}

	public static int getInteger(String key, int def) {
		return node.getInt(key, def);
	}

	public static void putInteger(String key, int def) {
		node.putInt(key, def);
	}

	/**
	 * Reads text such as "3,7,12" as [3, 7, 12]; tokenizeToStringArray trims tokens and drops
	 * empty ones, so "3, ,7" gives [3, 7], and a missing key gives an empty list.
	 */
	public static Collection<Integer> getIntegers(String key) {
		try {
			List<Integer> list = Lists.newArrayList();
			String[] split = StringUtils.tokenizeToStringArray(getProperty(key, ""), ",");
			for (String string : split) {
				list.add(Integer.parseInt(string));
			}
			return list;
		} catch (Exception e) {
			return Lists.newArrayList();
		}
	}

	public static void putIntegers(String key, Collection<Integer> collection) {
		// Joined with "," so getIntegers can read it back; a null element is written as "null",
		// which later makes that read return an empty list.
		putProperty(key, StringUtils.collectionToCommaDelimitedString(collection));
	}

	public static void putLocation(String key, ObjectLocation location) {
		// Locale.ROOT keeps a dot as the decimal mark so the comma separator stays unambiguous; %f
		// writes six decimals, e.g. longitude 34.5 and latitude 31.25 are stored as
		// "34.500000,31.250000".
		String value = String.format(Locale.ROOT, "%f,%f", location.getLongitude(0), location.getLatitude(0));
		putProperty(key, value);
	}

	public static ObjectLocation getLocation(String key) {
		String value = getProperty(key, null);
		if (value == null) {
			return null;
		}
		String[] split = StringUtils.split(value, ",");
		// Parses in the same longitude-then-latitude order putLocation writes and uses a fresh ID;
		// a value without a comma or with a non-number throws instead of returning null.
		return new ObjectLocation(new ID(), Double.parseDouble(split[0]), Double.parseDouble(split[1]));
	}

	public static void putPolygonProjection(String key, PolygonStates.Projection p) {
		// A null projection is ignored, leaving any previously stored one in place.
		if (p == null) {
			return;
		}
		putProperty(key, p.name());
	}

	public static PolygonStates.Projection getPolygonProjection(String key, PolygonStates.Projection def) {
		String value = getProperty(key, null);
		if (value == null) {
			return def;
		}
		// A stored name that matches no enum constant falls back to def instead of failing.
		try {
			return PolygonStates.Projection.valueOf(value);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Starts at 1 when nothing is stored; each call returns the stored value and saves the next
	 * one, so successive calls give 1, 2, 3 across restarts.
	 */
	public static int allocateRunningIndex() {
		int index = node.getInt(RUNNING_INDEX, 1);
		node.putInt(RUNNING_INDEX, index + 1);
		return index;
	}

	public static void setGlobalVar(String var, Object value) {
		global.put(var, value);
	}

	public static void setGlobalVars(Map<String, Object> map) {
		global.putAll(map);
	}

	public static boolean isGlobalVar(String var) {
		Object object = global.get(var);
		// Only a stored Boolean counts; a missing entry or the string "true" both give false.
		if (object instanceof Boolean) {
			return (Boolean) object;
		}
		return false;
	}

	public static int getGlobalInt(String var, int def) {
		try {
			// Accepts any value whose toString parses as an int, e.g. Integer 5 or "5"; a missing
			// entry throws on toString, which is caught and yields def, as does non-numeric text.
			Object object = global.get(var);
			return Integer.parseInt(object.toString());
		} catch (Exception e) {
			return def;
		}
	}

	public static Preferences getNode() {
		return node;
	}
}
