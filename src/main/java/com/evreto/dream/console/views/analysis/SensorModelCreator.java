/*
 * Reloads sensor data for one or more SensorChartPanels as a background SwingWorker. Each
 * constructor runs on the caller's thread and first saves every chart's axis and line color per
 * object ID. This must happen before clearAll, because clearing removes the models these values
 * are read from. The constructor then records the requested IDs, clears the charts while keeping
 * their dropped lists, and creates a wait indicator. doInBackground queries performance data and
 * bookmarks for each panel's dropped list and builds the models. done, on the event thread, hands
 * them back with the saved colors and axes, reapplies the range and day markers, and reports
 * missing data and the query limit.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.range.TimeRange;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.dream.console.views.analysis.chart.BookmarkModel;
import com.evreto.dream.console.views.analysis.chart.ModelFactory;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItem;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.Observations;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * An asynchronous background task for an update of multiple sensors data
 * 
 */
public class SensorModelCreator extends SwingWorker<Map<SensorChartPanel, List<AnalysisChartModel>>, Void> {

    /**
     * Created in each constructor, then hidden and disposed first thing in done.
     */
    private SpinningDialWaitIndicator waiter; // used while doing the heavy work

    private TimeRange timeRange;

    private List<SensorChartPanel> chartPanels;

    private FavoriteItem favItem;

    /**
     * The IDs that were requested, compared with the IDs that produced models for the no-data
     * message.
     */
    private List<ID> allObjects = Lists.newArrayList();

    private Logger log = Logger.getLogger(this.getClass());

    /**
     * For each chart, the axis each object ID sat on before clearing, so reloaded models return to
     * the same axis.
     */
    private Map<AnalysisChart, Map<ID, Axis>> axisMap = Maps.newHashMap();

    /**
     * Shared across all panels, so an ID shown on two charts takes the color read from the later
     * panel.
     */
    private Map<ID, Color> colorMap = Maps.newHashMap();

    /**
     * @param owner View containing the charts
     * @param favItem When a favorite item is selected, it will apply the item's settings to the charts on the view.
     */
    public SensorModelCreator(List<SensorChartPanel> sensorChartPanels, TimeRange timeRange, FavoriteItem favItem, JComponent owner) {
        chartPanels = Lists.newArrayList(sensorChartPanels);
        initExistingAxes();
        initExistingColors();
        this.timeRange = timeRange;
        this.favItem = favItem;
        for (SensorChartPanel panel : sensorChartPanels) {
            allObjects.addAll(panel.getDroppedObjects()); // used to display appropriate messages

            // Keeping the dropped list is required, because doInBackground reads it from the
            // panel.
            panel.clearAll(false);
            panel.getChart().setSelectedTimeRange(timeRange);
        }
        waiter = new SpinningDialWaitIndicator(owner);
    }

    public SensorModelCreator(SensorChartPanel sensorChartPanel, List<ID> droppedObjectIds, TimeRange timeRange) {
        chartPanels = Lists.newArrayList(sensorChartPanel);
        initExistingAxes();
        initExistingColors();
        this.timeRange = timeRange;
        // These IDs only feed the no-data message, while the query itself reads the panel's
        // dropped list.
        this.allObjects.addAll(droppedObjectIds);

        sensorChartPanel.clearAll(false);
        sensorChartPanel.getChart().setSelectedTimeRange(timeRange);
        // The panel must sit inside a JFrame, otherwise this cast throws.
        waiter = new SpinningDialWaitIndicator((JFrame) SwingUtilities.windowForComponent(sensorChartPanel));
    }

    /**
     * Reloads the panel's existing dropped objects, as setSelectedTimeRange does after a range
     * change.
     */
    public SensorModelCreator(SensorChartPanel sensorChartPanel, TimeRange timeRange) {
        chartPanels = Lists.newArrayList(sensorChartPanel);
        initExistingAxes();
        initExistingColors();
        this.timeRange = timeRange;
        this.allObjects.addAll(sensorChartPanel.getDroppedObjects());

        sensorChartPanel.clearAll(false);
        sensorChartPanel.getChart().setSelectedTimeRange(timeRange);
        waiter = new SpinningDialWaitIndicator((JFrame) SwingUtilities.windowForComponent(sensorChartPanel));
    }

    private void initExistingColors() {
        // look up existing colors of items on charts.
        colorMap.clear(); // just in case
        for (SensorChartPanel panel : chartPanels) {
            AnalysisChart chart = panel.getChart();
            for (AnalysisModel model : chart.getChartObjectModels()) {
                colorMap.put(model.getObjectId(), chart.getStyle(model).getLineColor());
            }
        }
    }

