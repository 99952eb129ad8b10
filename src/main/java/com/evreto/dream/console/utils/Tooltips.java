/*
 * Turns console model objects into lists of label/value tooltip rows and renders those rows as an
 * HTML table. The getTooltips overloads each take one kind of object: a device object looked up by
 * ID, a GIS node, a fertilizer set, a valve group, a sequence unit, a radiation set, an artefact
 * or report, or program and sequence logs. They fill a fresh list through the Tooltip constructors
 * and factories, reading live objects, device images and the localizer from Context. tooltips2html
 * renders any such list, and the RTU and StringMap overloads return its HTML string directly. The
 * log overloads also add link rows, each carrying the ID of an action registered in the
 * FutureActions singleton just before the link is made.
 */
package com.evreto.dream.console.utils;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.gson.internal.StringMap;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.evreto.commons.types.DosageType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.TimeFormat;
import com.evreto.commons.utils.Pair;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.FertilizerSet;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.RTU;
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
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.Location;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.SensorState;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.DrillAction;
import com.evreto.dream.console.actions.FutureAction;
import com.evreto.dream.console.actions.FutureActions;
import com.evreto.dream.console.actions.JumpAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.gis.GeoUtils;
import com.evreto.dream.console.views.gis.GisNode;
import com.evreto.dream.console.views.gis.GisPlotNode;
import com.evreto.dream.console.views.plan.program.ProgramAttribute;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.Report;
import com.evreto.server.core.data.Artefact;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SequenceLog;

import edu.umd.cs.piccolo.PNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.BreakIterator;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.commons.lang.StringUtils;

/**
 * This is a helper for tooltips
 */
