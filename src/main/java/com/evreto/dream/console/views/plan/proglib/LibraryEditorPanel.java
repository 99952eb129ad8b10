/*
 * Shows the selected library program as an editable JIDE table with a fixed 160-pixel row-header
 * column and nested valve-group headings, or a gray overlay label when no program is selected.
 * prepareToDisplay builds the panel once and registers the event-bus subscribers; after that, each
 * program display goes through displayEditor, which throws away the old table pane and builds a
 * new one with a new LibraryEditorModel. Before switching, the outgoing model's change flags are
 * cloned into a map keyed by program ID and handed to the next model for that program, so unsaved
 * edits survive switching back. A LIBRARY_SAVED event clears that map. Cell and header clicks are
 * passed to ProglibManager, and a right-click can open a fertset menu.
 */
package com.evreto.dream.console.views.plan.proglib;

import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.StyledLabelBuilder;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.plan.program.PlanningColumn;
import com.evreto.dream.console.views.plan.program.PlanningRow;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Editor panel. Always shows the currently selected library program.
 */
public class LibraryEditorPanel extends ConsoleView {

    private DefaultOverlayable overlay;
    private TableScrollPane tablePane;
    private LibraryEditorModel model;
    private ProglibManager manager;
    private CellStyleTable mainTable;
    private CellStyleTable headerTable;
    /**
     * Snapshots of each program's changed-cell flags, keyed by program ID. Filled when the editor
     * switches away from a program, read when it returns, and cleared on LIBRARY_SAVED.
     */
    private Map<ID, Table<Boolean>> changes;
    private Localizer i18n = Context.getBean(Localizer.class);

    /**
     * Passed to every new LibraryEditorModel, so it carries over when the displayed program
     * changes.
     */
    private boolean showNames;
    /**
     * Empty placeholder from initComponents. After preparation it is shown only inside the
     * overlay.
     */
    private JScrollPane scrollPane;

    public LibraryEditorPanel() {
        prepareToDisplay();
    }

    @Override
    public void prepareToDisplay() {
        // A second call does not rebuild anything; it only shows the manager's current program
        // again.
        if (prepared) {
            activate(true);
            return;
        }

        initComponents();
        // Registers this panel's @EventTopicSubscriber methods on the event bus.
        AnnotationProcessor.process(this);
        manager = Context.getBean(ProglibManager.class);

        changes = Maps.newHashMap();

        // Takes the placeholder out of the panel so the overlay can wrap it. The overlay then
        // fills the single form cell.
        remove(scrollPane);
        overlay = new DefaultOverlayable(scrollPane);
        overlay.addOverlayComponent(StyledLabelBuilder.createStyledLabel("{" + i18n.getString("ProgramEditorPanel.overlay") + ":f:gray}"));
        CellConstraints cc = new CellConstraints();
        add(overlay, cc.xy(1, 1));

        // Must run after manager is assigned, because activate(true) asks it for the current
        // program.
        activate(true);
        prepared = true;
    }

    /**
     * @param activate If true display the current program, otherwise deactivate the model
     */
    @Override
    public void activate(boolean activate) {
        if (activate) {
            // getCurrentProgram may be null, in which case displayEditor shows the overlay.
            displayEditor(manager.getCurrentProgram());
        } else if (model != null) {
            model.activate(false);
        }
    }

    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {
    }

    @EventTopicSubscriber(topic = "LIBRARY_SELECTED")
    public void librarySelected(String topic, Object o) {
        Program program = (Program) o;
        displayEditor(program);
    }

    // Program saved means we have no changes. Therefore reset changes of all tables
    @EventTopicSubscriber(topic = "LIBRARY_SAVED")
    public void librarySaved(String topic, Object o) {
        // Clears both the stored snapshots and the live model's flags, so no stale flags come back
        // when a program is shown again.
        changes.clear();
        if (model != null) {
            model.resetChanges();
        }
    }

