package com.evreto.controllers.dream.idd;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.Sapir;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.ImageBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Builds DREAM and SAPIR devices from images written by {@link Device#save}: a header line
 * "IMAGE", device type and ID index, then a line a field (signature, type, length, resolution,
 * editable, values; see Device). Fields of the device container are the device's own; the others
 * make objects of the container's model class, fields nested in an object going with it.
 */
public class DreamImageBuilder implements ImageBuilder {

	private FieldFactory fieldFactory = new FieldFactory();

	public void setFieldFactory(FieldFactory fieldFactory) {
		this.fieldFactory = fieldFactory;
	}

	/** @return the file where the image of a device is stored on this machine: "serial.img" in the images directory */
	private static File getImageFile(ID id) {
		return new File(Environment.getImagesDirectoryName(), id.getIddIndex() + ".img");
	}

	@Override
	public Device createDevice(ID id) throws DreamException {
		File file = getImageFile(id);
		if (file.exists()) {
			try (InputStream is = new FileInputStream(file)) {
				return createDevice(id, is);
			} catch (IOException e) {
				throw new DreamException(e);
			}
		}
		// no stored image: a new device, with default device fields and an empty image
		Device device = newDevice(id);
		List<ImageField> fields = fieldFactory.createFields(IDD.CONTAINER_DEVICE, 0);
		fieldFactory.setDefaults(fields);
		device.setFields(fields);
		device.setSerialNumber(id.getIddIndex());
		return device;
	}

	@Override
	public Device createDevice(ID id, InputStream is) throws DreamException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			String line = reader.readLine();
			String[] header = line == null ? new String[0] : line.split("\t");
			if (header.length != 3 || !Device.IMAGE_HEADER.equals(header[0]))
				throw new DreamException("not an image");
			DeviceType type = DeviceType.valueOf(header[1]);
			if (id == null)
				id = new ID(type, Long.parseLong(header[2]));
			// the image's own type decides the class, whatever type the caller's ID names
			Device device = DeviceType.SAPIR.equals(type) ? new Sapir(id) : new Dream(id);
			Map<String, List<ImageField>> owners = readFields(reader);
			List<ImageField> own = owners.remove(IDD.CONTAINER_DEVICE + ":0");
			device.setFields(own != null ? own : Lists.<ImageField>newArrayList());
			for (Map.Entry<String, List<ImageField>> entry : owners.entrySet()) {
				String[] key = entry.getKey().split(":");
				int container = Integer.parseInt(key[0]);
				String cls = fieldFactory.getContianerClass(container);
				if (cls == null) {
					device.getImage().getOtherFields().addAll(entry.getValue());
					continue;
				}
				DeviceObject object = newObject(cls, new ID(device.getId(), container, Integer.parseInt(key[1])));
				device.getImage().addObject(object);
				object.setFields(entry.getValue());
			}
			ImageHelper.link(device);
			return device;
		} catch (IOException | RuntimeException e) {
			throw new DreamException(e);
		}
	}

	/**
	 * Reads programs written one after another by {@link Program#save(java.io.OutputStream)}
	 * (field lines without a header), for a device's program library.
	 */
	public List<Program> unserializePrograms(Device device, InputStream is) throws DreamException {
		List<Program> programs = Lists.newArrayList();
		try {
			Map<String, List<ImageField>> owners = readFields(new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)));
			for (Map.Entry<String, List<ImageField>> entry : owners.entrySet()) {
				String[] key = entry.getKey().split(":");
				if (Integer.parseInt(key[0]) != IDD.CONTAINER_PROGRAM) continue;
				Program program = new Program(new ID(device.getId(), IDD.CONTAINER_PROGRAM, Integer.parseInt(key[1])));
				program.setDevice(device);
				program.setFields(entry.getValue());
				programs.add(program);
			}
			return programs;
		} catch (IOException | RuntimeException e) {
			throw new DreamException(e);
		}
	}

	/** @return the fields read, by the "container:index" of the object owning them (a nested field's parent) */
	private static Map<String, List<ImageField>> readFields(BufferedReader reader) throws IOException {
		Map<String, List<ImageField>> owners = Maps.newLinkedHashMap();
		for (String line; (line = reader.readLine()) != null;) {
			if (line.isEmpty()) continue;
			String[] cols = line.split("\t", -1);
			// signature: [parentContainer:parentIndex.]container:index.field
			String[] parts = cols[0].split("\\.");
			String[] own = parts[parts.length - 2].split(":");
			ImageField field;
			try {
				field = new ImageField(Integer.parseInt(own[0]), Integer.parseInt(own[1]), Integer.parseInt(parts[parts.length - 1]),
						Class.forName("java.lang." + cols[1]), Integer.parseInt(cols[2]), Integer.parseInt(cols[3]), "1".equals(cols[4]));
			} catch (ClassNotFoundException e) {
				throw new IOException("unknown field type in " + line);
			}
			String owner = parts[parts.length - 2];
			if (parts.length > 2) {
				String[] parent = parts[0].split(":");
				field.setParent(Integer.parseInt(parent[0]), Integer.parseInt(parent[1]));
				owner = parts[0];
			}
			for (int i = 0; i < field.getLength(); i++)
				field.setValueAt(i, unescape(cols[5 + i]));
			if (!owners.containsKey(owner)) owners.put(owner, Lists.<ImageField>newArrayList());
			owners.get(owner).add(field);
		}
		return owners;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private Device newDevice(ID id) {
		return DeviceType.SAPIR.equals(id.getDeviceType()) ? new Sapir(id) : new Dream(id);
	}

	private static DeviceObject newObject(String cls, ID id) {
		try {
			return (DeviceObject) Class.forName(cls).getConstructor(ID.class).newInstance(id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no image class " + cls, e);
		}
	}
}
