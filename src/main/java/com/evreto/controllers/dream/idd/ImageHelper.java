package com.evreto.controllers.dream.idd;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.model.Accumulatable;
import com.evreto.controllers.dream.model.Agitator;
import com.evreto.controllers.dream.model.AnalogValueHolder;
import com.evreto.controllers.dream.model.Booster;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.Davis;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.DownstreamValve;
import com.evreto.controllers.dream.model.DpSensor;
import com.evreto.controllers.dream.model.EcphUnit;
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
import com.evreto.controllers.dream.model.ModbusDevice;
import com.evreto.controllers.dream.model.Plugin;
import com.evreto.controllers.dream.model.PressureMeter;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.RTU;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.ContactType;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.NoObjectException;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.reports.model.ReportColumnType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Questions and changes about the images of the repository's devices that span several objects,
 * and the wiring of a freshly read image.
 */
public class ImageHelper {

	@Autowired
	private DeviceRepository repository;

	private FieldFactory fieldFactory = new FieldFactory();

	public void setRepository(DeviceRepository repository) { this.repository = repository; }

	public void setFieldFactory(FieldFactory fieldFactory) { this.fieldFactory = fieldFactory; }

	// wiring
	// ----------------------------------------------------------------------------------------------

	/**
	 * Ties the objects of a read image that keep references to each other, from the index fields
	 * that name them (an index naming no object leaves the field as it is), then builds the
	 * sensor sites.
	 */
	public static void link(Device device) {
		DeviceImage image = device.getImage();
		for (Fertilizer fert : image.getIterable(Fertilizer.class)) {
			FertSite site = image.getObject(IDD.CONTAINER_FERTSITE, fert.getIntValue(IDD.FERT_SITE));
			FertMeter meter = image.getObject(IDD.CONTAINER_FM, fert.getIntValue(IDD.FERT_FM));
			Agitator agitator = image.getObject(IDD.CONTAINER_AGIT, fert.getIntValue(IDD.FERT_AGITATOR));
			if (site != null) fert.setFertSite(site);
			if (meter != null) fert.setFertMeter(meter);
			if (agitator != null) fert.setAgitator(agitator);
		}
		for (Booster booster : image.getIterable(Booster.class)) {
			FertSite site = image.getObject(IDD.CONTAINER_FERTSITE, booster.getIntValue(IDD.BOOSTER_SITE));
			if (site != null) booster.setSite(site);
		}
		for (Filter filter : image.getIterable(Filter.class)) {
			FilterSite site = image.getObject(IDD.CONTAINER_FILTERSITE, filter.getIntValue(IDD.FILTER_SITE));
			if (site != null) filter.setFilterSite(site);
		}
		for (DownstreamValve ds : image.getIterable(DownstreamValve.class)) {
			FilterSite site = image.getObject(IDD.CONTAINER_FILTERSITE, ds.getIntValue(IDD.DS_SITE));
			if (site != null) ds.setFilterSite(site);
		}
		for (DpSensor dp : image.getIterable(DpSensor.class)) {
			FilterSite site = image.getObject(IDD.CONTAINER_FILTERSITE, dp.getIntValue(IDD.DP_SITE));
			if (site != null) dp.setSite(site);
		}
		for (Line line : image.getIterable(Line.class)) {
			MainValve mv = image.getObject(IDD.CONTAINER_MV, line.getIntValue(IDD.LINE_MAIN_VALVE));
			if (mv != null) mv.setLine(line);
			PressureMeter pm = image.getObject(IDD.CONTAINER_PM, line.getIntValue(IDD.LINE_PM));
			if (pm != null) pm.setLine(line);
		}
		for (Valve valve : image.getIterable(Valve.class)) {
			Contact contact = image.getObject(IDD.CONTAINER_CONTACT, valve.getIntValue(IDD.VALVE_CONTROL_CONTACT));
			if (contact != null) contact.setControlledValve(valve);
		}
		for (RTU rtu : image.getIterable(RTU.class)) {
			Interface card = image.getObject(IDD.CONTAINER_CARD, rtu.getCardIndex());
			if (card != null) card.setRTU(rtu);
		}
		for (Plugin plugin : image.getIterable(Plugin.class))
			for (RTU rtu : image.getIterable(RTU.class))
				if (rtu.getCardIndex() == plugin.getCardIndex() && rtu.getPosition() == plugin.getRtuIndex())
					rtu.setPlugin(plugin);
		for (ModbusDevice mbu : image.getIterable(ModbusDevice.class)) {
			if (mbu.getPlugIndex() == 0) {
				Interface card = image.getObject(IDD.CONTAINER_CARD, mbu.getCardIndex());
				if (card != null) card.setMbu(mbu);
			} else {
				for (Plugin plugin : image.getIterable(Plugin.class))
					if (plugin.getCardIndex() == mbu.getCardIndex() && plugin.getRtuIndex() == mbu.getRtuIndex()
							&& plugin.getPosition() == mbu.getPlugIndex())
						plugin.setMbu(mbu);
			}
		}
		for (IO io : image.getIterable(IO.class)) {
			Sensor sensor = io instanceof Sensor ? null : image.<Sensor>getObject(IDD.CONTAINER_ANALOG, io.getAnalogSensorIndex());
			if (sensor != null) io.setAnalogSensor(sensor);
		}
		buildSites(image);
	}

