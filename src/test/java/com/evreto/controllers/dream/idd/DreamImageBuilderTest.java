package com.evreto.controllers.dream.idd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.Sapir;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DreamImageBuilderTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private DreamImageBuilder builder = new DreamImageBuilder();
	private FieldFactory factory = new FieldFactory();

	@Before
	public void setUp() throws Exception {
		Environment.load(home.getRoot().getPath());
	}

	private <T extends DeviceObject> T add(Device device, T object) {
		List<ImageField> fields = factory.createFields(object.getId().getIddContainer(), object.getId().getIddIndex());
		factory.setDefaults(fields);
		device.getImage().addObject(object);
		object.setFields(fields);
		return object;
	}

	@Test
	public void savedImageReadsBackWithItsObjectsAndFieldValues() throws Exception {
		// without a stored image: a new device with its default fields and an empty image
		Device device = builder.createDevice(new ID(DeviceType.DREAM, 1234));
		assertTrue(device instanceof Dream);
		assertTrue(device.getImage().isEmpty());
		assertEquals(1234, device.getSerialNumber());
		device.setName("Farm");

		Line line = add(device, new Line(new ID(device.getId(), IDD.CONTAINER_LINE, 1)));
		line.setName("North\tfield\\1");
		line.setNofValves(2);
		for (int i = 1; i <= 2; i++) {
			Valve valve = add(device, new Valve(new ID(device.getId(), IDD.CONTAINER_VALVE, i)));
			valve.setLine(line);
			valve.setPosition(i - 1);
			valve.setNominalFlow(12.5f * i);
			valve.setFertLimit(1, true, 3.25f);
		}
		Program program = add(device, new Program(new ID(device.getId(), IDD.CONTAINER_PROGRAM, 3)));
		program.setName("Morning");
		program.setStartTime(360, 1);
		List<ImageField> fields = factory.createSequenceFields(3, 0);
		fields.addAll(program.getFields(false));
		program.setFields(fields);
		program.getField(121).setValue("1&2");

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		device.save(os);
		Device copy = builder.createDevice(null, new ByteArrayInputStream(os.toByteArray()));

		assertEquals(device.getId(), copy.getId());
		assertEquals("Farm", copy.getName());
		assertEquals(4, copy.getImage().getObjects().size());
		Line line2 = copy.getImage().getObject(IDD.CONTAINER_LINE, 1);
		assertEquals("North\tfield\\1", line2.getName());
		Valve valve2 = copy.getImage().getObject(IDD.CONTAINER_VALVE, 2);
		assertEquals(valve2, line2.getValves().get(1));
		assertEquals(25f, valve2.getNominalFlow(), 0.001f);
		assertEquals(3.25f, valve2.getFertLimit(1, true), 0.001f);
		Program program2 = copy.getImage().getObject(IDD.CONTAINER_PROGRAM, 3);
		assertEquals("Morning", program2.getName());
		assertEquals(Arrays.asList(0, 360), Arrays.asList(program2.getStartTime(0), program2.getStartTime(1)));
		assertEquals(2, program2.getSequenceValves().size());
		assertTrue(program2.getImageFields().contains(fields.get(0)));

		// a program library holds programs written one after another
		ByteArrayOutputStream library = new ByteArrayOutputStream();
		program2.save(library);
		program2.duplicate(new ID(copy.getId(), IDD.CONTAINER_PROGRAM, 5)).save(library);
		List<Program> programs = builder.unserializePrograms(copy, new ByteArrayInputStream(library.toByteArray()));
		assertEquals(Arrays.asList(3, 5), Arrays.asList(programs.get(0).getId().getIddIndex(), programs.get(1).getId().getIddIndex()));
		assertEquals(2, programs.get(1).getSequenceValves().size());

		// the image stored under the images directory is the device's image
		File file = new File(Environment.getImagesDirectoryName(), "1234.img");
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		copy.save(fos);
		fos.close();
		Device stored = builder.createDevice(new ID(DeviceType.DREAM, 1234));
		assertEquals(4, stored.getImage().getObjects().size());
		assertTrue(builder.createDevice(new ID(DeviceType.SAPIR, 99)) instanceof Sapir);
	}

	@Test
	public void stateUpdatesGoToTheFieldAndPositionTheyName() throws Exception {
		Device device = builder.createDevice(new ID(DeviceType.DREAM, 7));
		Program program = add(device, new Program(new ID(device.getId(), IDD.CONTAINER_PROGRAM, 2)));
		device.updateStates(Arrays.asList(
				new StateUpdateEvent(program.getId(), "32:2.105:2", 105, "480", false),
				new StateUpdateEvent(device.getId(), "1:0.210", 210, "1000", false),
				new StateUpdateEvent(new ID(device.getId(), IDD.CONTAINER_PROGRAM, 9), "32:9.105:0", 105, "1", false)));
		assertEquals(480, program.getStartTime(2));
		assertEquals(1000000L, device.getCurrentTime());
	}

	@Test
	public void namesAreGivenOnlyToUnnamedObjectsUnlessAllAreAsked() throws Exception {
		Device device = builder.createDevice(new ID(DeviceType.DREAM, 7));
		Line first = add(device, new Line(new ID(device.getId(), IDD.CONTAINER_LINE, 2)));
		Line second = add(device, new Line(new ID(device.getId(), IDD.CONTAINER_LINE, 1)));
		first.setName("Kept");
		device.getImage().generateNames(false);
		assertEquals("Kept", first.getName());
		String generated = second.getName();
		assertTrue(!generated.isEmpty());
		assertEquals(Arrays.asList(second, first), Arrays.asList(device.getImage().getObjects(Line.class).toArray()));
		device.getImage().generateNames(true);
		assertTrue(!"Kept".equals(first.getName()));
		device.getImage().removeObject(second);
		assertNull(device.getImage().getObject(second.getId()));
	}
}
