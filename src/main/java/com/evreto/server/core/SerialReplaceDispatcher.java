/*
 * Callback pair: predispatch takes a target and role; dispatch takes old and new serials.
 */
package com.evreto.server.core;

public interface SerialReplaceDispatcher {

	boolean predispatch(Target oldTarget, Role role);
	void dispatch(int oldSerial, int newSerial);
}
