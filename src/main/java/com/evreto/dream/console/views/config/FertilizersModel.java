/*
 * Backs an editable table of a device's fertilizers with one row per fertilizer. setTarget
 * rebuilds the rows from the device's fert sites and spans columns 0 to 3 vertically, so that site
 * data shows once per site. It also recreates the per-cell style table to fit the new rows. Event
 * handlers are subscribed only between activate(true) and activate(false). Edits go through
 * setValueAt, which writes into the fertilizer or its site and bolds the edited cell until the
 * next rebuild.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.types.FertSiteNoFert;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Font;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class FertilizersModel extends DefaultSpanTableModel implements ConsoleModel,ContextSensitiveTableModel,StyleModel,Selectable {

	/**
	 * Fertilizers in site order; a row index is the list index, and site columns are read through
	 * each fertilizer's site.
	 */
	private List<Fertilizer> model = Lists.newArrayList();
	/**
	 * Sized to the rows and columns by setTarget; setValueAt changes the style of the edited cell.
	 */
	private Table<CellStyle> styles = new Table<CellStyle>();
	private boolean readOnly = Context.isSettingsReadOnly();
	private Localizer i18n = Context.getLocalizer();
	/**
	 * Three-decimal format for the ratio column.
	 */
	private ConverterContext PRECISION = new ConverterContext("Float",i18n.makeNumberFormat(3));

	@Override
	public void activate(final boolean activate) {
		if(activate) {
			AnnotationProcessor.process(this);
			// Activation reloads the current target, so the rows are rebuilt each time the view
			// becomes active.
			setTarget(Context.getCurrentTarget());
		}
		else {
			AnnotationProcessor.unprocess(this);
		}
	}

	@Override
	public int getObjectRow(final ID oid) {
		for(int i=0;i < model.size();i++) {
			if(model.get(i).getId().equals(oid)) {
				return i;
			}
		}
		return -1;
	}

	@EventTopicSubscriber(topic = "PREFERENCES_CHANGED")
	public void handlePreferencesChange(final String topic,final Object event) {
		// Made again from i18n so that changed number preferences apply to the ratio column.
		PRECISION = new ConverterContext("Float",i18n.makeNumberFormat(3));
		fireTableDataChanged();
	}

	@Override
	@EventTopicSubscriber(topic = "FERT_CONSTANTS")
	public void handleStateUpdate(final String topic,final Object o) {
		fireTableDataChanged();
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(final String topic,final ID id) {
		setTarget(id);
	}

	public void setTarget(final ID deviceID) {
		// Read again for each target, because isCellEditable depends on it.
		readOnly = Context.isSettingsReadOnly();
		model.clear();
		removeAllCellSpans();

		DeviceImage image = Context.getImage(deviceID);
		// If there is no image, the table stays empty, but listeners are still told to refresh.
		if(image == null) {
			fireTableDataChanged();
			return;
		}

		int rowCounter = 0;
		List<FertSite> sites = Helper.getFertSites(deviceID);
		for(FertSite site : sites) {
			int nofFerts = site.getNofValves();
			if(nofFerts > 0) {
				// Arguments are row, column, row span and column span: sites with 2 and 3 valves
				// span rows 0-1 and 2-4. This assumes getFertilizers returns nofFerts entries, the
				// same as the rows added.
				addCellSpan(new CellSpan(rowCounter,0,nofFerts,1)); 
				addCellSpan(new CellSpan(rowCounter,1,nofFerts,1)); 
				addCellSpan(new CellSpan(rowCounter,2,nofFerts,1)); 
				addCellSpan(new CellSpan(rowCounter,3,nofFerts,1));
				model.addAll(site.getFertilizers());
				rowCounter+= nofFerts;
			}
		}

		// Must come after the model is filled, because getRowCount sets the size of the style
		// table.
		styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(),getColumnCount());

		fireTableDataChanged();
	}

	@Override
	public boolean isCellSpanOn() {
		return true;
	}

	@Override
	public Class<?> getCellClassAt(final int row,final int col) {
		switch(col) {
		case 1: return String.class;
		case 2: return String.class;
		case 3: return Object[].class;
		case 4: return String.class;
		case 5: return String.class;
		case 6: return String.class;
		case 7: return Float.class;
		case 8: return Long.class;
		case 9: return Float.class;
		default: return null;
		}
	}

	@Override
	public ConverterContext getConverterContextAt(final int row,final int col) {
		switch(col) {
		case 3: return new ConverterContext("EnumConverter",getPossibleValues(row, col));
		case 7: return PRECISION;
		default: return null;
		}
	}

	@Override
	public EditorContext getEditorContextAt(final int row,final int col) {
		return col == 3 ? EnumsEditorContext.CONTEXT : null;
	}

	private Object[] getPossibleValues(final int row,final int col) {
		return col == 3 ? FertSiteNoFert.values() : null;
	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public int getRowCount() {
		return model == null ? 0 : model.size();
	}

	@Override
	public boolean isCellEditable(final int row,final int col) {
		// Site columns 1 and 3 can be edited from any row of a span, and the edit changes the site
		// shared by all its rows.
		return !readOnly && 
				(col == 1 || //name
				 col == 3 || //no-fert
				 col == 5 || //name
				 col == 7 || //ratio
				 col == 8 || //shortest
				 col == 9);  //max-flow
	}

	@Override
	public Object getValueAt(final int row,final int col) {
		Fertilizer fert = model.get(row);
		if(fert == null) {
			return null;
		}
		FertSite site = fert.getFertSite();

		switch(col) {
		case 0: return Helper.id2dispay(site.getId(),false);
		case 1: return site.getName();
		case 2: return Helper.ids2Csv(site.getAssociatedLines());
		case 3: return site.getNoFertOption();
		case 4: return fert.getId().getSid();
		case 5: return fert.getName();
		case 6: return fert.getFertMeter() == null ? "No" : "Yes";
		case 7: return fert.getRatio();
		case 8: return fert.getShortestPulse();
		case 9: return fert.getMaxFlow();
		default: return null;
		}
	}

	@Override
	public void setValueAt(Object o,final int row,final int col) {
		// A null or unchanged value returns early, so no setter runs and the cell is not bolded.
		if(o == null || o.equals(getValueAt(row,col))) {
			return;
		}
		Fertilizer fert = model.get(row);
		FertSite site = fert.getFertSite();
		FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
		switch(col) {
		// The casts rely on the column classes and converters supplying String, FertSiteNoFert,
		// Float or Long.
		case 1: site.setName((String)o);break;
		case 3: site.setNoFertOption((FertSiteNoFert)o);break;
		case 5: fert.setName((String)o);break;
		case 7: fert.setRatio((Float)o);break;
		case 8: fert.setShortestPulse((Long)o);break;
		case 9: fert.setMaxFlow((Float)o);break;
		}
		// Bold marks the edit until setTarget replaces the style table.
		styles.get(row,col).setFontStyle(Font.BOLD);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(final int col) {
		switch(col) {
		case 0: return i18n.getString("common.SITE");
		case 1: return i18n.getString("common.NAME");
		case 2: return i18n.getString("common.USED");
		case 3: return i18n.getFieldName(IDD.CONTAINER_FERTSITE,IDD.FERTSITE_NO_FERT_OPT);
		case 4: return i18n.denum(ObjectType.FERT);
		case 5: return i18n.getString("common.NAME");
		case 6: return i18n.denum(ObjectType.FERTMETER);
		// The unit is GP under USA metrics and LP otherwise.
		case 7: return String.format("%s (%s)",i18n.getFieldName(IDD.CONTAINER_FERT,IDD.FERT_RATIO),i18n.denum(Context.isUsaMetrics() ? Units.GP : Units.LP));		
		case 8: return i18n.getFieldName(IDD.CONTAINER_FERT,IDD.FERT_SHORTEST_PULSE);		
		case 9: return i18n.getFieldDesc(IDD.CONTAINER_FERT,IDD.FERT_MAX_FLOW);		
		default: return null;
		}
	}

	@Override
	public CellStyle getCellStyleAt(final int row,final int col) {
		return styles.get(row,col);
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	@Override
	public void selectRow(final int row) {
		BusEvents.pulse(model.get(row));
	}
}
