/*
 * Shows accumulated values for valves, fertilizers and water meters in three editable tables
 * placed side by side in a split pane, with buttons to save, undo, reset and export to a
 * spreadsheet. prepareToDisplay builds the components once, and populate rebuilds the three table
 * models whenever the target, connection or locale changes. Fields reported through ACC_CHANGED
 * events collect in a shared pending set that drives isDirty and the save and undo buttons, and
 * save or undo clear that set and repopulate when their command completes. activate subscribes and
 * unsubscribes the annotated event handlers and forwards activation to the models. The valves
 * table's grouped header depends on the model's column counts and is rebuilt whenever the model
 * changes its structure.
 */
package com.evreto.dream.console.views.accum;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.swing.JideSplitPane;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.GadgetType;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.commands.ResetAccumulationsCommand;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.views.analysis.reports.HssfTableUtilsCustom;
import com.evreto.server.core.Target;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * The Accumulation Screen
 */
public class AccumulationsView extends ConsoleView implements GadgetView {

    /**
     * The logger is keyed to the runtime class, so a subclass logs under its own name.
     */
    private Logger log = Logger.getLogger(this.getClass());

    /**
     * Fields edited since the last save, undo, target change or reconnection; being a set, a field
     * reported twice is held once, and this same set is handed to the save and read actions.
     */
    private Set<ImageField> changes;
    /**
     * Each model is replaced on every populate, and each stays null until the first populate,
     * which is why activate checks them before forwarding.
     */
    private WaterMetersModel waterMetersModel;
    private ValvesModel valvesModel;
    private FertsModel fertsModel;
    /**
     * Starts false and outlives populate, so rebuilt models keep the user's choice of showing
     * names.
     */
    private boolean showNames;

    /**
     * Builds and fills the view at construction time.
     */
    public AccumulationsView() {
        prepareToDisplay();
    }

    /**
     * The config argument is not read; this behaves exactly like the no-argument constructor.
     */
    public AccumulationsView(GadgetConfig config) {
        prepareToDisplay();
    }

    @Override
    public void prepareToDisplay() {
        // Once prepared, a later call only reactivates: it refreshes the reset button,
        // resubscribes handlers and reactivates the models, without rebuilding any component.
        if (prepared) {
            activate(true);
            return;
        }

        // Subscribes the annotated handlers; populate below then unsubscribes and resubscribes
        // them through activate(false) and activate(true).
        AnnotationProcessor.process(this);

        initComponents();
        initIcons();

        // A fresh empty set means a newly built view is never dirty.
        changes = Sets.newHashSet();

        // The panes sit side by side.
        splitPane.setOrientation(JideSplitPane.HORIZONTAL_SPLIT);
        // Not starting even lets the proportions set in populate apply, and proportional layout
        // keeps those ratios when the window is resized.
        splitPane.setInitiallyEven(false);
        splitPane.setProportionalLayout(true);

        // Brings the checkbox in line with showNames, which is false on first display.
        namesCheckBox.setSelected(showNames);

        // Reset is allowed only when the context is operable and has no restrictions; the tooltip
        // explains only a disabling caused by restrictions. Example: operable and restricted gives
        // disabled with the message, not operable and unrestricted gives disabled with a null
        // tooltip.
        resetButton.setEnabled(((Context.isOperable() && !Context.hasRestrictions())));
        resetButton.setToolTipText(((!resetButton.isEnabled()) && (Context.hasRestrictions()) ? i18n.getString("web.msg.28") :
                null));

        populate();

        // Decorates the save button with an animated overlay built from the leak icon image.
        AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, images.getImage("/icons/leak-red.png").getImage(), null, true);

