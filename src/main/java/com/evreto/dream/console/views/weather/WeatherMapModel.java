/*
 * Keeps one node model per sensor of a site on a Piccolo map and refreshes those models from
 * event-bus topics. One constructor adopts the models already attached to nodes on the camera's
 * nodes layer and drops nodes whose ID has an IDD index of 0. The other creates a node for each
 * site sensor, lays the nodes out in a table and adds them to that layer. While the model is
 * active, state updates, target changes, image reloads and connection events refresh the models,
 * and each refresh publishes the latest sensor update time on the UPDATE_TIME topic.
 */
package com.evreto.dream.console.views.weather;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.views.map.DreamNode;
import com.evreto.dream.console.views.map.DreamNodeModel;
import com.evreto.dream.console.views.map.MapConfig;
import com.evreto.dream.console.views.map.MapConsts;
import com.evreto.dream.console.views.map.MapLayout;
import com.evreto.dream.console.views.map.MapUtils;
import com.evreto.dream.console.views.map.NodeHelper;
import com.evreto.dream.console.views.map.SensorConfig;
import com.evreto.server.core.Device;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.StateUpdateEvent;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Weather map model keeps the sensor node models of a site and refreshes them on events.
 */

public class WeatherMapModel implements ConsoleModel {
	private Logger log = Logger.getLogger(getClass());
	
	private ObjectSite site;
	/**
	 * Maps each sensor ID to the model stored in that node's "dreamModel" attribute; only the
	 * constructors fill it.
	 */
	private Map<ID, DreamNodeModel> models = Maps.newHashMap();
	private PCamera camera;
	/**
	 * Create new model for the sensor nodes already placed on the camera's nodes layer.
	 */
	public WeatherMapModel(final PCamera camera, final ObjectSite site) {
		this.camera = camera;
		this.site = site;
		buildNodes(camera);
	}
	
	/**
	 * Create new model and build a node for every sensor of the site.
	 */
	public WeatherMapModel(final PCamera camera, final ObjectSite site, final SensorConfig config) {
		this.camera = camera;
		this.site = site;
		buildSite(camera, config, NodeHelper.getMapConfig(camera.getRoot()));
	}
	
	public PCamera getCamera() {
		return camera;
	}

	@Override
	public void activate(boolean activate) {
		// Subscriptions exist only while the model is active; activation also refreshes at once,
		// so the models show the current state without waiting for an event.
		log.debug("model activation:" + activate);
		if (activate) {
			AnnotationProcessor.process(this);
			refresh();
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}
	
	/**
	 * Handle object event
	 * @param topic
	 * @param o
	 */
	@Override
	@EventTopicSubscriber(topic="WEATHER_STATUS")
	public void handleStateUpdate(String topic, Object o) {
		// Only sensors held in this model are refreshed; an event for any other object changes
		// nothing and publishes no time.
		StateUpdateEvent event = (StateUpdateEvent) o;
		DreamNodeModel model = models.get(event.getObjectID());
		if (model != null){
			model.updateConstants();
			model.updateObjectState();
			
			handleUpdateTime();
		}
	}
	
	/**
	 * Get object row by its ID. 
	 * @param oid
	 * @return The row of depending view.
	 */
	@Override
	public int getObjectRow(ID oid) {
		return 0;
	}
	
	@EventTopicSubscriber(topic="IMAGE_RELOADED")
	public void handleImageReload(String topic, ID deviceID) {
		if (Context.isCurrentTarget(deviceID))
			refresh();
	}
	
	@Override
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID deviceID) {
		refresh();
	}
		
	@EventTopicSubscriber(topic="TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Connection changes of other devices are ignored.
		if (event.isFor(Context.getCurrentTarget())) {
			refresh();
		}
	}
	
	@EventTopicSubscriber(topic="DEVICES")
	public void handleTargetTime(String topic, Object o) {
		// Only clock updates of the current target cause the time to be published again; the
		// sensor models are not touched.
		if (!(o instanceof StateUpdateEvent)) return;
		
		final StateUpdateEvent event = (StateUpdateEvent)o;
		if (!Context.isCurrentTarget(event.getDeviceID())) return;
		
		if (event.isFromField(IDD.DREAM_CURRENT_TIME)) {
			handleUpdateTime();
		}
	}

	/**
	 * Refresh model data and related UI.
	 */
	private void refresh() {
		for (DreamNodeModel model:models.values()) {
			model.updateConstants();
			model.updateObjectState();
		}
		
		handleUpdateTime();
	}
	
	private void handleUpdateTime() {
		// Published unchanged when the device is missing or offline, so listeners receive 0 in
		// that case.
		long latest = 0;
		
		Device device = Context.getDevice(site.getDeviceID());
		if (device == null || !device.isOnline()) {
			EventBus.publish(Topics.UPDATE_TIME.name(), latest);
			return;
		}
			
		for (Sensor sensor:site.getObjects(Sensor.class)) {
			// Sensors whose current value is NaN count as 0. Example: update times 100 (value 5.0)
			// and 200 (value NaN) give latest = 100.
			latest = Math.max(latest, Float.isNaN(sensor.getCurrentValue()) ? 0 : sensor.getUpdateTime());
		}
		
		EventBus.publish(Topics.UPDATE_TIME.name(), latest);
	}
	
	@SuppressWarnings("unchecked")
	private void buildNodes(final PCamera camera) {
		// The same layer buildSite fills.
		final PLayer nodesLayer = camera.getLayer(MapConsts.MAP_LAYER_NODES);
		
		// Collects the nodes that pass DreamNodeFilter; each one is read for a "dreamId" string
		// and a "dreamModel" attribute.
		Iterator<?> i = nodesLayer.getAllNodes(new MapUtils.DreamNodeFilter(), null).iterator();
		
		final List<PNode> nodes2Remove = Lists.newArrayList();
		while(i.hasNext()) {
			PNode node = (PNode)i.next();
			String idString = (String)node.getAttribute("dreamId");
			ID id = IDUtils.fromString(idString);
			// A node whose ID has IDD index 0 gets no model and is removed from the layer.
			if (id.getIddIndex() == 0) {
				nodes2Remove.add(node);
				log.warn("site has invalid sensors");
				continue;
			}
			DreamNodeModel model = (DreamNodeModel)node.getAttribute("dreamModel");
			models.put(id, model);
		}
		
		// Nodes are removed only after the scan has finished, not during it.
		for(PNode node:nodes2Remove) {
			nodesLayer.removeChild(node);
		}
	}
	
	private void buildSite(final PCamera camera, final SensorConfig config, final MapConfig mapConfig) {
		final List<PNode> nodes = Lists.newArrayList();
		
		for(Sensor sensor: site.getObjects(Sensor.class)) {
			nodes.add(makeSensorNode(sensor, config, mapConfig));
		}
		
		// The nodes are laid out starting from the origin before they are added to the layer.
		MapLayout.layoutTable(nodes, new Point2D.Double(0, 0), true);
		camera.getLayer(MapConsts.MAP_LAYER_NODES).addChildren(nodes);
	}
	
	private PNode makeSensorNode(Sensor sensor, SensorConfig config, MapConfig mapConfig) {
		DreamNode node = new DreamNode();
		NodeHelper.setSensorConfig(node, config); 
		NodeHelper.setMapConfig(node, mapConfig);
		// Both configs are set on the node before init; the model is then read back from the
		// node's "dreamModel" attribute.
		node.init(sensor.getId());
		
		final DreamNodeModel model = (DreamNodeModel)node.getAttribute("dreamModel");
		models.put(sensor.getId(), model);
		
		return node;
	}
}
