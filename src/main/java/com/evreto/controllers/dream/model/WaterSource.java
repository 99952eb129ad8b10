package com.evreto.controllers.dream.model;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.WaterSourceCloseMode;
import com.evreto.controllers.dream.types.WaterSourceMode;
import com.evreto.controllers.dream.types.WaterSourceOpenMode;
import com.evreto.controllers.dream.types.WaterSourceState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A water source: its pumps (each pump keeps its source and position), an optional water meter
 * (field 103) and its flow settings. A nominal-flow source works in stages; the stages and the
 * flow delays are kept by its source program (container 9, index in field 108).
 */
public class WaterSource extends DeviceObject {

	public WaterSource(ID id) {
		super(id);
		id.setSid("WS" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.WS_ALAIS); }
	
	@Override
	public void generateName() {
		setName(String.format("Water source %d", getPosition() + 1));
	}
	
	public WaterSourceMode getMode() { return WaterSourceMode.fromIDD(getIntValue(IDD.WS_MODE)); }
	
	public void setMode(WaterSourceMode mode) { setFieldValue(IDD.WS_MODE, mode.toIDD()); }
	
	public WaterSourceOpenMode getOpenMode() { return WaterSourceOpenMode.fromIDD(getIntValue(IDD.WS_OPEN_MODE)); }
	
	public WaterSourceCloseMode getCloseMode() { return WaterSourceCloseMode.fromIDD(getIntValue(IDD.WS_CLOSE_MODE)); }
	
	/** @return the most the source can give */
	public float getMaxFlow() { return getFloatValue(IDD.WS_POWER); }
	
	public void setMaxFlow(float value) { setFieldValue(IDD.WS_POWER, value); }
	
	public WaterSourceState getState() { return WaterSourceState.fromIDD(getIntValue(IDD.WS_STATE)); }
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	// pumps
	
	public int getNofPumps() { return getIntValue(IDD.WS_NOF_PUMPS); }
	
	public void setNofPumps(int count) { setFieldValue(IDD.WS_NOF_PUMPS, count); }
	
	/** @return the pumps placed in this source, by position */
	public List<WaterPump> getPumps() {
		List<WaterPump> pumps = Lists.newArrayList();
		if (null == device) return pumps;
		for (WaterPump pump : device.getImage().getIterable(WaterPump.class)) {
			if (pump.getWaterSource() == this) pumps.add(pump);
		}
		Collections.sort(pumps, new Comparator<WaterPump>() {
			@Override
			public int compare(WaterPump p1, WaterPump p2) {
				return p1.getPosition() - p2.getPosition();
			}
		});
		return pumps;
	}
	
	public List<ID> getPumpIDs() {
		List<ID> ids = Lists.newArrayList();
		for (WaterPump pump : getPumps()) ids.add(pump.getId());
		return ids;
	}
	
	/** @return the pump at this zero-based position, or null */
	public WaterPump getPump(int position) {
		for (WaterPump pump : getPumps()) {
			if (pump.getPosition() == position) return pump;
		}
		return null;
	}
	
	/** Places a pump in this source at its position; the first pump's index goes to field 109. */
	public void setPump(WaterPump pump) {
		pump.setWaterSource(this);
		if (pump.getPosition() == 0) setFieldValue(IDD.WS_FIRST_PUMP, pump.getId().getIddIndex());
	}
	
	/** Pump enable flags are the bits of field 104, pump position 0 being bit 0. */
	public boolean isPumpEnabled(int position) {
		return (getIntValue(IDD.WS_MASK) & (1 << position)) != 0;
	}
	
	public void enablePump(int position, boolean enabled) {
		setFieldValue(IDD.WS_MASK, (long) setBit(getIntValue(IDD.WS_MASK), position, enabled));
	}
	
	// stages (nominal flow)
	
	/** @return the number of stages of the source program */
	public int getNofStages() {
		ImageField field = getProgramField(IDD.WS_STAGE_MAP);
		return null == field ? 0 : field.getLength();
	}
	
	/** @return the flow limit of a stage: above it the next stage starts */
	public float getStageLimit(int stage) {
		ImageField field = getProgramField(IDD.WS_STAGE_HIGH_LIMIT);
		if (null == field || stage < 0 || stage >= field.getLength()) return 0;
		return Float.parseFloat(field.getUserValueAt(stage).toString());
	}
	
