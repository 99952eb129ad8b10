/*
 * Shows fertilizer sites in a table and lets the user add and remove sites and injectors. Rows are
 * resolved to injectors through viewModel.getInjector, and each injector knows its site. Every
 * action changes the shared model from editor.getModel() and then calls viewModel.reload(true) so
 * the table matches it again. The central flag, fixed at construction, picks the title and whether
 * the add buttons show. Page events reload the rows on opening and commit an open cell edit on
 * closing, and a right-click menu edits the clicked row's site.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.imagemaker.models.FertModel;
import com.evreto.dream.imagemaker.models.FertSiteModel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

public class PanelFertilizers extends PanelBase {

    /**
     * Fixed at construction; decides the title and whether the two add buttons are shown.
     */
    private boolean central;
    /**
     * Table model behind the rows; every action reloads it after changing the editor model.
     */
    private ModelFerts viewModel;

    public PanelFertilizers(boolean central) {

        this.central = central;

        // initComponents must run first, because it creates the buttons and the table that
        // initIcons and the rest of the constructor configure.
        initComponents();
        initIcons();

        // Adding is offered only on the central panel; the remove and remove-all buttons stay
        // visible in both modes.
        this.addBatch.setVisible(central);
        this.add.setVisible(central);

        this.viewModel = new ModelFerts(central);

        this.table.setModel(this.viewModel);

        this.table.setColumnSelectionAllowed(false);
        this.table.setRowSelectionAllowed(true);
        this.table.setNonContiguousCellSelection(false);
        this.table.getTableHeader().setReorderingAllowed(false);
        // Rows are twice the font size tall, so a 12 pt font gives 24 px rows, and the header is
        // given the same height.
        this.table.setRowHeight(this.table.getFont().getSize() * 2);
        this.table.getTableHeader().setPreferredSize(new Dimension(this.table.getColumnModel().getTotalColumnWidth(), this.table.getRowHeight()));
        // Editing starts on a double click, and the standard terminateEditOnFocusLost property
        // ends an edit when focus leaves the table.
        this.table.setClickCountToStart(2);
        this.table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        this.table.addMouseListener(new ThisMouseAdapter());

        // Replaces the header with one that shows filter icons but has automatic filtering off and
        // reordering still blocked; its size is set again because the earlier header is replaced.
        AutoFilterTableHeader header = new AutoFilterTableHeader(this.table);
        header.setShowFilterIcon(true);
        header.setAllowMultipleValues(false);
        header.setAutoFilterEnabled(false);
        header.setReorderingAllowed(false);
        header.setPreferredSize(new Dimension(this.table.getColumnModel().getTotalColumnWidth(), this.table.getRowHeight()));
        this.table.setTableHeader(header);

        // Preferred height fits the current rows plus two extra row heights, e.g. 5 rows of 24 px
        // give 120 + 48 = 168 px; it is computed once, so later reloads leave it unchanged.
        int height = (this.table.getRowCount() * this.table.getRowHeight()) + (this.table.getRowHeight() * 2);

        this.setPreferredSize(new Dimension(10, height));

        packColumns();

        // Created only for its effect on the table; the reference is not kept.
        new TableClipboard(this.table);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Private Methods

    private void packColumns() {
        // Equal min and max widths pin column 0 to 50 px before Tables.packTable sizes the
        // columns.
        TableColumnModel columnsModel = this.table.getColumnModel();
        columnsModel.getColumn(0).setMaxWidth(50);
        columnsModel.getColumn(0).setMinWidth(50);

        Tables.packTable(this.table, 2);
    }

    @Override
    public String getTitle() {
        return this.central ? "Central fertilization" : "Local fertilization";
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

        log.info("batch adding sites");

        // Returns with no change unless the dialog was accepted; its answers are read as soon as
        // setVisible returns.
        AddFertsDialog dialog = new AddFertsDialog();
        dialog.setVisible(true);
        if (!dialog.isAccepted()) {
            return;
        }

        // Adds one site per requested site, each with the same injector count and fm/booster
        // flags, e.g. 3 sites with 2 injectors means three addFertSite calls; a count of 0 adds
        // nothing but still reloads.
        for (int i = 0; i < dialog.getNofSites(); i++) {

            editor.getModel().addFertSite(true, dialog.getNofInjectors(), dialog.isFm(), dialog.isBooster());

        }

        this.viewModel.reload(true);

    }

    private void addActionPerformed(ActionEvent e) {

        log.info("adding fert site");
        // One site with one injector and both flags off, the same as a batch entry with those
        // choices.
        editor.getModel().addFertSite(true, 1, false, false);

        this.viewModel.reload(true);

    }

    private void removeActionPerformed(ActionEvent e) {

        log.info("removing fert sites");

        // The view model maps the selected row indices to sites; each site is removed from the
        // editor model before one reload refreshes the table.
        for (FertSiteModel site : this.viewModel.getSites(this.table.getSelectedRows())) {

            editor.getModel().removeFertSite(site);

        }

        this.viewModel.reload(true);

    }

    private void removeAllActionPerformed(ActionEvent e) {

        log.info("removing all fert sites");

        // Iterates a list built with Lists.newArrayList instead of the collection returned by
        // getSites, so removing sites during the loop does not walk a collection that may change.
        List<FertSiteModel> remove = Lists.newArrayList(this.viewModel.getSites());

        for (FertSiteModel site : remove) {

            editor.getModel().removeFertSite(site);

        }

        this.viewModel.reload(true);

    }

    @Override
    public void pageEventFired(PageEvent event) {

        // On opening, enables both navigation buttons and reloads with false; the null check skips
        // this while the view model is unassigned.
        if (event.getID() == PageEvent.PAGE_OPENED && this.viewModel != null) {

            page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
            page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");

            this.viewModel.reload(false);

            log.info(String.format("current page is '%s'", getTitle()));

        } else if (event.getID() == PageEvent.PAGE_CLOSED) {

            // On closing, stops any edit in progress so its value is committed rather than left in
            // the editor.
            CellEditor cellEditor = this.table.getCellEditor();

            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }

        }

    }

    /**
     * Right-click handler: resolves the clicked row to an injector and its site, selects that row
     * and shows a menu for it; other clicks do nothing here.
     */
    class ThisMouseAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            Point p = e.getPoint();

            // rowAtPoint gives -1 outside the rows; a null injector for that or any other row ends
            // the handler.
            final int row = table.rowAtPoint(p);

            FertModel injector = viewModel.getInjector(row);
            if (injector == null) {
                return;
            }
            final FertSiteModel site = injector.getSite();

            if (Helper.isRightClick(e)) {

                // Selecting the clicked row matters, because the Remove site item acts on the
                // current selection through removeActionPerformed.
                table.getSelectionModel().setSelectionInterval(row, row);
                JPopupMenu menu = new JPopupMenu();

                Images images = Context.getImages();

                // Offered only when the editor model allows another injector on this site, and the
                // new injector follows the model's hasAgitators setting.
                if (editor.getModel().canAddFert(site)) {
                    JMenuItem item = new JMenuItem("Add injector");
                    item.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
                    item.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            site.addFert(editor.getModel().hasAgitators());
                            viewModel.reload(true);
                        }
                    });
                    menu.add(item);
                }

                // Offered only while the site has more than one injector, so this menu never
                // leaves a site without one.
                if (site.getFerts().size() > 1) {
                    JMenuItem item = new JMenuItem("Remove injector");
                    item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
                    item.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            site.removeFert(injector);
                            viewModel.reload(true);
                        }
                    });
                    menu.add(item);
                }

                {
                    JMenuItem item = new JMenuItem("Remove site");
                    item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
                    item.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Reuses the button action with a null event; the selection set above
                            // makes it remove this row's site.
                            removeActionPerformed(null);
                        }
                    });
                    menu.add(item);
                }

                if (menu.getSubElements().length > 0) {
                    menu.show(table, e.getX(), e.getY());
                }

                return;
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
        // Content sits in column 2 between gaps, with the button bar in row 2 and the table in row
        // 4, which fills the remaining height.
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new FormLayout(
                "$rgap, default:grow, $rgap",
                "$rgap, default, $lgap, fill:default:grow, $rgap"));

        //======== panel1 ========
        {
            // The glue column takes the spare width and pushes the four buttons in columns 3 to 6
            // to the right edge.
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
