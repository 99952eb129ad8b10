/*
 * Draws a chart model as calendar-style bars, reading points in consecutive pairs that give the
 * start and end of one rectangle. Both points are mapped to pixels through the transform of the
 * model's axis, and the bar height is the pixel span of ten y-units. Each bar takes the highlight
 * style of its first point. The helpers share one reusable point instance.
 */
package com.evreto.dream.console.views.analysis.ilog;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.UserToPixelTransform;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.render.SmoothLineRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.Positionable;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class CalendarRenderer extends SmoothLineRenderer {

	private Rectangle2D RECTANGLE = new Rectangle2D.Double();
	private Point2D.Double POINT = new Point2D.Double();

	public CalendarRenderer(Chart chart) {
		super(chart);
		setSmoothness(0);
	
	}
	@Override
	public Shape renderLine(Graphics2D g, ChartModel m, double[] xPoints, 
			double[] yPoints, ChartStyle style) {

        // A copy of the graphics keeps paint and stroke changes from reaching the caller's
        // context; it is disposed after the loop.
        Graphics2D g2d = (Graphics2D) g.create();

		if(m.getPointCount()%2!=0){
			throw new IllegalArgumentException("invalid number of points:"+m.getPointCount());
		}

		UserToPixelTransform transform = getChart().getTransformForAxis(getChart().getAxisForModel(m));
		// For example, if ten y-units span 40 pixels, each bar is 40 pixels tall, centred on the
		// start point's y.
		double h =getHeight(transform);
		
		// points come in pairs: start and end of each rectangle
		for(int idx=0; idx<m.getPointCount(); idx+=2){
			CalendarPoint ch1 = (CalendarPoint)m.getPoint(idx);
			CalendarPoint ch2 = (CalendarPoint)m.getPoint(idx+1);

			Point2D p1 = chartable2Point(ch1, transform);
			Point2D p2 = chartable2Point(ch2, transform);

			ChartStyle s = getChart().getHighlightStyle(ch1.getExtraHighlight());

			// For example, p1 (100,200), p2 (160,200) and h 40 give a rectangle at x 100, y 180,
			// width 60, height 40.
			RECTANGLE.setRect(p1.getX(), p1.getY()-h/2, p2.getX()-p1.getX(),h);
			g2d.setPaint(s.getLineFill());
			g2d.fill(RECTANGLE);
			g2d.setColor(s.getLineColor());
			g2d.setStroke(s.getLineStroke());
			g2d.draw(RECTANGLE);
			
		}
		g2d.dispose();
		return null;

	}

	private double getHeight(UserToPixelTransform transform) {
		Point2D px1 = getChart().calculatePixelPoint2D(getPoint(0, 0), transform);
		Point2D px2 = getChart().calculatePixelPoint2D(getPoint(0, 10), transform);
		return px1.getY()-px2.getY();
	}

	private Point2D chartable2Point(Chartable p, UserToPixelTransform transform) {
		Positionable xPos = p.getX();
		Positionable yPos = p.getY();
		return(xPos != null && yPos != null)? getChart().calculatePixelPoint2D(getPoint(
				xPos.position(), yPos.position()), transform) : null;
	}

	/**
	 * Each call overwrites the same instance, so its value must be used before the next call.
	 */
	private Point2D.Double getPoint(double x, double y) {
		POINT.setLocation(x, y);
		return POINT;
	}

}
