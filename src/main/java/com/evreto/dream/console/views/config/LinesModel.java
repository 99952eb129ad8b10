/*
 * Presents the lines of the selected device's image as a table whose visible columns depend on the
 * device type. A dream device shows eight logical columns; other devices show six, because
 * toColumn shifts every visible index above 0 by two and so hides the name and
 * default-water-source columns. The column metadata, values and edits go through toColumn, while
 * editability and cell styles use the visible index. activate registers the event subscriptions
 * and loads through setTarget, which sets the layout flag, the rows and the style grid, then fires
 * a structure change because the column count can differ between targets.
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
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.FlowBehavior;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.editors.HmsEditor;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Font;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class LinesModel extends AbstractTableModel implements ConsoleModel,ContextSensitiveTableModel,StyleModel,Selectable {

  private List<Line> model = Lists.newArrayList();
  private Table<CellStyle> styles = new Table<CellStyle>();
  private boolean readOnly = Context.isSettingsReadOnly();
  /**
   * Chooses the column layout. It starts true and is changed only when setTarget finds an image.
   */
  private boolean dream = true;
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
    // Matches only a line's own id; returns -1 when no line has it.
    for(int i=0;i<model.size();i++)
      if(model.get(i).getId().equals(oid))
        return i;
    return -1;
  }

  @Override
  @EventTopicSubscriber(topic="LINE_CONSTANTS")
  public void handleStateUpdate(String topic,Object update){
    // A line-constants update repaints the rows without reloading them.
    this.fireTableDataChanged();
  }

  @Override
  @EventTopicSubscriber(topic="CHANGE_TARGET")
  public void handleTargetSelection(String topic, ID devicID){}

  public void setTarget(ID deviceID){
    readOnly = Context.isSettingsReadOnly();
    this.model.clear();
    DeviceImage image = Context.getImage(deviceID);
    // With no image the rows are cleared, and the dream flag and the styles keep their earlier
    // values.
    if(image==null){
      fireTableDataChanged();
      return;
    }
    // Set before the style grid is built, because getColumnCount reads this flag.
    dream = deviceID.getDeviceType().isDream();
    // The lines are taken directly from the device image.
    this.model.addAll(image.getObjects(Line.class));
    this.styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount());
    // A structure change is needed rather than a data change, because the column count may differ
    // from the previous target's.
    fireTableStructureChanged();
  }

  @Override
  public int getColumnCount(){
    // Six visible columns map to logical 0 and 3 to 7 for a device that is not dream.
    return dream ? 8 : 6;
  }

  @Override
  public int getRowCount(){
    return model.size();
  }

  @Override
  public Class<?> getCellClassAt(int row, int col){
    // Switches on the logical column: 2 is a water-source index, 3 and 4 are delays, 5 and 6 are
    // FlowBehavior choices, and 7 is the burst limit.
    switch(toColumn(col)){
      case 1 : return String.class;
      case 2 : return Object[].class;
      case 3 : 
      case 4 : return Long.class;
      case 5 : 
      case 6 : return Object[].class;
      case 7 : return Long.class;
      default:
    }
    return null;
  }

  @Override
  public ConverterContext getConverterContextAt(int row, int col){
    switch(toColumn(col)){
      // The water-source column converts the indices from getPossibleValues, with 0 standing for
      // no source.
      case 2 : return new ConverterContext("WSConverter",getPossibleValues(row, col));
      case 5 : 
      case 6 : return new ConverterContext("EnumConverter",getPossibleValues(row, col));
      case 3 : 
      // Both flow delays use hour-minute-second conversion, paired with HmsEditor below.
      case 4 : return HourMinuteSecConverter.CONTEXT;
      default: return null;
    }
  }

  @Override
  public EditorContext getEditorContextAt(int row, int col){
    switch(toColumn(col)){
      case 2 : 
      case 5 :
      case 6 : return EnumsEditorContext.CONTEXT;
      case 3 : 
      case 4 : return HmsEditor.CONTEXT;
      default: return null;
    }
  }

  @Override
  public boolean isCellEditable(int row, int col){
    // Uses the visible index, so every column except the id column is editable unless readOnly.
    return !readOnly && col > 0;
  }

  private Object[] getPossibleValues(int row, int col){
    switch (toColumn(col)){
    case 2:
      // Reads the current image rather than the one loaded in setTarget. The list starts with 0
      // and then adds each water source's index; for example, sources 1 and 3 give [0, 1, 3], in
      // the set's iteration order.
      final DeviceImage image = Context.getImage();
      Set<ID> ids = image.getObjectIDs(ObjectType.WATERSOURCE);
      List<Integer> list = Lists.newArrayList(0);
      for(ID id:ids)
        list.add(id.getIddIndex());
      return list.toArray();
    case 5: return FlowBehavior.values();
    case 6: return FlowBehavior.values();
    default: return null;
    }
  }

  @Override
  public Object getValueAt(int row, int col){
    Line line = model.get(row);
    switch(toColumn(col)){
      case 0  :return line.getId().getIddIndex();
      case 1  :return line.getName();
      case 2  :WaterSource ws = Helper.getDefaultWaterSource(line);
               // Returns 0 when the line has no default water source, which matches the leading 0
               // option.
               return ws!=null ? ws.getId().getIddIndex() : 0;
      case 3  :return line.getLowFlowDelay();
      case 4  :return line.getHighFlowDelay();
      case 5  :return line.getLowFlowBehavior();
      case 6  :return line.getHighFlowBehavior();
      case 7  :return line.getBurstLimit();
      default :return null;
    }
  }

  @Override
  public void setValueAt(Object value, int row, int col){
    // The logical column drives the setter switch, while getValueAt and the style lookup still
    // take the visible index.
    int theColumn = toColumn(col);
    if(value==null || value.equals(getValueAt(row, col)))
      return;
    Line line = model.get(row);
    FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
    switch(theColumn){
    case 1 : line.setName((String) value);break;
    // Cast to Integer because the offered choices are the Integer indices from getPossibleValues.
    case 2 : line.setDefaultWaterSource((Integer) value);break;
    case 3 : line.setLowFlowDelay((Long) value);break;
    case 4 : line.setHighFlowDelay((Long) value);break;
    case 5 : line.setLowFlowBehavior( (FlowBehavior)value);break;
    case 6 : line.setHighFlowBehavior((FlowBehavior)value);break;
    case 7 : line.setBurstLimit((Long) value);break;
    default  : break;
    }
    // The style is keyed by the visible column, matching getCellStyleAt.
    styles.get(row, col).setFontStyle(Font.BOLD);
    this.fireTableDataChanged();
  }

  @Override
  public String getColumnName(int col){
    switch (toColumn(col)) {
      case 0 : return i18n.getString("common.ID");
      case 1 : return i18n.getString("common.NAME");
      case 2 : return i18n.getFieldName(IDD.CONTAINER_LINE,IDD.LINE_DEFAULT_WATER_SOURCE);
      case 3 : return i18n.getFieldName(IDD.CONTAINER_LINE,IDD.LINE_LOW_FLOW_RESP);
      case 4 : return i18n.getFieldName(IDD.CONTAINER_LINE,IDD.LINE_HIGH_FLOW_RESP);
      case 5 : return i18n.getFieldName(IDD.CONTAINER_LINE,IDD.LINE_LOW_FLOW_OPT);
      case 6 : return i18n.getFieldName(IDD.CONTAINER_LINE,IDD.LINE_HIGH_FLOW_OPT);
      case 7 : return i18n.getFieldName(IDD.CONTAINER_LINE,IDD.LINE_BURST_LIMIT);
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
    // Publishes the Line directly on the OBJECT_SELECTED topic.
    EventBus.publish(Topics.OBJECT_SELECTED.name(),model.get(row));
  }

  private int toColumn(int column){
    // For example, when the device is not dream, visible column 1 becomes 3 (low-flow delay) and
    // visible column 5 becomes 7 (burst limit).
    if(dream || column==0)
      return column;
    return column+2;
  }
}
