/*
 * Backs the interfaces status table with one row per interface card in a device image. prepare()
 * rebuilds the row list from Context.getImage and fires a structure change, and the Columns
 * ordinals map table columns to values and styles. While the model is active, event bus
 * subscriptions rebuild it on target changes and image reloads, and repaint it when an INTERFACES
 * state update touches one of its cards or their RTUs. The locked flag decides whether the model
 * follows other devices. The model also switches the RTU error counting mode on every card and
 * returns the image fields that must then be saved.
 */
package com.evreto.dream.console.views.status.interfaces;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.RTU;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.List;
import java.util.Set;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class InterfacesModel extends DefaultSpanTableModel implements ConsoleModel, StyleModel {
	private CellStyles styles = Context.getBean(CellStyles.class);
	private List<InterfacesRow> model = Lists.newArrayList();
	private ID deviceID;
	private Localizer i18n = Context.getBean(Localizer.class);
	/**
	 * Starts true, so a new model ignores CHANGE_TARGET; the panel unlocks it only in its
	 * dashboard gadget form.
	 */
	private boolean locked = true;
	/**
	 * Rows are built here, before any event subscription, so the table has content as soon as it
	 * gets this model.
	 */
	public InterfacesModel(ID deviceID) {
		this.deviceID = deviceID;
		this.prepare();
	}
	@Override
	public void activate(boolean activate) {
		// Rebuilds before subscribing so the rows match the current image; deactivating only
		// unsubscribes and keeps the existing rows.
		if(activate) {
			this.prepare();
			AnnotationProcessor.process(this);
		}
		else {
			AnnotationProcessor.unprocess(this);
		}
		
	}
	@Override
	public int getObjectRow(ID oid) {
		// Linear scan by card id, returning -1 when no row holds that card.
		for(int i = 0; i < this.model.size(); i++) {
			if(this.model.get(i).getCard().getId().equals(oid)) {
				return i;
			}
		}
		return -1;
	}
	@Override
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID deviceID) {
		// Only an unlocked model follows CHANGE_TARGET and IMAGE_RELOADED to the new device; a
		// locked one still rebuilds when the image of its own device is reloaded.
		if(!this.locked || ("IMAGE_RELOADED".equals(topic) && Objects.equal(this.deviceID, deviceID))) {
			this.deviceID = deviceID;
			prepare();
		}
	}
	private void prepare() {
		// Rows are cleared before the image check, so a missing image leaves an empty list and
		// still fires a structure event.
		model = Lists.newArrayList();
		DeviceImage image = Context.getImage(deviceID);
		if(image == null) {
			// Any exception thrown by a listener during the structure event is swallowed, so
			// prepare never fails after the rows are set.
			try {
				fireTableStructureChanged();
			}
			catch(Exception e) {
				
			}
			return;
		}
		// Row order follows the iteration order of the set returned by the image.
		Set<Interface> interfaces = image.getObjects(Interface.class);
		for(Interface card:interfaces) {
			model.add(new InterfacesRow(card));
		}
		
		try {
			fireTableStructureChanged();
		}
		catch(Exception e) {
			
		}
		
	}
	public boolean isErrorCounting() {
		// True as soon as any single card is in counting mode; an empty model gives false.
		for(InterfacesRow row:model) {
			if(row.getCard().isErrorCountingMode()) {
				return true;
			}
		}
		return false;
	}
	public boolean canErrorCounting() {
		// Needs an online target and at least one card whose type is rtuable; an empty model gives
		// false.
		if(!Helper.isTargetOnline(deviceID)) {
			return false;
		}
		for(InterfacesRow row:model) {
			if(row.getCard().getType().isRtuable()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Sets the RTU error counting mode on all cards and returns the fields to save.
	 */
	public Set<ImageField> setErrorCounting(boolean counting) {
		Set<ImageField> ret = Sets.newHashSet();
		// A card without a CARD_MODE field still has its mode changed in memory but adds nothing
		// to the returned set.
		for(InterfacesRow row:model) {
			row.getCard().setErrorCountingMode(counting);
			ImageField field = row.getCard().getField(IDD.CARD_MODE);
			if( field != null ) {
				ret.add(field);
			}
		}
		return ret;
	}
	/**
	 * 
	 * @param row
	 * @param number
	 * @return the RTU of the card in the given row, or null
	 */
	public RTU getRTU(int row, int number) {
		// An out-of-range row, including -1, yields null instead of throwing.
		if(row >= 0 && row < model.size()) {
			Interface card = model.get(row).getCard();
			return card.getRtu(number);
		}
		return null;
	}
	@EventTopicSubscriber(topic = "INTERFACES")
	@Override
	public void handleStateUpdate(String topic, Object o) {
		// The payload must be a StateUpdateEvent, because the cast throws otherwise; events
		// without an object id are ignored.
		StateUpdateEvent state = (StateUpdateEvent)o;
		ID oid = state.getObjectID();
		if(oid == null) {
			return;
		}
		// Fires at most one full data change: on a card id that matches a row, or on an RTU id
		// whose object sits in some card's RTU list; the RTU is looked up again for each row it is
		// checked against.
		for(InterfacesRow row:model) {
			if(row.getCard().getId().equals(oid)) {
				this.fireTableDataChanged();
				return;
			}
			else if(oid.isTypeOf(ObjectType.RTU)){
				RTU rtu = (RTU)Context.getObject(oid);
				if(row.getCard().getRtus().contains(rtu)) {
					fireTableDataChanged();
					return;
				}
			}
		}
	}
	@Override
	public int getColumnCount() {
		return Columns.values().length;
	}

	@Override
	public int getRowCount() {
		if(model == null) {
			return 0;
		}
			
		return model.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the RTUS cell of a card with at least one RTU is editable, which lets the RTUS
		// column's editor take mouse input.
		InterfacesRow intfRow = model.get(row);
		return  (Columns.toColumns(col) == Columns.RTUS && intfRow.getCard().getNofRtus() > 0);
	}

	@Override
	public Object getValueAt(int row, int col) {
		InterfacesRow intfRow = model.get(row);
		// PARAM is formatted by the image helper from the whole card, and RTUS returns an
		// RtuStates object for the RTUS column's renderer rather than text.
		switch(Columns.toColumns(col)) {
		case STATUS:
			return intfRow.getStateString();
		case ADDR:
			return intfRow.getAddress();
		case TYPE:
			return intfRow.getType();
		case PARAM:
			return Context.getImageHelper().getInterfaceSetupPrameterString(intfRow.getCard());
		case RTUS:
			return intfRow.getRtuStates();
		case FIRMWARE:
			return intfRow.getCard().getFirmware();
		default:
			return null;
		}
		
	}
	
	@Override
	public String getColumnName(int col) {
		// Header texts come from the localizer, not from Columns.toString, so they follow the
		// current locale.
		switch(Columns.toColumns(col)) {
		case STATUS:
			return i18n.getString("common.STATE");
		case ADDR:
			return i18n.getString("common.ADDR");
		case TYPE:
			return i18n.getString("common.TYPE");
		case FIRMWARE:
			return i18n.getFieldName(IDD.CONTAINER_CARD, IDD.CARD_FIRMWARE);
		case PARAM:
			return i18n.getString("common.PARAM");
		case RTUS:
			return i18n.denum(ObjectType.RTU);
		default:
			return "";
		}
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		InterfacesRow intfRow = model.get(row);
		// The first five columns are styled by the card's state; RTUS and any other column get the
		// default style.
		switch(Columns.toColumns(col)) {
		case ADDR:
		case TYPE:
		case FIRMWARE:
		case PARAM:
		case STATUS:
			return styles.getStyle(intfRow.getCard().getState());
		default:
			return styles.getDefaultStyle();
		}
	}



	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	public boolean isCellSpanOn() {
		return true;
	}
	public DeviceObject getSelectedObject(int row) {
		// Returns the card for a valid row and null otherwise, for example for the -1 that
		// rowAtPoint gives below the last row.
		if(row >= 0 && row < model.size()) {
			InterfacesRow irow = model.get(row);
			return (irow.getCard());
		}
		return null;
	}
	/**
	 * @return the model
	 */
	public List<InterfacesRow> getModel() {
		// Returns the live list; prepare replaces it with a new list, so a reference held across a
		// rebuild goes stale.
		return model;
	}
	/**
	 * @return the locked
	 */
	public boolean isLocked() {
		return locked;
	}
	/**
	 * @param locked the locked to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	/**
	 * @return the deviceID
	 */
	public ID getDeviceID() {
		return deviceID;
	}
	/**
	 * @param deviceID - set the device
	 */
	public void setDeviceID(ID deviceID) {
		// Does not rebuild the rows; they change only at the next prepare, through activate(true)
		// or an event.
		this.deviceID = deviceID;
	}

}
