/*
 * Swing panel that lists programs in a sortable table, either as a full console view or, when
 * built with a GadgetConfig, as a read-only dashboard gadget with a title. prepareToDisplay builds
 * the table once, and later calls only reactivate it. While the panel is active, activate
 * subscribes the annotated topic handlers, and those handlers repopulate the model and rebuild the
 * columns. Two selections are kept in step: TableRowSelector passes table row selections to the
 * ProgramManager, and program selection events come back into the table muted so they are not
 * echoed. Hidden columns are saved either in the gadget config or in user preferences.
 */
package com.evreto.dream.console.views.plan.program;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.google.gson.Gson;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.events.PmEvent;
import com.evreto.dream.console.renderers.ProgramStateCellRenderer;
import com.evreto.dream.console.renderers.StyledTextCellRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.plan.wizard.PageID;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.ArrayUtils;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ProgramsListPanel extends ConsoleView implements GadgetView {

    private ProgramsListModel model;
    private ProgramManager manager;
    private GadgetConfig gadgetConfig;
    /**
     * Preferences key for the JSON array of hidden column indices, used only when the panel is not
     * a gadget.
     */
    private static final String COLUMNS = "COLUMNS";

    /**
     * Attached only at the end of setupColumns and detached during every rebuild, so columns
     * hidden or removed by code are not saved as user choices.
     */
    private ThisTableColumnModelListener columnListener = new ThisTableColumnModelListener();
    private TableRowSelector selector = new TableRowSelector();

    private JScrollPane scrollPane;
    private SortableTable table;
    private TableHeaderPopupMenuInstaller installer;

    public ProgramsListPanel() {
        prepareToDisplay();
    }

    /**
     * The config is set before prepareToDisplay so that the model is created read-only. The layout
     * is then rebuilt from scratch: a title label goes in row 2 and the scroll pane goes back in
     * row 4.
     */
    public ProgramsListPanel(GadgetConfig config) {

        this.gadgetConfig = config;
        prepareToDisplay();

        CellConstraints cc = new CellConstraints();
        removeAll();
        setLayout(new FormLayout("default:grow", "2dlu, default, 2dlu, fill:default:grow"));

        JLabel titleLabel = new JLabel();
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 16)); // NOI18N
        titleLabel.setForeground(Color.GRAY);
        titleLabel.setText(i18n.denum(Perspective.IRRIGATION));
        titleLabel.setIcon(images.getIcon("/fonts/fa-tint.16.90.90.90", 14));
        add(titleLabel, cc.xy(1, 2));
        add(scrollPane, cc.xy(1, 4));
    }

    @Override
    public void prepareToDisplay() {

        // Once the table has been built, later calls only reactivate the view and do not rebuild
        // it.
        if (prepared) {
            activate(true);
            return;
        }
        initComponents();

        // Replaces the plain SortableTable created by initComponents with the subclass that
        // supplies cell tooltips.
        table = new ThisTable();
        scrollPane.setViewportView(table);

        manager = Context.getBean(ProgramManager.class);
        model = new ProgramsListModel();
        // In gadget mode the model is read-only.
        model.setReadOnly(gadgetConfig != null);

        table.setModel(model);
        table.setName("programsTable");
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        // Editing starts on a double click, and also on Enter through the key binding added below.
        table.setClickCountToStart(2);
        // Rows are twice the font size; for example, a 12-point font gives 24-pixel rows.
        table.setRowHeight(table.getFont().getSize() * 2);
        // The header is fixed at 25 pixels high and as wide as all columns together.
        table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 25));
        table.setNonContiguousCellSelection(false);
        table.addMouseListener(new ThisMouseAdapter());
        table.getSelectionModel().addListSelectionListener(selector);
        // Standard JTable client property that ends cell editing when the table loses focus.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        setupColumns();

        table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");

        prepared = true;
    }

    @Override
    public void activate(boolean activate) {

        // When the manager flags a layout change, the columns are rebuilt once and the flag is
        // cleared. sync then reselects the manager's current program without sending it back to
        // the manager.
        model.activate(activate);
        if (activate) {
            AnnotationProcessor.process(this);
            if (manager.isLayoutRequired()) {
                setupColumns();
                manager.setLayoutRequired(false);
            }
            selector.sync();
        } else {
            AnnotationProcessor.unprocess(this);
        }
    }

    @Override
    public void handleNavigationContext(Object context) {

        // Accepts either a program ID or a Program. The selection is not muted, so the manager
        // also receives it.
        if (context instanceof ID) {
            ID oid = (ID)context;
            if (oid.isTypeOf(ObjectType.PROGRAM)) {
                selector.select((Program)Context.getObject(oid), false);
            }
        } else if (context instanceof Program) {
            selector.select((Program)context, false);
        }
    }

    @Override
    public void setupGadget() {

    }

    @Override
    public GadgetConfig getGadgetConfig() {
        return gadgetConfig;
    }

    /**
     * Tooltips are looked up in model coordinates: the view column is converted to its model
     * index, and the view row is mapped through the sort order to the actual row.
     */
    class ThisTable extends SortableTable {

        @Override
        public String getToolTipText(MouseEvent event) {

            Point p = event.getPoint();
            int column = convertColumnIndexToModel(columnAtPoint(p));
            return model.getTooltip(getActualRowAt(rowAtPoint(p)), column);
        }

        @Override
        public Point getToolTipLocation(MouseEvent event) {
            // With no tooltip the location is null; otherwise the tooltip sits 20 pixels right of
            // the cursor, so a cursor at (100, 40) gives (120, 40).
            if (getToolTipText(event) == null) {
                return null;
            } else {
                Point point = event.getPoint();
                point.x = point.x + 20;
                return point;
            }
        }
    }

    class ThisMouseAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {

            // Gadget mode changes both the context menu flag and what a double click does.
            boolean gadget = gadgetConfig != null;
            Point p = e.getPoint();
            int row = table.rowAtPoint(p);

            // A right click keeps an existing multi-row selection if the clicked row is part of
            // it; otherwise only that row is selected, so the menu acts on it. An empty menu is
            // not shown.
            if (Helper.isRightClick(e)) {
                List<Integer> selected = Arrays.asList(ArrayUtils.toObject(table.getSelectedRows()));
                if (!selected.contains(row)) {
                    selector.select(row);
                }
                JPopupMenu menu = manager.createContextMenu(ProgramsListPanel.this, !gadget);
                if (menu.getSubElements().length > 0) {
                    menu.show(table, e.getX(), e.getY());
                }
            } else if (e.getClickCount() == 2 && Context.isOperable()) {
                if (gadget) {
                    Context.getNavigator().navigate(Perspective.IRRIGATION, manager.getCurrentProgram());
                } else {
                    TableColumn column = table.getColumnModel().getColumn(table.getSelectedColumn());
                    PageID page = model.getWizardPageName(table.getActualRowAt(row), column.getModelIndex());
                    if (page != null) {
                        manager.edit(page);
                    }
                }
            }
        }
    }

    class TableRowSelector implements ListSelectionListener {

        /**
         * While true, valueChanged does not forward the table selection to the manager. It is set
         * for selections that came from the manager itself.
         */
        private boolean mute = false;

        public void clear() {
            table.getSelectionModel().clearSelection();
        }

        public void sync() {
            // getProgramRow returns -1 when the current program is not in the model, and then
            // nothing is selected.
            if (model.getProgramRow(manager.getCurrentProgram()) != -1) {
                select(manager.getCurrentProgram(), true);
            }
        }

        public void select(Program program, boolean mute) {

            this.mute = mute;
            table.clearSelection();
            // The model row is converted to its sorted view row before it is selected. That row's
            // first cell is then scrolled into view, and mute is reset afterwards.
            int sel = model.getProgramRow(program);
            sel = table.getSortedRowAt(sel);
            table.getSelectionModel().setSelectionInterval(sel, sel);

            Rectangle rect = table.getCellRect(sel, 0, true);
            table.scrollRectToVisible(rect);
            this.mute = false;
        }

        /**
         * Takes a view row and is not muted, so the manager is told about the new selection.
         */
        public void select(int row) {

            table.clearSelection();
            table.getSelectionModel().setSelectionInterval(row, row);
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {

            // Events still adjusting are ignored. Each selected view row is mapped to its model
            // row to build the Program list.
            if (!mute && !e.getValueIsAdjusting()) {

                // There are two selections: the table selection, and the program selection
                // The purpose of the following code is to tell the manager to update the program selection according
                // to the table selection

                List<Program> selection = Lists.newArrayList();
                for (int row : table.getSelectedRows()) {
                    selection.add(model.getProgramAt(table.getActualRowAt(row)));
                }
                manager.setSelection(selection);
            }
        }
    }

    /**
     * Fires only while the listener is attached, that is, after setupColumns. columnAdded saves
     * the hidden columns and re-packs the fixed-width ones; columnRemoved only saves.
     */
    class ThisTableColumnModelListener implements TableColumnModelListener {

        @Override
        public void columnAdded(TableColumnModelEvent e) {
            saveColumns();
            packNonResizableColumns();
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
            saveColumns();
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }
    }

    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {

        // Clears the selection, then repopulates the model and recreates the columns.
        selector.clear();
        repopulate();
    }

    @EventTopicSubscriber(topic = "PROGRAMS")
    public void handleProgramEvent(String topic, PmEvent event) {

        // Only single-program SELECTED events are mirrored into the table. The selection is muted
        // so it does not go back to the manager.
        if (event.getAction() == PmEvent.Action.SELECTED && !event.isMultiple()) {
            Program program = (Program)Context.getObject(event.getPid());
            selector.select(program, true);
        }
    }

    @EventTopicSubscriber(topic = "CHANGE_TARGET")
    public void handleTargetSelection(String topic, ID id) {
        repopulate();
    }

    @EventTopicSubscriber(topic = "IMAGE_RELOADED")
    public void handleImageReload(String topic, ID id) {

        // Repopulates only when the reloaded image belongs to the current target.
        if (Context.getCurrentTarget().equals(id)) {
            repopulate();
        }
    }

    @EventTopicSubscriber(topic = "TARGET_CONNECTION")
    public void handleTargetConnection(String topic, ConnectivityEvent event) {

        // Repopulates only when the connectivity change concerns the current target device.
        if (Context.getCurrentTarget().equals(event.getDeviceID())) {
            repopulate();
        }
    }

    private void repopulate() {

        // Detached before populating so that recreating the columns does not trigger saveColumns;
        // setupColumns attaches it again when it finishes.
        table.getColumnModel().removeColumnModelListener(columnListener);
        model.populate();
        table.setModel(model);
        setupColumns();
    }

    /**
     * Columns are recreated from the model, given renderers, and then have the saved hidden
     * columns applied. After that the header popup is reinstalled, the fixed columns packed and
     * the columns of disabled options removed. All columns are then packed with a 2-pixel margin,
     * and the listener is attached last.
     */
    private void setupColumns() {

        table.getColumnModel().removeColumnModelListener(columnListener);
        table.createDefaultColumnsFromModel();

        // getColumn finds columns by model index and returns null when a column is not in view, so
        // each renderer is set only if its column is shown.
        TableColumn column = getColumn(Columns.STATUS);
        if (column != null) {
            column.setCellRenderer(new ProgramStateCellRenderer());
        }

        StyledTextCellRenderer textRenderer = new StyledTextCellRenderer();
        column = getColumn(Columns.SEQUENCE);
        if (column != null) {
            column.setCellRenderer(textRenderer);
        }

        column = getColumn(Columns.COND);
        if (column != null) {
            column.setCellRenderer(textRenderer);
        }

        column = getColumn(Columns.SCHEDULE);
        if (column != null) {
            column.setCellRenderer(textRenderer);
        }

        loadColumns();

        // Uninstalls the previous installer's listeners so that repeated setups do not stack
        // header popup handlers.
        if (installer != null) {
            installer.uninstallListeners();
        }
        installer = new TableHeaderPopupMenuInstaller(table);
        installer.addTableHeaderPopupMenuCustomizer(buildCustomzier());

        // The listener stays detached through the removals below, so columns dropped because an
        // option is disabled are not saved as hidden.
        table.getColumnModel().removeColumnModelListener(columnListener);

        packNonResizableColumns();

        // Columns for disabled device options are removed from view. buildCustomzier checks the
        // same options for the header menu.
        if (!Helper.isOptionEnabled(IDD.DREAM_ACC_RADIATION_ENABLED)) {
            removeColumn(Columns.RSET.ordinal());
            removeColumn(Columns.RSTATE.ordinal());
        }

        if (!Helper.isOptionEnabled(IDD.DREAM_PRIORITY)) {
            removeColumn(Columns.PRIORITY.ordinal());
        }

        if (!Helper.isOptionEnabled(IDD.DREAM_CONDITIONS)) {
            removeColumn(Columns.COND.ordinal());
        }

        if (!Helper.isOptionEnabled(IDD.DREAM_CYCLES)) {
            removeColumn(Columns.CYCLES.ordinal());
            removeColumn(Columns.CYCLES_LEFT.ordinal());
            removeColumn(Columns.INTERVAL.ordinal());
            removeColumn(Columns.INTERVAL_LEFT.ordinal());
        }

        Tables.packTable(table, 2);
        table.getColumnModel().addColumnModelListener(columnListener);
    }

    /**
     * The DIRTY column is pinned at exactly 24 pixels; the others are packed to their content and
     * made non-resizable.
     */
    private void packNonResizableColumns() {

        packNonResizable(Columns.PRIORITY.ordinal());
        packNonResizable(Columns.CYCLES.ordinal());
        packNonResizable(Columns.CYCLES_LEFT.ordinal());
        packNonResizable(Columns.COMPLETION.ordinal());
        packNonResizable(Columns.ID.ordinal());
        packNonResizable(Columns.DIRTY, 24);
    }

    private void packNonResizable(int columnIndex) {

        // A view index of -1 means the model column is not shown, whether hidden or removed, so it
        // is skipped.
        int viewIndex = table.convertColumnIndexToView(columnIndex);
        if (viewIndex != -1) {
            Tables.packColumnNonResizable(table, viewIndex, 2);
        }
    }

    private void packNonResizable(Columns column, int width) {

        TableColumn tableColumn = getColumn(column);
        if (tableColumn != null) {
            tableColumn.setMaxWidth(width);
            tableColumn.setMinWidth(width);
            tableColumn.setResizable(false);
        }
    }

    /**
     * Same -1 guard, so removing a column that is already gone does nothing.
     */
    private void removeColumn(int columnIndex) {

        int viewIndex = table.convertColumnIndexToView(columnIndex);
        if (viewIndex != -1) {
            table.removeColumn(table.getColumnModel().getColumn(viewIndex));
        }
    }

    private TableColumn getColumn(Columns column) {

        int viewIndex = table.convertColumnIndexToView(column.ordinal());
        if (viewIndex != -1) {
            return table.getColumnModel().getColumn(viewIndex);
        }
        return null;
    }

    private TableColumnChooserPopupMenuCustomizer buildCustomzier() {

        List<Integer> columns = Lists.newArrayList();

        // Uses the same option checks as setupColumns to choose the model indices handed to the
        // chooser customizer as hidden.
        if (!Helper.isOptionEnabled(IDD.DREAM_ACC_RADIATION_ENABLED)) {
            columns.add(Columns.RSET.ordinal());
            columns.add(Columns.RSTATE.ordinal());
        }

        if (!Helper.isOptionEnabled(IDD.DREAM_PRIORITY)) {
            columns.add(Columns.PRIORITY.ordinal());
        }

        if (!Helper.isOptionEnabled(IDD.DREAM_CONDITIONS)) {
            columns.add(Columns.COND.ordinal());
        }

        if (!Helper.isOptionEnabled(IDD.DREAM_CYCLES)) {
            columns.add(Columns.CYCLES.ordinal());
            columns.add(Columns.CYCLES_LEFT.ordinal());
            columns.add(Columns.INTERVAL.ordinal());
            columns.add(Columns.INTERVAL_LEFT.ordinal());
        }

        TableColumnChooserPopupMenuCustomizer customizer = new TableColumnChooserPopupMenuCustomizer();
        // The indices are sorted ascending before conversion to an int array.
        Collections.sort(columns);
        customizer.setHiddenColumns(Ints.toArray(columns));

        return customizer;
    }

    private void saveColumns() {

        // A gadget stores the indices under "hiddenColumns" in its config. Otherwise they go into
        // the package's user preferences as a JSON array, so hidden columns 3 and 7 are stored as
        // "[3,7]".
        int[] columns = TableColumnChooser.getAllHiddenColumns(table);
        if (gadgetConfig != null) {
            gadgetConfig.put("hiddenColumns", columns);
        } else {

            Preferences prefs = Preferences.userNodeForPackage(getClass());
            prefs.put(COLUMNS, new Gson().toJson(columns));
        }
    }

    private void loadColumns() {

        // When the preference is missing, json is null, Gson returns null and no columns are
        // hidden.
        int[] columns = null;
        if (gadgetConfig != null) {
            columns = gadgetConfig.getInts("hiddenColumns");
        } else {
            Preferences prefs = Preferences.userNodeForPackage(getClass());
            String json = prefs.get(COLUMNS, null);
            columns = new Gson().fromJson(json, int[].class);
        }

        if (columns != null) {
            TableColumnChooser.hideColumns(table, columns);
        }
    }

    /**
     * Builds a four-row form layout: a 2dlu gap, a title row, another gap and a growing content
     * row. The scroll pane goes in row 4 with a plain table, which prepareToDisplay later
     * replaces.
     */
    private void initComponents() {

        scrollPane = new JScrollPane();
        table = new SortableTable();

        CellConstraints cc = new CellConstraints();

        setLayout(new FormLayout(
            "default:grow",
            "2dlu, default, 2dlu, fill:default:grow"));

        {
            scrollPane.setViewportView(table);
        }
        add(scrollPane, cc.xy(1, 4));
    }
}
