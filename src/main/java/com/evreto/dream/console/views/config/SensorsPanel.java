/*
 * Shows a SensorsModel in a sortable table inside a form layout and adds a right-click menu for
 * assigning sensor datasources. The panel forwards activation to the model, converts between
 * sorted view rows and model rows, and turns menu choices into model updates. The PESSL choice
 * goes through a station prompt and PesslSensorsDialog to updateDatasourse, the custom choice
 * through a datasource dialog, and the clear choice through updateDatasource with null.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.SortableTable;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.actions.PesslStationPrompt;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.PesslSensorsDialog;
import com.evreto.dream.console.models.PesslSensorModel;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.util.StringUtils;

@SuppressWarnings("serial")
public class SensorsPanel extends ConsoleView {

  private Localizer i18n = Context.getLocalizer();
  private SensorsModel model;

  public SensorsPanel() {
    // The table must exist before the model is attached, so initComponents runs first.
    initComponents();
    model = new SensorsModel();
    table.setModel(model);
    // Install mouse listener
    table.addMouseListener(new TableMouseAdapter());
    // Should always be those options
    table.setColumnSelectionAllowed(false);
    // Only whole rows can be selected, which the context menu relies on when it reads the selected
    // rows.
    table.setRowSelectionAllowed(true);
    table.setNonContiguousCellSelection(false);
    // Row height: twice the font size
    table.setRowHeight(table.getFont().getSize() * 2);
    // Mouse selection, auto edit
    table.setClickCountToStart(2);
    // Editing starts on a double click, or from the keyboard with Enter.
    table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
    // Leaving the table ends the edit instead of keeping an editor open.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    // View tweaks
    JTableHeader header = table.getTableHeader();
    TableColumnModel cm = table.getColumnModel();
    // The header height is set to match the doubled row height.
    header.setPreferredSize(new Dimension(cm.getTotalColumnWidth(), table.getRowHeight()));
    header.setReorderingAllowed(false);
    new TableClipboard(table);
  }

  @Override
  public void handleLocaleChange(String topic, Locale locale) {
  }

  @Override
  public void selectObject(ID oid) {
    if (model == null)
      return;
    // The model row is converted to its position in the sorted view before it is selected and
    // scrolled into view.
    int row = table.getSortedRowAt(model.getObjectRow(oid));
    table.getSelectionModel().setSelectionInterval(row, row);
    table.scrollRectToVisible(table.getCellRect(row, 0, true));
  }

  @Override
  public void activate(boolean activate) {
    // The model reloads on activation; the Tables.packColumnNonResizable call is deferred to the
    // event queue so it runs after the structure change that reload fires.
    model.activate(activate);
    if (activate)
      SwingUtilities.invokeLater(() -> Tables.packColumnNonResizable(table, 0, 2));
  }

  @Override
  public void prepareToDisplay() {
  }

  @SuppressWarnings("boxing")
  private void applyPesslDatasources() {
    // Needs at least one selected row, which holds whenever the context menu is shown. If the
    // first selected sensor already uses a PESSL datasource its station ID is reused; otherwise
    // the user picks a station and the prompt's callback continues with it.
    List<Integer> rows = Arrays.asList(ArrayUtils.toObject(table.getSelectedRows()));
    Sensor first = model.getSensor(table.getActualRowAt(rows.get(0)));
    if (first.getDatasourceType().isPessl()) {
      applyPesslDatasources(first.getDatasourceID());
      return;
    }
    // Pick one station from the list
    new PesslStationPrompt(table) {
      @Override
      protected void callback(String sid) {
        SensorsPanel.this.applyPesslDatasources(sid);
      }
    }.execute();
  }

  @SuppressWarnings("boxing")
  private void applyPesslDatasources(String stationID) {
    List<Integer> rows = Lists.newArrayList();
    for (int viewRow : table.getSelectedRows())
      rows.add(table.getActualRowAt(viewRow));
    // Datasource monikers already set on the selected sensors are passed to the dialog; blank ones
    // are skipped.
    List<String> monikers = Lists.newArrayList();
    for (int row : rows) {
      String moniker = model.getSensor(row).getDatasourceMoniker();
      if (StringUtils.hasText(moniker))
        monikers.add(moniker);
    }
    PesslSensorsDialog dlg = new PesslSensorsDialog(stationID, monikers);
    dlg.setModal(true);
    // The modal dialog blocks until closed; cancelling it changes nothing.
    dlg.setVisible(true);
    if (!dlg.isAccepted())
      return;
    List<PesslSensorModel> mapping = dlg.getSelectedSensors();
    // Rows beyond the selection continue after the last mapped row
    int max = Math.max(rows.size(), mapping.size());
    int lastRow = 0;
    for (int i = 0; i < max; i++) {
      if (i >= mapping.size())
        return;
      // Example: selected rows 3 and 7 with four chosen sensors update rows 3, 7, 8 and 9; with
      // only one chosen sensor, row 3 changes and row 7 is left alone.
      int row = i < rows.size() ? rows.get(i) : lastRow + 1;
      // updateDatasourse skips rows past the end of the table and isDavis() rows, so overflow rows
      // beyond the list are ignored.
      model.updateDatasourse(row, mapping.get(i));
      lastRow = row;
    }
  }

  @SuppressWarnings("boxing")
  class TableMouseAdapter extends MouseAdapter {

    @Override
    public void mouseClicked(MouseEvent e) {
      // Only right clicks act, and only when something is already selected.
      if (table.getSelectionModel().isSelectionEmpty())
        return;
      int row = table.rowAtPoint(e.getPoint());
      if (Helper.isRightClick(e)) {
        List<Integer> selected = Arrays.asList(ArrayUtils.toObject(table.getSelectedRows()));
        // Right-clicking outside the current selection replaces it with the clicked row, so the
        // menu applies to what is highlighted.
        if (!selected.contains(row)) {
          table.clearSelection();
          table.getSelectionModel().setSelectionInterval(row, row);
          selected = Lists.newArrayList(row);
        }
        List<Integer> actual = Lists.newArrayList();
        for (int viewRow : selected)
          actual.add(table.getActualRowAt(viewRow));
        // View rows are converted to model rows before the menu sees them.
        showContextMenu(actual, e.getX(), e.getY());
      }
    }
  }

  @SuppressWarnings("boxing")
  private void showContextMenu(List<Integer> selected, int x, int y) {
    // No menu is shown when settings are read-only or when any chosen sensor is isDavis(), since
    // updateDatasource and updateDatasourse ignore those rows.
    if (selected.isEmpty() || Context.isSettingsReadOnly())
      return;
    for (int row : selected) {
      if (model.getSensor(row).isDavis())
        return;
    }

    JPopupMenu menu = new JPopupMenu();
    // The menu header shows the datasource column's name.
    menu.add(new JLabel(model.getColumnName(4), images.getIcon("/fonts/ion4-ios-pulse.16.90.90.90"), SwingConstants.CENTER));
    menu.addSeparator();

    JMenuItem item = new JMenuItem("PESSL");
    item.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        applyPesslDatasources();
      }
    });
    menu.add(item);

    item = new JMenuItem(i18n.getString("enums.BackgroundColor.CUSTOM"));
    item.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        Sensor first = model.getSensor(selected.get(0));
        // The dialog opens with the first selected sensor's current datasource, and a null result
        // means it was cancelled; the chosen value is applied only to the first selected row in
        // the view.
        String source = Dialogs.getSensorDatasource(table, first.getDatasource());
        if (source != null)
          model.updateDatasource(table.getActualRowAt(table.getSelectedRow()), source);
      }
    });
    menu.add(item);

    menu.addSeparator();
    item = new JMenuItem(i18n.getString("common.CLEAR"));
    item.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
    item.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // For non-virtual sensors a null source leaves the datasource unchanged, so only virtual
        // rows are actually cleared.
        for (int row : selected)
          model.updateDatasource(row, (String) null);
      }
    });
    menu.add(item);

    menu.show(table, x, y);
  }

  private void initComponents() {
    // JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents  @formatter:off

    scrollPane1 = new JScrollPane();
    table = new SortableTable();

    CellConstraints cc = new CellConstraints();

    // Three columns and three rows with 5dlu margins; the scroll pane sits in the centre cell,
    // which grows in both directions.
    setLayout(new FormLayout("5dlu, default:grow, 5dlu", "5dlu, fill:default:grow, 5dlu"));

    scrollPane1.setViewportView(table);
    add(scrollPane1, cc.xy(2, 2));
    // JFormDesigner - End of component initialization  //GEN-END:initComponents  @formatter:on
  }

  // JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables  @formatter:off
  private JScrollPane scrollPane1;
  private SortableTable table;
  // JFormDesigner - End of variables declaration  //GEN-END:variables  @formatter:on
}
