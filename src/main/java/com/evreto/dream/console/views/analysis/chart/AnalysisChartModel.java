/*
 * Holds one object's observations as chart points, with time on x and value on y, and answers the
 * per-object questions the analysis chart asks: style, thresholds, units, labels and tooltips.
 * setObservations replaces every point and records the observation type, which later picks the
 * units and tooltip label. Whether thresholds are shown comes from user preferences, keyed by the
 * object's sid, until setShowThresholds fixes it in memory. getYRange2 gives the y range of the
 * data, widened to include any thresholds that are shown.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.google.common.collect.Lists;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.Positionable;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.server.core.data.Observation;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * A JideChart Chartable Model that holds the observations of a single object.
 */
public class AnalysisChartModel extends DefaultChartModel implements AnalysisModel {

    protected Localizer i18n = Context.getLocalizer();

    protected ID objectId;
    protected ChartStyle style;
    protected Highlight selectionHighlight;
    /**
     * Cached flag; it only reflects the stored preference after getShowThresholds or
     * setShowThresholds has run.
     */
    private boolean showThresholds = false;
    /**
     * Stays false until setShowThresholds is called; while false, getShowThresholds re-reads the
     * preference on every call.
     */
    private boolean thresholdSet = false;
    protected AnalysisChartModel bookmarkModel;
    /**
     * Remains UNKNOWN until setObservations derives it from the observation list.
     */
    protected ObservationType observationType = ObservationType.UNKNOWN;

    /**
     * Initialize a new chart model object.
     *
     * @param objectId    id of the object being presented
     */
    public AnalysisChartModel(ID objectId) {
        this.objectId = objectId;
        setCyclical(false);
        setName(objectId.getUid());
        // The model name and the selection highlight share the object's uid as their key.
        selectionHighlight = new Highlight(objectId.getUid());
    }

    @Override
    public void setStyle(ChartStyle style) {
        this.style = style;
    }

    @Override
    public ChartStyle getStyle() {
        return style;
    }

    @Override
    public void setObservations(List<Observation> observations, boolean update) {
        // Clearing first makes each call a full replacement rather than an append.
        clearPoints();
        observationType = AnalysisHelper.getObservationType(observations);
        for (Observation o : observations) {
            // Points are added with false and without per-point notification; the optional
            // update() below is the single refresh.
            addPoint(o.getTime(), o.getValue(), false);
        }
        if (update) {
            update();
        }
    }

    @Override
    public ID getObjectId() {
        return objectId;
    }

    @Override
    public boolean isBookmarkModel() {
        return false;
    }

    @Override
    public Highlight getSelectionHighlight() {
        return selectionHighlight;
    }

    @Override
    public boolean getShowThresholds() {
        if (!thresholdSet) {
            // Preferences live under this package's node, in a child named after the class, with a
            // key such as "show.threshold." followed by the object's sid.
            Preferences prefs = Preferences.userNodeForPackage(getClass()).node(getClass().getSimpleName());
            showThresholds = prefs.getBoolean(String.format("show.threshold.%s", getObjectId().getSid()), false);
        }
        return showThresholds;
    }

    @Override
    public void setShowThresholds(boolean show, boolean save) {
        // With save false, only this instance changes and the stored preference is left as it was.
        if (save) {
            Preferences prefs = Preferences.userNodeForPackage(getClass()).node(getClass().getSimpleName());
            prefs.putBoolean(String.format("show.threshold.%s", getObjectId().getSid()), show);
        }
        this.showThresholds = show;
        thresholdSet = true;
    }

    @Override
    public AnalysisChartModel getBookmarkModel() {
        return bookmarkModel;
    }

    @Override
    public void setBookmarkModel(AnalysisChartModel bookmarkModel) {
        this.bookmarkModel = bookmarkModel;
    }

    @Override
    public ObservationType getObservationType() {
        return observationType;
    }

    /**
     * Return a calculated range for in between the data points in this model.
     * Threshold values are taken into consideration.
     *
     * @return an numeric range of all the plot points in the data set. If model is empty, a range of 0-0 is returned.
     */
    @Override
    public Pair<Double, Double> getYRange2() {
        Pair<Double, Double> result = new Pair<Double, Double>();
        // Only finite y values count: for points with y 3, NaN and 7 the result is 3..7. If no y
        // value is finite, the pair stays at Double.MAX_VALUE and -Double.MAX_VALUE.
        if (getPointCount() > 0) {
            Double minimum = Double.MAX_VALUE;
            Double maximum = -Double.MAX_VALUE;
            for (Iterator<Chartable> it = iterator(); it.hasNext(); ) {
                Chartable p = it.next();
                Positionable y = p.getY();
                if (y != null) {
                    double v = y.position();
                    if (!Double.isInfinite(v) && !Double.isNaN(v)) {
                        if (minimum == null || v < minimum) {
                            minimum = v;
                        }
                        if (maximum == null || v > maximum) {
                            maximum = v;
                        }
                    }
                }
            }
            result.setFirst(minimum);
            result.setSecond(maximum);
        } else {
            result.setFirst(0.0);
            result.setSecond(0.0);
        }
        // This reads the field rather than calling getShowThresholds, so the preference only
        // affects the range once it has been loaded or set. Example: data 3..7 with thresholds (2,
        // NaN) gives 2..7, since a NaN threshold leaves its end unchanged.
        if (showThresholds) {
            Pair<Float, Float> threshold = getThresholds();
            if (!Float.isNaN(threshold.getFirst())) {
                // min of minThreshold and range first value.
                result.setFirst(Math.min(threshold.getFirst(), result.getFirst()));
            }
            if (!Float.isNaN(threshold.getSecond())) {
                // max of maxThreshold and range second value.
                result.setSecond(Math.max(threshold.getSecond(), result.getSecond()));
            }
        }
        return result;
    }

    @Override
    public Pair<Float, Float> getThresholds() {
        return Helper.getSignalThresholds(getObjectId());
    }

    @Override
    public Pair<String, String> getThresholdNames() {
        return Helper.getSignalThresholdNames(getObjectId());
    }

    @Override
    public SensorType getSensorType() {
        return Helper.getSignalType(getObjectId());
    }

    @Override
    public String getModelObjectName() {
        // Figure out the label.
        return Helper.id2dispay(objectId, true);
    }

    @Override
    public String getModelName() {
        return Helper.id2dispay(objectId, true);
    }

    @Override
    public List<Tooltip> createTooltips(AnalysisChart chart, double x) {
        final List<Tooltip> tips = Lists.newArrayList();
        try {
            // The value is interpolated at x from this model's points; NaN means no value there,
            // so no tooltip is made.
            double y = AnalysisHelper.getYApproximately(chart, this, x);
            if (Double.isNaN(y)) {
                return tips;
            }
            String category = i18n.getString("ChartTrackerHelper.property.category.analog");
            String name = getModelObjectName();
            // Accumulated-radiation observations get the program field name appended to the label
            // to tell them apart.
            if (ObservationType.RAD_ACC.equals(observationType)) {
                name = String.format("%s (%s)", name, i18n.getFieldName(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_RAD_ACC));
            }
            String value = String.format("%s %s", FloatConverter.toString(y), Helper.getUnits(objectId, observationType));
            // Any exception while building the tooltip is swallowed, so callers get whatever was
            // added, usually an empty list.
            tips.add(Tooltip.makeTooltip(name, value, false, category, chart.getSensorColorString(this)));
        } catch (Exception e) {
        }
        return tips;
    }

    @Override
    public Object getValueAt(Point2D position) {
        // No value lookup by position is offered; the result is always null.
        return null;
    }
}
