package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.render.SmoothLineRenderer;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.Graphics2D;
import java.awt.Shape;

public class AnalysisSegmentedSmoothLineRenderer extends SmoothLineRenderer {

    public AnalysisSegmentedSmoothLineRenderer(Chart chart) {
        super(chart);
    }

    /**
     * Renders the line as separate smooth segments, splitting it at every
     * point whose y value is NaN.
     * 
     * @param g2d
     *            the 2D graphics
     * @param m
     *            the chart model
     * @param xPoints
     *            the x points in pixel
     * @param yPoints
     *            the y points in pixel
     * @param style
     *            the chart style
     */
    @Override
    public Shape renderLine(Graphics2D g2d, ChartModel m, double[] xPoints,
        double[] yPoints, ChartStyle style) {
        // The two arrays must pair up index by index.
        if (xPoints.length != yPoints.length)
            throw new IllegalArgumentException("d out of range.");
        
        int nExclStart = 0;
        
        double[] xValTemp = null;
        double[] yValTemp = null;
        
        // Each NaN y ends a segment and is itself skipped. Example: y = [1, 2, NaN, 4, 5] draws
        // indexes 0-1 and 3-4 as two separate lines.
        for (int i = 0; i < xPoints.length; i++) {
            if (Double.isNaN(yPoints[i]))  {
                // A NaN at index 0, or two NaNs in a row, gives length 0, and the superclass is
                // then called with empty arrays.
                int irgLen = i - nExclStart;
                xValTemp = new double[irgLen];
                yValTemp = new double[irgLen];
                System.arraycopy(xPoints, nExclStart, xValTemp, 0, irgLen);
                System.arraycopy(yPoints, nExclStart, yValTemp, 0, irgLen);
                super.renderLine(g2d, m, xValTemp, yValTemp, style);
                nExclStart = i + 1;
            }
        }
        
        // Draws the tail after the last NaN; nothing is drawn here when the input is empty or ends
        // with NaN.
        if (nExclStart < xPoints.length) {
            int nLenLeft = xPoints.length - nExclStart;
            xValTemp = new double[nLenLeft];
            yValTemp = new double[nLenLeft];
            System.arraycopy(xPoints, nExclStart, xValTemp, 0, nLenLeft);
            System.arraycopy(yPoints, nExclStart, yValTemp, 0, nLenLeft);
            super.renderLine(g2d, m, xValTemp, yValTemp, style);
        }
        
        // No combined shape is returned for the whole line.
        return null;
    }

}
