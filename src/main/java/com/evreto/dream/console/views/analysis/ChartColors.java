/*
 * Supplies chart colors in three ways: per-type colors read from user preferences with built-in
 * defaults, per-recipe colors that fall back to a rotating palette, and fixed colors for program,
 * valve and sensor states. Object IDs are mapped to a type or a recipe and then resolved through
 * the same preference lookups. The "2" variants return a darker shade of the same color.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;

import java.awt.Color;
import java.util.Map;
import java.util.prefs.Preferences;

public class ChartColors {
	public enum Type {
		WATER, F1, F2, F3, F4, F5, F6, N, P, K, RAIN, EVAPO, WBALANCE
	};

	private Map<Type, Color> defaults;
	/**
	 * Index of the next palette entry handed out by pick(); it wraps to 0 after the last of the 11
	 * colors.
	 */
	private int current;
	private Color[] defaultColors = new Color[] { Color.red, new Color(76, 106, 76), Color.blue, Color.magenta, Color.darkGray, Color.black, Color.cyan,
			Color.green, Color.orange, Color.pink, Color.yellow };

	public ChartColors() {
		defaults = Maps.newTreeMap();
		defaults.put(Type.WATER, new Color(51, 102, 255));
		defaults.put(Type.WBALANCE, new Color(76, 122, 175));
		defaults.put(Type.RAIN, new Color(123, 166, 255));
		defaults.put(Type.EVAPO, new Color(255, 102, 102));
		defaults.put(Type.F1, Color.RED);
		defaults.put(Type.F2, Color.GREEN);
		defaults.put(Type.F3, Color.PINK);
		defaults.put(Type.F4, Color.MAGENTA);
		defaults.put(Type.F5, Color.CYAN);
		defaults.put(Type.F6, Color.ORANGE);
		defaults.put(Type.N, Color.CYAN);
		defaults.put(Type.P, Color.GREEN);
		defaults.put(Type.K, Color.ORANGE);
	}

	public Color getColor(Type type) {
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		// The key uses the enum ordinal, so reordering Type changes which stored color each type
		// reads. A missing key means nothing is stored.
		int rgb = prefs.getInt("color-" + type.ordinal(), -1);
		// getInt cannot tell a stored -1 from a missing key, so the raw string is checked instead.
		// A stored value is the signed ARGB int: red is saved as -65536, and decoding that string
		// keeps only the low 24 bits, 0xFF0000, so the returned color is opaque.
		if (prefs.get("color-" + type.ordinal(), null) == null) {
			return defaults.get(type);
		}
		return Color.decode(Integer.toString(rgb));
	}

	public Color getColor2(Type type) {
		return getColor(type).darker();
	}

	public void setColor(Type type, Color color) {
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		prefs.putInt("color-" + type.ordinal(), color.getRGB());
	}

	public Color getRecipeColor(String recipeName) {
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		int rgb = prefs.getInt("color-recipe-" + recipeName, -1);
		// A recipe with no stored color gets the next palette entry, and that entry is not saved,
		// so repeated calls can return different colors.
		if (prefs.get("color-recipe-" + recipeName, null) == null) {
			return pick();
		}
		return Color.decode(Integer.toString(rgb));
	}

	public void setRecipeColor(String recipeName, Color color) {
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		prefs.putInt("color-recipe-" + recipeName, color.getRGB());
	}

	public Color getColor(ID objectID) {
		if (objectID == null || objectID.getType() == null) {
			return Color.darkGray;
		}
		switch (objectID.getType()) {
		case VALVE:
		case WATERMETER:
		case CROP:
		case PLOT:
			return getColor(Type.WATER);
		case FERT:
		case FERTMETER:
			int fertPosition = Helper.getPosition(objectID);
			// F1 to F6 are consecutive, so position 0 maps to F1 and position 2 to F3. A result
			// outside F1 to F6 returns nothing here and continues into the FERTRECIPE case, which
			// uses the ID's sid as the recipe name.
			int ordinal = Type.F1.ordinal() + fertPosition;
			if (ordinal <= Type.F6.ordinal() && ordinal > 0) {
				return getColor(Type.values()[ordinal]);
			}
		case FERTRECIPE:
			return getRecipeColor(objectID.getSid());
		default:
			return Color.darkGray;
		}
	}

	public Color getColor(ProgramState state) {
		switch(state) {
		case RUNNING_WITH_PROBLEMS:
		case CYCLING_ERROR:
		case FINISHED_WITH_PROBELMS:
		case NOT_READY:
		case FROZEN:
			return Color.RED.darker();
		case FINISHED_WITH_LEFT:
		case INCOMPLETE:
			return Colors.B_YELLOW2;
		default:
			return Color.GREEN.darker().darker();
		
		}
	}
	public Color getColor(SequenceValveState state) {
		switch(state) {
		case CLOSED:
			// These state colors read the built-in defaults directly and ignore any colors stored
			// in preferences.
			return defaults.get(Type.WBALANCE);
		default:
			return Color.RED.darker();
		}
	}
	
	public Color getColor(SensorType st) {
		switch(st) {
		case DAILY_RAIN:
			return defaults.get(Type.RAIN);
		case EVAPOTRANSPIRATION:
			return defaults.get(Type.EVAPO);
		default:
			return defaults.get(Type.WATER);
		}
	}
	public Color getColor2(ID objectID) {
		return getColor(objectID).darker();
	}

	public Color getColorN() {
		return getColor(Type.N);
	}

	public Color getColorN2() {
		return getColor2(Type.N);
	}

	public Color getColorP() {
		return getColor(Type.P);
	}

	public Color getColorP2() {
		return getColor2(Type.P);
	}

	public Color getColorK() {
		return getColor(Type.K);
	}

	public Color getColorK2() {
		return getColor2(Type.K);
	}
	

	public Color pick() {
		if (current == defaultColors.length) {
			current = 0;
		}
		return defaultColors[current++];
	}

}
