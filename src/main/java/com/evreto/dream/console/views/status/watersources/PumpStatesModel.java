/*
 * A read-only table model shows one row per water pump of a device, grouped by water source. The
 * constructor subscribes to events, prepares cell styles and walks the device's water sources. For
 * each pump it adds a PumpStatus wrapper, and across each source's pumps it adds spans in the
 * source, total flow and valves columns. The rows are fixed after construction. WATERMETERS and
 * PUMP_STATES events only trigger a repaint, since values are read live through PumpStatus.
 * Columns.toColumns maps each column index to its meaning for values, styles, cell classes and
 * converters.
 */
package com.evreto.dream.console.views.status.watersources;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.InputState;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.GenericState;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;

public class PumpStatesModel extends DefaultSpanTableModel implements ContextSensitiveTableModel, ConsoleModel, StyleModel {
   /**
    * These converter contexts are handed to JIDE for the float and SimpleState columns through
    * getConverterContextAt.
    */
   private ConverterContext floatConverter=new ConverterContext("Float");
   private ConverterContext simpleStateConverter=new ConverterContext("SimpleState");
   private List<PumpStatus> state=new ArrayList<PumpStatus>();
   private CellStyle valvesStyle;
   private CellStyle onStyle;
   private CellStyle defaultStyle;
   private CellStyle activeContactStyle;

   private CellStyles styles=Context.getBean(CellStyles.class);
   private Localizer  i18n=Context.getBean(Localizer.class);


   public PumpStatesModel(ID deviceID) {
      // Subscribes at construction, so updates arrive before any activate call.
      AnnotationProcessor.process(this);

      valvesStyle=styles.cloneStyle(styles.getDefaultStyle());
      // The valves cell spans all of a source's rows, so its text is pinned to the top and
      // centered.
      valvesStyle.setVerticalAlignment(SwingConstants.TOP);
      valvesStyle.setHorizontalAlignment(SwingConstants.CENTER);

      onStyle=styles.cloneStyle(styles.getDefaultStyle());
      onStyle.setBackground(Colors.B_PINK1);

      defaultStyle=styles.getDefaultStyle();
      activeContactStyle=styles.cloneStyle(defaultStyle);
      activeContactStyle.setBackground(Colors.B_GREEN1);
      activeContactStyle.setFontStyle(Font.BOLD);

      DeviceImage image=Context.getImage(deviceID);
      // A missing image gives no rows.
      Iterable<WaterSource> sources=image==null ? new ArrayList<WaterSource>() : image.getIterable(WaterSource.class);

      int rowCounter=0;
      for(WaterSource source: sources) {
         List<WaterPump> pumps=source.getPumps();

         // Spans are added only for sources with pumps. For example, a source with 3 pumps
         // starting at row 2 merges rows 2 to 4 in columns 0, 8 and 9.
         if(!pumps.isEmpty()) {
            addCellSpan(new CellSpan(rowCounter, Columns.SOURCE.ordinal(), pumps.size(), 1));
            addCellSpan(new CellSpan(rowCounter, Columns.TOTAL_FLOW.ordinal(), pumps.size(), 1));
            addCellSpan(new CellSpan(rowCounter, Columns.VALVES.ordinal(), pumps.size(), 1));
         }

         for(WaterPump pump: pumps) {
            state.add(new PumpStatus(deviceID, pump));
            // rowCounter stays equal to state.size(), so the next source's spans start at its
            // first row.
            rowCounter++;
         }
      }
   }

   @Override
   public void activate(boolean activate) {
      if(activate) AnnotationProcessor.process(this);
      else AnnotationProcessor.unprocess(this);
   }

   /**
    * No per-object row lookup; always -1.
    */
   @Override public int getObjectRow(ID oid) { return -1; }
   /**
    * Target changes are ignored; the device is fixed at construction.
    */
   @Override public void handleTargetSelection(String topic, ID deviceID) { }
   @Override @EventTopicPatternSubscriber(topicPattern="WATERMETERS|PUMP_STATES")
   public void handleStateUpdate(String topic, Object o) {
      fireTableDataChanged();
   }

   public boolean isCellSpanOn() { return true; }
   /**
    * 11 constants minus UNKNWON gives 10 columns.
    */
   @Override public int getColumnCount() { return Columns.values().length-1; }
   @Override public int getRowCount() { return state==null ? 0 : state.size(); }
   @Override public boolean isCellEditable(int row, int col) { return false; }

