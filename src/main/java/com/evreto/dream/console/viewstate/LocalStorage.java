/*
 * Saves a map of component states as one JSON string in the user's Preferences node for the given
 * class's package, and reads it back. Both save and load build a Gson instance with
 * ComponentStateAdapter registered. The adapter wraps each value together with its concrete class
 * name, so load can rebuild the right ComponentState type. Save and load must be given classes of
 * the same package to reach the same entry.
 */
package com.evreto.dream.console.viewstate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.prefs.Preferences;

public class LocalStorage {

    /**
     * There is a single key for the whole map, so each save replaces the previous map in that
     * node.
     */
    private static final String PROP_NAME = "ComponentMap";

    public void save(Map<String, ComponentState> stateMap, Class<?> clazz) {
        Preferences prefs = Preferences.userNodeForPackage(clazz);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ComponentState.class,
                        new ComponentStateAdapter())
                .create();

        // The anonymous TypeToken subclass keeps the generic map type at runtime, which Gson needs
        // in order to send each value through the ComponentState adapter.
        Type stateMapType = new TypeToken<Map<String, ComponentState>>() {
        }.getType();

        String json = gson.toJson(stateMap, stateMapType);

        // Preferences.put throws IllegalArgumentException when the JSON is longer than
        // Preferences.MAX_VALUE_LENGTH characters.
        prefs.put(PROP_NAME, json);
    }

    public Map<String, ComponentState> load(Class<?> clazz) {

        Preferences prefs = Preferences.userNodeForPackage(clazz);

        // With nothing saved, json is null and Gson's fromJson returns null, so callers get null
        // rather than an empty map.
        String json = prefs.get(PROP_NAME, null);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ComponentState.class,
                        new ComponentStateAdapter())
                .create();

        Type stateMapType = new TypeToken<Map<String, ComponentState>>() {
        }.getType();

        Map<String, ComponentState> stateMap = gson.fromJson(json, stateMapType);

        return stateMap;

    }

    /***
     * This adapter is needed because the
     * library does not know how to deserialize the interface ComponentState
     * whose implementations are of unknown classes.
     * In serializing, we keep the class name as one of the fields so we lose
     * no data.
     */
    class ComponentStateAdapter
            implements JsonSerializer<ComponentState>,
            JsonDeserializer<ComponentState> {

        private static final String CLASSNAME = "CLASSNAME";
        private static final String INSTANCE = "INSTANCE";

        @Override
        public JsonElement serialize(ComponentState src, Type typeOfSrc,
                JsonSerializationContext context) {

            JsonObject retValue = new JsonObject();

            String className = src.getClass().getCanonicalName();
            retValue.addProperty(CLASSNAME, className);
            // context.serialize uses the runtime class rather than ComponentState, so this adapter
            // is not entered again for the same object.
            JsonElement elem = context.serialize(src);
            retValue.add(INSTANCE, elem);
            return retValue;
        }

        @Override
        public ComponentState deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context)
                throws JsonParseException {

            JsonObject jsonObject = json.getAsJsonObject();
            JsonPrimitive prim = (JsonPrimitive) jsonObject.get(CLASSNAME);
            String className = prim.getAsString();

            Class<?> klass = null;
            try {
                // Class.forName resolves the stored name. An unknown class is printed and rethrown
                // as JsonParseException, which makes load fail.
                klass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new JsonParseException(e.getMessage());
            }
            return context.deserialize(jsonObject.get(INSTANCE), klass);
        }

    }

}
