/*
 * Supplies a read-only table of the interfaces in the current target device's image, showing type,
 * address, a setup parameter string and firmware for each one. activate(true) registers event
 * subscriptions and loads the current target through setTarget; activate(false) unregisters them.
 * The interface list holds the state behind every row index that getObjectRow, getValueAt and
 * selectRow use.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SystemInterfacesModel extends AbstractTableModel implements ConsoleModel, StyleModel, Selectable{

	private List<Interface>		model		= Lists.newArrayList();
	/**
	 * Builds the text for the parameter column from an interface; the constructor fetches it once.
	 */
	private ImageHelper			imageHelper;
	private CellStyle			style;
	private Localizer			i18n		= Context.getLocalizer();

	
	public SystemInterfacesModel() {
		style = Context.getBean(CellStyles.class).getDefaultStyle();
		this.imageHelper = Context.getBean(ImageHelper.class);
	}
	
	
	//********************** ConsoleModel Interface **********************//
	@Override
	public void activate(boolean activate) {
		
		if (activate) {
			AnnotationProcessor.process(this);
			// Loading after registering makes the table show the target that is current at
			// activation time.
			setTarget(Context.getCurrentTarget());
		} else {
			AnnotationProcessor.unprocess(this);
		}
		
		
	}


	@Override
	public int getObjectRow(ID oid) {
		
		// Linear scan by ID: returns the first matching row, or -1 when no interface has that ID.
		for (int i = 0; i < model.size(); i++) {
			
			if (model.get(i).getId().equals(oid)) {
				return i;
			}
			
		}
		return -1;
		
	}
	
	
	//********************** Event Handling **********************//
	@Override
	public void handleStateUpdate(String topic, Object o) {		
	}


	@Override
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID deviceID) {
	}


	public void setTarget(ID deviceID) {

		// Cleared before reloading, so a target with no image shows an empty table.
		model.clear();
		
		DeviceImage image = Context.getImage(deviceID);
		if (image != null)
			model.addAll(image.getObjects(Interface.class));

		// Listeners redraw every row and read the row count again after the reload.
		fireTableDataChanged();
		
	}

	
	//********************** AbstractTableModel Interface **********************
	@Override
	public int getColumnCount() {
		// Four columns, in step with getValueAt and getColumnName.
		return 4;
	}

	@Override
	public int getRowCount() {
		return model.size();
	}

	
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}


	@Override
	public Object getValueAt(int row, int col) {
	
		Interface intf = model.get(row);
		
		switch (col) {
			case 0: return intf.getType();
			case 1: return intf.getAddress();
			// The column 2 text comes from the image helper, not from a getter on the interface.
			case 2: return imageHelper.getInterfaceSetupPrameterString(intf);
			case 3: return intf.getFirmware();
			default: return null;
		}
	
	}
	
	
	@Override
	public String getColumnName(int col) {
		
		switch (col) {
			case 0  : return i18n.getString("common.TYPE");
			case 1  : return i18n.getString("common.ADDR");
			case 2  : return i18n.getString("common.PARAM");
			// The firmware header uses the localized name of the card firmware field, not a common
			// key.
			case 3  : return i18n.getFieldName(IDD.CONTAINER_CARD, IDD.CARD_FIRMWARE);
			default : return null;
		}
		
	}
	
	
	//********************** StyleModel Interface **********************//
	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		// Every cell shares the one default style that the constructor fetches.
		return style;
	}


	@Override
	public boolean isCellStyleOn() {
		return true;
	}
	
	
	//********************** Selectable Interface **********************//
	@Override
	public void selectRow(int row) {
		// Publishes the chosen interface on the event bus; row must be a valid index into the
		// list.
		BusEvents.pulse(model.get(row));		
	}


}
