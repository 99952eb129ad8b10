/*
 * Holds which parts of a map label to show, plus the label font and colour, and persists them
 * through the memento interface. All five display flags start true, and font and colour start from
 * the MapConsts defaults. save writes a "labelFormat" child with the flags and the RGB colour and
 * a nested "font" child with name, size and style; load reads the same keys back, so both must
 * change together. equals and hashCode cover all seven fields.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.IMemento;
import com.evreto.server.core.Memento;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class LabelFormat implements Memento, Serializable {
	private boolean displayTargetID = true;
	private boolean displayTargetName = true;
	private boolean displayObjectName = true;
	private boolean displayLocationName = true;
	private boolean displayState = true;
	private Font font = MapConsts.DEFAULT_LABEL_FONT;
	private Color color = MapConsts.DEFAULT_LABEL_COLOR;
	
	public boolean isDisplayTargetID() {
		return displayTargetID;
	}
	
	/**
	 * Assigning only on change has the same effect as a plain assignment; all five boolean setters
	 * use this form.
	 */
	public void setDisplayTargetID(boolean displayTargetID) {
		if(this.displayTargetID != displayTargetID) {
			this.displayTargetID = displayTargetID;
		}
	}
	
	public boolean isDisplayTargetName() {
		return displayTargetName;
	}
	
	public void setDisplayTargetName(boolean displayTargetName) {
		if(this.displayTargetName != displayTargetName) {
			this.displayTargetName = displayTargetName;
		}
	}
	
	public boolean isDisplayObjectName() {
		return displayObjectName;
	}
	
	public void setDisplayObjectName(boolean displayObjectName) {
		if(this.displayObjectName != displayObjectName) {
			this.displayObjectName = displayObjectName;
		}
	}
	
	public boolean isDisplayLocationName() {
		return displayLocationName;
	}
	
	public void setDisplayLocationName(boolean displayLocationName) {
		if(this.displayLocationName != displayLocationName) {
			this.displayLocationName = displayLocationName;
		}
	}
	
	public boolean isDisplayState() {
		return displayState;
	}
	
	public void setDisplayState(boolean displayState) {
		if(this.displayState != displayState) {
			this.displayState = displayState;
		}
	}
	
	public Font getFont() {
		return font;
	}
	
	/**
	 * Unlike setColor, this accepts null; the dialog always passes a newly built Font.
	 */
	public void setFont(Font font) {
		this.font = font;
	}
	
	public Color getColor() {
		return color;
	}

	/**
	 * A null argument never replaces the current colour.
	 */
	public void setColor(Color color) {
		if(color != null) this.color = color;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Same scheme as Boolean.hashCode, 1231 for true and 1237 for false, folded with the prime
		// 31; a null font or colour contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((color == null) ? 0 : color.hashCode());
		result = prime * result + (displayLocationName ? 1231 : 1237);
		result = prime * result + (displayObjectName ? 1231 : 1237);
		result = prime * result + (displayState ? 1231 : 1237);
		result = prime * result + (displayTargetID ? 1231 : 1237);
		result = prime * result + (displayTargetName ? 1231 : 1237);
		result = prime * result + ((font == null) ? 0 : font.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a plain LabelFormat.
		if (getClass() != obj.getClass())
			return false;
		final LabelFormat other = (LabelFormat)obj;
		if (color == null) {
			if (other.color != null)
				return false;
		} else if (!color.equals(other.color))
			return false;
		if (displayLocationName != other.displayLocationName)
			return false;
		if (displayObjectName != other.displayObjectName)
			return false;
		if (displayState != other.displayState)
			return false;
		if (displayTargetID != other.displayTargetID)
			return false;
		if (displayTargetName != other.displayTargetName)
			return false;
		if (font == null) {
			if (other.font != null)
				return false;
		} else if (!font.equals(other.font))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	protected Object clone() {
		// Builds a fresh object instead of calling super.clone, so Cloneable is not needed; font
		// and colour are rebuilt as new instances.
		LabelFormat copy = new LabelFormat();
		
		copy.displayTargetID = displayTargetID;
		copy.displayTargetName = displayTargetName;
		copy.displayTargetName = displayTargetName;
		copy.displayObjectName = displayObjectName;
		copy.displayLocationName = displayLocationName;
		copy.displayState = displayState;
		// Only name, style and integer size carry over; other Font attributes are not copied.
		copy.font = new Font(font.getName(), font.getStyle(), font.getSize());
		// new Color(int) uses the low 24 bits and sets alpha to 255, so the copy is opaque.
		copy.color = new Color(color.getRGB());
		
		return copy;
	}

	@Override
	public void save(IMemento parent) {
		// Key names written here must match those read in load.
		IMemento node = parent.createChild("labelFormat"); //$NON-NLS-1$
		node.putBoolean("displayTargetID", displayTargetID); //$NON-NLS-1$
		node.putBoolean("displayTargetID", displayTargetID); //$NON-NLS-1$
		node.putBoolean("displayTargetName", displayTargetName); //$NON-NLS-1$
		node.putBoolean("displayObjectName", displayObjectName); //$NON-NLS-1$
		node.putBoolean("displayLocationName", displayLocationName); //$NON-NLS-1$
		node.putBoolean("displayState", displayState); //$NON-NLS-1$
		// Stored as the packed ARGB int from getRGB.
		node.putInteger("color", color.getRGB()); //$NON-NLS-1$
		
		IMemento fontMemento = node.createChild("font"); //$NON-NLS-1$
		fontMemento.putString("name", font.getName()); //$NON-NLS-1$
		fontMemento.putInteger("size", font.getSize()); //$NON-NLS-1$
		fontMemento.putInteger("style", font.getStyle()); //$NON-NLS-1$
	}

	@Override
	public void load(IMemento parent) {
		// Expects the structure written by save; values are looked up by key, so the order of the
		// writes does not matter.
		IMemento node = parent.getChild("labelFormat"); //$NON-NLS-1$
		displayTargetID = node.getBoolean("displayTargetID"); //$NON-NLS-1$
		displayTargetName = node.getBoolean("displayTargetName"); //$NON-NLS-1$
		displayObjectName = node.getBoolean("displayObjectName"); //$NON-NLS-1$
		displayLocationName = node.getBoolean("displayLocationName"); //$NON-NLS-1$
		displayState = node.getBoolean("displayState"); //$NON-NLS-1$
		// The Color(int) constructor drops the alpha byte, so a translucent colour comes back
		// opaque.
		color = new Color(node.getInteger("color")); //$NON-NLS-1$
		
		IMemento fontMemento = node.getChild("font"); //$NON-NLS-1$
		// Font takes style before size while save wrote size before style; lookup by key keeps
		// them apart.
		font = new Font(fontMemento.getString("name"), fontMemento.getInteger("style"), fontMemento.getInteger("size")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}


}
