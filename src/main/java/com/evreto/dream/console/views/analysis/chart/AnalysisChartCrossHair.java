package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.Drawable;
import com.jidesoft.chart.UserToPixelTransform;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.event.PointSelection;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.style.ChartStyle;
import com.evreto.dream.console.views.analysis.AnalysisHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Displays a chart cross hair on the chart view.
 * <code>
 * <p/>
 * AnalysisChartCrossHair chartCrossHair = new AnalysisChartCrossHair(chart, true);
 * <p/>
 * </code>
 * A cross hair is a pair of horizontal and vertical lines, centered around latest cursor's position.<br />
 * A cross hair is a {@link Drawable} object and must be added to the chart or registered with it.<br />
 * By default, the cross hair tracks the latest observed model in the chart view, in case
 * there are multiple models in the chart. To force a single model for display at all times, a strong reference to desired model should be
 * stored in a field, and set through {@link #setModel(ChartModel)} after any call to {@link #setChart(Chart)}.<br />
 * Clients can listen on changes to important values of the cross hair by registering
 * through {@link #addPropertyChangeListener(java.beans.PropertyChangeListener)}.<br />
 *
 */
public class AnalysisChartCrossHair implements MouseListener, MouseMotionListener, Drawable {
    /**
     * These names are the property names of events fired through addPropertyChangeListener.
     */
    public static final String PROPERTY_COLOR = "Color";
    public static final String PROPERTY_CHART = "Chart";
    public static final String PROPERTY_CIRCLE_DIAMETER = "Circle Diameter";
    public static final String PROPERTY_MODEL = "Model";
    public static final String PROPERTY_OBSERVED_MODEL = "Model Observed";
    public static final String PROPERTY_POSITION = "Position";
    public static final String PROPERTY_SNAP_TO_POINTS = "Snap to Points";
    public static final String PROPERTY_STROKE = "Stroke";
    public static final String PROPERTY_VISIBLE = "Visible";

    /**
     * A value of zero or less draws only the vertical line, with no circle, horizontal line or
     * triangles.
     */
    private int circleDiameter = 10;    // note that x-axis point is exactly the center of the oval (circle)

    /**
     * The chart this crosshair runs on.
     */
    private Chart chart;

    /**
     * The latest cursor position recorded at the Java screen coordinates.
     */
    private Point latestCursorPosition = null;

    /**
     * The model being tracked, or null to follow the model nearest to the cursor.
     */
    private ChartModel model = null;


    /**
     * The model currently being observed.
     */
    private ChartModel observedModel = null;


    private Color color = Color.orange.darker();
    /**
     * The line is dashed, 5 pixels on and 5 off.
     */
    private Stroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[]{5}, 0);
    private boolean visible = false;

    /**
     * Respective x and y user (chart) coordinate axis values converted to points on the Y and X axes of the chart (respectively).
     */
    private Point xAxisPoint = null;
    private Point yAxisPoint = null;

    /**
     * If true, the crosshair is aligned at the nearest point to the latest observed cursor's position.
     */
    private boolean snapToPoints = false;

    private PropertyChangeSupport support = new PropertyChangeSupport(this);

    private Chartable position;

    /**
     * When true, snapping uses this class's nearestPoint, which measures x distance only, instead
     * of the chart's own.
     */
    private boolean useForBarChart = false;

    private Stroke strokeTri = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, new float[]{5}, 0);
    private boolean leftTri = false;
    private boolean rightTri = false;
    private Color colorTri = Color.BLACK;
    /**
     * These arrays are overwritten before every fillPolygon in drawTri and hold no state between
     * paints.
     */
    private int[] triX = {0, 0, 0};
    private int[] triY = {0, 0, 0};
    /**
     * The triangle is triSize pixels deep and triSize pixels tall, so 10 gives y - 5 to y + 5.
     */
    private int triSize = 10;

    ///////////////////////////////////////////////////////////////

    /**
     * Construct an invisible cross hair that will NOT track mouse motions, mouse clicks, or any other user actions.
     */
    public AnalysisChartCrossHair() {
    }

    /**
     * Construct an invisible cross hair for the given chart, without registering it as a listener or drawable.
     *
     * @param chart The chart to track mouse actions on.
     */
    public AnalysisChartCrossHair(final Chart chart) {
        this(chart, false);
    }

    /**
     * Construct an invisible cross hair.
     *
     * @param chart  The chart to track mouse actions on.
     * @param create If true, this chart will add itself as a mouse listener (and motion listener) and as a drawable to the given chart.
     *               If the value is false, we only keep a reference to the chart, and clients have to manually register this chart cross hair
     *               as mouse listener and drawable.
     */
    public AnalysisChartCrossHair(final Chart chart, final boolean create) {
        // The chart is stored before registration because every listener callback dereferences it.
        this.chart = chart;

        if (create) {
            chart.addMouseListener(this);
            chart.addMouseMotionListener(this);
            chart.addDrawable(this);
        }

        // Define the property change listener, which keeps track of the chart's models.
        final PropertyChangeListener modelsListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                final String str = event.getPropertyName();
                // Only chart events named "Model", the same string as PROPERTY_MODEL, trigger a
                // recalculation.
                if (PROPERTY_MODEL.equals(str)) {
                    update();
                }
            }
        };
        // This listener is added even when create is false, so model changes on this chart always
        // call update().
        chart.addPropertyChangeListener(modelsListener);
    }

