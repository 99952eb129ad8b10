/*
 * Table model listing the fertilizers of the target device's fertigation sites that have an
 * EcphUnit, one row per fertilizer, with the site and line columns merged across each site's rows.
 * activate(true) subscribes the annotated event handlers and loads the current target through
 * setTarget. setTarget rebuilds the row list, the cell spans and a per-cell style table together,
 * and these three must stay in step by row index. Edits go straight into the Fertilizer objects
 * and mark the edited cell bold. The panel reads the selected row's unit through getEcphUnit.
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
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.EcphUnit;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.types.FertInjectorMode;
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

public class PhecFertilizersModel extends DefaultSpanTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel, Selectable {


	public PhecFertilizersModel()
	{
		// Field initializers have already run here, so the row list exists when setTarget fills
		// it; the model is live as soon as it is constructed.
		activate(true);
	}

	/**
	 * Read the specs from the (mini) device image and refresh the model
	 */
	@Override
	public void activate(boolean activate) {
		if (activate) {
			// Registers the annotated handleStateUpdate and handleTargetSelection subscriptions
			// with the event bus; unprocess below removes them, so a deactivated model stops
			// refreshing on PHEC_CONSTANTS.
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		}
		else {
			AnnotationProcessor.unprocess(this);
		}
	}

	@Override
	public int getObjectRow(ID oid){
		// Linear scan by id that returns the first matching row, or -1 when the id is not shown.
		for (int i = 0; i < model.size(); i++) {
			if (model.get(i).getId().equals(oid)) {
				return i;
			}
		}
		return -1;
	}

	public EcphUnit getEcphUnit(int row) {
		// Out-of-range rows, including -1 from a table with no selection, give null so callers can
		// skip the property pane.
		if (row < 0 || row >= model.size())
			return null;
		Fertilizer fert = model.get(row);
		if (fert == null)
			return null;
		return fert.getFertSite().getEcphUnit();
	}

	@EventTopicSubscriber(topic = "PHEC_CONSTANTS")
	@Override
	public void handleStateUpdate(String inTopic, Object o) {
		// A full data change repaints every cell and picks up values changed elsewhere, without
		// reloading rows or spans.
		fireTableDataChanged();
	}


	@Override
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String inTopic, ID target) {
		// do nothing - ignore event and get new target locally
	}

	public void setTarget(ID deviceId) {

		// Re-read on every target switch so editing follows the current read-only setting.
		readOnly = Context.isSettingsReadOnly();

		model.clear();
		// Rows and spans are cleared together; stale spans would otherwise merge cells of the new
		// row set.
		removeAllCellSpans();

		DeviceImage image = Context.getImage(deviceId);
		// Because clearing happens before this check, a device without an image shows an empty
		// table rather than the previous device's rows.
		if (image == null) { 			// no image is available
			fireTableDataChanged();
			return;
		}
		int rowCounter = 0;

		// Fertigation
		List<FertSite> sites = Helper.getFertSites(deviceId);
		for (FertSite site : sites) {
			// Sites without an EcphUnit or without valves add no rows, so every row's site has a
			// unit for getEcphUnit.
			if (site.getEcphUnit() == null) continue;
			int nofFerts = site.getNofValves();
			if (nofFerts == 0) continue;

			// Columns 0 and 1 (site and lines) are merged over the site's rows. For example, sites
			// with 3 and 2 valves give spans over rows 0-2 and 3-4. Row indices line up only while
			// getFertilizers returns getNofValves entries.
			addCellSpan(new CellSpan(rowCounter, 0, nofFerts, 1));
			addCellSpan(new CellSpan(rowCounter, 1, nofFerts, 1));
			model.addAll(site.getFertilizers());
			rowCounter += nofFerts;
		}

		// Styles are built after all rows are added, giving one style per cell; bold marks from
		// earlier edits are dropped here.
		styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount());
		fireTableDataChanged();
	}

	@Override
	public boolean isCellSpanOn() {
		return true;
	}

	@Override
	public Class<?> getCellClassAt(int row, int col) {
		// Column 3 is handled as a Float and column 4 as an enum choice; the other columns use
		// default handling.
		switch (col) {
		case 3:
			return Float.class;
		case 4:
			return Object[].class;
		default:
			return null;
		}
	}


	@Override
	public com.jidesoft.converter.ConverterContext getConverterContextAt(int row, int col) {

		// The injector-mode column gets an enum converter that carries every FertInjectorMode
		// value as its choices.
		return col == 4
				? new ConverterContext("EnumConverter", getPossibleValues(row, col))
				: null;
	}
	
	public EditorContext getEditorContextAt(int row, int col) {
		return col == 4 ? EnumsEditorContext.CONTEXT : null;
	}

	private Object[] getPossibleValues(int row, int col) {
		return col == 4
				? FertInjectorMode.values()
				: null;
	}
	
	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public int getRowCount() {
		if (model == null)
			return 0;
		else
			return model.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only column 4 (injector mode) is editable, and no column is editable when settings are
		// read-only.
		return readOnly ? false : col > 3;
	}

	@Override
	public Object getValueAt(int row, int col) {
		Fertilizer fert = model.get(row);
		if (fert == null) return null;
		FertSite site = fert.getFertSite();
		switch (col) {
		case 0:
			return site.getDisplayString();
		case 1:
			return Helper.ids2DisplayCsv(site.getAssociatedLines(), false);
		case 2:
			// Positions are zero-based but shown one-based, so position 0 reads as 1.
			return fert.getPosition() + 1;
		case 3:
			return fert.getNominalFlow();
		case 4:
			return fert.getInjectorMode();
		default:
			return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Null or unchanged values are ignored, so picking the same mode again neither changes the
		// fertilizer nor marks the cell bold.
		if (value == null || value.equals(getValueAt(row, col)))
			return;
		
		Fertilizer fert = model.get(row);
		// The topic is set before the setter runs, so it is already in place when the Fertilizer
		// is changed.
		FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
		switch (col) {
		case 3:
			fert.setNominalFlow((Float) value);
			break;
		case 4:
			fert.setInjectorMode((FertInjectorMode)value);
			break;
		default:
			break;
		}
		// Bold marks the cell as edited until the next setTarget rebuilds the style table.
		styles.get(row, col).setFontStyle(Font.BOLD);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return i18n.getString("common.SITE");
		case 1:
			return i18n.getString("common.USED");
		case 2:
			return i18n.denum(ObjectType.FERT);
		case 3:  
			return i18n.getFieldName(IDD.CONTAINER_ECPH, IDD.ECPH_NOMINAL_FLOW) + " " + Helper.getFlowUnits(false);
		case 4: 
			return i18n.getFieldName(IDD.CONTAINER_ECPH, IDD.ECPH_INJECTOR_MODE);
		default:
			return null;
		}
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		return styles.get(row, col);
	}
	
	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	@Override
	public void selectRow(int row) {
		// Hands the row's Fertilizer to BusEvents.pulse; the panel calls this after showing that
		// row's unit.
		BusEvents.pulse(model.get(row));
	}


	/* ********** private section ********** */

	private List<Fertilizer> model = Lists.newArrayList(); 						// the model
	private Table<CellStyle> styles = new Table<CellStyle>();
	private boolean 	readOnly = Context.isSettingsReadOnly();
	private Localizer i18n = Context.getLocalizer();
}
