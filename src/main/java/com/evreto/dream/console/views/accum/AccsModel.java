/*
 * Defines the calls the gadget makes on whichever accumulation table model it has built.
 */
package com.evreto.dream.console.views.accum;

public interface AccsModel {

	public void useTotal(boolean useTotal);

	public void resetAccumulations();

	public boolean isShowNames();

	public void setShowNames(boolean showNames);

}