    private void displayEditor(Program program) {
        // With no program, the table is dropped and a new overlay is built around the placeholder
        // in the same cell.
        if (program == null) {
            if (tablePane != null) {
                remove(tablePane);
            }
            remove(overlay);
            overlay = new DefaultOverlayable(scrollPane);
            overlay.addOverlayComponent(StyledLabelBuilder.createStyledLabel("{" + i18n.getString("ProgramEditorPanel.overlay") + ":f:gray}"));
            CellConstraints cc = new CellConstraints();
            add(overlay, cc.xy(1, 1));
            overlay.setOverlayVisible(true);
            validate();
            repaint();
            return;
        }
        remove(overlay);
        if (tablePane != null) {
            remove(tablePane);
        }

        // The snapshot is a clone, so the stored flags stay fixed once the outgoing model is
        // deactivated. For example, going from A to B and back to A gives the new A model A's
        // flags.
        if (model != null) {
            changes.put(model.getProgram().getId(), model.getChanges().clone());
            model.activate(false);
        }

        // changes.get returns null for a program that has no snapshot yet.
        model = new LibraryEditorModel(program, changes.get(program.getId()), showNames);
        model.activate(true);

        tablePane = createTablePane();
        mainTable = (CellSpanTable) tablePane.getMainTable();
        // Editing starts on a double-click, or on Enter through the input-map binding below.
        mainTable.setClickCountToStart(2);
        mainTable.setColumnSelectionAllowed(true);
        mainTable.setRowSelectionAllowed(true);
        mainTable.setRowHeight(20);
        mainTable.setNonContiguousCellSelection(false);
        mainTable.addMouseListener(new TableMouseAdapter());
        mainTable.setNestedTableHeader(true);
        mainTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
        // Constructed only for its effect on mainTable; the reference is not kept.
        new TableClipboard(mainTable);
        TableColumnModel columnModel = mainTable.getColumnModel();
        // Setup the heading
        NestedTableHeader header = (NestedTableHeader) mainTable.getTableHeader();
        header.setReorderingAllowed(false);
        header.setPreferredSize(new Dimension(columnModel.getTotalColumnWidth(), 50));
        // Index of the next main-table column. It assumes one column per valve, laid out in
        // sequence order.
        int currentValveColumn = 0;

        // Create the column headings
        List<SequenceUnit> sequence = program.getSequence();

        for (SequenceUnit unit : sequence) {
            // A grouped unit, or a unit with a single valve, takes one column and gets no group
            // heading. For example, units A (3 valves), B (grouped) and C (2 valves) give group A
            // over columns 0–2, no group over column 3, and group C over columns 4–5.
            int nofValves = unit.isGroupped() ? 1 : unit.getValves().size();
            if (nofValves == 1) {
                currentValveColumn++;
                continue;
            }
            TableColumnGroup group = new TableColumnGroup(unit.toString());
            for (int i = 0; i < nofValves; i++) {
                group.add(columnModel.getColumn(currentValveColumn++));
            }
            header.addColumnGroup(group);
        }
        // The header belongs to the new pane, so the listener is added again on every rebuild.
        header.addMouseListener(new HeaderMouseAdapter());

        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setMinWidth(60);
        }

