/*
 * Turns the objects of a device image into IO map rows: one row per line, central site or water
 * source, plus one row for each grouped object kind. Images come from Context.getImage, and a
 * device with no image yields an empty list. Rows list controlled objects first;
 * pinIoSeparatorIndex then marks where the meters and sensors appended after it begin. The admin
 * and i18n fields stay null until their setters run, and buildForAllDevices and any build that
 * reaches addOthers use them.
 */
package com.evreto.dream.console.views.io;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.AlarmOutput;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Satellite;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.WaterMeterType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.DeviceImage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds Io Map.
 */
public class IoMapBuilder {

	/**
	 * Used only by buildForAllDevices, to list the current user's device IDs.
	 */
	private Administrator admin;
	/**
	 * Supplies the titles of the grouped rows in addOthers.
	 */
	private Localizer i18n;
	
	/**
	 * Create IO Map for all user's devices.
	 */
	public List<IoMapRow> buildForAllDevices(boolean showNames) {
		List<IoMapRow> iomap = new ArrayList<>();
		// Each device's rows are appended in the order the IDs are returned; a device without an
		// image adds nothing.
		Collection<ID> ids = admin.listDeviceIDsByUser(Context.getUser().getId());
		for (ID id : ids)
			iomap.addAll(buildForDevice(id, showNames));
		return iomap;
	}
	
