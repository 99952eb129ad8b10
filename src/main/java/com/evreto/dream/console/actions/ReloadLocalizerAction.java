/*
 * Clears the localizer's cached strings on a background thread, skipping the step if the context
 * returns no localizer bean. Any exception is logged and shown through the exception renderer once
 * done runs on the event thread.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Localizer;

import org.apache.log4j.Logger;

public class ReloadLocalizerAction extends SwingWorker<Void, Void> {

	private Logger log = Logger.getLogger(getClass());

	@Override
	protected Void doInBackground() throws Exception {
		log.info("clearing i18n cache");

		Localizer i18n = Context.getBean(Localizer.class);
		if (i18n != null) {
			i18n.clearCache();
			log.info("cleared i18n cache");
		}

		return null;
	}

    protected void done() {
    	try {
			get();
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
		}
    }
}
