/*
 * Presents the filter sites of the selected device as a six-column Swing table, with per-cell JIDE
 * converters, editors and styles. activate(true) subscribes the annotated handlers to the event
 * bus and loads rows through setTarget; activate(false) removes the subscriptions. setTarget
 * rebuilds the row list and the style grid together, so both have the same number of rows. An edit
 * goes through setValueAt, which writes into the FilterSite object, bolds that cell and repaints
 * the table. The subscribed topics only repaint; they do not reload rows.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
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
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.types.FilterSiteMode;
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

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class FiltersModel extends AbstractTableModel implements ConsoleModel,ContextSensitiveTableModel,StyleModel, Selectable {

  /**
   * Rows in display order: table row i shows model.get(i). The list is cleared and refilled by
   * setTarget.
   */
  private List<FilterSite> model = Lists.newArrayList();
  /**
   * Per-cell styles, one per row and column. The grid is replaced only when setTarget finds an
   * image, so it can be left sized for an earlier target.
   */
  private Table<CellStyle> styles = new Table<CellStyle>();
  /**
   * Read when the model is built and again on each setTarget, so a change to the read-only setting
   * shows only after the next retarget.
   */
  private boolean readOnly = Context.isSettingsReadOnly();
  private Localizer i18n = Context.getLocalizer();

  @Override
  public void activate(boolean activate){
    if(activate){
      // Subscribes the @EventTopicSubscriber methods before loading, then shows the current
      // target's sites.
      AnnotationProcessor.process(this);
      setTarget(Context.getCurrentTarget());
    } else
      AnnotationProcessor.unprocess(this);
  }

  @Override
  public int getObjectRow(ID oid) {
    // Matches either the site's own id or any filter id held by the site, so a filter id returns
    // the row of its site. The first match wins, and -1 means no row.
    for(int i=0;i<model.size();i++){
      FilterSite site = model.get(i);
      if(oid.isTypeOf(ObjectType.FILTERSITE) && site.getId().equals(oid))
        return i;
      if(oid.isTypeOf(ObjectType.FILTER) && site.getFilterIDs().contains(oid))
        return i;
    }
    return -1;
  }

  @Override
  @EventTopicSubscriber(topic="FILTER_CONSTANTS")
  public void handleStateUpdate(String topic,Object update){
    // Any filter-constants update repaints every row without reloading the site list.
    this.fireTableDataChanged();
  }

  @Override
  @EventTopicSubscriber(topic="CHANGE_TARGET")
  public void handleTargetSelection(String topic, ID devicID){}

  /*
   * Forced update of model
   */
  @EventTopicSubscriber(topic="VIEW_UPDATE_CONSTANTS")
  public void handleUpdates(String topic, ID target){
    fireTableDataChanged();
  }

  public void setTarget(ID deviceID){
    readOnly = Context.isSettingsReadOnly();
    this.model.clear();
    DeviceImage image = Context.getImage(deviceID);
    // With no image the table becomes empty, but the style grid is not rebuilt.
    if(image==null){
      fireTableDataChanged();
      return;
    }
    // Sites come from Helper for this device id rather than directly from the image.
    this.model.addAll(Helper.getFilterSites(deviceID));
    // Built after the rows are added, so getRowCount already gives the new row count.
    this.styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount());
    fireTableDataChanged();
  }

  @Override
  public int getColumnCount(){
    return 6;
  }

  @Override
  public int getRowCount(){
    return model.size();
  }

  @Override
  public Class<?> getCellClassAt(int row, int col){
    switch(col){
      // Columns 3 and 4 are numeric, column 5 is an enum picked from a list, and the other columns
      // return null.
      case 3: return Long.class;
      case 4: return Long.class;
      case 5: return Object[].class;
      default:
    }
    return null;
  }

  @Override
  public ConverterContext getConverterContextAt(int row, int col){
    switch(col){
      // The mode column offers every FilterSiteMode constant through the enum converter.
      case 5: return new ConverterContext("EnumConverter",getPossibleValues(row, col));
      default: return null;
    }
  }

  @Override
  public EditorContext getEditorContextAt(int row, int col){
    switch(col){
      case 5 : return EnumsEditorContext.CONTEXT;
      default : return null;
    }
  }

  private Object[] getPossibleValues(int row, int col){
    switch (col){
    case 5:return FilterSiteMode.values();
    default:return null;
    }
  }

  @Override
  public boolean isCellEditable(int row, int col){
    // Column 0 (site id) and column 2 (the list of lines that use the site) are never editable,
    // and readOnly locks all columns.
    return !readOnly && col!=0 && col!=2;
  }

  @Override
  public Object getValueAt(int row, int col){
    FilterSite site = model.get(row);
    switch(col){
      case 0  :return Helper.id2dispay(site.getId(),false);
      case 1  :return site.getName();
      case 2  :return Helper.ids2Csv(site.getAssociatedLines());
      case 3  :return site.getDpDelay();
      case 4  :return site.getMaxLoops();
      case 5  :return site.getMode();
      default :return null;
    }
  }

  @Override
  public void setValueAt(Object value, int row, int col){
    // A null value or an unchanged value returns early, with no topic set and no bold marking. For
    // example, retyping the same name leaves the cell plain.
    if(value==null || value.equals(getValueAt(row, col)))
      return;
    FilterSite site = model.get(row);
    // The notifier topic is set before any setter below runs.
    FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
    switch(col){
    case 1 : site.setName((String) value);break;
    case 3 : site.setDpDelay((Long) value);break;
    case 4 : site.setMaxLoops((Long) value);break;
    case 5 : site.setMode((FilterSiteMode) value);break;
    }
    // Marks the edited cell bold; it stays bold until setTarget rebuilds the style grid.
    styles.get(row, col).setFontStyle(Font.BOLD);
    this.fireTableDataChanged();
  }

  @Override
  public String getColumnName(int col){
    switch (col) {
      case 0 : return i18n.getString("common.SITE");
      case 1 : return i18n.getString("common.NAME");
      case 2 : return i18n.getString("common.USED");
      case 3 : return i18n.getFieldName(IDD.CONTAINER_FILTERSITE,IDD.FILTERSITE_DP_DELAY);
      case 4 : return i18n.getFieldName(IDD.CONTAINER_FILTERSITE,IDD.FILTERSITE_LOOP_LIMITS);
      case 5 : return i18n.getFieldName(IDD.CONTAINER_FILTERSITE,IDD.FILTERSITE_MODE);
      default: return null;
    }
  }

  @Override
  public CellStyle getCellStyleAt(int row, int col){
    return styles.get(row, col);
  }

  @Override
  public boolean isCellStyleOn(){
    return true;
  }

  @Override
  public void selectRow(int row){
    // Selecting a row pulses the underlying FilterSite object on the bus.
    BusEvents.pulse(model.get(row));
  }
}
