/*
 * Lets the user pick a weather station and reports its identifier through callback. The background
 * step fetches the full station list, but only in a developer context or for a root affiliate;
 * otherwise it returns null. On the event thread, a null or empty list falls back to a free-text
 * input dialog. A non-empty list is shown as single-select, filterable labels, and the text before
 * the first comma of the chosen label is taken as the identifier. Cancelling or an empty answer
 * ends without a callback.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.StringMap;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.utils.PesslHelper;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ObjectsListDialog;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.Affiliate;
import com.evreto.server.core.PesslApi;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class PesslStationPrompt extends SwingWorker<List<StringMap>, Void> {

	private Logger log = Logger.getLogger(getClass());

	private SpinningDialWaitIndicator waiter;
	private JComponent parent;
	
	private Localizer i18n = Context.getLocalizer();
	
	public PesslStationPrompt(JComponent parent) {
		waiter = new SpinningDialWaitIndicator(parent);
	    this.parent = parent;
    }
	
	@Override
	protected List<StringMap> doInBackground() throws Exception {
		// Non-root affiliates outside a developer context get null, which done treats like an
		// empty list and answers with a free-text prompt.
		if (!Context.isDeveloperContext()) {
			Affiliate affiliate = Context.getCurrentAffiliate();
			if (!affiliate.isRoot()) {
				return null;
			}
		}
    	
		PesslApi api = Context.getBean(PesslApi.class);
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.fromJson(api.getStations(), List.class);
	}

    protected void done() {
    	waiter.setVisible(false);
		waiter.dispose();
    	try {
    		String sid = null;
			List<StringMap> stations = get();
			
			if (stations == null || stations.isEmpty()) {
    			sid = OptionPane.showInputDialog(parent, "", i18n.getString("tabs.WEATHER"), JOptionPane.PLAIN_MESSAGE);
    			if (StringUtils.isEmpty(sid)) {
    				return;
				}
    			
    			callback(sid);
				return;
			}
			

			List<String> names = Lists.newArrayList();
			for (StringMap station : stations) {
				names.add(PesslHelper.getStationLabel(station));
			}

	        ObjectsListDialog<String> dialog = new ObjectsListDialog<String>(names);
			dialog.setTitle(i18n.getString("tabs.WEATHER"));
			dialog.setSingleSelection();
			dialog.setFilterVisible(true);
	        dialog.setVisible(true);
			if (!dialog.isAccepted()) {
				return;
			}
			
			sid = dialog.getFirstSelected();
			if (StringUtils.isEmpty(sid)) {
				return;
			}
			
			// For example, a label "00001234,Field A" yields "00001234"; a label with no comma is
			// used whole.
			sid = StringUtils.substringBefore(sid, ",");
			if (StringUtils.isEmpty(sid)) {
				return;
			}

            callback(sid);
    	} catch (Exception e) {
    		log.error(e.getMessage(), e);
    		Helper.displayException(e);
    	}
    }
    
    protected void callback(String sid) {
    }
    
}