	/**
	 * Replaces the image's sensor sites by sites grouping the sensors by their site (a weather
	 * station, a user's site or the default one).
	 */
	public static void buildSites(DeviceImage image) {
		for (ObjectSite site : Lists.newArrayList(image.getIterable(ObjectSite.class)))
			image.removeObject(site.getId());
		Map<ID, ObjectSite> sites = Maps.newLinkedHashMap();
		for (Sensor sensor : image.getIterable(Sensor.class)) {
			ID sid = sensor.getSiteID();
			if (!sites.containsKey(sid)) sites.put(sid, new ObjectSite(sid, sensor.getSiteName(), sensor.getSiteType()));
			sites.get(sid).addObject(sensor);
		}
		for (ObjectSite site : sites.values())
			image.addObject(site);
	}

	// look ups
	// ----------------------------------------------------------------------------------------------

	private DeviceImage getImage(ID did) {
		Device device = did == null ? null : repository.getDevice(did);
		return device == null ? null : device.getImage();
	}

	public Collection<ID> getObjectIDs(ID did, ObjectType type) {
		DeviceImage image = getImage(did);
		return image == null ? Lists.<ID>newArrayList() : image.getObjectIDs(type);
	}

	public List<ID> getSensorsByType(ID did, SensorType type) {
		List<ID> ids = Lists.newArrayList();
		DeviceImage image = getImage(did);
		if (image != null)
			for (Sensor sensor : image.getIterable(Sensor.class))
				if (sensor.getType() == type) ids.add(sensor.getId());
		return ids;
	}

	public List<ID> getContactsByType(ID did, ContactType type) {
		List<ID> ids = Lists.newArrayList();
		DeviceImage image = getImage(did);
		if (image != null)
			for (Contact contact : image.getIterable(Contact.class))
				if (contact.getType() == type) ids.add(contact.getId());
		return ids;
	}

	/** @return the rain and evapotranspiration sensors, which the water balance weighs */
	public List<ID> getWaterBalanceSensors(ID did) {
		List<ID> ids = getSensorsByType(did, SensorType.DAILY_RAIN);
		ids.addAll(getSensorsByType(did, SensorType.EVAPOTRANSPIRATION));
		return ids;
	}

	/** @return the device's weather station, or null */
	public Davis getDavis(ID did) {
		DeviceImage image = getImage(did);
		if (image == null) return null;
		for (Davis davis : image.getIterable(Davis.class)) return davis;
		return null;
	}

	public List<ObjectSite> getWeatherSites(ID did) {
		List<ObjectSite> list = Lists.newArrayList();
		DeviceImage image = getImage(did);
		if (image != null)
			for (ObjectSite site : image.getIterable(ObjectSite.class))
				if (site.getType().isWeather()) list.add(site);
		return list;
	}