//////////////////////////////////  for support property change
    // add this class as listener to property change.

	public void addPropertyChangeListener(PropertyChangeListener l) {
		support.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		support.removePropertyChangeListener(l);
	}

/////////////////////////////////////////////////////////

    /**
     * Return the chart this cross hair runs on.
     *
     * @return The chart this cross hair runs on; may be null.
     */
    public Chart getChart() {
        return chart;
    }

    /**
     * Set the chart this cross hair runs on.
     *
     * @param chart The chart this cross hair runs on; cannot be null.
     */
    public void setChart(final Chart chart) {
        final Chart oldValue = this.chart;
        this.chart = chart;
        support.firePropertyChange(PROPERTY_CHART, oldValue, chart);
    }

    /**
     * Return true if the cross hair is always aligned to the nearest point.
     *
     * @return true if the cross hair is always aligned to the nearest point, false if it moves freely.
     */
    public boolean isSnapToPoints() {
        return snapToPoints;
    }

    /**
     * Set a flag indicating whether the cross hair should always be aligned to the nearest point.
     *
     * @param snapToPoints true to align with nearest point, false to move freely.
     */
    public void setSnapToPoints(final boolean snapToPoints) {
        final boolean oldValue = this.snapToPoints;
        this.snapToPoints = snapToPoints;
        support.firePropertyChange(PROPERTY_SNAP_TO_POINTS, oldValue, snapToPoints);
    }

    /**
     * Returns the stroke of the crosshair line
     *
     * @return the stroke.
     */
    public Stroke getStroke() {
        return stroke;
    }

    /**
     * Set the stroke of the cross hair line.
     *
     * @param stroke The stroke to use for drawing the cross hair lines.
     */
    public void setStroke(final Stroke stroke) {
        final Stroke oldValue = this.stroke;
        this.stroke = stroke;
        support.firePropertyChange(PROPERTY_STROKE, oldValue, stroke);
    }

///////////////////
    /**
     * @return the useForBarChart
     */
    public boolean isUseForBarChart() {
        return useForBarChart;
    }

    /**
     * @param useForBarChart the useForBarChart to set
     */
    public void setUseForBarChart(boolean useForBarChart) {
        this.useForBarChart = useForBarChart;
    }

