/*
 * Fetches one station's details and then its sensor list in the background, while a spinning wait
 * indicator covers the given component. The background step parses the station JSON, builds
 * tooltip text from its info map into a field, and returns the parsed sensor list. done then hides
 * the indicator and hands both values to callback, or logs the error and passes it to failed. Both
 * hooks are empty here for subclasses to override.
 */
package com.evreto.dream.console.actions;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.server.core.PesslApi;

import java.util.List;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class PesslSensorsPrompt extends SwingWorker<List<StringMap>, Void> {

	private Logger log = Logger.getLogger(getClass());

	private SpinningDialWaitIndicator waiter;
	private String stationID;
	private String tooltip;
	
	public PesslSensorsPrompt(String stationID, JComponent parent) {
		waiter = new SpinningDialWaitIndicator(parent);
	    this.stationID = stationID;
    }
	
	@Override
	protected List<StringMap> doInBackground() throws Exception {
		log.info(String.format("getting station %s sensors", stationID));

		PesslApi api = Context.getBean(PesslApi.class);
		String json = api.getStation(stationID);
		Gson gson = new Gson();
		StringMap map = gson.fromJson(json, StringMap.class);

		// A value under "info" that is not a JSON object fails this cast, and done passes the
		// exception to failed.
		StringMap info = (StringMap)map.get("info");
		tooltip = Tooltips.getTooltips(info);

		json = api.getSensors(stationID);
		return gson.fromJson(json, List.class);
	}

    protected void done() {
    	waiter.setVisible(false);
		waiter.dispose();
    	try {
            callback(get(), tooltip);
    	} catch (Exception e) {
    		log.error(e.getMessage(), e);
    		failed(e);
    	}
    }
    
    protected void callback(List<StringMap> sensors, String tooltip) {
    }

    protected void failed(Exception error) {
    }
    
}
