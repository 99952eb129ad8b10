/*
 * Holds one dashboard's saved layout (a key, a name, a current flag and gadget configs grouped by
 * column) and converts it to and from pretty-printed JSON with Gson. Columns are the indexes of
 * the outer list, so the column count is the outer list size. Adding a gadget and widening the
 * layout both grow that list with empty columns as needed.
 */
package com.evreto.dream.console.dashboard;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DashboardConfig implements Serializable
{
	/**
	 * The outer index is the column, and the inner order is the order the gadgets had in that
	 * column's container when saved.
	 */
	private List<List<GadgetConfig>> gadgets = Lists.newArrayList();
	private String key = "";
	private String name = "";
	private boolean current = false;
	
	public static DashboardConfig load(File file) throws Exception
	{
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		String json = FileUtils.readFileToString(file);
		return gson.fromJson(json, DashboardConfig.class);
	}
	
	public void save(String fileName) throws Exception
	{
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		String json = gson.toJson(this);
		FileUtils.writeStringToFile(new File(fileName), json);
	}
	
	public void addGadget(int column, GadgetConfig config)
	{
		try
		{
			// Pads with empty columns up to the target, so adding to column 2 of an empty config
			// creates columns 0, 1 and 2. A negative column fails in get, the exception is
			// swallowed, and nothing is added.
			while (column >= gadgets.size())
			{
				gadgets.add(Lists.newArrayList());
			}
			List<GadgetConfig> list = gadgets.get(column);
			list.add(config);
		}
		catch (Exception e)
		{
			// ignore
		}
	}
	
	public List<List<GadgetConfig>> getGadgets()
	{
		return gadgets;
	}

	public List<GadgetConfig> getGadgets(int column)
	{
		if (gadgets.size() <= column)
		{
			// This list is new and not stored, so adding to it does not change the config.
			return Lists.newArrayList();
		}
		return gadgets.get(column);
	}
	
	public void setGadgets(List<List<GadgetConfig>> gadgets)
	{
		this.gadgets = gadgets;
	}

	public void changeColumns(int nofColumns)
	{
		int delta = nofColumns - gadgets.size();
		if (delta > 0)
		{
			for (int c = 0 ; c < delta ; c++)
			{
				gadgets.add(Lists.newArrayList());
			}
		}
		else if (delta < 0)
		{
			// Shrinking keeps only the leading columns: going from 5 columns to 2 gives delta -3
			// and drops columns 2 to 4 together with their gadgets.
			gadgets = gadgets.subList(0, gadgets.size()+delta);
		}
	}
	
	public String getKey()
	{
		return key;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getColumnCount()
	{
		return gadgets.size();
	}
	
	public boolean isCurrent()
	{
		return current;
	}
	
	public void setCurrent(boolean current)
	{
		this.current = current;
	}

}