	public void setStageLimit(int stage, float value) {
		ImageField field = getProgramField(IDD.WS_STAGE_HIGH_LIMIT);
		if (null == field || stage < 0 || stage >= field.getLength()) return;
		field.setUserValueAt(stage, Float.toString(value));
		FieldNotifier.notify(field);
	}
	
	/** A stage's pumps are the bits of its entry in the stage map, pump position 0 being bit 0. */
	public boolean isStagePumpEnabled(int stage, int position) {
		ImageField field = getProgramField(IDD.WS_STAGE_MAP);
		if (null == field || stage < 0 || stage >= field.getLength()) return false;
		return (field.getIntValueAt(stage) & (1 << position)) != 0;
	}
	
	public void enableStagePump(int stage, int position, boolean enabled) {
		ImageField field = getProgramField(IDD.WS_STAGE_MAP);
		if (null == field || stage < 0 || stage >= field.getLength()) return;
		field.setValueAt(stage, (long) setBit(field.getIntValueAt(stage), position, enabled));
		FieldNotifier.notify(field);
	}
	
	// delays
	
	/** @return the delay before a flow deviation counts (field 105) */
	public long getActualFlowDelay() { return getIntValue(IDD.WS_DELAY); }
	
	public void setActualFlowDelay(long value) { setFieldValue(IDD.WS_DELAY, value); }
	
	public long getHighFlowDelay() { return getProgramInt(IDD.WS_PROGRAM_HIGH_DELAY); }
	
	public void setHighFlowDelay(long value) { setProgramValue(IDD.WS_PROGRAM_HIGH_DELAY, value); }
	
	public long getLowFlowDelay() { return getProgramInt(IDD.WS_PROGRAM_LOW_DELAY); }
	
	public void setLowFlowDelay(long value) { setProgramValue(IDD.WS_PROGRAM_LOW_DELAY, value); }
	
	// water meter and consumers
	
	public WaterMeter getWaterMeter() {
		int index = getIntValue(IDD.WS_WM);
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_WM, index);
	}
	
	public void setWaterMeter(WaterMeter meter) {
		setFieldValue(IDD.WS_WM, null == meter ? 0 : meter.getId().getIddIndex());
	}
	
	/** @return the current flow of the source's water meter, 0 without one */
	public float getFlow() {
		WaterMeter meter = getWaterMeter();
		return null == meter ? 0 : meter.getCurrentFlow();
	}
	
	/** @return the lines whose default water source this is */
	@Override
	public Collection<ID> getAssociatedLines() {
		List<ID> ids = Lists.newArrayList();
		if (null == device) return ids;
		for (Line line : device.getImage().getIterable(Line.class)) {
			if (line.getDefaultWaterSource() == getId().getIddIndex()) ids.add(line.getId());
		}
		return ids;
	}
	
	/** @return the names of the open valves of the source's lines, comma separated */
	public String getConsumingValvesCsv() {
		List<String> names = Lists.newArrayList();
		for (ID lid : getAssociatedLines()) {
			Line line = device.getImage().getObject(lid);
			for (Valve valve : line.getValves()) {
				if (null != valve && valve.isOpened()) names.add(valve.getName());
			}
		}
		return Joiner.on(", ").join(names);
	}
	
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this)) return new JsonBag();
		return super.save(filter)
				.append("mode", getMode().toIDD())
				.append("maxFlow", getMaxFlow())
				.append("pumps", getPumpIDs().size());
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("waterSources[%d]", getPosition());
	}
	
	/** The source program's field of this index, kept with the image fields of container 9. */
	private ImageField getProgramField(int index) {
		if (null == device) return null;
		int program = getIntValue(IDD.WS_PROGRAM) == 0 ? getId().getIddIndex() : getIntValue(IDD.WS_PROGRAM);
		for (ImageField field : device.getImage().getOtherFields()) {
			if (field.getContainer() == IDD.CONTAINER_SRC_PROG && field.getObjectIndex() == program
					&& field.getIndex() == index)
				return field;
		}
		return null;
	}
	
	private int getProgramInt(int index) {
		ImageField field = getProgramField(index);
		return null == field ? 0 : field.getIntValue();
	}
	
	private void setProgramValue(int index, Object value) {
		ImageField field = getProgramField(index);
		if (null == field) return;
		field.setValue(value);
		FieldNotifier.notify(field);
	}
	
	private static int setBit(int mask, int bit, boolean set) {
		return set ? mask | (1 << bit) : mask & ~(1 << bit);
	}
}
