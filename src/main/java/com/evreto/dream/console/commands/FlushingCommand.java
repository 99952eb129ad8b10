/*
 * Sends a flush start or stop command for one site on a background worker thread, with a progress
 * dialog driven by the worker's own property changes. The constructor registers the instance as
 * its own listener, so propertyChange opens the dialog when the state turns STARTED and moves the
 * bar on each setProgress. done() then closes the dialog and passes the exception returned by
 * doInBackground, or null, to Helper.displayException.
 */
package com.evreto.dream.console.commands;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.dream.console.actions.ProgressDialog;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

/**
 * Starts or stops flushing of one site in a single command.
 */
public class FlushingCommand extends SwingWorker<Exception, String> 
implements PropertyChangeListener {

	private Logger log = Logger.getLogger(this.getClass());

	private ID site;
	private boolean start;

	private ProgressDialog progressDialog;


	public FlushingCommand(boolean start, ID site) {
		this.site = site;
		this.start = start;
	    // The listener is added here, before the worker can be executed, so the STARTED state
	    // change is not missed.
	    addPropertyChangeListener(this);
	    progressDialog = new ProgressDialog();
	}
	
	
    @Override    
    public Exception doInBackground() {  

    	try {
    		log.info("flushing command for "+ site);
    		DreamService service = Context.getService();
    		// 5 starts flushing, 6 stops it
    		DeviceCommand command = new DeviceCommand(site.getDeviceID(), 
    				start ? IDD.CMD_FLUSH_START : IDD.CMD_FLUSH_STOP);
    		// The command goes to the site's device, while the site itself is named by its id
    		// string as the only parameter.
    		command.appendParam(site.toString());
    		service.executeCommand(Context.getSid(), command);
    		// One command only, so progress jumps straight from 0 to 100.
    		setProgress(100);
    		return null;
    	} catch (Exception e) {
    		log.error("flushing command failed for " + site, e);
    		// The exception is returned instead of thrown, so done() receives it from get() and
    		// shows it.
    		return e;
    	}
	}

	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		  if ("state".equals(propertyChangeEvent.getPropertyName()) && 
				  SwingWorker.StateValue.STARTED == propertyChangeEvent.getNewValue()) {
			  progressDialog.actionLabel.setText(Context.getLocalizer().getString("msg.common.SENDING"));
			  progressDialog.setVisible(true);
		  } else if ("progress".equals(propertyChangeEvent.getPropertyName())) {
			  progressDialog.progressBar.setValue((Integer) propertyChangeEvent.getNewValue());
		  }
	}
    
    protected void done() {
    	progressDialog.setVisible(false);
		progressDialog.dispose();

    	Exception exception ;
        try {  
          // If get() throws, for example after cancellation, done() returns without showing
          // anything.
          exception = get();
        } catch (Exception e) {  
        	return;
        }  
        Helper.displayException(exception);
    } 

}
