/*
 * Shared colour constants for the console's backgrounds, icons and threshold shading. They are
 * public static but not final, so reassigning one changes it for every user of this class.
 */
package com.evreto.dream.console.utils;

import java.awt.Color;

import javax.swing.UIManager;

public class Colors {

	// BACKGROUNDS
	public static Color B_NONE = new Color(255, 255, 255, 0);
	
	/**
	 * Alpha 1 of 255 is visually near invisible, yet unlike B_NONE it is not fully transparent.
	 */
	public static Color B_TRANSPARENT = new Color(255, 255, 255, 1);
	
	public static Color B_GREEN1 = new Color(242, 255, 229);
	
	public static Color B_GREEN2 = new Color(229, 255, 229); //mint
	
	public static Color B_GREEN3 = new Color(229, 255, 242); //misty
	
	public static Color DARK_GREEN = new Color(0, 124, 0);
	
	public static Color B_BLUE1 = new Color(229, 255, 255);
	
	public static Color B_BLUE2 = new Color(229, 242, 255); //honey suckle
	
	public static Color B_BLUE3 = new Color(229, 229, 255);
	
	public static Color B_BLUE4 = new Color(222, 222, 244); // iris

	public static Color B_BLUE5 = new Color(111,167,219);

	public static Color B_BLUE6 = new Color(131,157,235);
	
	/**
	 * Same RGB as B_BLUE6 with alpha 75 of 255, roughly 29% opaque.
	 */
	public static Color B_BLUE7 = new Color(131,157,235,75);
	
	public static Color B_PINK1 = new Color(255, 242, 229);
	
	public static Color B_PINK2 = new Color(255, 204, 255); //cotton candy
	
	public static Color B_PINK3 = new Color(255, 204, 204);
	
	public static Color B_YELLOW1 = new Color(255, 255, 204);
	
	public static Color B_YELLOW2 = new Color(255, 255, 150);
	
	public static Color B_YELLOW3 = new Color(255, 255, 100);
	
	public static Color B_GRAY1 = new Color(235, 233, 230);
	
	public static Color B_GRAY2 = new Color(240, 240, 240);
	
	public static Color B_GRAY3 = new Color(90, 90, 90);
	
	public static Color B_BROWN1 = new Color(227, 213, 187);
	
	//ICONS
	public static Color ICON_PLAIN = new Color(90, 90, 90);
	
	/**
	 * Read from the look and feel once, when the class loads, so a look and feel installed later
	 * does not change it; it is null if that key holds no colour.
	 */
	public static Color ICON_DISABLED = UIManager.getColor("Button.disabledText");
	
	public static Color ICON_WATER = new Color(10 ,90,180);
	
	public static Color ICON_FERT = new Color(0,100, 0);
	
	public static Color ICON_PROBLEM = new Color(180, 0, 0);
	
	/**
	 * The three threshold colours reuse the standard orange, green and red at alpha 85 of 255, so
	 * each is one third opaque.
	 */
	public static Color THRESHOLD_LOW = new Color(Color.ORANGE.getRed(), Color.ORANGE.getGreen(), Color.ORANGE.getBlue(), 85);
	
	public static Color THRESHOLD_NORMAL = new Color(Color.GREEN.getRed(), Color.GREEN.getGreen(), Color.GREEN.getBlue(), 85);
	
	public static Color THRESHOLD_HIGH = new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 85);
}
