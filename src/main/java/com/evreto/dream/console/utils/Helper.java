package com.evreto.dream.console.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.utils.SystemInfo;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.TimeFormat;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Pair;
import com.evreto.commons.utils.Revision;
import com.evreto.commons.utils.SystemLocalizer;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Agitator;
import com.evreto.controllers.dream.model.AlarmOutput;
import com.evreto.controllers.dream.model.Booster;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.EcphUnit;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.model.ModbusDevice;
import com.evreto.controllers.dream.model.Measureable;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.RadiationSet;
import com.evreto.controllers.dream.model.Satellite;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.AlarmCause;
import com.evreto.controllers.dream.types.ConditionState;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.ProgramActivationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.controllers.dream.types.WaterMeterType;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.client.ConnectProfile;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.dream.console.views.plan.program.PlanningColumn;
import com.evreto.dream.console.views.plan.program.PlanningRow;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.NoTargetException;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.data.ConsumptionType;
import com.evreto.server.core.data.ObjectLocation;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JFrame;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Static helper functions on top of the Context class.
 */
public class Helper {

	public static boolean openWebpage(String uri) {
	    // Desktop may be unsupported, e.g. in a headless environment. In that case, or when BROWSE
	    // is unsupported, the method returns false without trying.
	    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
	    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
	        try {
	            Logger.getLogger(Helper.class).info(String.format("opening external browser for %s", uri));
	            // A malformed URI or a failed browse is printed and also yields false.
	            desktop.browse(new URI(uri));
	            return true;
	        } 
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return false;
	}

/**
 * Help function to make sure that the right click works on all 
 * systems including both windows, Linux and MAC.
 */
	public static boolean isRightClick(MouseEvent e) {
		
		// Button 3 is the secondary button on all platforms. On Mac, a Ctrl-click is also accepted
		// as a right click.
		return e.getButton() == MouseEvent.BUTTON3 /* win, mac, linux */
				|| (SystemInfo.isAnyMac() 
				&& (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0 
				&& (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0); /* mac */
	}
	
	/**
	 * Set the mouse cursor to "wait" mode for the protocol execution and other
	 * long time actions. 
	 */
	public static void mouseCursorWait() {
		// Needs the main window. Reset the cursor with mouseCursorNormal when the long action
		// ends.
		Context.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Set the mouse cursor to "hand" mode.
	 */
	public static void mouseCursorHand() {
		Context.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Reset the mouse cursor to "normal" mode, back to normal after the
	 * protocol execution and other long time actions. 
	 */
	public static void mouseCursorNormal() {
		Context.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public static String alarm2causes(AlarmOutput alarm) {
		Localizer i18n = Context.getLocalizer();
		List<String> list = Lists.newArrayList();
		for (AlarmCause cause : alarm.getCauses()) {
			// Each cause is localized through its field index. An alarm with no causes gives an
			// empty string.
			list.add(i18n.getFieldName(IDD.CONTAINER_AOUT, cause.toFieldIndex()));
		}
		
		return StringUtils.collectionToDelimitedString(list, ", ");
	}
	
	public static boolean areValvesFromDifferentLines(Collection<Valve> valves) {
		// Valves are grouped by their Line object, so this relies on Line equality. An empty
		// collection returns false.
		Set<Line> lines = Sets.newHashSet();
		for (Valve valve : valves) {
			lines.add(valve.getLine());
		}
		return (lines.size() > 1);
	}
	
	/**
	 * Check if a given line is connected to a fertilizer set.
	 * @param lineID - the line id.
	 * @param central - return true if central set connected.
	 * @return true or false.
	 */
	public static boolean isLineConnectedToFertSite(ID lineID, boolean central) {
		return (getNumberOfLineFerts(lineID, central) > 0);
	}
	
	public static boolean isLineConnectedToEcph(ID lineID, boolean central) {
		
		// A non-null site ID means line2FertSite already found the image, so the image lookup
		// below is expected to succeed.
		ID siteID = line2FertSite(lineID, central);
		if (siteID == null) {
			return false;
		}

		DeviceImage image = Context.getImage(lineID.getDeviceID());
		FertSite site = image.getObject(siteID);
		if (site == null) {
			return false;
		}

		return (site.getEcphUnit() != null);
	}
	
	public static boolean isPartOfCentralSite(ID id) {
		if (id == null) {
			return false;
		}
		
		DeviceImage image = Context.getImage(id.getDeviceID());
		if (image == null) {
			return false;
		}
		
		DeviceObject object = image.getObject(id);
		if (object == null) {
			return false;
		}
		
		// Only fertilization and filtration sites and their members carry a central flag. Every
		// other type is treated as not central.
		switch (id.getType()) {
			case FERTSITE:
				return ((FertSite)object).isCentral();
			case FERT: {
				return ((Fertilizer)object).isCentral();
			}
			case FERTMETER: {
				return ((FertMeter)object).isCentral();
			}
			case FILTERSITE: {
				return ((FilterSite)object).isCentral();
			}
			case FILTER: {
				return ((Filter)object).isCentral();
			}
			default: {
				return false;
			}
		}
	}
	
	/**
	 * Return the maximum number of ferts for the participating lines.
	 * If no fertilization sites, return 0.
	 */
	public static int getMaxNumberOfProgramFerts(Program program, boolean central) {
		int ret = 0;
		// Returns 0 when the program has no participating lines or none of them has a site of the
		// requested kind.
		Set<ID> ids = program.getParticipatingLines();
		for (ID lid : ids) {
			int nofFerts = getNumberOfLineFerts(lid, central);
			if (nofFerts > ret) {
				ret = nofFerts;
			}
		}
		return ret;
	}
	
	/**
	 * Get the number of fertilizers connected to a line.
	 * If fatal error, return 0.
	 */
	public static int getNumberOfLineFerts(ID lineID, boolean central) {
		DeviceImage image = Context.getImage(lineID.getDeviceID());
		if (image == null) {
			return 0;
		}
		Line line = image.getObject(lineID);
		if (line == null) {
			return 0;
		}		
		FertSite site = central ? line.getCentralFertSite() : line.getLocalFertSite();
		if (site == null) {
			return 0;
		}
	
		return site.getFertilizers().size();
	}
	
	/**
	 * Check if a program contains an EC/pH controller.
	 */
	public static boolean hasEcphUnit(Program program, boolean central) {
		
		// Any exception, such as a participating line missing from the image, is swallowed and
		// reported as no EC/pH unit.
		try {
			DeviceImage image = Context.getImage(program.getDeviceID());
			if (image == null) {
				return false;
			}
			
			Set<ID> ids = program.getParticipatingLines();
			for (ID lid : ids) {
				Line line = image.getObject(lid);
				FertSite site = central ? line.getCentralFertSite() : line.getLocalFertSite();
				if (site == null) {
					continue;
				}
				if (site.getEcphUnit() != null) {
					return true;
				}
			}
			
			return false;
		}
		catch (Exception e) {
			
		}
		
		return false;
	}

	/**
	 * Check if the line of a valve is served by an EC/pH controller.
	 */
	public static boolean hasEcphUnit(Valve valve, boolean central) {
		if (valve == null) {
			return false;
		}
		Line line = valve.getLine();
		if (line == null) {
			return false;
		}
		FertSite site = central ? line.getCentralFertSite() : line.getLocalFertSite();
		if (site != null) {
			if (site.getEcphUnit() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get a model object, and return the program attached to the object.
	 * Example: object - fertilizer no. 4. The return will be the program 
	 * running the fertilizer.
	 * 
	 * @param object - the device object.
	 * @return the running program (or NULL if none).
	 */
	public static Program findOperatingProgram(DeviceObject object) {
		
		// Only objects currently in the opened state can belong to a running program. A closed or
		// null object returns null without scanning programs.
		if ((object == null) || !object.getGenericState().isOpened()) {
			return null;
		}
		
		// Programs are scanned in image iteration order. The first irrigating program whose
		// current unit matches the object wins; programs with no current unit are skipped.
		Iterable<Program> programs = Context.getImage(object.getDeviceID()).getObjects(Program.class);
		for (Program program : programs) {
			ProgramState state = program.getState();
			if (!state.isIrrigating()) {
				continue;
			}
			SequenceUnit unit = program.getCurrentUnit();
			if (unit == null) {
				continue;
			}
			List<ID> lids = unit.getParticipatingLines();
			// Sites, their members and main valves are matched through their associated lines. A
			// valve is matched directly against the current unit.
			switch (object.getId().getType()) {
				case FERTSITE: {
					for (ID lid : lids) {
						if (((FertSite)object).getAssociatedLines().contains(lid)) {
							return program;
						}
					}
					break;
				}
				case FERT: {
					FertSite fertSite = ((Fertilizer)object).getFertSite();
					if (fertSite != null) {
						for (ID lid : lids) {
							if (fertSite.getAssociatedLines().contains(lid)) {
								return program;
							}
						}
					}
					break;
				}
				case FILTERSITE: {
					for (ID lid : lids) {
						if (((FilterSite)object).getAssociatedLines().contains(lid)) {
							return program;
						}
					}
					break;
				}
				case FILTER: {
					FilterSite filterSite = ((Filter)object).getFilterSite();
					if (filterSite != null) {
						for (ID lid : lids) {
							if (filterSite.getAssociatedLines().contains(lid)) {
								return program;
							}
						}
					}
					break;
				}
				case VALVE: {
					if (unit.contains((Valve)object)) {
						return program;
					}
					break;
				}
				case MAINVALVE: {
					for (ID lid : lids) {
						if (((MainValve)object).getAssociatedLines().contains(lid)) {
							return program;
						}
					}
					break;
				}
				case BOOSTER: {
					FertSite fertSite = ((Booster)object).getSite();
					if (fertSite != null) {
						for (ID lid : lids) {
							if (fertSite.getAssociatedLines().contains(lid)) {
								return program;
							}
						}
					}
					break;
				}
				case AGITATOR: {
					// The agitator is reached through its fertilizer, which is expected to be
					// non-null here.
					FertSite fertSite = ((Agitator)object).getFertilizer().getFertSite();
					if (fertSite != null) {
						for (ID lid : lids) {
							if (fertSite.getAssociatedLines().contains(lid)) {
								return program;
							}
						}
					}
					break;
				}
				default: {
					break;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Check if a given option is enabled for the current target
	 * @param option - the option code
	 * @return true if enabled, false otherwise
	 */
	public static boolean isOptionEnabled(int option) {
		return isOptionEnabled(Context.getCurrentTarget(), option);
	}
	
	/**
	 * Check if a given option is enabled for a given target
	 * @param did - the device ID
	 * @param option - the option code
	 * @return true if enabled, false otherwise
	 */
	public static boolean isOptionEnabled(ID did, int option) {
		Dream device = Context.getDevice(did);
		// An unknown device reports every option as disabled.
		if (device == null) {
			return false;
		}
		return device.isOptionEnabled(option);
	}
	
	/**
	 * Get an ID of a line and return the ID of its fert site 
	 * @param lineID
	 * @return null if fatal error or no site, otherwise the id
	 */
	public static ID line2FertSite(ID lineID, boolean central) {
		DeviceImage image = Context.getImage(lineID.getDeviceID());
		if (image == null) {
			return null;
		}
		// The line is expected to exist in the image once the image itself is found.
		Line line = image.getObject(lineID);
		
		FertSite site = central ? line.getCentralFertSite() : line.getLocalFertSite();		
				
		return (site != null) ? site.getId() : null;
	}
	
	/**
	 * Check if a list of lines contains filtration sites
	 * @param lines - list of id's
	 * @return true if the list of lines contains filters, false otherwise
	 */
	public static boolean linesHaveFilters(Collection<ID> lines) {
		
		// Lines whose image cannot be found are skipped rather than counted as filtered.
		if ((lines == null) || lines.isEmpty()) {
			return false;
		}
		
		for (ID lid: lines) {
			DeviceImage image = Context.getImage(lid.getDeviceID());
			if (image == null) {
				continue;
			}
			Line line = image.getObject(lid);
			if ((line.getCentralFilterSite() != null) || (line.getLocalFilterSite() != null)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean targetContains(ID deviceID, Class<?> type) {
		
		if (deviceID == null) {
			return false;
		}
		
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) {
			return false;
		}
		
		return image.contains(type);
	}
	
	public static boolean targetContains(Class<?> type) {
		return targetContains(Context.getCurrentTarget(), type);
	}

	/**
	 * Converts a Fertigation row/column combination in the planning table
	 * to a model object (local fertilizer, central, EC/pH, etc...)
	 */
	public static DeviceObject sequenceCell2Object(PlanningRow prow, PlanningColumn pcol) {
		
		if ((prow == null) || (pcol == null)) {
			return null;
		}
		
		// STATUS and DOSAGE rows map to the column's valve. Fertilization rows use the row
		// attribute index as the fertilizer position within the line's site.
		switch (prow.getCategory()) {
			case STATUS:
			case DOSAGE:
				return pcol.getSvalve().getValve();
			case CENTRAL_FERTILIZATION: {
				FertSite site = Context.getObject(line2FertSite(pcol.getLineID(), true));
				if (site != null) {
					return site.getFertilizer(prow.getAttributeIndex());
				}
				break;
			}
			case LOCAL_FERTILIZATION: {
				FertSite site = Context.getObject(line2FertSite(pcol.getLineID(), false));
				if (site != null) {
					return site.getFertilizer(prow.getAttributeIndex());
				}
				break;
			}
			case CENTRAL_ECPH: {
				FertSite site = Context.getObject(line2FertSite(pcol.getLineID(), true));
				if (site != null) {
					return site.getEcphUnit();
				}
				break;
			}
			case LOCAL_ECPH: {
				FertSite site = Context.getObject(line2FertSite(pcol.getLineID(), false));
				if (site != null) {
					return site.getEcphUnit();
				}
				break;
			}
			default:
				break;
		}
		
		return null;
	}

	/**
	 * Get a fertigation site and a set number and return a list of programs affecting this site.
	 * Only programs regarding the site (central/local) are returned.
	 * 
	 * @param site - the fertigation site
	 * @param setNumber - the required fertilizer set
	 * @param onlyActive - if true, get only active programs, otherwise get all programs.
	 * @return collection of programs (could be empty, but not null!)  
	 */
	public static Collection<Program> fertSet2Programs(FertSite site, int setNumber, boolean onlyActive) {

		// The site's own central flag selects which fertilizer set of each sequence valve is
		// compared, so central and local sites never match each other's sets.
		boolean central = site.isCentral();
		List<Program> programs = Lists.newArrayList();
		
		/* Getting the local image */
		DeviceImage image = Context.getImage(site.getDeviceID());
		if (image == null) {
			return programs;
		}
		
		/* Looping on all programs */
		for (Program program : image.getIterable(Program.class)) {
			
			/* If onlyActive - watch only irrigating programs */
			if (onlyActive && !program.isIrrigating()) {
				continue;
			}
			
			List<SequenceValve> sequenceValves = program.getSequenceValves();
			for (SequenceValve sv : sequenceValves) {
				if (sv.getFertSet(central) != setNumber) {
					continue;
				}
				
				FertSite vsite = valve2fertSite(sv.getValve(), central);
				if (vsite == null) {
					continue;
				}
				
				if (!vsite.getId().equals(site.getId())) {
					continue;
				}
				
				// A program is added once per matching sequence valve, so it can appear more than
				// once in the result.
				programs.add(program);
			}
		}
		
		return programs;
	}

	public static Collection<ID> device2Lines(ID deviceID) {
		List<ID> ret = Lists.newArrayList();
		DeviceObject device = Context.getDevice(deviceID);
		if (device != null) {
			// An unknown device gives an empty list.
			return device.getAssociatedLines();
		}
		return ret;
	}
	
	/**
	 * Return the IDs of the objects of a given type that are wired to a Modbus device, that is
	 * whose MBU number is the device's position. Empty if the image is not loaded.
	 */
	public static List<ID> getMbuObjectIDs(ModbusDevice mbu, ObjectType type) {
		List<ID> ids = Lists.newArrayList();
		DeviceImage image = Context.getImage(mbu.getId().getDeviceID());
		if (image == null) {
			return ids;
		}
		for (DeviceObject object : image.<DeviceObject>getObjects(type)) {
			if (object instanceof IO && ((IO) object).getMbuNumber() == mbu.getPosition()) {
				ids.add(object.getId());
			}
		}
		return ids;
	}
	
	/**
	 * Return the default water source of a given line.
	 * If no default source, return NULL.
	 */
	public static WaterSource getDefaultWaterSource(Line line) {
		if (line == null) {
			return null;
		}
		DeviceImage image = Context.getImage(line.getDeviceID());
		if (image == null) {
			return null;
		}
		return image.getObject(IDD.CONTAINER_SRC, line.getDefaultWaterSource());
	}

	/**
	 * Return the maximum and minimum limits of a sensor as a pair of float. Pair.first is the 
	 * minimum and Pair.second the maximum.
	 * @param objectID - the sensor id
	 * @return a pair, if error - both values will be NaN
	 */
	public static Pair<Float, Float> getSignalRanges(ID objectID) {
		
		// Both values start as NaN, so every early return is rejected by isValidRange.
		Pair<Float, Float> pair = new Pair<Float, Float>();
		pair.setFirst(Float.NaN);
		pair.setSecond(Float.NaN);
		
		if ((objectID == null) || (objectID.getDeviceID() == null)) {
			return pair;
		}
		
		DeviceImage image = Context.getBean(DeviceRepository.class).getImage(objectID.getDeviceID(), false);
		if (image == null) {
			return pair;
		}
		
		switch (objectID.getType()) {
			case SENSOR: {
				Sensor sensor = image.getObject(objectID);
				if (sensor == null) {
					return pair;
				}
				pair.setFirst(sensor.getMinimum());
				pair.setSecond(sensor.getMaximum());
				break;
			}
			case BATTERY: {
				// The battery range is fixed at 0 to 20 whatever the image contains.
				pair.setFirst(0.0f);
				pair.setSecond(20.0f);
				break;
			}
			case WATERMETER: {
				WaterMeter wm = image.getObject(objectID);
				if (wm == null) {
					return pair;
				}
				pair.setFirst(wm.getMinFlow());
				pair.setSecond(wm.getMaxFlow());
				break;
			}
			default: {
				break;
			}
		}
		
		return pair;
	}
	
	/**
	 * Get a sensor or external signal and return a pair of thresholds - low in the first
	 * and high in the second. If error - returned pair values are NaN.
	 * 
	 * @param objectID - the sensor id
	 * @return the thresholds (or NaN in case of error)
	 */
	public static Pair<Float, Float> getSignalThresholds(ID objectID) {
		
		Pair<Float, Float> pair = new Pair<Float, Float>();
		pair.setFirst(Float.NaN);
		pair.setSecond(Float.NaN);
		
		if ((objectID == null) || (objectID.getDeviceID() == null)) {
			return pair;
		}
		
		if (!objectID.getType().equals(ObjectType.SENSOR)) {
			return pair;
		}

		Sensor sensor = Context.getObject(objectID);
		if (sensor == null) {
			return pair;
		}
		
		pair.setFirst(sensor.getLowThreshold());
		pair.setSecond(sensor.getHighThreshold());
		
		return pair;
	}
	
	/**
	 * Get a sensor id and return a pair of thresholds names - low in the first
	 * and high in the second. 
	 * 
	 * @param objectID - the sensor id
	 * @return if no threshold, use the sensor name
	 */
	public static Pair<String, String> getSignalThresholdNames(ID objectID) {
		
		// objectID must be non-null, because getType is called right after. Non-sensors get the
		// display name for both thresholds.
		String defaultName = Helper.id2dispay(objectID, true);
		Pair<String, String> pair = new Pair<String, String>(defaultName, defaultName);
		if (!objectID.getType().equals(ObjectType.SENSOR)) {
			return pair;
		}

		Sensor sensor = Context.getObject(objectID);
		if (sensor == null) {
			return pair;
		}
		
		pair.setFirst(sensor.getLowThresholdName());
		pair.setSecond(sensor.getHighThresholdName());

		return pair;
	}
	
	/**
	 * Get the current value render for an object.
	 * @param oid
	 * @return the value or zero (for defaults) if error
	 */
	public static float getCurrentValueOf(ID oid) {
		
		if ((oid == null) || (oid.getDeviceID() == null)) {
			return 0.0f;
		}
		
		DeviceObject object = Context.getObject(oid);
		// FlowMeter is tested before Measureable so that an object implementing both reports its
		// flow rather than its measured value. Swapping the tests changes what flow meters
		// display.
		if (object instanceof FlowMeter) {
			return ((FlowMeter)object).getCurrentFlow();
		}
		else if (object instanceof Measureable) {
			return ((Measureable)object).getCurrentValue();
		}
		
		return 0.0f;
	}
	
	/**
	 * Check if a pair contains a valid from/to indices (first - min, second - max)
	 * 
	 * @param range - the range
	 * @return true if range is valid (both numbers or not NAN and first less then second)
	 */
	public static boolean isValidRange(Pair<Float, Float> range) {
		
		// NaN pairs fail here, as returned by getSignalRanges and getSignalThresholds on failure.
		// Equal or reversed bounds also fail: (0, 20) is valid, while (5, 5) and (20, 0) are not.
		return !range.getFirst().equals(range.getSecond()) && 
				!range.getFirst().isNaN() && !range.getSecond().isNaN() &&
				(range.getFirst() < range.getSecond());
	}
	
	/**
	 * Compute the units for accumulators based on the parent program
	 * @param objectID
	 * @return the localized units
	 */
	public static String getUnits(ID objectID, ObservationType type) {
		
		switch (type) {
			case WATER_ACC: {
				// Water accumulators use per-area consumption units rather than flow units.
				return getConsumptionsUnits(objectID, false, true);
			}
			case RAD_ACC: {
				return Context.getLocalizer().getString("common.UNITS.RAD_ACC");
			}
			default: {
				return getUnits(objectID);
			}
		}
	}
	
	/** 
	 * Return the units for this object ID
	 * @param objectID - an object with units
	 * @return localized units, or empty string
	 */
	public static String getUnits(ID objectID) {
		
		if ((objectID == null) || (objectID.getDeviceID() == null)) {
			return Units.NONE.toString();
		}
		
		Dream device = Context.getDevice(objectID.getDeviceID());
		if (device == null) {
			return Units.NONE.toString();
		}
		
		DeviceObject o = device.getImage().getObject(objectID);
		if (o == null) {
			return Units.NONE.toString();
		}
		
		boolean usaUnits = device.isUsaUnits();
		Localizer i18n = Context.getLocalizer();
		
		switch (objectID.getType()) {
			case FERT:
			case FERTMETER: {
				return (usaUnits ? i18n.denum(Units.GH) : i18n.denum(Units.LH));
			}
			case VALVE:
			case MAINVALVE:
			case WATERMETER:
			case VIRTWATERMETER: {
				return (usaUnits ? i18n.denum(Units.GM) : i18n.denum(Units.M3H));
			}
			case SENSOR: {
				return i18n.denum(((Sensor)o).getUnits());
			}
			case BATTERY: {
				return i18n.denum(Units.V);
			}
			case PROGRAM: {
				Program p = (Program)o;
				// A program has units only when a radiation set number above 0 is attached.
				// Otherwise an empty string is returned, not Units.NONE.
				return ((p.getRadiationSet() > 0) ? i18n.denum(Units.WM2) : "");
			}
			default: {
				return Units.NONE.toString();
			}
		}
	}
	
	/** 
	 * Get the units for the current target
	 * @return localized units, or empty string
	 */
	
	public static String getFlowUnits(boolean water) {
		Dream device = Context.getDevice();
		if (device == null) {
			return Units.NONE.toString();
		}
		
		return Context.getLocalizer().denum(device.getFlowUnits(water));
	}

	public static String getVolumeUnits(boolean water) {
		Dream device = Context.getDevice();
		if (device == null) {
			return Units.NONE.toString();
		}
		
		return Context.getLocalizer().denum(device.getVolumeUnits(water));
	}

	public static String getAreaUnits() {
		Dream device = Context.getDevice();
		if (device == null) {
			return Units.NONE.toString();
		}
		
		return Context.getLocalizer().denum(device.getAreaUnits());
	}

	public static String getConsumptionsUnits(ID objectID, boolean npk, boolean area) {
		
		if ((objectID == null) || (objectID.getDeviceID() == null)) {
			return Units.NONE.toString();
		}
		
		Dream device = Context.getDevice(objectID.getDeviceID());
		if (device == null) {
			return Units.NONE.toString();
		}

		Localizer i18n = Context.getLocalizer();
		
		// When npk is set, nitrogen consumption units are used whatever the object type. Types not
		// listed below fall back to Units.NONE.
		if (npk) {
			return i18n.denum(device.getConsumptionUnits(ConsumptionType.N, area));
		}
		else {
			Units units = Units.NONE;
			switch (objectID.getType()) {
				case FERT:
				case FERTMETER:
				case FERTRECIPE: {
					units = device.getConsumptionUnits(ConsumptionType.FERTILIZER, area);
					break;
				}
				case VALVE:
				case WATERMETER:
				case CROP:
				case PLOT: {
					units = device.getConsumptionUnits(ConsumptionType.WATER, area);
					break;
				}
				default: {
					break;
				}
			}
			return i18n.denum(units);
		}
	}
	
	/**
	 * Get the multiplication number to inverse convert area to height.
	 * This is based on the area units.
	 * 
	 * @return number
	 */
	public static float area2height() {
		
		Dream device = Context.getDevice();
		
		/* man, do I hate hard coding, but it is what it is ... */
		boolean mm = !device.isUsaUnits();
		switch (device.getAreaUnits()) {
			case DUNAM: {
				// Each non-USA factor is per millimetre. Each USA factor is that value divided by
				// 25.4, the millimetres in an inch, e.g. 0.247 / 25.4 ≈ 0.009724 for acres.
				return mm ? 1.0f : 0.03937008f;
			}
			case HECTARE: {
				return mm ? 0.1f : 0.003937008f;
			}
			case ACRE: {
				return mm ? 0.247f : 0.009724409f;
			}
			case HSF: {
				return mm ? 9.3f : 0.36614174f;
			}	
			default: {
				return 1.0f;
			}
		}
	}

	/**
	 * Return the sensor type
	 * @param objectID - id
	 * @return the sensor type (UNKNOWN is the default)
	 */
	public static SensorType getSignalType(ID objectID) {
		
		if ((objectID == null) || (objectID.getDeviceID() == null)) {
			return SensorType.UNKNOWN;
		}
		
		if (!objectID.getType().equals(ObjectType.SENSOR)) {
			return SensorType.UNKNOWN;
		}

		DeviceImage image = Context.getImage(objectID.getDeviceID());
		if (image == null) {
			return SensorType.UNKNOWN;
		}
		
		Sensor sensor = image.getObject(objectID);
		if (sensor == null) {
			return SensorType.UNKNOWN;
		}
		
		return sensor.getType();
	}

	/**
	 * Get an ID of a line and return the valves of this line.
	 * @param lineID
	 * @return empty list if fatal error, otherwise the valves
	 */
	public static List<Valve> getLineValves(ID lineID) {
		
		List<Valve> ret = Lists.newArrayList();
		if (lineID == null) {
			return ret;
		}
		DeviceImage image = Context.getImage(lineID.getDeviceID());
		if (image == null) {
			return ret;
		}
		Line line = image.getObject(lineID);
		if (line == null) {
			return ret;
		}
		
		return line.getValves();
	}

	/**
	 * Get a new group to work with.
	 */
	public static ValveGroup newValveGroup() {
		
		ID did = Context.getCurrentTarget();
		if (did == null) {
			// A group belongs to a target, so without a current target no group ID can be
			// allocated.
			throw new NoTargetException("no current target");
		}
	
		ID gid;
		
		// Users with restrictions obtain the free group ID from the service, and all others from
		// the local image helper. Either way, the group is then looked up by that ID in the
		// context.
		if (!Context.hasRestrictions()) {
			gid = Context.getImageHelper().getFirstAvailableID (ObjectType.VALVEGROUP, did);
			return Context.getObject(gid);
		}
		else {
			DreamService service = Context.getService();
			gid = service.getFirstAvailableID(ObjectType.VALVEGROUP, did);
			return Context.getObject(gid);
		}
	}

	/**
	 * Get a group and return the group valves.
	 */
	public static List<Valve> getGroupValves(ValveGroup group) {
		
		List<Valve> ret = Lists.newArrayList();
		if (group == null) {
			return ret;
		}
		
		// Valves are returned in the group's ID order, and each ID is cast to Valve.
		for (ID vid : group.getValveIDs()) {
			ret.add((Valve)Context.getObject(vid));
		}
		
		return ret;
	}

	/**
	 * Compute the max number of fertilizers across all targets
	 * @param central
	 * @return the max number
	 */
	public static int getMaxNofFertilizers(boolean central) {
		
		int ret = 0;
		Collection<Dream> targets = Context.getDevices();

		/* looping on all targets */
		for (Device target : targets) {
			
			/* looping on all associated sites */
			DeviceImage image = target.getImage();
			Iterable<FertSite> sites = image.getIterable(FertSite.class);
			for (FertSite site : sites) {
				// Only sites whose central flag matches the request are counted. The result is the
				// largest fertilizer count among them, or 0 if there are none.
				if ((central && !site.isCentral()) ||
						(!central && site.isCentral())) {
					continue;
				}
				
				int nofFerts = site.getFertilizerIDs().size();
				if (nofFerts > ret) {
					ret = nofFerts;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Check if at least one EC/pH controller installed.
	 */
	public static boolean hasEcphController(boolean central) {
		
		for (Device target : Context.getDevices()) {
			
			// Targets without any EC/pH unit are skipped before their sites are scanned.
			if (!target.getImage().contains(EcphUnit.class)) {
				continue;
			}
			
			Iterable<FertSite> sites = target.getImage().getIterable(FertSite.class);
			for (FertSite site : sites) {
				if (site.getEcphUnit() == null) {
					continue;
				}
				if ((site.isCentral() && central) || 
					(!site.isCentral() && !central)){
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Compute the max number of fertilizers among the sites of a given target
	 * 
	 * @param central
	 * @return the max number
	 */
	public static int getMaxNofFertsAmongstSites(ID deviceID, boolean central) {
		int counter = 0;
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) {
			return counter;
		}
		Iterable<FertSite> sites = image.getIterable(FertSite.class);
		for (FertSite site : sites) {
			if (site.isCentral() && central) {
				counter = Math.max(counter, site.getFertilizerIDs().size());
			}
			else if (!site.isCentral() && !central) {
				counter = Math.max(counter, site.getFertilizerIDs().size());
			}
		}
		
		return counter;
	}
	
	/**
	 * Get the nof fertilizers serving a valve.
	 * If valve does not serve by fertilizers, return 0.
	 * @param valve - the valve
	 * @param central - is central or local
	 * @return the number (or 0 if error)
	 */
	public static int getNofFertsServingValve(Valve valve, boolean central) {

		Line line = valve.getLine();
		if (line == null) {
			return 0;
		}
		
		FertSite site = (central ? line.getCentralFertSite() : line.getLocalFertSite()); 
		if (site == null) {
			return 0;
		}
		
		return site.getFertilizerIDs().size();
	}
	
	/**
	 * Get all fertilization sites
	 * @return the central sites followed by the local sites
	 */
	public static List<FertSite> getFertSites(ID deviceID) {
		
		List<FertSite> ret = Lists.newArrayList();
		// Central sites come first, then local ones.
		ret.addAll (getFertSites(deviceID, true));
		ret.addAll (getFertSites(deviceID, false));
		return ret;
	}
	
	/**
	 * Get the fertilization sites and return a list. If the list
	 * is empty - no sites defined for this target
	 * @param central true - for the central site, or false for local
	 * @return list of fertilization sites, could be empty
	 */
	public static List<FertSite> getFertSites(ID deviceID, boolean central) {
		
		List<FertSite> ret = Lists.newArrayList();
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) {
			return ret;
		}
	
		/* Getting the central site */
		if (central) {
			Set<FertSite> sites = image.getObjects(FertSite.class);
			for (FertSite site: sites) {
				if (site.isCentral()) {
					ret.add(site);
				}
			}
			return ret;
		}

		/* Looping over the lines and get the local sites */
		Set<Line> lines = image.getObjects(Line.class);
		for (Line l : lines) {
			FertSite site = l.getLocalFertSite();
			if (site == null) {
				continue;
			}
			ret.add(site);
		}
				
		return ret;
	}

	/**
	 * Return the position number for a given object
	 * @param id - the object ID
	 * @return the index, or -1 if error (-1 is an invalid value)
	 */
	public static int getPosition(ID id) {
		DeviceObject object = Context.getObject(id);
		if (object == null) {
			// -1 marks an unresolved ID, since positions start at 0.
			return -1;
		}
		return object.getPosition();
	}
	
	/**
	 * Return list of water meters for this site
	 * @param deviceID
	 * @param includeFree - include free water meters
	 * @param includeVirtual - include virtual water meters
	 * @param lines - lines whose water meters are included, or null for none
	 * @return the list (could be empty, but not null)
	 */
	public static List<FlowMeter> getWaterMeters(ID deviceID, boolean includeFree, boolean includeVirtual, 
			Collection<ID> lines) {
		
		List<FlowMeter> ret = Lists.newArrayList();
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) {
			return ret;
		}
		
		/* Looping on all lines */
		if (lines != null) {
			// Result order is line meters, then water-source meters, then free meters, then
			// virtual meters. A null lines argument adds no line meters.
			for (ID lid : lines) {
				Line line = image.getObject(lid);
				if (line == null) {
					continue;
				}
				WaterMeter meter = line.getWaterMeter();
				if (meter != null) {
					ret.add(meter);
				}
			}		
		}
		
		/* Looking at all water sources */
		Iterable<WaterSource> waterSources = image.getIterable(WaterSource.class);
		for (WaterSource source : waterSources) {
			WaterMeter meter = source.getWaterMeter();
			if (meter != null) {
				ret.add(meter);
			}
		}

		/* Adding the free water meters */
		if (includeFree) {
			Iterable<WaterMeter> meters = image.getIterable(WaterMeter.class);
			for (WaterMeter meter : meters) {
				if ((meter.getType() == WaterMeterType.FREE) && (meter.getIoNumber() != 0)) {
					ret.add(meter);
				}
			}
		}
		
		if (includeVirtual) {
			Iterable<VirtualWaterMeter> meters = image.getIterable(VirtualWaterMeter.class);
			for (VirtualWaterMeter meter : meters) {
				if (!meter.getFormula().isEmpty()) {
					ret.add(meter);
				}
			}
		}
		
		return ret;
	}

	public static List<FilterSite> getFilterSites(ID deviceID) {
	
		List<FilterSite> ret = Lists.newArrayList();
		ret.addAll (getFilterSites(deviceID, true));
		ret.addAll (getFilterSites(deviceID, false));
		return ret;	
	}
	
	/**
	 * Get the filtration sites and return a list.
	 * @param deviceID - the controller target
	 * @param lines - if empty - return all filters, otherwise return filters associated with 
	 * 		those lines.
	 * @return the sites
	 */
	public static List<FilterSite> getFilterSites(ID deviceID, Collection<ID> lines) {
		
		// No lines means no filter, so all sites of the target are returned.
		if ((lines == null) || lines.isEmpty()) {
			return getFilterSites(deviceID);
		}
		
		List<FilterSite> ret = Lists.newArrayList();
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) {
			return Lists.newArrayList();
		}
		
		for (ID lid : lines) {
			Line line = image.getObject(lid);
			if (line == null) {
				continue;
			}
			FilterSite site = line.getCentralFilterSite();
			// Central sites can serve several lines and are added once each. Local sites are added
			// per line.
			if ((site != null) && !ret.contains(site)) {
				ret.add(site);
			}
		}
		
		for (ID lid : lines) {
			Line line = image.getObject(lid);
			if (line == null) {
				continue;
			}
			
			FilterSite site = line.getLocalFilterSite();
			if (site != null) {
				ret.add(site);
			}
		}
				
		return ret;
	}
	
	/**
	 * Get the filtration sites and return a list.
	 * If the list is empty - no sites defined for this target
	 * @param central true - for the central site, or false for local
	 * @return list of filter sites, could be empty
	 */
	public static List<FilterSite> getFilterSites(ID deviceID, boolean central) {
		
		List<FilterSite> ret = Lists.newArrayList();
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) {
			return ret;
		}

		/* Getting the central site */
		if (central) {
			Set<FilterSite> sites = image.getObjects(FilterSite.class);
			for (FilterSite site: sites) {
				if (site.isCentral()) {
					ret.add(site);
				}
			}
			return ret;
		}

		/* Looping over the lines and get the local sites */
		Set<Line> lines = image.getObjects(Line.class);
		for (Line l : lines) {
			FilterSite site = l.getLocalFilterSite();
			if (site == null) {
				continue;
			}
			ret.add(site);
		}
				
		return ret;
	}

	/**
	 * Get the fertilization sites associated with the given lines.
	 * If no lines are given, return all the sites of the target.
	 * @param deviceID - the controller target
	 * @param lines - the lines
	 * @return the sites
	 */
	public static List<FertSite> getFertSites(ID deviceID, Collection<ID> lines) {
		
		if ((lines == null) || lines.isEmpty()) {
			return getFertSites(deviceID);
		}
		
		List<FertSite> ret = Lists.newArrayList();
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) {
			return Lists.newArrayList();
		}
		
		for (ID lid : lines) {
			Line line = image.getObject(lid);
			if (line == null) {
				continue;
			}
			FertSite site = line.getCentralFertSite();
			if ((site != null) && !ret.contains(site)) {
				ret.add(site);
			}
		}
		
		for (ID lid : lines) {
			Line line = image.getObject(lid);
			if (line == null) {
				continue;
			}
			FertSite site = line.getLocalFertSite();
			if (site != null) {
				ret.add(site);
			}
		}
				
		return ret;
	}

	/**
	 * Get an ID of a valve and return the fertilizers 
	 * @param valveID
	 * @param central - get central ferts (otherwise local)
	 * @return empty if fatal error, otherwise the ids
	 */ 
	public static Collection<ID> valve2ferts(ID valveID, boolean central) {
		
		// A TreeSet returns the IDs sorted and without duplicates. This is also what merges the
		// central and local sets in valve2ferts(ID).
		Set<ID> fids = Sets.newTreeSet();
		if (valveID == null) {
			return fids;
		}
		
		DeviceImage image = Context.getImage(valveID.getDeviceID());
		if (image == null) {
			return fids;
		}
		
		// The valve and its line are expected to exist once the image is found.
		Valve valve = image.getObject(valveID);
		Line line = valve.getLine();
		fids.addAll(line.getFertIDs(central));
		
		return fids;
	}
	
	/**
	 * Get an ID of a valve and return the central and local fertilizers 
	 * @param valveID
	 * @return the ids (could be empty)
	 */
	public static Collection<ID> valve2ferts(ID valveID) {
		
		Set<ID> fids = Sets.newTreeSet();
		
		fids.addAll(valve2ferts(valveID, true));
		fids.addAll(valve2ferts(valveID, false));
		
		return fids;
	}

	/**
	 * Get a valve, fertilizer position, and central - and return
	 * the fertilizer.
	 * @param valve - the valve
	 * @param position - the position
	 * @param central - selection
	 * @return null if fatal error, otherwise the object (or null)
	 */
	public static Fertilizer valve2fert(Valve valve, int position, boolean central) {
		
		if (valve == null) {
			return null;
		}
		
		Line line = valve.getLine();
		if (line == null) {
			return null;
		}
		
		FertSite site = (central ? line.getCentralFertSite() : line.getLocalFertSite());
		if (site == null) {
			return null;
		}
		
		return site.getFertilizer(position);	
	}

	/**
	 * Get the fertilization site related with a valve. Either central or local.
	 * 
	 * @param valve - the valve
	 * @param central - central or local.
	 * @return the site (or null if not assigned)
	 */
	public static FertSite valve2fertSite(Valve valve, boolean central) {
		
		// valve must be non-null and attached to a line.
		Line line = valve.getLine();		
		return (central ? line.getCentralFertSite() : line.getLocalFertSite());
	}
	
	/**
	 * Get an index of a condition and return a condition object
	 * @param index
	 * @return the condition object or NULL
	 */
	public static Condition getConditionByIndex(ID deviceID, int index) {
		
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) {
			return null;
		}
		return image.getObject(IDD.CONTAINER_CONDITION, index);
	}
	
	/**
	 * Get a program and return the interpreter or any other activation condition.
	 * If the condition number is not set, or error - return NULL.
	 * 
	 * @param program - the program
	 * @return the condition or NULL.
	 */
	public static Condition getSapirCondition(Program program, ProgramActivationType atype) {
		// Conditions are laid out in blocks, one block per program and one slot per activation
		// type, with 1-based program and condition indices. For example, with four activation
		// types, program 3 and an ordinal of 1 give (3 - 1) * 4 + 1 + 1 = 10.
		int index = ((program.getId().getIddIndex() - 1) * ProgramActivationType.values().length) + atype.ordinal() + 1;
		return getConditionByIndex(program.getDeviceID(), index);
	}
	
	/**
	 * Get a condition object and return a human readable format
	 * @param condition - condition
	 * @return the string
	 */
	public static String condition2display(Condition condition) {
		return Context.getBean(SystemLocalizer.class).localizeCondition(condition, Locale.getDefault());
	}
	
	/**
	 * Get a condition object and return a human readable format, including duration
	 * @param condition - condition
	 * @return the string
	 */
	public static String condition2display(Condition condition, boolean includeDuration) {
		if (condition == null) {
			return "";
		}
		
		String displayName = condition2display(condition);
		long duration = condition.getReactionTime();
		// A zero reaction time, or includeDuration set to false, gives the bare condition text.
		if ((condition.getReactionTime() != 0) && includeDuration) {
			return String.format("%s %s %s", 
					displayName,
					Context.getLocalizer().getString("web.cond.during"), 
					Utils.sec2time(duration));
		}
		else {
			return displayName;
		}
	}
	
	/**
	 * Get a condition object and return a string with all programs referring this condition
	 * @param condition - condition
	 * @return the string
	 */
	public static String condition2programs(Condition condition, boolean html) {
		
		if (condition == null) {
			return "";
		}
		
		DeviceImage image = Context.getImage(condition.getId().getDeviceID());
		if (image == null) {
			return "";
		}
		
		Localizer i18n = Context.getLocalizer();
		int index = condition.getId().getIddIndex();
		Iterable<Program> programs = image.getIterable(Program.class);
		List<String> list = Lists.newArrayList();
		
		for (Program program : programs) {
			if ((index == program.getEnableCondition()) ||
					(index == program.getDisableCondition()) ||
					(index == program.getStartCondition()) ||
					(index == program.getStopCondition())) {
				
				// Each of the four slots holds either a label or an empty string, so unused slots
				// leave runs of spaces between the labels.
				String conds = String.format("%s %s %s %s", 
						(index == program.getEnableCondition()) ? i18n.getString("common.COND_ENABLE") : "",
						(index == program.getDisableCondition()) ? i18n.getString("common.COND_DISABLE") : "",
						(index == program.getStartCondition()) ? i18n.getString("common.COND_START") : "",
						(index == program.getStopCondition()) ? i18n.getString("common.COND_STOP") : "");
				// Trimming and then replacing every run of spaces with ", " turns e.g. "Enable
				// Start " into "Enable, Start". A label that itself contains a space is split by
				// this as well.
				conds = conds.trim().replaceAll(" +", ", ");	
				list.add(String.format("%s (%s)", program.getName(), conds));
			}
		}
		
		if (list.isEmpty()) {
			return "";
		}
		
		if (html) {
			return "<html>" + StringUtils.collectionToDelimitedString(list, "<br>") + "</html>";
		}
		else {
			return StringUtils.collectionToCommaDelimitedString(list);
		}
	}
	
	public static String humanizeSequence(Program program) {
		
		if (program == null) {
			return "";
		}
		
		StringBuffer buf = new StringBuffer();
		List<SequenceUnit> sequence = program.getSequence();
		for (int u = 0; u < sequence.size(); ++u) {
			SequenceUnit unit = sequence.get(u);
			// The current unit is matched by reference. It is highlighted only while the program
			// irrigates and is not waiting, using the same {text:options} token as the other
			// humanize methods with a B_BLUE5 background.
			if ((unit == program.getCurrentUnit()) && program.isIrrigating() && !program.getState().isWaiting()) {
				buf.append(String.format("{%s:f:white,b,b:(%d,%d,%d)}", unit.toString(),
						Colors.B_BLUE5.getRed(), Colors.B_BLUE5.getGreen(), Colors.B_BLUE5.getBlue()));
			}
			else {
				buf.append(unit.toString());
			}
			if (u + 1 < sequence.size()) {
				buf.append(" > ");
			}
		}
		
		buf.append(" @r:1:1:4");
		return buf.toString();
	}
	
	/**
	 * For every condition - magic token {name:option1,option2...}
	 */
	public static String humanizeConditions(Program program) {
		
		Localizer i18n = Context.getLocalizer();
		StringBuffer buf = new StringBuffer();

		for (ProgramActivationType type : ProgramActivationType.values()) {
			
			Condition condition = getConditionByIndex (program.getDeviceID(), program.getCondition (type));
			// Missing or disabled conditions are not shown. Conditions currently TRUE are rendered
			// as a highlighted token, and the rest as plain text.
			if ((condition == null) || !condition.isEnabled()) {
				continue;
			}
			
			buf.append(" ");		
			if (condition.getState() == ConditionState.TRUE) {
				buf.append(String.format("{%s:f:white,b,b:(%d,%d,%d)}", i18n.getString("common.COND_" + type.toString()),
						Colors.B_BLUE5.getRed(), Colors.B_BLUE5.getGreen(), Colors.B_BLUE5.getBlue()));
			}
			else {
				buf.append(i18n.getString("common.COND_" + type.toString()) + " ");
			}
			buf.append (" ");
		}

		return buf.toString();
	}
	
	/**
	 * For every run list - magic token {name:option1,option2...}
	 */
	public static String humanizeSchedule(Program program) {
		
		Localizer i18n = Context.getLocalizer();
		if (!program.hasSchedule()) {
			// A program without a schedule shows a single gray token.
			return String.format("{%s:f:gray}", i18n.getString("web.sch.0"));
		}
		else {
			StringBuffer buffer = new StringBuffer();
			
			/* Starting time */
			String comment = "";
			
			String start = "";
			// A start time above 0 takes priority over a start condition. A positive
			// getStartTime(1) adds "+" after the time.
			if (program.getStartTime() > 0) {
				start = String.format(i18n.getString("web.sch.3"), TimeFormat.HM.toMidnight(program.getStartTime(), false));
				if (program.getStartTime(1) > 0) {
					start += "+";
				}
			}
			else if (program.getStartCondition() > 0) {
				start = i18n.getString("web.sch.14");
			}
			else {
				start = i18n.getString("web.sch.15");
			}
		
			/* Days cycles */			
			int daysCycle = program.getDaysCycle();
			// A day cycle above 0 replaces the weekly run list, and a cycle of 1 has its own
			// wording.
			if (daysCycle > 0) {
				if (daysCycle == 1) {
					comment = i18n.getString("web.sch.9");
				}
				else {
					comment = String.format(i18n.getString("web.sch.2"), daysCycle, i18n.getNumericPrefix(daysCycle));
				}
						
				comment += ", ";
				// Remaining cycle days of 0 and 1 have dedicated texts; other values are formatted
				// into web.sch.6.
				switch (program.getLeftCycleDays()) {
					case 0: {
						comment += i18n.getString("web.sch.7");
						break;
					}
					case 1: {
						comment += i18n.getString("web.sch.8");
						break;
					}
					default: {
						comment += String.format(i18n.getString("web.sch.6"), program.getLeftCycleDays());
					}
				}
			}
			
			/* The run weekly list */
			else {
				comment = runList2String(program);
			}
			
			if (Locale.getDefault().getLanguage().equals("iw")) {
				buffer.append(comment + " \u202a " + start + " \u202c");
			}
			else {
				buffer.append(start + " " + comment);
			}
			
			return buffer.toString();
		}
	}
		
	public static String runList2String(Program program) {
		
		StringBuffer buff = new StringBuffer();
		List<ScheduleAction> actions = program.getRunList();
		
		Dream device = Context.getDevice(program.getDeviceID());
		if (device == null) {
			return "";
		}
		
		// The device reports the current run-list day 1-based, and shifting it to 0-based lets it
		// match the loop index. A reported 0 becomes -1 and highlights no day.
		int currentDay = device.getRlistCurrentDay() - 1;
		int listSize = device.getRlistSize();
		Color todayBG = Colors.B_BLUE5;
			
		// The loop stops at the shorter of the device's run-list size and the program's action
		// list. A short action list therefore never throws, and actions past the list size are not
		// shown.
		for (int i = 0; i < listSize && i < actions.size(); ++i) {
			ScheduleAction action = actions.get(i);
			boolean today = (i == currentDay);
			String day = dayAction2string (action, today);
			
			buff.append(" ");
			if (today) {				
				buff.append(String.format("{%s:f:white,b:(%d,%d,%d)}", day,
						todayBG.getRed(), todayBG.getGreen(), todayBG.getBlue()));
			}
			else {
				// Days other than today are colored by their action. Today always uses the
				// white-on-blue token.
				Color color = dayAction2color (action);
				buff.append(String.format("{%s:f:(%d,%d,%d)}", day, color.getRed(), color.getGreen(), color.getBlue()));
			}
		}
		
		return buff.toString();
	}

	public static String dayAction2string (ScheduleAction action, boolean current) {
		
		switch (action) {
			case IRRIGATION: {
				return "W";
			}
			case FERTIGATION: {
				return "F";
			}
			case SINGLE_ACTIVATION: {
				return "S";
			}
			default: {
				return "-";
			}
		}
	}

	/**
	 * Get an action and return the color used in the UI
	 * @param action
	 * @return the color
	 */
	public static Color dayAction2color (ScheduleAction action) {
		
		switch (action) {
			case IRRIGATION: {
				return Color.BLUE;
			}
			case FERTIGATION: {
				return Color.GREEN.darker().darker();
			}
			case SINGLE_ACTIVATION: {
				return Color.RED;
			}
			default: {
				return Color.BLACK;
			}
		}
	}

	/**
	 * Get a "left" counter and return the display counter
	 * @param left - a long object for time, or a float object for volume.
	 * @return the display string.
	 */
	public static String left2string(Object left) {
		
		if (left == null) {
			return "";
		}
		
		if (left instanceof Long) {
			long time = (Long)left;
			// A Long is taken as seconds. Hours are not wrapped, so 3725 gives 01:02:05 and 90000
			// gives 25:00:00.
			return String.format("%02d:%02d:%02d", time / 3600, (time / 60) % 60, time % 60);
		}
		else {
			return FloatConverter.toString(left);
		}
	}
	
	public static String left2string(SequenceValve svalve) {
		
		Object left = svalve.getWaterLeft();
		
		/* Displaying the time-based mode */
		if (svalve.getWaterDosageMode().isTimeBased()) {
			// Time-based dosage is expected to hold a Long and volume-based dosage a Float.
			// Anything else shows "???".
			if (!(left instanceof Long)) {
				return "???";
			}
			long time = (Long)left;
			return String.format("%02d:%02d:%02d", time / 3600, (time / 60) % 60, time % 60);
		}
		
		/* Non time-mode - displaying the left in either volume, or time, or both */
		else {
			if (!(left instanceof Float)) {
				return "???";
			}
						
			// getWaterLeftTime is in milliseconds, and Long.MAX_VALUE means there is no time
			// estimate; in that case only the remaining volume is shown.
			long time = svalve.getWaterLeftTime();			
			if (time == Long.MAX_VALUE) {
				return FloatConverter.toString(left);
			}
			// After conversion to seconds, 3,725,000 ms becomes 3725 s and is displayed as "volume
			// (01:02:05)".
			time /= 1000;
			return String.format("%s (%02d:%02d:%02d)", FloatConverter.toString(left),
					time / 3600, (time / 60) % 60, time % 60);
		}
	}
	
	/**
	 * Get an I/O and return the interface card
	 * @param io
	 * @return the interface or null id error
	 */
	public static Interface getInterfaceCard(IO io) {
		
		if (io == null) {
			return null;
		}
		
		DeviceImage image = Context.getImage(io.getId().getDeviceID());
		if (image == null) {
			return null;
		}
		
		return image.getObject(IDD.CONTAINER_CARD, io.getInterfaceNumber());
	}
	
	/**
	 * Get a collection of objects and return a collection of their IDs.
	 * @param collection
	 * @return the same collection, only the IDs
	 */
	public static Collection<ID> objects2Ids(Collection<?> collection) {
		Collection<ID> ret = Lists.newArrayList();
		for (Object o : collection) {
			// Entries that are not DeviceObjects are skipped, so the result can be shorter than
			// the input.
			if (o instanceof DeviceObject) {
				ret.add(((DeviceObject)o).getId());
			}
		}
		return ret;
	}

	/**
	 * Get a collection of objects and return a string of a 
	 * comma delimited string with their IDs.
	 * @param collection
	 * @return the ids string
	 */
	public static String ids2Csv(Collection<ID> ids) {
		
		StringBuffer buf = new StringBuffer();
		for (ID id : ids) {
			// The separator is written only after something was appended, so an empty collection
			// gives an empty string.
			if (!buf.toString().isEmpty()) {
				buf.append(", ");
			}
			buf.append(id.getIddIndex());
		}
		return buf.toString();
	}
	
	/**
	 * Get a collection of ids and return a 
	 * comma delimited string with their (1-based) positions.
	 * @param collection
	 * @return the positions string
	 */
	public static String positions2Csv(Collection<ID> ids) {
		
		StringBuffer buf = new StringBuffer();
		for (ID id : ids) {
			if (!buf.toString().isEmpty()) {
				buf.append(", ");
			}
			// Positions are 0-based and shown 1-based. Every ID must resolve to an object.
			buf.append(Context.getObject(id).getPosition() + 1);
		}
		return buf.toString();
	}

	/**
	 * Get a collection of ids and return a string of a 
	 * comma delimited string with their values IDs.
	 * 
	 * @param collection
	 * @return the ids string
	 */
	public static String ids2DisplayCsv(Collection<ID> ids, boolean showName) {
		
		StringBuffer buf = new StringBuffer();
		for (ID id : ids) {
			if (!buf.toString().isEmpty()) {
				buf.append(", ");
			}
			buf.append(id2dispay(id, showName));
		}
		return buf.toString();
	}

	/**
	 * Get a system event and return a string with the target name
	 * with the device ID, as received from the server. If no name is assigned
	 * to the target - the ID index number returned. Returns "??" if fatal error.
	 * 
	 * @param event - the event object
	 * @return the target name or "??" if fatal error.
	 */
	public static String systemEvent2Target(SystemEvent event) {
		
		if (event == null) {
			// A null event gives "?", while a failure while resolving the device gives "??".
			return "?";
		}
		
		try {
			ID did = IDUtils.makeDeviceID(event.getDeviceID());
			Device device = Context.getDevice(did);
			// An unknown device or a blank name falls back to the device index.
			String name = (device != null) ? device.getName() : String.format("%d", did.getIddIndex());
			return StringUtils.hasText(name) ? name : String.format("%d", did.getIddIndex());
		}
		catch (Exception e) {
			return "??";
		}
	}
	
	/**
	 * Get a system event object and return the time part.
	 * @param event - the event object
	 * @return the time in a string format (in the target time zone), null if no event, empty if error
	 */
	public static String systemEvent2Time(SystemEvent event) {
		return systemEvent2Time (event, "DD MMM hh:mm:ss");
	}
	
	public static String systemEvent2Time(SystemEvent event, String pattern) {
		
		if (event == null) {
			// A null event gives null, and any failure gives an empty string.
			return null;
		}
		
		try {
			ID did = IDUtils.makeDeviceID(event.getDeviceID());
			TimeZone tz = Context.getDeviceTimeZone(did);
			return Utils.time2string (pattern, event.getTime(), tz);
		}
		catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Get the target time zone and return calendar object.
	 * @return the calendar
	 */
	public static Calendar getTargetCalendar() {
		return Calendar.getInstance(Context.getDeviceTimeZone());
	}
	
	/**
	 * Get an ID and return the name (user name, or just the index)
	 * @param id
	 * @return the name or empty string
	 */
	public static String id2name(ID id) {
		 
		if (id == null) {
			return "";
		}
		
		DeviceObject object = Context.getObject(id);
		if (object == null) {
			// An unresolved object is shown as its localized type followed by its index.
			return String.format("%s %d", Context.getLocalizer().denum(id.getType()), id.getIddIndex());
		}
		else {
			String name = object.getName();
			// Only devices fall back to their index when unnamed; other objects return their name
			// as is, which may be null or empty.
			if (id.isTypeOf(ObjectType.DEVICE) && !StringUtils.hasText(name)) {
				return "" + id.getIddIndex();
			}
			return name;
		}
	}
	
	/**
	 * Wrapper for id2display that works with objects
	 */
	public static String object2dispay(DeviceObject object, boolean showName) {
		if (object == null) {
			return "";
		}
		return id2dispay(object.getId(), showName);
	}
	
	public static String getLocationName(DeviceObject object) {
		
		if (object == null) {
			return "";
		}
		
		/* Look for the explicit location */
		DeviceObject location = object.getLocation();
		// An explicit location wins. Without one, water meters are labelled as free and virtual
		// meters as virtual.
		if (location != null) {
			return location.getName();
		}
		
		Localizer i18n = Context.getLocalizer();

		/* For virtual/free water meters - return a specific fake location */
		if (object.getId().isTypeOf(ObjectType.WATERMETER)) {
			return i18n.getString("enums.Location.FREE");
		}
		if (object.getId().isTypeOf(ObjectType.VIRTWATERMETER)) {
			return i18n.getString("enums.Location.VIRT");
		}
		
		/* Nothing found */
		return "";		
	}

	/**
	 * Function is highly dependent on the Controllers.Commons library. The id is converted to
	 * a display and it, in its best form, a printable string of the object.
	 * If showName is true, and a name is assigned to this object, it will
	 * be part of the display string.
	 * 
	 * For daily data sheets and reports - the name is not displayed. It is
	 * displayed in the UI only.
	 * 
	 * @param id - the object id
	 * @return the display or empty string.
	 */
	public static String id2dispay(ID id, boolean showName) {
		
		if (id == null) {
			return "";
		}

		DeviceObject object = Context.getObject (id);		
		Localizer i18n = Context.getLocalizer();
		
		switch (id.getType()) {
			case BATTERY: {
				return i18n.denum(id.getType());
			}
			case WATERMETER: 
			case VIRTWATERMETER: {
				if (object != null) {
					
					/* Optionally adding the user defined id */
					boolean showId = Helper.isOptionEnabled (id.getDeviceID(), IDD.DREAM_USE_USER_DEFINED_ID);
					return makeDisplayString (object, showName, showId);
				}
				break;
			}
			case CROP:
			case PLOT:
			case FERTRECIPE: {
				return Context.getAnalysisLibrary().id2display(id.getSid());
			}
			case DEVICE: {
				// Devices are looked up as devices, not through the image. An unnamed device shows
				// only its SID; otherwise the text is "name, SID".
				object = Context.getDevice(id);
				if (object == null) {
					return "";
				}
				if (object.getName() == null) {
					return id.getSid();
				}
				else {
					return String.format("%1$s, %2$s",
							object.getName(),
							id.getSid());
				}
			}
			case RTU: {
				return (object != null) ? object.getDisplayString() : id.getSid();
			}
			case PIPE: {
				return String.format("%s", id.getSid());
			}
			case POLYGON: {
				return String.format("%s.%d", i18n.denum(ObjectType.PLOT), id.getIddIndex());
			}
			case CONTACT: {
				if (object != null) {
					Valve cv = ((Contact)object).getControlledValve();
						if (cv != null) {
							String temp = String.format(i18n.getString("tooltip.flowControl"), cv.getLineIndex(), cv.getPosition() + 1);
							return String.format("%s (%s)", object.getId().getSid(), temp);
						}	
					}
				break;
			}
			case CONDITION: {
				return condition2display((Condition)object);
			}
			case SENSORSITE : {
				ObjectSite site = (ObjectSite)object;
				if (site == null) {
					return "???";
				}
				// An unresolved sensor site gives "???". The two weather-station site kinds get
				// fixed texts, and any other site uses its name.
				if (site.getType().isDavis()) {
					return "Davis";
				}
				if (site.getType().isPessl()) {
					return String.format("PESSL.%s", object.getName());
				}
				return object.getName();
			}
			default: {
				break;
			}
		}
		
		// Types without a dedicated case use the object's display string, or the raw type name and
		// index when the object is unknown.
		if (object == null) {
			return String.format("%s %d", id.getType().toString(), id.getIddIndex());
		}
		return makeDisplayString (object, showName, false);
	}
	
	private static String makeDisplayString (DeviceObject object, boolean showName, boolean showId) {
		
		String display = object.getDisplayString();
		if (showName) {
			String name = object.getName();
			if ((name != null) && !name.isEmpty()) {
				if (showId) {
					// With name and ID the text is "display (name, 7)", with the ID only "display
					// (7)", and with the name only "display (name)". An empty name drops to the
					// ID-only form.
					return String.format("%s (%s, %d)", display, name, object.getUserDefinedId());
				}
				return String.format("%s (%s)", display, name);
			}
		}
		if (showId) {
			return String.format("%s (%d)", display, object.getUserDefinedId());
		}
		
		return display;
	}
	
	/**
	 * Function is highly dependent on the Controllers.Commons library. The id is converted to
	 * a display and it, in its best form, a printable string of the object.
	 * If showName is true, and a name is assigned to this object, it will
	 * be part of the display string.
	 * 
	 * For daily data sheets and reports - the name is not displayed. It is
	 * displayed in the UI only.
	 * 
	 * @param id - the object id
	 * @return the display or empty string.
	 */
	public static String id2indexDispay(ID id, boolean showName) {
		
		if (id == null) {
			return "";
		}

		if (id.getType().equals(ObjectType.DEVICE)) {
			DeviceObject object = Context.getDevice(id);
			if (object == null) {
				return "";
			}
			// Devices show "5" when unnamed and "5 - name" otherwise. Other objects add the name
			// only when showName is set and the name is non-empty.
			if (object.getName() == null) {
				return Integer.toString(id.getIddIndex());
			}
			else {
				return String.format("%d - %s", id.getIddIndex(), object.getName());
			}
		}
		
		DeviceObject object = Context.getObject(id);
		if (object == null) {
			return Integer.toString(id.getIddIndex());
		}
		else {

			if (showName) {
				String name = object.getName();
				if ((name != null) && !name.isEmpty()) {
					return String.format("%d - %s", id.getIddIndex(), object.getName());
				}
			}
			return Integer.toString(id.getIddIndex());
		}
	}
	
	/**
	 * Wrapper for getting a list of conditions.
	 * @param deviceID
	 * @return the list or empty
	 */
	public static List<Condition> getConditions(ID deviceID) {
	
		List<Condition> list = Lists.newArrayList();
		DeviceImage image = Context.getImage(deviceID);
		if (image == null) {
			return list;
		}
		list.addAll(image.getObjects(Condition.class));
		return list;
	}

	/**
	 * Get the radiation sets associated with the current target.
	 * @return the list, or empty, if error
	 */
	public static List<Integer> getRadiationSets() {
		
		DeviceImage image = Context.getImage();
		if (image == null) {
			return Lists.newArrayList();
		}
		
		List<Integer> list = Lists.newArrayList();
		// 0 is always the first entry, matching the program value that getUnits treats as no
		// radiation set. Empty sets are not listed.
		list.add(0);
		
		for (RadiationSet set : image.getObjects(RadiationSet.class)) {
			if (!set.isEmpty()) {
				list.add(set.getId().getIddIndex());
			}
		}
		
		return list;
	}

	/**
	 * Check if at least one radiation sets defined in the current target.
	 * @return true if at least one non-empty set exists
	 */
	public static boolean hasValidRadiationSets() {
		
		DeviceImage image = Context.getImage();
		if (image == null) {
			return false;
		}
		
		for (RadiationSet set : image.getObjects(RadiationSet.class)) {
			if (!set.isEmpty()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Get a program and return the radiation set attached to this program.
	 * 
	 * @param program - the program
	 * @return the set (or null if not defined or error)
	 */
	public static RadiationSet program2rset(Program program) {
		
		DeviceImage image = Context.getImage(program.getDeviceID());
		if (image == null) {
			return null;
		}
		
		return image.getObject(IDD.CONTAINER_RSET, program.getRadiationSet());
	}
	
	/**
	 * Get a radiation set and return a string list of programs using this set.
	 */
	public static String rset2programs(RadiationSet rset) {
		
		if (rset == null) {
			return "";
		}
		
		DeviceImage image = Context.getImage(rset.getId().getDeviceID());
		if (image == null) {
			return "";
		}

		List<String> programs = Lists.newArrayList();
		for (Program p : image.getIterable(Program.class)) {
			// Programs refer to their set by number, which is compared with the set's IDD index.
			if (p.getRadiationSet() == rset.getId().getIddIndex()) {
				programs.add(p.getName());
			}
		}
		
		if (programs.isEmpty()) {
			return "";
		}
		else {
			return StringUtils.collectionToCommaDelimitedString(programs);
		}
	}

	/**
	 * Get a program and return the radiation acc and current threshold
	 * for this acc
	 */
	public static String getRadiationStateString(Program program) {
		
		if (!program.getCyclingMode().isRadiation()) {
			return "";
		}
		
		RadiationSet rset = program2rset(program);
		if (rset == null) {
			return "";
		}
		
		TimeZone tz = Context.getDeviceTimeZone(program.getDeviceID());
		int cycleTime = program.getTimeSinceCycleStart();
		
		// Cycle time is in minutes, so 135 is shown as 02:15:00.
		return String.format("%s (%s), %02d:%02d:00", 
				FloatConverter.toString(program.getRadiationAcc()),
				FloatConverter.toString(rset.getCurrentThreshold(tz)),
				cycleTime / 60, cycleTime % 60);
	}
	
	/**
	 * Check if the current target is online
	 * @return true if online
	 */
	public static boolean isTargetOnline() {
		Device device = Context.getDevice();
		return (device != null) ? device.isOnline() : false;
	}
	
	/**
	 * Check if a specific target is online.
	 * 
	 * @return true if online
	 */
	public static boolean isTargetOnline(ID deviceID) {
		Device device = Context.getDevice(deviceID);
		return (device != null) ? device.isOnline() : false;
	}
	
	/**
	 * Return all the targets that are online.
	 * 
	 * @return the online targets
	 */
	public static List<Dream> getOnlineTargets() {
		
		List<Dream> ret = Lists.newArrayList();
		Collection<Dream> targets = Context.getDevices();
		for (Dream device : targets) {
			if (device.isOnline()) {
				ret.add(device);
			}			
		}
		return ret;
	}
	
	/**
	 * Get a target and return the current or last connection string.
	 * @param deviceID
	 * @return the screen string
	 */
	public static String getConnectionString(ID deviceID) {

		/* Check if this target is blocked */
		if (Context.getFirewall().isBlocked(deviceID)) {
			// The firewall check runs first, so a blocked target shows the localized BLOCKED text
			// instead of the adapter's connection string.
			return Context.getLocalizer().denum(ConnectivityEvent.Type.BLOCKED);
		}
		
		/* Return the current connection string */
		return Context.getBean(DeviceAdapter.class).getConnectionString(deviceID);
	}
	
	public static Collection<Program> getModifiedPrograms(Modification modification) {

		List<Program> list = Lists.newArrayList();
		
		if (modification == null) {
			return list;
		}
		
		// Uses the current target's image. A null modification matches nothing.
		Iterable<Program> programs = Context.getImage().getObjects(Program.class);
		for (Program program : programs) {
			if (modification.equals(program.getModification())) {
				list.add(program);
			}
		}
		
		return list;
	}
	
	public static Collection<Program> getModifiedPrograms(Collection<Modification> modifications) {

		List<Program> list = Lists.newArrayList();
		
		Iterable<Program> programs = Context.getImage().getObjects(Program.class);
		for (Program program : programs) {
			if (modifications.contains(program.getModification())) {
				list.add(program);
			}
		}
		
		return list;
	}
	
	/**
	 * Check if any online target has alarms
	 * @return true or false
	 */
	public static boolean hasAlarms() {
		Collection<Dream> devices = Context.getDevices();
		for (Dream device : devices) {
			// Alarms of offline targets are ignored.
			if (!device.isOnline()) {
				continue;
			}
			if (device.hasAlarms()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get a class type and return true if the current image contains such an object.
	 * @param cls - the class type
	 * @return true or false
	 */
	public static boolean imageContains(Class<?> cls) {	
		Device device = Context.getDevice();
		return ((device != null) && device.getImage().contains(cls)); 
	}
	
	/**
	 * Check if a perspective is enabled for the current target, based on
	 * the target options and the objects in its image.
	 * 
	 * @param perspective
	 * @return true if enabled
	 */
	public static boolean isPerspectiveEnabled(Perspective perspective) {
		
		DeviceImage image = Context.getImage();
		if (image == null) {
			return false;
		}
		
		// Perspectives without a case are always enabled, and several cases apply only to DREAM
		// targets.
		switch (perspective) {
			case EVAPORATION: {
				return isOptionEnabled(IDD.DREAM_EVAPORATION_ENABLED);
			}
			case GROUPS: {
				return isOptionEnabled(IDD.DREAM_NAMED_GROUPS);
			}
			case WATERSOURCES: {
				return (Context.isCurrentTarget(DeviceType.DREAM) && image.contains(WaterSource.class) &&
						image.contains(WaterPump.class));
			}
			case VIRTUAL_WM: {
				return (Context.isCurrentTarget(DeviceType.DREAM) && image.contains(VirtualWaterMeter.class));
			}
			case SATELLITES: {
				return image.contains(Satellite.class);
			}
			case FERTLIMITS: {
				return (Context.isCurrentTarget(DeviceType.DREAM) && isOptionEnabled(IDD.DREAM_FERT_LIMITS));
			}
			case ALARMS: {
				return (Context.isCurrentTarget(DeviceType.DREAM) && image.contains(AlarmOutput.class));
			}
			case CONDLIB: {
				return (Context.isCurrentTarget(DeviceType.DREAM) && Helper.isOptionEnabled (IDD.DREAM_CONDITIONS));
			}
			case FLUSHING: {
				return image.contains(FilterSite.class);
			}
			case FERTLIB: {
				return (Context.isCurrentTarget(DeviceType.DREAM) && isOptionEnabled(IDD.DREAM_FERT_SETS));
			}	
			case RAINFROST: {
				boolean hasDavis = Context.getImageHelper().getDavis(Context.getCurrentTarget()) != null;
				// Requires a station from getDavis plus either the rain or the frost option; the
				// same codes are used by isRainEnabled and isFrostEnabled.
				return ((hasDavis) && (isOptionEnabled(IDD.DREAM_RAIN_DELAY) || isOptionEnabled(IDD.DREAM_FROST_PROTECTION)));
			}
			case WEATHER: {
				return !Context.getImageHelper().getWeatherSites(Context.getCurrentTarget()).isEmpty();
			}
			case RADIATION: {
				return isOptionEnabled(IDD.DREAM_ACC_RADIATION_ENABLED);
			}
			case GIS: {
				Revision revision = Context.getApplication().getServerVersion();
				return ((revision.getMajor() == 0) || (revision.getMajor() >= 4));
			}
			default: {
				break;
			}
		}
		
		return true;
	}

	/**
	 * Check if an analysis type is available for the current target.
	 */
	public static boolean isAnalysisEnabled(AnalysisType type) {
		
		switch (type) {
			case Analog: {
				return imageContains(Sensor.class);
			}
			case WaterBalance: {
				ID did = Context.getCurrentTarget();
				return !Context.getImageHelper().getWaterBalanceSensors(did).isEmpty();
			}
		}
		
		// Analysis types without a case are always enabled.
		return true;
	}
	
	public static boolean isRainEnabled() {
		return isOptionEnabled(IDD.DREAM_RAIN_DELAY);
	}
	
	public static boolean isFrostEnabled() {
		return isOptionEnabled(IDD.DREAM_FROST_PROTECTION);
	}
	
	/**
	 * Humanize digital signal values - open, close, disable.
	 */
	public static String humanizeDigitalValue(boolean on, ID oid) {
		
		Localizer i18n = Context.getLocalizer();
		if (oid == null) {
			return i18n.getString("common.UNKNOWN");
		}
		
		switch (oid.getType()) {
			case PROGRAM: {
				return on ? i18n.getString("common.WORKING") : i18n.getString("common.IDLE");
			}
			case RTU: {
				// For RTUs, on means an error state, and off uses the OK button text.
				return on ? i18n.getString("common.ERROR") : i18n.getString("TextInputDialog.okButton.text");
			}
			// Contacts, PM and DP read inverted relative to the default, so on means closed.
			case CONTACT:
			case PM: 
			case DP: {
				return on ? i18n.getString("common.CLOSE") : i18n.getString("common.OPEN");
			}
			case CONDITION: {
				return on ? i18n.getString("common.TRUE") : i18n.getString("common.FALSE");
			}
			default: {
				return on ? i18n.getString("common.OPEN") : i18n.getString("common.CLOSE");
			}
		}
	}
	
	/** 
	 * Get a list of targets and return a sorted list.
	 * Targets without nomen (name) are pushed to the end
	 */
	public static List<Dream> sortTargets (Collection<ID> input) {
		
		/* Getting the list */
		List<Dream> output = getTargets(input);
		
		/* Sorting based on name. Targets with no name - pushed to the end */
		Collections.sort (output, new Comparator<Device>() {
			@Override
			public int compare(Device d1, Device d2) {
				// Named targets sort by String.compareTo, which is case-sensitive. An unnamed
				// target sorts after any named one and equal to another unnamed one, so unnamed
				// targets end up last.
				if ((d1.getName() != null) && (d2.getName() != null)) {
					return d1.getName().compareTo(d2.getName());
				}
				else if (d1.getName() == null) {
					return (d2.getName() == null) ? 0 : 1;
				}
				else {
					return -1;
				}
			}
		});
		
		return output;	
	}
	
	public static List<Dream> getTargets(Collection<ID> input) {
		
		List<Dream> output = Lists.newArrayList();
		DeviceRepository repo = Context.getBean(DeviceRepository.class);
		for (ID id : input) {
			// IDs the repository does not know are dropped, so the output can be shorter than the
			// input. Every known device is cast to Dream.
			Dream device = (Dream)repo.getDevice(id);
			if (device != null) {
				output.add (device);
			}
		}
		
		return output;
	}
	
	/**
	 * Check if we are capable creating a file in the designated location.
	 * 
	 * @param folder
	 * @return true or false
	 */
	public static boolean canCreateFile(File folder) {
		
		if (folder == null) {
			return false;
		}
		
		try {
			// Creating a real temporary file tests actual write access. The file is deleted right
			// after, and only an IOException counts as no access.
			File.createTempFile ("test", null, folder).delete();
			return true;
		}
		catch (IOException e) {
			Logger.getLogger(Helper.class).info(String.format("no permission to write in '%s' folder", folder));
			return false;
		}
	}
	
	/**
	 * Build the map URL showing a given location.
	 * @param location
	 * @return the URL
	 */
	public static String getMapLocationUrl(ObjectLocation location) {
		
		ConnectProfile profile = ConnectProfile.getCurrent();
		// Only the first coordinate (index 0) of the location is used, and the map type is fixed
		// to satellite.
		String url = String.format("https://%s/maps/location?sid=%s&longitude=%s&latitude=%s&mapType=%s",
				profile.getHostName(),
				Context.getSid(),
				location.getLongitude(0), location.getLatitude(0),
				"satellite");
		
		return url;
	}

	/**
	 * Build the map URL showing the targets.
	 * @return the URL
	 */
	public static String getTargetsMapUrl() {
		
		ConnectProfile profile = ConnectProfile.getCurrent();
		// Dragging is allowed only for affiliate users.
		String url = String.format("https://%s/maps/target?sid=%s&mapType=satellite&drag=%s&controls=true", 
				profile.getHostName(),
				Context.getSid(),
				Context.getUser().getRole().isAffiliate() ? "true" : "false");

		return url;
	}
	
	/**
	 * Open an external excel file - using the system to decide how to.
	 * @param file - the excel file
	 */
	public static void openExcelFile(File file) {
		
		Logger.getLogger(Helper.class).info("open excel file:" + file.getAbsolutePath());
		try {
			// The operating system picks the program that opens the file. On failure, the error is
			// logged and the user is told through a dialog.
			Desktop.getDesktop().open (file);
		}
		catch (Exception e) {
			Logger.getLogger(Helper.class).error(e.getMessage(), e);
			Localizer i18n = Context.getLocalizer();
			OptionPane.showMessageDialog((JFrame)Context.getMainWindow(),
				i18n.getString("msg.common.FAILED_OPEN_EXCEL"), 
				i18n.getString("msg.common.FAILURE"),
				2);
		}
	}
	
	public static void displayException(Exception e) {
		// Without a main window there is nothing to show a dialog on, so the exception is only
		// logged.
		if (Context.getMainWindow() != null) {
			ExceptionRenderer.display (e);
		}
		else {
			Logger.getLogger(Helper.class).warn("Context is null, the exception display to user was suppressed", e);
		}
	}
	
	/**
	 * Check if a given target supports SAPIR multiple starts.
	 * @return true or false
	 */
	public static boolean supportMulitpleStarts(ID did) {
		// Multiple starts are tied to SAPIR devices, and a null ID gives false.
		return (did != null) ? did.isPartOf(DeviceType.SAPIR) : false;
	}
	
	/**
	 * Get the client IP address using HTTP call to an external site.
	 * @return the IP, or null if error
	 */
	public static String getPublicIP() {
		
		try {
			URL url = new URL("https://api.ipify.org");
			URLConnection connection = url.openConnection();
			InputStream is = connection.getInputStream();
			List<String> lines = IOUtils.readLines(is);
			// Only the first response line is used. Any Throwable, including network errors, is
			// logged and gives null.
			return (lines.isEmpty() ? null : lines.get(0));		
		}
		catch (Throwable e) {
			Logger.getLogger(Helper.class).warn(String.format("can't get public IP, error: %s", e.getMessage()));
			return null;
		}
	}	
	
	/**
	 * Application, service and wrapper shutdown
	 * In case of using wrapper - exiting with the shutdown OS code. 
	 */
	public static void shutdown() {

		Logger.getLogger(Helper.class).info("requested shutdown");
		
		// Under the native wrapper, the wrapper is asked to stop with exit code 0 instead of
		// calling System.exit. The request is skipped when a shutdown is already in progress.
		if (WrapperManager.isControlledByNativeWrapper()) {
			if (!WrapperManager.hasShutdownHookBeenTriggered()) {
				WrapperManager.stop(0);
			}
			else {
				Logger.getLogger(Helper.class).info("already shutting down");
			}
		}
		else {
			Logger.getLogger(Helper.class).trace("System.exit");
			// Without a wrapper, the JVM exits directly with status 0.
			System.exit(0);	
		}
	}
}
