/*
 * A single JIDE dashboard whose layout round-trips through DashboardConfig. load builds the
 * columns and gadget holders from a config, save reads them back from the live containers, and
 * changeColumns chains the two. The loading flag is raised only during load and decides how
 * createSubpanel decorates new column panels. A config marked current makes this dashboard the
 * manager's home and active one, and save marks current when the manager reports this dashboard as
 * home.
 */
package com.evreto.dream.console.dashboard;

import com.google.common.collect.Lists;
import com.jidesoft.dashboard.GadgetComponent;
import com.jidesoft.dashboard.GadgetPalette;
import com.jidesoft.dashboard.ResizableGadgetContainer;
import com.jidesoft.dashboard.SingleDashboardHolder;
import com.jidesoft.swing.SimpleScrollPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.border.DropShadowBorder;

public class DashboardHolder extends SingleDashboardHolder
{
	private GadgetPalette palette;
	private DashboardManager manager;
	/**
	 * True only inside load(DashboardConfig); subpanels created while it is set get no shadow
	 * border and no filler label.
	 */
	private boolean loading;
	
	public DashboardHolder(DashboardManager manager)
	{
		super(manager);
		this.manager = manager;
	}

	public void load(File file) throws Exception
	{
		DashboardConfig config = DashboardConfig.load(file);
		load(config);
	}
	
	public void load(DashboardConfig config)
	{
		loading = true;
		setKey(config.getKey());
		setName(config.getName());
		// Columns are created before any gadgets are added, so getGadgetContainer(i) exists for
		// every column in the config.
		setColumnCount(config.getColumnCount());
		setRowResizable(true);
		setColumnResizable(true);
		setShowGripper(true);
		setPaletteSide(7);
		setBackground(UIManager.getColor("Panel.background"));
		for (int i = 0 ; i < getColumnCount() ; i++)
		{
			ResizableGadgetContainer container = (ResizableGadgetContainer)getGadgetContainer(i);
			for (GadgetConfig gadgetConfig: config.getGadgets(i))
			{
				DashboardGadget gadget = new DashboardGadget(gadgetConfig.getType());
				gadget.setGadgetManager(manager);
				GadgetHolder holder = gadget.createGadgetComponent(gadgetConfig);
				container.add(holder);
				// Registers the manager's listeners on each restored holder.
				manager.installListeners(holder);
			}
		}
		
		if (config.isCurrent())
		{
			manager.setHome(this);
			manager.setActiveDashboardKey(getKey());
		}
		
		loading = false;

	}
	
	public DashboardConfig save()
	{
		DashboardConfig config = new DashboardConfig();
		config.setKey(getKey());
		config.setName(getName());
		config.setCurrent(manager.isHome(this));
		// Only GadgetHolder children are recorded, in container order. Because addGadget creates
		// columns only up to the last one that holds a gadget, trailing empty columns are not
		// kept: 3 columns with gadgets only in column 0 save as 1 column.
		for (int i = 0 ; i < getColumnCount() ; i++)
		{
			Container container = getGadgetContainer(i);
			for (Component component: container.getComponents())
			{
				if (component instanceof GadgetHolder)
				{
					GadgetHolder holder = (GadgetHolder)component;
					config.addGadget(i, holder.getGadgetConfig());
				}
			}
		}
		
		return config;
	}
	
	public void save(String location) throws Exception
	{
		DashboardConfig config = save();
		// The file is named after the key inside the location folder; location /dash and key k1
		// give /dash/k1 on a Unix-like system.
		config.save(String.format("%s%s%s", location, File.separator, getKey()));
	}
		
	public void changeColumns(int nofColumns)
	{
		// Snapshots the current gadgets, resizes that snapshot (dropping gadgets in removed
		// columns), then rebuilds from it. For a non-negative count the config ends with exactly
		// nofColumns columns, so the reload keeps the requested count.
		DashboardConfig config = save();
		config.changeColumns(nofColumns);
		setColumnCount(nofColumns);
		setRowResizable(false);
		setRowResizable(true);
		setShowGripper(true);
		load(config);
		doLayout();
	}
	
	@Override
	protected JPanel createSubpanel()
	{
		JPanel panel = super.createSubpanel();
		panel.setBackground(UIManager.getColor("Panel.background"));
		if (!loading)
		{
			panel.setBorder(new DropShadowBorder(Color.BLACK, 5, 0.25f, 5, true, true, true, true));
			panel.add(new JLabel());
		}
		return panel;
	}
	
	@Override
	protected GadgetPalette createGadgetPalette()
	{
		final Color bgcolor = UIManager.getColor("Panel.background");
		// The palette's button list sits in a scroll pane, it has no description panel, and its
		// paintBackground only sets the background color.
		palette = new GadgetPalette(getGadgetManager(), this)
		{
			
			/**
			 * Creates a scrollable area for the gadget buttons so they do not
			 * take more space than needed.
			 */
			@Override
			protected Container createGadgetButtonContainer()
			{
				_gadgetList = new JPanel(new GridLayout(1, 0, 4, 4));
				final SimpleScrollPane scrollPane = new SimpleScrollPane(_gadgetList)
				{
					@Override
					protected AbstractButton createScrollButton(int horizontal)
					{
						AbstractButton button = super.createScrollButton(horizontal);
						if (button != null)
						{
							return button;
						}
						
						return super.createScrollButton(horizontal);
					}
				};
				scrollPane.setRepeatDelay(100);
				scrollPane.setBorder(BorderFactory.createEmptyBorder());
				return scrollPane;
			}
			
			/**
			 * Returns null so that no description is shown, only the gadget buttons.
			 *
			 * @return null
			 */
			@Override
			protected JPanel createDescriptionPanel(Component statusComponent)
			{
				return null;
			}
			
			@Override
			protected void paintBackground(Graphics g)
			{
				setBackground(bgcolor);
			}
		};

		palette.setButtonLayout(new GridLayout(0, 1)); // vertical buttons
		palette.setBackground(bgcolor);
		palette.setBorder(new DropShadowBorder(Color.BLACK, 10, 0.25f, 5, true, true, true, true));
		return palette;
	}
	
	@Override
	public String toString()
	{
		// Copies the component array into a list so the formatted text shows the elements rather
		// than an array reference.
		List<GadgetComponent> list = Lists.newArrayList(getGadgetComponents());
		return String.format("'%s' %s", getName(), list);
	}
	
	public GadgetPalette getPalette()
	{
		return palette;
	}
}
