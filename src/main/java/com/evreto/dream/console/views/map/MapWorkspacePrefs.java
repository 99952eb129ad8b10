package com.evreto.dream.console.views.map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.evreto.commons.utils.Environment;

import edu.umd.cs.piccolo.util.PBounds;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Persistence storage service for user preferences maintained against each map artifact.
 *
 */
public class MapWorkspacePrefs{
	private static final int MAX_ITEMS = 100;
	private static final String FILE_NAME = "workspace.cfg";
	private Logger log = Logger.getLogger(getClass().getName());
	private Map<String, PBounds> boundsMap;
	
	public MapWorkspacePrefs() {
		load();
	}

	/**
	 * store the camera bounds for this map model.
	 * 
	 * @param model
	 */
	public void saveMap(MapModel model) {
		if(model == null) {
			return;
		}
		// Keyed by artifact id. Each call rewrites the whole file.
		boundsMap.put(model.getBundle().getArtifact().getId(), model.getScenegraph().getViewBounds());
		save();
	}

	/**
	 * restore the camera bounds for this map model.
	 * 
	 * @param model
	 */
	public void loadMap(MapModel model) {
		if(model == null) {
			return;
		}
		PBounds bounds = boundsMap.get(model.getBundle().getArtifact().getId());
		if(bounds != null) {
			model.getScenegraph().setViewBounds(bounds);
		}
	}
	
	private void load() {
		try {
			// Created before reading, so a missing, empty or unreadable file leaves an empty map
			// rather than null.
			boundsMap = LRUMap.createLRUMap(null, MAX_ITEMS);
			File cfgFile = getConfigFile();
			if(!cfgFile.exists()) {
				return;
			}
			String itemsString = FileUtils.readFileToString(cfgFile, "UTF-8");
			if(StringUtils.isEmpty(itemsString)) {
				return;
			}

			Gson gson = new Gson();
			Type typeOfHashMap = new TypeToken<Map<String, PBounds>>(){}.getType();
			Map<String, PBounds> map = gson.fromJson(itemsString, typeOfHashMap);
			// Copies the parsed entries keeping their file order, so eviction continues from the
			// oldest stored map.
			boundsMap = LRUMap.createLRUMap(map, MAX_ITEMS);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		} catch (JsonParseException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	private void save() {
		try {
			Gson gson = new Gson();
			String mapJson = gson.toJson(boundsMap);
			File cfgFile = getConfigFile();
			FileUtils.writeStringToFile(cfgFile, mapJson, "UTF-8");
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	private File getConfigFile() {
		return new File(Environment.getMapsDirectoryName()+File.separator+FILE_NAME);
	}
	

	/**
	 * Bounded map with iteration order as a LinkedHashMap keeps it.
	 */
	static class LRUMap<K,V> extends LinkedHashMap<K,V> {
		private int maxItems;

		/**
		 * populates a max size LRU map while maintaining the order of a previous map. 
		 * 
		 * @param map
		 * @param maxItems
		 * @return
		 */
		public static <K,V> Map<K, V> createLRUMap(Map<K, V> map, int maxItems) {
			if(map == null) {
				return new LRUMap<K, V>(maxItems);
			}
			return new LRUMap<K, V>(map, maxItems);
		}
		
		public LRUMap(int maxItems) {
			this.maxItems = maxItems;
		}

		/**
		 * populates a max size LRU map while maintaining the order of the input map. 
		 * 
		 * @param map
		 * @param maxItems
		 */
		public LRUMap(Map<K, V> map, int maxItems) {
			super(map);
			this.maxItems = maxItems;
		}
		
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// Evicts the eldest entry once size exceeds maxItems. With 100 stored, adding a new
			// key drops the first one.
			return size() > maxItems;
		}
	}
}
