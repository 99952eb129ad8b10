/*
 * Carries map objects for drag and drop under a single data flavor whose transfer data is a list
 * of MapTransferableItem. One constructor turns IDs into string form tagged with the style
 * "dreamObject"; the other wraps a list given by the caller.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MapTransferable implements Transferable
{
	/**
	 * Each instance builds its own flavor, but DataFlavor equality compares MIME type and
	 * representation class, so a flavor taken from another instance still matches.
	 */
	public DataFlavor FLAVOR = new DataFlavor(ArrayList.class, "MapObject");
	private DataFlavor[] flavors =  { FLAVOR };
	
	List<MapTransferableItem> items;
	
	
	public MapTransferable(Collection<ID> transfered)
	{
		items = Lists.newArrayList();
		Iterator<ID> it = transfered.iterator();
		
		while(it.hasNext())
		{
			ID id = it.next();
			// Items follow the iteration order of the given collection.
			items.add(new MapTransferableItem(IDUtils.toString(id), "dreamObject"));
		}
	}
	
	
	public MapTransferable(List<MapTransferableItem> items)
	{
		this.items = items;
	}
	

	@Override
	public Object getTransferData(DataFlavor flavor)
	        throws UnsupportedFlavorException, IOException
	{
		if (flavor.equals(FLAVOR))
		{
			// The list itself is returned, not a copy, so a receiver that changes it changes this
			// transferable.
			return items;
		}
		else
		{
			throw new UnsupportedFlavorException(flavor);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Only FLAVOR is reported, as it is the one listed in getTransferDataFlavors and
		// accepted by getTransferData.
		return flavor.equals(FLAVOR);
	}
	
	
	/**
	 * Item that should be communicated via the client's dnd
	 */
	public static class MapTransferableItem implements Serializable
	{
		private String dreamId;
		private String style;
		private Object data;
		
		/**
		 * The no-argument constructor leaves id, style and data null until the setters are called.
		 */
		public MapTransferableItem()
		{
		}

		public MapTransferableItem(String dreamId, String style)
		{
			this.dreamId = dreamId;
			this.style = style;
		}

		public MapTransferableItem(String dreamId,String style, Object data)
		{
			this(dreamId, style);
			this.data = data;
		}

		public String getDreamId()
		{
			return dreamId;
		}

		public void setDreamId(String dreamId)
		{
			this.dreamId = dreamId;
		}

		public String getStyle()
		{
			return style;
		}
		
		public void setStyle(String style)
		{
			this.style = style;
		}
		
		public Object getData()
		{
			return data;
		}
		
		public void setData(Object data)
		{
			this.data = data;
		}
	}
}
