package com.evreto.dream.console.viewstate;

import java.awt.Component;

/***
 * we need to support introspection of a component. We want to extract enough
 * information from it so we can reset its state to the same state we got it in.
 * Moreover, we require a method to set a state to a component.
 */
public interface PropertySupport {

	ComponentState getSessionState(Component c);

	/**
	 * Implementations reject a state or component of the wrong type with IllegalArgumentException.
	 */
	void setSessionState(Component c, ComponentState state);

}
