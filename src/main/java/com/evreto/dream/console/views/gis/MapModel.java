package com.evreto.dream.console.views.gis;

import com.evreto.commons.types.ID;
import com.evreto.server.core.events.StateUpdateEvent;

import edu.umd.cs.piccolo.PNode;

import java.util.List;

import javax.swing.Timer;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;

/**
 * Keeps the objects of the GIS map showing their states. State updates of shown objects are
 * collected and applied together, at most once every MODEL_REFRESH_RATE ms.
 */
public class MapModel {
	private GisLayer layer;
	private boolean changed;
	private Timer updateTimer;

	public MapModel(GisLayer layer) {
		this.layer = layer;
		updateTimer = new Timer(MapPanel2.MODEL_REFRESH_RATE, e -> {
			if (changed) {
				changed = false;
				refreshAll();
			}
		});
	}

	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			refreshAll();
			updateTimer.start();
		} else {
			AnnotationProcessor.unprocess(this);
			updateTimer.stop();
			if (layer.getRoot() != null) {
				layer.getRoot().getActivityScheduler().removeAllActivities();
			}
		}
	}

	public void refreshAll() {
		for (PNode node : GeoUtils.getGisNodes(layer, null)) {
			((GisObject) node).refresh();
		}
	}

	/**
	 * A plot shows the state of the objects it holds, so any update may change one.
	 */
	@EventTopicPatternSubscriber(topicPattern = "MAP")
	public void handleStateUpdate(String topic, Object o) {
		if (!(o instanceof StateUpdateEvent)) {
			return;
		}
		ID id = ((StateUpdateEvent) o).getObjectID();
		List<PNode> nodes = GeoUtils.getGisNodes(layer, null);
		for (PNode node : nodes) {
			if (node instanceof GisPlotNode || id.equals(((GisObject) node).getOid())) {
				changed = true;
				return;
			}
		}
	}
}
