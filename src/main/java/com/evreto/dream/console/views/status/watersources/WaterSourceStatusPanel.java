/*
 * Shows the pump states of one device in a single table inside a scroll pane that fills the grow
 * cell of a form layout. The constructor stores the device ID and calls prepareToDisplay at once,
 * which builds the components, attaches a PumpStatesModel for that device and sets the inherited
 * prepared flag. After that, every later call to prepareToDisplay only reactivates the model, and
 * activate simply forwards to it. Column widths are packed once, on the table's first resize, by a
 * listener that then removes itself.
 */
package com.evreto.dream.console.views.status.watersources;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.NestedTableHeader;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.utils.Tables;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class WaterSourceStatusPanel extends ConsoleView {
    private PumpStatesModel				model;
    private ID							deviceID;
    private JScrollPane					scrollPane1;
    private CellSpanTable				table;

    public WaterSourceStatusPanel(ID deviceID) {
        this.deviceID = deviceID;
        prepareToDisplay();
    }

    @Override
    public void prepareToDisplay() {
        if (prepared) {
            activate(true);
            return;
        }

        initComponents();

        // The model is bound to the device ID given to the constructor, so one panel only ever
        // shows one device.
        model = new PumpStatesModel(deviceID);
        table.setModel(model);
        table.getTableHeader().setReorderingAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setRowHeight(20);
        table.setNonContiguousCellSelection(false);
        table.setNestedTableHeader(true);

        // The header is fixed at 30 px high and as wide as the sum of the current column widths.
        table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 30));
        NestedTableHeader header = (NestedTableHeader) table.getTableHeader();

        // The viewport height is the row count times the 20 px row height, plus the header height;
        // for example, 5 rows give 100 px plus the header.
        table.setPreferredScrollableViewportSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), model.getRowCount() * table
                .getRowHeight() + header.getHeight()));

        // Packing waits for the first resize, and the listener then unregisters itself, so later
        // resizes keep the packed widths.
        table.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                packColumns();
                table.removeComponentListener(this);
            }
        });

        prepared = true;
        activate(true);
    }

    @Override
    public void activate(boolean activate) {
        model.activate(activate);
    }

    @Override
    public void handleLocaleChange(String topic, Locale locale) {
    }

    private void packColumns() {
        TableColumnModel columnsModel = table.getColumnModel();

        Tables.packTable(table, 10);

        int width = 0;
        // All columns but the last are summed, and the last takes the rest of the total width; for
        // example, a total of 500 with 380 used leaves 120.
        for (int i = 0; i < columnsModel.getColumnCount() - 1; i++) {
            width += columnsModel.getColumn(i).getPreferredWidth();
        }
        columnsModel.getColumn(columnsModel.getColumnCount() - 1).setPreferredWidth(columnsModel.getTotalColumnWidth() - width);
    }

    private void initComponents() {
        scrollPane1 = new JScrollPane();
        table = new CellSpanTable();

        CellConstraints cc = new CellConstraints();

        setLayout(new FormLayout("$rgap, default:grow, $rgap", "$rgap, default:grow, $rgap"));

        // This two-row placeholder model is replaced by the PumpStatesModel in prepareToDisplay.
        table.setModel(new DefaultTableModel(2, 0));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setNestedTableHeader(true);
        table.setPreferredScrollableViewportSize(new Dimension(450, 150));
        scrollPane1.setViewportView(table);
        add(scrollPane1, cc.xywh(2, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    }
}
