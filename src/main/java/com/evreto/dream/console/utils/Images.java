/*
 * Declares the icon service the console codes against: callers pass either a string key from
 * ImageKeys or a domain value such as an ID, device, user, locale, event or perspective, and get
 * back an Icon or ImageIcon. Overloads with size, Color or boolean parameters pick a variant of
 * the icon the key or value names. Members without the public modifier are still public because
 * they are declared in an interface.
 */
package com.evreto.dream.console.utils;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SiteType;
import com.evreto.controllers.dream.types.ConditionState;
import com.evreto.controllers.dream.types.ConditionType;
import com.evreto.controllers.dream.types.ProgramActivationType;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.dream.console.GadgetType;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.anim.AnimatedIcon;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.server.core.Device;
import com.evreto.server.core.User;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Color;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Images.java: Unified icon set. Icon keys are declared in {@link ImageKeys}.
 */

public interface Images {
	/**
	 * 16 matches the size field found in almost every font key of ImageKeys.
	 */
	public static final int DEFAULT_SIZE=16; 

	public AnimatedIcon  getAnimatedIcon(String key);
	
	public ImageIcon  	 getImage(String key);
	/**
	 * Size and colour arrive here as separate arguments, whereas a font key also carries them
	 * inside its string.
	 */
	public ImageIcon 	 getImageIcon(String key, int size, Color color);

	ImageIcon 	 		 getSymbolFor(ObjectType type);
	ImageIcon 	 		 getSymbolFor(ID id);

	public Icon 		 morph(Icon icn, int size, Color color);

	public Icon 		 getIcon(String name); 
	public Icon 		 getIcon(String name, int size, Color color);
	/**
	 * Overload choice: getIcon(name) binds to the one-argument method, since Java tries
	 * non-varargs matches first; getIcon(name, 24) binds here with size {24}; getIcon(name, 16,
	 * color) binds to the Color overload.
	 */
	public Icon 		 getIcon(String name, int... size);

	public Icon 		 getDisabledIcon(String name, int size);
	public Icon 		 getDisabledIcon(String name);

	
	public Icon 		 getIconFor(ID id);
	public Icon 		 getIconFor(ObjectType type);
	public Icon 		 getIconFor(ObjectType type, int size);
	
	/**
	 * A call with one boolean selects this overload and one with two booleans the next, so keep
	 * the argument order off, or isOn then online, in mind when calling.
	 */
	public Icon 		 getIconFor(DeviceType type, int size, boolean off);
	public Icon 		 getIconFor(DeviceType type, int size, boolean isOn, boolean online);
	
	public Icon 		 getIconFor(ID id, int size);
	public Icon 		 getIconFor(Device d, int size);
	
	public Icon 		 getIconFor(SiteType type);
	public Icon 		 getIconFor(ConditionType type);
	public Icon 		 getIconFor(ConditionState type);
	
	public Icon 		 getIconFor(SystemEventSeverity severity);
	public Icon 		 getIconFor(SystemEventFacility facility);

	public Icon 		 getIconFor(User u);
	public Icon 		 getIconFor(Locale l);
	public Icon			 getIconFor(ConnectivityEvent event); 
	public Icon 		 getIconFor(Perspective view);
	public Icon 		 getIconFor(Perspective view, int size);
	public Icon 		 getIconFor(AnalysisType type, int size);
	public Icon 		 getIconFor(GadgetType type, int size);
	Icon getIconFor(ProgramActivationType type);

	Icon getIconFor(SiteType type, int size);
}
