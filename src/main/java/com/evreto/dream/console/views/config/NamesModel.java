/*
 * Table model that lists the device objects of one chosen type in four columns (ID, location,
 * name, user-defined ID) and lets the name and user-defined ID be edited. setObjectType drives
 * everything. It collects the user-defined IDs already used anywhere in the device image, loads
 * and sorts the objects of the type, then builds a per-cell style table. Only then does it fire a
 * data change, so the table reads rows, values and styles from the same rebuilt state. Edits go
 * straight into the device objects under the NAME_CHANGED notifier topic, and row clicks are
 * pulsed on the event bus.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.awt.Font;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class NamesModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel, Selectable {
	/**
	 * Rows in display order; buildModel replaces this list on each type change.
	 */
	private List<DeviceObject> model = Lists.newArrayList();
	/**
	 * Background style chosen for each location object, filled by buildObjectStyles and looked up
	 * by getCellStyleByObject.
	 */
	private Map<DeviceObject, CellStyle> objStyles = Maps.newHashMap();
	private ObjectType currentType;
	/**
	 * User-defined IDs already used by any object in the image, zero excluded; a newly entered ID
	 * must not be in this set.
	 */
	private Set<Integer> ids = Sets.newHashSet();
	
	private CellStyles bean = Context.getBean(CellStyles.class);
	
	/**
	 * One cloned style per row and column, so bolding an edited cell leaves the rest of its row
	 * unchanged.
	 */
	private Table<CellStyle> styles = new Table<CellStyle>();
	
	private CellStyle style1, style2, style3, style4;
	/**
	 * Read again on each setObjectType, so editability follows the context at the last reload.
	 */
	private boolean readOnly = Context.isReadOnly();
	private Localizer i18n = Context.getLocalizer();

	/**
	 * style1 stays the plain default, while the other three get gray, blue and green backgrounds
	 * that getCellStyleByObject picks between.
	 */
	public NamesModel() {
		this.style1 = bean.getDefaultStyle();
		this.style2 = bean.getDefaultStyle(true);
		this.style3 = bean.getDefaultStyle(true);
		this.style4 = bean.getDefaultStyle(true);
		this.style2.setBackground(Colors.B_GRAY1);
		this.style3.setBackground(Colors.B_BLUE1);
		this.style4.setBackground(Colors.B_GREEN1);
		// Registers the @EventTopicSubscriber methods with the event bus; they receive no events
		// before this call.
		AnnotationProcessor.process(this);
	}
	/**
	 * Linear search by object ID over the current rows; returns -1 when the object is not among
	 * the loaded type's rows.
	 */
	public int getObjectRow(ID oid) {
		for (int i=0; i<this.model.size(); i++)
			if (model.get(i).getId().equals(oid))
				return i;
		
		return -1;
	}
	
	/**
	 * On a target change, reloads the same type from the new target's image.
	 */
	@EventTopicSubscriber (topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		setObjectType(this.currentType);
	}

	
	@EventTopicSubscriber (topic="CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		// Column names come from the localizer, so a structure change makes the table read the
		// headers again.
		this.fireTableStructureChanged();
	}

	/**
	 * With a null type or no loaded image it only fires a data change and does not rebuild the
	 * rows.
	 */
	public void setObjectType(ObjectType type) {
		this.readOnly = Context.isReadOnly();
		this.currentType = type;
		if (this.currentType == null) {
			this.fireTableDataChanged();
			return;
		}
		DeviceImage image = Context.getImage();
		if (image == null) {
			this.fireTableDataChanged();
			return;
		}
		// The ID set is rebuilt first so user-defined ID checks use this image, and styles come
		// last because they depend on the sorted rows.
		buildUserDefinedIds(image);
		buildModel(image);
		buildStyles();
		this.fireTableDataChanged();
	}
	/**
	 * Does nothing for an empty model; otherwise each cell gets its own clone of its row's style
	 * so per-cell font changes stay local.
	 */
	private void buildStyles() {
		if (this.model.isEmpty())
			return;
		buildObjectStyles();
		this.styles.clear();
		for (int row = 0; row < this.model.size(); row++) {
			CellStyle style = getCellStyleByObject(this.model.get(row));
			for (int col = 0; col < this.getColumnCount(); col++)
				this.styles.put(row, col, bean.cloneStyle(style));
		}		
	}
	/**
	 * Switches between style1 and style2 each time a row's location differs, by reference, from
	 * the previous located row; rows without a location are skipped and don't break a run.
	 * Example: locations L1, L1, L2, L3 map L1 to style1, L2 to style2 and L3 to style1 again.
	 */
	private void buildObjectStyles() {
		CellStyle style = this.style1;
		CellStyle prevStyle = this.style2;
		DeviceObject prevLocation = null;
		for (DeviceObject o : this.model) {
			DeviceObject location = o.getLocation();
			if (location == null)
				continue;
			if (location != prevLocation)
				style = prevStyle == this.style1 ? this.style2 : this.style1;
			this.objStyles.put(location, style);
			prevLocation = location;
			prevStyle = style;
		}
	}
	/**
	 * Located rows use their location's alternating style, except water meters, which are green
	 * when their type is a source and plain otherwise. Rows without a styled location are blue for
	 * Davis or virtual sensors and for water meters, and plain for everything else.
	 */
	private CellStyle getCellStyleByObject(DeviceObject object) {
		DeviceObject location = object.getLocation();
		if (location != null && this.objStyles.containsKey(location)) {
			if (object.isTypeOf(ObjectType.WATERMETER)) {
				WaterMeter meter = (WaterMeter)object;
				return meter.getType().isSource() ? this.style4 : this.style1;
			} else {
				return this.objStyles.get(location);
			}
		} else { // these objects don't have a location
			if (object.isTypeOf(ObjectType.SENSOR)) {
				Sensor sensor = (Sensor)object; 
				return sensor.isDavis() || sensor.isVirtual() ? this.style3 : this.style1;
			} else {
				return object.isTypeOf(ObjectType.WATERMETER) ? this.style3 : this.style1;
			}
		}
	}
	/**
	 * Water meters sort by type IDD value descending (wm2 is compared before wm1), then by IDD
	 * index ascending; every other type sorts by its location's IDD index, then by its own.
	 */
	private void buildModel(DeviceImage image) {
		this.model = Lists.newArrayList(image.getObjects(this.currentType));
		if (this.currentType == ObjectType.WATERMETER) {
			Collections.sort(this.model, new Comparator<DeviceObject>() {
				@Override
				public int compare(DeviceObject o1, DeviceObject o2) {
					WaterMeter wm1 = (WaterMeter)o1;
					WaterMeter wm2 = (WaterMeter)o2;
					return ComparisonChain.start()
						.compare(wm2.getType().toIDD(), wm1.getType().toIDD())
						.compare(o1.getId().getIddIndex(), o2.getId().getIddIndex())
						.result();
				}});
			return;
		}
		Collections.sort(this.model, new Comparator<DeviceObject>() {
			@Override
			public int compare(DeviceObject o1, DeviceObject o2) {
				// Objects without a location take Integer.MAX_VALUE so they sort after located
				// ones; e.g. A (location 2, index 5), B (no location, index 1), C (location 2,
				// index 3) sort as C, A, B.
				int loc1 = o1.getLocation() != null ? o1.getLocation().getId().getIddIndex() : Integer.MAX_VALUE; 
				int loc2 = o2.getLocation() != null ? o2.getLocation().getId().getIddIndex() : Integer.MAX_VALUE;
				return ComparisonChain.start()
					.compare(loc1, loc2)
					.compare(o1.getId().getIddIndex(), o2.getId().getIddIndex())
					.result();
			}});
	}

	/**
	 * Tells the view whether to show the location column: yes for water meters and sensors,
	 * otherwise judged from the first row only, and no when nothing is loaded.
	 */
	public boolean hasLocation() {
		if (this.model.isEmpty() || this.currentType == null)
			return false;
		if (this.currentType.equals(ObjectType.WATERMETER))
			return true;
		if (this.currentType.equals(ObjectType.SENSOR))
			return true;
		return this.model.get(0).getLocation() != null;
	}
	/**
	 * The user-defined ID column is shown only when the option is enabled, rows are loaded, and
	 * the type is a water meter or virtual water meter.
	 */
	public boolean hasUserDefinedId() {
		if (!Helper.isOptionEnabled(IDD.DREAM_USE_USER_DEFINED_ID))
			return false;
		if (this.model.isEmpty() || this.currentType == null)
			return false;
		switch (this.currentType) {
			case WATERMETER:
			case VIRTWATERMETER:
				return true;
			default:
				return false;
		}
	}
	@Override
	public Class<?> getCellClassAt(int row, int col) {
		if (col == 3)
			return Integer.class;
		return String.class;
	}
	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}
	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		return null;
	}
	@Override
	public int getColumnCount() {
		return 4;
	}
	@Override
	public int getRowCount() {
		if (this.model == null || this.currentType == null)
			return 0;
		return this.model.size();
	}
	@Override
	public boolean isCellEditable(int row, int col) {
		if (this.readOnly)
			return false;
		return (col == 2) || (col == 3 && Context.canEditUserDefinedId());
	}
	@Override
	public Object getValueAt(int row, int col) {
		if(this.currentType == null)
			return null;
		DeviceObject object = this.model.get(row);
		if (object == null)
			return null;
		switch (col) {
			case 0:
				return makeId(object);
			case 1:
				return this.i18n.getLocation(object);
			case 2:
				return object.getName();
			case 3:
				return object.getUserDefinedId();
		}
		return null;
	}
	/**
	 * Water meters show their index plus display string; virtual water meters, conditions and
	 * programs show the raw IDD index; fertilizer sets show their position, with non-positive
	 * positions shown as 9; other types go through Helper.id2dispay.
	 */
	public static Object makeId(DeviceObject object) {
		ID oid = object.getId();
		switch (object.getId().getType()) {
			case WATERMETER:
				WaterMeter meter = (WaterMeter)object;
				return String.format("%d   (%s)", meter.getId().getIddIndex(), meter.getDisplayString());
			case VIRTWATERMETER:
				return object.getId().getIddIndex();
			case CONDITION:
				return object.getId().getIddIndex();
			case PROGRAM:
				return object.getId().getIddIndex();
			case FERTSET:
				int position = object.getPosition(); 
				return position > 0 ? position : 9;
			default:
				return Helper.id2dispay(oid, false); 
		}
	}
	@Override
	public void setValueAt(Object o, int row, int col) {
		if (o == null)
			return;
		if (o.equals(this.getValueAt(row, col)))
			return;
		DeviceObject object = this.model.get(row);
		if (object == null)
			return;
		// The notifier topic is set before the object is modified; NamesView collects changed
		// fields from NAME_CHANGED to enable save and undo.
		FieldNotifier.setTopic(Topics.NAME_CHANGED.name());
		switch (col) {
			case 2:
				object.setName((String)o);
				break;
			case 3:
				// A rejected user-defined ID leaves the cell unbolded and fires no change.
				if (!setUserDefinedId(object, o))
					return;
				break;
		}
		// The edited cell stays bold until the next rebuild of the style table.
		styles.get(row, col).setFontStyle(Font.BOLD);
		this.fireTableDataChanged();
	}

	/**
	 * Rejects an ID already used by any object in the image. Example: with used IDs {4, 7},
	 * entering 7 fails, while entering 9 is stored and the set is rebuilt from the image.
	 */
	private boolean setUserDefinedId(DeviceObject object, Object o) {
		Integer id = (Integer)o;
		if (id == null)
			return false;
		if (this.ids.contains(id))
			return false;
		object.setUserDefinedId(id);
		updateUserDefinedIds();
		return true;
		
	}
	private void updateUserDefinedIds() {
		buildUserDefinedIds(Context.getImage());
	}
	/**
	 * Zero counts as no user-defined ID and is never added, so any number of objects can hold it.
	 */
	private void buildUserDefinedIds(DeviceImage image) {
		this.ids = Sets.newHashSet();
		for (DeviceObject object : image.getObjects()) {
			if (object == null)
				continue;
			int cid = object.getUserDefinedId();
			if (cid != 0)
				this.ids.add(cid);
		}
	}
	@Override
	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return this.i18n.getString("common.ID");
			case 1:
				return this.i18n.getString("common.LOC");
			case 2:
				return this.i18n.getString("common.NAME");
			case 3:
				return this.i18n.getString("common.CUSTOMID");
		}
		return null;
	}
	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		return this.styles.get(row, col);
	}
	@Override
	public boolean isCellStyleOn() {
		return true;
	}
	
	/**
	 * Publishes the row's device object through BusEvents.pulse; NamesView calls this on table
	 * clicks.
	 */
	@Override
	public void selectRow(int row) {
		BusEvents.pulse(this.model.get(row));
	}
}
