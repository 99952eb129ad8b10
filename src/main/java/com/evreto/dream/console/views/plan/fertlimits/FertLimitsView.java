/*
 * Shows and edits the fertilizer limits of the current target's valves in a cell-span table, and
 * tracks edits until they are saved to or reverted from the device. prepareToDisplay builds the
 * widgets once; activate then rebuilds the FertLimitsModel through populate and subscribes to
 * target, connection, locale and change events. On each edit the model points FieldNotifier at the
 * FERT_LIMIT_CHANGED topic, and fields arriving on that topic are added to changes, which enables
 * the save and undo buttons. Save runs a SaveFieldsAction and undo a ReadFieldsAction over those
 * fields; both clear the changes and rebuild the model when done, and saveAndYield reuses them
 * before navigating to the given perspective.
 */
package com.evreto.dream.console.views.plan.fertlimits;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class FertLimitsView extends ConsoleView {

    private Logger log = Logger.getLogger(getClass());

    /**
     * Fields reported as changed and not yet saved or reverted; a field edited twice appears once.
     * The set is created in prepareToDisplay, so isDirty relies on that having run.
     */
    private Set<ImageField> changes;

    private FertLimitsModel model;
    private TableColumnModel tableColumns;
    private HelpBalloon helpBalloon;

    public void prepareToDisplay() {

        // Later displays skip building the widgets and only rebuild the model and resubscribe.
        if (prepared) {
            activate(true);
            return;
        }

        initComponents();
        initIcons();

        helpBalloon = new HelpBalloon(helpButton, "fertlimits.html");

        // initialize changes records
        changes = Sets.newHashSet();

        table.addKeyListener(new ThisKeyAdapter());

        new TableClipboard(table);

        prepared = true;

        AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(), null, true);
        
        activate(true);
    }

    public void activate(boolean activate) {

        // Each activation replaces the model, so the table reflects the current target and
        // read-only mode.
        if (activate) {
            populate();

            AnnotationProcessor.process(this);
        } else {
            AnnotationProcessor.unprocess(this);

            // The model's own subscription is removed too, so it does not stay registered with the
            // bus.
            if (model != null) {
                model.destroy();
            }
        }
    }

    public boolean isDirty() {

        return !changes.isEmpty();
    }

    public void saveAndYield(Perspective perspective, boolean save) {

        if (perspective == null) {
            return;
        }

        // The perspective becomes the event source; the completion callbacks test for it to
        // navigate away once the action finishes.
        if (save) {
            saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
        } else {
            undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
        }
    }

    @EventTopicSubscriber(topic = "TARGET_CONNECTION")
    public void handleConnectivityEvent(String topic, ConnectivityEvent event) {

        // Connection events for other devices are ignored.
        if (!event.isFor(Context.getCurrentTarget())) {
            return;
        }

        // Pending edits are dropped and the model is rebuilt; clearChanges already populates, and
        // activate populates again and resubscribes.
        clearChanges();

        activate(true);
    }

    @EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
    public void handleTargetSelection(String topic, ID id) {

        // A reload of another device's image is ignored, while any target change always resets the
        // view.
        if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) {
            return;
        }

        clearChanges();

        activate(true);
    }

    private void clearChanges() {

        changes.clear();

        // The buttons stay disabled until handleFieldChange receives a new change.
        saveButton.setEnabled(false);
        undoButton.setEnabled(false);

        populate();
    }

    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {

        populate();
    }

    @EventTopicSubscriber(topic = "FERT_LIMIT_CHANGED")
    public void handleFieldChange(String topic, ImageField field) {

        if (field == null) {
            return;
        }

        log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));

        // Repeated reports of one field are logged each time but collapse to one entry in the set.
        changes.add(field);

        saveButton.setEnabled(true);
        undoButton.setEnabled(true);
    }

    private void populate() {

        // The old model is destroyed before it is replaced so that its bus subscription is
        // removed.
        if (model != null) {
            model.destroy();
        }

        model = new FertLimitsModel();
        table.setModel(model);

        table.getTableHeader().setReorderingAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setNonContiguousCellSelection(false);
        // Row height is twice the font size.
        table.setRowHeight(table.getFont().getSize() * 2);
        table.setNestedTableHeader(true);
        // Editing starts on a double-click or on Enter, and an edit in progress ends when the
        // table loses focus.
        table.setClickCountToStart(2);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        tableColumns = table.getColumnModel();

        // The cast relies on setNestedTableHeader(true) having been called just before.
        NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
        header.setReorderingAllowed(false);
        header.setPreferredSize(new Dimension(tableColumns.getTotalColumnWidth(), 50));
        
        TableColumnGroup group = new TableColumnGroup(String.format("%s (%s)", i18n.getString("common.LFERTILIZATION"), Helper.getVolumeUnits(false)));
        int fixed = model.getNofFixed();
        int local = model.getNofLocalFerts();
        int central = model.getNofCentralFerts();

        // Groups the fertilizer columns under two nested headers. With 5 fixed, 2 local and 3
        // central columns, the local group holds columns 5 and 6 and the central group holds 7 to
        // 9; an empty range still adds an empty group.
        for (int i = fixed; i < fixed + local; i++) {
            group.add(tableColumns.getColumn(i));
        }

        header.addColumnGroup(group);

        group = new TableColumnGroup(String.format("%s (%s)", i18n.getString("common.CFERTILIZATION"), Helper.getVolumeUnits(false)));
        for (int i = fixed + local; i < fixed + local + central; i++) {
            group.add(tableColumns.getColumn(i));
        }

        header.addColumnGroup(group);

        // Line and valve numbers get a fixed width of 50 pixels and the date column 100 pixels;
        // these indexes always exist because the model always has the five fixed columns.
        TableColumn column = tableColumns.getColumn(0);
        column.setMaxWidth(50);
        column.setMinWidth(50);
        column.setResizable(false);

        column = tableColumns.getColumn(1);
        column.setMaxWidth(50);
        column.setMinWidth(50);
        column.setResizable(false);

        column = tableColumns.getColumn(3);
        column.setMaxWidth(100);
        column.setMinWidth(100);
        column.setResizable(false);
    }

    private void saveButtonActionPerformed(final ActionEvent event) {

        log.info("saving changes to target");

        // The callback runs once the action is handled; it clears the changes, rebuilds the model
        // and, when started from saveAndYield, moves on to the requested perspective.
        SaveFieldsAction action = new SaveFieldsAction(changes, new CommandListenerAdapter() {

            public void commandHandled() {

                // changes saved, clear log and
                // update UI
                changes.clear();

                populate();

                saveButton.setEnabled(false);
                undoButton.setEnabled(false);

                log.info("fertilizer limits saved");

                // yield?
                if (event.getSource() instanceof Perspective) {
                    Context.getNavigator().navigate((Perspective) event.getSource());
                }
            }
        });

        action.execute();
    }

    private void undoButtonActionPerformed(final ActionEvent event) {

        log.info("undoing changes");

        // Undo runs the read action over the same changed fields, then resets the view the same
        // way save does.
        ReadFieldsAction action = new ReadFieldsAction(changes, new CommandListenerAdapter() {

            public void commandHandled() {

                changes.clear();

                populate();

                saveButton.setEnabled(false);
                undoButton.setEnabled(false);

                log.info("changes reverted");

                // yield?
                if (event.getSource() instanceof Perspective) {
                    Context.getNavigator().navigate((Perspective) event.getSource());
                }
            }
        });

        action.execute();
    }

    private void tableMouseClicked(MouseEvent e) {

        // A click outside any row gives -1, for which getValve returns null.
        int row = table.rowAtPoint(e.getPoint());
        BusEvents.pulse((model.getValve(row)));
    }

    private void helpButtonActionPerformed(ActionEvent e) {

        helpBalloon.toggleDisplay();
    }

    class ThisKeyAdapter extends KeyAdapter {

        public void keyTyped(KeyEvent e) {

            // Delete clears only the date and note columns; the row saves the emptied value to the
            // preferences. With nothing selected the column is -1, so nothing happens.
            if (e.getKeyChar() == KeyEvent.VK_DELETE) {
                int row = table.getSelectedRow();
                int col = table.getSelectedColumn();

                if ((col == 3) || (col == 4)) {
                    model.setValueAt(null, row, col);
                }
            }
        }
    }

    private void initIcons() {
        saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
        saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
        undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
        undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
        helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
        helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
    }

    private void initComponents() {

        panel10 = new JPanel();
        saveButton = new JButton();
        undoButton = new JButton();
        helpButton = new JButton();
        scrollPane1 = new JScrollPane();
        table = new com.jidesoft.grid.CellSpanTable();
        CellConstraints cc = new CellConstraints();

        // The outer layout puts the button bar in row 2 and the table in row 4, where it grows
        // with the view, with 5dlu margins around both.
        setLayout(new FormLayout(
                "5dlu, default:grow, 5dlu",
                "5dlu, default, $rgap, fill:default:grow, 5dlu"));

        panel10.setLayout(new FormLayout(
                "default, $lcgap, default, $glue, default",
                "10px, default"));

        // Save and undo start disabled and are enabled only by handleFieldChange.
        saveButton.setEnabled(false);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButtonActionPerformed(e);
            }
        });
        panel10.add(saveButton, cc.xy(1, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

        undoButton.setEnabled(false);
        undoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                undoButtonActionPerformed(e);
            }
        });
        panel10.add(undoButton, cc.xy(3, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                helpButtonActionPerformed(e);
            }
        });
        panel10.add(helpButton, cc.xy(5, 2));

        add(panel10, cc.xy(2, 2));

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                tableMouseClicked(e);
            }
        });
        scrollPane1.setViewportView(table);

        add(scrollPane1, cc.xy(2, 4));

        initComponentsI18n();
    }

    private void initComponentsI18n() {
        ResourceBundle bundle = i18n.getBundle();

        saveButton.setText(bundle.getString("FertLimitsView.saveButton.text"));
        undoButton.setText(bundle.getString("FertLimitsView.undoButton.text"));
        helpButton.setText(bundle.getString("FertLimitsView.helpButton.text"));
    }

    private JPanel panel10;
    private JButton saveButton;
    private JButton undoButton;
    private JButton helpButton;
    private JScrollPane scrollPane1;
    private CellSpanTable table;
}
