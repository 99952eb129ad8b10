package com.evreto.controllers.dream.idd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.model.Program;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;

import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageHelperTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void newProgramsTakeTheFirstFreeIndexAndMovesToTakenIndexesAreRefused() throws Exception {
		Environment.load(home.getRoot().getPath());
		final Device device = new DreamImageBuilder().createDevice(new ID(DeviceType.DREAM, 42));
		device.getField(IDD.DREAM_DEALER_PROGS).setValue(3);
		ImageHelper helper = new ImageHelper();
		helper.setRepository((DeviceRepository) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DeviceRepository.class }, (proxy, method, args) -> "getDevice".equals(method.getName()) ? device : null));

		Program first = helper.createProgram(device.getId(), 0);
		assertEquals(1, first.getId().getIddIndex());
		first.getField(121).setValue("4");
		device.getImage().addObject(first);
		Program second = helper.createProgram(device.getId(), 0);
		assertEquals(2, second.getId().getIddIndex());
		for (ImageField field : second.getImageFields())
			assertEquals(2, field.getObjectIndex());

		for (int taken : new int[] { 1, 4, 0 }) {
			try {
				helper.changeProgramIndex(second, taken);
				fail("index " + taken);
			} catch (DreamException e) {
				assertEquals(2, second.getId().getIddIndex());
			}
		}
		helper.changeProgramIndex(first, 3);
		assertEquals(first, device.getImage().getObject(IDD.CONTAINER_PROGRAM, 3));
		assertNull(device.getImage().getObject(IDD.CONTAINER_PROGRAM, 1));
		assertEquals("32:3.120", first.getNameField().getSignature());
		assertEquals(new ID(device.getId(), IDD.CONTAINER_PROGRAM, 1), helper.getFirstAvailableID(ObjectType.PROGRAM, device.getId()));
		assertEquals(3, helper.duplicateProgram(first, false).getId().getIddIndex());
	}
}