	/**
	 * @return the ID a new program, group or condition of the device can take (see
	 * {@link Dream#allocateIndexFor}), null when none is left
	 */
	public ID getFirstAvailableID(ObjectType type, ID did) {
		Device device = did == null ? null : repository.getDevice(did);
		int index = device instanceof Dream ? ((Dream) device).allocateIndexFor(type) : 0;
		return index == 0 ? null : new ID(device.getId(), type.toIDD(), index);
	}

	private static int allocateProgramIndex(Device device) throws DreamException {
		int index = device instanceof Dream ? ((Dream) device).allocateIndexFor(ObjectType.PROGRAM) : 0;
		if (index == 0) throw new DreamException("no program index left");
		return index;
	}

	// settings
	// ----------------------------------------------------------------------------------------------

	/** @return the valve dosage modes the device allows: time and volume, per area and by evapotranspiration when enabled */
	public ValveDosageMode[] getEnabledValveDosageModes(ID did) {
		Device device = did == null ? null : repository.getDevice(did);
		List<ValveDosageMode> modes = Lists.newArrayList(ValveDosageMode.TIME, ValveDosageMode.VOLUME);
		if (device != null && device.getIntValue(IDD.DREAM_DOSAGE_PER_AREA) != 0) modes.add(ValveDosageMode.AREA_VOLUME);
		if (device != null && device.getIntValue(IDD.DREAM_EVAPORATION_ENABLED) != 0) modes.add(ValveDosageMode.ET);
		return modes.toArray(new ValveDosageMode[modes.size()]);
	}

	/**
	 * @return the fertilizer dosage modes an injector of the valve's local or central site allows:
	 * none, and those the device enables for the site kind; volume based modes only where the
	 * injector's fertilizer has a meter
	 */
	public FertDosageMode[] getEnabledFertDosageModes(SequenceUnit unit, Valve valve, int injector, boolean central) {
		Device device = valve.getDevice();
		int base = central ? IDD.DREAM_CENTRAL_FERT_VV : IDD.DREAM_LOCAL_FERT_VV;
		// the device's flags in IDD order: VV, TT, TV, VT, PROP, TBULK, VBULK
		FertDosageMode[] byFlag = { FertDosageMode.LITRE_M3, FertDosageMode.SEC_MIN, FertDosageMode.MIN_SEC_M3,
				FertDosageMode.LITRE_MIN, FertDosageMode.LITRE, FertDosageMode.BULK_TIME, FertDosageMode.BULK_LITRE };
		Fertilizer fert = injectorFertilizer(valve, injector, central);
		boolean metered = fert != null && fert.getFertMeter() != null;
		List<FertDosageMode> modes = Lists.newArrayList(FertDosageMode.NONE);
		for (int i = 0; i < byFlag.length; i++)
			if (device != null && device.getIntValue(base + i) != 0 && (metered || byFlag[i].isTimeBased()))
				modes.add(byFlag[i]);
		return modes.toArray(new FertDosageMode[modes.size()]);
	}

	/** @return true when the device keeps fertilizer limits and the valve's accumulation of the injector reached its limit */
	public boolean isFertLimit(SequenceValve svalve, int injector, boolean central) {
		Valve valve = svalve.getValve();
		Device device = valve == null ? null : valve.getDevice();
		if (device == null || device.getIntValue(IDD.DREAM_FERT_LIMITS) == 0) return false;
		float limit = valve.getFertLimit(injector, central);
		return limit > 0 && valve.getFertAccumulation(injector, central) >= limit;
	}

	/**
	 * @param all true for every set of the site, false for the sets in use only
	 * @return the fertilizer sets of the central or local fertilizer site of the valve's line
	 */
	public List<FertilizerSet> valve2FertSets(Valve valve, boolean central, boolean all) {
		List<FertilizerSet> sets = Lists.newArrayList();
		Line line = valve.getLine();
		FertSite site = line == null ? null : central ? line.getCentralFertSite() : line.getLocalFertSite();
		if (site == null) return sets;
		for (FertilizerSet set : site.getSets())
			if (all || isUsed(set)) sets.add(set);
		return sets;
	}

	/** @return the EC/pH unit of the central or local fertilizer site of the valve's line, or null */
	public EcphUnit valve2ecph(Valve valve, boolean central) {
		Line line = valve == null ? null : valve.getLine();
		FertSite site = line == null ? null : central ? line.getCentralFertSite() : line.getLocalFertSite();
		return site == null ? null : site.getEcphUnit();
	}

