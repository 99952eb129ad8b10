/*
 * Central registry for the console's dashboards. It registers one gadget model per GadgetType,
 * restores dashboards from the files under location, and writes them back on save, one file per
 * dashboard named by its key. It tracks which dashboard is home, and setting home moves the active
 * dashboard key with it. Removing a dashboard deletes its file and posts a dashboard-changed event
 * on the Swing event thread. setLocation must be called before initialize or save, since both
 * build files from location.
 */
package com.evreto.dream.console.dashboard;

import com.google.common.collect.Lists;
import com.jidesoft.dashboard.Dashboard;
import com.jidesoft.dashboard.GadgetManager;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.dream.console.GadgetType;
import com.evreto.dream.console.events.BusEvents;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.DirectoryWalker;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.log4j.Logger;

public class DashboardManager extends GadgetManager
{
	private Dashboard home;
	private Logger log = Logger.getLogger(getClass());
	@CheckInitialized private String location;

	public void initialize()
	{
		// create builtin gadget models
		for (GadgetType type: GadgetType.values())
		{
			addGadget(new DashboardGadget(type));
		}

		// restore dashboards
		List<File> files = new Walker().list();
		// Every regular file under location is treated as a saved dashboard; a file that fails to
		// load is logged and skipped, so the rest still load.
		for (File file: files)
		{
			try 
			{
				DashboardHolder db = new DashboardHolder(this);
				db.load(file);
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		log.info(String.format("initialized with %d dashboards, current: %s", getDashboardCount(), (home != null) ? home.getName() : "none"));
		
	}
	
	public void terminate()
	{
		save();
	}
	
	public void save()
	{
		new File(location).mkdirs();
		// Dashboards without gadgets are removed, files included, before writing, so they are
		// never saved; a failure on one dashboard is logged and the others are still written.
		tidy();
		for (int i = 0 ; i < getDashboardCount() ; i++)
		{
			try
			{
				DashboardHolder db = (DashboardHolder)getDashboard(i);
				db.save(location);
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		log.info(String.format("saved %d dashboards", getDashboardCount()));
	}
	
	
	public boolean hasHome()
	{
		return home != null;
	}
	
	public Dashboard getHome()
	{
		return home;
	}

	
	public boolean isHome(Dashboard dashboard)
	{
		// Compares by identity, not by key.
		return dashboard != null ? dashboard == home : false;
	}
	
	public boolean isHome(DashboardContext context)
	{
		if (home != null && context != null)
		{
			return context.getDashboardKey().equals(home.getKey());
		}
		return false;
	}
	
	
	public void setHome(Dashboard home)
	{
		this.home = home;
		// Setting home also makes it the active dashboard; a null home clears the active key.
		setActiveDashboardKey((home != null) ? home.getKey() : null);
		log.info(String.format("home is '%s'", (home != null) ? home.getName() : "classic"));
	}
	
	public boolean isHomeActive()
	{
		if (home == null) return false;
		return home.getKey().equals(getActiveDashboardKey());
	}
	
	public void setHomeActive()
	{
		if (home != null)
		{
			setActiveDashboardKey(home.getKey());
		}
	}
	
	public boolean remove(Dashboard dashboard)
	{
		if (dashboard == null) return false;
		if (dashboard == home) return removeHome();
		
		return remove(dashboard.getKey());
	}
	
	public boolean removeHome()
	{
		if (home != null)
		{
			remove(home.getKey());
			// The first remaining dashboard becomes home by plain assignment, so the active key is
			// not moved to it here; the result is false once no dashboards are left.
			home = (getDashboardCount() > 0) ? getDashboard(0) : null;
		}

		return home != null;
	}
	
	public boolean remove(String key)
	{
		if (removeDashboard(key))
		{
			// Deletes the stored file whose name equals the key, looking at most one level below
			// location.
			new Walker(FileFilterUtils.nameFileFilter(key)).remove();
			// The bus event is deferred to the Swing event thread.
			SwingUtilities.invokeLater(() -> BusEvents.dashboardChanged());
			return true;
		}
		return false;
	}
	
	public boolean removeCurrent()
	{
		// When home is the active dashboard, removeHome also picks the next home.
		if (isHomeActive()) return removeHome();
		return remove(getActiveDashboardKey());
	}
	
	public void tidy()
	{
		for (String key: getDashboards())
		{
			if (getDashboard(key).getGadgetComponents().length == 0)
			{
				remove(key);
			}
		}
		
		if (getDashboardCount() == 0)
		{
			home = null;
		}
	}
	
	public String getLocation()
	{
		return location;
	}
	
	public void setLocation(String location)
	{
		this.location = location;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	//
	// save/restore
	//
	/////////////////////////////////////////////////////////////////////////////////////
	
	public class Walker extends DirectoryWalker
	{
		/**
		 * With no filter or depth limit, list returns every regular file anywhere below location.
		 */
		public Walker()
		{
			super();
		}
		
		public Walker(FileFilter filter)
		{
			// A depth limit of 1 keeps the walk to the entries directly inside location.
			super(filter, 1);
		}
		
		//walk in the location and return the list of files located there
        public List<File> list()
        {
            List<File> results = Lists.newArrayList();
            try
			{
				walk(new File(location), results);
			}
			catch (IOException e)
			{
				log.error(e.getMessage(), e);
			}
            // After an IOException the error is logged and the files found so far are returned.
            return results;              
        }
        
        public void remove()
        {
        	List<File> results = Lists.newArrayList();
            try
			{
				walk(new File(location), results);
				for (File file: results)
				{
					FileUtils.deleteQuietly(file);
				}
			}
			catch (IOException e)
			{
				log.error(e.getMessage(), e);
			}
        }
        
        //collect every regular file found
        protected void handleFile(File file, int depth, Collection results) 
        {
            if (file.isFile())
            {
                results.add(file);
            }
        }
	}
}
