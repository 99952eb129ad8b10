/*
 * Resolves the FieldDescriptor used to show and edit one image field, by container and index. It
 * keeps a map from container number to the FieldContainer that fills a FieldRegistry with that
 * container's fields. The registry is built lazily: a new one per device, static fields once per
 * container per device, and dynamic fields again whenever the object ID changes. A field with no
 * registered entry falls back to a plain String descriptor.
 */
package com.evreto.dream.console.tracker;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;

import java.util.Map;
import java.util.Set;

public class DreamFieldFactory {
	private ID did;
	private FieldRegistry registry;
	/**
	 * One handler registry is passed to every FieldRegistry this factory creates, so handlers
	 * registered for one device remain after switching device.
	 */
	private HandlerRegistry handlers = new HandlerRegistry();
	private Map<Integer, FieldContainer> containers = Maps.newHashMap();
	/**
	 * Containers whose static fields are already in the current registry; it is cleared whenever
	 * the device changes.
	 */
	private Set<Integer> initStatus = Sets.newHashSet();
	/**
	 * Object ID for which dynamic fields were last registered.
	 */
	private ID oid;

	public DreamFieldFactory() {
		initDreamContainers();
		// The instance is discarded; only the constructor's global editor and converter
		// registrations matter.
		new DreamEditorRegistry();
	}

	public FieldDescriptor getFieldMetadata(ID id, ImageField field) {
		// A new device ID replaces the registry, because static fields capture the device ID, as
		// in the CardType converter context, and clears initStatus so each container registers
		// again.
		if (did == null || !did.equals(id.getDeviceID())) {
			did = id.getDeviceID();
			registry = new FieldRegistry(id.getDeviceID(), handlers);
			initStatus.clear();
		}

		if (!initStatus.contains(field.getContainer())) {
			registerStaticFields(field.getContainer());
			initStatus.add(field.getContainer());
		}

		// The check compares only the ID, not the container, so a second call with the same ID
		// skips dynamic registration even for another container.
		if (oid == null || !oid.equals(id)) {
			oid = id;
			registerDynamicFields(field.getContainer(), id);
		}

		FieldDescriptor metadata = registry.getDescriptor(field.getContainer(), field.getIndex());
		// Example: a container missing from containers, or an index its container did not
		// register, yields a String descriptor with no converter or editor.
		return metadata != null ? metadata : getDefaultFieldMetadata();
	}

	private FieldDescriptor getDefaultFieldMetadata() {
		// Uses the four-argument constructor, so the default descriptor is not read-only.
		return new FieldDescriptor(null, null, String.class, handlers.getHandler(String.class));
	}

	private void registerStaticFields(int container) {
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

	private void initDreamContainers() {
		containers.put(IDD.CONTAINER_DEVICE, new DeviceFields());
		containers.put(IDD.CONTAINER_LINE, new LineFields());
		containers.put(IDD.CONTAINER_VALVE, new ValveFields());
		containers.put(IDD.CONTAINER_FERTSITE, new FertSiteFields());
		containers.put(IDD.CONTAINER_FERT, new FertFields());
		containers.put(IDD.CONTAINER_BATTERY, new BatteryFields());
		containers.put(IDD.CONTAINER_WM, new WaterMeterFields());
		containers.put(IDD.CONTAINER_SRC, new WaterSourceFields());
		containers.put(IDD.CONTAINER_MV, new MainValveFields());
		containers.put(IDD.CONTAINER_PUMP, new WaterPumpFields());
		containers.put(IDD.CONTAINER_SATTELITE, new SatelliteFields());
		containers.put(IDD.CONTAINER_PROGRAM, new ProgramFields());
		containers.put(IDD.CONTAINER_ANALOG, new SensorFields());
		containers.put(IDD.CONTAINER_CONTACT, new ContactFields());
		containers.put(IDD.CONTAINER_CARD, new InterfaceFields());
		containers.put(IDD.CONTAINER_RTU, new RtuFields());
		containers.put(IDD.CONTAINER_AOUT, new AlarmFields());
		containers.put(IDD.CONTAINER_FM, new FertMeterFields());
		containers.put(IDD.CONTAINER_FILTER, new FilterFields());
		containers.put(IDD.CONTAINER_FILTERSITE, new FilterSiteFields());
		containers.put(IDD.CONTAINER_DP, new DpSensorFields());
		containers.put(IDD.CONTAINER_VWM, new VirtualWaterMeterFields());
		containers.put(IDD.CONTAINER_DS, new DownstreamValveFields());
		containers.put(IDD.CONTAINER_AGIT, new AgitatorFields());
		containers.put(IDD.CONTAINER_PM, new PressureMeterFields());
		containers.put(IDD.CONTAINER_BOOST, new BoosterFields());
		containers.put(IDD.CONTAINER_GROUP, new ValveGroupFields());
	}
}
