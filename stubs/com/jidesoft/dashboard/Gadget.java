// Stand-in for Gadget of the JIDE dashboard library (commercial, not served here).
package com.jidesoft.dashboard;

import javax.swing.Icon;

/**
 * A kind of gadget: it makes the components shown on a dashboard and disposes of them.
 */
public interface Gadget {

	String getKey();

	String getName();

	Icon getIcon();

	GadgetComponent createGadgetComponent();

	void disposeGadgetComponent(GadgetComponent component);

	GadgetManager getGadgetManager();

	void setGadgetManager(GadgetManager manager);
}
