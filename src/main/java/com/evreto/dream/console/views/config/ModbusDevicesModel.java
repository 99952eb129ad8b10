/*
 * Backs a six-column editable table of Modbus devices read from the current target's device image.
 * setTarget rebuilds the row list, the candidate IDs for associated objects and each device's
 * analog-value IDs, then creates per-cell styles sized to the new rows. Reads and edits go
 * straight to the ModbusDevice objects, and columns 3 and 5 turn stored type and index values into
 * IDs through Context. Activation subscribes the annotated event handlers, and each edited cell is
 * shown bold until setTarget rebuilds the styles.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.converter.ConverterContext;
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
import com.evreto.controllers.dream.model.ModbusDevice;
import com.evreto.controllers.dream.types.ModbusDeviceFunction;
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
import com.evreto.server.core.DeviceObject;

import java.awt.Font;
import java.util.List;
import java.util.Map;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ModbusDevicesModel extends DefaultSpanTableModel implements ConsoleModel, ContextSensitiveTableModel,
    StyleModel, Selectable {

  private List<ModbusDevice>    model      = Lists.newArrayList();
  private List<ID>              associable = Lists.newArrayList();
  /**
   * Per-device analog-value IDs offered as choices in column 5, filled only in setTarget.
   */
  private Map<ModbusDevice, List<ID>> anaouts    = Maps.newHashMap();
  private Table<CellStyle>      styles     = new Table<>();
  /**
   * Re-read on every setTarget, so a change to the read-only setting takes effect only when the
   * target is reloaded.
   */
  private boolean               readOnly   = Context.isSettingsReadOnly();
  private Localizer             i18n       = Context.getLocalizer();

  @Override
  public void activate(boolean activate) {
    // Activation subscribes the annotated handlers and loads the current target; deactivation
    // unsubscribes so no bus events reach a hidden table.
    if (activate) {
      AnnotationProcessor.process(this);
      setTarget(Context.getCurrentTarget());
    } else {
      AnnotationProcessor.unprocess(this);
    }
  }

  @Override
  public int getObjectRow(ID oid) {
    // Linear search by ID; returns -1 when the ID is not a listed device, and the panel's
    // selectObject passes that value on to the table.
    for (int i = 0; i < model.size(); i++) {
      if (model.get(i).getId().equals(oid)) { return i; }
    }

    return -1;
  }

  @Override
  @EventTopicSubscriber(topic = "MODBUSDEV_CONSTANTS")
  public void handleStateUpdate(String topic, Object value) {
    // Only repaints; rows and choice lists are not rebuilt, so values are re-read from the same
    // device objects.
    fireTableDataChanged();
  }

  @SuppressWarnings("unused")
  @Override
  @EventTopicSubscriber(topic = "CHANGE_TARGET")
  public void handleTargetSelection(String topic, ID deviceID) {
  }

  public void setTarget(ID deviceID) {
    readOnly = Context.isSettingsReadOnly();
    // All three collections are cleared first so entries from a previous target never mix with the
    // new one.
    model.clear();
    associable.clear();
    anaouts.clear();
    DeviceImage image = Context.getImage(deviceID);
    if (image == null) {
      fireTableDataChanged();
      return;
    }

    // Only these five object types can be associated, and the order of these calls is the order
    // the column 3 choices appear in.
    associable.addAll(image.getObjectIDs(ObjectType.WATERSOURCE));
    associable.addAll(image.getObjectIDs(ObjectType.PUMP));
    associable.addAll(image.getObjectIDs(ObjectType.MAINVALVE));
    associable.addAll(image.getObjectIDs(ObjectType.FERT));
    associable.addAll(image.getObjectIDs(ObjectType.WATERMETER));
    
    for (ModbusDevice mbu : image.getObjects(ModbusDevice.class)) {
      anaouts.put(mbu, Helper.getMbuObjectIDs(mbu, ObjectType.AVALUE));
      model.add(mbu);
    }
    
    // Built after the rows are added because getRowCount reads the model; setValueAt and
    // getCellStyleAt index this table by row and column.
    styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount());
    fireTableDataChanged();
  }

  public boolean isCellSpanOn() {
    return false;
  }

  public Class<?> getCellClassAt(int row, int col) {
    switch (col) {
    case 1:
    case 2:
      return String.class;
    case 3:
    case 5:
      return ID[].class;
    case 4:
      return Object[].class;
    }

    return null;
  }

  @Override
  public ConverterContext getConverterContextAt(int row, int col) {
    switch (col) {
    case 3:
    case 5:
      // Both columns get their full list of choices for the row, rebuilt on every call.
      return new ConverterContext("display", getPossibleValues(row, col));
    case 4:
      return new ConverterContext("EnumConverter", getPossibleValues(row, col));
    }
    return null;
  }

  private Object[] getPossibleValues(int row, int col) {
    ModbusDevice mbu = model.get(row);
    if (mbu == null) { return null; }

    switch (col) {
    case 3:
      return getPossibleAssociables().toArray();
    case 4:
      return ModbusDeviceFunction.values();
    case 5:
      return getPossibleAnaouts(mbu).toArray();
    }

    return null;
  }

  private List<ID> getPossibleAssociables() {
    List<ID> ids = Lists.newArrayList();
    // The list always has one more entry than associable; for example, three associable objects
    // give four choices, with ID(0, 0) first.
    ids.add(0, new ID(0, 0));
    ids.addAll(associable);
    return ids;
  }
  
  private List<ID> getPossibleAnaouts(ModbusDevice mbu) {
    List<ID> ids = Lists.newArrayList();
    ids.add(0, new ID(0, 0));
    // A device with no map entry gets only the ID(0, 0) choice.
    ids.addAll(anaouts.getOrDefault(mbu, Lists.<ID>newArrayList()));
    return ids;
  }

  public EditorContext getEditorContextAt(int row, int col) {
    switch (col) {
    case 3:
    case 5:
      return new EditorContext("Ids");
    case 4:
      return EnumsEditorContext.CONTEXT;
    }

    return null;
  }

  @Override
  public int getColumnCount() {
    return 6;
  }

  @Override
  public int getRowCount() {
    if (model == null) { return 0; }
    return model.size();
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    // Read-only mode blocks every cell; otherwise columns 0 and 2 are never editable.
    if (readOnly) { return false; }
    ModbusDevice mbu = model.get(row);
    switch (col) {
    case 1:
    case 3:
    case 5:
      return true;
    case 4:
      // The function cell is editable only when the device's associated object type supports a
      // Modbus function.
      return ObjectType.hasModbusFunction(mbu.getAssosiatedObjectType());
    default:
      return false;
    }
  }

  @Override
  public Object getValueAt(int row, int col) {
    ModbusDevice mbu = model.get(row);
    if (mbu == null) { return null; }

    switch (col) {
    case 0:
      // Shows only the IDD index of the device's ID, not the full ID.
      return mbu.getId().getIddIndex();
    case 1:
      return mbu.getName();
    case 2:
      return mbu.getDescription();
    case 3:
      return getAssociatedObjectId(mbu);
    case 4:
      return mbu.getFunction();
    case 5:
      return getAnalogOutId(mbu);
    }

    return null;
  }

  private ID getAssociatedObjectId(ModbusDevice mbu) {
    // Looks up the object by its container and index through Context; returns null when no such
    // object exists.
    int container = mbu.getAssosiatedObjectType().toIDD();
    int index = mbu.getAssosiatedObjectIndex();
    DeviceObject associated = Context.getObject(container, index);
    return associated == null ? null : associated.getId();
  }

  private ID getAnalogOutId(ModbusDevice mbu) {
    DeviceObject object = Context.getObject(ObjectType.AVALUE.toIDD(), mbu.getAnaoutIndex());
    return object == null ? null : object.getId();
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    // Null and unchanged values return early, so a no-op edit neither sets the notifier topic nor
    // marks the cell bold.
    if (value == null || value.equals(getValueAt(row, col))) { return; }
    ModbusDevice mbu = model.get(row);

    // Set ahead of the switch so the topic is already in place when any of the setters below runs.
    FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
    switch (col) {
    case 1:
      mbu.setName((String) value);
      break;
    case 3:
      setAssociatedObjectId(mbu, (ID) value);
      break;
    case 4:
      mbu.setFunction((ModbusDeviceFunction) value);
      break;
    case 5:
      setAnalogOutId(mbu, (ID) value);
      break;
    }

    // The bold mark stays until setTarget replaces the styles table.
    styles.get(row, col).setFontStyle(Font.BOLD);
    fireTableDataChanged();
  }

  private void setAssociatedObjectId(ModbusDevice mbu, ID id) {
    // A null id stores UNKNOWN with index 0; any new association also resets the function to NONE,
    // so column 4 has to be chosen again after column 3 changes.
    mbu.setAssosiatedObjectType(id == null ? ObjectType.UNKNOWN : id.getType());
    mbu.setAssosiatedObjectIndex(id == null ? 0 : id.getIddIndex());
    mbu.setFunction(ModbusDeviceFunction.NONE);    
  }

  private void setAnalogOutId(ModbusDevice mbu, ID id) {
    // Only the index is stored; getAnalogOutId resolves it back against AVALUE objects, and a null
    // id stores index 0.
    mbu.setAnaoutIndex(id == null ? 0 : id.getIddIndex());
  }

  @Override
  public String getColumnName(int col) {
    switch (col) {
    case 0:
      return i18n.getString("common.ID");
    case 1:
      return i18n.getString("common.NAME");
    case 2:
      return i18n.getString("common.MODEL");
    case 3:
      return i18n.getString("common.ASSOCIATED");
    case 4:
      return i18n.getFieldName(IDD.CONTAINER_MODBUSDEV, IDD.MODBUSDEV_FUNC);
    case 5:
      return i18n.getFieldName(IDD.CONTAINER_MODBUSDEV, IDD.MODBUSDEV_ANAOUT);
    }

    return null;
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
    // Publishes the selected device on the event bus as a DeviceObject.
    BusEvents.pulse((DeviceObject) model.get(row));
  }
}
