/*
 * Chart model contract for the analysis view. Besides the JIDE ChartModel data, it carries the
 * device object id, observation and sensor type, threshold display, a linked bookmark model,
 * tooltip creation and a ChartStyle. Data is replaced through setObservations, whose flag decides
 * whether the model refreshes right away.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.style.ChartStyle;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.server.core.data.Observation;

import java.awt.geom.Point2D;
import java.util.List;

public interface AnalysisModel extends ChartModel {


    ID getObjectId();

    /**
     * BookmarkModel returns true.
     */
    boolean isBookmarkModel();

    Highlight getSelectionHighlight();

    boolean getShowThresholds();

    void setShowThresholds(boolean showThresholds, boolean update);

    AnalysisChartModel getBookmarkModel();

    void setBookmarkModel(AnalysisChartModel bookmarksModel);

    ObservationType getObservationType();

    /**
     * Implementations may refuse this call; BookmarkModel always throws IllegalStateException.
     */
    void setObservations(List<Observation> observations, boolean update);

    Pair<Double, Double> getYRange2();


    /**
     * Returns the pair of values low & high where low<high.
     */
    Pair<Float, Float> getThresholds();

    Pair<String, String> getThresholdNames();

    SensorType getSensorType();

    String getModelObjectName();

    String getModelName();

    /**
     * BinaryTraceModel reads the chart's y value at this x position and returns an empty list if
     * anything fails.
     */
    List<Tooltip> createTooltips(AnalysisChart chart, double selectedXPos);

    Object getValueAt(Point2D position);

    void setStyle(ChartStyle style);

    ChartStyle getStyle();

}
