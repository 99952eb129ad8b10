/*
 * Panel that shows alarms in a sortable table with an auto-filter header, with the table reading
 * AlarmsModel through a FilterableWrapper. Both constructors call prepareToDisplay, which builds
 * the components and model once. activate subscribes the panel, activates the model, refreshes the
 * title and sets column widths. A click selects the row and pulses the alarm's origin, and a right
 * click also opens a context menu; because the table may be sorted or filtered, view rows are
 * mapped to model rows with getActualRowAt before the alarm is looked up.
 */
package com.evreto.dream.console.views.alarmlog;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.SortableTable;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.GadgetType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Menus;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.analysis.eventlog.FilterableWrapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class AlarmsPanel extends ConsoleView implements GadgetView {

   private AlarmsModel        model;
   private FilterableWrapper  filteredModel;
   private boolean            global = true;

   private JLabel             title;
   private JScrollPane        alarmsPane;
   private SortableTable      alarmsTable;

   public AlarmsPanel(boolean global) {
      this.global = global;
      prepareToDisplay();
   }

   /**
    * Gadget mode is never global; the icon is set after prepareToDisplay because the title label
    * is created there.
    */
   public AlarmsPanel(GadgetConfig config) {
      global = false;
      prepareToDisplay();
      title.setIcon(images.getIcon("/fonts/fa-bell-o.16.90.90.90", 14));
   }

   @Override
   public void prepareToDisplay() {
      if (prepared) {
         return;
      }

      initComponents();

      model = new AlarmsModel(global);
      // The wrapper sits between model and table, so filtering does not change the model's row
      // list.
      filteredModel = new FilterableWrapper(model);
      alarmsTable.setModel(filteredModel);

      alarmsTable.getTableHeader().setReorderingAllowed(false);
      alarmsTable.setColumnSelectionAllowed(false);
      alarmsTable.setRowSelectionAllowed(true);
      alarmsTable.setNonContiguousCellSelection(false);
      alarmsTable.setRowHeight(25);
      alarmsTable.addMouseListener(new TableMouseAdapter());

      // Replaces the default header so each column can be filtered on several values at once.
      AutoFilterTableHeader header = new AutoFilterTableHeader(alarmsTable);
      header.setShowFilterIcon(true);
      header.setAllowMultipleValues(true);
      header.setAutoFilterEnabled(true);
      alarmsTable.setTableHeader(header);
   }

   @Override
   public void setupGadget() {
   }

   @Override
   public GadgetConfig getGadgetConfig() {
      return new GadgetConfig(GadgetType.ALARMS);
   }

   private void pack() {
      // Number and time columns get fixed widths and the target column a minimum width before
      // Tables.packTable sizes the table.
      TableColumnModel cmodel = alarmsTable.getColumnModel();
      cmodel.getColumn(0).setMinWidth(30);
      cmodel.getColumn(0).setMaxWidth(30);
      cmodel.getColumn(1).setMinWidth(110);
      cmodel.getColumn(1).setMaxWidth(110);
      cmodel.getColumn(2).setMinWidth(100);
      Tables.packTable(alarmsTable, 2);
   }

   @Override
   public void activate(boolean activate) {
      if (activate) {
         AnnotationProcessor.process(this);
         // Activating the model runs prepare, so rows exist before pack sizes columns.
         model.activate(true);
         initComponentsI18n();
         pack();
      }
      else {
         AnnotationProcessor.unprocess(this);
         model.activate(false);
      }
   }

   class TableMouseAdapter extends MouseAdapter {
      @Override
      public void mouseClicked(MouseEvent e) {
         int row = alarmsTable.rowAtPoint(e.getPoint());
         int col = alarmsTable.columnAtPoint(e.getPoint());
         // Selecting first makes a right click also select the row under the pointer before the
         // menu opens.
         alarmsTable.changeSelection(row, col, false, false);

         if (Helper.isRightClick(e)) {
            displayPopupMenu(AlarmsPanel.this.alarmsTable, row, e.getX(), e.getY());
         }

         // getAlarm yields null for a row outside the model, in which case nothing is pulsed.
         Alarm alarm = model.getAlarm(alarmsTable.getActualRowAt(row));
         if (alarm!=null) {
            BusEvents.pulse(alarm.getOrigin());
         }
      }
   }

   private void displayPopupMenu(Component parent, int row, int x, int y) {
      Alarm alarm = model.getAlarm(alarmsTable.getActualRowAt(row));
      // The menu opens only for alarms whose device Context reports as operable.
      if (alarm==null || !Context.isOperable(Context.getDevice(alarm.getDeviceID()))) {
         return;
      }
      JPopupMenu popup = Menus.createContextMenu(alarm);
      popup.show(parent, x, y);
   }

   @Override
   @EventTopicSubscriber(topic="CHANGE_LOCALE")
   public void handleLocaleChange(String topic, Locale locale) {
      initComponentsI18n();
      // Reactivating reloads the alarms; the structure change makes the table read the localized
      // column names again, and pack then reapplies the column widths.
      model.activate(true);
      model.fireTableStructureChanged();
      pack();
   }

   private void initComponents() {
      title = new JLabel();
      alarmsPane = new JScrollPane();
      alarmsTable = new SortableTable();
      CellConstraints cc = new CellConstraints();

      //======== this ========
      setLayout(new FormLayout(
         "$rgap, default:grow, $rgap",
         "2dlu, fill:20dlu, 2dlu, fill:default:grow, $lgap"));

      //---- title ----
      title.setFont(new Font("Dialog", Font.BOLD, 16));
      title.setForeground(Color.gray);
      title.setIcon(null);
      add(title, cc.xy(2, 2, CellConstraints.LEFT, CellConstraints.DEFAULT));

      //---- alarmsTable ----
      alarmsTable.setBorder(new EmptyBorder(10, 10, 10, 10));
      alarmsPane.setViewportView(alarmsTable);
      add(alarmsPane, cc.xy(2, 4));
      initComponentsI18n();
   }

   private void initComponentsI18n() {
      ResourceBundle bundle = i18n.getBundle();
      // The title is read from the resource bundle, so calling this again after a locale change
      // updates it.
      title.setText(bundle.getString("AlarmsPanel.title.text"));
   }

}
