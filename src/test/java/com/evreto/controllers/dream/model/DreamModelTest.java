package com.evreto.controllers.dream.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.ScheduleType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.DreamState;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.SensorState;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.controllers.dream.types.ValveState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.GenericState;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DreamModelTest {

	private FieldFactory factory = new FieldFactory();
	private Dream dream;
	private Line line;

	@Before
	public void setUp() {
		dream = new Dream(new ID(DeviceType.DREAM, 77));
		List<ImageField> fields = factory.createFields(IDD.CONTAINER_DEVICE, 0);
		factory.setDefaults(fields);
		dream.setFields(fields);
		line = add(new Line(new ID(dream.getId(), IDD.CONTAINER_LINE, 2)));
		line.setNofValves(4);
		for (int i = 1; i <= 4; i++) {
			Valve valve = add(new Valve(new ID(dream.getId(), IDD.CONTAINER_VALVE, i)));
			valve.setPosition(i - 1);
			line.setValve(valve);
		}
	}

	private <T extends DeviceObject> T add(T object) {
		List<ImageField> fields = factory.createFields(object.getId().getIddContainer(), object.getId().getIddIndex());
		factory.setDefaults(fields);
		dream.getImage().addObject(object);
		object.setFields(fields);
		return object;
	}

	private Program program(int index, String sequence) {
		Program program = add(new Program(new ID(dream.getId(), IDD.CONTAINER_PROGRAM, index)));
		List<ImageField> fields = Lists.newArrayList(program.getFields(false));
		int lines = sequence.isEmpty() ? 0 : sequence.split("[&+>]").length;
		for (int i = 0; i < lines; i++) fields.addAll(factory.createSequenceFields(index, i));
		program.setFields(fields);
		program.getField(121).setValue(sequence);
		return program;
	}

	@Test
	public void deviceStateFollowsConnectionFreezeProgramsAndAlarms() {
		assertEquals(DreamState.UNKNOWN, dream.getGenericState());
		dream.setOnline(true);
		assertEquals(DreamState.IDLE, dream.getGenericState());

		Program program = program(1, "1");
		program.setState(ProgramState.RUNNING);
		assertEquals(DreamState.ACTIVE, dream.getGenericState());

		Alarm alarm = add(new Alarm(new ID(dream.getId(), IDD.CONTAINER_ALARM, 1)));
		alarm.getField(100).setValue(AlarmType.LOW_BATTERY.toIDD(DeviceType.DREAM) + ",4,2,100");
		assertEquals(DreamState.ACTIVE_PRB, dream.getGenericState());
		assertEquals(line.getId(), alarm.getOrigin());

		dream.getField(IDD.DREAM_ALARM_FROZEN).setValue(1L);
		assertEquals(DreamState.FROZEN_RAIN_PRB, dream.getGenericState());
	}

	@Test
	public void objectStatesComeFromTheirStateFields() {
		Valve valve = line.getValves().get(1);
		valve.getField(114).setValue(ValveState.OPENED_MANUALLY.toIDD());
		GenericState state = valve.getGenericState();
		assertTrue(valve.isOpened() && valve.isOpenedManually());
		assertTrue(state.canClose() && !state.canOpen());

		valve.getField(114).setValue(ValveState.FROZEN.toIDD());
		assertFalse(valve.getGenericState().isEnabled());

		valve.getFields().remove(114);
		assertEquals(ValveState.NOT_CONNECTED, valve.getState());
		assertFalse(valve.getGenericState().isConnected());

		Condition condition = add(new Condition(new ID(dream.getId(), IDD.CONTAINER_CONDITION, 1)));
		condition.getField(106).setValue(1L);
		assertEquals("disabled until enabled", "DISABLED", condition.getState().name());
		condition.setEnabled(true);
		assertEquals("TRUE", condition.getState().name());
	}

	@Test
	public void programStateDecidesWhatTheUserMayDo() {
		assertTrue(ProgramState.FINISHED.canStart() && !ProgramState.FINISHED.canStop());
		assertTrue(ProgramState.WAIT_CONDITION.canStop() && !ProgramState.WAIT_CONDITION.canStart());
		assertTrue(ProgramState.RUNNING.canSkip() && !ProgramState.BETWEEN_CYCLES.canSkip());
		assertTrue(ProgramState.FROZEN.canUnFreeze() && !ProgramState.FROZEN.canStart());
		assertTrue(ProgramState.CYCLING_ERROR.isProblem());
	}

	@Test
	public void namesFollowThePlaceInTheImage() {
		dream.getImage().generateNames(true);
		assertEquals("Valve 2.3", line.getValves().get(2).getName());

		FertSite site = add(new FertSite(new ID(dream.getId(), IDD.CONTAINER_FERTSITE, 1)));
		site.generateName();
		assertEquals("Local fert site 1", site.getName());
		line.setCentralFertSite(site);
		site.generateName();
		assertEquals("Central fert site 1", site.getName());
		assertEquals(line.getId(), site.getAssociatedLines().iterator().next());
	}

	@Test
	public void indexForANewProgramIsTheFirstFreeOrUnusedOneWithinTheMaximum() {
		dream.getField(IDD.DREAM_DEALER_PROGS).setValue(3L);
		program(1, "1");
		program(2, "");
		assertEquals(2, dream.allocateIndexFor(ObjectType.PROGRAM));
		program(2, "2");
		assertEquals(3, dream.allocateIndexFor(ObjectType.PROGRAM));
		program(3, "3");
		assertEquals(0, dream.allocateIndexFor(ObjectType.PROGRAM));
	}

	@Test
	public void sequenceIsKeptAsIndexCodeAndEditsAreRestructuresOrModifications() {
		Program program = program(5, "1&2>3+4");
		List<SequenceUnit> units = program.getSequence();
		assertEquals(SequenceUnitType.WORK_TOGETHER, units.get(0).getType());
		assertTrue(units.get(1).isPlus());
		assertEquals("V1&V2>V3+V4", program.getSequenceString());
		assertEquals(3, program.getSequenceValve(3).getPosition());
		assertEquals(1, program.getParticipatingLines().size());

		Program copy = program.duplicate(program.getId());
		assertEquals(Modification.NONE, program.compare(copy));
		copy.setPriority(7);
		assertEquals(Modification.MODIFIED, program.compare(copy));
		assertEquals(1, program.getDifferenceFields(copy).size());

		copy.getSequence().remove(0);
		copy.reindex();
		assertEquals("3+4", copy.getField(121).getValue());
		assertEquals(0, copy.getSequenceValve(0).getPosition());
		assertEquals(Modification.RESTRUCTURED, program.compare(copy));
	}

	@Test
	public void scheduleTypeFollowsTheScheduleSet() {
		Program program = program(1, "1");
		program.defaultRunlist();
		program.setStartTime(360, 0);
		assertEquals(ScheduleType.RUNLIST, program.getScheduleType());
		assertTrue(program.hasSchedule());
		program.setDaysCycle(3);
		assertEquals(ScheduleType.CYCLIC, program.getScheduleType());
		program.resetSchedule();
		assertEquals(ScheduleType.NONE, program.getScheduleType());
		assertFalse(program.hasSchedule());
		assertNull(program.getCurrentUnit());
	}

	@Test
	public void sensorWithOnlyALowThresholdIsNeverAboveIt() {
		Sensor sensor = add(new Sensor(new ID(dream.getId(), IDD.CONTAINER_ANALOG, 1)));
		sensor.getField(106).setValue(SensorState.NORMAL.toIDD());
		sensor.getPrefs().setLowThreshold(5f);
		sensor.getPrefs().setHighThreshold(0f);
		sensor.setCurrentValue(10f);
		assertEquals(SensorState.NORMAL, sensor.getState());
		sensor.setCurrentValue(2f);
		assertEquals(SensorState.BELOW_THRESHOLD, sensor.getState());
	}
}
