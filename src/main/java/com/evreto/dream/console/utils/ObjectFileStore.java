package com.evreto.dream.console.utils;

import com.evreto.commons.utils.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * A small cache of serialized objects, one file per key in the client's temporary folder. The
 * folder is cleaned when the client starts, so entries live for one run unless nuked earlier.
 */
public class ObjectFileStore {

	private static final Logger log = Logger.getLogger(ObjectFileStore.class);

	/**
	 * Returns the stored object, or null when there is none or it cannot be read.
	 */
	public static Object get(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			log.warn(String.format("failed reading '%s' from the store: %s", key, e.getMessage()));
			return null;
		}
	}

	/**
	 * Stores the object under the key, replacing what was there. A failure is logged only.
	 */
	public static void put(String key, Object object) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
			out.writeObject((Serializable) object);
		} catch (Exception e) {
			log.warn(String.format("failed storing '%s': %s", key, e.getMessage()));
			nuke(key);
		}
	}

	public static void nuke(String key) {
		File file = file(key);
		if (file.exists() && !file.delete()) {
			log.warn(String.format("failed removing '%s' from the store", key));
		}
	}

	private static File file(String key) {
		return new File(String.format("%s%s%s.store", Environment.getTempDirectory(), File.separator, key));
	}
}
