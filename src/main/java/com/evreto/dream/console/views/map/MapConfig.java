/*
 * Holds the display settings of one map and tells listeners when the label format, label
 * visibility or animation flag changes. Those three setters fire only when the value really
 * differs. Each fires a named property with null old and new values, which PropertyChangeSupport
 * still delivers, so listeners get no values from the event itself. save and load both work
 * through a "config" child memento.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.IMemento;
import com.evreto.server.core.Memento;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class MapConfig implements Memento, Serializable {

	private LabelFormat 	labelFormat = new LabelFormat();
	private boolean 		labelVisible = true;
	private Color 			backgroundColor;
	private boolean 		isTopographic;
	private double 			scaleFactor = 1.0;
	private boolean 		animationEnabled = true;
	
	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	
	public static final String PROPERTY_LABEL_FORMAT_UPDATE = "LabelFormatUpdate";
	public static final String PROPERTY_LABEL_VISIBLE_UPDATE = "LabelVisibleUpdate";
	public static final String PROPERTY_ANIM_ENABLE_UPDATE = "AnimationEnableUpdate";
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
	
	public void removeAllListeners() {
		// Loops over the returned array, so removing listeners while looping doesn't disturb the
		// loop.
		for( PropertyChangeListener l: support.getPropertyChangeListeners()) {
			support.removePropertyChangeListener(l);
		}
	}
	
	public LabelFormat getLabelFormat() {
		// A copy is handed out, so callers can't alter the stored format without going through
		// setLabelFormat and its event.
		return (LabelFormat) labelFormat.clone();
	}
	
	public void setLabelFormat(LabelFormat labelFormat) {
		// Equality decides whether listeners are told, and the object passed in is stored itself,
		// not a copy.
		if ( !this.labelFormat.equals(labelFormat) ) {
			this.labelFormat = labelFormat;
			support.firePropertyChange( PROPERTY_LABEL_FORMAT_UPDATE, null, null );
		}
	}
	
	public boolean isLabelVisible() {
		return labelVisible;
	}

	public void setLabelVisible(boolean labelVisible) {
		if ( this.labelVisible != labelVisible ) {
			this.labelVisible = labelVisible;
			support.firePropertyChange( PROPERTY_LABEL_VISIBLE_UPDATE, null, null );
		}
	}
	
	public boolean isAnimationEnabled() {
		return animationEnabled;
	}
	
	public void setAnimationEnabled(boolean enableAnimation) {
		if ( animationEnabled != enableAnimation ) {
			animationEnabled = enableAnimation;
			support.firePropertyChange( PROPERTY_ANIM_ENABLE_UPDATE, null, null );
		}
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * The background colour, topographic flag and scale factor change silently, with no event.
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isTopographic() {
		return isTopographic;
	}

	public void setTopographic(boolean isTopographic) {
		this.isTopographic = isTopographic;
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	@Override
	public void save(IMemento parent) {
		IMemento node = parent.createChild( "config" );
		node.putBoolean("labelVisible", labelVisible);
		if ( backgroundColor != null ) {
			node.putInteger("backgroundColor", backgroundColor.getRGB());
		}
		labelFormat.save(node);
		
		// Stored as a float, so the double can lose precision on a round trip; 1.0 comes back
		// exactly.
		node.putFloat("scaleFactor", (float)scaleFactor);

	}

	@Override
	public void load(IMemento parent) {
		IMemento config = parent.getChild( "config" );
		
		// load assigns fields directly, so no change events fire; backgroundColor and scaleFactor
		// keep their current values when their keys are absent.
		labelVisible = config.getBoolean("labelVisible");
		
		Integer rgb = config.getInteger("backgroundColor");
		if ( rgb != null ) setBackgroundColor(new Color(rgb));
		
		labelFormat.load(config);
	
		Float value = config.getFloat("scaleFactor");
		if ( value != null ) scaleFactor = value.floatValue();
	}
	
	
}
