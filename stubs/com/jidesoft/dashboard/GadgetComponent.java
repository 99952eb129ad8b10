// Stand-in for GadgetComponent of the JIDE dashboard library (commercial, not served here).
package com.jidesoft.dashboard;

import java.util.Map;

/**
 * The component of one gadget on a dashboard, with its settings as a string map.
 */
public interface GadgetComponent {

	Gadget getGadget();

	Map<String, String> getSettings();

	void setSettings(Map<String, String> settings);
}
