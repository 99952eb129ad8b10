// Stand-in for MouseDragPanner of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.range.Range;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.MouseInputAdapter;

/**
 * Dragging the mouse moves the x range (and the y range of the primary y axis) of a chart with
 * the mouse, keeping x within its limits if set; each move tells the pan listeners.
 */
public class MouseDragPanner extends MouseInputAdapter {

	private final Chart chart;
	private final boolean horizontal, vertical;
	private Range<?> xLimits;
	private Point last;
	private final List<PanListener> listeners = new ArrayList<PanListener>();

	public MouseDragPanner(Chart chart) {
		this(chart, true, true);
	}

	public MouseDragPanner(Chart chart, boolean panHorizontally, boolean panVertically) {
		this.chart = chart;
		this.horizontal = panHorizontally;
		this.vertical = panVertically;
	}

	/** The x range panning may not leave; null for none. */
	public void setXLimits(Range<?> xLimits) {
		this.xLimits = xLimits;
	}

	public void addPanListener(PanListener listener) {
		listeners.add(listener);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		last = e.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		last = null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (last == null) {
			last = e.getPoint();
			return;
		}
		double pxX = (chart.getXEnd() - chart.getXStart()), pxY = (chart.getYStart() - chart.getYEnd());
		if (horizontal && pxX > 0) {
			Axis x = chart.getXAxis();
			Range<?> r = x.getRange();
			double shift = -(e.getX() - last.x) * r.size() / pxX;
			if (xLimits != null) {
				shift = Math.max(shift, xLimits.minimum() - r.minimum());
				shift = Math.min(shift, xLimits.maximum() - r.maximum());
			}
			x.setRange(r.minimum() + shift, r.maximum() + shift);
		}
		if (vertical && pxY > 0 && chart.getYAxis() != null) {
			Axis y = chart.getYAxis();
			Range<?> r = y.getRange();
			double shift = (e.getY() - last.y) * r.size() / pxY;
			y.setRange(r.minimum() + shift, r.maximum() + shift);
		}
		last = e.getPoint();
		chart.repaint();
		PanEvent event = new PanEvent(chart);
		for (PanListener listener : listeners)
			listener.panChanged(event);
	}
}