public class Tooltips {
	/**
	 * Builds rows for the object registered under an ID. A DEVICE ID gets its own block of
	 * controller rows and returns early. Every other type first gets common header rows: object
	 * type, owning device, ID, then the name, IO address and generic state where the type allows
	 * them. The switch then appends the rows specific to that type. Types the switch does not name
	 * keep only the header rows.
	 */
	public static List<Tooltip> getTooltips(ID id) {
		List<Tooltip> list = Lists.newArrayList();
		
		DeviceObject object = Context.getObject(id);
		// An ID that Context does not know yields an empty list, not null, so callers can always
		// iterate the result.
		if (object == null)
			return list;
		
		Localizer i18n = Context.getLocalizer();
		// The controller branch returns before the common header rows, so a device never shows the
		// Object/Target/ID rows.
		if (id.getType().equals(ObjectType.DEVICE)) {
			Dream device = (Dream)object;

			list.add(new Tooltip("Name", device.getName()));
			list.add(new Tooltip("Serial", id.getIddIndex()));
			list.add(new Tooltip("Firmware", device.getFirmwareVersion()));
			list.add(new Tooltip("Connected", i18n.yesno(device.isOnline())));
			list.add(Tooltip.makeState(device.getGenericState()));
			
			// The detailed state, configuration-time and clock rows appear only while the device
			// is online. An offline device shows only name, serial, firmware, connection flag and
			// generic state.
			if (device.isOnline()) {
				list.add(Tooltip.makeState("Irrigation", device.getIrrigationState()));
				list.add(Tooltip.makeState("Flushing", device.getFlushingState()));
				list.add(Tooltip.makeState("Communication", device.getCommState()));
				list.add(Tooltip.makeState("Battery", device.getBatteryState()));
				list.add(Tooltip.makeState("AC", device.getAcState()));
				list.add(Tooltip.makeState("Hardware", device.getHardwareState()));
				
				long time = device.getLastConfigTime();
				// A timestamp of zero or less is shown as an empty value instead of being
				// formatted.
				list.add(new Tooltip("Configuration", time > 0 ? Utils.time2string(time) : ""));
				
				time = device.isOnline() ? device.getCurrentTime() : 0; 
				list.add(new Tooltip("Time", time > 0 ? Utils.time2string(time) : ""));
			}
			
			return list;
		}
		
		list.add(new Tooltip("Object", Context.getLocalizer().denum(id.getType())));
		list.add(new Tooltip("Target", Helper.id2dispay(id.getDeviceID(), true)));
		list.add(new Tooltip("ID", Helper.id2dispay(id, false)));
		
		// RTUs and sensor sites get no Name row. An RTU shows its card name under Location
		// instead, and a sensor site lists its sensors.
		if (!object.isTypeOf(ObjectType.RTU) && !object.isTypeOf(ObjectType.SENSORSITE))
			list.add(new Tooltip("Name", object.getName()));
		
		if (object instanceof IO) {
			IO io = (IO)object;
			// The label suffix follows the IO direction and the value joins interface, RTU and IO
			// numbers. An output on interface 2, RTU 5, IO 7 gives label "CardRtuOut" and value
			// "2/5/7".
			list.add(new Tooltip(String.format("CardRtu%s", io.isOutput() ? "Out" : "Inp"), String.format("%d/%d/%d", io.getInterfaceNumber(), io.getRtuNumber(), io.getIoNumber())));
		}

		// Virtual water meters and sensor sites get no generic state row; every other type gets it
		// here, before its specific rows.
		if (!object.isTypeOf(ObjectType.VIRTWATERMETER) && !object.isTypeOf(ObjectType.SENSORSITE))
			list.add(Tooltip.makeState(object.getGenericState()));
		
		switch (id.getType()) {
		case VALVE:
			Valve valve = (Valve)object;
			// A null operating program just leaves the Program row out. The same pattern repeats
			// in every case that looks the program up.
			Program program = Helper.findOperatingProgram(object);

			list.add(new Tooltip("Location", Context.getLocalizer().getLocation(object)));
			if (program != null)
				list.add(new Tooltip("Program", program.getName()));
			// Flow and accumulation figures use two decimals: an accumulation of 12.345 is shown
			// as "12.35" followed by its localized units.
			list.add(new Tooltip("Accumulation", String.format("%.02f %s", valve.getAccumulation(), i18n.denum(valve.getAccumulationUnits()))));
			list.add(new Tooltip("MinFlow", String.format("%.02f %s", valve.getMinimumFlow(), Helper.getFlowUnits(true))));
			list.add(new Tooltip("MaxFlow", String.format("%.02f %s", valve.getMaximumFlow(), Helper.getFlowUnits(true))));
			list.add(new Tooltip("NomFlow", String.format("%.02f %s", valve.getNominalFlow(), Helper.getFlowUnits(true))));
			list.add(Tooltip.makeField(IDD.CONTAINER_VALVE, IDD.VALVE_AREA, String.format("%.02f %s", valve.getArea(), Helper.getAreaUnits())));
			break;

		case MAINVALVE:
			MainValve mv = (MainValve)object;
			program = Helper.findOperatingProgram(object);
			
			if (program != null)
				list.add(new Tooltip("Program", program.getName()));
			list.add(new Tooltip("Lines", Helper.ids2Csv(mv.getAssociatedLines())));
			list.add(new Tooltip("Mode", mv.getMode()));
			long delay = mv.getDelay();
			// The delay is in seconds and is split into hours, minutes and seconds. 3725 gives
			// 3725/3600=1, (3725/60)%60=2 and 3725%60=5, so "01:02:05". Hours are not wrapped:
			// 100000 gives "27:46:40".
			list.add(new Tooltip("Delay", String.format("%02d:%02d:%02d", delay / 3600, (delay / 60) % 60, delay % 60)));
			break;

		case WATERMETER:
			WaterMeter wm = (WaterMeter)object;

			list.add(new Tooltip("Location", Context.getLocalizer().getLocation(object)));
			list.add(new Tooltip("Type", wm.getType()));
			// The meter ratio is a volume per pulse, so the volume units get a "/pulse" suffix.
			list.add(new Tooltip("Ratio", String.format("%s %s", FloatConverter.toString(wm.getRatio()), Helper.getVolumeUnits(true) + "/pulse")));
			list.add(new Tooltip("Flow", String.format("%.02f %s", wm.getCurrentFlow(), Helper.getFlowUnits(true))));
			list.add(new Tooltip("Accumulation", wm.getAccumulation()));
			break;

		case VIRTWATERMETER:
			VirtualWaterMeter vm = (VirtualWaterMeter)object;
			String formula = Context.getImageHelper().makeVirtualWatermeterFormula(vm);
			
			list.add(new Tooltip("Ratio", FloatConverter.toString(vm.getRatio())));
			// A null formula is shown as "-".
			list.add(new Tooltip("Formula", formula != null ? formula : "-"));
			list.add(new Tooltip("Flow", String.format("%.02f %s", vm.getCurrentFlow(), Helper.getFlowUnits(true))));
			list.add(new Tooltip("Accumulation", vm.getAccumulation()));
			break;
			
		case WATERSOURCE:
			WaterSource ws = (WaterSource)object;
			
			list.add(new Tooltip("Mode", ws.getMode()));
			list.add(new Tooltip("Pumps", ws.getPumpIDs().size()));
			list.add(new Tooltip("WM", i18n.yesno(ws.getWaterMeter() != null)));
			break;

		case PUMP:
			WaterPump pmp = (WaterPump)object;

			list.add(new Tooltip("Location", Context.getLocalizer().getLocation(object)));
			// Model positions are zero-based and are shown one-based, so position 0 is shown as 1.
			// The filter, fertilizer and valve rows below do the same.
			list.add(new Tooltip("Position", pmp.getPosition() + 1));
			list.add(new Tooltip("PM", i18n.yesno(pmp.getPressureSensor() != null)));
			break;
			
		case FILTERSITE:
			FilterSite fsite = (FilterSite)object;
			program = Helper.findOperatingProgram(object);
			
			if (program != null)
				list.add(new Tooltip("Program", program.getName()));
			list.add(new Tooltip("Type", fsite.isCentral() ? Location.CENTRAL : Location.LOCAL));
			list.add(new Tooltip("Mode", fsite.getMode()));
			Filter filter = fsite.getCurrentFilter();
			// If the site has no current filter, the Filter row has an empty value.
			list.add(new Tooltip("Filter", filter != null ? filter.getPosition() + 1 : ""));
			list.add(new Tooltip("DS", i18n.yesno(fsite.getDownstreamValve() != null)));
			list.add(new Tooltip("DP", i18n.yesno(fsite.getDpSensor() != null)));
			break;

		case FILTER:
			Filter filter2 = (Filter)object;
			program = Helper.findOperatingProgram(object);
			
			list.add(new Tooltip("Location", Context.getLocalizer().getLocation(object)));
			if (program != null)
				list.add(new Tooltip("Program", program.getName()));
			list.add(new Tooltip("Position", filter2.getPosition() + 1));
			break;

		case FERTSITE:
			FertSite frsite = (FertSite)object;
			program = Helper.findOperatingProgram(object);
			
			if (program != null)
				list.add(new Tooltip("Program", program.getName()));
			list.add(new Tooltip("Type", frsite.isCentral() ? Location.CENTRAL : Location.LOCAL));
			list.add(new Tooltip("Nofert", frsite.getNoFertOption()));
			list.add(new Tooltip("Booster", i18n.yesno(frsite.getBooster() != null)));
			break;

		case FERT:
			Fertilizer fert = (Fertilizer)object;
			program = Helper.findOperatingProgram(object);

			list.add(new Tooltip("Location", Context.getLocalizer().getLocation(object)));
			if (program != null)
				list.add(new Tooltip("Program", program.getName()));
			list.add(new Tooltip("Flow", String.format("%.02f %s", fert.getFlow(), Helper.getFlowUnits(false))));
			list.add(new Tooltip("Pulse", fert.getShortestPulse()));
			list.add(new Tooltip("FMRatio", FloatConverter.toString(fert.getRatio())));
			list.add(new Tooltip("Accumulation", fert.getAccumulation()));
			list.add(new Tooltip("Agitator", i18n.yesno(fert.getAgitator() != null)));
			list.add(new Tooltip("FM", fert.getFertMeter() != null ? "Yes" : "No"));
			break;

		case AGITATOR:
		// Agitators and boosters share one branch that adds only location and operating program.
		case BOOSTER:
			program = Helper.findOperatingProgram(object);
			
			list.add(new Tooltip("Location", Context.getLocalizer().getLocation(object)));
			if (program != null)
				list.add(new Tooltip("Program", program.getName()));
			break;

		case FERTMETER:
			FertMeter fm = (FertMeter)object;
			
			list.add(new Tooltip("Location", Context.getLocalizer().getLocation(object)));
			list.add(new Tooltip("Fertilzier", fm.getFertilizer().getPosition() + 1));
			list.add(new Tooltip("Flow", String.format("%.02f %s", fm.getCurrentFlow(), Helper.getFlowUnits(false))));
			break;

		case INTERFACE:
			Interface card = (Interface)object;

			list.add(new Tooltip("Type", card.getType()));
			list.add(new Tooltip("Address", card.getAddress()));
			break;

		case SATELLITE:
			Satellite sat = (Satellite)object;
			
			list.add(new Tooltip("Outputs", Helper.ids2DisplayCsv(sat.getOutputs(), false)));
			break;
			
		case SENSOR:
			Sensor sensor = (Sensor)object;
			
			list.add(new Tooltip("Type", sensor.getType()));
			list.add(new Tooltip("Units", sensor.getUnits()));
			// Range and thresholds are each shown as "low - high" through FloatConverter.
			list.add(new Tooltip("Range", String.format("%s - %s", FloatConverter.toString(sensor.getMinimum()), FloatConverter.toString(sensor.getMaximum()))));
			list.add(new Tooltip("Thresholds", String.format("%s - %s", FloatConverter.toString(sensor.getLowThreshold()), FloatConverter.toString(sensor.getHighThreshold()))));

			float value = sensor.getCurrentValue();
			Tooltip tt = new Tooltip("Value", FloatConverter.toString(value));
			
			// The value row is coloured only when the sensor has thresholds, and a threshold of 0
			// counts as unset. With low=5 and high=20, a value of 3 gets the low colours, 25 gets
			// the high colours and 10 keeps the defaults. The else-if means at most one colouring
			// applies.
			if (sensor.hasThresholds()) {
				if (sensor.getLowThreshold() != 0 && value < sensor.getLowThreshold())
					tt.setColors(Colors.THRESHOLD_LOW, Color.BLACK);
				else if (sensor.getHighThreshold() != 0 && value > sensor.getHighThreshold())
					tt.setColors(Colors.THRESHOLD_HIGH, Color.WHITE);
			}
			
			list.add(tt);
			break;
			
		case PROGRAM:
			Program p = (Program)object;
			
			// The radiation state row needs both a radiation set number above zero and a non-empty
			// state text.
			if (p.getRadiationSet() > 0) {
				String state = Helper.getRadiationStateString(p);
				if (!StringUtils.isEmpty(state))
					list.add(new Tooltip("RState", state));
			}
			
			list.add(new Tooltip("Sequence", p.getSequenceString()));
			if (p.isIrrigating())
				list.add(new Tooltip("Current", p.getCurrentUnit().toString()));
			String sched = i18n.humanizeSchedule(p);
			// The humanized schedule comes wrapped in html tags. They are stripped so the text can
			// sit as a plain cell inside the single html document that tooltips2html builds.
			sched = StringUtils.replace(sched, "<html>", "");
			sched = StringUtils.replace(sched, "</html>", "");
			list.add(new Tooltip("Schedule", sched));
			// Configured cycles per start come first, with the cycles still left in parentheses,
			// e.g. "3 (1)". The Interval row below follows the same configured-then-left pattern.
			list.add(new Tooltip("Cycles", String.format("%d (%d)", p.getCyclesPerStart(), p.getLeftCyclesPerStart())));
			
			HourMinuteSecConverter conv = new HourMinuteSecConverter();
			list.add(new Tooltip("Interval", String.format("%s (%s)", conv.toString(p.getTimeBetweenCycles(), null), conv.toString(p.getLeftBetweenCycles(), null))));

			StringBuffer buf = new StringBuffer();
			// Each non-zero condition appends its localized label, and every label after the first
			// slot gets a leading space. If no condition is set, the row shows "-".
			if (p.getStartCondition() != 0)
				buf.append(i18n.getString("common.COND_START"));
			if (p.getStopCondition() != 0)
				buf.append(" " + i18n.getString("common.COND_STOP"));
			if (p.getEnableCondition() != 0)
				buf.append(" " + i18n.getString("common.COND_ENABLE"));
			if (p.getDisableCondition() != 0)
				buf.append(" " + i18n.getString("common.COND_DISABLE"));
			String conditions = buf.toString();
			list.add(new Tooltip("Conditions", conditions.isEmpty() ? "-" : conditions));
			
			list.add(new Tooltip("Priority", p.getPriority()));
			list.add(new Tooltip("Completion", i18n.yesno(p.getCompletion())));
			break;

		case RTU:
			RTU rtu = (RTU)object;
			
			list.add(new Tooltip("Location", rtu.getCard().getName()));
			// The list of connected objects is wrapped at 50 characters with "<br>" because the
			// rows end up rendered as HTML.
			list.add(new Tooltip("IO", wrap(Helper.ids2DisplayCsv(rtu.getConnectedObjects(), false), 50, "<br>"))); 
			break;

		case LINE:
			Line line = (Line)object;
			// The freeze reason is shown only when the line's generic state is not enabled.
			if (!line.getGenericState().isEnabled())
				list.add(new Tooltip("Reason", i18n.denum(((Line)object).getFreezeReason())));
			break;

		case SENSORSITE:
			ObjectSite site = (ObjectSite)object;

			// Each sensor in the site gets its own row. A NaN reading shows the localized no-data
			// text, and because every comparison with NaN is false, it is never coloured.
			for (Sensor s : site.getIterable(Sensor.class)) {
				float fvalue = s.getCurrentValue();
				String text = Float.isNaN(fvalue) ? i18n.getString("Analysis.common.message.nodata.title") : String.format("%.2f %s", fvalue, i18n.denum(s.getUnits()));

				tt = Tooltip.makeTooltip(Helper.id2dispay(s.getId(), true), text, false);
				if (s.getLowThreshold() != 0 && fvalue < s.getLowThreshold())
					tt.setColors(Colors.THRESHOLD_LOW, Color.BLACK);
				if (s.getHighThreshold() != 0 && fvalue > s.getHighThreshold())
					tt.setColors(Colors.THRESHOLD_HIGH, Color.WHITE);
				list.add(tt);
			}

			break;
			
		default:
			break;
		}

		return list;
	}
	
