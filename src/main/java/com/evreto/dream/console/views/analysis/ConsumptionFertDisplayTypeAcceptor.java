/*
 * Receives the fertilizer display type chosen in the selection panel.
 */
package com.evreto.dream.console.views.analysis;

public interface ConsumptionFertDisplayTypeAcceptor {
	void setFertDisplayType(FertDisplayType fertDisplayType);
}
