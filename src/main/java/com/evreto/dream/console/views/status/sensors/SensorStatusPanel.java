/*
 * A Swing panel shows a sortable table of one device's sensors, backed by a SensorsModel. Both
 * constructors call prepareToDisplay, which builds the table and model only once, guarded by the
 * prepared flag; later calls just reactivate the model. The gadget constructor takes its device
 * from the current target, unlocks the model so it follows target changes, and rebuilds the layout
 * with a title above the table. A sort listener turns cell spans off while rows are being
 * reordered and back on once no sort column remains.
 */
package com.evreto.dream.console.views.status.sensors;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortEvent;
import com.jidesoft.grid.SortListener;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.GadgetType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.utils.Tables;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class SensorStatusPanel extends ConsoleView implements GadgetView {
   private SensorsModel model;
   private ID           deviceID;

   private JScrollPane scrollPane;
   private SortableTable   table;

   public SensorStatusPanel(ID deviceID) {
      this.deviceID = deviceID;
      prepareToDisplay();
   }

   public SensorStatusPanel(GadgetConfig config) {
      deviceID = Context.getCurrentTarget();
      prepareToDisplay();
      // An unlocked model reloads for whatever device a CHANGE_TARGET event names, which a
      // dashboard gadget needs.
      model.setLocked(false);

      CellConstraints cc = new CellConstraints();
      // initComponents put the scroll pane in a one-row layout, so everything is removed and the
      // same scroll pane is added again in row 4, under the title in row 2.
      removeAll();
      setLayout(new FormLayout("default:grow",
            "2dlu, default, 2dlu, fill:default:grow"));

      JLabel titleLabel=new JLabel();
      titleLabel.setFont(new Font("Dialog", Font.BOLD, 16));
      titleLabel.setForeground(Color.GRAY);
      titleLabel.setText(i18n.getString("tabs.AS"));
      titleLabel.setIcon(images.getIcon("/fonts/ion4-ios-pulse.16.90.90.90", 14));
      add(titleLabel, cc.xy(1,2));
      add(scrollPane, cc.xy(1,4));
   }

   @Override
   public void prepareToDisplay() {
      // On a repeat call the table already exists, so only the model's event subscriptions and
      // data are refreshed.
      if(prepared) {
         activate(true);
         return;
      }

      initComponents();

      // The model is created after initComponents because the table must exist before it can be
      // given this model.
      model=new SensorsModel(deviceID);
      model.setCellSpanOn(true);

      table.getTableHeader().setReorderingAllowed(false);
      table.setMultiColumnSortable(false);
      table.setModel(model);
      table.setColumnSelectionAllowed(false);
      table.setRowSelectionAllowed(true);
      table.setRowHeight(20);
      table.setNonContiguousCellSelection(false);
      table.setNestedTableHeader(true);
      // Header height is fixed at 20 to match the row height set above.
      table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 20));

      // The cast relies on setNestedTableHeader(true) having installed a NestedTableHeader.
      NestedTableHeader header=(NestedTableHeader)table.getTableHeader();
      // The viewport is sized to show every row at once, for example 5 sensors at 20 pixels plus
      // the header height.
      table.setPreferredScrollableViewportSize(new Dimension(table.getColumnModel().getTotalColumnWidth(),
                                                             model.getRowCount()*table.getRowHeight()+header.getHeight()));
      Tables.packTable(table, 2);
      Tables.packColumnNonResizable(table, 1, 2);

      // A SortableTable wraps the model it is given, so getModel returns the sorting wrapper that
      // fires the sort events.
      final SortableTableModel sm=(SortableTableModel)table.getModel();
      sm.addSortListener(new SortListener() {
         @Override
         public void sortChanged(SortEvent e) {
            // Once sorting is cleared, rows are back in model order, so the site spans line up
            // again and the first row is reselected.
            if(sm.getSortingColumns().isEmpty()) {
               model.setCellSpanOn(true);
               table.getSelectionModel().setSelectionInterval(0, 0);
               table.repaint();
            }
         }

         @Override
         public void sortChanging(SortEvent e) {
            // Spans use model row indexes, so they are switched off before rows are reordered,
            // where they would merge the wrong cells.
            model.setCellSpanOn(false);
         }
      });

      prepared=true;
   }

   @Override
   public void activate(boolean activate) {
      // Guards against activation before prepareToDisplay has created the model.
      if(model!=null) model.activate(activate);
   }

   @Override public void setupGadget() { }
   /**
    * The config records only the gadget type; on restore the device comes from the current target.
    */
   @Override public GadgetConfig getGadgetConfig() { return new GadgetConfig(GadgetType.SENSORS); }
   @Override public void handleLocaleChange(String topic, Locale locale) { }

   private void initComponents() {
      scrollPane = new JScrollPane();
      table = new SortableTable();

      CellConstraints cc = new CellConstraints();
      setLayout(new FormLayout("default:grow",
            "fill:default:grow"));

      // This empty two-row model is replaced by SensorsModel in prepareToDisplay.
      table.setModel(new DefaultTableModel(2, 0));
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.setNestedTableHeader(true);
      // Initial size only; prepareToDisplay resets it from the real column width and row count.
      table.setPreferredScrollableViewportSize(new Dimension(450, 150));
      scrollPane.setViewportView(table);
      add(scrollPane, cc.xy(1, 1));
   }
}
