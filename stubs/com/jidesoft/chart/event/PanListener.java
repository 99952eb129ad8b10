// Stand-in for PanListener of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

import java.util.EventListener;

public interface PanListener extends EventListener {

	void panChanged(PanEvent event);
}