        // Marks the one-time build as done, so later calls take the reactivate-only branch.
        prepared = true;
    }

    @Override
    public void setupGadget() {
        // do nothing
    }

    @Override
    public GadgetConfig getGadgetConfig() {
        // The gadget config carries only its type, matching setupGadget, which reads nothing.
        return new GadgetConfig(GadgetType.ACCS);
    }

    @Override
    public boolean isDirty() {
        // Dirty means at least one edited field is still pending.
        return !changes.isEmpty();
    }

    @Override
    public void saveAndYield(Perspective perspective, boolean save) {
        // With no perspective nothing is saved or undone, and pending edits stay.
        if (perspective == null) {
            return;
        }

        // The perspective becomes the event source so that, once the save or undo command
        // completes, its callback navigates to that perspective.
        if (save) {
            saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
        } else {
            undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
        }
    }

    @Override
    public void activate(boolean activate) {
        // Reactivation re-evaluates the reset button because the context may have changed while
        // the view was hidden; deactivation unsubscribes so a hidden view ignores events.
        if (activate) {
            resetButton.setEnabled(((Context.isOperable() && !Context.hasRestrictions())));
            resetButton.setToolTipText(((!resetButton.isEnabled()) && (Context.hasRestrictions()) ? i18n.getString("web.msg." +
                    "28") : null));

            AnnotationProcessor.process(this);
        } else {
            AnnotationProcessor.unprocess(this);
        }

        // On the first populate this runs with all three models still null, so each model is
        // guarded separately.
        if (valvesModel != null) {
            valvesModel.activate(activate);
        }
        if (waterMetersModel != null) {
            waterMetersModel.activate(activate);
        }
        if (fertsModel != null) {
            fertsModel.activate(activate);
        }
    }

    private void populate() {
        // Deactivating first stops the old models and handlers from reacting while they are
        // replaced; the matching activate(true) comes after the panes are added back. The pending
        // set is left untouched, so callers clear it themselves.
        activate(false);

        // Panes are removed before being added again; otherwise each populate would append another
        // copy of all three.
        splitPane.removeAll();

        waterMetersModel = new WaterMetersModel(showNames);
        waterMetersTable.setModel(waterMetersModel);
        waterMetersTable.setColumnSelectionAllowed(false);
        waterMetersTable.setRowSelectionAllowed(true);
        waterMetersTable.setNonContiguousCellSelection(false);
        // Rows are twice the font size, for example 24 pixels with a 12-point font, whereas the
        // valves table uses a fixed 25.
        waterMetersTable.setRowHeight(waterMetersTable.getFont().getSize() * 2);
        waterMetersTable.setNestedTableHeader(true);
        waterMetersTable.getTableHeader().setReorderingAllowed(false);
        // A 30-pixel header height, with its width taken from the total column width.
        waterMetersTable.getTableHeader().setPreferredSize(new Dimension(waterMetersTable.getColumnModel()
                .getTotalColumnWidth(), 30));
        // Editing starts on a double-click, or on Enter while focus is in the table or one of its
        // descendants.
        waterMetersTable.setClickCountToStart(2);
        waterMetersTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
        // The clipboard helper attaches itself to the table; no reference to it is kept.
        new TableClipboard(waterMetersTable);

        // must be called before column groups
        valvesModel = new ValvesModel(showNames);
        // The model takes its total-or-last mode from the toggle, so the user's choice survives a
        // rebuild.
        valvesModel.useTotal(totalButton.isSelected());
        valvesTable.setModel(valvesModel);
        valvesTable.setColumnSelectionAllowed(false);
        valvesTable.setRowSelectionAllowed(true);
        valvesTable.setNonContiguousCellSelection(false);
        valvesTable.setRowHeight(25);
        // The nested header enabled here is what lets the header be cast to NestedTableHeader
        // below and in setupHeaderGroups.
        valvesTable.setNestedTableHeader(true);
        valvesTable.getTableHeader().setReorderingAllowed(false);
        valvesTable.setClickCountToStart(2);
        valvesTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
        new TableClipboard(valvesTable);

        // can be called only after model creation
        NestedTableHeader header = (NestedTableHeader) valvesTable.getTableHeader();
        // At 50 pixels this header is taller than the other tables' 30, holding a group row above
        // the column names.
        header.setPreferredSize(new Dimension(valvesTable.getColumnModel().getTotalColumnWidth(), 50));
        // Groups are built from the new model's column counts right after the model is set.
        setupHeaderGroups();

        fertsModel = new FertsModel(showNames);
        fertsTable.setModel(fertsModel);
        fertsTable.setColumnSelectionAllowed(false);
        fertsTable.setRowSelectionAllowed(true);
        fertsTable.setNonContiguousCellSelection(false);
        fertsTable.setRowHeight(fertsTable.getFont().getSize() * 2);
        fertsTable.setNestedTableHeader(true);
        fertsTable.getTableHeader().setReorderingAllowed(false);
        fertsTable.getTableHeader().setPreferredSize(new Dimension(fertsTable.getColumnModel().getTotalColumnWidth(), 30));
        fertsTable.setClickCountToStart(2);
        fertsTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
        new TableClipboard(fertsTable);

        splitPane.addPane(valvesPane);
        splitPane.addPane(fertsPane);
        splitPane.addPane(wmPane);
        // Three panes take two proportions: valves get half the width, fertilizers a quarter, and
        // the water meters the remaining quarter.
        splitPane.setProportions(new double[]{0.5, 0.25});

        // Subscribes the handlers again and activates the three new models.
        activate(true);

        // add listener to model to update columns groups
        valvesModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // A first row of TableModelEvent.HEADER_ROW signals a structure change; the
                // table then recreates its TableColumn objects, so groups holding the old columns
                // must be rebuilt. The rebuild is deferred so the table can finish recreating its
                // columns first.
                if ((e != null) && (e.getFirstRow() == TableModelEvent.HEADER_ROW)) {
                    // rebuild the column groups later on the event thread
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setupHeaderGroups();
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears the existing groups, then places a water group over columns 2 and 3, a
     * local-fertilizer group over the nofLocal columns starting at nofFixed, and a central group
     * over the nofCentral columns after those. Example: nofFixed 4, nofLocal 3 and nofCentral 2
     * give local columns 4 to 6 and central columns 7 and 8. The column model must hold at least
     * that many columns.
     */
    private void setupHeaderGroups() {
        TableColumnModel columnModel = valvesTable.getColumnModel();
        NestedTableHeader header = (NestedTableHeader) valvesTable.getTableHeader();
        header.clearColumnGroups();

        String label = i18n.getString("common.WATER");
        TableColumnGroup waterGroup = new TableColumnGroup(label);
        waterGroup.add(columnModel.getColumn(2));
        waterGroup.add(columnModel.getColumn(3));
        header.addColumnGroup(waterGroup);

        // The label pairs the local fertilizer title with the volume unit, using the US unit text
        // when the context uses US metrics.
        label = String.format("%s, %s", i18n.getString("AccumulationsView.table.LF"), (Context.isUsaMetrics() ?
                i18n.getString("AccumulationsView.table.VOLUME2US") : i18n.getString("AccumulationsView.table" +
                ".VOLUME2")));
        TableColumnGroup localGroup = new TableColumnGroup(label);

        int nofLocal = valvesModel.getNofLocalFerts();
        int nofCentral = valvesModel.getNofCentralFerts();
        int nofFixed = valvesModel.getNofFixed();

        for (int i = nofFixed; i < nofFixed + nofLocal; i++) {
            localGroup.add(columnModel.getColumn(i));
        }
        // The local group is added even when nofLocal is zero, leaving it with no columns.
        header.addColumnGroup(localGroup);

        label = String.format("%s, %s", i18n.getString("AccumulationsView.table.CF"), (Context.isUsaMetrics() ?
                i18n.getString("AccumulationsView.table.VOLUME2US") : i18n.getString("AccumulationsView.table" +
                ".VOLUME2")));
        TableColumnGroup centralGroup = new TableColumnGroup(label);
        for (int i = nofFixed + nofLocal; i < nofFixed + nofLocal + nofCentral; i++) {
            centralGroup.add(columnModel.getColumn(i));
        }
        header.addColumnGroup(centralGroup);

        // Revalidate and repaint make the header show the new groups at once.
        header.revalidate();
        header.repaint();
    }

    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {
        // Button texts are reloaded and the models rebuilt so headers and labels appear in the new
        // locale; pending changes and the save and undo button states are kept.
        initComponentsI18n();
        populate();
    }

    @EventTopicSubscriber(topic = "ACC_CHANGED")
    public void handleChanges(String topic, ImageField field) {
        // A null field is ignored, so the set never holds null.
        if (field == null) {
            return;
        }

        log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field),
                Context.getDeviceName()));
        // Adding the same field again leaves the set unchanged but still re-enables both buttons.
        changes.add(field);
        saveButton.setEnabled(true);
        undoButton.setEnabled(true);
    }

    @EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
    public void handleTargetChange(String topic, ID id) {
        // if image reload and not current target : ignore
        if (("IMAGE_RELOADED".equals(topic)) && (!Context.isCurrentTarget(id))) {
            return;
        }

        // A target switch, or an image reload of the current target, rebuilds the tables and drops
        // pending edits without saving them.
        populate();
        changes.clear();
        saveButton.setEnabled(false);
        undoButton.setEnabled(false);
    }

    @EventTopicSubscriber(topic = "TARGET_CONNECTION")
    public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
        // Connection events for other targets are ignored.
        if (!event.isFor(Context.getCurrentTarget())) {
            return;
        }

        populate();
        changes.clear();
        saveButton.setEnabled(false);
        undoButton.setEnabled(false);
    }

    /**
     * Runs the save action over the pending fields; when it completes, the set is cleared, the
     * tables are rebuilt and both buttons are disabled. Only a call from saveAndYield has a
     * Perspective as its source, so a button click never navigates.
     */
    private void saveButtonActionPerformed(final ActionEvent event) {
        log.info("saving constants to target");
        new SaveFieldsAction(changes, new CommandListenerAdapter() {
            @Override
            public void commandHandled() {
                changes.clear();
                populate();
                saveButton.setEnabled(false);
                undoButton.setEnabled(false);
                log.info("accumulations saved");

                if (event.getSource() instanceof Perspective) {
                    Context.getNavigator().navigate((Perspective) event.getSource());
                }
            }
        }).execute();
    }

    /**
     * Same completion flow as saving, but runs the read action over the pending fields instead of
     * the save action.
     */
    private void undoButtonActionPerformed(final ActionEvent event) {
        log.info("undoing changes");
        new ReadFieldsAction(changes, new CommandListenerAdapter() {
            @Override
            public void commandHandled() {
                changes.clear();
                populate();
                saveButton.setEnabled(false);
                undoButton.setEnabled(false);
                log.info("changes reverted");

                if (event.getSource() instanceof Perspective) {
                    Context.getNavigator().navigate((Perspective) event.getSource());
                }
            }
        }).execute();
    }

    /**
     * The two toggles are kept mutually exclusive by hand. Example: with total selected, clicking
     * total deselects it, selects last and switches the model to useTotal(false).
     */
    private void totalButtonActionPerformed(ActionEvent e) {
        lastButton.setSelected(!totalButton.isSelected());
        valvesModel.useTotal(totalButton.isSelected());
    }

    /**
     * Mirror of the total handler; the model always follows the total toggle's final state.
     */
    private void lastButtonActionPerformed(ActionEvent e) {
        totalButton.setSelected(!lastButton.isSelected());
        valvesModel.useTotal(totalButton.isSelected());
    }

    private void resetButtonActionPerformed(ActionEvent e) {
        // Declining the confirmation leaves every accumulation untouched.
        if (!Dialogs.confirm(resetButton)) {
            return;
        }

        // Resets all accumulation types through a command, and only after it completes tells each
        // of the three models to reset its own values.
        new ResetAccumulationsCommand(AccType.ALL, new CommandListenerAdapter() {
            @Override
            public void commandHandled() {
                valvesModel.resetAccumulations();
                waterMetersModel.resetAccumulations();
                fertsModel.resetAccumulations();
            }
        }).execute();
    }

    private void valvesTableMouseClicked(MouseEvent e) {
        // A point below the last row or past the last column gives -1, which is passed to the
        // model as is.
        int row = valvesTable.rowAtPoint(e.getPoint());
        int col = valvesTable.columnAtPoint(e.getPoint());
        valvesModel.handleSelection(row, col);
    }

    private void fertsTableMouseClicked(MouseEvent e) {
        int row = fertsTable.rowAtPoint(e.getPoint());
        int col = fertsTable.columnAtPoint(e.getPoint());
        fertsModel.handleSelection(row, col);
    }

    private void waterMetersTableMouseClicked(MouseEvent e) {
        int row = waterMetersTable.rowAtPoint(e.getPoint());
        int col = waterMetersTable.columnAtPoint(e.getPoint());
        waterMetersModel.handleSelection(row, col);
    }

    /**
     * Pushes the choice into the existing models without rebuilding, and keeps it in showNames for
     * later rebuilds.
     */
    private void namesCheckBoxActionPerformed(ActionEvent e) {
        showNames = namesCheckBox.isSelected();
        valvesModel.setShowNames(showNames);
        fertsModel.setShowNames(showNames);
        waterMetersModel.setShowNames(showNames);
    }

    private void exportButtonActionPerformed(ActionEvent e) {
        Target target = Context.getTarget();
        // The suggested file name is built from the target's string form, for example
        // accumulations-X.xls for a target printing as X; a null result means the dialog was
        // cancelled.
        File excelFile =
                Dialogs.chooseWritableFileForOutput(Context.getLocalizer().getString("Analysis.common.message" +
                                ".excelFiles"), "xls", String.format("accumulations-%s%s", target.toString(), ".xls"),
                        true);
        if (excelFile == null) {
            return; // operation was cancelled
        }

        log.info(String.format("Exporting accumulations to to '%s'", excelFile.getAbsolutePath()));

        try {
            // One converter is shared by all three exports.
            HssfTableUtilsCustom.ContextSensitiveCellValueConverter converter = new HssfTableUtilsCustom
                    .ContextSensitiveCellValueConverter();
            // All three tables are written to the same file path, each under its own localized
            // sheet name.
            HssfTableUtilsCustom.export(valvesTable, excelFile.getAbsolutePath(), i18n.getString("tabs.VALVES"), false,
                    true,
                    converter);
            HssfTableUtilsCustom.export(fertsTable, excelFile.getAbsolutePath(), i18n.getString("tabs.FMS"), true, true,
                    converter);
            HssfTableUtilsCustom.export(waterMetersTable, excelFile.getAbsolutePath(), i18n.getString("tabs.WMS"), true,
                    true, converter);

            // After a successful export the user may open the file at once; choosing No just
            // closes the dialog.
            int res = OptionPane.showConfirmDialog(Context.getMainWindow(),
                    String.format(i18n.getString("AccumulationsView.message.exportDone"), excelFile.getAbsolutePath()),
                    Context.getLocalizer().getString("msg.common.CONFIRM"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (res == JOptionPane.YES_OPTION) {
                Helper.openExcelFile(excelFile);
            }
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
            ExceptionRenderer.display(ex);
        }
    }

    /**
     * Each button gets its normal and disabled icon from the same resource path.
     */
    private void initIcons() {
        saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
        saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
        undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
        undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
        exportButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
        exportButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-external-link.16.90.90.90"));
        resetButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
        resetButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));
    }

    /**
     * Lays out a 5dlu-margined form with the button bar in row 2 and a growing table area in row
     * 4; the tables go into their scroll panes here, but the panes are added to the split pane
     * only in populate.
     */
    private void initComponents() {
        //JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        panel1 = new JPanel();
        saveButton = new JButton();
        undoButton = new JButton();
        totalButton = new JToggleButton();
        lastButton = new JToggleButton();
        resetButton = new JButton();
        exportButton = new JButton();
        namesCheckBox = new JCheckBox();
        panel2 = new JPanel();
        splitPane = new JideSplitPane();
        valvesPane = new JScrollPane();
        valvesTable = new CellSpanTable();
        fertsPane = new JScrollPane();
        fertsTable = new CellSpanTable();
        wmPane = new JScrollPane();
        waterMetersTable = new CellSpanTable();

        //======== this ========
        CellConstraints cc = new CellConstraints();
        setLayout(new FormLayout("5dlu, default:grow, 5dlu", "5dlu, default, 5dlu, fill:default:grow, 5dlu"));

        //======== panel1 ========
        {
            // Seven components sit in the odd columns 1 to 13, separated by gap columns.
            panel1.setLayout(new FormLayout("7*(default, $lcgap), default", "default"));

            //---- saveButton ----
            saveButton.setEnabled(false);
            saveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    saveButtonActionPerformed(e);
                }
            });
            panel1.add(saveButton, cc.xy(1, 1));

            //---- undoButton ----
            undoButton.setEnabled(false);
            undoButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    undoButtonActionPerformed(e);
                }
            });
            panel1.add(undoButton, cc.xy(3, 1));

            //---- totalButton ----
            totalButton.setSelected(true);
            totalButton.setName("totalButton");
            totalButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    totalButtonActionPerformed(e);
                }
            });
            panel1.add(totalButton, cc.xy(5, 1));

            //---- lastButton ----
            lastButton.setName("lastButton");
            lastButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    lastButtonActionPerformed(e);
                }
            });
            panel1.add(lastButton, cc.xy(7, 1));

            //---- resetButton ----
            resetButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    resetButtonActionPerformed(e);
                }
            });
            panel1.add(resetButton, cc.xy(9, 1));

            //---- exportButton ----
            exportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    exportButtonActionPerformed(e);
                }
            });
            panel1.add(exportButton, cc.xy(11, 1));

            //---- namesCheckBox ----
            namesCheckBox.setName("namesCheckBox");
            namesCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    namesCheckBoxActionPerformed(e);
                }
            });
            panel1.add(namesCheckBox, cc.xy(13, 1));
        }
        add(panel1, cc.xy(2, 2));

        //======== panel2 ========
        {
            panel2.setLayout(new FormLayout("default:grow", "fill:default:grow"));

            //======== splitPane ========
            {
                splitPane.setShowGripper(true);
                splitPane.setName("splitPane");
            }
            panel2.add(splitPane, cc.xy(1, 1));
        }
        add(panel2, cc.xy(2, 4));

        //======== valvesPane ========
        {

            //---- valvesTable ----
            valvesTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    valvesTableMouseClicked(e);
                }
            });
            valvesPane.setViewportView(valvesTable);
        }

        //======== fertsPane ========
        {

            //---- fertsTable ----
            fertsTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    fertsTableMouseClicked(e);
                }
            });
            fertsPane.setViewportView(fertsTable);
        }

        //======== wmPane ========
        {

            //---- waterMetersTable ----
            waterMetersTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    waterMetersTableMouseClicked(e);
                }
            });
            wmPane.setViewportView(waterMetersTable);
        }

        // Texts are applied after all components exist, and the same method runs again on a locale
        // change.
        initComponentsI18n();
        //JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    private void initComponentsI18n() {
        // Texts come from the current bundle, so calling this again after a locale change relabels
        // every button and the checkbox.
        ResourceBundle bundle = i18n.getBundle();

        //JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initI18n
        saveButton.setText(bundle.getString("AccumulationsView.saveButton.text"));
        undoButton.setText(bundle.getString("AccumulationsView.undoButton.text"));
        totalButton.setText(bundle.getString("AccumulationsView.totalButton.text"));
        lastButton.setText(bundle.getString("AccumulationsView.lastButton.text"));
        resetButton.setText(bundle.getString("AccumulationsView.resetButton.text"));
        exportButton.setText(bundle.getString("AccumulationsView.exportButton.text"));
        namesCheckBox.setText(bundle.getString("AccumulationsView.namesCheckBox.text"));
        //JFormDesigner - End of component i18n initialization  //GEN-END:initI18n
    }

    //JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel panel1;
    private JButton saveButton;
    private JButton undoButton;
    private JToggleButton totalButton;
    private JToggleButton lastButton;
    private JButton resetButton;
    private JButton exportButton;
    private JCheckBox namesCheckBox;
    private JPanel panel2;
    private JideSplitPane splitPane;
    private JScrollPane valvesPane;
    private CellSpanTable valvesTable;
    private JScrollPane fertsPane;
    private CellSpanTable fertsTable;
    private JScrollPane wmPane;
    private CellSpanTable waterMetersTable;
    //JFormDesigner - End of variables declaration  //GEN-END:variables
}
