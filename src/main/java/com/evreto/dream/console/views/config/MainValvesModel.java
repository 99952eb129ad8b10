/*
 * Presents the main valves of the selected device's image as a table of id, name, lines used, open
 * mode and delay, and close mode and delay. The close columns appear only for a SAPIR target or
 * when the different-main-valve-delay option is on; otherwise getColumnCount cuts the table to
 * five columns. Each delay cell is editable only while its mode is not NO_DELAY, and choosing
 * NO_DELAY in setValueAt also sets that delay to 0. activate registers the event subscriptions and
 * loads through setTarget, which refills the rows and sizes the style grid.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.types.MainValveMode;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.MinuteSecConverter;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.editors.MsEditor;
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

public class MainValvesModel extends AbstractTableModel implements ConsoleModel,ContextSensitiveTableModel, StyleModel, Selectable {

  private List<MainValve> model = Lists.newArrayList();
  private Table<CellStyle> styles = new Table<CellStyle>();
  private boolean readOnly = Context.isSettingsReadOnly();
  private Localizer i18n = Context.getLocalizer();

  @Override
  public void activate(boolean activate){
    if(activate){
      AnnotationProcessor.process(this);
      setTarget(Context.getCurrentTarget());
    } else
      AnnotationProcessor.unprocess(this);
  }

  @Override
  public int getObjectRow(ID oid) {
    // Matches a valve's own id; returns -1 when no valve has it.
    for(int i=0;i<model.size();i++)
      if(model.get(i).getId().equals(oid))
        return i;
    return -1;
  }

  @Override
  @EventTopicSubscriber(topic="CHANGE_TARGET")
  public void handleTargetSelection(String topic, ID devicID){}

  @Override
  @EventTopicSubscriber(topic="MAIN_VALVE_CONSTANTS")
  public void handleStateUpdate(String topic,Object update){
    // A main-valve-constants update repaints without reloading the rows.
    this.fireTableDataChanged();
  }

  public void setTarget(ID deviceID){
    readOnly = Context.isSettingsReadOnly();
    model.clear();
    DeviceImage image = Context.getImage(deviceID);
    // With no image the rows are cleared, and the earlier style grid is kept.
    if(image==null){
      fireTableDataChanged();
      return;
    }
    this.model.addAll(image.getObjects(MainValve.class));
    // The width comes from getColumnCount, which reads the current target and option rather than
    // deviceID, so the grid is 5 or 7 columns wide.
    this.styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount());
    fireTableDataChanged();
  }

  @Override
  public Class<?> getCellClassAt(int row, int col){
    // Columns 3 and 5 are MainValveMode choices, columns 4 and 6 are delays shown as minutes and
    // seconds, and columns 1 and 2 are text.
    switch(col){
      case 1 : return String.class;
      case 2 : return String.class;
      case 3 :
      case 5 : return Object[].class;
      case 4 :
      case 6 : return Long.class;
      default:
    }
    return null;
  }

  @Override
  public ConverterContext getConverterContextAt(int row, int col){
    switch(col){
      case 3 : 
      case 5 : return new ConverterContext("EnumConverter",getPossibleValues(row, col));
      case 4 : 
      case 6 : return MinuteSecConverter.CONTEXT;
      default: return null;
    }
  }

  @Override
  public EditorContext getEditorContextAt(int row, int col){
    switch(col){
      case 3 :
      case 5 : return EnumsEditorContext.CONTEXT;
      case 4 : 
      case 6 : return MsEditor.CONTEXT;
      default: return null;
    }
  }

  private Object[] getPossibleValues(int row, int col){
    switch (col){
    // Open and close modes offer the same MainValveMode constants.
    case 3: return MainValveMode.values();
    case 5: return MainValveMode.values();
    default:return null;
    }
  }

  @Override
  public int getColumnCount(){
    // A SAPIR target always shows the close columns. Any other target shows them only when the
    // option is enabled, and five columns hide columns 5 and 6.
    if(Context.isCurrentTarget(DeviceType.SAPIR))
      return 7;
    return Helper.isOptionEnabled(IDD.DREAM_DIFF_MAIN_VALVE_DELAY) ? 7 : 5;
  }

  @Override
  public int getRowCount(){
    return model.size();
  }

  @Override
  public boolean isCellEditable(int row, int col){
    // readOnly locks every cell before the per-column rules are checked.
    if(readOnly)
      return false;
    switch(col){
    case 0:
    case 1:
    case 2:return false;
    case 3:
    case 5:return true;
    // The delay is editable only when its mode has a delay. For example, an open mode of NO_DELAY
    // locks column 4, and a close mode of NO_DELAY locks column 6.
    case 4:MainValveMode mode = model.get(row).getMode();
           return !MainValveMode.NO_DELAY.equals(mode);
    case 6:mode = model.get(row).getCloseMode();
           return !MainValveMode.NO_DELAY.equals(mode);
    default: return false;
    }
  }

  @Override
  public Object getValueAt(int row, int col){
    MainValve valve = model.get(row);
    switch(col){
    case 0  :return valve.getId().getIddIndex();
    case 1  :return valve.getName();
    // The associated lines are shown as comma-separated ids, and column 2 is never editable.
    case 2  :return Helper.ids2Csv(valve.getAssociatedLines());
    case 3  :return valve.getMode();
    case 4  :return valve.getDelay();
    case 5  :return valve.getCloseMode();
    case 6  :return valve.getCloseDelay();
      default :return null;
    }
  }

  @Override
  public void setValueAt(Object value, int row, int col){
    // A null value or an unchanged value returns early, with no topic set and no bold marking.
    if(value==null || value.equals(getValueAt(row, col)))
      return;
    MainValve valve = model.get(row);
    FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
    switch(col){
    case 1 : valve.setName((String) value);break;
    // Choosing NO_DELAY for the close mode also sets the close delay to 0, so the now-locked delay
    // cell holds 0.
    case 5 : valve.setCloseMode((MainValveMode)value);
             if(MainValveMode.NO_DELAY.equals(valve.getCloseMode()))
               valve.setCloseDelay(0L);
             break;
    // The same rule applies to the open mode and its delay.
    case 3 : valve.setMode((MainValveMode)value);
             if(MainValveMode.NO_DELAY.equals(valve.getMode()))
               valve.setDelay(0L);
             break;
    case 4 : valve.setDelay((Long) value);break;
    case 6 : valve.setCloseDelay((Long) value);break;
    default  :break;
    }
    // Only the edited cell is bolded, not a delay that was set to 0 as a side effect.
    styles.get(row, col).setFontStyle(Font.BOLD);
    this.fireTableDataChanged();
  }

  @Override
  public String getColumnName(int col){
    switch (col) {
    case 0 : return i18n.getString("common.ID");
    case 1 : return i18n.getString("common.NAME");
    case 2 : return i18n.getString("common.USED");
    case 3 : return i18n.getFieldName(IDD.CONTAINER_MV,IDD.MV_MODE);
    case 4 : return i18n.getFieldName(IDD.CONTAINER_MV,IDD.MV_DELAY);
    case 5 : return i18n.getFieldName(IDD.CONTAINER_MV,IDD.MV_CLOSE_MODE);
    case 6 : return i18n.getFieldName(IDD.CONTAINER_MV,IDD.MV_CLOSE_DELAY);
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
    // Selecting a row pulses the underlying MainValve object on the bus.
    BusEvents.pulse(model.get(row));
  }
}
