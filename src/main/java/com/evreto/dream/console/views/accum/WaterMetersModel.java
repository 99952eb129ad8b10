/*
 * Shows a device's water meters and virtual water meters as a three-column table of id, location
 * and accumulation, where the accumulation column can be edited unless the view is read-only.
 * activate registers the event subscriptions and loads the current target through setTarget, which
 * rebuilds the row list, reads the unit multiplier from the device and rebuilds the per-cell
 * styles. Displayed accumulations are stored values times the multiplier, and edits divide by the
 * same multiplier before storing. Cell styles are kept by row and column, so they must be rebuilt
 * whenever the row set changes.
 */
package com.evreto.dream.console.views.accum;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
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
import com.evreto.controllers.dream.model.Accumulatable;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.awt.Font;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class WaterMetersModel extends DefaultSpanTableModel
   implements ContextSensitiveTableModel, ConsoleModel, AccsModel, StyleModel {

   /**
    * Row order is every WaterMeter of the image first, then every VirtualWaterMeter.
    */
   private List<Accumulatable> model = Lists.newArrayList();
   private Table<CellStyle> styles = new Table<CellStyle>();
   private Localizer i18n = Context.getBean(Localizer.class);
   private boolean showNames;
   private boolean gadget;
   /**
    * Recomputed in setTarget, where gadget mode also forces read-only.
    */
   private boolean readOnly = Context.isReadOnly();
   private Device device;
   /**
    * Converts stored accumulation to displayed units; stays 1 until a device image is loaded.
    */
   private float waterMultiplier = 1;

   public WaterMetersModel(boolean showNames) {
      this.showNames = showNames;
   }

   public WaterMetersModel(boolean showNames, boolean gadget) {
      this.showNames = showNames;
      this.gadget = gadget;
   }

   @Override
   public void activate(boolean activate) {
      if (activate) {
         // Registering the annotations subscribes handleStateUpdate to ACC_WM, and setTarget then
         // reloads rows for the current target.
         AnnotationProcessor.process(this);
         setTarget(Context.getCurrentTarget());
      }
      else {
         AnnotationProcessor.unprocess(this);
      }
   }

   @Override
   public int getObjectRow(ID oid) {
      for (int i=0 ; i<model.size() ; i++) {
         if (model.get(i).getId().equals(oid)) {
            return i;
         }
      }
      return -1;
   }

   @Override
   public void handleTargetSelection(String topic, ID id) { }

   @Override
   @EventTopicSubscriber(topic = "ACC_WM")
   public void handleStateUpdate(String topic, Object o) {
      // State updates change only values, not the row set, so the styles table stays valid.
      fireTableDataChanged();
   }

   /**
    * Each cell gets its own clone of the water meter style, so making one edited cell bold does
    * not change the others; the modified flag bolds the whole accumulation column.
    */
   private void resetStyles(boolean modified) {
      styles.clear();
      CellStyles cs = Context.getBean(CellStyles.class);

      for (int row=0 ; row<getRowCount() ; row++) {
         for (int col=0 ; col<getColumnCount() ; col++) {
            CellStyle style = cs.cloneStyle(cs.getWatermeterStyle());
            if (modified && col==2) {
               style.setFontStyle(Font.BOLD);
            }
            styles.put(row, col, style);
         }
      }
   }

   public void setTarget(ID deviceID) {
      device = null;
      readOnly = gadget || Context.isReadOnly();
      model.clear();

      DeviceImage image = Context.getImage(deviceID);
      // Without an image the table is emptied and device stays null, so the accumulation header
      // falls back to M3.
      if (image==null) {
         resetStyles(false);
         fireTableStructureChanged();
         return;
      }
      device = image.getDevice();

      for (WaterMeter meter : image.getObjects(WaterMeter.class)) {
         model.add(meter);
      }
      for (VirtualWaterMeter meter : image.getObjects(VirtualWaterMeter.class)) {
         model.add(meter);
      }

      // For example, a multiplier of 1000 with a stored 2.5 displays 2500.
      waterMultiplier = device.getUnits(IDD.DREAM_WATER_ACC_UNITS).toWaterAccMultiplier();

      resetStyles(false);
      fireTableStructureChanged();
   }

   @Override
   public int getColumnCount() {
      return 3;
   }

   @Override
   public int getRowCount() {
      if (model==null) {
         return 0;
      }
      return model.size();
   }

   @Override
   public boolean isCellEditable(int row, int col) {
      // Only the accumulation column is editable.
      return !readOnly && col==2;
   }

   public Class<?> getCellClassAt(int row, int col) {
      return col==2 ? float.class : null;
   }

   @Override
   public ConverterContext getConverterContextAt(int row, int col) {
      if (col==2) {
         return FloatConverter.CONTEXT;
      }
      return null;
   }

   public EditorContext getEditorContextAt(int row, int col) {
      return null;
   }

   @Override
   public Object getValueAt(int row, int col) {
      // Rows past the list yield an empty string instead of an index error.
      if (row>=model.size()) {
         return "";
      }
      Accumulatable meter = model.get(row);

      switch (col) {
         case 0:
            return Helper.id2dispay(meter.getId(), showNames);
         case 1:
            // Uses the location object's name only when names are shown and a location exists;
            // otherwise the localizer builds the text from the meter as a DeviceObject.
            return showNames && (meter.getLocation()!=null)
                              ? meter.getLocation().getName()
                              : i18n.getLocation((DeviceObject)meter);
         case 2:
            return waterMultiplier*meter.getAccumulation();
         default:
            return "";
      }
   }

   @Override
   public void setValueAt(Object value, int row, int col) {
      // Edits are dropped for non-editable cells, null values and rows past the list.
      if (!isCellEditable(row, col)           ||
          value==null                         ||
          row>=model.size()) {
         return;
      }

      // The ACC_CHANGED topic is set before setAccumulation runs, whereas resetAccumulations sets
      // it to null first.
      FieldNotifier.setTopic(Topics.ACC_CHANGED.name());
      Accumulatable meter = model.get(row);
      // Reverses the display scaling: an entered 2500 with multiplier 1000 stores 2.5.
      meter.setAccumulation((Float)value / waterMultiplier);
      // Marks the edited cell bold; relies on resetStyles having made a style for this row.
      styles.get(row, col).setFontStyle(Font.BOLD);
      fireTableDataChanged();
   }

   @Override
   public void resetAccumulations() {
      FieldNotifier.setTopic(null);
      for (Accumulatable meter : model) {
         meter.setAccumulation(0);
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
      // The flag is not stored; only a repaint happens.
      fireTableDataChanged();
   }

   @Override
   public String getColumnName(int col) {
      switch (col) {
         case 0:
            return i18n.getString("AccumulationsView.table.WM");
         case 1:
            return i18n.getString("AccumulationsView.table.LOC");
         case 2:
            // Header text follows the device's configured water units, or M3 when no device is
            // loaded.
            Units units = device!=null ? device.getUnits(IDD.DREAM_WATER_ACC_UNITS) : Units.M3;
            return i18n.denum(units).toUpperCase();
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

   public boolean isCellSpanOn() {
      return true;
   }

   public void handleSelection(int row, int col) {
      // Out-of-range or empty selections are ignored.
      if (model.isEmpty() || row<0 || row>=model.size()) {
         return;
      }
      Accumulatable meter = model.get(row);
      // Clicking the id column pulses the meter itself; any other column pulses the meter's
      // location.
      BusEvents.pulse(col==0 ? (DeviceObject)meter : meter.getLocation());
   }

}
