// Stand-in for AbstractGadget of the JIDE dashboard library (commercial, not served here).
package com.jidesoft.dashboard;

import javax.swing.Icon;

/**
 * A gadget named by its key; subclasses make and dispose of its components.
 */
public abstract class AbstractGadget implements Gadget {

	private final String key;
	private GadgetManager gadgetManager;

	public AbstractGadget(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getName() {
		return key;
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public GadgetManager getGadgetManager() {
		return gadgetManager;
	}

	@Override
	public void setGadgetManager(GadgetManager gadgetManager) {
		this.gadgetManager = gadgetManager;
	}
}