   @Override
   public Class<?> getCellClassAt(int row, int col) {
      switch(Columns.toColumns(col)) {
         case SOURCE: return null;
         case PUMP: return null;
         case STATE: return null;
         case OVERLOAD: return SimpleState.class;
         case ALARM: return SimpleState.class;
         case ONOFF: return SimpleState.class;
         case PRESSURE: return float.class;
         case FLOW: return float.class;
         case TOTAL_FLOW: return float.class;
         case VALVES: return null;
      }

      return null;
   }

   @Override
   public ConverterContext getConverterContextAt(int row, int col) {
      switch(Columns.toColumns(col)) {
         case SOURCE: return null;
         case PUMP: return null;
         case STATE: return null;
         case OVERLOAD: return simpleStateConverter;
         case ALARM: return simpleStateConverter;
         case ONOFF: return simpleStateConverter;
         case PRESSURE: return floatConverter;
         case FLOW: return floatConverter;
         case TOTAL_FLOW: return floatConverter;
         case VALVES: return null;
      }

      return null;
   }

   @Override
   public EditorContext getEditorContextAt(int row, int col) {
      return null;
   }

   @Override
   public Object getValueAt(int row, int col) {
      if(row<this.state.size() && !this.state.isEmpty()) {
         PumpStatus status=this.state.get(row);

         switch(Columns.toColumns(col)) {
            // Shows "sid (source name)", or just the sid when the name is empty.
            case SOURCE: return formatValue(status.getWaterSource().getSid(), status.getWaterPump().getWaterSource().getName());
            // The zero-based position is shown one-based: position 0 with name "P1" gives "1
            // (P1)".
            case PUMP: return formatValue(status.getWaterPump().getPosition()+1, status.getWaterPump().getName());
            case STATE: return i18n.getState(status.getState());
            case OVERLOAD:
               GenericState state=status.getOverload();
               // A contact that is not connected shows blank; otherwise its localized state is
               // shown with the pump name.
               return state.isConnected() ? formatValue(i18n.getState(state), status.getWaterPump().getName()) : "";
            case ALARM:
               state=status.getAlarm();
               return state.isConnected() ? formatValue(i18n.getState(state), status.getWaterPump().getName()) : "";
            case ONOFF:
               state=status.getOnoff();
               return state.isConnected() ? formatValue(i18n.getState(state), status.getWaterPump().getName()) : "";
            // NaN shows blank; otherwise the float is returned as a Float for the float converter
            // to format.
            case PRESSURE: return Float.isNaN(status.getPressure()) ? "" : status.getPressure();
            case FLOW: return Float.isNaN(status.getFlow()) ? "" : status.getFlow();
            case TOTAL_FLOW: return Float.isNaN(status.getTotalFlow()) ? "" : status.getTotalFlow();
            // The nobr element keeps the valve list on one line inside the cell.
            case VALVES: return String.format("<html><nobr>%s</nobr></html>", status.getValves());
            default: return "";
         }
      }

      return null;
   }

   /**
    * A null or empty name returns the value unchanged.
    */
   private Object formatValue(Object o, String name) { return StringUtils.isNotEmpty(name) ? String.format("%s (%s)", o, name) : o; }

   @Override
   public String getColumnName(int col) {
      // Header keys are one-based: column 0 uses "WaterSourceStatusPanel.th.1".
      return i18n.getString("WaterSourceStatusPanel.th."+(col+1));
   }

   /**
    * The same background is returned for every column; col is not used.
    */
   public Color getBackgroundColor(int col) { return Colors.B_BLUE1; }

   @Override
   public CellStyle getCellStyleAt(int row, int col) {
      // The valves style is returned before the row bounds check, so it applies even to rows
      // outside the list.
      if(Columns.toColumns(col)==Columns.VALVES) return valvesStyle;
      if(row<state.size() && !state.isEmpty()) {
         PumpStatus status=state.get(row);

         switch(Columns.toColumns(col)) {
            // A closed overload or alarm contact is highlighted in pink. A closed on/off contact
            // is compared with SimpleState.CLOSED instead and shown green and bold.
            case OVERLOAD: return status.getOverload()==InputState.CLOSED ? onStyle : defaultStyle;
            case ALARM: return status.getAlarm()==InputState.CLOSED ? onStyle : defaultStyle;
            case ONOFF: return status.getOnoff()==SimpleState.CLOSED ? activeContactStyle : defaultStyle;
            case VALVES: return valvesStyle;
            default: return styles.getDefaultStyle();
         }
      }

      // Rows outside the list get no style.
      return null;
   }

   @Override public boolean isCellStyleOn() { return true; }
}
