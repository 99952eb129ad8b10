package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.event.MouseWheelZoomer;
import com.jidesoft.chart.event.ZoomLocation;

import java.awt.event.MouseWheelEvent;

/**
 * A modified mouse wheel zoomer that lets us implement some custom behavior.
 */
class AnalysisChartMouseWheelZoomer extends MouseWheelZoomer {

	AnalysisChartMouseWheelZoomer(Chart newChart) {
		super(newChart);
		// Zooming centres on the cursor position instead of the default location.
		setZoomLocation(ZoomLocation.MOUSE_CURSOR);
	}

	public AnalysisChartMouseWheelZoomer(Chart newChart, boolean isZoomHorizontally, boolean isZoomVertically) {
		super(newChart, isZoomHorizontally, isZoomVertically);
		setZoomLocation(ZoomLocation.MOUSE_CURSOR);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Introduce filtering: with Ctrl held the wheel zooms only the Y values, otherwise only the X values.
		if ((e.getModifiersEx() & MouseWheelEvent.CTRL_DOWN_MASK) != 0) {
			// Only Y.
			setVerticalZoom(true);
			setHorizontalZoom(false);
		} else {
			// Only X.
			setVerticalZoom(false);
			setHorizontalZoom(true);
		}
		// Super must run after the flags are set, because it reads them to choose the axis.
		super.mouseWheelMoved(e);  // Relies on horizontal and vertical to choose Y or X axis.
	}

}
