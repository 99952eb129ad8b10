package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.event.MouseDragPanner;

import java.awt.event.MouseEvent;

/**
 * A modified mouse drag panner that lets us implement some custom behavior.
 */
class AnalysisChartMouseDragPanner extends MouseDragPanner {

	AnalysisChartMouseDragPanner(Chart chart) {
		super(chart);
	}

	AnalysisChartMouseDragPanner(Chart chart, boolean isPanHorizontally, boolean isPanVertically) {
		super(chart, isPanHorizontally, isPanVertically);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Ignore drags while the Ctrl key is held down.
		if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0) {
			return;
		}

		// ...and finally do what JideChart would have done.
		super.mouseDragged(e);
	}

}
