/*
 * Adapts each GadgetType to the JIDE dashboard gadget model: the enum name becomes the gadget key,
 * and the type selects its icon, display name and view panel. Components are GadgetHolder wrappers
 * around a GadgetView. The config-based factory is the one restored dashboards use, so saved sizes
 * come back, while disposal switches the view off through activate(false).
 */
package com.evreto.dream.console.dashboard;

import com.jidesoft.dashboard.AbstractGadget;
import com.jidesoft.dashboard.GadgetComponent;
import com.evreto.dream.console.GadgetType;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.gadgets.GaugesGadget;
import com.evreto.dream.console.dashboard.gadgets.GisGadget;
import com.evreto.dream.console.dashboard.gadgets.MapGadget;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.accum.AccumulationsGadget;
import com.evreto.dream.console.views.alarmlog.AlarmsPanel;
import com.evreto.dream.console.views.io.IoContextPanel;
import com.evreto.dream.console.views.plan.program.ProgramsListPanel;
import com.evreto.dream.console.views.status.filters.FilterSitesPanel;
import com.evreto.dream.console.views.status.interfaces.InterfacesStatusPanel;
import com.evreto.dream.console.views.status.irrigation.StatusPanel;
import com.evreto.dream.console.views.status.meters.FertmetersPanel;
import com.evreto.dream.console.views.status.meters.WatermetersPanel;
import com.evreto.dream.console.views.status.sensors.SensorStatusPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DashboardGadget extends AbstractGadget
{
	private GadgetType type;
	
	public DashboardGadget(GadgetType type)
	{
		super(type.name());
		this.type = type;
	}

	public Icon getIcon()
	{
		return Context.getImages().getIconFor(type, 16);
	}
	
	public Icon getLargeIcon()
	{
		return Context.getImages().getIconFor(type, 32);
	}

	/**
	 * Most types take their display name from localizer entries, while GAUGE, MAP and GIS return
	 * fixed English text; a type not listed yields null.
	 */
	public String getName()
	{
		Localizer i18n = Context.getLocalizer();
		switch (type)
		{
		case ALARMS: return i18n.getString("ImageModelBuilder.ALMS");
		case IO: return i18n.denum(Perspective.IO);
		case FM: return i18n.getString("tabs.FMS");
		case PROGRAMS: return i18n.denum(Perspective.IRRIGATION);
		case RTUS: return i18n.getString("ImageModelBuilder.INTFS");
		case ACCS: return i18n.denum(Perspective.ACCUMULATIONS);
		case STATUS: return i18n.denum(Perspective.STATUS);
		case WM: return i18n.getString("tabs.WMS");
		case SENSORS: return i18n.getString("tabs.SENSORS");
		case GAUGE: return "Gauges";
		case FLUSHING: return i18n.denum(Perspective.FLUSHING);
		case MAP: return "My Map";
		case GIS: return "Area map";
		default: return null;
		}
	}
	
	/**
	 * Used for newly added gadgets: the view gets a default config holding only the type, so no
	 * saved size is applied.
	 */
	public GadgetComponent createGadgetComponent()
	{
		GadgetView view = createView(new GadgetConfig(type));
		return new GadgetHolder(this, view);
	}
	
	@Override
	public void disposeGadgetComponent(GadgetComponent c)
	{
		if (c instanceof GadgetHolder)
		{
			((GadgetHolder)c).getView().activate(false);
		}
	}
	
	public GadgetHolder createGadgetComponent(GadgetConfig config)
	{
		GadgetView view = createView(config);
		GadgetHolder holder = new GadgetHolder(this, view); // create the gadget

		// A width of zero or less means no size was stored, and the holder keeps its natural
		// preferred size; a width of 300 and a height of 200 set its preferred size to 300 by 200.
		if (config.getWidth() > 0) // had saved sizes?
		{
			holder.setPreferredSize(new Dimension(config.getWidth(), config.getHeigth()));
		}
		
		return holder;
	}
	
	public GadgetType getType()
	{
		return type;
	}
	
	@SuppressWarnings("unchecked")
	private GadgetView createView(GadgetConfig config)
	{
		switch (type)
		{
		case ALARMS: return new AlarmsPanel(config);
		case IO: return new IoContextPanel(config);
		case FM: return new FertmetersPanel(config);
		case PROGRAMS: return new ProgramsListPanel(config);
		case RTUS: return new InterfacesStatusPanel(config);
		case ACCS: return new AccumulationsGadget(config);
		case STATUS: return new StatusPanel(config);
		case WM: return new WatermetersPanel(config);
		case SENSORS: return new SensorStatusPanel(config);
		case GAUGE: return new GaugesGadget(config);
		case FLUSHING: return new FilterSitesPanel(config);
		case MAP: return new MapGadget(config);
		case GIS: return new GisGadget(config);
		default:return new DummyView();
		}
	}
	
	// not implemented yet
	class DummyView extends JPanel implements GadgetView
	{
		public void setupGadget()
		{
			// not implemented
		}
		
		public DummyView()
		{
			super(new BorderLayout(6, 6));
			JLabel label = new JLabel();
			label.setIcon(new ImageIcon(getClass().getResource("/icons/underconstruction.png")));
			add(label, BorderLayout.CENTER);
		}

		public GadgetConfig getGadgetConfig()
		{
			return new GadgetConfig(GadgetType.ALARMS);
		}

		public void activate(boolean activate)
		{
			// not implemented
		}

	}


}
