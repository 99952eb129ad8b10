/*
 * Shows a table of evaporation values per column, mirrors the table model's first row as a bar
 * chart, and lets the user save edited fields to the target or revert them. prepareToDisplay
 * builds the widgets once and then calls activate, which subscribes the annotated handlers to the
 * event bus and redraws the chart; deactivating unsubscribes them. EVAPO_CHANGED events add fields
 * to the shared changes set, which drives isDirty and enables the save and undo buttons. Target,
 * connection and locale events redraw the chart and reload the model from the current target. Save
 * and undo run field actions whose listeners clear the changes on success and, when called through
 * saveAndYield, navigate to the requested perspective.
 */
package com.evreto.dream.console.views.plan.evapo;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.chart.Chart;
import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.axis.DefaultNumericTickCalculator;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.NumericRange;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class EvaporationView extends ConsoleView {

    private org.apache.log4j.Logger log = Logger.getLogger(this.getClass());
    /**
     * Fields edited since the last save, revert or target switch; being a set, repeated edits of
     * one field count once, and it is handed as-is to the save and read actions.
     */
    private Set<ImageField> changes;
    private EvaporationModel evapoModel;
    private Chart chart;
    private Color barColor = new Color(185, 201, 223);
    /**
     * One style built in prepareToDisplay and reused for every chart model that updateChart
     * creates, so all bars use barColor.
     */
    private ChartStyle charStyle;
    private HelpBalloon helpBalloon;

    @Override
    public void prepareToDisplay() {
        // Only the first call builds components; later calls just reactivate, so the table, chart
        // and listeners are never added twice.
        if (prepared) {
            activate(true);
            return;
        }

        initComponents();
        initIcons();

        // setup help balloon
        helpBalloon = new HelpBalloon(helpButton, "evapo.html");

        // Created before activate runs, because the event handlers subscribed there read and clear
        // this set.
        changes = Sets.newHashSet();

        evapoModel = new EvaporationModel();

        table.getTableHeader().setReorderingAllowed(false);
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        table.setNonContiguousCellSelection(false);
        // Editing starts on a double click, or on Enter through the input map binding below.
        table.setClickCountToStart(2);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
        // Rows are twice the font size high, and the header is given the same height to match.
        table.setRowHeight(table.getFont().getSize() * 2);
        table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
        table.setModel(evapoModel);
        // Swing's JTable ends the running edit when focus leaves, so a typed value reaches the
        // model even without pressing Enter.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        new TableClipboard(table);

        chart = new Chart();
        chart.setVerticalGridLinesVisible(false);
        chart.setShadowVisible(true);
        chart.setBarGap(12);

        charStyle = new ChartStyle(barColor, false, false);
        charStyle.setBarsVisible(true);

        CellConstraints cc = new CellConstraints();
        // The chart fills the single growing cell of chartPanel's layout.
        chartPanel.add(chart, cc.xy(1, 1));

        AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(), null, true);

        // Set before activate so a re-entrant prepareToDisplay takes the short path.
        prepared = true;
        activate(true);
    }

    @Override
    public void activate(boolean activate) {
        // The model is toggled first; subscriptions follow only on activation, so a hidden view
        // stops reacting to bus events until shown again.
        evapoModel.activate(activate);
        if (activate) {
            AnnotationProcessor.process(this);
            updateChart();
        }
        else {
            AnnotationProcessor.unprocess(this);
        }
    }

    @Override
    public boolean isDirty() {
        return !changes.isEmpty();
    }

    @Override
    public void saveAndYield(Perspective perspective, boolean save) {
        // With no perspective to go to, nothing is saved or reverted and the pending changes stay.
        if (null == perspective) {
            return;
        }
        if (save) {
            // The perspective becomes the event source, which the command listener checks to
            // navigate after success; plain button clicks carry the button as source and do not
            // navigate.
            saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
        }
        else {
            undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
        }
    }


    //------------------------------------------------

    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {
        // Relabels the buttons, rebuilds the chart with localized axis texts and title, and
        // reloads the model for the current target.
        initComponentsI18n();
        updateChart();
        evapoModel.setTarget(Context.getCurrentTarget());
    }

    @EventTopicSubscriber(topic = "TARGET_CONNECTION")
    public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
        // Connection events about other targets are ignored.
        if (!event.isFor(Context.getCurrentTarget())) {
            return;
        }

        // Pending edits are dropped and both buttons disabled, since the model is reloaded from
        // the target just after.
        changes.clear();
        saveButton.setEnabled(false);
        undoButton.setEnabled(false);
        updateChart();
        evapoModel.setTarget(Context.getCurrentTarget());
    }

    @EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
    public void handleTargetChange(String topic, ID id) {
        // CHANGE_TARGET is always handled; IMAGE_RELOADED only when it concerns the current
        // target.
        if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) {
            return;
        }

        changes.clear();
        saveButton.setEnabled(false);
        undoButton.setEnabled(false);
        updateChart();
        evapoModel.setTarget(Context.getCurrentTarget());
    }

    @EventTopicSubscriber(topic = "EVAPO_CHANGED")
    public void handleFieldChange(String topic, ImageField field) {
        updateChart();
        // A null field still refreshes the chart but does not mark the view dirty.
        if (null == field) {
            return;
        }

        log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
        changes.add(field);
        saveButton.setEnabled(true);
        undoButton.setEnabled(true);
    }

    @EventTopicSubscriber(topic = "PLAN_EVAPO")
    public void handleStateUpdate(String topic, Object o) {
        updateChart();
    }

    /**
     * Rebuilds the chart from scratch: old models are removed, each table column becomes a
     * category, and its bar height is the row 0 value, which must be a Float for the cast to
     * succeed.
     */
    private void updateChart() {
        chart.removeModels();
        DefaultChartModel chartModel = new DefaultChartModel();
        chart.addModel(chartModel, charStyle);

        CategoryRange<String> days = new CategoryRange<String>();
        int nofDays = evapoModel.getColumnCount();
        for (int i = 0; i < nofDays; i++) {
            ChartCategory<String> category = new ChartCategory<String>(evapoModel.getColumnName(i));
            days.add(category);
            chartModel.addPoint(category, ((Float) evapoModel.getValueAt(0, i)).floatValue());
        }

        // set the x axis
        Axis xAxis = new CategoryAxis(days);
        xAxis.setLabel(new AutoPositionedLabel(i18n.getString("EvaporationView.chart.x")));
        chart.setXAxis(xAxis);

        // set the y axis, with 10% headroom above the maximum
        Axis yAxis = new Axis();
        // The axis runs from zero to the model maximum plus ten percent, for example a maximum of
        // 8 gives a range of 0 to 8.8, leaving room above the tallest bar.
        yAxis.setRange(new NumericRange(0, evapoModel.getMaximum() + evapoModel.getMaximum() * .1));
        // The label key depends on whether US units are in use.
        yAxis.setLabel(i18n.getString(Context.isUsaMetrics() ? "EvaporationView.chart.y.us" : "EvaporationView.chart.y"));
        yAxis.setTicksVisible(true);
        yAxis.getRange();

        DefaultNumericTickCalculator tc = new DefaultNumericTickCalculator();
        // Tick labels follow the default locale's separators and show at most four fraction
        // digits.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        nf.setMaximumFractionDigits(4);
        tc.setNumberFormat(nf);
        yAxis.setTickCalculator(tc);
        chart.setYAxis(yAxis);

        Font labelFont = UIManager.getFont("Label.font");
        // The title joins the localized caption with the last column's name followed by the first
        // column's name.
        String title = String.format("%s %s - %s", i18n.getString("EvaporationView.chart.title"), evapoModel.getColumnName(nofDays - 1), evapoModel.getColumnName(0));
        chart.setTitle(new AutoPositionedLabel(title, new Color(200, 201, 185), labelFont.deriveFont(Font.BOLD, 20)));
    }

    //------------------------------------------------

    private void saveButtonActionPerformed(final ActionEvent event) {
        log.info("saving constants to target");
        // Both buttons stay disabled while the command runs; only a failure turns them back on,
        // and after success they remain off because no changes are pending.
        saveButton.setEnabled(false);
        undoButton.setEnabled(false);

        new SaveFieldsAction(changes, new CommandListenerAdapter() {
            @Override
            public void commandFailed(Exception exception) {
                saveButton.setEnabled(true);
                undoButton.setEnabled(true);
                super.commandFailed(exception);
            }

            @Override
            public void commandHandled() {
                // Emptying the set makes isDirty false.
                changes.clear();
                log.info("evaporations saved");

                // Navigation happens only when saveAndYield started the save.
                if (event.getSource() instanceof Perspective) {
                    Context.getNavigator().navigate((Perspective) event.getSource());
                }
            }
        }).execute();
    }

    private void undoButtonActionPerformed(final ActionEvent event) {
        log.info("undoing changes");
        saveButton.setEnabled(false);
        undoButton.setEnabled(false);

        // Reads the changed fields back; on success the set is cleared and the model reloaded from
        // the current target so the table and chart show the target's values again.
        new ReadFieldsAction(changes, new CommandListenerAdapter() {
            @Override
            public void commandFailed(Exception exception) {
                saveButton.setEnabled(true);
                undoButton.setEnabled(true);
                super.commandFailed(exception);
            }

            @Override
            public void commandHandled() {
                changes.clear();
                evapoModel.setTarget(Context.getCurrentTarget());
                log.info("changes reverted");

                if (event.getSource() instanceof Perspective) {
                    Context.getNavigator().navigate((Perspective) event.getSource());
                }
            }
        }).execute();
    }

    private void helpButtonActionPerformed(ActionEvent e) {
        // Each click shows or hides the help balloon built in prepareToDisplay.
        helpBalloon.toggleDisplay();
    }

    private void initIcons() {
        saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
        saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
        undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
        undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
        helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
        helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
    }

    /**
     * Builds the layout: a toolbar row with save and undo on the left and help pushed right by the
     * glue column, then a separator, the table in a fixed-height row, and the chart panel taking
     * the remaining height.
     */
    private void initComponents() {
        panel10 = new JPanel();
        saveButton = new JButton();
        undoButton = new JButton();
        helpButton = new JButton();
        panel11 = new JPanel();
        separator1 = new JSeparator();
        panel1 = new JPanel();
        scrollPane1 = new JScrollPane();
        table = new CellStyleTable();
        panel12 = new JPanel();
        chartPanel = new JPanel();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new FormLayout(
            "5dlu, default:grow, 5dlu",
            "default, $lgap, fill:default:grow, $pgap, $lgap"));

        //======== panel10 ========
        {
            panel10.setLayout(new FormLayout(
                "default, $lcgap, default, $glue, default",
                "10px, default"));

            //---- saveButton ----
            saveButton.setEnabled(false);
            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saveButtonActionPerformed(e);
                }
            });
            panel10.add(saveButton, cc.xy(1, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

            //---- undoButton ----
            undoButton.setEnabled(false);
            undoButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    undoButtonActionPerformed(e);
                }
            });
            panel10.add(undoButton, cc.xy(3, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

            //---- helpButton ----
            helpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    helpButtonActionPerformed(e);
                }
            });
            panel10.add(helpButton, cc.xy(5, 2));
        }
        add(panel10, cc.xy(2, 1));

        //======== panel11 ========
        {
            panel11.setLayout(new FormLayout(
                "default:grow",
                "20px, 55px, $rgap, fill:default:grow"));
            panel11.add(separator1, cc.xy(1, 1));

            //======== panel1 ========
            {
                panel1.setLayout(new FormLayout(
                    "60px, default:grow, 25dlu",
                    "52px"));

                //======== scrollPane1 ========
                {
                    scrollPane1.setViewportView(table);
                }
                panel1.add(scrollPane1, cc.xy(2, 1));
            }
            panel11.add(panel1, cc.xy(1, 2));

            //======== panel12 ========
            {
                panel12.setLayout(new FormLayout(
                    "default:grow, 25dlu",
                    "10dlu, $lgap, fill:default:grow, $lgap, 25dlu"));

                //======== chartPanel ========
                {
                    chartPanel.setLayout(new FormLayout(
                        "default:grow",
                        "fill:default:grow"));
                }
                panel12.add(chartPanel, cc.xy(1, 3));
            }
            panel11.add(panel12, cc.xy(1, 4));
        }
        add(panel11, cc.xy(2, 3));

        // Texts are set in a separate method so handleLocaleChange can reapply them without
        // rebuilding the layout.
        initComponentsI18n();
    }

    private void initComponentsI18n() {
        // The bundle is fetched on each call, so it reflects the locale active at that moment.
        ResourceBundle bundle = i18n.getBundle();
        saveButton.setText(bundle.getString("EvaporationView.saveButton.text"));
        undoButton.setText(bundle.getString("EvaporationView.undoButton.text"));
        helpButton.setText(bundle.getString("EvaporationView.helpButton.text"));
    }

    private JPanel panel10;
    private JButton saveButton;
    private JButton undoButton;
    private JButton helpButton;
    private JPanel panel11;
    private JSeparator separator1;
    private JPanel panel1;
    private JScrollPane scrollPane1;
    private CellStyleTable table;
    private JPanel panel12;
    private JPanel chartPanel;
}
