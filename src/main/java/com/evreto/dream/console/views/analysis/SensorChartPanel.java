/*
 * A console view that holds one analog analysis chart, takes dropped sensor IDs and reloads them
 * through SensorModelCreator when objects are dropped or the selected time range changes. The
 * chart is built on the first prepareToDisplay, and the methods that use it rely on that call
 * having run. lastTarget keeps the target seen at the last drop, target change or deactivation.
 * When the current target differs from it on activation or on a time-range change, the chart and
 * the dropped list are cleared rather than reloaded. Event-bus subscriptions exist only while the
 * view is active, and background results come back through addModels.
 */
package com.evreto.dream.console.views.analysis;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.CountModel;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.ColorPicker;
import com.evreto.dream.console.views.analysis.chart.AnalysisBookmarkPointRenderer;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisSegmentedPointRenderer;
import com.evreto.dream.console.views.analysis.chart.ChartStyleFactory;
import com.evreto.dream.console.views.analysis.chart.MouseListenerDelegate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SensorChartPanel extends ConsoleView {

    /**
     * Created in setupChart on the first prepareToDisplay and null before that.
     */
    private AnalysisChart chart;

    private Logger log;

    /**
     * Compared with the current target to decide whether the chart still shows objects of the
     * target it was filled for.
     */
    private ID lastTarget;

    /**
     * Created on the first popup trigger and reused for later popups.
     */
    private ChartMenuActionManager chartMenuActionManager;

    private AnalysisBookmarkPointRenderer bookmarkPointRenderer;

    private AnalysisSegmentedPointRenderer signalPointRenderer;

    private ChartDropAdapter dropAdapter;

    /**
     * Used both as the range for new loads and as the chart's selection, and replaced by
     * setSelectedTimeRange.
     */
    private TimeRange timeRange;

    private CountModel<ID> countable;

    public SensorChartPanel(final CountModel<ID> countable, TimeRange timeRange) {
        this.log = Logger.getLogger(getClass().getName());
        this.bookmarkPointRenderer = new AnalysisBookmarkPointRenderer();
        this.signalPointRenderer = new AnalysisSegmentedPointRenderer();
        this.countable = countable;
        this.timeRange = timeRange;
        initComponents();

        // Each drop records the current target, starts a background load of the dropped IDs for
        // the panel's current range and publishes the drop topic. The publish follows execute, so
        // it does not wait for the load to finish.
        dropAdapter = new ChartDropAdapter(this, new ChartDropAdapter.ChartDropListener() {

            public void processDroppedObjects(List<ID> dropped) {
                // selectedTimeRange is not being updated here

                lastTarget = Context.getCurrentTarget();
                new SensorModelCreator(SensorChartPanel.this, dropped, SensorChartPanel.this.timeRange).execute();

                EventBus.publish(Topics.ANALYSIS_CHART_OBJECTS_DROPPED.name(), null);
            }

            // Reads the panel field at call time, so the adapter follows later
            // setSelectedTimeRange calls.
            public TimeRange getSelectedTimeRange() {
                return SensorChartPanel.this.timeRange;
            }
        });

    }

    public List<ID> getDroppedObjects() {
        return dropAdapter.getDroppedObjects();
    }

    public void setDroppedObjects(List<ID> droppedObjects) {
        dropAdapter.setDroppedObjects(droppedObjects);
    }

    public void resetDroppedObjects() {
        dropAdapter.resetDroppedObjects();
    }

    public ChartDropAdapter getDropAdapter() {
        return dropAdapter;
    }

    public AnalysisChart getChart() {
        return chart;
    }

    @EventTopicSubscriber(topic = "CHANGE_TARGET")
    public void handleTargetSelection(String topic, ID id) {
        // Recording the new target first keeps a later activate from clearing the chart a second
        // time for the same change.
        lastTarget = Context.getCurrentTarget();
        clearAll(true);
    }

    @Override
    public void prepareToDisplay() {
        if (prepared) {
            // Later displays only reactivate, so the chart and its mouse listener are created
            // once.
            activate(true);
            return;
        }
        setupChart();
        prepared = true;
        activate(true);
    }

    @Override
    public void activate(boolean activate) {
        log.debug("activate:" + activate);

        if (activate) {
            // clear the chart if the target has changed meanwhile
            if (lastTarget != null && !lastTarget.equals(Context.getCurrentTarget())) {
                clearAll(true);
            }
            // Locale events are not received while the view is inactive, so the title is rebuilt
            // from the default locale on each activation.
            handleLocaleChange(Topics.CHANGE_LOCALE.toString(), Locale.getDefault());
            AnnotationProcessor.process(this);
        } else {
            AnnotationProcessor.unprocess(this);
            // Saving the target at deactivation lets the next activation detect a target change
            // that happened while the view was unsubscribed.
            lastTarget = Context.getCurrentTarget();
        }
    }

    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {
        // adjust view titles by locale
        chart.rebuildTitle();
    }

    public void setSelectedTimeRange(TimeRange timeRange) {
        // A null range skips this check and is stored. The equality check also ends the cycle when
        // SensorModelCreator.done passes back the range the panel already holds.
        if (timeRange != null && timeRange.equals(this.timeRange))
            return; // nothing to do

        this.timeRange = timeRange;

        // After a target change the dropped objects belong to the old target, so the chart is
        // emptied instead of reloaded.
        if (lastTarget != null && !lastTarget.equals(Context.getCurrentTarget())) {
            clearAll(true);
            return;
        }

        new SensorModelCreator(this, timeRange).execute();
    }

    @EventTopicSubscriber(topic = "PREFERENCES_CHANGED")
    public void handlePreferenceChanged(String type, Object data) {
        // update thresholds
        for (AnalysisModel model : chart.getChartObjectModels()) {
            // Only models that display thresholds are hidden and shown again, which redraws them
            // after the preferences change. The other models are left as they are.
            if (model.getShowThresholds()) {
                chart.showThresholds(false, model);
                chart.showThresholds(model.getShowThresholds(), model);
            }
        }
    }

    public void setupCrossHair(MouseListenerDelegate mouseDelegate) {
        chart.setupCrossHair(mouseDelegate);
    }

    /**
     * Passing false keeps the dropped list, which SensorModelCreator relies on because it clears
     * the panel before querying that list. Failures are logged and shown rather than thrown.
     */
    public void clearAll(boolean clearedDroppedObjects) {
        if (clearedDroppedObjects)
            resetDroppedObjects();
        try {
            chart.clearChart();
            // The Y axis stays at 0 to 1 until addModels rescales it for the loaded data.
            chart.getYAxis().setRange(new NumericRange(0.0, 1.0), false);
            chart.setTimeZone(Context.getDeviceTimeZone());
            chart.setSelectedTimeRange(timeRange);

            // even if it is set to display them, this will remove them and allow to re-add after charts load and on time range change.
            chart.hideDayMarkers();

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ExceptionRenderer.display(e);
        }
    }

    public void addModels(List<AnalysisChartModel> models, Map<ID, Color> colorMap, Map<ID, Axis> axisMap) {
        Color color;
        for (AnalysisChartModel model : models) {

            // A sensor that was red before a reload is found red in colorMap and stays red, and
            // only IDs missing from the map get a freshly picked color.
            color = colorMap.get(model.getObjectId()); // get back the color of existing models
            if (color == null)
                color = Context.getBean(ColorPicker.class).pick(model.getObjectId()); // or assign a new one

            // When axisMap has no entry for the ID, the model is added with a null axis.
            this.chart.addAnalysisModel(model, ChartStyleFactory.getAnalogSensorStyle(model, color), axisMap.get(model.getObjectId()));
            this.chart.setHighlightStyle(model.getSelectionHighlight(), ChartStyleFactory.getAnalogSensorSelectionStyle(color));
            this.chart.setPointRenderer(model, signalPointRenderer);

            this.chart.showThresholds(model.getShowThresholds(), model);

            // add the bookmarks model
            this.chart.addModel(model.getBookmarkModel(), ChartStyleFactory.getAnalogSensorBookmarkStyle(color));
            this.chart.setPointRenderer(model.getBookmarkModel(), bookmarkPointRenderer);
        }
        // Runs once, after every model in the list has been added.
        this.chart.rescaleYAsix();
    }

    public void setActiveFavoriteItem(String favName) {
        chart.setActiveFavoriteItem(favName);
    }

    private void setupChart() {
        chart = new AnalysisChart(timeRange, AnalysisType.Analog);
        chart.setCountable(countable);
        chart.initialize();

        chart.addMouseListener(new MouseAdapter() {

            // The popup trigger is checked on both press and release because platforms differ in
            // which of the two events reports it.
            private void handleMouseEvent(MouseEvent mouseEvent) {
                if (mouseEvent.isPopupTrigger()) {
                    // Popup triggers with Ctrl held are ignored and no menu is shown.
                    if ((mouseEvent.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0)
                        return;

                    if (chartMenuActionManager == null) {
                        chartMenuActionManager = new ChartMenuActionManager(AnalysisType.Analog);
                    }

                    chartMenuActionManager.showPopupMenu(mouseEvent, chart, dropAdapter);
                }
            }

            public void mouseReleased(MouseEvent e) {
                handleMouseEvent(e);
            }

            public void mousePressed(MouseEvent e) {
                handleMouseEvent(e);
            }
        });
        chart.setPreferredSize(new Dimension(200, 200));

        CellConstraints cc = new CellConstraints();
        // Fills the single growing cell that initComponents defines.
        add(chart, cc.xy(1, 1));
    }

    private void initComponents() {
        setLayout(new FormLayout("default:grow", "fill:default:grow"));
    }
}
