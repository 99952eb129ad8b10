/*
 * Shows water and fertilizer accumulations for each valve of one device, grouped by line. The
 * columns are four fixed ones (line, valve, water amount, time), then one column per local
 * fertilizer slot, then one per central slot. The slot counts are the maximum found across the
 * device's sites. The total flag switches every read and write between the total and the
 * last-accumulation fields of Valve. setTarget rebuilds rows, spans, the water unit multiplier,
 * the column counts and the styles, and fires a structure change because the number of columns can
 * differ between devices. Unlike FertsModel, the constructors load the current target at once.
 */
package com.evreto.dream.console.views.accum;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.HourMinuteSecHugeConverter;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;

import java.awt.Font;
import java.util.List;
import java.util.Set;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ValvesModel extends DefaultSpanTableModel
  implements ContextSensitiveTableModel, ConsoleModel, AccsModel, StyleModel {

  private List<Valve> model = Lists.newArrayList();
  private Localizer i18n = Context.getBean(Localizer.class);
  private boolean total;
  private boolean showNames;
  private boolean gadget;
  private Table<CellStyle> styles = new Table<CellStyle>();
  /**
   * Width of the fixed band. Fertilizer columns map to slot indices by subtraction: with 2 local
   * and 3 central slots, columns 4-5 are local slots 0-1, columns 6-8 are central slots 0-2, and
   * there are 9 columns in all.
   */
  private int nofFixed = 4;
  private int nofLocalFerts;
  private int nofCentralFerts;
  private boolean readOnly = Context.isReadOnly();
  private Device device;
  /**
   * Converts stored water accumulation to the device's display unit. It multiplies on read and
   * divides on write, so with a multiplier of 2 a stored 3.5 shows as 7.0, and typing 7.0 stores
   * 3.5 again.
   */
  private float waterMultiplier = 1f;

  public ValvesModel(boolean showNames) {
    this.showNames = showNames;
    setTarget(Context.getCurrentTarget());
  }

  public ValvesModel(boolean showNames, boolean gadget) {
    this.showNames = showNames;
    this.gadget = gadget;
    setTarget(Context.getCurrentTarget());
  }

  @Override
  public void activate(boolean activate) {
    if (activate) {
      AnnotationProcessor.process(this);
      setTarget(Context.getCurrentTarget());
    }
    else {
      AnnotationProcessor.unprocess(this);
    }
  }

  @Override
  public int getObjectRow(ID oid) {
    for (int i = 0; i < model.size(); ++i) {
      if (model.get(i).getId().equals(oid)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void handleTargetSelection(String topic, ID id) {

  }

  @Override
  @EventTopicSubscriber (topic="ACC_VALVES")
  public void handleStateUpdate(String topic, Object o) {
    fireTableDataChanged();
  }

  public void setTarget(ID deviceID) {
    // Cleared first so that, with no image, the column 2 header falls back to M3.
    device = null;
    readOnly = gadget || Context.isReadOnly();
    model.clear();
    removeAllCellSpans();
    DeviceImage image = Context.getImage(deviceID);
    if (image == null) {
      resetStyles(false);
      // A structure change is fired rather than a data change because getColumnCount depends on
      // the fertilizer counts.
      fireTableStructureChanged();
      return;
    }
    device = image.getDevice();
    Set<Line> lines = image.getObjects(Line.class);
    int rowCounter = 0;
    for (Line line : lines) {
      List<Valve> valves = line.getValves();
      if (valves.isEmpty()) {
        continue;
      }
      // One column-0 span per line covering its valves; lines without valves add no rows and no
      // span.
      addCellSpan(new CellSpan(rowCounter, 0, valves.size(), 1));
      for (Valve valve : valves) {
        model.add(valve);
        ++rowCounter;
      }
    }
    waterMultiplier = device.getUnits(IDD.DREAM_WATER_ACC_UNITS).toWaterAccMultiplier();
    // Maximum slot counts across the device's sites, taken separately for local and central sites.
    // They size the two fertilizer bands, so they must be set before resetStyles and the structure
    // change.
    nofLocalFerts = Helper.getMaxNofFertsAmongstSites(deviceID, false);
    nofCentralFerts = Helper.getMaxNofFertsAmongstSites(deviceID, true);
    resetStyles(false);
    fireTableStructureChanged();
  }

  private void resetStyles(boolean modified) {
    styles.clear();
    CellStyles cs = Context.getBean(CellStyles.class);
    for (int row = 0; row < getRowCount(); ++row) {
      for (int col = 0; col < getColumnCount(); ++col) {
        CellStyle style = null;
        // The fixed band, local band and central band each get their own base style, cloned per
        // cell so that bolding one edited cell stays local.
        if (col < nofFixed) {
          style = cs.getWatermeterStyle();
        }
        else if (col < nofFixed + nofLocalFerts) {
          style = cs.getLocalFertilizationStyle();
        }
        else {
          style = cs.getCentralFertilizationStyle();
        }
        style = cs.cloneStyle(style);
        if (modified && col >= 2) {
         style.setFontStyle(Font.BOLD);
        }
        styles.put(row, col, style);
      }
    }
  }

  @Override
  public int getColumnCount() {
    return nofFixed + nofLocalFerts + nofCentralFerts;
  }

  @Override
  public int getRowCount() {
    return model == null ? 0 : model.size();
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    if (readOnly) return false;

    // Water amount and time are always editable when not read-only. A fertilizer cell is editable
    // only if valve2fert finds a fertilizer for that valve and slot.
    if ((col == 2) || (col == 3)) return true;
    Valve valve = model.get(row);
    if ((col >= nofFixed) && (col < (nofFixed + nofLocalFerts))) { // local fertilizer
      return Helper.valve2fert(valve, col - nofFixed, false) != null;
    }
    return Helper.valve2fert(valve, col - nofFixed - nofLocalFerts, true) != null;
  }

  public Class<?> getCellClassAt(int row, int col) {
    // Time is a Long shown through HourMinuteSecHugeConverter; water and all fertilizer columns
    // are floats.
    if (col == 3) {
      return Long.class;
    }
    if ((col == 2) || (col >= nofFixed)) {
      return (float.class);
    }
    return null;
  }

  @Override
  public ConverterContext getConverterContextAt(int row, int col) {
    if (col == 3) {
      return HourMinuteSecHugeConverter.CONTEXT;
    }
    if ((col == 2) || (col >= nofFixed)) {
      return FloatConverter.CONTEXT;
    }
    return null;
  }

  public EditorContext getEditorContextAt(int row, int col) {
    return null;
  }

  @Override
  public Object getValueAt(int row, int col) {
    Valve valve = model.get(row);
    switch (col) {
      case 0: return showNames ? valve.getLine().getName() : valve.getLine().getId().getIddIndex();
      case 1: return showNames ? valve.getName() : valve.getPosition() + 1;

      case 2:
        // Only the water amount is scaled by the unit multiplier; time and fertilizer values are
        // returned as stored.
        return (total ? valve.getAccumulation() : valve.getLastAccumulation()) * waterMultiplier;
      case 3:
        return total ? valve.getAccumulationTime() : valve.getLastAccumulationTime();
    }
    // Local slot index is col minus nofFixed, so column 5 reads local slot 1. A slot without a
    // fertilizer on this valve shows an empty cell (null).
    if ((col >= nofFixed) && (col < nofFixed + nofLocalFerts)) {
      int index = col - nofFixed;
      Fertilizer fert = Helper.valve2fert(valve, index, false); // local
      if (fert == null) {
        return null;
      }
      return total ? valve.getFertAccumulation(index, false) :
        valve.getLastFertAccumulation(index, false);
    }
    int index = col - nofFixed - nofLocalFerts;
    Fertilizer fert = Helper.valve2fert(valve, index, true); // central
    if (fert == null) {
      return null;
    }
    return total ? valve.getFertAccumulation(index, true) :
      valve.getLastFertAccumulation(index, true);
  }

  @Override
  public void setValueAt(Object o, int row, int col) {
    // Editing is re-checked here, so read-only mode and missing fertilizer slots also block
    // programmatic writes.
    if (row < model.size() && isCellEditable(row, col) && (o != null)) {
      FieldNotifier.setTopic(Topics.ACC_CHANGED.name());
      Valve valve = model.get(row);
      if (col == 2) {
        if (total) {
          // The water value is divided by the multiplier to undo the display scaling applied in
          // getValueAt.
          valve.setAccumulation((Float)o / waterMultiplier);
        }
        else {
          valve.setLastAccumulation((Float)o / waterMultiplier);
        }
      } else if (col == 3) {
        if (total) {
          valve.setAccumulationTime((Long)o);
        }
        else {
          valve.setLastAccumulationTime((Long)o);
        }
      } else if ((col >= nofFixed) && (col < nofFixed + nofLocalFerts)) { // local fertilizer
        if (total) {
          valve.setFertAccumulation(col - nofFixed, false, (Float)o);
        }
        else {
          valve.setLastFertAccumulation(col - nofFixed, false, (Float)o);
        }
      } else if (col >= nofFixed + nofLocalFerts) {
        if (total) {
          valve.setFertAccumulation(col - nofFixed - nofLocalFerts, true, (Float)o);
        }
        else {
          valve.setLastFertAccumulation(col - nofFixed - nofLocalFerts, true, (Float)o);
        }
      }
      styles.get(row, col).setFontStyle(Font.BOLD);
      fireTableDataChanged();
    }
  }

  @Override
  public void resetAccumulations() {
    FieldNotifier.setTopic(null);
    for (Valve valve : model) {
      // Resets every accumulation type regardless of the total flag currently shown.
      valve.resetAccumulations(AccType.ALL);
    }
    fireTableDataChanged();
  }

  @Override
  public boolean isShowNames() {
    return showNames;
  }

  @Override
  public void setShowNames(boolean showNames) {
    this.showNames = showNames;
    fireTableDataChanged();
  }

  @Override
  public void useTotal(boolean total) {
    // Switches every read and write between total and last accumulation, then repaints.
    this.total = total;
    fireTableDataChanged();
  }

  @Override
  public String getColumnName(int col) {
    switch(col) {
      case 0:
        return i18n.getString("AccumulationsView.table.LINE");
      case 1:
        return i18n.getString("AccumulationsView.table.VALVE");
      case 2:
        Units units = device != null ? device.getUnits(IDD.DREAM_WATER_ACC_UNITS) : Units.M3;
        // The water header is the localized name of the device's water unit.
        return i18n.denum(units).toUpperCase();
      case 3:
        return i18n.getString("AccumulationsView.table.TIME");
    }
    if (col < nofFixed + nofLocalFerts) {
      // Fertilizer headers restart at 1 in each band: with 2 local slots, column 4 reads "1" and
      // column 6 reads "1" again.
      return String.format("%d", col - nofFixed + 1);
    }
    return String.format("%d", col - (nofFixed + nofLocalFerts) + 1);
  }

  @Override
  public CellStyle  getCellStyleAt(int row, int col) {
    return styles.get(row, col);
  }

  @Override
  public boolean isCellStyleOn() {
    return true;
  }

  public boolean isCellSpanOn() {
    return true;
  }

  /**
   * These counts let callers find where the local and central bands start and end.
   */
  public int getNofFixed() {
    return nofFixed;
  }

  public int getNofLocalFerts() {
    return nofLocalFerts;
  }

  public int getNofCentralFerts() {
    return nofCentralFerts;
  }

  public void handleSelection(int row, int col) {
    // Out-of-range or empty selections are ignored. Column 0 pulses the valve's line, and any
    // other column pulses the valve.
    if ((model.isEmpty()) || (row < 0) || (row >= model.size())) {
      return;
    }
    Valve valve = model.get(row);
    BusEvents.pulse((col == 0) ? valve.getLine() : valve);
  }
}