        headerTable = (CellSpanTable) tablePane.getRowHeaderTable();
        headerTable.getColumnModel().getColumn(0).setMinWidth(160);
        headerTable.getColumnModel().getColumn(0).setMaxWidth(160);
        headerTable.setFillsBottom(false);
        // Compares the columns' total width with the panel width minus the fixed 160-pixel row
        // header. For example, a width of 800 leaves 640; a total of 700 turns auto-resize off so
        // the table scrolls sideways, while a total of 600 stretches the columns to fill.
        boolean tooWide = columnModel.getTotalColumnWidth()
                > getWidth() - headerTable.getColumnModel().getColumn(0).getMaxWidth();
        mainTable.setAutoResizeMode(tooWide ? JTable.AUTO_RESIZE_OFF :
                JTable.AUTO_RESIZE_ALL_COLUMNS);
        Tables.packTable(mainTable, 1);
        CellConstraints cc = new CellConstraints();
        add(tablePane, cc.xy(1, 1));
        updateUI();
    }

    /**
     * Overrides table creation so the main table is a CellSpanTable, which displayEditor casts it
     * to. The pane is created non-sortable.
     */
    private TableScrollPane createTablePane() {
        TableScrollPane pane = new TableScrollPane(model, false) {
            protected JTable createTable(TableModel model, boolean sortable) {
                JTable table = new CellSpanTable();
                table.setModel(model);
                TableColumnModel columnModel = table.getColumnModel();
                columnModel.getColumnCount();
                return table;
            }
        };
        return pane;
    }

    /**
     * Every click, left or right, first selects the cell under the pointer and reports it to the
     * manager. View indices go straight to the model because the table is not sortable.
     */
    class TableMouseAdapter extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            int row = mainTable.rowAtPoint(e.getPoint());
            int col = mainTable.columnAtPoint(e.getPoint());
            mainTable.changeSelection(row, col, false, false);
            final PlanningRow prow = model.getPlanningRow(row);
            final PlanningColumn pcol = model.getPlanningColumn(col);
            manager.cellSelected(prow, pcol);
            if (Helper.isRightClick(e) && manager.canUseFertsets(prow, pcol)) {
                displayPopupMenu(e.getPoint(), prow, pcol);
            }
        }
    }

    /**
     * Reports the header column under the pointer to the manager. JTableHeader.columnAtPoint gives
     * -1 when no column is there.
     */
    class HeaderMouseAdapter extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            NestedTableHeader header = (NestedTableHeader) mainTable.getTableHeader();
            manager.track(header.columnAtPoint(e.getPoint()));
        }
    }

    /**
     * Always offers export and a use/stop toggle. The edit item is added only when the cell
     * already uses a fertset.
     */
    private void displayPopupMenu(Point point, final PlanningRow prow,
                                  final PlanningColumn pcol) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.14"));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                manager.exportFertset(prow, pcol);
            }
        });
        item.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
        menu.add(item);

        // The state is captured when the menu is built. The toggle item sets the opposite state
        // and then refreshes the model's cell styles.
        final boolean usingFset = manager.isUsingFertset(prow, pcol);

        item = new JMenuItem(i18n.getString(usingFset ? "PlanIrrigationView.menu.15" : // Stop using fertset
                "PlanIrrigationView.menu.16"));                 // Use fertset
        item.setIcon(images.getIcon("/fonts/fa-sign-out.16.90.90.90"));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (usingFset) {
                    manager.useFertset(prow, pcol, false);
                    model.updateStyles();
                } else {
                    manager.useFertset(prow, pcol, true);
                    model.updateStyles();
                }
            }
        });
        menu.add(item);

        // Asked again, but no menu action has run yet, so it matches usingFset.
        if (manager.isUsingFertset(prow, pcol)) {
            // A fertset used is here. Display the option to change values
            item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.17"));
            item.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
            menu.add(item);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The edit item calls useFertset with true again, the same call used to turn a
                    // fertset on.
                    manager.useFertset(prow, pcol, true);
                }
            });
        }

        menu.show(mainTable, point.x, point.y);
    }

    /**
     * Rebuilds the whole table for the current program. displayEditor snapshots that program's
     * flags and passes them back to the new model, so pending changes are kept.
     */
    public void setShowNames(boolean showNames) {
        this.showNames = showNames;
        if (model != null) {
            model.setShowNames(showNames);
            displayEditor(model.getProgram());
        }
    }


    /**
     * Sets up a single growing form cell. Every view this panel shows is placed at cell (1,1).
     */
    private void initComponents() {
        scrollPane = new JScrollPane();

        CellConstraints cc = new CellConstraints();
        setLayout(new FormLayout(
                "default:grow",
                "fill:default:grow"));
        add(scrollPane, cc.xy(1, 1));
    }
}
