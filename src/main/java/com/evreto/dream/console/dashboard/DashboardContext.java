/*
 * Carries the mode and the target dashboard key for a dashboard view, plus whether it refers to
 * the home dashboard; a null key given to a constructor becomes an empty string.
 */
package com.evreto.dream.console.dashboard;

import com.evreto.dream.console.context.Context;

/**
 * A context for a dashboard/perspective which holds its mode and key.
 */
public class DashboardContext
{
	// fields
	private DashboardMode mode = DashboardMode.display;
	private String dashboardKey = "";
	private boolean home;
	
	public DashboardContext()
	{
		this(DashboardMode.display);
	}

	/**
	 * Targets the home dashboard: home is set, and the key is the manager's home key, or empty
	 * when the manager has no home.
	 */
	public DashboardContext(DashboardMode mode)
	{
		DashboardManager dm = Context.getDashboardManager();
		this.mode = mode;
		home = true;
		dashboardKey = (dm.hasHome()) ? dm.getHome().getKey() : "";
	}

	/**
	 * Leaves home false.
	 */
	public DashboardContext(DashboardMode mode, String key)
	{
		this.mode = mode;
		this.dashboardKey = (key != null) ? key : "";
	}
	
	public DashboardContext(DashboardMode mode, String key, boolean home)
	{
		this.mode = mode;
		this.dashboardKey = (key != null) ? key : "";
		this.home = home;
	}
	
	public DashboardMode getMode()
	{
		return mode;
	}
	
	public boolean isDisplayMode()
	{
		return DashboardMode.display == mode;
	}
	
	public void setMode(DashboardMode mode)
	{
		this.mode = mode;
	}
	
	public String getDashboardKey()
	{
		return dashboardKey;
	}
	
	public boolean hasDashboarKey()
	{
		return dashboardKey != null && !dashboardKey.isEmpty();
	}
	
	public boolean isHome()
	{
		return home;
	}
	
	public void setHome(boolean home)
	{
		this.home = home;
	}
}
