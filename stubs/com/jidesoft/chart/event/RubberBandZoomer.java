// Stand-in for RubberBandZoomer of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.Drawable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.MouseInputAdapter;

/**
 * Dragging draws a rectangle on the chart; on release the zoom listeners get it (in pixels) as a
 * {@link RectangleSelectionEvent}. With a horizontal or vertical orientation the rectangle spans
 * the plot's full height or width.
 */
public class RubberBandZoomer extends MouseInputAdapter implements Drawable {

	private final Chart chart;
	private ZoomOrientation zoomOrientation = ZoomOrientation.HORIZONTAL;
	private Point start;
	private Rectangle band;
	private final List<ZoomListener> listeners = new ArrayList<ZoomListener>();

	public RubberBandZoomer(Chart chart) {
		this.chart = chart;
	}

	public void setZoomOrientation(ZoomOrientation zoomOrientation) {
		this.zoomOrientation = zoomOrientation;
	}

	public void addZoomListener(ZoomListener listener) {
		listeners.add(listener);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		start = e.getPoint();
		band = null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start == null)
			return;
		Point p = e.getPoint();
		int x = Math.min(start.x, p.x), y = Math.min(start.y, p.y);
		int w = Math.abs(p.x - start.x), h = Math.abs(p.y - start.y);
		if (zoomOrientation == ZoomOrientation.HORIZONTAL) {
			y = chart.getYEnd();
			h = chart.getYStart() - chart.getYEnd();
		}
		else if (zoomOrientation == ZoomOrientation.VERTICAL) {
			x = chart.getXStart();
			w = chart.getXEnd() - chart.getXStart();
		}
		band = new Rectangle(x, y, w, h);
		chart.repaint();
	}

	/** Ends the drag; e may be null when the drag is cut short. */
	@Override
	public void mouseReleased(MouseEvent e) {
		Rectangle selected = band;
		start = null;
		band = null;
		chart.repaint();
		if (selected != null && selected.width > 0 && selected.height > 0)
			fireZoomIn(selected);
	}

	protected void fireZoomIn(Rectangle rectangle) {
		RectangleSelectionEvent event = new RectangleSelectionEvent(chart, rectangle);
		for (ZoomListener listener : listeners)
			listener.zoomChanged(event);
	}

	@Override
	public void draw(Graphics g) {
		if (band == null)
			return;
		g.setColor(new Color(100, 100, 255, 40));
		g.fillRect(band.x, band.y, band.width, band.height);
		g.setColor(new Color(60, 60, 200));
		g.drawRect(band.x, band.y, band.width, band.height);
	}
}
