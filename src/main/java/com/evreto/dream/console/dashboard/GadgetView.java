/*
 * Contract for the content that GadgetHolder wraps: it reacts to activation and holds its settings
 * config.
 */
package com.evreto.dream.console.dashboard;

public interface GadgetView {

	void activate(boolean active);

	void setupGadget();

	GadgetConfig getGadgetConfig();

}
