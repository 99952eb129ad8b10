/*
 * Draws one sensor's threshold as a horizontal line at a value on a given axis, running across the
 * full plot width in the sensor's color, with the label placed just above the line's left end. The
 * marker keeps the sensor's ID, which getSensorId returns. draw works on a copy of the Graphics,
 * sets stroke, color and font only on that copy and disposes it at the end.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.LabelPlacement;
import com.jidesoft.chart.LineMarker;
import com.jidesoft.chart.Orientation;
import com.jidesoft.chart.axis.Axis;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.views.analysis.AnalysisSettings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JViewport;

public class AnalogSensorThresholdMarker extends LineMarker implements
        AnalysisChartMarker {

    /**
     * Gap in pixels between the label and both the plot's left edge and the line.
     */
    private static final int distanceFromEdge = 4;

    private ID sensorId;
    private Axis axis;

    public AnalogSensorThresholdMarker(
            Chart chart,
            double position,
            Color sensorColor,
            String label,
            ID sensorId,
            Axis axis) {
        // The position is a value on the vertical scale, so the line is horizontal.
        super(chart, Orientation.horizontal, position, sensorColor);
        this.axis = axis;
        this.setStroke(AnalysisSettings.THRESHOLD_STROKE);
        this.setLabel(label);
        this.setLabelPlacement(LabelPlacement.NORTH_WEST);
        this.sensorId = sensorId;
    }

    // Getters...

    @Override
    public ID getSensorId() {
        return sensorId;
    }

    // Drawing...

    public void draw(Graphics g) {
        // The copy keeps stroke, color and font changes away from the caller's Graphics; it is
        // disposed after drawing.
        Graphics2D g2d = (Graphics2D) g.create();

        // A hidden marker or a NaN threshold draws nothing.
        if (isVisible() && !Double.isNaN(getPosition())) {
            g2d.setStroke(getStroke());

            // Only the pixel y matters here, mapped on this marker's own axis; the x from value 0
            // is replaced by the plot's start, so the line spans the plot.
            Point dp = getChart().calculatePixelPoint(
                    new Point2D.Double(0, getPosition()),
                    axis);
            dp.x = getChart().getXStart();
            Point dq = new Point(getChart().getXEnd(), dp.y);

            g2d.setColor(getColor());
            g2d.drawLine(dp.x, dp.y, dq.x, dq.y);

            if (getLabel() != null) {
                paintLabel(
                        g2d,
                        getLabel(),
                        dp.x,
                        dp.y,
                        dq.x,
                        dq.y);
            }
        }

        g2d.dispose();
    }

    private void paintLabel(
            Graphics2D g,
            String label,
            int x1,
            int y1,
            int x2,
            int y2) {

        if (getLabelFont() != null) {
            g.setFont(getLabelFont());
        }

        g.getFontMetrics();
        int x, y;
        // The line is horizontal, so both y values are equal and the max is that y.
        int southY = Math.max(y1, y2);
        y = southY;

        Rectangle viewRect = null;
        Container parent = getChart().getParent();
        if (parent != null && parent instanceof JViewport) {
            JViewport viewport = (JViewport) parent;
            viewRect = viewport.getViewRect();
        }

        // With the line starting at x = 50, the label starts at x = 54.
        x = Math.min(x1, x2) + distanceFromEdge;
        // Inside a JViewport, the visible area's x offset is added, so the label keeps its place
        // in the visible area as the chart scrolls sideways. The y is left as is: it is in the
        // chart's coordinates, like the line's, and the viewport already shifts both.
        if (viewRect != null)
            x += viewRect.x;
        // The baseline sits 4 pixels above the line, so the text is drawn above the line and does
        // not cross it.
        y = y - distanceFromEdge;

        if (getLabelColor() != null) {
            g.setColor(getLabelColor());
        }

        g.drawString(label, x, y);
    }
}
