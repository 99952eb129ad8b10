/*
 * Places the Modbus devices table in a padded form layout and connects it to a ModbusDevicesModel.
 * Rows are selected whole, editing starts on a double click or on Enter, an open edit ends when
 * focus leaves, and clipboard handling is attached. Activation is passed to the model, and column
 * packing is then queued on the event thread. selectObject turns a device ID into a model row,
 * maps it to the sorted view row, selects that row and scrolls to it.
 */
package com.evreto.dream.console.views.config;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.SortableTable;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ModbusDevicesPanel extends ConsoleView {
  private ModbusDevicesModel model;
  private JScrollPane        scrollPane1;
  private SortableTable      table;

  public ModbusDevicesPanel() {
    initComponents();

    model = new ModbusDevicesModel();
    table.setModel(model);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    table.setNonContiguousCellSelection(false);
    // Rows are twice the font size, and the header below is given the same height.
    table.setRowHeight(table.getFont().getSize() * 2);
    table.setClickCountToStart(2);
    table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
      "startEditing");
    // Ends an open edit when the table loses focus instead of leaving the editor active.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

    // fix header
    JTableHeader header = table.getTableHeader();
    TableColumnModel cm = table.getColumnModel();
    header.setPreferredSize(new Dimension(cm.getTotalColumnWidth(), table.getRowHeight()));
    header.setReorderingAllowed(false);

    new TableClipboard(table);
  }

  @SuppressWarnings("unused")
  @Override
  public void handleLocaleChange(String topic, Locale locale) {

  }

  @Override
  public void selectObject(ID oid) {
    if (model == null) { return; }

    // The table can be sorted, so the model row from getObjectRow has to be mapped to a view row;
    // getObjectRow gives -1 for an unknown ID.
    int row = table.getSortedRowAt(model.getObjectRow(oid));
    table.getSelectionModel().setSelectionInterval(row, row);
    table.scrollRectToVisible(table.getCellRect(row, 0, true));
  }

  @Override
  public void activate(boolean activate) {
    model.activate(activate);
    if (activate) {
      // Queued with invokeLater so the packing runs after this activation call, which has already
      // loaded the target into the model.
      SwingUtilities.invokeLater(() -> Tables.packColumnNonResizable(table, 0, 2));
    }
  }

  @Override
  public void prepareToDisplay() {
  }

  private void initComponents() {
    scrollPane1 = new JScrollPane();
    table = new SortableTable();

    CellConstraints cc = new CellConstraints();

    // A single growing cell with a 5 dlu margin on every side; the scroll pane fills it at column
    // 2, row 2.
    setLayout(new FormLayout(
            "5dlu, default:grow, 5dlu",
            "5dlu, fill:default:grow, 5dlu"));

    scrollPane1.setViewportView(table);
    add(scrollPane1, cc.xy(2, 2));
  }
}