	/**
	 * GisNode instances delegate to the ID overload. Plot nodes list the objects stored at their
	 * location. Any other node returns null rather than an empty list, so callers must check for
	 * null.
	 */
	public static List<Tooltip> getTooltips(PNode n) {
		if (n instanceof GisNode)
			return getTooltips(((GisNode)n).getOid());
		
		if (n instanceof GisPlotNode) {
			GisPlotNode plot = (GisPlotNode)n;
			List<Tooltip> list = Lists.newArrayList();
			
			list.add(new Tooltip("Name", GeoUtils.location2Name(plot.getLocation())));
			list.add(Tooltip.makeState(plot.getGenericState()));
			
			Localizer i18n = Context.getLocalizer();
			// The IDs come from the location's "objects" property and are sorted in place, so the
			// rows appear in ID order.
			List<ID> ids = plot.getLocation().getIDsProperty("objects");
			Collections.sort(ids);
			
			for (ID id : ids) {
				String name = Helper.id2dispay(id, true);
				DeviceObject o = Context.getObject(id);
				// IDs with no live object in Context are skipped without a row.
				if (o == null)
					continue;
				
				// Sensors show their value and units, coloured by the sensor state. Every other
				// object shows its localized generic state, with the high-threshold colours when
				// that state is an error.
				if (o.isTypeOf(ObjectType.SENSOR)) {
					Sensor sensor = (Sensor)o;
					Tooltip tt = Tooltip.makeTooltip(name, String.format("%.2f %s", sensor.getCurrentValue(), i18n.denum(sensor.getUnits())), false);
					
					if (sensor.getState() == SensorState.BELOW_THRESHOLD)
						tt.setColors(Colors.THRESHOLD_LOW, Color.BLACK);
					if (sensor.getState() == SensorState.ABOVE_THRESHOLD)
						tt.setColors(Colors.THRESHOLD_HIGH, Color.WHITE);
					list.add(tt);
					continue;
				}
				
				Tooltip tt = Tooltip.makeTooltip(name, i18n.getState(o.getGenericState().toString()), false);
				if (o.getGenericState().isError())
					tt.setColors(Colors.THRESHOLD_HIGH, Color.WHITE);
				list.add(tt);
			}
			return list;
		}
		
		return null;
	}
	
