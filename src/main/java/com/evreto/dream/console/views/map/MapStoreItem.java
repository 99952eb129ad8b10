package com.evreto.dream.console.views.map;

import com.evreto.server.core.data.Artefact;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One stored map of the map store list: the artefact that holds it. Replacing the artefact (a
 * rename or a reload) tells the listeners, so the list shows the new data.
 */
public class MapStoreItem
{
	private Artefact art;
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	public MapStoreItem(Artefact art, PropertyChangeListener listener)
	{
		this.art = art;
		if (listener != null)
		{
			addPropertyChangeListener(listener);
		}
	}

	public Artefact getArt()
	{
		return art;
	}

	public void setArt(Artefact art)
	{
		Artefact old = this.art;
		this.art = art;
		support.firePropertyChange("art", old, art);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		support.addPropertyChangeListener(listener);
	}

	@Override
	public String toString()
	{
		return art != null ? art.getName() : "";
	}
}
