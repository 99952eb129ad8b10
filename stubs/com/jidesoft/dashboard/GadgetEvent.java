// Stand-in for GadgetEvent of the JIDE dashboard library (commercial, not served here).
package com.jidesoft.dashboard;

import java.util.EventObject;

/**
 * A gadget component was shown on or hidden from a dashboard; the source is the component.
 */
public class GadgetEvent extends EventObject {

	static final int GADGET_COMPONENT_SHOWN = 13203;
	static final int GADGET_COMPONENT_HIDDEN = 13204;

	private final int id;

	GadgetEvent(GadgetComponent source, int id) {
		super(source);
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