	/**
	 * Builds rows for a fertilizer set. Planned EC and pH come first, then a blank spacer row.
	 * Each of the six channels whose mode is not NONE then adds a mode row, a planned dosage row
	 * and another blank row. The central flag picks only the central or local captions, and a null
	 * set yields an empty list.
	 */
	public static List<Tooltip> getTooltips(FertilizerSet fset, boolean central) {
		List<Tooltip> list = Lists.newArrayList();
		if (fset == null)
			return list;
		
		Localizer i18n = Context.getLocalizer();
		// Both converters are looked up once. Each channel's dosage is formatted with the
		// hour-minute-second converter when its mode is time-based, and with the float converter
		// otherwise.
		ObjectConverter hmsc = ObjectConverterManager.getConverter(Long.class, HourMinuteSecConverter.CONTEXT);
		ObjectConverter fc = ObjectConverterManager.getConverter(float.class, FloatConverter.CONTEXT);
		
		list.add(Tooltip.makeField(IDD.CONTAINER_FSET, IDD.FSET_TARGET_EC, fset.getEcPlanned()));
		list.add(Tooltip.makeField(IDD.CONTAINER_FSET, IDD.FSET_TARGET_PH, fset.getPhPlanned()));
		list.add(Tooltip.makeTooltip("", "", false));
		
		for (int i = 0; i < 6; i++) {
			FertDosageMode mode = fset.getDosageMode(i);
			if (FertDosageMode.NONE.equals(mode))
				continue;
			
			String caption = "  " + i18n.denum(central ? ProgramAttribute.FERT_CENTRAL_MODE : ProgramAttribute.FERT_LOCAL_MODE);
			// Channel index i is shown one-based and indented: i=2 gives "  [3]" followed by the
			// caption, which carries two more leading spaces.
			String name = String.format("  [%d] %s", i+1, caption);
			String value = i18n.denum(mode);
			list.add(Tooltip.makeTooltip(name, value, false));
			
			ObjectConverter converter = mode.isTimeBased() ? hmsc : fc;
			caption = "  " + i18n.denum(central ? ProgramAttribute.FERT_CENTRAL_PLANNED : ProgramAttribute.FERT_LOCAL_PLANNED);
			name = String.format("  [%d] %s", i+1, caption);
			value = converter.toString(fset.getDosage(i), null);
			list.add(Tooltip.makeTooltip(name, value, false));
			
			list.add(Tooltip.makeTooltip("", "", false));
		}
		
		return list;
	}
	
	/**
	 * Builds rows for a valve group: an alias row, then one row listing the group's valves as
	 * "line.position" joined by " & ". A group without a line yields an empty list. A missing
	 * device image stops after the alias row, and valves missing from the image are skipped.
	 */
	public static List<Tooltip> getTooltips(ValveGroup group) {
		List<Tooltip> list = Lists.newArrayList();
		if (group == null || group.getLine() == null)
			return list;
		
		list.add(Tooltip.makeField(IDD.CONTAINER_GROUP, IDD.GROUP_ALIAS, group.getName()));

		DeviceImage image = Context.getImage(group.getDeviceID());
		if (image == null)
			return list;
		
		int lineIndex = group.getLine().getIddIndex();

		StringBuffer buf = new StringBuffer();
		for (ID vid : group.getValveIDs()) {
			Valve valve = (Valve)image.getObject(vid);
			if (valve == null)
				continue;
			
			// The separator is chosen by whether the buffer is empty rather than by loop index, so
			// skipped valves never leave a leading " & ". Line index 2 with valves at positions 0
			// and 3 gives "2.1 & 2.4".
			if (!buf.toString().isEmpty())
				buf.append(" & ");
			buf.append(String.format("%d.%d", lineIndex, valve.getPosition() + 1));
		}
		list.add(Tooltip.makeField(IDD.CONTAINER_GROUP, IDD.GROUP_VALVES, buf.toString()));
		
		return list;
	}
	
