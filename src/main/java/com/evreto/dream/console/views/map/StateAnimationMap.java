/*
 * Keeps a table of map animations, one for each pair of object type and state, in a single lazily
 * created instance, and stores it as JSON in a config file under the maps directory. On first use,
 * initialize either builds the built-in defaults and writes them, or loads the file and adds any
 * default entries it lacks. Lookups go through safeGet, which inserts an empty animation for an
 * unknown key, and adaptStepRate, which fills a zero step in place, so reads can change the table
 * in memory. Edits stay in memory until commit writes the file and pulses MAP_ANIMATION_CHANGED,
 * and rollback reloads from disk. StateAdapter lets Gson write and restore each GenericState key
 * by recording its concrete class.
 */
package com.evreto.dream.console.views.map;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.PipeState;
import com.evreto.commons.types.PolygonState;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.GenericTable;
import com.evreto.controllers.dream.types.AgitatorState;
import com.evreto.controllers.dream.types.AlarmState;
import com.evreto.controllers.dream.types.BoosterState;
import com.evreto.controllers.dream.types.ConditionState;
import com.evreto.controllers.dream.types.DownstreamValveState;
import com.evreto.controllers.dream.types.DpSensorState;
import com.evreto.controllers.dream.types.DreamState;
import com.evreto.controllers.dream.types.FertMeterState;
import com.evreto.controllers.dream.types.FertSiteState;
import com.evreto.controllers.dream.types.FertilizerState;
import com.evreto.controllers.dream.types.FilterSiteState;
import com.evreto.controllers.dream.types.FilterState;
import com.evreto.controllers.dream.types.InputState;
import com.evreto.controllers.dream.types.InterfaceState;
import com.evreto.controllers.dream.types.MainValveState;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.RtuState;
import com.evreto.controllers.dream.types.SatelliteState;
import com.evreto.controllers.dream.types.SensorState;
import com.evreto.controllers.dream.types.ValveState;
import com.evreto.controllers.dream.types.WaterMeterState;
import com.evreto.controllers.dream.types.WaterPumpState;
import com.evreto.controllers.dream.types.WaterSourceState;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Colors;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;

import edu.umd.cs.piccolo.util.PUtil;

