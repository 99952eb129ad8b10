// Stand-in for ZoomListener of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

import java.util.EventListener;

public interface ZoomListener extends EventListener {

	void zoomChanged(ChartSelectionEvent event);
}
