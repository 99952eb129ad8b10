/*
 * Asks the service to update weather data for one target on a background thread, with a spinning
 * wait indicator over the main window. done removes the indicator, then runs callback on success
 * or shows the error; callback is empty for subclasses to override.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class RefreshWeatherAction extends SwingWorker<Void, Void> {

	private SpinningDialWaitIndicator waiter;
	private ID did;
	private Logger log = Logger.getLogger(getClass());
	
	public RefreshWeatherAction(ID did) {
		this.did = did;
		waiter = new SpinningDialWaitIndicator((JFrame)Context.getApplication().getMainWindow());
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		log.info(String.format("refreshing weather stations for target '%s'", did));

		Context.getService().updateWeather(did);
		
		return null;
	}

	protected void done() {
		waiter.setVisible(false);
		waiter.dispose();
		
		try {
			get();
			
			callback();
		} catch (Exception e) {
			Helper.displayException(e);
		}
	}
	
	protected void callback() {
	}
}
