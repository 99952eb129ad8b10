/*
 * Presents the analog sensors of the current target device as an editable table of 8 columns, or
 * 10 when the device type reports isSapir(), with a style for each cell. activate subscribes the
 * model to the event bus and loads the target through setTarget, which refills the sensor list,
 * rebuilds the styles and fires a structure change. Edits typed into cells and edits pushed by
 * updateDatasource and updateDatasourse from the panel both go through setValueAt, which writes
 * the Sensor, marks the cell bold and refreshes the table. Rows with isDavis() or isVirtual() get
 * their own colours and narrower editing rules.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.SensorBase;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.models.PesslSensorModel;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.events.StateUpdateEvent;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class SensorsModel extends AbstractTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel, Selectable {

  /**
   * Row i of the table is model.get(i); the order comes from the device image and is kept until
   * the next setTarget.
   */
  private List<Sensor> model = Lists.newArrayList();
  /**
   * Holds one CellStyle per row and column; initStyles rebuilds it whenever the sensor list is
   * reloaded, so its size matches the table.
   */
  private Table<CellStyle> styles = new Table<>();
  /**
   * Cached so that isCellEditable and updateStyles agree; refreshed on each setTarget.
   */
  private boolean readOnly = Context.isSettingsReadOnly();
  /**
   * When true the table gains columns 8 and 9 for reading delay and reading rate.
   */
  private boolean sapir;

  private Localizer i18n = Context.getLocalizer();

  /**
   * Subscribing before setTarget means target changes that arrive after activation reach
   * handleTargetSelection; deactivating removes the subscriptions but leaves the loaded rows in
   * place.
   */
  @Override
  public void activate(boolean activate) {
    if (activate) {
      AnnotationProcessor.process(this);
      setTarget(Context.getCurrentTarget());
    } else
      AnnotationProcessor.unprocess(this);
  }

  @Override
  public int getObjectRow(ID oid) {
    for (int i = 0; i < model.size(); i++) {
      if (model.get(i).getId().equals(oid))
        return i;
    }
    return -1;
  }

  @EventTopicSubscriber(topic = "SENSOR_CONSTANTS")
  @Override
  public void handleStateUpdate(String topic, Object event) {
    // Field 105 updates need no table refresh
    if (event instanceof StateUpdateEvent && ((StateUpdateEvent) event).getFieldIndex() == IDD.ANALOG_VALUE)
      return;
    // Any other event on this topic only repaints the table; the sensor list itself is not
    // reloaded.
    fireTableDataChanged();
  }

  @EventTopicSubscriber(topic = "CHANGE_TARGET")
  @Override
  public void handleTargetSelection(String topic, ID id) {
    setTarget(id);
  }

  @SuppressWarnings("boxing")
  public Sensor getSensor(int row) {
    // Out-of-range rows, including -1 from getObjectRow, yield null instead of an exception.
    return (row >= 0 && row < model.size()) ? model.get(row) : null;
  }

  /**
   * Applies a sensor picked in the datasource dialog to one model row, writing each column through
   * setValueAt so every change is bolded and published. Rows past the end and isDavis() rows are
   * ignored. With psensor null the row is reset: the name goes back to its display string, the
   * type to UNKNOWN, the units to NONE, the datasource to empty and the range to 0 to 0.
   */
  public void updateDatasourse(int row, PesslSensorModel psensor) {
    if (row >= model.size() || model.get(row).isDavis())
      return;
    if (psensor == null) {
      setValueAt(model.get(row).getDisplayString(), row, 1);
      setValueAt(SensorType.UNKNOWN, row, 2);
      setValueAt(Units.NONE, row, 3);
      setValueAt("", row, 4);
      setValueAt(0F, row, 6);
      setValueAt(0F, row, 7);
      return;
    }
    SensorType type = psensor.getSensorType();
    setValueAt(i18n.denum(type), row, 1);
    setValueAt(type, row, 2);
    // Evapotranspiration switches to inches when the context uses USA metrics; every other type
    // keeps the units reported by the picked sensor.
    setValueAt(type.equals(SensorType.EVAPOTRANSPIRATION) && Context.isUsaMetrics() ? Units.INCH : psensor.getSensorUnits(), row, 3);
    setValueAt(psensor.getDatasource(), row, 4);
    // Minimum and maximum come from the type's default range pair and replace whatever range the
    // row had.
    setValueAt(type.toDefaultRanges().getFirst(), row, 6);
    setValueAt(type.toDefaultRanges().getSecond(), row, 7);
  }

  public void updateDatasource(int row, String source) {
    if (row >= model.size() || model.get(row).isDavis())
      return;
    // A null source clears the field only for virtual sensors; for any other sensor setValueAt
    // drops the null value, so the row is left as it is.
    if (source == null && model.get(row).isVirtual())
      setValueAt("", row, 4);
    else
      setValueAt(source, row, 4);
  }

  /**
   * Order matters: readOnly and sapir are read first because the column count and the cell
   * editability used by initStyles depend on them. With no image the list stays empty and only the
   * structure change is fired.
   */
  public void setTarget(ID deviceID) {
    readOnly = Context.isSettingsReadOnly();
    sapir = Context.getDeviceType().isSapir();
    model.clear();
    DeviceImage image = Context.getImage(deviceID);
    if (image == null) {
      fireTableStructureChanged();
      return;
    }
    model.addAll(image.getObjects(Sensor.class));
    initStyles();
    fireTableStructureChanged();
  }

  /**
   * Starts from default styles sized to the current rows and columns, then applies the styling for
   * each row.
   */
  private void initStyles() {
    CellStyles cellStyles = Context.getBean(CellStyles.class);
    styles = cellStyles.makeDefaultTableStyles(getRowCount(), getColumnCount());
    for (int row = 0; row < model.size(); row++)
      updateStyles(row);
  }

  /**
   * Non-editable cells are drawn grey and italic, and the background marks the kind of row: blue
   * for isDavis(), green for isVirtual(), white otherwise. Because it calls isCellEditable, it
   * depends on readOnly being current.
   */
  private void updateStyles(int row) {
    Sensor sensor = getSensor(row);
    for (int col = 0, columns = getColumnCount(); col < columns; col++) {
      CellStyle style = styles.get(row, col);
      if (!isCellEditable(row, col)) {
        style.setFontStyle(Font.ITALIC);
        style.setForeground(Color.GRAY);
      }
      if (sensor.isDavis())
        style.setBackground(Colors.B_BLUE1);
      else if (sensor.isVirtual())
        style.setBackground(Colors.B_GREEN1);
      else
        style.setBackground(Color.WHITE);
    }
  }

  @Override
  public int getColumnCount() {
    return sapir ? 10 : 8;
  }

  @Override
  public int getRowCount() {
    return model.size();
  }

  /**
   * Enum columns 2, 3 and 5 report Object[] so they pair with the EnumConverter and
   * EnumsEditorContext returned below; min and max are Float and delay and rate are Long, matching
   * the casts in setValueAt.
   */
  @Override
  public Class<?> getCellClassAt(int row, int col) {
    switch (col) {
      case 1:
        return String.class;
      case 2:
      case 3:
        return Object[].class;
      case 6:
      case 7:
        return Float.class;
      case 4:
        return String.class;
      case 5:
        return Object[].class;
      case 8:
      case 9:
        return Long.class;
    }
    return null;
  }

  @Override
  public ConverterContext getConverterContextAt(int row, int col) {
    switch (col) {
      case 2:
      case 3:
      case 5:
        // The converter is given the allowed values for the column, built by getPossibleValues.
        return new ConverterContext("EnumConverter", getPossibleValues(row, col));
    }
    return null;
  }

  @Override
  public EditorContext getEditorContextAt(int row, int col) {
    switch (col) {
      case 2:
      case 3:
      case 5:
        return EnumsEditorContext.CONTEXT;
    }
    return null;
  }

  private Object[] getPossibleValues(int row, int col) {
    switch (col) {
      case 2:
        return SensorType.sortedValues().toArray();
      case 3:
        return Units.getSensorUnits().toArray();
      case 5:
        return SensorBase.values();
    }
    return null;
  }

  /**
   * Column 0 (the index) and column 4 (the datasource) are never editable in the grid; the
   * datasource changes only through updateDatasource and updateDatasourse calling setValueAt
   * directly. Every cell is locked while settings are read-only.
   */
  @Override
  public boolean isCellEditable(int row, int col) {
    if (readOnly || col == 0 || col == 4)
      return false;
    Sensor sensor = model.get(row);
    switch (col) {
      case 0:
        return false;
      case 1:
        return true;
      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
        // isDavis() rows keep their name editable but their type, units and range fixed.
        return !sensor.isDavis();
      case 5:
        // Base, delay and rate apply only to sensors that are neither virtual nor isDavis().
        return !sensor.isVirtual() && !sensor.isDavis();
      case 8:
      case 9:
        return !sensor.isVirtual() && !sensor.isDavis();
    }
    return false;
  }

  @Override
  public Object getValueAt(int row, int col) {
    if (row < 0)
      return null;
    Sensor sensor = model.get(row);
    switch (col) {
      case 0:
        return sensor.getId().getIddIndex();
      case 1:
        return sensor.getName();
      case 2:
        return sensor.getType();
      case 3:
        return sensor.getUnits();
      case 4:
        // An isDavis() row shows its site type, a virtual row its datasource, and any other row
        // the literal "internal".
        return sensor.isDavis() ? sensor.getSiteType() : sensor.isVirtual() ? sensor.getDatasource() : "internal";
      case 5:
        // Rows without a base show an empty string instead of a SensorBase.
        return (sensor.isVirtual() || sensor.isDavis()) ? "" : sensor.getBase();
      case 6:
        return sensor.getMinimum();
      case 7:
        return sensor.getMaximum();
      case 8:
        return sensor.getReadingDelay();
      case 9:
        return sensor.getReadingRate();
    }
    return null;
  }

  @Override
  public void setValueAt(final Object value, final int row, final int col) {
    // Setting a cell to its current value or to null does nothing: no write, no bold and no change
    // event.
    if (row < 0 || value == null || value.equals(getValueAt(row, col)))
      return;
    Sensor sensor = model.get(row);
    // The topic is set before any setter runs, so the field notifications triggered by the Sensor
    // setters go out under CONSTANT_CHANGED.
    FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
    switch (col) {
      case 1:
        sensor.setName((String) value);
        break;
      case 2:
        sensor.setType((SensorType) value);
        break;
      case 3:
        sensor.setUnits((Units) value);
        break;
      case 4:
        // The image helper performs the datasource change; styles are then recomputed because the
        // change can alter whether the row counts as virtual, which decides its colour and
        // editability.
        Context.getImageHelper().updateDataSource(sensor, value.toString());
        updateStyles(row);
        break;
      case 5:
        sensor.setBase((SensorBase) value);
        break;
      case 6:
        sensor.setMinimum((Float) value);
        break;
      case 7:
        sensor.setMaximum((Float) value);
        break;
      case 8:
        sensor.setReadingDelay((Long) value);
        break;
      case 9:
        sensor.setReadingRate((Long) value);
        break;
    }
    // Bold marks a cell changed since the last load and stays until setTarget rebuilds the styles;
    // it is applied after updateStyles so column 4 ends bold too.
    styles.get(row, col).setFontStyle(Font.BOLD);
    fireTableDataChanged();
  }

  @Override
  public String getColumnName(int col) {
    switch (col) {
      case 0:
        return i18n.getString("common.ID");
      case 1:
        return i18n.getString("common.NAME");
      case 2:
        return i18n.getString("common.TYPE");
      case 3:
        return i18n.getString("common.UNITS");
      case 4:
        return i18n.getFieldName(IDD.CONTAINER_ANALOG, IDD.ANALOG_DATA_SOURCE);
      case 5:
        return i18n.getString("common.BASE");
      case 6:
        return i18n.getString("common.MIN") + " (0V or 4 mA)";
      case 7:
        return i18n.getString("common.MAX") + " (5V or 20mA)";
      case 8:
        return i18n.getFieldName(IDD.CONTAINER_ANALOG, IDD.ANALOG_MEASUREMENT_DELAY);
      case 9:
        return i18n.getFieldName(IDD.CONTAINER_ANALOG, IDD.ANALOG_MEASUREMENT_RATE);

    }
    return null;
  }

  /**
   * Tooltip text for each column comes from the analog field descriptions; column 0 has none.
   */
  public String getTooltipFor(int col) {
    switch (col) {
      case 1:
        return i18n.getFieldDesc(IDD.CONTAINER_ANALOG, IDD.ANALOG_ALIAS);
      case 2:
        return i18n.getFieldDesc(IDD.CONTAINER_ANALOG, IDD.ANALOG_TYPE);
      case 3:
        return i18n.getFieldDesc(IDD.CONTAINER_ANALOG, IDD.ANALOG_UNITS);
      case 4:
        return i18n.getFieldDesc(IDD.CONTAINER_ANALOG, IDD.ANALOG_DATA_SOURCE);
      case 5:
        return i18n.getFieldDesc(IDD.CONTAINER_ANALOG, IDD.ANALOG_BASE);
      case 6:
        return i18n.getFieldDesc(IDD.CONTAINER_ANALOG, IDD.ANALOG_MIN);
      case 7:
        return i18n.getFieldDesc(IDD.CONTAINER_ANALOG, IDD.ANALOG_MAX);
      case 8:
        return i18n.getFieldDesc(IDD.CONTAINER_ANALOG, IDD.ANALOG_MEASUREMENT_DELAY);
      case 9:
        return i18n.getFieldDesc(IDD.CONTAINER_ANALOG, IDD.ANALOG_MEASUREMENT_RATE);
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
    // Pulses the sensor on the event bus; row is a model index, not a sorted view index.
    BusEvents.pulse(model.get(row));
  }
}
