/*
 * Builds a Swing tree of the objects held in each controller image in the repository. build sorts
 * the devices, keeps those whose ID the filter accepts, and calls buildForDevice for each one.
 * buildForDevice reads that device's image and returns top-level group nodes for battery, crops,
 * programs, water sources, lines, central sites, meters, sensors, contacts, alarms and more. Most
 * groups are added only when they end up with children. build stores the filter and the
 * aggregation flag in fields that buildForDevice reads, so build must run first, and the
 * repository and localizer must be set through their setters beforehand.
 */
package com.evreto.dream.console.models;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Agitator;
import com.evreto.controllers.dream.model.AlarmOutput;
import com.evreto.controllers.dream.model.Battery;
import com.evreto.controllers.dream.model.Booster;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.DownstreamValve;
import com.evreto.controllers.dream.model.DpSensor;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.model.PressureMeter;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.RTU;
import com.evreto.controllers.dream.model.Satellite;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.Seasoned;
import com.evreto.server.core.data.ObjectLocation;

import java.util.Collection;
import java.util.List;

public class ImageModelBuilder {
	
	private DeviceRepository repository;
	/**
	 * Set by each build call and read by buildForDevice for every ID and type check; it is null
	 * until build has run.
	 */
	private ImageFilter filter;
	/**
	 * When true, the flat sensor group lists only sensors of the "Default" site. Each
	 * four-argument build call overwrites this value.
	 */
	private boolean aggregateSensors = true;
	private Localizer i18n;
	
	/**
	 * Uses a filter that accepts any non-null ID or type, so every object is shown.
	 */
	public ImageNode build(final boolean displayTarget) {
		return build(new ImageFilter() {
			
			@Override
			public boolean accept(ID id) {
				return (id != null);				
			}

			@Override
			public boolean accept(ObjectType type) {
				return (type!=null);
			}
			@Override
			public String toString() {
				return "Show all";
			}
			
		}, displayTarget);
	}

	/**
	 * Hides devices that yield no groups and aggregates sensors by the Default site.
	 */
	public ImageNode build(final ImageFilter filter, final boolean displayTarget) {
		return build(filter, displayTarget, false, true);
	}
	
	/**
	 * With displayTarget, each device's groups go under a node for the device ID; otherwise they
	 * go straight under the root, side by side with other devices' groups. displayEmptyTarget
	 * keeps a device that yields no groups, which shows as an empty device node or, without
	 * displayTarget, adds nothing.
	 */
	public ImageNode build(final ImageFilter filter, final boolean displayTarget, final boolean displayEmptyTarget, final boolean aggregateSensors) {
		this.filter = filter;
		this.aggregateSensors = aggregateSensors;
		ImageNode root = new ImageNode("root");
		// Sorting happens before filtering, which fixes the order of device nodes in the tree.
		List<Dream> targets = Helper.sortTargets(repository.listDevices());
		for (Dream dream : targets) {
			ID id = dream.getId();
			
			if (this.filter.accept(id)) {
				List<ImageNode> nodes = buildForDevice(id);
				if (nodes.isEmpty() && !displayEmptyTarget)
					continue;
				if (displayTarget) {
					ImageNode deviceNode = new ImageNode(id);
							
					for (ImageNode node : nodes) {
						deviceNode.add(node);
					}
					root.add(deviceNode);
					
				} else {
					for (ImageNode node : nodes) {
						root.add(node);
					}
				}
				
			}			
		}
		
		return root;
	}

