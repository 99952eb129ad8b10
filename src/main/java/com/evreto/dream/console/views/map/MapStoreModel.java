package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.server.core.data.Artefact;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

public class MapStoreModel extends AbstractListModel
{
	private List<MapStoreItem> maps = Lists.newArrayList();
	
	/**
	 * Listener to maps changes
	 */
	private PropertyChangeListener itemListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent e)
		{
			// propagate model contents changed
			int index = maps.indexOf((MapStoreItem)e.getSource());
			fireContentsChanged(this, index, index);
		}
	};
	
	
	
	@Override
	public int getSize()
	{
		return maps.size();
	}

	
	@Override
	public Object getElementAt(int index)
	{
		return maps.get(index);
	}


	/**
	 * Adds a map for the given artefact to the model and returns the reference to the new created item
	 */
	public MapStoreItem addNewMap(Artefact art)
	{
		MapStoreItem item = new MapStoreItem(art, itemListener);
		int index = maps.size();
		maps.add(item);
		fireIntervalAdded(this, index, index);
		return item;
	}
	
	
	/**
	 * Removes the item that was deleted
	 */
	public void removeMap(MapStoreItem item)
	{
		int mapIndex = maps.indexOf(item);
		if(mapIndex == -1)
		{
			throw new IllegalArgumentException("Failed to find map:" + item);
		}
		maps.remove(mapIndex);
		fireIntervalRemoved(this, mapIndex, mapIndex);
	}
	
	
	/**
	 * Gets all {@link MapStoreItem} of the model
	 */
	public List<MapStoreItem> getAllMaps()
	{
		// Returns a copy, so callers may remove maps from the model while iterating the result.
		return Lists.newArrayList(maps);
	}


	/**
	 * Sets the list of maps
	 */
	public void setMaps(List<Artefact> arts)
	{
		// Items are matched by the Artefact's equals and hashCode. Artefacts already listed keep
		// their MapStoreItem instance and get the new artefact data.
		Map<Artefact,MapStoreItem> hash = Maps.newHashMap();
		
		for(MapStoreItem item : maps)
		{
			hash.put(item.getArt(), item);
		}

		// The last index of the old contents, or -1 when empty. For example, 3 items yield a
		// removal event for 0..2, and none is fired for an empty list.
		int size = maps.size()-1;
		maps.clear();
		if(size>=0)
		{
			fireIntervalRemoved(this, 0, size);
		}
		
		for(Artefact art : arts)
		{
			MapStoreItem item = hash.get(art);
			if(item!=null)
			{
				// reuse the item
				item.setArt(art);
			}
			else
			{
				item = new MapStoreItem(art, itemListener);
			}
			maps.add(item);
		}
		
		if(!maps.isEmpty())
		{
			fireIntervalAdded(this, 0, maps.size()-1);
		}
	}
}
