package com.evreto.dream.console.utils;

import com.evreto.commons.types.ID;
import com.evreto.server.core.DeviceObject;

import java.awt.Color;
import java.util.prefs.Preferences;

public class ColorPicker {
	
	/**
	 * Index of the next default color; it goes back to 0 after the last one. Each instance cycles
	 * on its own.
	 */
	private int current;
	
	private Color[] defaultColors = new Color[] {Color.red, new Color(76, 106, 76), Color.blue, Color.magenta, Color.darkGray};
	
	/**
	 * pick next color 
	 */
	public Color pick() {
		if (current == this.defaultColors.length) {
			current = 0;
		}
		return this.defaultColors[current++];
	}
	
	/**
	 * pick a saved color for this deviceObject, if any
	 * if no saved color is found, pick the next color
	 */
	public Color pick(ID objectID) {
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		// A missing key means no color was saved for this uid.
		if (prefs.get("color-" + objectID.getUid(), null) == null) {
			return pick();
		}
		int rgb = prefs.getInt("color-" + objectID.getUid(), -1);
		// Alpha is not restored: decode keeps only the low 24 bits, so the color comes back
		// opaque.
		return Color.decode(Integer.toString(rgb)); 
	}
	
	/**
	 * pick a saved color for this deviceObject, if any
	 * if no saved color is found, pick the next color
	 */
	public Color pick(DeviceObject object) {
		// A null object falls back to the rotation instead of failing.
		if (object == null) {
			return pick();
		}
		return pick(object.getId());
	}
	
	
	/**
	 * save a color for this deviceObject
	 */
	public void put(ID objectID, Color color) {
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		prefs.putInt("color-" + objectID.getUid(), color.getRGB());
	}
	
	/**
	 * save a color for this deviceObject
	 */
	public void put(DeviceObject object, Color color) {
		if (object == null) {
			return;
		}
		put(object.getId(), color);
	}

}