	/**
	 * Returns the device's group nodes in a fixed order, or an empty list when there is no image
	 * or the image is empty.
	 */
	protected List<ImageNode> buildForDevice(ID deviceID) {

		List<ImageNode> roots = Lists.newArrayList();
		DeviceImage image = repository.getImage(deviceID, false);
		if (image == null || image.isEmpty())
			return roots;
	
		// The image's device is cast to Dream. The battery node has no children and is added
		// whenever the BATTERY type is accepted and a battery exists.
		Battery battery = ((Dream) image.getDevice()).getBattery();
		if (filter.accept(ObjectType.BATTERY) && battery != null) {
			ImageNode batteryNode = new ImageNode(i18n.getString("ImageModelBuilder.BATTERY"), battery.getId());
			roots.add(batteryNode);
		}

		// Crops and plots come from the analysis library, not the device image. Both groups are
		// built when either type is accepted, so a filter that accepts only PLOT still shows a
		// crops group.
		if (filter.accept(ObjectType.CROP) || filter.accept(ObjectType.PLOT)) {
			AnalysisLibrary lib = Context.getAnalysisLibrary();
			Collection<Seasoned> seasoned = lib.getSeasoned(deviceID);
			if (seasoned != null) {

				ImageNode cropsNode = new ImageNode(i18n.getString("ImageModelBuilder.CROPS"));
				ImageNode plotsNode = new ImageNode(i18n.getString("ImageModelBuilder.PLOTS"));
				for (Seasoned s : seasoned) {
					if (ObjectType.CROP.equals(s.getType()))
						cropsNode.add(new ImageNode(s.getName(), s.makeID()));
					
					if (ObjectType.PLOT.equals(s.getType()))
						plotsNode.add(new ImageNode(s.getName(), s.makeID()));
				}
				if (cropsNode.getChildCount() > 0)
					roots.add(cropsNode);
				if (plotsNode.getChildCount() > 0)
					roots.add(plotsNode);
				
			}
		}
		
		// Program IDs are never passed to accept(ID); only acceptance of the PROGRAM type decides.
		if (filter.accept(ObjectType.PROGRAM)) {
			ImageNode pNode = new ImageNode(i18n.getString("ImageModelBuilder.PROGS"));
			Iterable<Program> pit = image.getIterable(Program.class);
			for (Program program : pit) {
				pNode.add(new ImageNode(program.getId()));
			}
			if (pNode.getChildCount() > 0)
				roots.add(pNode);
		}
	
		// Each accepted water source is added even when it has no meter or pump children. Pumps
		// are listed as bare IDs from getPumpIDs.
		ImageNode wssNode = new ImageNode(i18n.getString("ImageModelBuilder.WS"));
		Iterable<WaterSource> it = image.getIterable(WaterSource.class);
		for (WaterSource source : it) {
			if (!filter.accept(source.getId()))
				continue;
			
			ImageNode wsNode = new ImageNode(source.getId());
			
			WaterMeter wm = source.getWaterMeter();
			if (wm != null && filter.accept(wm.getId()))
				wsNode.add(new ImageNode(wm.getId()));
			
			for (ID pid : source.getPumpIDs()) 
				if (filter.accept(pid))
					wsNode.add(new ImageNode(pid));
				
			wssNode.add(wsNode);
		}
		if (wssNode.getChildCount() > 0)		
			roots.add(wssNode);
		
		
		ImageNode linesNode = new ImageNode(i18n.getString("ImageModelBuilder.LINES"));
		Iterable<Line> lit = image.getObjects(Line.class);
		// Each accepted line receives, in order, its main valve, water meter, pressure meter,
		// local fertilizer site, local filter site and valves. The line node is added even when it
		// ends up empty.
		for (Line line : lit) {
			if (!filter.accept(line.getId()))
				continue;
			
			ImageNode lineNode = new ImageNode(line.getId());
			
			MainValve mv = line.getMainValve();
			if (mv != null && filter.accept(mv.getId()))
				lineNode.add(new ImageNode(mv.getId()));
			
			WaterMeter wm = line.getWaterMeter();
			if (wm != null && filter.accept(wm.getId()))
				lineNode.add(new ImageNode(wm.getId()));
			
			PressureMeter pm = line.getPressureMeter();
			if (pm != null && filter.accept(pm.getId()))
				lineNode.add(new ImageNode(pm.getId()));
			
			// The local site's own ID is not checked against the filter, and the site node is kept
			// only with an accepted child. The fertilizers are walked once per pass, so all
			// fertilizers come first, then all meters, then all agitators, rather than being
			// interleaved per fertilizer.
			FertSite fsite = line.getLocalFertSite();
			if (fsite != null) {
				ImageNode lfertNode = new ImageNode(fsite.getId());
				if (filter.accept(ObjectType.FERT)) {
					for (Fertilizer fert : fsite.getFertilizers()) {
						if (fert != null && filter.accept(fert.getId()))
							lfertNode.add(new ImageNode(fert.getId()));
					}
				}
				if (filter.accept(ObjectType.FERTMETER)) {
					for (Fertilizer fert : fsite.getFertilizers()) {
						if (fert == null) continue;
						
						FertMeter meter = fert.getFertMeter();
						if (meter != null && filter.accept(meter.getId()))
							lfertNode.add(new ImageNode(meter.getId()));
					}
				}
				if (filter.accept(ObjectType.AGITATOR)) {
					for (Fertilizer fert : fsite.getFertilizers()) {
						if (fert == null) continue;
						
						Agitator agitator = fert.getAgitator();
						if (agitator != null && filter.accept(agitator.getId()))
							lfertNode.add(new ImageNode(agitator.getId()));
					}
				}
				
				Booster booster = fsite.getBooster();
				if (booster != null && filter.accept(booster.getId()))
					lfertNode.add(new ImageNode(booster.getId()));
				
				if (lfertNode.getChildCount() > 0)
					lineNode.add(lfertNode);
			}
			
			// Same rule as for the local fertilizer site: the site ID is unfiltered and the node
			// appears only with children, ordered as pressure sensor, downstream valve, then
			// filters.
			FilterSite filSite = line.getLocalFilterSite();
			if (filSite != null) {
				ImageNode lfertNode = new ImageNode(filSite.getId());

				DpSensor dps = filSite.getDpSensor();
				if (dps != null && filter.accept(dps.getId()))
					lfertNode.add(new ImageNode(dps.getId()));
				
				DownstreamValve ds = filSite.getDownstreamValve();
				if (ds != null && filter.accept(ds.getId()))
					lfertNode.add(new ImageNode(ds.getId()));
				
				if (filter.accept(ObjectType.FILTER)) {
					for (Filter flt : filSite.getFilters()) {
						if (flt != null && filter.accept(flt.getId()))
							lfertNode.add(new ImageNode(flt.getId()));
					}
				}
				if (lfertNode.getChildCount() > 0)
					lineNode.add(lfertNode);
			}
			
			for (Valve valve : line.getValves()) {
				if (valve != null && filter.accept(valve.getId())) {
					ImageNode valveNode = new ImageNode(valve.getId());
					lineNode.add(valveNode);
				}
			}
							
			linesNode.add(lineNode);
		}
		if (linesNode.getChildCount() > 0)		
			roots.add(linesNode);
		
		ImageNode cfsNode = new ImageNode(i18n.getString("ImageModelBuilder.CFERTS"));
		Iterable<FertSite> fsit = image.getObjects(FertSite.class);
		for (FertSite site : fsit) {
			// Only central sites are listed here; local sites are shown under their lines. Unlike
			// local sites, a central site's ID must pass the filter, and the site still needs an
			// accepted child to appear.
			if (!site.isCentral())
				continue;
			
			if (!filter.accept(site.getId()))
				continue;
			
			ImageNode fsNode = new ImageNode(site.getId());
			if (filter.accept(ObjectType.FERT)) {
				for (Fertilizer fert : site.getFertilizers()) {
					if (fert != null && filter.accept(fert.getId()))
						fsNode.add(new ImageNode(fert.getId()));
				}
			}
			if (filter.accept(ObjectType.FERTMETER)) {
				for (Fertilizer fert : site.getFertilizers()) {
					if (fert == null) continue;
					
					FertMeter meter = fert.getFertMeter();
					if (meter != null && filter.accept(meter.getId()))
						fsNode.add(new ImageNode(meter.getId()));
				}
			}
			if (filter.accept(ObjectType.AGITATOR)) {
				for (Fertilizer fert : site.getFertilizers()) {
					if (fert == null) continue;
					
					Agitator agitator = fert.getAgitator();
					if (agitator != null && filter.accept(agitator.getId()))
						fsNode.add(new ImageNode(agitator.getId()));
				}
			}

			Booster booster = site.getBooster();
			if (booster != null && filter.accept(booster.getId()))
				fsNode.add(new ImageNode(booster.getId()));
			
			if (fsNode.getChildCount() > 0)
				cfsNode.add(fsNode);
			
		}
		if (cfsNode.getChildCount() > 0)
			roots.add(cfsNode);
		
		// Central filter sites follow the same rules as central fertilizer sites.
		ImageNode cflNode = new ImageNode(i18n.getString("ImageModelBuilder.CFILTS"));
		Iterable<FilterSite> flsit = image.getObjects(FilterSite.class);
		for (FilterSite site : flsit) {
			if (!site.isCentral())
				continue;
			
			if (!filter.accept(site.getId()))
				continue;
			
			ImageNode fsNode = new ImageNode(site.getId());

			DpSensor dps = site.getDpSensor();
			if (dps != null && filter.accept(dps.getId()))
				fsNode.add(new ImageNode(dps.getId()));
			
			DownstreamValve ds = site.getDownstreamValve();
			if (ds != null && filter.accept(ds.getId()))
				fsNode.add(new ImageNode(ds.getId()));
			
			if (filter.accept(ObjectType.FILTER)) {
				for (Filter flt : site.getFilters()) {
					if (flt != null && filter.accept(flt.getId()))
						fsNode.add(new ImageNode(flt.getId()));
				}
			}
			
			if (fsNode.getChildCount() > 0)
				cflNode.add(fsNode);
			
		}
		if (cflNode.getChildCount() > 0)
			roots.add(cflNode);
				
		
		ImageNode satNode = new ImageNode(i18n.getString("ImageModelBuilder.SATS"));
		Iterable<Satellite> sit = image.getIterable(Satellite.class);
		for (Satellite sat : sit) {
			if (!filter.accept(sat.getId()))
				continue;
			satNode.add(new ImageNode(sat.getId()));
		}
		if (satNode.getChildCount() > 0)
			roots.add(satNode);
		
		ImageNode node = new ImageNode(i18n.getString("ImageModelBuilder.FWM"));
		Iterable<WaterMeter> wit = image.getIterable(WaterMeter.class);
		for (WaterMeter wm : wit) {
			// Only meters whose type reports isFree are listed here; the others can still appear
			// under a water source or line.
			if (!wm.getType().isFree())
				continue;
			
			if (filter.accept(wm.getId()))
				node.add(new ImageNode(wm.getId()));
		}
		if (node.getChildCount() > 0)
			roots.add(node);
		
		node = new ImageNode(i18n.getString("ImageModelBuilder.VWM"));
		Iterable<VirtualWaterMeter> vit = image.getIterable(VirtualWaterMeter.class);
		for (VirtualWaterMeter wm : vit) {
			if (!filter.accept(wm.getId()))
				continue;
			node.add(new ImageNode(wm.getId()));
		}
		if (node.getChildCount() > 0)
			roots.add(node);

		
		node = new ImageNode(i18n.getString("ImageModelBuilder.AS"));
		Iterable<Sensor> sensors = image.getIterable(Sensor.class);
		for (Sensor sensor : sensors) {
			if (!filter.accept(sensor.getId()))
				continue;
			// With aggregation on, a sensor of a named site is left for the per-site groups below.
			// Those groups exist only when SENSORSITE is accepted, so without that type such
			// sensors are not shown anywhere.
			if (aggregateSensors) {
				if ("Default".equals(sensor.getSiteName()))
					node.add(new ImageNode(sensor.getId()));
			} else {
				node.add(new ImageNode(sensor.getId()));
			}
		}
		if (node.getChildCount() > 0)
			roots.add(node);
		
		// Each site not named "Default" becomes its own top-level group, labeled with the site
		// name and carrying the site ID. This step runs regardless of aggregateSensors, so with
		// aggregation off a sensor can appear both in the flat group and under its site.
		if (filter.accept(ObjectType.SENSORSITE)) {
			for (ObjectSite site : image.getIterable(ObjectSite.class)) {
				if ("Default".equals(site.getName()))
					continue;
				node = new ImageNode(site.getName(), site.getId());
				for (Sensor sensor : site.getObjects(Sensor.class)) {
					if (filter.accept(sensor.getId()))
						node.add(new ImageNode(sensor.getId()));
				}
				if (node.getChildCount() > 0)
					roots.add(node);
			}
		}
		
		node = new ImageNode(i18n.getString("ImageModelBuilder.CONTS"));
		Iterable<Contact> cit = image.getIterable(Contact.class);
		for (Contact contact : cit) {
			if (!filter.accept(contact.getId()))
				continue;
			node.add(new ImageNode(contact.getId()));
		}
		if (node.getChildCount() > 0)
			roots.add(node);
		
		node = new ImageNode(i18n.getString("ImageModelBuilder.ALMS"));
		for (AlarmOutput alarm : image.getIterable(AlarmOutput.class))  {
			if (!filter.accept(alarm.getId()))
				continue;
			node.add(new ImageNode(alarm.getId()));
		}
		if (node.getChildCount() > 0)
			roots.add(node);

		
		// Conditions are read only when the ID is part of the DREAM device type, and only
		// conditions marked used are listed.
		if (deviceID.isPartOf(DeviceType.DREAM)) {
			node = new ImageNode(i18n.getString("ImageModelBuilder.CONDS"));
			Iterable<Condition> cnit = image.getIterable(Condition.class);
			for (Condition condition : cnit) {
				if (condition.isUsed() && filter.accept(condition.getId()))
					node.add(new ImageNode(condition.getId()));
			}		
		}
		if (node.getChildCount() > 0)
			roots.add(node);
		
		// Interfaces are added even without RTUs; RTUs are listed only when the RTU type is also
		// accepted.
		if (filter.accept(ObjectType.INTERFACE)) {
			node = new ImageNode(i18n.getString("ImageModelBuilder.INTFS"));
			for (Interface intf : image.getIterable(Interface.class)) {
				if (!filter.accept(intf.getId()))
					continue;
				ImageNode intfNode = new ImageNode(intf.getId());
				if (filter.accept(ObjectType.RTU)) {
					for (RTU rtu : intf.getRtus()) {
						if (rtu != null && filter.accept(rtu.getId()))
							intfNode.add(new ImageNode(rtu.getId()));
					}					
				}
				node.add(intfNode);
			}
			if (node.getChildCount() > 0)
				roots.add(node);
		}
		
		
		if (filter.accept(ObjectType.VALVEGROUP)) {
			node = new ImageNode(i18n.getString("ImageModelBuilder.VALVEGROUPS"));
			Iterable<ValveGroup> vgroups = image.getObjects(ValveGroup.class);
			for (ValveGroup group : vgroups) {
				// A group with no valves is skipped even when its ID is accepted.
				if (!group.getValves().isEmpty() && filter.accept(group.getId())) {
					node.add(new ImageNode(group.getId()));
				}
			}
			if (node.getChildCount() > 0)
				roots.add(node);
		}
		
		// Polygons are the device's child locations from the location service. Each is labeled
		// with its "name" property, falling back to the sid. Any exception drops only this group.
		// It reuses the PLOTS label, so two plot groups can sit side by side.
		if (filter.accept(ObjectType.POLYGON)) {
			try {
				List<ObjectLocation> locations = Context.getLocationService().getChildLocationsOf(deviceID, ObjectType.POLYGON);
				ImageNode plots = new ImageNode(i18n.getString("ImageModelBuilder.PLOTS"));
				for (ObjectLocation location : locations) {
					ID oid = location.getOid();
					String name = location.getStringProperty("name", oid.getSid());
					plots.add(new ImageNode(name, oid));
				}
				if (plots.getChildCount() > 0)
					roots.add(plots);
			} catch (Exception e) {
				// ignored
			}
		}
		
		return roots;
	}



	/**
	 * Must be set before build; both devices and images are read from it.
	 */
	public void setRepository(DeviceRepository repository) {
		this.repository = repository;
	}
	
	/**
	 * Must be set before build; it supplies every group label.
	 */
	public void setI18n(Localizer i18n) {
		this.i18n = i18n;
	}
	


}
