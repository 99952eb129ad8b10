/*
 * Point renderer that skips points whose y is NaN and passes every other point, including null, to
 * DefaultPointRenderer.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.render.DefaultPointRenderer;

import java.awt.Graphics;
import java.awt.Shape;

public class AnalysisSegmentedPointRenderer extends DefaultPointRenderer {

    @Override
    public Shape renderPoint(Graphics g, Chart chart, ChartModel m,
        Chartable point, boolean isSelected, boolean hasRollover,
        boolean hasFocus, int x, int y) {
        // Null is handed on before getY() is read, which would fail on a null point.
        if (point == null) {
            return super.renderPoint(g, chart, m, point, isSelected,
                hasRollover, hasFocus, x, y);
        }
        // NaN marks a gap in the series, the same marker at which
        // AnalysisSegmentedSmoothLineRenderer splits its line.
        if (Double.isNaN(point.getY().position()))  {
            return null;
        }
        return super.renderPoint(g, chart, m, point, isSelected,
            hasRollover, hasFocus, x, y);
    }

}