import java.awt.Color;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class StateAnimationMap implements Serializable {
	/**
	 * Rows are object types and columns are states. createDefaults and load replace the whole
	 * table, so a VO obtained before such a call belongs to the old table.
	 */
	private GenericTable<ObjectType, GenericState, StateAnimationVO> map;

	/**
	 * Set once by getInstance and shared by every caller, so an edit made through one view is seen
	 * by all the others.
	 */
	private static StateAnimationMap instance;
	private static Logger log = Logger.getLogger(StateAnimationMap.class);
	/**
	 * getConfigFileName joins this name with the maps directory.
	 */
	private static final String CONFIG_FILE_NAME = "animation.cfg";

	/**
	 * Synchronized so that two threads calling this on first use cannot both build and initialize
	 * a table. Only this method is synchronized; the other methods take no lock.
	 */
	public static synchronized StateAnimationMap getInstance() {
		if (instance == null) {
			instance = new StateAnimationMap();
			// initialize ends with a filled table on every path, because load and commit catch
			// their own exceptions, so callers never receive an empty instance.
			instance.initialize();
		}
		return instance;
	}

	private void initialize() {
		File cfgFile = new File(getConfigFileName());
		// A missing file is treated as a first run. The defaults are written at once, so later
		// runs take the load path.
		if (!cfgFile.exists()) {
			createDefaults();
			commit();
		} else {
			load();
		}
	}

	/**
	 * Replaces the in-memory table with defaults and drops any unsaved edits. It does not write
	 * the file; a caller that wants the defaults kept must call commit.
	 */
	public void createDefaults() {
		log.info("Creating defauls");
		map = buildDefaults();
	}

	/**
	 * Orders types by the natural order of their toString text. For example, types printing as
	 * "VALVE" and "PUMP" come out PUMP then VALVE. The copy is immutable, so callers cannot
	 * reorder or change the returned list.
	 */
	private List<ObjectType> sort(List<ObjectType> input) {
		Function<ObjectType, String> assignWeights = new Function<ObjectType, String>() {
			public String apply(final ObjectType entry) {
				return entry.toString();
			}
		};

		return ImmutableList.copyOf(Ordering.natural().onResultOf(assignWeights).sortedCopy(input));
	}

	/**
	 * A null object gets a fresh default VO that is not stored in the table. Otherwise the key
	 * comes from the object's id type and its generic state.
	 */
	public StateAnimationVO getStateAnimation(DeviceObject object) {
		if (object == null)
			return new StateAnimationVO();
		StateAnimationVO ret = safeGet(object.getId().getType(), object.getGenericState());
		return adaptStepRate(ret);
	}

	/**
	 * Any exception thrown by the lookup is treated as a missing entry. A missing pair gets a new
	 * empty VO stored under it, so later lookups return that same object and the next commit
	 * writes it out.
	 */
	private StateAnimationVO safeGet(ObjectType type, GenericState state) {
		StateAnimationVO ret = null;
		try {
			ret = map.get(type, state);
		} catch (Exception ignored) {
		}
		if (ret == null) {
			ret = new StateAnimationVO();
			map.put(type, state, ret);
		}
		return ret;
	}

	/**
	 * Same lookup as the DeviceObject overload, for callers that already hold the type and state.
	 */
	public StateAnimationVO getStateAnimation(ObjectType type, GenericState state) {
		StateAnimationVO ret = safeGet(type, state);
		return adaptStepRate(ret);
	}

	/**
	 * Changes memory only. Call commit to write the file and notify listeners; rollback before
	 * that restores the stored value.
	 */
	public void setStateAnimation(ObjectType type, GenericState state, StateAnimationVO vo) {
		map.put(type, state, vo);
	}

	/**
	 * getRows is copied into a list before sorting, so the result does not depend on the table's
	 * own row order.
	 */
	public List<ObjectType> getObjectTypes() {
		return sort(Lists.newArrayList(map.getRows()));
	}

	/**
	 * Writes the whole table, not just changed entries, and then announces the change. Any
	 * exception is logged and shown to the user, and the in-memory table keeps its edits.
	 */
	public void commit() {
		try {
			log.info("commit state changes");
			File mapFolder = new File(Environment.getMapsDirectoryName());
			// mkdir creates only the last directory level. A failure here is only logged, and the
			// write below still runs.
			if (!mapFolder.exists() && !mapFolder.mkdir()) {
				log.error("Failed to create a directory:" + Environment.getMapsDirectoryName());
			}
			String data = serialize();
			File cfgFile = new File(getConfigFileName());
			FileUtils.writeStringToFile(cfgFile, data, "UTF-8");
			// Sits after the write inside the try, so listeners are notified only when the file
			// was written without an exception.
			BusEvents.pulse(Topics.MAP_ANIMATION_CHANGED);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
		}
	}

	/**
	 * Reads the file, rebuilds the table and merges in missing defaults. Every failure ends with a
	 * default table, and only the bad-JSON path overwrites the file.
	 */
	private void load() {
		try {
			File cfgFile = new File(getConfigFileName());
			String data = FileUtils.readFileToString(cfgFile, "UTF-8");
			// a file that is not valid JSON is replaced by the defaults
			JsonParser parser = new JsonParser();
			// The parse result is discarded; this call only checks that the content is JSON at
			// all.
			parser.parse(data);
			map = deserialize(data);
			mergeDefaults();
		} catch (JsonParseException e) {
			log.info("convert state animation configuration to json");
			createDefaults();
			commit();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			createDefaults();
		}
	}

	/**
	 * Adds only the default pairs that the loaded table lacks. Stored entries, including edited
	 * ones and pairs absent from the defaults, are kept. The file is rewritten only when something
	 * was added, so an up-to-date file is not written on every load.
	 */
	private void mergeDefaults() {
		boolean modified = false;
		GenericTable<ObjectType, GenericState, StateAnimationVO> test = buildDefaults();
		for (ObjectType type : test.getRows()) {
			for (GenericState state : test.getColumns(type)) {
				if (!map.hasValue(type, state)) {
					log.info(String.format("adding missing type '%s' state '%s'", type, state));
					// Moves the VO object from the freshly built defaults table; that table is
					// discarded afterwards, so no object is shared between the two tables.
					map.put(type, state, test.get(type, state));
					modified = true;
				}
			}
		}
		if (modified) {
			commit();
		}
	}

	/**
	 * Discards in-memory edits by re-reading the file under the same rules as load. Listeners are
	 * pulsed only if load itself commits, which happens after bad JSON or after merging in
	 * defaults.
	 */
	public void rollback() {
		log.info("rollback state changes");
		load();
	}

	private String getConfigFileName() {
		return Environment.getMapsDirectoryName() + File.separator + CONFIG_FILE_NAME;
	}

	/**
	 * Flattens the two-key table into a list of entries, because Gson has no form for the table
	 * itself. The TypeToken keeps the element type that erasure would otherwise lose.
	 */
	private String serialize() {
		List<AnimationEntry> entries = table2List(map);
		// A hierarchy adapter matches every class implementing GenericState, so each concrete
		// state type goes through StateAdapter.
		Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(GenericState.class, new StateAdapter()).create();
		Type listType = new TypeToken<List<AnimationEntry>>() {
		}.getType();
		String json = gson.toJson(entries, listType);
		return json;
	}

	/**
	 * Inverse of serialize and built with the same Gson setup. Any JsonParseException thrown by
	 * the adapter propagates to load.
	 */
	private GenericTable<ObjectType, GenericState, StateAnimationVO> deserialize(String json) {
		Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(GenericState.class, new StateAdapter()).create();
		Type listType = new TypeToken<List<AnimationEntry>>() {
		}.getType();
		// For a JSON null, fromJson returns null, and list2Table then throws on the loop; load
		// handles this as a general failure.
		List<AnimationEntry> result = gson.fromJson(json, listType);
		return list2Table(result);
	}

	/**
	 * Walks rows, then the columns of each row. safeGet returns the stored VO for each existing
	 * pair, so the output mirrors the table.
	 */
	private List<AnimationEntry> table2List(GenericTable<ObjectType, GenericState, StateAnimationVO> map) {
		List<AnimationEntry> entries = Lists.newArrayList();
		for (ObjectType type : map.getRows()) {
			for (GenericState state : map.getColumns(type)) {
				entries.add(new AnimationEntry(type, state, safeGet(type, state)));
			}
		}
		return entries;
	}

	/**
	 * Builds a new table rather than filling the current one, so load swaps the table in only
	 * after the whole list has been read.
	 */
	private GenericTable<ObjectType, GenericState, StateAnimationVO> list2Table(List<AnimationEntry> entries) {
		GenericTable<ObjectType, GenericState, StateAnimationVO> map = new GenericTable<ObjectType, GenericState, StateAnimationVO>();
		for (AnimationEntry entry : entries) {
			map.put(entry.getType(), entry.getState(), entry.getAnimation());
		}
		return map;
	}

	/**
	 * One record of the config file. Gson writes its fields under the keys type, state and
	 * animation, so renaming a field changes the stored format and existing files stop matching.
	 */
	class AnimationEntry {
		private ObjectType type;
		private GenericState state;
		private StateAnimationVO animation;

		public AnimationEntry(ObjectType type, GenericState state, StateAnimationVO animation) {
			this.type = type;
			this.state = state;
			this.animation = animation;
		}

		public ObjectType getType() {
			return type;
		}

		public void setType(ObjectType type) {
			this.type = type;
		}

		public GenericState getState() {
			return state;
		}

		public void setState(GenericState state) {
			this.state = state;
		}

		public StateAnimationVO getAnimation() {
			return animation;
		}

		public void setAnimation(StateAnimationVO animation) {
			this.animation = animation;
		}
	}

	/**
	 * Stores a state as its concrete class name plus its JSON form, so the
	 * right implementation can be restored.
	 */
	class StateAdapter implements JsonSerializer<GenericState>, JsonDeserializer<GenericState> {
		/**
		 * The two key names are written into every stored state; changing either one makes
		 * existing files fail in getEmbeddedInfo.
		 */
		private static final String INSTANCE = "INSTANCE";
		private static final String CLASSNAME = "CLASSNAME";
		/**
		 * A plain Gson without this adapter, so the inner state is written in Gson's default form
		 * and does not recurse back into serialize.
		 */
		private final Gson gson = new GsonBuilder().create();

		public GenericState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// The element must be a JSON object; any other kind makes this cast throw
			// ClassCastException rather than JsonParseException.
			JsonObject container = (JsonObject) json;
			JsonPrimitive type = getEmbeddedInfo(container, CLASSNAME);
			JsonPrimitive payload = getEmbeddedInfo(container, INSTANCE);
			// Restores the concrete class from its fully qualified name, so renaming or moving a
			// state class breaks stored files.
			Type instanceType = getInstanceType(type.getAsString());
			// The payload was stored as a JSON string, so it is parsed a second time here into the
			// restored class.
			return gson.fromJson(payload.getAsString(), instanceType);
		}

		public JsonElement serialize(GenericState src, Type typeOfSrc, JsonSerializationContext serContext) {
			JsonObject container = new JsonObject();
			// Uses the runtime class rather than the declared GenericState, which is what
			// deserialize needs to rebuild the right type.
			String name = src.getClass().getName();
			container.addProperty(CLASSNAME, name);
			// Stored as a string value rather than a nested element, so the state's JSON is
			// encoded twice in the file.
			container.addProperty(INSTANCE, gson.toJson(src));
			return container;
		}

		/**
		 * getAsJsonPrimitive returns null for an absent key; that case becomes a
		 * JsonParseException, which load answers by rewriting the file with defaults.
		 */
		private JsonPrimitive getEmbeddedInfo(JsonObject container, String key) {
			JsonPrimitive value = container.getAsJsonPrimitive(key);
			if (value == null) {
				throw new JsonParseException("Essential Key : '" + key + "' Not Found. Corrupt Serialized String!");
			}
			return value;
		}

		/**
		 * The ClassNotFoundException is wrapped so that an unknown class follows the same path in
		 * load as malformed JSON.
		 */
		private Type getInstanceType(String type) {
			try {
				return Class.forName(type);
			} catch (ClassNotFoundException e) {
				throw new JsonParseException(e);
			}
		}
	}

	/**
	 * Changes the VO in place: a step of zero is read as unset and replaced with Piccolo's default
	 * activity step rate. Because the object is the one stored in the table, the filled value is
	 * written on the next commit.
	 */
	private StateAnimationVO adaptStepRate(StateAnimationVO vo) {
		if (vo.getStep() == 0)
			vo.setStep(PUtil.DEFAULT_ACTIVITY_STEP_RATE);
		return vo;
	}

	/**
	 * Builds a new table of built-in entries on each call. steady takes one colour, flashing takes
	 * a colour and an integer, and glowing takes two colours and an integer.
	 */
	private GenericTable<ObjectType, GenericState, StateAnimationVO> buildDefaults() {
		GenericTable<ObjectType, GenericState, StateAnimationVO> map = new GenericTable<ObjectType, GenericState, StateAnimationVO>();

		map.put(ObjectType.DEVICE, DreamState.UNKNOWN, StateAnimationVO.steady(Color.GRAY));
		map.put(ObjectType.DEVICE, DreamState.FROZEN_RAIN, StateAnimationVO.steady(Colors.B_BLUE6));
		map.put(ObjectType.DEVICE, DreamState.FROZEN_RAIN_PRB, StateAnimationVO.flashing(Color.ORANGE, 400));
		map.put(ObjectType.DEVICE, DreamState.IDLE_WITH_ALARMS, StateAnimationVO.flashing(Color.YELLOW, 400));
		map.put(ObjectType.DEVICE, DreamState.ACTIVE, StateAnimationVO.flashing(Colors.B_BLUE6, 1500));
		map.put(ObjectType.DEVICE, DreamState.ACTIVE_PRB, StateAnimationVO.flashing(Color.RED, 400));

		map.put(ObjectType.WATERSOURCE, WaterSourceState.WORKING,
				StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 500));

		map.put(ObjectType.PUMP, WaterPumpState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.PUMP, WaterPumpState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.PUMP, WaterPumpState.OPENED, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.PUMP, WaterPumpState.OPENED_MANUALLY, StateAnimationVO.steady(Colors.B_BLUE6));

		map.put(ObjectType.VALVE, ValveState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.VALVE, ValveState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.VALVE, ValveState.OPENED_BY_PROGRAM, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE,
				1500));
		map.put(ObjectType.VALVE, ValveState.OPENED_MANUALLY, StateAnimationVO.steady(Colors.B_BLUE6));
		map.put(ObjectType.VALVE, ValveState.HIGH_FLOW, StateAnimationVO.glowing(Color.PINK, Colors.B_BLUE6, 800));
		map.put(ObjectType.VALVE, ValveState.LOW_FLOW, StateAnimationVO.glowing(Color.YELLOW, Colors.B_BLUE6, 800));
		map.put(ObjectType.VALVE, ValveState.WAIT_CONFLICT, StateAnimationVO.steady(Color.ORANGE));
		map.put(ObjectType.VALVE, ValveState.LOW_PRESSURE, StateAnimationVO.steady(Color.PINK));
		map.put(ObjectType.VALVE, ValveState.CLOSED, StateAnimationVO.steady(Color.WHITE));

		map.put(ObjectType.FERTSITE, FertSiteState.FERTIGATION, StateAnimationVO.steady(Color.GREEN));
		map.put(ObjectType.FERTSITE, FertSiteState.WATER_BEFORE, StateAnimationVO.steady(Colors.B_BLUE6));

		map.put(ObjectType.FILTERSITE, FilterSiteState.FLUSHING, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE,
				1500));
		map.put(ObjectType.FILTERSITE, FilterSiteState.IRRIGATING, StateAnimationVO.steady(Colors.B_BLUE6));
		map.put(ObjectType.FILTERSITE, FilterSiteState.LOOPING, StateAnimationVO.steady(Color.PINK));

		map.put(ObjectType.FERT, FertilizerState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.FERT, FertilizerState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.FERT, FertilizerState.ACTIVE, StateAnimationVO.glowing(Color.GREEN, Color.WHITE, 1500));
		map.put(ObjectType.FERT, FertilizerState.WATER_BEFORE, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE,
				1500));
		map.put(ObjectType.FERT, FertilizerState.OPENED_MANUALLY, StateAnimationVO.steady(Color.GREEN));
		map.put(ObjectType.FERT, FertilizerState.NO_PULSES, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.FERT, FertilizerState.LEACKAGE, StateAnimationVO.flashing(Color.ORANGE, 400));

		map.put(ObjectType.FILTER, FilterState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.FILTER, FilterState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.FILTER, FilterState.OPENED, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.FILTER, FilterState.OPENED_MANUALLY, StateAnimationVO.steady(Colors.B_BLUE6));

		map.put(ObjectType.BOOSTER, BoosterState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.BOOSTER, BoosterState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.BOOSTER, BoosterState.OPENED, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.BOOSTER, BoosterState.OPENED_MANUALLY, StateAnimationVO.steady(Colors.B_BLUE6));

		map.put(ObjectType.AGITATOR, AgitatorState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.AGITATOR, AgitatorState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.AGITATOR, AgitatorState.OPENED, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.AGITATOR, AgitatorState.OPENED_MANUALLY, StateAnimationVO.steady(Colors.B_BLUE6));

		map.put(ObjectType.MAINVALVE, MainValveState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.MAINVALVE, MainValveState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.MAINVALVE, MainValveState.OPENED, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.MAINVALVE, MainValveState.OPENED_MANUALLY, StateAnimationVO.steady(Colors.B_BLUE6));

		map.put(ObjectType.DOWNSTREAMVALVE, DownstreamValveState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.DOWNSTREAMVALVE, DownstreamValveState.NOT_CONNECTED,
				StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.DOWNSTREAMVALVE, DownstreamValveState.OPENED, StateAnimationVO.glowing(Colors.B_BLUE6,
				Color.WHITE, 1500));
		map.put(ObjectType.DOWNSTREAMVALVE, DownstreamValveState.OPENED_MANUALLY, StateAnimationVO.steady(Colors.B_BLUE6));

		map.put(ObjectType.DP, DpSensorState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.DP, DpSensorState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.DP, DpSensorState.ON, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.DP, DpSensorState.LOOP, StateAnimationVO.flashing(Color.ORANGE, 400));

		map.put(ObjectType.INTERFACE, InterfaceState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.INTERFACE, InterfaceState.RTU_ERROR, StateAnimationVO.flashing(Color.PINK, 400));
		map.put(ObjectType.INTERFACE, InterfaceState.LOWBATT, StateAnimationVO.flashing(Color.ORANGE, 400));
		map.put(ObjectType.INTERFACE, InterfaceState.RF_TEST, StateAnimationVO.glowing(Color.GREEN, Color.WHITE, 1500));

		map.put(ObjectType.SATELLITE, SatelliteState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.SATELLITE, SatelliteState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.SATELLITE, SatelliteState.OPENED, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.SATELLITE, SatelliteState.OPENED_MANUALLY, StateAnimationVO.steady(Colors.B_BLUE6));

		map.put(ObjectType.AOUT, AlarmState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.AOUT, AlarmState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.AOUT, AlarmState.OPENED, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.AOUT, AlarmState.OPENED_MANUALLY, StateAnimationVO.steady(Colors.B_BLUE6));

		map.put(ObjectType.CONDITION, ConditionState.TRUE, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.CONDITION, ConditionState.FALSE, StateAnimationVO.flashing(Color.GREEN, 400));

		// InputState also keys the CONTACT row below. Rows keep the two apart, so CLOSED glows for
		// PM but stays steady for CONTACT.
		map.put(ObjectType.PM, InputState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.PM, InputState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.PM, InputState.CLOSED, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));

		map.put(ObjectType.WATERMETER, WaterMeterState.FLOW, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.WATERMETER, WaterMeterState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.WATERMETER, WaterMeterState.BURST, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.WATERMETER, WaterMeterState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));

		map.put(ObjectType.FERTMETER, FertMeterState.FLOW, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.FERTMETER, FertMeterState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.FERTMETER, FertMeterState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));

		map.put(ObjectType.PROGRAM, ProgramState.NOT_READY, StateAnimationVO.steady(Color.GRAY));
		map.put(ObjectType.PROGRAM, ProgramState.INCOMPLETE, StateAnimationVO.steady(Color.GRAY));
		map.put(ObjectType.PROGRAM, ProgramState.FROZEN, StateAnimationVO.steady(Color.BLACK));
		map.put(ObjectType.PROGRAM, ProgramState.RUNNING_WITH_PROBLEMS, StateAnimationVO
				.glowing(Color.PINK, Color.WHITE, 600));
		map.put(ObjectType.PROGRAM, ProgramState.CYCLING_ERROR, StateAnimationVO.glowing(Color.RED, Color.WHITE, 600));
		map.put(ObjectType.PROGRAM, ProgramState.WAIT_PRESSURE, StateAnimationVO.steady(Color.ORANGE));
		map.put(ObjectType.PROGRAM, ProgramState.WAIT, StateAnimationVO.steady(Color.ORANGE));
		map.put(ObjectType.PROGRAM, ProgramState.WAIT_CONDITION, StateAnimationVO.steady(Color.ORANGE));
		map.put(ObjectType.PROGRAM, ProgramState.FINISHED_WITH_PROBELMS, StateAnimationVO.steady(Color.PINK));
		map.put(ObjectType.PROGRAM, ProgramState.FINISHED_WITH_LEFT, StateAnimationVO.steady(Color.BLUE));
		map.put(ObjectType.PROGRAM, ProgramState.FINISHED, StateAnimationVO.steady(Colors.B_BLUE6));
		map.put(ObjectType.PROGRAM, ProgramState.RUNNING, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.PROGRAM, ProgramState.BETWEEN_CYCLES, StateAnimationVO.steady(Colors.B_BLUE6));

		map.put(ObjectType.PIPE, PipeState.IDLE, StateAnimationVO.steady(Color.BLACK));
		map.put(ObjectType.PIPE, PipeState.IRRIGATING, StateAnimationVO.glowing(Colors.B_BLUE6, Color.WHITE, 1500));
		map.put(ObjectType.PIPE, PipeState.FERTIGATING, StateAnimationVO.glowing(Colors.B_BLUE6, Color.GREEN, 1500));
		map.put(ObjectType.PIPE, PipeState.WATER_BURST, StateAnimationVO.flashing(Color.RED, 500));
		map.put(ObjectType.PIPE, PipeState.FERT_LEAK, StateAnimationVO.glowing(Color.RED, Color.GREEN, 300));

		map.put(ObjectType.CONTACT, InputState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.CONTACT, InputState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.CONTACT, InputState.CLOSED, StateAnimationVO.steady(Colors.B_BLUE6));

		// Idle and normal polygons use Colors.B_TRANSPARENT, so only the active, error and
		// threshold states tint the area.
		map.put(ObjectType.POLYGON, PolygonState.IDLE, StateAnimationVO.steady(Colors.B_TRANSPARENT));
		map.put(ObjectType.POLYGON, PolygonState.IRRIGATING, StateAnimationVO.glowing(Colors.B_BLUE7, Colors.B_NONE,
				1500));
		// The four-argument AWT Color takes alpha last, so 75 out of 255 gives a mostly
		// see-through green that leaves the map underneath visible.
		map.put(ObjectType.POLYGON, PolygonState.FERTIGATING, StateAnimationVO.glowing(Colors.B_BLUE7, new Color(0,
				255, 0, 75), 1500));
		// The same alpha of 75 keeps the flashing error fill for polygons translucent.
		map.put(ObjectType.POLYGON, PolygonState.ERROR, StateAnimationVO.flashing(new Color(255, 0, 0, 75), 500));
		map.put(ObjectType.POLYGON, PolygonState.ABOVE_THRESHOLD, StateAnimationVO.steady(Colors.THRESHOLD_HIGH));
		map.put(ObjectType.POLYGON, PolygonState.BELOW_THRESHOLD, StateAnimationVO.steady(Colors.THRESHOLD_LOW));
		map.put(ObjectType.POLYGON, PolygonState.NORMAL, StateAnimationVO.steady(Colors.B_TRANSPARENT));

		// The single-int AWT Color constructor reads an RGB value and sets alpha to 255, so these
		// RTU colours are opaque.
		map.put(ObjectType.RTU, RtuState.OK, StateAnimationVO.steady(new Color(0xC7F2D2)));
		map.put(ObjectType.RTU, RtuState.INTF_ERROR, StateAnimationVO.flashing(new Color(0xFFCCCC), 400));
		map.put(ObjectType.RTU, RtuState.COMM_ERROR, StateAnimationVO.flashing(new Color(0xFFCCCC), 400));
		map.put(ObjectType.RTU, RtuState.LOWBATT, StateAnimationVO.flashing(new Color(0xFFFF96), 400));
		map.put(ObjectType.RTU, RtuState.RF_TEST, StateAnimationVO.steady(new Color(0xC7F2D2)));
		map.put(ObjectType.RTU, RtuState.UNUSED, StateAnimationVO.steady(new Color(0xCCCCCC)));

		map.put(ObjectType.SENSOR, SensorState.NORMAL, StateAnimationVO.steady(Color.WHITE));
		map.put(ObjectType.SENSOR, SensorState.MEASUREMENT_ERROR, StateAnimationVO.flashing(Color.YELLOW, 400));
		map.put(ObjectType.SENSOR, SensorState.COMM_ERROR, StateAnimationVO.flashing(Color.RED, 400));
		map.put(ObjectType.SENSOR, SensorState.NOT_CONNECTED, StateAnimationVO.steady(Color.LIGHT_GRAY));
		map.put(ObjectType.SENSOR, SensorState.ABOVE_THRESHOLD, StateAnimationVO.steady(Colors.THRESHOLD_HIGH));
		map.put(ObjectType.SENSOR, SensorState.BELOW_THRESHOLD, StateAnimationVO.steady(Colors.THRESHOLD_LOW));

		// A fresh table on each call lets mergeDefaults move its VOs into the live table without
		// sharing them with another table.
		return map;
	}
}
