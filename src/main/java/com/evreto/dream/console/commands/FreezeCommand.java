/*
 * Freezes or releases one or more programs on their devices from a background thread, after asking
 * the user to confirm. The constructor collects the program IDs and runs the confirmation dialog
 * at once. Only an accepted command registers its property listener and creates the progress
 * dialog, and the accepted flag gates doInBackground. Each ID then gets its own freeze, release or
 * terminating-release command, and the first failure ends the loop. done passes the result to the
 * listener or, when there is no listener, displays an exception itself.
 */
package com.evreto.dream.console.commands;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.actions.ProgressDialog;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.DreamService;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class FreezeCommand extends SwingWorker<Exception, String> 
implements PropertyChangeListener {

	private Logger log = Logger.getLogger(this.getClass());

	private List<ID> oids = Lists.newArrayList();
	private boolean freeze;
	private CommandListener listener;
	/**
	 * Set only from the release dialog; it decides whether releases use the terminating command.
	 */
	private boolean terminate;
	/**
	 * Stays false when the user declines; progressDialog then stays null and doInBackground sends
	 * nothing.
	 */
	private boolean accepted;

	private ProgressDialog progressDialog;


	public FreezeCommand(List<Program> programs, boolean freeze, Component caller, CommandListener listener) {
		this.listener = listener;
        this.freeze = freeze;
		for (Program p : programs) {
			oids.add(p.getId());
		}
		// When releasing, CANCEL_OPTION and CLOSED_OPTION abort. NO_OPTION releases with termination,
		// and any other answer releases without it.
		if (! freeze) {
			Localizer i18n = Context.getLocalizer();
			int res = OptionPane.showConfirmDialog(caller, i18n.getString("msg.common.CONFIRM9"), 
					i18n.getString("msg.common.CONFIRM"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE); 
			if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
				return;
			}
			terminate = (res == JOptionPane.NO_OPTION);
		} else if (! Dialogs.confirm(caller)) {
			return;
		}
				
		accepted = true;
	    addPropertyChangeListener(this);
	    
	    progressDialog = new ProgressDialog();
	}
	
	
	/**
	 * Same flow as the list constructor, for a single object ID.
	 */
	public FreezeCommand(ID ioid, boolean freeze, Component caller, CommandListener listener) {
		this.listener = listener;
        this.freeze = freeze;
		oids.add(ioid);
		if (! freeze) {
			Localizer i18n = Context.getLocalizer();
			int res = OptionPane.showConfirmDialog(caller, i18n.getString("msg.common.CONFIRM9"), 
					i18n.getString("msg.common.CONFIRM"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE); 
			if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
				return;
			}
			terminate = (res == JOptionPane.NO_OPTION);
		} else if (! Dialogs.confirm(caller)) {
			return;
		}
				
		accepted = true;
	    addPropertyChangeListener(this);
	    
	    progressDialog = new ProgressDialog();
	}
	
    @Override    
    public Exception doInBackground() {  

    	if (! accepted) {
    		return null;
    	}
    	
		// With 3 IDs each step adds 33, so the bar ends at 99; a declined command never reaches
		// this line.
		int progressIncrement = (100 / oids.size());
			
		for (ID oid : oids) {
			
			String name = Helper.id2dispay(oid, true);
			
	    	try {
	    		log.info(String.format("%s '%s'", freeze ? "freezing" : "releasing", name));
	    		DreamService service = Context.getService();
	    		// 3 freezes, 4 releases, 17 releases with termination
	    		DeviceCommand command = new DeviceCommand(oid.getDeviceID(), freeze ? IDD.CMD_FREEZE : 
	    			(terminate ? IDD.CMD_RELEASE_TERMINATE : IDD.CMD_RELEASE));
	    		command.appendParam(oid.toString());
	    		service.executeCommand(Context.getSid(), command);
	    		setProgress(getProgress() + progressIncrement);
	    		log.info(String.format("%s '%s' done", freeze ? "freezing" : "releasing", name));
	    	} catch (Exception e) {
	    		log.error(String.format("%s '%s' failed", freeze ? "freezing" : "releasing", name), e);
	    		// Remaining IDs are not attempted; the exception becomes the worker's result.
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
    	// progressDialog is null for a declined command, which also arrives here with a null
    	// result.
    	if (progressDialog != null) {
    		progressDialog.setVisible(false);
    		progressDialog.dispose();
    	}

    	try {  
          Exception exception = get();
          if (listener == null) {
        	  if (exception != null) {
        		  // Thrown only so the catch below displays it, the same path an exception from
        		  // get() takes.
        		  throw exception;
        	  }
          } else {
	          if (exception != null) {
	        	  listener.commandFailed(exception);
	          } else {
	        	  listener.commandHandled();
	          }
          }
        } catch (Exception e) {
        	Helper.displayException(e);
        }  
    } 


}
