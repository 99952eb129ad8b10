/*
 * An image tree model that reacts to alarms as they change. While active, it is registered on the
 * event bus, and each ALARMS_UPDATE event reports the whole tree as changed so views repaint.
 * Icons of objects whose generic state is an error, or that have an outstanding alarm, are
 * returned tinted with the problem color.
 */
package com.evreto.dream.console.models;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Colors;
import com.evreto.server.core.DeviceObject;

import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class ActiveImageModel extends ImageModel {
	
	private List<ID> alarms = Lists.newArrayList();
	private OutstandingAlarms outstandingAlarms;
	
	//
	// Constructor and interface implementation
	//
	public ActiveImageModel(ImageNode root) {
		this(root, true);
	}
	

	public ActiveImageModel(ImageNode root, boolean activate) {
		super(root);
		outstandingAlarms = Context.getBean(OutstandingAlarms.class);
		
		if(activate)
			activate(true);
	}
	
	
	/**
	 * Registers or unregisters this instance's annotated bus subscribers. A model built with
	 * activate false receives no alarm updates until this is called with true.
	 */
	public void activate(boolean activate) {
		if(activate) {
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}
	
	
	public boolean isAlarmOrigin(ID oid) {
		return alarms.contains(oid);
	}
	
	public Icon getIcon(Object node) {
		ID oid = getObjectID(node);
		Icon icon = images.getIconFor(oid);
		// Sensor sites never get an icon here, even when the image set has one.
		if (icon == null || oid.isTypeOf(ObjectType.SENSORSITE)) {
			return null;
		}
		
		DeviceObject o = Context.getObject(oid);
		// An object missing from the context counts as having no problems, so its plain icon is
		// returned.
		boolean problems = o != null ? 
			o.getGenericState().isError() || 
			this.outstandingAlarms.hasAlarmFor(oid) :
			false;
			
		return problems ? images.morph(icon, 16, Colors.ICON_PROBLEM) : icon;
	}
	
	
	//
	// Respond to model events
	//
	@EventTopicSubscriber(topic="ALARMS_UPDATE")
	public void handleAlarmUpdates(String topic, Object o) {
		fireTreeNodesChanged(new TreeModelEvent(this, new TreePath(getRoot())));
	}
}
