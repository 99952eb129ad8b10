/*
 * Declares the callbacks that a connection gesture reports to while a link between map nodes is
 * made.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.event.PInputEvent;

public interface ConnectionCallback {
	
	public void createLink(PInputEvent event);
	
	public void updateLink(PInputEvent event);
	
	public void completeLink(PInputEvent event);
}
