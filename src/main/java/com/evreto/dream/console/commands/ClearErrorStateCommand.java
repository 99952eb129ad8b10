/*
 * Clears the error state of several programs one after another on a background thread, shows a
 * progress dialog, and reports the outcome to a CommandListener. Each program gets its own
 * cancel-error command, with the program ID as parameter, sent to that program's device. The first
 * failure stops the loop and becomes the worker's result. done then calls commandFailed with that
 * exception, or commandHandled when every command went through.
 */
package com.evreto.dream.console.commands;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.actions.ProgressDialog;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.apache.log4j.Logger;

public class ClearErrorStateCommand extends SwingWorker<Exception, String> 
implements PropertyChangeListener {

	private Logger log = Logger.getLogger(this.getClass());

	private List<Program> programs;
	private CommandListener listener;
	
	private ProgressDialog progressDialog;


	public ClearErrorStateCommand(List<Program> programs, CommandListener listener) {
		// Copied, so later changes to the caller's list do not affect the running loop.
		this.programs = Lists.newArrayList(programs);
		this.listener = listener;
		
	    addPropertyChangeListener(this);
	    
	    progressDialog = new ProgressDialog();
	}
	
	
    @Override    
    public Exception doInBackground() {  

		// Integer division: with 3 programs each step adds 33, so the bar ends at 99 rather than
		// 100.
		int progressIncrement = (100 / programs.size());
			
		for (Program program : programs) {
	    	try {
	    		log.info("clearing error state for " + program);
	    		DreamService service = Context.getService();
	    		DeviceCommand command = new DeviceCommand(program.getDeviceID(), IDD.CMD_CANCEL_ERROR);
	    		command.appendParam(program.getId().toString());
	    		service.executeCommand(Context.getSid(), command);
	    		setProgress(getProgress() + progressIncrement);
	    	} catch (Exception e) {
	    		log.error("skipping failed for " + program);
	    		// Programs after the failed one are not attempted.
	    		return e;
	    	}
		}
		return null;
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

    	try {  
          Exception exception = get();
          if (exception != null) {
        	  listener.commandFailed(exception);
          } else {
        	  listener.commandHandled();
          }
        } catch (Exception e) {
        	// Reached when get() itself throws, for example when doInBackground threw; the
        	// listener is not called then.
        	Helper.displayException(e);
        }  
    } 

}
