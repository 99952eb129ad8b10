/*
 * Plots binary sensor traces stacked in horizontal lanes. Each BinaryTraceModel gets a
 * whole-number base Y value (1, 2, 3 and so on) in the order it is added. Each lane gets three
 * markers: an interval band, a dashed base line, and a label-only line. The Y axis labels each
 * lane "0" at base-0.25 and "1" at base+0.25. Removing a model shifts the higher lanes down and
 * rebuilds their markers. The inner SensorHighliter restyles whichever model's lane is under the
 * mouse.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.google.common.collect.Lists;
import com.jidesoft.chart.Drawable;
import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.DefaultNumericTickCalculator;
import com.jidesoft.chart.axis.Tick;
import com.jidesoft.chart.axis.TimeAxis;
import com.jidesoft.chart.event.PointSelection;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.render.DefaultLineRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.analysis.AnalysisSettings;
import com.evreto.dream.console.views.analysis.AnalysisType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

public class DigitalChart extends AnalysisChart
{
    public DigitalChart(TimeRange timeRange, AnalysisType type)
    {
        super(timeRange, type);
        // One instance serves as both mouse listener and motion listener, so enter, move and exit
        // events share one selection list.
        SensorHighliter sensorHighliter = new SensorHighliter();
        addMouseListener(sensorHighliter);
        addMouseMotionListener(sensorHighliter);
    }

    @Override
    protected void setupAxes()
    {
        TimeAxis xAxis = new TimeAxis(timeRange);
        xAxis.setTickCalculator(new SensorChartTickCalculator(Context.getDeviceTimeZone()));
        xAxis.setLabelVisible(false);
        setXAxis(xAxis);

        Axis yAxis = new Axis();
        yAxis.setLabelVisible(false);
        setYAxis(yAxis);
        // The initial range covers a single lane: ticks at 0.75 and 1.25, with 0.125 of margin on
        // each side.
        yAxis.setRange(new NumericRange(0.625, 1.375));
        yAxis.setTickCalculator(new DigitalTickCalculator());
        yAxis.setLabelWidth(AnalysisSettings.CHART_Y_AXIS_LABEL_WIDTH);
    }

    class DigitalTickCalculator extends DefaultNumericTickCalculator
    {
        public Tick[] calculateTicks(Range<Double> range)
        {
            final List<Tick> ticks = new ArrayList<Tick>();
            // Ticks are generated for every integer from floor(min) up to ceil(max)-1. For
            // 0.625..1.375 this gives idx 0 and 1, so ticks at -0.25, 0.25, 0.75 and 1.25.
            final int min = (int) Math.floor(range.minimum());
            final int max = (int) Math.ceil(range.maximum());
            for (int idx = min; idx < max; ++idx)
            {
                ticks.add(new Tick(idx - 0.25, "0"));
                ticks.add(new Tick(idx + 0.25, "1"));
            }
            return ticks.toArray(new Tick[ticks.size()]);
        }
    }

    @Override
    protected void setupChart()
    {
        super.setupChart();
        setLineRenderer(new DefaultLineRenderer(this));
    }

    @Override
    public void rescaleYAsix()
    {
        List<AnalysisModel> models = getChartObjectModels();
        // With no models the current axis range is left untouched.
        if (models.size() == 0)
        {
            return;
        }

        // With n lanes, the range spans from the lowest "0" tick (0.75) to the highest "1" tick
        // (n+0.25). For 3 models that is 0.75..3.25, widened by pixel-based padding converted to
        // data units.
        double max = models.size() + 0.25;

        double min = 0.75;

        double pixelSize = AnalysisHelper.getDesiredPixelSize(this, new NumericRange(min, max));

        NumericRange yRange = new NumericRange(min - AnalysisSettings.CHART_Y_AXIS_PADDING_BOTTOM * pixelSize, max + AnalysisSettings.CHART_Y_AXIS_PADDING_TOP * pixelSize);
        getYAxis().setRange(yRange, false);
    }

    @Override
    public void clearChart()
    {
        // The whole chart object's id is discounted from the shared counter before the models go.
        if (countable != null)
        {
            countable.discount(getChartObjectId());
        }

        // Each model's markers are removed before removeModels(), while the model list is still
        // available to match sensor ids.
        for (AnalysisModel model : getChartObjectModels())
        {
            for (AnalysisChartMarker marker : getChartDrawables(AnalysisChartMarker.class))
            {
                if (marker.getSensorId() == model.getObjectId())
                {
                    removeDrawable((Drawable) marker);
                }
            }
        }

        removeModels();
        resetXAxis();
        // Restores the single-lane range used in setupAxes.
        getYAxis().setRange(new NumericRange(0.625, 1.375));
    }

    @Override
    public void removeAnalysisModel(AnalysisModel model)
    {
        // Markers go first because they are separate drawables tied to the sensor id, not to the
        // model.
        removeModelDrawables(model);

        // delete bookmarks
        AnalysisChartModel bookmarks = model.getBookmarkModel();
        if (bookmarks != null)
        {
            removeModel(model.getBookmarkModel());
        }

        ID id = model.getObjectId();
        removeModel(model);

        if (countable != null)
        {
            countable.discount(Arrays.asList(id));
        }

        // Reassigns lanes 1, 2, 3 and so on in the order getChartObjectModels returns the
        // remaining models. Only a model whose base exceeds its new index is moved, and its
        // markers are recreated at the new height. For example, with lanes 1, 2 and 3, removing
        // lane 2 moves the third model to lane 2.
        int yBase = 1;
        for (AnalysisModel analysisModel : getChartObjectModels())
        {
            // Every object model on this chart is expected to be a BinaryTraceModel.
            BinaryTraceModel binModel = (BinaryTraceModel) analysisModel;
            if (binModel.getBaseYValue() > yBase)
            {
                binModel.setBaseYValue(yBase);
                removeModelDrawables(binModel);
                addModelMarker(binModel, getStyle(binModel));
            }
            ++yBase;
        }
        rescaleYAsix();
    }

    @Override
    public void createTooltips(Point cursor, List<Tooltip> tips)
    {
        Point2D realPoint = calculateUserPoint(cursor);
        if (realPoint == null)
        {
            return;
        }

        List<AnalysisModel> list = getChartObjectModels();
        // Models are visited in reverse of the chart's model order when collecting tooltips.
        Collections.reverse(list);
        for (AnalysisModel model : list)
        {
            tips.addAll(model.createTooltips(this, realPoint.getX()));
        }

        createBookmarkTooltips(cursor, tips);
    }

    public void addAnalysisModel(BinaryTraceModel model, ChartStyle style)
    {
        // The base is computed before super adds the model, so the new model takes the next lane
        // above all existing ones.
        model.setBaseYValue(getChartObjectModels().size() + 1);
        addModelMarker(model, style);
        super.addAnalysisModel(model, style);
    }

    public void addModelMarker(BinaryTraceModel model, ChartStyle style)
    {
        // The interval band spans the model's binary range and takes its colour from the digital
        // interval marker style.
        NumericRange range = model.getBinaryRange();
        DigitalSensorIntervalMarker modelMarker =
                new DigitalSensorIntervalMarker(this, range.getMin(), range.getMax(), model.getObjectId(),
                        model.getModelObjectName(), style.getLineColor(),
                        ChartStyleFactory.getDigitalIntervalMarkerStyle().getLineColor(), false);
        DigitalSensorBaseLineMarker lineMarker =
                new DigitalSensorBaseLineMarker(this, model.getBaseYValue(), model.getObjectId(),
                        model.getModelObjectName(), style.getLineColor(), style.getLineColor(), false);
        // Sits at the "1" level with a fully transparent line, so only the sensor name label
        // shows.
        DigitalSensorBaseLineMarker labelMarker =
                new DigitalSensorBaseLineMarker(this, model.getBaseYValue() + 0.25, model.getObjectId(),
                        model.getModelObjectName(), new Color(220, 255, 255, 0), style.getLineColor(), true);
        addDrawable(modelMarker);
        addDrawable(lineMarker);
        addDrawable(labelMarker);
    }

    @Override
    public AnalysisChartModel getNeareastModel(Point mousePoint)
    {
        Point2D rp = calculateUserPoint(mousePoint);
        // Maps a Y coordinate to the nearest lane. For y=2.1, floor(2.35)=2, and 1.75<2.1<2.25
        // selects lane 2. For y=1.5, floor(1.75)=1, but 1.5 is not below 1.25, so the result is
        // null (the gap between lanes).
        int idx = (int) Math.floor(rp.getY() + 0.25);

        if (idx < 1)
        {
            // Below 0.75 no lane applies, so the library's nearestModel is used instead.
            return (AnalysisChartModel) nearestModel(mousePoint);
        }

        if (rp.getY() < (idx + 0.25) && rp.getY() > (idx - 0.25))
        {
            return findModelByBaseYValue(idx);
        }

        return null;
    }

    private BinaryTraceModel findModelByBaseYValue(float baseYValue)
    {
        List<AnalysisModel> models = getChartObjectModels();
        for (AnalysisModel model : models)
        {
            BinaryTraceModel binaryModel = (BinaryTraceModel) model;
            // Base values are always set from integer counts, so exact equality with a lane index
            // matches.
            if (((BinaryTraceModel) model).getBaseYValue() == baseYValue)
            {
                return binaryModel;
            }
        }
        return null;
    }

    @Override
    public ChartPoint getNearestPoint(Point p, ChartModel model)
    {
        // Returns null when the library finds no point near the cursor.
        PointSelection ps = nearestPoint(p, model);
        if (ps == null)
        {
            return null;
        }
        return (ChartPoint) ps.getSelected();
    }

    @Override
    public String getStringForModelYValue(double yValue, AnalysisModel model)
    {
        // A value whose fractional part is 0.25 (the "1" level, e.g. 2.25) counts as high; every
        // other value counts as low.
        return Helper.humanizeDigitalValue(yValue % 1.0 == 0.25, model.getObjectId());
    }

    @Override
    public void setSensorModelColor(AnalysisModel sensorModel, Color newColor)
    {
        // Only the base line and label markers are recoloured; the interval band keeps its own
        // style colour.
        super.setSensorModelColor(sensorModel, newColor);

        for (DigitalSensorBaseLineMarker marker : getChartDrawables(DigitalSensorBaseLineMarker.class))
        {
            if (marker.getSensorId().equals(sensorModel.getObjectId()))
            {
                marker.setColor(newColor);
                marker.setLabelColor(newColor);
            }
        }
    }

    /**
     * Keeps at most one highlighted model: each enter or move clears the previous highlight before
     * picking the lane under the cursor.
     */
    class SensorHighliter implements MouseListener, MouseMotionListener
    {
        List<AnalysisChartModel> selectedModels = Lists.newArrayList();

        private void clearSelection()
        {

            for (AnalysisChartModel model : selectedModels)
            {
                ChartStyle style = getStyle(model);
                if (style != null)
                {
                    // Restores the normal digital signal style while keeping the model's current
                    // line colour.
                    setStyle(model, ChartStyleFactory.getDigitalSignalStyle(style.getLineColor()));
                }
            }
            selectedModels.clear();
        }

        private void select(MouseEvent e)
        {
            clearSelection();

            Point p = e.getPoint();

            AnalysisChartModel nearestModel = getNeareastModel(p);
            if (nearestModel != null)
            {
                ChartStyle style = getStyle(nearestModel);
                // A model with hidden lines stays unhighlighted, and since clearSelection already
                // ran, nothing is selected.
                if (!style.isLinesVisible())
                {
                    // we can't select a model that is invisible on the chart.
                    return;
                }
                setStyle(nearestModel, ChartStyleFactory.getSelectedDigitalSignalStyle(style.getLineColor()));
                selectedModels.add(nearestModel);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
            select(e);
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            // The highlight survives only while the pointer is still over the chart itself. Over a
            // child component or outside the chart, it is cleared.
            Component component = SwingUtilities.getDeepestComponentAt(DigitalChart.this, e.getPoint().x, e.getPoint().y);
            if (component != DigitalChart.this)
            {
                clearSelection();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
            select(e);
        }
    }

    @Override
    protected void updateTitle()
    {
        Localizer i18n = Context.getLocalizer();
        // The title is built from the selected time range bounds and the active favourite item.
        String title =
                AnalysisHelper.buildTitle((long) getSelectedTimeRange().minimum(),
                        (long) getSelectedTimeRange().maximum(), getActiveFavoriteItem(),
                        i18n.getString("DigitalSensorChart.title"));
        AutoPositionedLabel titleLabel = new AutoPositionedLabel(title);
        titleLabel.setFont(AnalysisSettings.TITLE_FONT);
        setTitle(titleLabel);
    }

    /**
     * Matches markers by sensor id, the same way clearChart does for every model.
     */
    private void removeModelDrawables(AnalysisModel model)
    {
        for (AnalysisChartMarker marker : getChartDrawables(AnalysisChartMarker.class))
        {
            if (marker.getSensorId() == model.getObjectId())
            {
                removeDrawable((Drawable) marker);
            }
        }
    }
}
