// Stand-in for GadgetListener of the JIDE dashboard library (commercial, not served here).
package com.jidesoft.dashboard;

import java.util.EventListener;

public interface GadgetListener extends EventListener {

	void eventHappened(GadgetEvent e);
}