	/**
	 * Create IO Map for a device.
	 */
	public List<IoMapRow> buildForDevice(ID deviceID, boolean showNames) {
		/*
		 * I/O Map for a device consists from I/O Map rows for lines
		 * and additional I/O Map rows for other objects held by device.
		 */
		List<IoMapRow> iomap = new ArrayList<>();
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) return iomap;
		// Line rows come first, followed by central sites, water sources and the grouped rows.
		addLines(image, iomap, showNames);
		addOthers(image, iomap, showNames);
		return iomap;
	}
	
	/**
	 * Create IO Map for lines.
	 * The device is taken from the first line.
	 */
	public List<IoMapRow> buildForLines(Collection<ID> lines, boolean showNames) {
		List<IoMapRow> iomap = new ArrayList<>();
		if (lines == null || lines.isEmpty()) return iomap;
		// All lines are looked up in the first line's device image; a null result is skipped by
		// addLine and by the second loop.
		DeviceImage image = Context.getImage(lines.iterator().next().getDeviceID());
		if (image == null) return iomap;
		
		for (ID lid : lines) {
			Line line = image.getObject(lid);
			addLine(image, line, iomap, showNames);
		}
		// A second pass puts every line row before any central site or source row. Rows are not
		// merged, so a central site or source shared by two listed lines appears once for each
		// line.
		for (ID lid : lines) {
			Line line = image.getObject(lid);
			if (line == null) continue;
			addCentralSitesAndSources(image, line, iomap, showNames);
		}
		return iomap;
	}

	public List<IoMapRow> buildValvesMap(ID deviceID, boolean showNames) {
		List<IoMapRow> iomap = new ArrayList<>();
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) return iomap;
		
		Iterable<Line> lines = image.getIterable(Line.class);
		for (Line line : lines) {
			// This row holds only valves and pins no separator; lines without valves are left out.
			IoMapRow lineRow = new IoMapRow(Helper.id2dispay(line.getId(), showNames), ObjectType.LINE, line.getId());
			List<Valve> valves = line.getValves();
			for (Valve valve : valves)
				lineRow.append(valve);
			if (!lineRow.isEmpty())
				iomap.add(lineRow);
		}
		return iomap;
	}
		
	protected void addLines(DeviceImage image, List<IoMapRow> iomap, boolean showNames) {
		Collection<Line> lines = image.getObjects(Line.class);
		for (Line line : lines)
			addLine(image,  line,  iomap, showNames);
	}
	
	/**
	 * Builds one line row. Before the separator come the main valve, each local fertilizer
	 * followed by its agitator, the booster, the local filters with the downstream valve, and the
	 * valves. After it come the water meter, fert meters, DP sensor and pressure meter.
	 */
	protected void addLine(DeviceImage image, Line line, List<IoMapRow> iomap, boolean showNames) {
		if (line == null) return;
		FertSite localFertSite = null;
		FilterSite localFilterSite = null;
		
		IoMapRow lineRow = new IoMapRow(Helper.id2dispay(line.getId(), showNames), ObjectType.LINE, line.getId());
		
		// Main valve
		if (line.getMainValve() != null)
			lineRow.append(line.getMainValve());
		
		// Local fert site
		localFertSite = line.getLocalFertSite();
		if (localFertSite != null) {
			for (Fertilizer fert : localFertSite.getFertilizers()) {
				if (fert == null) continue;
				lineRow.append(fert);
				// Null fertilizers are skipped, but the agitator and the booster are appended as
				// returned, without a check here.
				lineRow.append(fert.getAgitator());
			}
			lineRow.append(localFertSite.getBooster());
		}
		
		// Local filter site
		localFilterSite = line.getLocalFilterSite();
		if (localFilterSite != null) {
			for (Filter filter : localFilterSite.getFilters())
				lineRow.append(filter);
			if (localFilterSite.getDownstreamValve() != null)
				lineRow.append(localFilterSite.getDownstreamValve());
		}
		
		// Valves
		List<Valve> valves = line.getValves();
		for (Valve valve : valves)
			lineRow.append(valve);
		// Everything appended after this point lies past the separator index pinned here.
		lineRow.pinIoSeparatorIndex();
		
		// Water Meter
		if (line.getWaterMeter() != null)
			lineRow.append(line.getWaterMeter());
		
		// Fert Meters
		if (localFertSite != null) {
			// The same fertilizers are walked a second time so their fert meters land after the
			// separator, in fertilizer order.
			for (Fertilizer fert : localFertSite.getFertilizers()) {
				if (fert == null) continue;
				FertMeter meter = fert.getFertMeter();
				if (meter != null)
					lineRow.append(meter);
			}
		}
		
		// DP Sensor
		if (localFilterSite != null && localFilterSite.getDpSensor() != null)
			lineRow.append(localFilterSite.getDpSensor());
		
		// Pressure Sensor
		if (line.getPressureMeter() != null)
			lineRow.append(line.getPressureMeter());
		
		// Add line
		if (!lineRow.isEmpty())
			iomap.add(lineRow);
	}
	
	protected void addOthers(DeviceImage image, List<IoMapRow> iomap, boolean showNames) {
		// Central Fert Sites
		Iterable<FertSite> fertSites = image.getIterable(FertSite.class);
		for (FertSite site : fertSites) {
			// Only central sites get a row of their own here.
			if (!site.isCentral()) continue;
			IoMapRow row = new IoMapRow(Helper.id2dispay(site.getId(), showNames), ObjectType.FERTSITE, site.getId());
			for (Fertilizer fert : site.getFertilizers()) {
				if (fert == null) continue;
				row.append(fert);
				row.append(fert.getAgitator());
			}
			row.append(site.getBooster());
			row.pinIoSeparatorIndex();
			for (Fertilizer fert : site.getFertilizers()) {
				if (fert == null) continue;
				FertMeter meter = fert.getFertMeter();
				if (meter != null)
					row.append(meter);
			}
			// Unlike line rows and grouped rows, central site and water source rows here are added
			// even when empty.
			iomap.add(row);
		}
		
		// Central Filter Sites
		Iterable<FilterSite> filterSites = image.getIterable(FilterSite.class);
		for (FilterSite site : filterSites) {
			if (!site.isCentral()) continue;
			IoMapRow row = new IoMapRow(Helper.id2dispay(site.getId(), showNames), ObjectType.FILTERSITE, site.getId());
			for (Filter filter : site.getFilters())
				row.append(filter);
			if (site.getDownstreamValve() != null)
				row.append(site.getDownstreamValve());
			row.pinIoSeparatorIndex();
			if (site!=null && site.getDpSensor()!=null)
				row.append(site.getDpSensor());
			iomap.add(row);
		}
		
		// Water Sources
		Iterable<WaterSource> sources = image.getIterable(WaterSource.class);
		// Every water source in the image gets a row, whether or not any line uses it.
		for (WaterSource source : sources) {
			i18n.denum(ObjectType.WATERSOURCE);
			IoMapRow row = new IoMapRow(Helper.id2dispay(source.getId(), showNames), ObjectType.WATERSOURCE, source.getId());
			List<WaterPump> pumps = source.getPumps();
			for (WaterPump pump : pumps)
				row.append(pump);
			WaterMeter wm = source.getWaterMeter();
			if (wm != null) {
				// The separator is pinned only when a meter exists, so a source with only pumps
				// has no pinned index.
				row.pinIoSeparatorIndex();
				row.append(wm);
			}
			iomap.add(row);
		}

		// Satellites
		IoMapRow row = new IoMapRow(i18n.getString("common.SATS"), ObjectType.SATELLITE, null); //$NON-NLS-1$ 
		Iterable<Satellite> satellites = image.getIterable(Satellite.class);
		for (Satellite satellite : satellites)
			row.append(satellite);
		if (!row.isEmpty()) iomap.add(row);
		
		// Contacts
		row = new IoMapRow(i18n.getString("common.CONTS"), ObjectType.CONTACT, null); //$NON-NLS-1$
		Iterable<Contact> contacts = image.getIterable(Contact.class);
		for (Contact contact : contacts)
			row.append(contact);
		if (!row.isEmpty()) iomap.add(row);
		
		// Alarms
		row = new IoMapRow(i18n.getString("common.ALARMS"), ObjectType.AOUT, null); //$NON-NLS-1$
		Iterable<AlarmOutput> alarms = image.getIterable(AlarmOutput.class);
		for (AlarmOutput alarm : alarms)
			row.append(alarm);
		if (!row.isEmpty()) iomap.add(row);
		
		// Free Water Meters
		row = new IoMapRow(i18n.getString("common.FWMS"), ObjectType.WATERMETER, null); //$NON-NLS-1$
		Iterable<WaterMeter> waterMeters = image.getIterable(WaterMeter.class);
		for (WaterMeter waterMeter : waterMeters) {
			// Only meters of type FREE are listed in this row.
			if (WaterMeterType.FREE.equals(waterMeter.getType()))
				row.append(waterMeter);
		}
		if (!row.isEmpty()) iomap.add(row);
	}
	
	/**
	 * Adds the central fert site, central filter site and default water source rows for one line,
	 * built like those in addOthers but skipped when empty.
	 */
	protected void addCentralSitesAndSources(DeviceImage image, Line line, List<IoMapRow> iomap, boolean showNames) {
		// Central Fert Site
		FertSite fertSite = line.getCentralFertSite();
		if (fertSite != null) {
			IoMapRow row = new IoMapRow(Helper.id2dispay(fertSite.getId(), showNames), ObjectType.FERTSITE, fertSite.getId());
			for (Fertilizer fert : fertSite.getFertilizers()) {
				if (fert == null) continue;
				row.append(fert);
				row.append(fert.getAgitator());
			}
			row.append(fertSite.getBooster());
			row.pinIoSeparatorIndex();
			for (Fertilizer fert : fertSite.getFertilizers()) {
				if (fert == null) continue;
				FertMeter meter = fert.getFertMeter();
				if (meter != null)
					row.append(meter);
			}
			if (!row.isEmpty())
				iomap.add(row);
		}
		
		// Central Filter site
		FilterSite filterSite = line.getCentralFilterSite();
		if (filterSite != null) {
			IoMapRow row = new IoMapRow(Helper.id2dispay(filterSite.getId(), showNames), ObjectType.FILTERSITE, filterSite.getId());
			for (Filter filter : filterSite.getFilters())
				row.append(filter);
			if (filterSite.getDownstreamValve() != null)
				row.append(filterSite.getDownstreamValve());
			row.pinIoSeparatorIndex();
			if (filterSite!=null && filterSite.getDpSensor()!=null)
				row.append(filterSite.getDpSensor());
			if (!row.isEmpty())
				iomap.add(row);
		}
		
		// Water Source
		WaterSource source = Helper.getDefaultWaterSource(line);
		if (source != null) {
			IoMapRow row = new IoMapRow(Helper.id2dispay(source.getId(), showNames), ObjectType.WATERSOURCE, source.getId());
			List<WaterPump> pumps = source.getPumps();
			for (WaterPump pump : pumps)
				row.append(pump);
			WaterMeter wm = source.getWaterMeter();
			if (wm != null) {
				row.pinIoSeparatorIndex();
				row.append(wm);
			}
			if (!row.isEmpty())
				iomap.add(row);
		}
		
		
	}
	

	/**
	 * The i18n and admin fields are null until these setters run.
	 */
	public void setI18n(Localizer i18n) {
		this.i18n = i18n;
	}
	
	public void setAdmin(Administrator admin) {
		this.admin = admin;
	}
}
