/*
 * Shows AnalogValuesModel in a sortable JIDE table that fills a padded form layout. The
 * constructor builds the components, attaches the model and sets selection, editing and header
 * behaviour. Activation is passed to the model, and selectObject maps a model row to its sorted
 * view row before selecting it.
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

public class AnalogValuesPanel extends ConsoleView {

    private AnalogValuesModel model;

    public AnalogValuesPanel() {
        initComponents();
        model = new AnalogValuesModel();

        table.setModel(model);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setNonContiguousCellSelection(false);
        // Rows are twice the font size, and the header height below is matched to this row height.
        table.setRowHeight(table.getFont().getSize() * 2);
        table.setClickCountToStart(2);
        // Editing starts on a double-click or on Enter, and leaving the table ends any edit in
        // progress.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        JTableHeader header = table.getTableHeader();
        TableColumnModel cm = table.getColumnModel();
        header.setPreferredSize(new Dimension(cm.getTotalColumnWidth(), table.getRowHeight()));
        header.setReorderingAllowed(false);

        // Only the constructor's effect on the table is used, and no reference is kept.
        new TableClipboard(table);
    }

    @Override
    public void handleLocaleChange(String topic, Locale locale) {}

    @Override
    public void selectObject(ID oid) {
        if (model != null) {
            // The model index is converted to the view index under the current sort before the row
            // is selected and scrolled into view.
            int row = table.getSortedRowAt(model.getObjectRow(oid));
            table.getSelectionModel().setSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    @Override
    public void activate(boolean activate) {
        model.activate(activate);
        // Deferred with invokeLater so the columns are packed after the current event has finished
        // and the model has loaded its rows.
        if (activate) SwingUtilities.invokeLater(() -> Tables.packColumnNonResizable(table, 0, 2));
    }

    @Override
    public void prepareToDisplay() {}

    private void initComponents() {
        scrollPane1 = new JScrollPane();
        table = new SortableTable();

        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new FormLayout(
            "5dlu, default:grow, 5dlu",
            "5dlu, fill:default:grow, 5dlu"));

        //======== scrollPane1 ========
        scrollPane1.setViewportView(table);
        // Cell (2, 2) is the growing area between the 5dlu margins, so the scroll pane fills the
        // panel.
        add(scrollPane1, cc.xy(2, 2));
    }

    private JScrollPane scrollPane1;
    private SortableTable table;
}
