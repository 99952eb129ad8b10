package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Makes the fields of new image objects from the field definitions shipped in
 * image-fields.txt beside this class. Its lines, tab separated, are
 * "C container class total-field" (the model class of a container and the device field holding
 * how many objects it has) and "F container index type length resolution editable default".
 */
public class FieldFactory {

	private static final int CONTAINER_PROGRAM = 32;
	private static final int CONTAINER_SEQUENCE = 33;

	private static class Definition {
		int index;
		Class<?> type;
		int length;
		int resolution;
		boolean editable;
		String value;
	}

	private final Map<Integer, String> classes = Maps.newHashMap();
	private final Map<Integer, Integer> totals = Maps.newHashMap();
	private final Map<Integer, List<Definition>> definitions = Maps.newTreeMap();

	public FieldFactory() {
		InputStream is = FieldFactory.class.getResourceAsStream("image-fields.txt");
		if (is == null) throw new IllegalStateException("image-fields.txt is missing");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			for (String line; (line = reader.readLine()) != null;) {
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] cols = line.split("\t", -1);
				int container = Integer.parseInt(cols[1]);
				if ("C".equals(cols[0])) {
					classes.put(container, cols[2]);
					if (!cols[3].isEmpty()) totals.put(container, Integer.parseInt(cols[3]));
				} else {
					Definition d = new Definition();
					d.index = Integer.parseInt(cols[2]);
					d.type = Class.forName("java.lang." + cols[3]);
					d.length = Integer.parseInt(cols[4]);
					d.resolution = Integer.parseInt(cols[5]);
					d.editable = "1".equals(cols[6]);
					d.value = cols[7];
					if (!definitions.containsKey(container)) definitions.put(container, Lists.<Definition>newArrayList());
					definitions.get(container).add(d);
				}
			}
			reader.close();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("unreadable image-fields.txt", e);
		}
	}

	/** @return the fields of a new object of a container, holding zeros and empty text */
	public List<ImageField> createFields(int container, int index) {
		List<ImageField> fields = Lists.newArrayList();
		List<Definition> list = definitions.get(container);
		if (list == null) return fields;
		for (Definition d : list)
			fields.add(new ImageField(container, index, d.index, d.type, d.length, d.resolution, d.editable));
		return fields;
	}

	/** Puts every field to its defined default value; fields without a definition are left as they are. */
	public void setDefaults(Collection<ImageField> fields) {
		for (ImageField field : fields) {
			List<Definition> list = definitions.get(field.getContainer());
			if (list == null) continue;
			for (Definition d : list)
				if (d.index == field.getIndex())
					for (int i = 0; i < field.getLength(); i++)
						field.setValueAt(i, d.value);
		}
	}

	/** @return the default fields of a sequence line of a program: line (valve) index of container 33 nested in the program */
	public List<ImageField> createSequenceFields(int programIndex, int valveIndex) {
		List<ImageField> fields = createFields(CONTAINER_SEQUENCE, valveIndex);
		setDefaults(fields);
		for (ImageField field : fields)
			field.setParent(CONTAINER_PROGRAM, programIndex);
		return fields;
	}

	/** @return the model class name of a container's objects, or null for a container without objects */
	public String getContianerClass(int container) {
		return classes.get(container);
	}

	/** @return the device field holding the number of objects of a container, or -1 */
	public int getTotalReferenceField(int container) {
		Integer field = totals.get(container);
		return field == null ? -1 : field;
	}
}
