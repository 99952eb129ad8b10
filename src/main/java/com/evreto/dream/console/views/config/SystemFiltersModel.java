/*
 * Supplies a read-only table of the filter sites in the current target device's image, with one
 * row per site and six columns. activate(true) registers the model's event subscriptions and then
 * loads the current target through setTarget, which rebuilds the row list and notifies listeners;
 * activate(false) unregisters them. getObjectRow, getValueAt and selectRow all index the same row
 * list, so a row number is a position in that list.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SystemFiltersModel extends AbstractTableModel implements ConsoleModel, StyleModel, Selectable{

	/**
	 * Rows keep the order the device image returns, so table row i is element i of this list.
	 */
	private List<FilterSite>	model		= Lists.newArrayList();
	private CellStyle			style;
	private Localizer			i18n		= Context.getLocalizer();

	
	public SystemFiltersModel() {
		style = Context.getBean(CellStyles.class).getDefaultStyle();
		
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
		
		// Linear scan by object ID: the first matching row wins, and -1 means the site is not in
		// the table.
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

		// Clearing first means a target with no image gives an empty table instead of keeping the
		// previous target's sites.
		model.clear();
		
		DeviceImage image = Context.getImage(deviceID);
		if (image != null)
			model.addAll(image.getObjects(FilterSite.class));

		// Listeners redraw every row and read the row count again, since the count may have
		// changed.
		fireTableDataChanged();
		
	}

	
	//********************** AbstractTableModel Interface **********************
	@Override
	public int getColumnCount() {
		// Must agree with the cases in getValueAt and getColumnName, which cover columns 0 to 5.
		return 6;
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
	
		FilterSite site = model.get(row);
		
		switch (col) {
			case 0: return Helper.id2dispay(site.getId(), false);
			case 1: return site.getName();
			case 2: return Helper.ids2Csv(site.getAssociatedLines());
			// Number of filters at the site; for example, a site with three filters shows 3.
			case 3: return site.getFilters().size();
			// Columns 4 and 5 show only whether the site has a downstream valve or a DP sensor, as
			// Yes or No.
			case 4: return site.getDownstreamValve() == null ? "No" : "Yes";
			case 5: return site.getDpSensor() == null ? "No" : "Yes";
			default: return null;
		}
		
	}
	
	
	@Override
	public String getColumnName(int col) {
		
		switch (col) {
			case 0  : return i18n.getString("common.ID");
			case 1  : return i18n.getString("common.NAME");
			case 2  : return i18n.getString("common.USED");
			case 3  : return i18n.getString("common.NOFVALVES");
			case 4  : return i18n.denum(ObjectType.DOWNSTREAMVALVE);
			case 5  : return i18n.denum(ObjectType.DP);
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
		// Publishes the chosen filter site on the event bus; row must be a valid index into the
		// row list.
		BusEvents.pulse(model.get(row));		
	}


}
