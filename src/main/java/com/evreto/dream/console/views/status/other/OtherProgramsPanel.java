/*
 * A Swing panel that shows an OtherProgramsModel for one device in a CellStyleTable with a
 * two-level header. prepareToDisplay builds the components, replaces the placeholder model with
 * the real one, sets up cell-level selection and puts the finished and scheduled columns under
 * localized group headers, then activates the model; later calls only re-activate. A right click
 * on a cell selects that cell, passes its program to BusEvents.pulse and opens a context menu
 * built by Menus. activate only forwards to the model, which handles the event subscriptions.
 */
package com.evreto.dream.console.views.status.other;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Menus;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a device's central programs in columns grouped by their state.
 */
public class OtherProgramsPanel extends ConsoleView {
 // Fields:
 private OtherProgramsModel model;
 private ID deviceID;
 
 // Constructors:

 public OtherProgramsPanel(ID deviceID) {
   // Must be set before prepareToDisplay, which hands it to the model.
   this.deviceID = deviceID;
   prepareToDisplay();
 }

 // Methods:

 @Override
 public void prepareToDisplay() {
  // On a repeat call everything is built already, so only the model is reactivated.
  if (prepared) {
   activate(true);
   return;
  }
  initComponents();
  
  // Setting up the model
  model = new OtherProgramsModel(deviceID);
  // Replaces the eight-column placeholder model from initComponents; the column groups below need
  // the real model's columns.
  table.setModel(model);  
  
  // Setting up the table
  table.getTableHeader().setReorderingAllowed(false);
  table.setColumnSelectionAllowed(false);
  table.setRowSelectionAllowed(false);
  // Row and column selection are both off, so a click selects a single cell.
  table.setNonContiguousCellSelection(true);
  table.setRowHeight(20);
  table.addMouseListener(new TableMouseAdapter());
  table.setNestedTableHeader(true);
  // Forty pixels give room for the group row above the column names.
  table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 40));
  // The cast holds only because setNestedTableHeader(true) has already swapped in a nested header.
  NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
  TableColumnGroup finished = new TableColumnGroup(i18n.getString("common.FINISHED"));
  // ordinal() matches the index that fromColumn maps to this filter, so the group holds the right
  // columns.
  finished.add(table.getColumnModel().getColumn(ProgramFilter.NORMAL.ordinal()));
  finished.add(table.getColumnModel().getColumn(ProgramFilter.WITH_LEFTS.ordinal()));
  finished.add(table.getColumnModel().getColumn(ProgramFilter.WITH_PROBLEMS.ordinal()));
  header.addColumnGroup(finished);
  TableColumnGroup scheduled = new TableColumnGroup(i18n.getString("common.SCHEDULED"));
  scheduled.add(table.getColumnModel().getColumn(ProgramFilter.FOR_TODAY.ordinal()));
  scheduled.add(table.getColumnModel().getColumn(ProgramFilter.FOR_ANOTHER_DAY.ordinal()));
  scheduled.add(table.getColumnModel().getColumn(ProgramFilter.BY_CONDITION.ordinal()));  
  // FROZEN and INCOMPLETE are left in no group and keep one-level headers.
  header.addColumnGroup(scheduled);
  prepared = true;
  // The model already filled itself in its constructor; this call subscribes it to state updates
  // and fills it again.
  activate(true);
 }
 
 @Override
 public void activate(boolean activate) {
  // The panel keeps no subscriptions of its own, so the flag goes straight to the model.
  model.activate(activate);
 }

 @Override
 public void handleLocaleChange(String topic, Locale locale) {
 }
 
 // Table's mouse adapter:
 class TableMouseAdapter extends MouseAdapter {
  public void mouseClicked(MouseEvent e) {
   // Left clicks and consumed events do nothing here.
   if (e.isConsumed() || !Helper.isRightClick(e)) { return; }
   int row = table.rowAtPoint(e.getPoint());
   int col = table.columnAtPoint(e.getPoint());
   // Selects the clicked cell first, so the cell is highlighted while the menu is open.
   table.changeSelection(row, col, false, false);
   
   // A click below the last row gives row -1, which FilteredColumn answers with null.
   Program program = model.getProgram(row,col);   
   // Empty cells return without consuming the event or showing a menu.
   if (program == null) return;
   BusEvents.pulse(program);   
   e.consume();

   // A second check on the Swing right-button test before the menu opens at the click point.
   if (SwingUtilities.isRightMouseButton(e)) {
    JPopupMenu menu = Menus.createContextMenu(program);
    menu.show(table, e.getX(), e.getY());    
   }   
  }
 }

 private void initComponents() {
  // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
  scrollPane1 = new JScrollPane();
  table = new CellStyleTable();
  CellConstraints cc = new CellConstraints();

  //======== this ========
  setLayout(new FormLayout(
   "default:grow",
   "default:grow"));

  //======== scrollPane1 ========
  {

   //---- table ----
   table.setModel(new DefaultTableModel(
    new Object[][] {
     {null, null, null, null, null, null, null, null},
     {null, null, null, null, null, null, null, null},
    },
    new String[] {
     null, null, null, null, null, null, null, null
    }
   ));
   // Single selection, together with the settings in prepareToDisplay, keeps at most one cell
   // selected.
   table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   scrollPane1.setViewportView(table);
  }
  add(scrollPane1, cc.xywh(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
  // JFormDesigner - End of component initialization  //GEN-END:initComponents
 }

 // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
 private JScrollPane scrollPane1;
 private CellStyleTable table;
 // JFormDesigner - End of variables declaration  //GEN-END:variables
}
