// Stand-in for MouseWheelZoomer of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.range.Range;

import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.MouseInputAdapter;

/**
 * Turning the wheel zooms the x range and/or the primary y range by 10% a notch (towards the
 * user: in), around the middle of the plot or the mouse cursor; each zoom tells the listeners.
 */
public class MouseWheelZoomer extends MouseInputAdapter {

	private final Chart chart;
	private boolean horizontalZoom, verticalZoom;
	private ZoomLocation zoomLocation = ZoomLocation.CENTER;
	private final List<ZoomListener> listeners = new ArrayList<ZoomListener>();

	public MouseWheelZoomer(Chart chart) {
		this(chart, true, true);
	}

	public MouseWheelZoomer(Chart chart, boolean zoomHorizontally, boolean zoomVertically) {
		this.chart = chart;
		this.horizontalZoom = zoomHorizontally;
		this.verticalZoom = zoomVertically;
	}

	public void setZoomLocation(ZoomLocation zoomLocation) {
		this.zoomLocation = zoomLocation;
	}

	public void setHorizontalZoom(boolean horizontalZoom) {
		this.horizontalZoom = horizontalZoom;
	}

	public void setVerticalZoom(boolean verticalZoom) {
		this.verticalZoom = verticalZoom;
	}

	public void addZoomListener(ZoomListener listener) {
		listeners.add(listener);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		double factor = Math.pow(1.1, e.getWheelRotation());
		Point p = e.getPoint();
		if (horizontalZoom)
			zoom(chart.getXAxis(), factor, zoomLocation == ZoomLocation.MOUSE_CURSOR
					? (double) (p.x - chart.getXStart()) / Math.max(1, chart.getXEnd() - chart.getXStart()) : 0.5);
		if (verticalZoom && chart.getYAxis() != null)
			zoom(chart.getYAxis(), factor, zoomLocation == ZoomLocation.MOUSE_CURSOR
					? (double) (chart.getYStart() - p.y) / Math.max(1, chart.getYStart() - chart.getYEnd()) : 0.5);
		chart.repaint();
		ChartSelectionEvent event = new ChartSelectionEvent(chart, p);
		for (ZoomListener listener : listeners)
			listener.zoomChanged(event);
	}

	/** Scales the range by the factor keeping the value at the fraction of its span in place. */
	private static void zoom(Axis axis, double factor, double fraction) {
		Range<?> r = axis.getRange();
		double at = r.minimum() + r.size() * Math.max(0, Math.min(1, fraction));
		axis.setRange(at - (at - r.minimum()) * factor, at + (r.maximum() - at) * factor);
	}
}
