/*
 * Default CommandListener: it does nothing on success, and on failure it logs the exception and
 * shows it through ExceptionRenderer.
 */
package com.evreto.dream.console.commands;

import com.evreto.dream.console.renderers.ExceptionRenderer;

import org.apache.log4j.Logger;

public class CommandListenerAdapter implements CommandListener {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public void commandHandled() {
	}
	

	@Override
	public void commandFailed(Exception e) {
		log.error(e.getMessage(), e);
		ExceptionRenderer.display(e);
	}

}
