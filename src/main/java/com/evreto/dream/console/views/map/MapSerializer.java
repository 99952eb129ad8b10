/*
 * Writes a map scene to an XML file and rebuilds one from XML text or a file. Saving walks the
 * camera's layers in order, writing the map config and then one layer element per layer that holds
 * the saved state of each node. Loading reads the config, recreates or reuses layers at their
 * stored index and, for each node element, builds a node by looking up its node style in a static
 * table, attaches config, bundle and sensor settings, and only then lets the node load its own
 * state. Errors in either direction are logged and shown to the user instead of being thrown.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Maps;
import com.evreto.commons.utils.IMemento;
import com.evreto.commons.utils.XMLMemento;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.server.core.Memento;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.PRoot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MapSerializer {
	
	/**
	 * Maps the nodeStyle value stored in each node element to the class to instantiate; every
	 * class must have a public no-argument constructor, because createNode builds nodes by
	 * reflection.
	 */
	private static Map<String, Class<?>> nodesMap = Maps.newHashMap();
	
	static {
		nodesMap.put("dreamObject", DreamNode.class);
		nodesMap.put("siteObject", SiteNode.class);
		nodesMap.put("rect", RectangleNode.class);
		nodesMap.put("ellipse", EllipseNode.class);
		nodesMap.put("image", ImageNode.class);
		nodesMap.put("note", LabelNode.class);
		nodesMap.put("styledNote", StyledLabelNode.class);
		nodesMap.put("styledNoteBox", TextBoxNode.class);
		nodesMap.put("irrGrid", IrrigationGridNode.class);
		nodesMap.put("polygon", PolygonNode.class);
	}
	
	/**
	 * Each layer records its position in the camera's layer list, which deserialize uses to put it
	 * back at the same index.
	 */
	public static void serialize(PCamera scene, MapBundle bundle) {
		File mapFile = bundle.getMapFile();
		
        try {
            XMLMemento root = XMLMemento.createWriteRoot("map");
            MapConfig config = MapUtils.getMapConfig(scene);
            config.save(root);
            List layers = scene.getLayersReference();
            for (int idx = 0; idx < layers.size(); idx++) {
            	PLayer player = (PLayer)layers.get(idx);
            	IMemento layer = root.createChild("layer");
            	layer.putBoolean("visible", player.getVisible());
            	layer.putInteger("index", idx);
	        	Iterator i = player.getChildrenIterator();
	            while (i.hasNext()) {
	            	PNode pnode = (PNode)i.next();
	            	// Only nodes that can save themselves are written; any other node is skipped
	            	// with a warning, so it is lost when the map is reloaded.
	            	if (pnode instanceof Memento) {
	            		((Memento)pnode).save(layer);
	            	} else {
	            		Logger.getLogger(MapSerializer.class).warn("invalid node", new Exception());
	            	}
	            }
            }
            Writer writer = new FileWriter(mapFile);
            root.save(writer);
		} catch (Exception e) {
			Logger.getLogger(MapSerializer.class).error(e.getMessage(), e);
			ExceptionRenderer.display(e);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static PCamera deserialize(Reader reader, MapBundle bundle, PCamera camera, SensorConfig sensorConfig) {
		
		// A fresh root is made on every call, and the loaded config is kept as an attribute on it.
		PRoot proot = new PRoot();
		
        PCamera scene = camera;
        if (scene == null)  {
        	scene = new PCamera();
        }
		proot.addChild(scene);
		
        try {
        	IMemento root = XMLMemento.createReadRoot(reader);
        	MapConfig config = new MapConfig();
        	config.load(root);
        	proot.addAttribute("config", config);
        	scene.setPaint(config.getBackgroundColor());
        	IMemento[] layers = root.getChildren("layer");
        	for (IMemento layer : layers) {
        		boolean isVisible = layer.getBoolean("visible");
        		int layerIdx = layer.getInteger("index");
        		PLayer player;
        		// A camera with exactly one layer gets stored layer 0 loaded into that layer
        		// rather than a new one; a new camera has no layers, so there a new layer is
        		// created for index 0.
        		if (layerIdx == 0 && scene.getLayerCount() == 1) { // hack - load into default layer
        			player = scene.getLayer(0);
        		} else {
        			if (layerIdx == MapConsts.MAP_LAYER_GRID) {
        				player = new GridLayer();
        			} else {
        				player = new PLayer();
        			}
        			proot.addChild(player);
        			scene.addLayer(layerIdx, player);
        		}
        		player.setVisible(isVisible);
        		IMemento[] nodes = layer.getChildren("node");
        		for (IMemento child : nodes) {
        			// A node is null when its style is unknown or it could not be built, and is
        			// then skipped; load runs before addChild so the node is filled in before it
        			// joins the layer.
        			PNode pnode = createNode(child, config, bundle, sensorConfig);
        			if (pnode != null) {
        				((Memento)pnode).load(child);
        				player.addChild(pnode);
        			}
        		}
        	}
        } catch (Exception e) {
        	Logger.getLogger(MapSerializer.class).error(e.getMessage(), e);
        	ExceptionRenderer.display(e);
        }
        // After an error the scene is still returned, holding whatever layers and nodes were
        // loaded before the failure.
        return scene;
	}
	
	public static PCamera deserialize(MapBundle bundle, PCamera camera) throws FileNotFoundException {
		// Loading from a file passes no sensor config.
		return deserialize(new FileReader(bundle.getMapFile()), bundle, camera, null);
	}
	
	public static PCamera deserialize(String map, PCamera camera, SensorConfig sensorConfig) {
		// Loading from text passes no bundle.
		return deserialize(new StringReader(map), null, camera, sensorConfig);
	}
	
	public static PNode createNode(IMemento memento, MapConfig config, MapBundle bundle, SensorConfig sensorConfig) {
		
		PNode node = null;
		
		try {
			// An unknown or missing style is only logged at info level and yields null.
			Class<?> clazz = nodesMap.get(memento.getString("nodeStyle"));
			if (clazz == null) {
				Logger.getLogger(MapSerializer.class).info(String.format("Node style '%s' is undefined", memento.getString("nodeStyle")));
				return null;
			}
			
			node = (PNode)clazz.getConstructor().newInstance();
			// Config, bundle and, if one is given, sensor config are attached before the caller
			// runs load.
			NodeHelper.setMapConfig(node, config);
			NodeHelper.setMapBundle(node, bundle);
			if (sensorConfig != null) {
				NodeHelper.setSensorConfig(node, sensorConfig);
			}
        } catch (Exception e) {
        	Logger.getLogger(MapSerializer.class).error(e.getMessage(), e);
        	ExceptionRenderer.display(e);
        }
        
        return node;
	}
	
}
