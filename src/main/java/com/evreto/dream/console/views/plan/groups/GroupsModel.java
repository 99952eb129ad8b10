/*
 * Adapts the used valve groups in the current target device's image into a five-column Swing
 * table: ID index, name, line, valve positions and nominal flow. While activated, it subscribes to
 * event topics. A target change, an image reload or a group reload calls setTarget, which rebuilds
 * the row list from the image and refreshes the read-only flag. Before it mutates a group, it sets
 * the FieldNotifier topic to GROUP_CHANGED. Only the name column accepts edits, and the column
 * switches in the class, converter, editor and value methods all share the same column numbering.
 */
package com.evreto.dream.console.views.plan.groups;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class GroupsModel extends AbstractTableModel implements
			ContextSensitiveTableModel, ConsoleModel, StyleModel {
	
	/**
	 * Row index equals list index; holds groups that were used at the last setTarget, plus any
	 * appended through addGroup.
	 */
	private List<ValveGroup> model = Lists.newArrayList();
	/**
	 * Image of the current target; null when none is available, in which case getPossibleValues
	 * returns null.
	 */
	private DeviceImage image;
	private CellStyle style = Context.getBean(CellStyles.class).getDefaultStyle();
	/**
	 * Initial snapshot only; setTarget reads it again on every rebuild.
	 */
	private boolean readOnly = Context.isReadOnly();
	private Localizer i18n = Context.getBean(Localizer.class);

	@Override
	public void activate(boolean activate) {
		if (activate){
			// Subscribing first and then loading the current target means the table is filled as
			// soon as it is activated.
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		}
		else{
			AnnotationProcessor.unprocess(this);
		}
	}
	
	@Override
	public int getObjectRow(ID oid) {
		for (int i = 0; i < model.size(); i++) 
			if (model.get(i).getId().equals(oid))
				return i;
		return -1;
	}
	
	public ValveGroup getValveGroup(int row){
		// Out-of-range rows yield null instead of an exception.
		if ((row < 0) || (row >= model.size()))
			return null;
		return model.get(row);
	}
	
	public List<ValveGroup> getAllValveGroup(){
		return model;
	}
	
	@Override
	@EventTopicSubscriber(topic = "PLAN_GROUPS")
	public void handleStateUpdate(String topic, Object ignore){
		// Only repaints; the row list is not rebuilt here.
		fireTableDataChanged();
	}
	
	public boolean canAdd() {
		if (readOnly)
			return false;
		Dream dream = Context.getDevice();
		if (dream == null)
			return false;
		// For example, with a limit of 8 and 8 rows already listed, adding is refused.
		return model.size() < dream.getMaxNumber(IDD.DREAM_DEALER_GROUPS);
	}
	
	public boolean canRemove(int index) {
		if (readOnly)
			return false;
		// Unlike canAdd, no device is needed; only the index range is checked.
		return (index >= 0) && (index < model.size());
	}
	
	public void removeGroup(int row) {
		FieldNotifier.setTopic(Topics.GROUP_CHANGED.name());
		// A row of -1 clears every listed group; any other out-of-range row makes model.get throw.
		if (row == -1)
			for (ValveGroup group : model)
				group.clear();
		else
			model.get(row).clear();
		// Rebuilds from the image after clearing instead of editing the list in place.
		setTarget(Context.getCurrentTarget());
	}
	
	public void addGroup(ValveGroup group) {
		// Without a device the group goes only into the table list, not into an image.
		model.add(group);
		Dream dream = Context.getDevice();
		if (dream != null)
			dream.getImage().addObject(group);
		fireTableDataChanged();
	}
	
	public int getEmptyGroupRow() {
		// Returns the first row whose group has no valves, or -1.
		for (int i = 0; i < model.size(); i++)
			if (model.get(i).getValves().isEmpty())
				return i;
		return -1;
	}
	
	@Override
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID aDeviceId) {
		// CHANGE_TARGET always reloads; IMAGE_RELOADED reloads only when the reloaded device is
		// the current target.
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(aDeviceId))
		    return;
		setTarget(Context.getCurrentTarget());
	}
	
	@EventTopicSubscriber(topic = "GROUP_RELOADED")
	public void handleGroupReload(String topic, ValveGroup group) {
	    ID deviceID = Context.getCurrentTarget();
		// Reloads of groups belonging to another device are ignored.
		if (!group.getDeviceID().equals(deviceID))
			return;
		setTarget(deviceID);
	}
	
	public void setTarget(ID deviceID) {
		readOnly = Context.isReadOnly();
		model.clear();
		image = Context.getImage(deviceID);
		// With no image the table is emptied and refreshed, leaving the image field null.
		if (image == null) {
		    fireTableDataChanged();
		    return;
		}
		for (ValveGroup group : image.getObjects(ValveGroup.class))
		    if (group.isUsed())
		        model.add(group);
		fireTableDataChanged();
	}
	
	@Override
	public int getColumnCount() {
		return 5;
	}
	
	@Override
	public int getRowCount() {
		return model.size();
	}
	
	public Class<?> getCellClassAt(int row, int col) {		
		// Column 0 falls through to null.
		switch (col) {
		case 1: return String.class;
		case 2: return ID[].class;
		case 3: return List.class;
		case 4: return Float.class;
		}
		return null;
	}

    @Override
	public ConverterContext getConverterContextAt(int row, int col) {
		switch (col) {
			case 2:
				// The converter for the line column receives every line ID in the image as its
				// values.
				return new ConverterContext("display", getPossibleValues(row, col));
		}
		return null;
	}
	
	public EditorContext getEditorContextAt(int row, int col) {
		switch (col) {
			case 2:
				return new EditorContext("Ids");
		}
		return null;
	}

	public Object[] getPossibleValues(int row, int col) {
		if (image == null)
			return null;
		if (col == 2) {
			Collection<ID> ids = image.getObjectIDs(ObjectType.LINE);
			return ids.toArray(new ID[ids.size()]);
		}
		if (col == 3) {
			// For column 3 the row must be valid, since model.get throws otherwise.
			ValveGroup group = model.get(row);
			Collection<ID> ids = group.getValveIDs();
			return ids.toArray(new ID[ids.size()]);
		}
		return null;
	}

    @Override
	public boolean isCellEditable(int row, int col) {
        // Only the name column is editable, and only when not read-only.
        return !readOnly && (col == 1);
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		ValveGroup group = model.get(row);
		if (group == null)
			return null;
		switch (col) {
			case 0: return group.getId().getIddIndex();
			case 1: return group.getName();
			case 2: return group.getLine();
			case 3: return Helper.positions2Csv(group.getValveIDs());
			case 4: return group.getNominalFlow();
		}
		return null;
	}
	
	@Override
	public void setValueAt(Object aValue, int row, int col) {
		// Null or unchanged values are dropped before the notifier topic is set, so they trigger
		// nothing.
		if ((aValue == null) || aValue.equals(getValueAt(row, col)))
			return;
		ValveGroup group = model.get(row);
		FieldNotifier.setTopic(Topics.GROUP_CHANGED.name());
		switch (col) {
			case 1: group.setName((String)aValue); break;
			// The group is cleared before the new line is assigned.
			case 2: group.clear(); group.setLine((ID)aValue); break;
            // Other columns return without refreshing the table.
            default: return;
		}
		fireTableDataChanged();
	}
	
	@Override
	public String getColumnName(int col) {
		switch (col) {
        	case 0: return i18n.getString("common.ID");
        	case 1: return i18n.getString("common.NAME");
			case 2: return i18n.denum(ObjectType.LINE);
			case 3: return i18n.getString("GroupsView.th.3");
			// Appends the flow units after a space.
			case 4: return i18n.getString("GroupsView.th.4") + " " + Helper.getFlowUnits(true);
		}
		return null;
	}
	
	@Override
	public CellStyle getCellStyleAt (int row, int col) {
		// Every cell gets the same default style.
		return style;
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

}
