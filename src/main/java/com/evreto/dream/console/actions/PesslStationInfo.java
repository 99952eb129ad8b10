/*
 * Loads one station's record from the station API on a background thread and parses the JSON into
 * a generic string-keyed map. While it runs, a spinning wait indicator covers the parent
 * component. done removes it, then passes the map to callback, or, if the worker threw, logs the
 * error and passes it to failed; both hooks are empty for subclasses to override.
 */
package com.evreto.dream.console.actions;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.PesslApi;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class PesslStationInfo extends SwingWorker<StringMap, Void> {

	private Logger log = Logger.getLogger(getClass());

	private SpinningDialWaitIndicator waiter;
	private String stationID;
	
	public PesslStationInfo(String stationID, JComponent parent) {
		waiter = new SpinningDialWaitIndicator(parent);
	    this.stationID = stationID;
    }
	
	@Override
	protected StringMap doInBackground() throws Exception {
		log.info(String.format("getting station %s info", stationID));
		PesslApi api = Context.getBean(PesslApi.class);
		String json = api.getStation(stationID);
		Gson gson = new Gson();
		return gson.fromJson(json, StringMap.class);
	}

    /**
     * The indicator is disposed first, so it goes away whether or not get() throws.
     */
    protected void done() {
    	waiter.setVisible(false);
		waiter.dispose();
    	try {
            callback(get());
    	} catch (Exception e) {
    		log.error(e.getMessage(), e);
    		failed(e);
    	}
    }
    
    protected void callback(StringMap info) {
    }

    protected void failed(Exception error) {
    }
    
}
