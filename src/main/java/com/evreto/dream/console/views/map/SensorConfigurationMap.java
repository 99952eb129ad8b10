/*
 * Keeps one process-wide table of gauge display settings per sensor key, saved as a pretty-printed
 * JSON file in the maps directory. The first getInstance call either writes a default table to a
 * new file or loads the existing one, filling in any missing keys. Callers read and edit the live
 * SensorConfigurationVO objects from getSensorConfiguration. They then call commit to write the
 * whole table and pulse the change topic, or rollback to reread the file and drop unsaved edits.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.ExceptionRenderer;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class SensorConfigurationMap implements SensorConfig,Serializable {
    private static Logger log = Logger.getLogger(SensorConfigurationMap.class);
    /**
     * Replaced as a whole by load and createDefaults, so an object fetched before a rollback is no
     * longer part of the table afterwards.
     */
    private Map<SensorKey, SensorConfigurationVO> map;
    private static SensorConfigurationMap instance;
    private static final String CONFIG_FILE_NAME = "sensors.cfg";

    /**
     * Synchronized so that only one instance is built and initialized; later calls return it
     * without touching the file.
     */
    public static synchronized SensorConfigurationMap getInstance() {
        if (instance == null) {
            instance = new SensorConfigurationMap();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Returns the stored object itself, so setter calls on it change the table directly; null when
     * the key is absent.
     */
    public SensorConfigurationVO getSensorConfiguration(SensorKey sensorKey) {
        return map.get(sensorKey);
    }


    /**
     * Writes the whole table on every call. A failed mkdir is only logged and the write is still
     * attempted. Any exception is logged and shown, and because the pulse comes last, listeners
     * are then not told of a change.
     */
    public void commit() {
        try {
            log.info("commit sensor configuration changes");
            File mapFolder = new File(Environment.getMapsDirectoryName());
            if (!mapFolder.exists()) {
                if (!mapFolder.mkdir()) {
                    log.error("Failed to create a directory:" + Environment.getMapsDirectoryName());
                }
            }
            String data = serialize(map);
            File cfgFile = new File(getConfigFileName());
            FileUtils.writeStringToFile(cfgFile, data, "UTF-8");
            BusEvents.pulse(Topics.MAP_SENSOR_CFG_CHANGED);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ExceptionRenderer.display(e);
        }
    }

    public void load() {
        try {
            File cfgFile = new File(getConfigFileName());
            String data = FileUtils.readFileToString(cfgFile, "UTF-8");
            // Parsing the raw text first makes a file that is not JSON fail with
            // JsonParseException before deserialize runs.
            new JsonParser().parse(data);
            map = deserialize(data);
            mergeDefaults();
        } catch (JsonParseException e) {
            log.info("convert sensor configuration to json");
            createDefaults();
            commit();

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ExceptionRenderer.display(e);
            createDefaults();
        }
    }

    /**
     * Adds a default only for each SensorType key and each of the three meter keys that the loaded
     * file lacks, and keeps existing entries. It commits only when something was added, so a
     * complete file is neither rewritten nor announced.
     */
    private void mergeDefaults() {
        boolean modified = false;
        for (SensorType sensorType : SensorType.values()) {
            if (map.get(SensorKey.makeSensor(sensorType)) == null) {
                log.info(String.format("adding missing sensor type '%s'", sensorType));
                map.put(SensorKey.makeSensor(sensorType), new SensorConfigurationVO());
                modified = true;
            }
        }
        if (map.get(SensorKey.makeVWM()) == null) {
            log.info(String.format("adding VIRTWATERMETER"));
            map.put(SensorKey.makeVWM(), SensorConfigurationVO.createWaterMeter());
            modified = true;
        }
        if (map.get(SensorKey.makeWM()) == null) {
            log.info(String.format("adding WATERMETER"));
            map.put(SensorKey.makeWM(), SensorConfigurationVO.createWaterMeter());
            modified = true;
        }
        if (map.get(SensorKey.makeFM()) == null) {
            log.info(String.format("adding FERTMETER"));
            map.put(SensorKey.makeFM(), SensorConfigurationVO.createFertMeter());
            modified = true;
        }
        if (modified) {
            commit();
        }
    }

    public void rollback() {
        log.info("rollback sensor configuration changes");
        load();
    }

    /**
     * Builds a new table rather than clearing the old one, and does not write it; callers commit
     * when the file must match.
     */
    public void createDefaults() {
        log.info("Creating defauls");
        map = Maps.newHashMap();
        for (SensorType sensorType : SensorType.values()) {
            map.put(SensorKey.makeSensor(sensorType), new SensorConfigurationVO());
        }
        map.put(SensorKey.makeVWM(), SensorConfigurationVO.createWaterMeter());
        map.put(SensorKey.makeWM(), SensorConfigurationVO.createWaterMeter());
        map.put(SensorKey.makeFM(), SensorConfigurationVO.createFertMeter());
    }

    /**
     * Runs once, from getInstance, right after construction; map is null until this finishes.
     */
    private void initialize() {
        File cfgFile = new File(getConfigFileName());
        if (!cfgFile.exists()) {
            createDefaults();
            commit();
        } else {
            load();
        }
    }

    private String getConfigFileName() {
        return Environment.getMapsDirectoryName() + File.separator + CONFIG_FILE_NAME;
    }

    /**
     * Each SensorKey becomes a list entry holding its sensor type and object type as plain fields,
     * so deserialize can rebuild the key through the SensorKey constructor.
     */
    private String serialize(Map<SensorKey, SensorConfigurationVO> map) {
        List<SensorEntry> list = Lists.newArrayList();
        for (Map.Entry<SensorKey, SensorConfigurationVO> entry : map.entrySet()) {
            list.add(new SensorEntry(entry.getKey(), entry.getValue()));
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Type type = new TypeToken<List<SensorEntry>>() {
        }.getType();
        String json = gson.toJson(list, type);
        return json;
    }

    private Map<SensorKey, SensorConfigurationVO> deserialize(String json) {
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<SensorEntry>>() {
        }.getType();
        List<SensorEntry> result = gson.fromJson(json, type);
        Map<SensorKey, SensorConfigurationVO> map = Maps.newHashMap();
        // put replaces any earlier entry with an equal key, so the later entry in the file wins.
        for (SensorEntry entry : result) {
            map.put(new SensorKey(entry.getType(), entry.getObjectType()), entry.getVo());
        }
        return map;
    }


    /**
     * Shape of one JSON list element; its field names are the property names in the file, so
     * renaming them changes the file format.
     */
    class SensorEntry {
        private SensorType type;
        private SensorConfigurationVO vo;
        private ObjectType objectType;


        public SensorEntry(SensorKey key, SensorConfigurationVO vo) {
            type = key.getSensorType();
            this.vo = vo;
            this.objectType = key.getObjectType();
        }

        public SensorType getType() {
            return type;
        }

        public void setType(SensorType type) {
            this.type = type;
        }

        public SensorConfigurationVO getVo() {
            return vo;
        }

        public void setVo(SensorConfigurationVO vo) {
            this.vo = vo;
        }

        public ObjectType getObjectType() {
            return objectType;
        }

        public void setObjectType(ObjectType otype) {
            this.objectType = otype;
        }
    }
}