//////////////////////////////////////////////////// mouse event
    /**
     * {@inheritDoc}
     * Mouse clicks are ignored.
     */
    @Override
    public void mouseClicked(final MouseEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mousePressed(final MouseEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseReleased(final MouseEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseDragged(final MouseEvent e) {
        // Record the position and make sure to update our observed model.
        latestCursorPosition = e.getPoint();
        // This recalculates on drags as well as moves, so the crosshair follows while panning.
        update();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseEntered(final MouseEvent e) {
        if (chart.modelCount() > 0) {
            // With no models the crosshair stays hidden on entry; update() hides it again if
            // models vanish.
            setVisible(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseExited(final MouseEvent e) {
        // Forget the position when the cursor leaves the chart.
        latestCursorPosition = null;
        // The axis points are kept, but draw() paints nothing until visible is set again.
        setVisible(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseMoved(final MouseEvent e) {
        // Record the position, and make sure to update our observed model.
        latestCursorPosition = e.getPoint();
        update();
    }

//////////////////////////////////////////////////////////////

    /**
     * Return the model to be tracked listed by the cross hair, or null if it follows the latest model's cursor position is observing.
     *
     * @return the model to be tracked by the cross hair, or null if it follows latest cursor.
     */
    public ChartModel getModel() {
        return model;
    }

    /**
     * Set the model to track.
     *
     * @param model the model to track by the crosshair, or null to have the cross hair follow the latest model it is observing.
     */
    public void setModel(final ChartModel model) {
        final ChartModel oldValue = this.model;
        this.model = model;
        support.firePropertyChange(PROPERTY_MODEL, oldValue, model);
    }

    /**
     * Return current color of chart cross cross hair.
     *
     * @return a color for this object.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Set the color of the chart cross hair lines.
     *
     * @param color the color to set for chart cross hair lines.
     */
    public void setColor(final Color color) {
        final Color oldValue = this.color;
        this.color = color;
        support.firePropertyChange(PROPERTY_COLOR, oldValue, color);
    }

    /**
     * Set the cross hair visible or invisible.
     *
     * @param visible a boolean for determining chart cross hair visibility state. True is visible.
     */
    private void setVisible(final boolean visible) {
        final boolean oldValue = this.visible;
        this.visible = visible;
        support.firePropertyChange(PROPERTY_VISIBLE, oldValue, visible);
    }

    /**
     * Returns the model that was last observed by the crosshair.
     *
     * @return A model.
     */
    public ChartModel getObservedModel() {
        return observedModel;
    }

    /**
     * Set the observed model, as calculated by the crosshair.
     *
     * @param model A model.
     */
    private void setObservedModel(final ChartModel model) {
        final ChartModel oldValue = observedModel;
        observedModel = model;
        support.firePropertyChange(PROPERTY_OBSERVED_MODEL, oldValue, model);
    }

    /**
     * Recalculate the observed model and the cross hair position from the latest cursor position, then repaint the chart.
     */
    public void update() {
        if (chart == null) {
            // An explicit failure here, since every following step dereferences the chart.
            throw new NullPointerException("Chart property is null");
        }

        // With no models the crosshair is hidden, and the observed model and position keep their
        // last values.
        if (chart.modelCount() == 0) {
            setVisible(false);
            chart.repaint();
            return;
        }

        // In case the chart has not been drawn yet.
        if (chart.getYAxis().getOutputRange().minimum() == 0 && chart.getYAxis().getOutputRange().maximum() == 0) {
            return;
        }

        // If for some reason the input position is not available - make sure there is a model that we can use.
        final ChartModel candidate = (model == null ? chart.nearestModel(latestCursorPosition) : model);
        // The observed model is published before the cursor checks below, so listeners see it even
        // without a cursor position.
        setObservedModel(candidate);        // model needs to be calculated even when latestCursorPosition == null.

        // With fewer than 2 points, or no cursor, visibility and position are left unchanged and
        // only a repaint happens.
        if (latestCursorPosition == null || candidate == null || candidate.getPointCount() < 2) {
            chart.repaint();
            return;
        }


        if (snapToPoints) {
            PointSelection ps = null;
            if (useForBarChart) {
                // Bar charts match by horizontal pixel distance only, so a bar is picked by column
                // whatever the cursor height.
                ps = nearestPoint(latestCursorPosition, candidate);
            } else {
                ps = chart.nearestPoint(latestCursorPosition, candidate);
            }

            if (ps == null) {
                // If no point is found, the position is cleared and the crosshair hidden together.
                setPosition(null);
                setVisible(false);
            } else {
                final Chartable point = ps.getSelected();

                // Get the x position for this point on the x axis, and get the y position for this point on the Y axis, in pixel coordinates.
                xAxisPoint = chart.calculatePixelPoint(new Point2D.Double(point.getX().position(), 0D), chart.getAxisForModel(candidate));
                yAxisPoint = chart.calculatePixelPoint(new Point2D.Double(0D, point.getY().position()), chart.getAxisForModel(candidate));

                setPosition(point);
                setVisible(true);
            }
        } else {
            final Point2D rp = chart.calculateUserPoint(latestCursorPosition);
            // If the cursor cannot be mapped to user coordinates, only the repaint below happens.
            if (rp != null) {
                double rx = rp.getX();
                double ry = 0.0;
                final Axis axis = chart.getAxisForModel(candidate);

                // This must run before drawing so the triangle flags and colour match the current
                // candidate.
                figureTriangle(candidate);

                // Calculate the x-axis and y-axis points.
                xAxisPoint = chart.calculatePixelPoint(new Point2D.Double(rx, 0D), axis);
                try {
                    // If interpolation fails, ry stays 0.0 and the horizontal line is drawn at y =
                    // 0 on the model's axis.
                    ry = AnalysisHelper.getYApproximately(chart, candidate, rp.getX());
                } catch (final Exception ex) {
                    // ry is already initialized.
                }
                yAxisPoint = chart.calculatePixelPoint(new Point2D.Double(0D, ry), axis);

                // A new position is fired on every cursor move in free mode.
                setPosition(new ChartPoint(rx, ry));
                setVisible(true);
            }
        }
        chart.repaint();
    }


    /**
     * This decides which plot edge gets a triangle to show the Y axis the model uses: none with
     * one axis, left for axis 0, right for any other visible axis.
     */
    private void figureTriangle(ChartModel dataModel) {
        // The flags are reset first so a model without triangles clears those of the previous
        // model.
        leftTri = false;
        rightTri = false;

        if (dataModel == null) {
            return;
        }

        ChartStyle style = chart.getStyle(dataModel);
        if (style != null) {
            // The colour is taken before the axis count check, so it follows the model even when
            // no triangle is drawn.
            colorTri = style.getLineColor();
        }

        if (chart.getYAxisCount() == 1) {
            return;
        }

        Axis axis = chart.getAxisForModel(dataModel);

        if (chart.getYAxis(0) == axis) {
            leftTri = true;
        } else {
            if (axis.isVisible()) {
                rightTri = true;
            }
        }
    }

    /**
     * Returns the closest point whose x position is closest to the input position given in pixels.
     *
     * @param hitPoint point in pixels
     * @param model    the chart model
     * @return a PointSelection object, or null if nothing hit.
     */
    public PointSelection nearestPoint(final Point hitPoint, final ChartModel model) {
        if (hitPoint == null) {
            return null;
        }

        // The model's own transform is used so models on secondary Y axes are placed correctly.
        final UserToPixelTransform transform = chart.getTransformForModel(model);

        final Point2D p = new Point2D.Double();

        double bestDistance = Double.MAX_VALUE;
        Chartable best = null;
        int bestIndex = -1;
        int index = 0;
        // Distance is measured in pixels along the x axis only.
        for (final Chartable chartable : model) {
            p.setLocation(chartable.getX().position(), chartable.getY().position());

            final Point pixelPoint = chart.calculatePixelPoint(p, transform);
            // Points that cannot be mapped to pixels are skipped but still advance the index.
            if (pixelPoint != null) {
                final double distance = Math.abs(pixelPoint.x - hitPoint.x);
                // The strict comparison keeps the first point on ties. An empty model returns
                // null.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = chartable;
                    bestIndex = index;
                }
            }
            index++;
        }
        if (best == null) {
            return null;
        } else {
            return new PointSelection(best, bestDistance, bestIndex);
        }
    }


    /**
     * Set the position of the crosshair.
     *
     * @param pos Any point (typically a cursor's point) in chart's user coordinates.
     */
    private void setPosition(final Chartable pos) {
        final Chartable oldValue = position;
        position = pos;
        support.firePropertyChange(PROPERTY_POSITION, oldValue, pos);
    }

    /**
     * Returns the position of the crosshair.
     *
     * @return A point in chart's user coordinates.
     */
    public Chartable getPosition() {
        return position;
    }

    /**
     * Draws the cross hair lines, if visible, on the graphics context of the chart.
     *
     * @param graphics a graphic context of the chart to draw handle on. Should not be a null pointer.
     */
    public void draw(final Graphics graphics) {
        if (visible && xAxisPoint != null && yAxisPoint != null) {
            // A copy is used so colour and stroke changes never reach the chart's graphics; it is
            // released in finally.
            final Graphics2D g = (Graphics2D) graphics.create();
            try {
                g.setColor(color);
                g.setStroke(stroke);

                if (circleDiameter > 0) {
                    int x = xAxisPoint.x;
                    int y = yAxisPoint.y;

                    // Each line stops at the circle's edge. With diameter 10 the vertical line
                    // leaves a gap from y - 5 to y + 5.
                    g.drawLine(xAxisPoint.x, chart.getYStart(), xAxisPoint.x, y + circleDiameter / 2);
                    g.drawLine(xAxisPoint.x, y - circleDiameter / 2, xAxisPoint.x, chart.getYEnd());

                    g.drawLine(chart.getXStart(), yAxisPoint.y, x - circleDiameter / 2, yAxisPoint.y);
                    g.drawLine(x + circleDiameter / 2, yAxisPoint.y, chart.getXEnd(), yAxisPoint.y);

                    g.drawOval(x - circleDiameter / 2, y - circleDiameter / 2, circleDiameter, circleDiameter);

                    drawTri(g);
                } else {
                    // With no circle only the vertical line is drawn.
                    g.drawLine(xAxisPoint.x, chart.getYStart(), xAxisPoint.x, chart.getYEnd());
                }
            } finally {
                g.dispose();
            }
        }
    }

    /**
     * The triangle's apex touches the plot edge at the crosshair height and its base lies triSize
     * pixels inward.
     */
    private void drawTri(Graphics2D g) {
        if (leftTri) {
            g.setStroke(strokeTri);
            g.setColor(colorTri);

            triX[0] = chart.getXStart();
            triX[1] = chart.getXStart() + triSize;
            triX[2] = chart.getXStart() + triSize;
            triY[0] = yAxisPoint.y;
            triY[1] = yAxisPoint.y - triSize / 2;
            triY[2] = yAxisPoint.y + triSize / 2;
            g.fillPolygon(triX, triY, 3);
        }
        if (rightTri) {
            g.setStroke(strokeTri);
            g.setColor(colorTri);

            triX[0] = chart.getXEnd();
            triX[1] = chart.getXEnd() - triSize;
            triX[2] = chart.getXEnd() - triSize;
            triY[0] = yAxisPoint.y;
            triY[1] = yAxisPoint.y - triSize / 2;
            triY[2] = yAxisPoint.y + triSize / 2;
            g.fillPolygon(triX, triY, 3);
        }
    }

    public int getCircleDiameter() {
        return circleDiameter;
    }

    /**
     * The new value takes effect on the next paint.
     */
    public void setCircleDiameter(int circleDiameter) {
        final int oldValue = this.circleDiameter;
        this.circleDiameter = circleDiameter;
        support.firePropertyChange(PROPERTY_CIRCLE_DIAMETER, oldValue, circleDiameter);
    }
}