    /**
     * A chart seen through several panels gets a single merged map, and later entries overwrite
     * earlier ones.
     */
    private void initExistingAxes() {
        axisMap.clear();
        for (SensorChartPanel panel : chartPanels) {
            AnalysisChart chart = panel.getChart();
            Map<ID, Axis> map = axisMap.get(chart);
            if (map == null) {
                map = Maps.newHashMap();
                axisMap.put(chart, map);
            }
            for (AnalysisModel model : chart.getChartObjectModels()) {
                map.put(model.getObjectId(), chart.getAxisForModel(model));
            }
        }
    }

    @Override
    protected Map<SensorChartPanel, List<AnalysisChartModel>> doInBackground() throws Exception {
        Map<SensorChartPanel, List<AnalysisChartModel>> resultMap = Maps.newHashMap();
        // The range bounds are doubles and are truncated to long for the server calls.
        long maxTime = (long) timeRange.maximum();
        long minTime = (long) timeRange.minimum();
        // Read once, so every bookmark query in this run uses the same target.
        ID currentTarget = Context.getCurrentTarget();

        // Query the server for each sensor
        AnalysisFacade analyzer = Context.getBean(AnalysisFacade.class);
        SensorChartPanel panel;
        List<Observations> datasets;
        for (int panelIdx = 0; panelIdx < chartPanels.size(); panelIdx++) {
            panel = chartPanels.get(panelIdx);
            List<AnalysisChartModel> models = Lists.newArrayList();

            List<ID> droppedObject = panel.getDroppedObjects();
            // Panels with nothing dropped get no result entry, so done leaves them cleared.
            if (!droppedObject.isEmpty()) {
                datasets = analyzer.queryPerformanceData(minTime, maxTime, droppedObject);
                log.info(String.format("Sensors query for %s in range %s resulted in %d datasets", AnalysisHelper.ids2String(droppedObject),
                        AnalysisHelper.timeRange2String(timeRange), datasets.size()));

                for (Observations dataset : datasets) {
                    ID oid = dataset.getObserved();
                    if (panel.getChart().getModel(oid) != null) {
                        // extreme case: same sensor can be dropped across multiple charts.
                        // in that case don't need to create another before the first
                        // model has a chance to render
                        continue;
                    }
                    AnalysisChartModel model = ModelFactory.make(oid, dataset.getDataset());
                    // Datasets that ModelFactory cannot turn into a model are skipped, so their
                    // IDs are missing from the result.
                    if (model == null)
                        continue;

                    // if have a favorite item, see if it contains entries for this id and if so, use them to set thresholds
                    if (favItem != null && favItem.hasThresholds()) {
                        // Thresholds are looked up by panel index and ID string, so a favorite
                        // applies to panels in the order they were passed.
                        model.setShowThresholds(favItem.getThreshold(panelIdx, IDUtils.toString(oid)), false);
                    }

                    // get bookmarks
                    List<Bookmark> bookmarks = analyzer.queryBookmarks(minTime, maxTime, currentTarget, oid);
                    BookmarkModel bookmarksModel = new BookmarkModel(oid, bookmarks, panel.getChart(), panel.getChart().getBookmarkHighlight());
                    model.setBookmarkModel(bookmarksModel);

                    models.add(model);
                }
                // A panel gets an entry even when every dataset was skipped, and then receives an
                // empty list.
                resultMap.put(panel, models);
            }
        }
        return resultMap;
    }

    // called when the worker completes
    // this code executes in the event dispatch thread
    protected void done() {
        // An exception thrown in doInBackground comes out of get, and it is logged and displayed
        // here like any other failure.
        try {
            // add the analysis models to charts
            waiter.setVisible(false);
            waiter.dispose();

            Map<SensorChartPanel, List<AnalysisChartModel>> map = get();
            List<ID> models = Lists.newArrayList(); // used in the no-data message
            // The total point count across all panels is what gets checked against the query
            // limit.
            int count = 0; // used to check for program limits
            for (SensorChartPanel panel : map.keySet()) {
                for (AnalysisModel model : map.get(panel)) {
                    models.add(model.getObjectId());
                    count += model.getPointCount();
                }
                panel.addModels(map.get(panel), colorMap, axisMap.get(panel.getChart()));
                // If the range equals the panel's own, the panel returns at once. Otherwise it
                // stores the range and, unless the target changed, starts a further single-panel
                // reload.
                panel.setSelectedTimeRange(timeRange);
                // Restores the day markers that clearAll hid.
                panel.getChart().showDayMarkers();
            }

            AnalysisHelper.displayNoDataMessage(models, allObjects);
            AnalysisHelper.checkQueryLimit(Context.getMainWindow(), count);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            Helper.displayException(e);
        }
    }
}
