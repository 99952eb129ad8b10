package com.evreto.dream.console.tracker;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;

import java.util.Map;
import java.util.Set;

/**
 * Resolves how each image field is shown and edited. It keeps one FieldRegistry for the current
 * device only.
 */
public class DreamFieldFactory {
	private ID did;
	private FieldRegistry registry;
	private HandlerRegistry handlers = new HandlerRegistry();
	private Map<Integer, FieldContainer> containers = Maps.newHashMap();
	private Set<Integer> initStatus = Sets.newHashSet();
	private ID oid;

	/**
	 * Each new factory registers the editors and converters again with the global JIDE managers.
	 */
	public DreamFieldFactory() {
		initDreamContainers();
		new DreamEditorRegistry();
	}

	/**
	 * Static fields are registered once per container per device. Dynamic fields are registered
	 * again whenever the object ID differs from the previous call.
	 */
	public FieldDescriptor getFieldMetadata(ID id, ImageField field) {
		if (did == null || !did.equals(id.getDeviceID())) {
			did = id.getDeviceID();
			registry = new FieldRegistry(id.getDeviceID(), handlers);
			// A device switch drops the old registry and the set of initialised containers, so
			// every container registers again for the new device.
			initStatus.clear();
		}

		if (!initStatus.contains(field.getContainer())) {
			registerStaticFields(field.getContainer());
			initStatus.add(field.getContainer());
		}

		// Only the last object ID is remembered. Alternating between two objects re-registers
		// their dynamic fields on every call.
		if (oid == null || !oid.equals(id)) {
			oid = id;
			registerDynamicFields(field.getContainer(), id);
		}

		FieldDescriptor metadata = registry.getDescriptor(field.getContainer(), field.getIndex());
		// A field with no descriptor falls back to a String field with no converter or editor.
		return metadata != null ? metadata : getDefaultFieldMetadata();
	}

	private FieldDescriptor getDefaultFieldMetadata() {
		return new FieldDescriptor(null, null, String.class, handlers.getHandler(String.class));
	}

	private void registerStaticFields(int container) {
		// A container missing from the map registers nothing, so all its fields use the default
		// descriptor.
		FieldContainer fieldContainer = containers.get(container);
		if (fieldContainer != null) {
			fieldContainer.registerFields(registry, did);
		}
	}

	private void registerDynamicFields(int container, ID id) {
		FieldContainer fieldContainer = containers.get(container);
		if (fieldContainer != null) {
			fieldContainer.registerDynamicFields(registry, id);
		}
	}

	/**
	 * Each key must equal the container number its FieldContainer passes to the registry.
	 * DpSensorFields uses 15, for example.
	 */
	private void initDreamContainers() {
		containers.put(1, new DeviceFields());
		containers.put(4, new LineFields());
		containers.put(11, new ValveFields());
		containers.put(16, new FertSiteFields());
		containers.put(17, new FertFields());
		containers.put(37, new BatteryFields());
		containers.put(6, new WaterMeterFields());
		containers.put(7, new WaterSourceFields());
		containers.put(5, new MainValveFields());
		containers.put(8, new WaterPumpFields());
		containers.put(28, new SatelliteFields());
		containers.put(32, new ProgramFields());
		containers.put(31, new SensorFields());
		containers.put(35, new ContactFields());
		containers.put(26, new InterfaceFields());
		containers.put(45, new RtuFields());
		containers.put(29, new AlarmFields());
		containers.put(18, new FertMeterFields());
		containers.put(13, new FilterFields());
		containers.put(12, new FilterSiteFields());
		containers.put(15, new DpSensorFields());
		containers.put(25, new VirtualWaterMeterFields());
		containers.put(14, new DownstreamValveFields());
		containers.put(20, new AgitatorFields());
		containers.put(22, new PressureMeterFields());
		containers.put(19, new BoosterFields());
		containers.put(24, new ValveGroupFields());
	}
}
