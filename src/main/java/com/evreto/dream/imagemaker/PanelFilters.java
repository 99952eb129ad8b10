/*
 * Lists filter sites in a table and lets the user add and remove them, with no mouse handling on
 * the table. Each action changes the shared model from editor.getModel() and then calls
 * viewModel.reload(true) so the rows follow that model. The central flag, fixed at construction,
 * chooses the title and whether the add buttons show. Page events reload the rows when the page
 * opens and commit any open cell edit when it closes.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.imagemaker.models.FilterSiteModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

public class PanelFilters extends PanelBase {

    /**
     * Set once in the constructor; picks "Central" or "Local" in the title and whether adding is
     * possible.
     */
    private boolean central;
    private ModelFilters viewModel;

    public PanelFilters(boolean central) {

        this.central = central;

        // Components must exist before initIcons and the table setup below use them.
        initComponents();
        initIcons();

        // Only the central panel can add filter sites; removing works in both modes.
        this.addBatch.setVisible(central);
        this.add.setVisible(central);

        this.viewModel = new ModelFilters(central);

        this.table.setModel(this.viewModel);

        this.table.setColumnSelectionAllowed(false);
        this.table.setRowSelectionAllowed(true);
        this.table.setNonContiguousCellSelection(false);
        this.table.getTableHeader().setReorderingAllowed(false);
        // Row height is double the font size, e.g. 14 pt gives 28 px, and the header uses the same
        // height.
        this.table.setRowHeight(this.table.getFont().getSize() * 2);
        this.table.getTableHeader().setPreferredSize(new Dimension(this.table.getColumnModel().getTotalColumnWidth(), this.table.getRowHeight()));
        this.table.setClickCountToStart(2);
        this.table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // The filter-icon header replaces the default one, with automatic filtering off, so its
        // preferred size is set again.
        AutoFilterTableHeader header = new AutoFilterTableHeader(this.table);
        header.setShowFilterIcon(true);
        header.setAllowMultipleValues(false);
        header.setAutoFilterEnabled(false);
        header.setReorderingAllowed(false);
        header.setPreferredSize(new Dimension(this.table.getColumnModel().getTotalColumnWidth(), this.table.getRowHeight()));
        this.table.setTableHeader(header);

        // Height covers the rows present at construction plus two spare row heights, e.g. 4 rows
        // of 28 px give 112 + 56 = 168 px.
        int height = (this.table.getRowCount() * this.table.getRowHeight()) + (this.table.getRowHeight() * 2);

        this.setPreferredSize(new Dimension(10, height));

        packColumns();

        new TableClipboard(this.table);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Private Methods

    private void packColumns() {
        // Column 0 is held at exactly 50 px before the rest are packed.
        TableColumnModel columnsModel = this.table.getColumnModel();
        columnsModel.getColumn(0).setMaxWidth(50);
        columnsModel.getColumn(0).setMinWidth(50);

        Tables.packTable(this.table, 2);
    }

    @Override
    public String getTitle() {
        return this.central ? "Central filtration" : "Local filtration";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getHelp() {
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////
    // Actions

    private void addBatchActionPerformed(ActionEvent e) {

        log.info("batch adding filters");

        // Nothing changes unless the dialog is accepted.
        AddFiltersDialog dialog = new AddFiltersDialog();
        dialog.setVisible(true);
        if (!dialog.isAccepted()) {
            return;
        }

        // One addFilterSite call per requested site, each with the chosen filter count and ds/dp
        // flags, e.g. 2 sites of 3 filters means two calls; zero sites only reloads.
        for (int i = 0; i < dialog.getNofSites(); i++) {

            editor.getModel().addFilterSite(true, dialog.getNofFilters(), dialog.isDs(), dialog.isDp());

        }

        this.viewModel.reload(true);

    }

    private void addActionPerformed(ActionEvent e) {

        log.info("adding filter site");
        // A single site with one filter and both flags off.
        editor.getModel().addFilterSite(true, 1, false, false);

        this.viewModel.reload(true);

    }

    private void removeActionPerformed(ActionEvent e) {

        log.info("removing filter sites");

        // Sites behind the selected rows are removed one by one, then the table reloads once.
        for (FilterSiteModel site : this.viewModel.getSites(this.table.getSelectedRows())) {

            editor.getModel().removeFilterSite(site);

        }

        this.viewModel.reload(true);

    }

    private void removeAllActionPerformed(ActionEvent e) {

        log.info("removing all filter sites");

        // Iterates a list built with Lists.newArrayList rather than the collection from getSites,
        // so removals do not change the list being walked.
        List<FilterSiteModel> remove = Lists.newArrayList(this.viewModel.getSites());

        for (FilterSiteModel site : remove) {

            editor.getModel().removeFilterSite(site);

        }

        this.viewModel.reload(true);

    }

    @Override
    public void pageEventFired(PageEvent event) {

        // Skipped while viewModel is still null.
        if (event.getID() == PageEvent.PAGE_OPENED && this.viewModel != null) {

            // Fires ENABLE_BUTTON for both BACK and NEXT before the rows are reloaded.
            page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
            page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");

            // Reloads with false on opening, whereas the edit actions reload with true.
            this.viewModel.reload(false);

            log.info(String.format("current page is '%s'", getTitle()));

        } else if (event.getID() == PageEvent.PAGE_CLOSED) {

            // A pending cell edit is stopped so its value reaches the model before the page is
            // left.
            CellEditor cellEditor = this.table.getCellEditor();

            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }

        }

    }

    private void initIcons() {
        this.addBatch.setIcon(images.getIcon("/fonts/ion4-ios-color-wand.16.90.90.90"));
        this.add.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
        this.remove.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
        this.removeAll.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
    }

    private void initComponents() {
        panel1 = new JPanel();
        addBatch = new JButton();
        add = new JButton();
        remove = new JButton();
        removeAll = new JButton();
        scrollPane1 = new JScrollPane();
        table = new CellSpanTable();
        // Content goes in column 2 between gaps, with buttons in row 2 and the table in row 4,
        // which fills the rest of the height.
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new FormLayout(
                "$rgap, default:grow, $rgap",
                "$rgap, default, $lgap, fill:default:grow, $rgap"));

        //======== panel1 ========
        {
            // Glue in the first column pushes the four buttons in columns 3 to 6 to the right.
            panel1.setLayout(new FormLayout(
                    "$glue, $lcgap, 4*(default)",
                    "default"));

            //---- addBatch ----
            addBatch.setText("Add batch");
            addBatch.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    addBatchActionPerformed(e);
                }
            });
            panel1.add(addBatch, cc.xy(3, 1));

            //---- add ----
            add.setText("Add One");
            add.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    addActionPerformed(e);
                }
            });
            panel1.add(add, cc.xy(4, 1));

            //---- remove ----
            remove.setText("Remove site");
            remove.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    removeActionPerformed(e);
                }
            });
            panel1.add(remove, cc.xy(5, 1));

            //---- removeAll ----
            removeAll.setText("Remove All");
            removeAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    removeAllActionPerformed(e);
                }
            });
            panel1.add(removeAll, cc.xy(6, 1));
        }
        add(panel1, cc.xy(2, 2));

        //======== scrollPane1 ========
        {
            scrollPane1.setViewportView(table);
        }
        add(scrollPane1, cc.xy(2, 4));
    }

    private JPanel panel1;
    private JButton addBatch;
    private JButton add;
    private JButton remove;
    private JButton removeAll;
    private JScrollPane scrollPane1;
    private CellSpanTable table;

}