	/**
	 * Builds the planning rows for one valve of a sequence unit: valve label, nominal flow, water
	 * dosages, EC/pH targets, then local and central fertilizer dosages. When the unit works
	 * together, its first valve replaces the svalve argument. svalve must therefore be non-null
	 * unless the unit works together.
	 */
	public static List<Tooltip> getTooltips(Program program, SequenceUnit unit, SequenceValve svalve) {
		List<Tooltip> list = Lists.newArrayList();
		if (program == null || unit == null)
			return list;
		
		svalve = unit.isWorkingTogether() ? unit.getValves().get(0) : svalve;
		
		Localizer i18n = Context.getLocalizer();
		ObjectConverter hmsc = ObjectConverterManager.getConverter(Long.class, HourMinuteSecConverter.CONTEXT);
		ObjectConverter fc = ObjectConverterManager.getConverter(float.class, FloatConverter.CONTEXT);
		boolean isUsaMetrics = Context.isUsaMetrics();
		String temp, value;
		
		String valveLabel = String.format("%s - %s", svalve.toString(), svalve.getName());
		// Several valves working together are labelled by the whole unit's text instead of a
		// single valve.
		valveLabel = unit.isWorkingTogether() && unit.getValves().size() > 1 ? unit.toString() : valveLabel;
		list.add(Tooltip.makeTooltip(i18n.denum(ObjectType.VALVE), valveLabel, false));

		// A unit working together reports its combined nominal flow, otherwise the valve's own.
		// The units always come from the valve's nominal-flow field.
		float nomFlow = unit.isWorkingTogether() ? unit.getNominalFlow() : svalve.getNominalFlow();
		temp = String.format("%.02f %s", nomFlow, i18n.denum(svalve.getValve().getUnits(IDD.VALVE_NOMINAL_FLOW)));
		list.add(Tooltip.makeTooltip(i18n.getFieldName(IDD.CONTAINER_VALVE, IDD.VALVE_NOMINAL_FLOW), temp, false));
		
		Object dosage;
		ValveDosageMode waterMode;
		ObjectConverter c;
		
		waterMode = svalve.getWaterDosageMode();
		// The converter follows the water dosage mode and is reused for the calculated water row
		// below.
		c = waterMode.isTimeBased() ? hmsc : fc;
			
		dosage = svalve.getWaterPlanned();
		list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.WATER_MODE), i18n.denum(waterMode, isUsaMetrics), false));
		// Planned water is shown only when hasValue accepts it. For volume-based modes, the
		// approximate planned duration follows in parentheses after a "~", formatted by the
		// hour-minute-second converter.
		if (hasValue(dosage)) {
			value = c.toString(dosage, null);
			if (!waterMode.isTimeBased()) {
				int duration = unit.isWorkingTogether() ? unit.getPlannedDuration(DosageType.WATER, svalve) : svalve.getPlannedDuration(DosageType.WATER);
				value = String.format("%s (~%s)", value, hmsc.toString(duration, null));
			}
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.WATER_PLANNED), value, false));
		}
		
		dosage = svalve.getWaterCalculated();
		if (hasValue(dosage))
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.WATER_CALC), c.toString(dosage, null), false));

		// Local water-before (false) is handled before central (true). Each has its own mode and
		// converter, and its duration comes from the WBL or WBC dosage type.
		dosage = unit.getWaterBefore(svalve, false);
		if (hasValue(dosage)) {
			ValveDosageMode mode = unit.getWaterBeforeMode(svalve, false);
			c = mode.isTimeBased() ? hmsc : fc;
			
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.WATER_BEFORE_MODE), i18n.denum(mode, isUsaMetrics), false));
			
			value = c.toString(dosage, null);
			if (!mode.isTimeBased()) {
				int duration = unit.getPlannedDuration(DosageType.WBL, svalve);
				value = String.format("%s (~%s)", value, hmsc.toString(duration, null));
			}
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.WATER_BEFORE_LOCAL), value, false));
		}

		dosage = unit.getWaterBefore(svalve, true);
		if (hasValue(dosage)) {
			ValveDosageMode mode = unit.getWaterBeforeMode(svalve, true);
			c = mode.isTimeBased() ? hmsc : fc;
			
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.WATER_BEFORE_MODE), i18n.denum(mode, isUsaMetrics), false));
			value = c.toString(dosage, null);
			if (!mode.isTimeBased()) {
				int duration = unit.getPlannedDuration(DosageType.WBC, svalve);
				value = String.format("%s (~%s)", value, hmsc.toString(duration, null));
			}
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.WATER_BEFORE_CENTRAL), value, false));
		}
		
		// Water-after has no mode of its own; it reuses the valve's water dosage mode to choose
		// the converter and whether to add a duration.
		dosage = svalve.getWaterAfter();
		if (hasValue(dosage)) {
			ValveDosageMode mode = svalve.getWaterDosageMode();
			c = mode.isTimeBased() ? hmsc : fc;
			
			value = c.toString(dosage, null);
			if (!mode.isTimeBased()) {
				int duration = unit.getPlannedDuration(DosageType.WA, svalve);
				value = String.format("%s (~%s)", value, hmsc.toString(duration, null));
			}
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.WATER_AFTER), value, false));
		}
		
		// The first argument selects central and the second selects EC over pH, as the four labels
		// show. A row appears only for a target above zero.
		if (svalve.getEcphPlanned(false, true) > 0)
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.EC_LOCAL_PLANNED), svalve.getEcphPlanned(false, true), false));
		if (svalve.getEcphPlanned(false, false) > 0)
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.PH_LOCAL_PLANNED), svalve.getEcphPlanned(false, false), false));
		if (svalve.getEcphPlanned(true, true) > 0)
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.EC_CENTRAL_PLANNED), svalve.getEcphPlanned(true, true), false));
		if (svalve.getEcphPlanned(true, false) > 0)
			list.add(Tooltip.makeTooltip(i18n.denum(ProgramAttribute.PH_CENTRAL_PLANNED), svalve.getEcphPlanned(true, false), false));
		
		// Local fertilizers linked to the valve come first, then central ones. A channel is
		// skipped when its mode is NONE or its planned dosage is unset, and the displayed number
		// is the fertilizer position plus one.
		for (ID fid : Helper.valve2ferts(svalve.getValve().getId(), false)) {
			int fertNumber = Helper.getPosition(fid);
			FertDosageMode mode = unit.getFertDosageMode(svalve, fertNumber, false);
			dosage = unit.getFertPlanned(svalve, fertNumber, false);
			
			if (FertDosageMode.NONE.equals(mode) || !hasValue(dosage))
				continue;
			
			String caption = "  " + i18n.denum(ProgramAttribute.FERT_LOCAL_MODE);
			String name = String.format("  [%d] %s", fertNumber + 1, caption);
			value = i18n.denum(mode, isUsaMetrics);
			list.add(Tooltip.makeTooltip(name, value, false));

			c = mode.isTimeBased() ? hmsc : fc;
			caption = "  " + i18n.denum(ProgramAttribute.FERT_LOCAL_PLANNED);
			name = String.format("  [%d] %s", fertNumber + 1, caption);
			value = c.toString(dosage, null);
			list.add(Tooltip.makeTooltip(name, value, false));
		}
		
		for (ID fid : Helper.valve2ferts(svalve.getValve().getId(), true)) {
			int fertNumber = Helper.getPosition(fid);
			FertDosageMode mode = unit.getFertDosageMode(svalve, fertNumber, true);
			dosage = unit.getFertPlanned(svalve, fertNumber, true);
			
			if (FertDosageMode.NONE.equals(mode) || !hasValue(dosage))
				continue;
			
			String caption = "  " + i18n.denum(ProgramAttribute.FERT_CENTRAL_MODE);
			String name = String.format("  [%d] %s", fertNumber + 1, caption);
			value = i18n.denum(mode, isUsaMetrics);
			list.add(Tooltip.makeTooltip(name, value, false));

			c = mode.isTimeBased() ? hmsc : fc;
			caption = "  " + i18n.denum(ProgramAttribute.FERT_CENTRAL_PLANNED);
			name = String.format("  [%d] %s", fertNumber + 1, caption);
			value = c.toString(dosage, null);
			list.add(Tooltip.makeTooltip(name, value, false));
		}
		
		return list;
	}
	
	/**
	 * Builds radiation rows for a program: accumulated radiation, the threshold in force now, and
	 * time since cycle start. Both rows need the set and the program, so either being null yields
	 * an empty list.
	 */
	public static List<Tooltip> getTooltips(RadiationSet rset, Program program) {
		List<Tooltip> list = Lists.newArrayList();
		if (rset == null || program == null)
			return list;
		
		TimeZone tz = Context.getDeviceTimeZone(program.getDeviceID());
		// The threshold is evaluated in the device's time zone, not the console's.
		float threshold = rset.getCurrentThreshold(tz);
		int minutes = program.getTimeSinceCycleStart();
		// Minutes since cycle start are shown as HH:MM:00: 135 gives 135/60=2 and 135%60=15, so
		// "02:15:00".
		String time = String.format("%02d:%02d:00", minutes / 60, minutes % 60);

		list.add(Tooltip.makeField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_RAD_ACC, program.getRadiationAcc()));
		list.add(Tooltip.makeField(IDD.CONTAINER_RSET, IDD.RSET_THRESHOLD, threshold));
		list.add(Tooltip.makeField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_TIME_SINCE_CYCLE_START, time));
		
		return list;
	}
	
	/**
	 * Adds one Target row per device serial of the artefact, then its name. The report overload
	 * below does the same with device IDs.
	 */
	public static List<Tooltip> getTooltips(Artefact art) {
		List<Tooltip> list = Lists.newArrayList();
		
		for (Integer i : art.getSerials())
			list.add(new Tooltip("Target", Helper.id2dispay(new ID(i), true)));
		
		list.add(new Tooltip("Name", art.getName()));
		
		return list;
	}

	public static List<Tooltip> getTooltips(Report report) {
		List<Tooltip> list = Lists.newArrayList();
		
		for (ID id : report.getDeviceIDs())
			list.add(new Tooltip("Target", Helper.id2dispay(id, true)));
		
		list.add(new Tooltip("Name", report.getName()));
		
		return list;
	}
	
	public static List<Tooltip> getTooltips(SequenceUnit unit) {
		List<Tooltip> list = Lists.newArrayList();
		if (unit.isGroupped())
			return getTooltips(unit.getGroup());

		for (SequenceValve svalve : unit.getValves()) {
			Valve valve = svalve.getValve();
			String temp = String.format("%d.%d", valve.getLineIndex(), valve.getPosition() + 1);
			list.add(Tooltip.makeTooltip(temp, Helper.id2name(valve.getId()), false));
		}
		
		return list;
	}
	
	/**
	 * Gets the tooltips.
	 * @param rtu
	 * @return Tooltips string
	 */
	public static String getTooltips(RTU rtu) {
		// Returns null, not an empty table, when no objects are connected.
		List<ID> ios = rtu.getConnectedObjects();
		if (ios.isEmpty())
			return null;
		
		// Lists.transform returns a lazy view, so each row is built only as tooltips2html iterates
		// over it.
		List<Tooltip> tooltips = Lists.transform(ios, new Function<ID, Tooltip>() {

			@Override
			public Tooltip apply(ID id) {
				return Tooltip.makeTooltip("", Helper.id2dispay(id, true), false);
			}
		});
		
		return tooltips2html(tooltips);
	}
	
	/**
	 * Gets the tooltips.
	 * @param map
	 * @return Tooltips string
	 */
	public static String getTooltips(StringMap map) {
		// Each map key becomes a row label and its value the row value, in the map's key order.
		// The rows are returned as HTML.
		List<Tooltip> tooltips = Lists.newArrayList();
		
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			tooltips.add(Tooltip.makeTooltip(key.toString(), value, false));
		}
		return tooltips2html(tooltips);
	}
	
	/**
	 * Gets the tooltips for a program log entry.
	 * @param entry Program log
	 * @return Tooltips
	 */
	public static List<Tooltip> getTooltips(ProgramLog entry) {
		// Builds rows for one program run: program, final state, highlighted sequence, cycle,
		// start and end times, planned-versus-actual duration, water and fertilizer, then EC/pH
		// deviation and start/stop reasons. Two link rows close the list. A null entry yields an
		// empty list.
		List<Tooltip> tips = Lists.newArrayList();
		if (entry == null)
			return tips;

		Localizer i18n = Context.getLocalizer();
		
		ID pid = entry.getProgramID();
		// The program row shows its index and quoted name, e.g. "4, 'name'".
		Tooltip tt = Tooltip.makeTooltip(i18n.denum(ObjectType.PROGRAM), String.format("%s, '%s'", pid.getIddIndex(), Helper.id2name(pid)), false);
		tips.add(tt);
		tt = Tooltip.makeField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_STATE, i18n.getState(entry.getState().name()));
		// Only a FINISHED run is shown in blue; every other final state is shown in red.
		tt.setColor(entry.getState() == ProgramState.FINISHED ? "blue" : "red");
		tips.add(tt);
		// The sequence is cut to 30 characters before the valves still open are highlighted.
		tt = Tooltip.makeField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_SEQUENCE, abbreviateSequence(entry, 30));
		tips.add(tt);
		
		if (entry.getCycle() > 0) {
			tt = Tooltip.makeTooltip(i18n.getString("web.common.cycle"), entry.getCycle(), false);
			tips.add(tt);
		}

		String dateText = AnalysisHelper.deviceTime2string(entry.getStartTime());
		tt = Tooltip.makeTooltip(i18n.getString("DateRangeSelectionPanel.label1.text"), dateText, false);
		tips.add(tt);
		dateText = AnalysisHelper.deviceTime2string(entry.getEndTime());
		tt = Tooltip.makeTooltip(i18n.getString("DateRangeSelectionPanel.label3.text"), dateText, false);
		tips.add(tt);

		Pair<Long, Long> duration = entry.getDurations();
		ObjectConverter hmsConverter = ObjectConverterManager.getConverter(Long.class, HourMinuteSecConverter.CONTEXT);
		// Both durations are divided by 1000 before reaching the hour-minute-second converter, and
		// the integer division drops the remainder: 90500 becomes 90.
		String planned = hmsConverter.toString(duration.getFirst() / 1000, null);
		String actual = hmsConverter.toString(duration.getSecond() / 1000, null);
		
		tt = Tooltip.makeDiff(i18n.getString("msg.input.DURATION"), planned, actual);
		tips.add(tt);
		
		Pair<Float, Float> volumes = entry.getWaterVolumes();
		planned = String.format("%.02f", volumes.getFirst());
		actual = String.format("%.02f", volumes.getSecond());

		tt = Tooltip.makeDiff(i18n.getString("web.common.water"), planned, actual, Helper.getVolumeUnits(true));
		tips.add(tt);
		
		// rendering fertilization volumes
		
		volumes = entry.getFertVolumes();
		// A fertilization row appears only when the planned amount is positive. The mode only
		// steers renderFertValue between time and volume rendering: SEC_MIN for time-based runs,
		// LITRE otherwise.
		if (volumes.getFirst() > 0) {
			FertDosageMode mode = entry.isTimeBasedFertilization() ? FertDosageMode.SEC_MIN : FertDosageMode.LITRE;
			planned = renderFertValue(volumes.getFirst(), mode);
			actual = renderFertValue(volumes.getSecond(), mode);

			tt = Tooltip.makeDiff(i18n.getString("web.fertilization"), planned, actual);
			tips.add(tt);
		}

		// EC/pH deviation

		if (entry.isEcphDiviated()) {
			tt = Tooltip.makeTooltip("", i18n.getString("field.desc.1.231"), false);
			tt.setColor("red");
			tips.add(tt);
		}

		// Start reason

		if (!entry.getStartReason().isNone()) {
			tt = Tooltip.makeTooltip(i18n.getString("field.name.32.131"), i18n.denum(entry.getStartReason()), false);
			tips.add(tt);
		}
		
		// Stop reason

		if (!entry.getStopReason().isNone()) {
			tt = Tooltip.makeTooltip(i18n.getString("field.name.32.132"), i18n.denum(entry.getStopReason()), false);
			tips.add(tt);
		}
		// A separator is added, then two links. Each action is added to the FutureActions
		// singleton before a link row carrying its ID is created: one drills into the event log,
		// the other jumps to the program in the irrigation perspective.
		tips.add(Tooltip.makeSeparator(""));
		
		FutureAction action;
		action = new DrillAction(entry); 
		FutureActions.getInstance().add(action);
		tips.add(Tooltip.makeLink(i18n.getString("menu.ctx.DRILL_EVENT_LOG"), action.getID()));
		
		action = new JumpAction(Perspective.IRRIGATION, pid); 
		FutureActions.getInstance().add(action);
		tips.add(Tooltip.makeLink(i18n.getString("menu.ctx.GOTO_IRRP"), action.getID()));
		
		return tips;
	}
	
	/**
	 * Gets the drill-down tooltips.
	 * @param plog Program log
	 * @param slog Sequence log
	 * @return Tooltips
	 */
	public static List<Tooltip> getTooltips(ProgramLog plog, SequenceLog slog) {
		// Builds the drill-down rows for one valve of a run: valve label, the sequence-log rows, a
		// separator and the same two links as the program log. Both logs must be non-null, because
		// slog is read before the null-tolerant sequence overload is called.
		Localizer i18n = Context.getLocalizer();
		List<Tooltip> tips = Lists.newArrayList();
		tips.add(Tooltip.makeTooltip(i18n.denum(ObjectType.VALVE), plog.getSequenceValveAt(slog.getVid()), false));
		tips.addAll(getTooltips(slog));
		tips.add(Tooltip.makeSeparator(""));
		
		FutureAction action;
		action = new DrillAction(plog); 
		FutureActions.getInstance().add(action);
		tips.add(Tooltip.makeLink(i18n.getString("menu.ctx.DRILL_EVENT_LOG"), action.getID()));
		
		action = new JumpAction(Perspective.IRRIGATION, plog.getProgramID()); 
		FutureActions.getInstance().add(action);
		tips.add(Tooltip.makeLink(i18n.getString("menu.ctx.GOTO_IRRP"), action.getID()));
		
		return tips;
	}
	
	/**
	 * Gets the tooltips for a sequence log.
	 * @param slog Sequence log
	 * @return Tooltips
	 */
	public static List<Tooltip> getTooltips(SequenceLog slog) {
		List<Tooltip> tips = Lists.newArrayList();
		if (slog == null)
			return tips;

		slog.isDiviated();
		Localizer i18n = Context.getLocalizer();
		Tooltip tt;
		
		// A CLOSED valve state is shown in blue; any other state is shown in red.
		tt = Tooltip.makeField(IDD.CONTAINER_SEQUENCE, IDD.SEQ_STATE, i18n.getState(slog.getState().name()));
		tt.setColor(slog.getState() == SequenceValveState.CLOSED ? "blue" : "red");
		tips.add(tt);
		
		// In getTime, the first argument picks which time pair is read and the second gives the
		// planned (true) or actual (false) value. This matches the planned-then-actual order that
		// makeDiff takes.
		String planned = AnalysisHelper.deviceTime2string(slog.getTime(true, true), "hh:mm:ss");
		String actual = AnalysisHelper.deviceTime2string(slog.getTime(true, false), "hh:mm:ss");
		tips.add(Tooltip.makeDiff(i18n.getString("DateRangeSelectionPanel.label1.text"), planned, actual));

		planned = AnalysisHelper.deviceTime2string(slog.getTime(false, true), "hh:mm:ss");
		actual = AnalysisHelper.deviceTime2string(slog.getTime(false, false), "hh:mm:ss");
		tips.add(Tooltip.makeDiff(i18n.getString("DateRangeSelectionPanel.label3.text"), planned, actual));

		// water usage and flow

		planned = renderWaterValue(slog, true);
		actual = renderWaterValue(slog, false);
		tips.add(Tooltip.makeDiff(i18n.getString("web.common.water"), planned, actual));

		planned = String.format("%.02f %s", slog.getWaterFlow(true), Helper.getFlowUnits(true));
		actual = String.format("%.02f %s", slog.getWaterFlow(false), Helper.getFlowUnits(true));
		tips.add(Tooltip.makeDiff(i18n.getString("common.FLOW"), planned, actual));

		// fertilization usage
		
		appendFertTips(slog, false, tips);
		appendFertTips(slog, true, tips);
		
		// etc
		
		if (slog.getEcphDosage(true, true) != 0 || slog.getEcphDosage(true, false) != 0) {
			planned = String.format("%.02f", slog.getEcphDosage(true, true));
			actual = String.format("%.02f", slog.getEcphDosage(true, false));
			tips.add(Tooltip.makeDiff("EC", planned, actual));
		}

		if (slog.getEcphDosage(false, true) != 0 || slog.getEcphDosage(false, false) != 0) {
			planned = String.format("%.02f", slog.getEcphDosage(false, true));
			actual = String.format("%.02f", slog.getEcphDosage(false, false));
			tips.add(Tooltip.makeDiff("PH", planned, actual));
		}

		// Scale rows carry only one value and appear only when it is non-zero.
		if (slog.getScaleDosage(true) != 0) {
			actual = String.format("%.02f", slog.getScaleDosage(true));
			tips.add(Tooltip.makeTooltip("EC scale", actual, false));
		}

		if (slog.getScaleDosage(false) != 0) {
			actual = String.format("%.02f", slog.getScaleDosage(false));
			tips.add(Tooltip.makeTooltip("PH scale", actual, false));
		}

		return tips;
	}
	
	/**
	 * Time-based water modes are formatted as a clock-style duration from the value cast to int.
	 * Otherwise the value is divided by 1000 and shown with two decimals and water volume units:
	 * 12500 gives "12.50" plus units.
	 */
	public static String renderWaterValue(SequenceLog slog, boolean planned) {
		long value = planned ? slog.getWaterPlanned() : slog.getWaterActual();

		if (slog.getWaterMode().isTimeBased())
			return TimeFormat.HMS.toMidnight((int)value, false);

		return String.format("%.02f %s", value / 1000f, Helper.getVolumeUnits(true));
	}
	
	/**
	 * Appends one planned-versus-actual row for each fertilizer channel of the chosen side whose
	 * planned or actual dosage is non-zero. Titles are numbered from one.
	 */
	public static void appendFertTips(SequenceLog slog, boolean central, List<Tooltip> tips) {
		Localizer i18n = Context.getLocalizer();
		int size = slog.getNofFerts(central);
		for (int i = 0; i < size; i++) {
			float fp = slog.getFertDosage(central, true, i);
			float fa = slog.getFertDosage(central, false, i);
			if (fp == 0 && fa == 0)
				continue;
			
			FertDosageMode mode = slog.getFertMode(central, i);
			String planned = renderFertValue(fp, mode);
			String actual = renderFertValue(fa, mode);
			String title = String.format("%s %d", i18n.getString(central ? "web.cfert" : "web.lfert"), i+1);
			tips.add(Tooltip.makeDiff(title, planned, actual));
		}
	}

	/**
	 * Render a fertlization value, according to its dosage mode.
	 * @param value Value to render
	 * @param mode Dosage mode
	 * @return String representation
	 */
	public static String renderFertValue(float value, FertDosageMode mode) {
		// Time-based values are rounded to the nearest whole number first, so 59.6 becomes 60.
		// Other values use two decimals with fertilizer volume units.
		if (mode.isTimeBased())
			return TimeFormat.HMS.toMidnight(Math.round(value), false);
		
		return String.format("%.02f %s", value, Helper.getVolumeUnits(false));
	}
	
	/**
	 * Build an HTML for a set of tooltip structures
	 * @param tips Tooltips
	 * @return html HTML
	 */
	public static String tooltips2html(Collection<Tooltip> tips) {
		// Every row becomes a table row whose background and text colour come from the tooltip,
		// inside a single html/div/table wrapper. For right-to-left locales, the value goes in the
		// bold right-aligned first cell and the name in the second.
		boolean rtl = Context.getLocalizer().isRTL();
		String rowStyle;
		StringBuilder buff = new StringBuilder();
		
		buff.append("<html>");
		buff.append("<div>");
		buff.append("<table style='background-color:#F8F6B3;'>");

		for (Tooltip tip : tips) {
			rowStyle = String.format("style='background-color:%s; color: %s;'", tip.getBackgroundColor(), tip.getColor());

			if (rtl)
				buff.append(String.format("<tr %s><td align='right'><b>%s</b></td><td>%s</td></tr>", rowStyle, tip.getValue(), tip.getName()));
			else
				buff.append(String.format("<tr %s><td align='right'><b>%s</b></td><td>%s</td></tr>", rowStyle, tip.getName(), tip.getValue()));
		}

        buff.append("</table>");
        buff.append("</div>");
		buff.append("</html>");
		
		return buff.toString();
	}
	
	/**
	 * Inserts line breaks at word boundaries found by a line BreakIterator. A running length
	 * counts the characters on the current line. When adding a word brings it to maxLength or
	 * more, the separator goes before that word and the count restarts at the word's length. With
	 * maxLength 10 and two 6-character words, the second starts a new line. Words longer than the
	 * limit are never split. A null separator falls back to the system line separator, and empty
	 * text returns an empty string.
	 */
	public static String wrap(String text, int maxLength, String newLineStr) {
	    StringBuilder wrappedText = new StringBuilder();

	    if (newLineStr == null)
	    	newLineStr = System.getProperty("line.separator");
	
	    BreakIterator boundary = BreakIterator.getLineInstance();
	    boundary.setText(text);
	
	    int start = boundary.first();
	    int end = boundary.next();
	    int lineLength = 0;
	    
	    while (end != BreakIterator.DONE) {
	        String word = text.substring(start, end);
	        lineLength = lineLength + word.length();
	        
	        // This also fires for a first word of maxLength or more, which then starts with the
	        // separator.
	        if (lineLength >= maxLength) {
	        	wrappedText.append(newLineStr);
	            lineLength = word.length();
	        }
	        wrappedText.append(word);
	        start = end;
	        end = boundary.next();
	    }
	    
	    return wrappedText.toString();
	}
	
	/**
	 * Checks whether a dosage value is set (non-zero and not NaN).
	 * @param object Dosage value
	 * @return true if a value is present
	 */
	public static boolean hasValue(Object object) {
		// Float counts as set only when it is neither NaN nor zero, and Long and Integer only when
		// non-zero. Any other type, including null, counts as unset.
		if (object instanceof Float)
			return !((Float)object).isNaN() && ((Float)object).floatValue() != 0;
		if (object instanceof Long)
			return ((Long)object).longValue() != 0;
		if (object instanceof Integer)
			return ((Integer)object).intValue() != 0;
		return false;
	}
	
	/**
	 * Force tooltip above specific component
	 * @param component
	 */
	public static void forceTooltip(Component component) {
		// Makes the shared ToolTipManager show the component's tooltip at once. The initial delay
		// is set to zero, and a synthetic mouse-moved event is fed in at the component's origin.
		// The old delay is restored on a later event-queue pass, so the zero delay does not carry
		// over to other components.
		ToolTipManager ttm = ToolTipManager.sharedInstance();
		final int oldDelay = ttm.getInitialDelay();

		ttm.setInitialDelay(0);
		ttm.mouseMoved(new MouseEvent(component, 0, 0, 0, 0, 0, 0, false));
		SwingUtilities.invokeLater(new Runnable() {
		 	@Override
			public void run() {
				ttm.setInitialDelay(oldDelay);
		 	}
		});
	}
	
	/**
	 * Abbreviate a sequence that depends on running cycle.
	 * @param cycle Program cycle
	 * @param max Maximal length of displayed sequence.
	 * @return Abbreviated sequence
	 */
	public static String abbreviateSequence(ProgramLog cycle, int max) {
		// Cuts the logged sequence text to max characters with commons-lang abbreviate, then wraps
		// every occurrence of each non-closed valve's text in red font tags. The cut happens
		// first, so a valve dropped by the abbreviation is not highlighted.
		String sequence = StringUtils.abbreviate(cycle.getSequence(), max);

		for (SequenceLog sv : cycle.getSequenceLog()) {
			if (sv.getState() == SequenceValveState.CLOSED)
				continue;

			String part = cycle.getSequenceValveAt(sv.getVid());
			String part2 = String.format("<font color='red'>%s</font>", part);
			sequence = StringUtils.replace(sequence, part, part2);
		}
		
		return sequence;
	}
}