	/** @return true when some injector of the set has a dosage mode */
	private static boolean isUsed(FertilizerSet set) {
		ImageField modes = set.getField(IDD.FSET_MODE);
		for (int i = 0; modes != null && i < modes.getLength(); i++)
			if (set.getDosageMode(i) != FertDosageMode.NONE) return true;
		return false;
	}

	/** @return a card's setup parameter as its kind names it: the radio channel, the unit number, or the plain value */
	public String getInterfaceSetupPrameterString(Interface intf) {
		InterfaceType type = intf.getType();
		if (type == InterfaceType.NONE) return "";
		if (type.isRadio()) return String.format("Channel %d", intf.getSetupParameter());
		return String.valueOf(intf.getSetupParameter());
	}

	/** @return the meters of a virtual water meter's formula, added ones with "+", subtracted with "-", e.g. "WM1 + WM2 - WM3"; null when it has none */
	public String makeVirtualWatermeterFormula(VirtualWaterMeter meter) {
		StringBuilder sb = new StringBuilder();
		DeviceImage image = meter.getDevice() == null ? null : meter.getDevice().getImage();
		for (Map.Entry<ID, Boolean> item : meter.getFormula().entrySet()) {
			DeviceObject object = image == null ? null : image.getObject(item.getKey());
			String name = object == null ? item.getKey().getSid() : object.getName();
			if (sb.length() > 0) sb.append(item.getValue() ? " + " : " - ");
			else if (!item.getValue()) sb.append("-");
			sb.append(name);
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * @return the units of a report column's values: the device's water units for water amounts,
	 * minutes for durations, litres (gallons with US units) for fertilizer, the object's own units
	 * for an object's column, NONE for the rest
	 */
	public Units column2Units(ReportColumnType type, ID did, ID columnID) {
		Device device = did == null ? null : repository.getDevice(did);
		boolean usa = device != null && device.isUsaUnits();
		switch (type) {
		case WATER: case WATER_NOMINAL: case WATER_PLAN: case WATER_ACT:
			return device == null ? Units.NONE : device.getUnits(IDD.DREAM_WATER_ACC_UNITS);
		case WATER_FLOW_AVG:
			return usa ? Units.GPM : Units.M3H;
		case WATER_TIME: case DURATION_PLAN: case DURATION_ACT:
		case CENTRAL_F_PLAN_T: case CENTRAL_F_ACT_T: case LOCAL_F_PLAN_T: case LOCAL_F_ACT_T:
			return Units.MIN;
		case CENTRAL_F: case CENTRAL_F_PLAN: case CENTRAL_F_ACT: case CENTRAL_N: case CENTRAL_P: case CENTRAL_K:
		case LOCAL_F: case LOCAL_F_PLAN: case LOCAL_F_ACT: case LOCAL_N: case LOCAL_P: case LOCAL_K:
		case RECIPE_FERT: case RECIPE_FERT_N: case RECIPE_FERT_P: case RECIPE_FERT_K:
			return usa ? Units.G : Units.L;
		case EC_PLAN: case EC_ACT:
			return Units.MSIMENSCM;
		case PH_PLAN: case PH_ACT:
			return Units.PH;
		case OBJECT:
			DeviceObject object = device == null ? null : device.getImage().getObject(columnID);
			if (object instanceof Sensor) return ((Sensor) object).getUnits();
			if (object instanceof AnalogValueHolder) return ((AnalogValueHolder) object).getUnits();
			return Units.NONE;
		default:
			return Units.NONE;
		}
	}

	// changes
	// ----------------------------------------------------------------------------------------------

	public void resetAccumulations(ID did, AccType type) {
		DeviceImage image = getImage(did);
		if (image == null) return;
		for (Accumulatable object : image.getIterable(Accumulatable.class))
			object.resetAccumulations(type);
	}

	public void updateDataSource(Sensor sensor, String datasource) {
		sensor.setDatasource(datasource);
		if (sensor.getDevice() != null) buildSites(sensor.getDevice().getImage());
	}

	public void updateSensorSite(Sensor sensor, String site) {
		sensor.getPrefs().setSite(site);
		if (sensor.getDevice() != null) buildSites(sensor.getDevice().getImage());
	}

	/** Puts a group's valves to those of the list, in order; unknown valves are left out. */
	public void recreateValveGroup(ValveGroup group, List<ID> valves) {
		List<Valve> list = Lists.newArrayList();
		DeviceImage image = group.getDevice().getImage();
		for (ID vid : valves) {
			Valve valve = image.getObject(vid);
			if (valve != null) list.add(valve);
		}
		group.setValves(list);
	}

	// programs
	// ----------------------------------------------------------------------------------------------

	/**
	 * @param index the program's index, or 0 for the first free one
	 * @return a new program of the device with default fields, not yet in the image
	 */
	public Program createProgram(ID did, int index) throws DreamException {
		Device device = did == null ? null : repository.getDevice(did);
		if (device == null) throw new NoObjectException(String.format("no device %s", did));
		return newProgram(device, index == 0 ? allocateProgramIndex(device) : index);
	}

	/** @return a new program for the device's program library, with default fields */
	public Program createLibraryProgram(ID did, int index) throws DreamException {
		Device device = did == null ? null : repository.getDevice(did);
		if (device == null) throw new NoObjectException(String.format("no device %s", did));
		return newProgram(device, index);
	}

	private Program newProgram(Device device, int index) {
		Program program = new Program(new ID(device.getId(), IDD.CONTAINER_PROGRAM, index));
		program.setDevice(device);
		List<ImageField> fields = fieldFactory.createFields(IDD.CONTAINER_PROGRAM, index);
		fieldFactory.setDefaults(fields);
		program.setFields(fields);
		return program;
	}

	/** Rebuilds a program of the image from its fields (those of its sequence included), replacing the one it had. */
	public Program createProgram(ID pid, Collection<ImageField> fields) throws DreamException {
		DeviceImage image = getImage(pid.getDeviceID());
		if (image == null) throw new NoObjectException(String.format("no device of %s", pid));
		Program program = new Program(pid);
		image.removeObject(pid);
		image.addObject(program);
		program.setFields(fields);
		return program;
	}

	/**
	 * @param renumber true to give the copy the program index the device allocates,
	 * false to keep the program's index
	 * @return a copy of the program, not yet in the image, marked new
	 */
	public Program duplicateProgram(Program program, boolean renumber) throws DreamException {
		ID pid = program.getId();
		if (renumber) {
			Device device = repository.getDevice(program.getDeviceID());
			if (device == null) throw new NoObjectException(String.format("no device of %s", pid));
			pid = new ID(device.getId(), IDD.CONTAINER_PROGRAM, allocateProgramIndex(device));
		}
		Program copy = program.duplicate(pid);
		copy.setModification(Modification.NEW);
		return copy;
	}

	/**
	 * Moves a program to another index. An index out of the device's range of programs, or one
	 * another program of the image takes, is refused.
	 */
	public void changeProgramIndex(Program program, int index) throws DreamException {
		Device device = program.getDevice();
		DeviceImage image = device == null ? null : device.getImage();
		int max = device instanceof Dream ? ((Dream) device).getMaxNumber(IDD.DREAM_DEALER_PROGS) : 0;
		if (index < 1 || (max > 0 && index > max)) throw new DreamException(String.format("invalid program index %d", index));
		DeviceObject other = image == null ? null : image.getObject(IDD.CONTAINER_PROGRAM, index);
		if (other != null && other != program) throw new DreamException(String.format("program %d exists", index));
		if (image != null && image.getObject(program.getId()) == program) image.changeIndex(program, index);
		else DeviceImage.renumber(program, index);
	}

	/** @return the fertilizer of an injector (zero-based position) of the valve's line's central or local site, or null */
	private static Fertilizer injectorFertilizer(Valve valve, int injector, boolean central) {
		Line line = valve.getLine();
		FertSite site = line == null ? null : central ? line.getCentralFertSite() : line.getLocalFertSite();
		if (site == null) return null;
		for (Fertilizer fert : site.getFertilizers())
			if (fert.getPosition() == injector) return fert;
		return null;
	}
}
