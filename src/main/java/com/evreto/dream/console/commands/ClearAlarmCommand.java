/*
 * Sends one alarm-clear command to a device on a background thread while a progress dialog is
 * shown. A constructor builds the command in one of two ways: from the alarm object's
 * buildClearCommand for a single alarm, or as a device-wide cancel with two zero parameters.
 * doInBackground sends it through the service with the session id. done closes the dialog and
 * hands any returned exception to Helper.displayException. The worker listens to its own property
 * changes, opening the dialog on start and moving its bar on progress.
 */
package com.evreto.dream.console.commands;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.AlarmClearType;
import com.evreto.commons.types.DeviceAlarm;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.dream.console.actions.ProgressDialog;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

public class ClearAlarmCommand extends SwingWorker<Exception, String> 
implements PropertyChangeListener {

	private Logger log = Logger.getLogger(this.getClass());

	private DeviceCommand command;

	private ID did;
	/**
	 * Left null by the device-wide constructor; it is read only when act is not ALL.
	 */
	private DeviceAlarm alarm;
	private AlarmClearType act;

	private ProgressDialog progressDialog;


	public ClearAlarmCommand(DeviceAlarm alarm, AlarmClearType act) {
		this.did = alarm.getDeviceID();
		this.act = act;
		this.alarm = alarm;
		// The alarm's ID must resolve through Context to a model Alarm for this cast and call to
		// work.
		this.command = ((Alarm) Context.getObject(alarm.getID())).buildClearCommand(act);
		addPropertyChangeListener(this);
		progressDialog = new ProgressDialog();
	}
	

	public ClearAlarmCommand(ID did) {
		this.did = did;
		act = AlarmClearType.ALL;
		
		command = new DeviceCommand(did, IDD.CMD_CANCEL_ALARM);
		command.appendParam(0);
		command.appendParam(0);
		
		addPropertyChangeListener(this);
		progressDialog = new ProgressDialog();
	}

	
    @Override    
    public Exception doInBackground() {  

    	// With the target offline nothing is sent, and the result is null, the same as success.
    	if (! Helper.isTargetOnline(did)) {
    		return null;
    	}
    	
    	DreamService service = Context.getService();
    	String sid = Context.getSid();
    	
    	 log.info(act.isAll() ? "clearing all alarms" : String.format("clearing '%s' as %s", alarm.getType(), act));
    	 
    	try {
    		service.executeCommand(sid, command); 
    		setProgress(100);
    	} catch (Exception e) {
    		log.error(e.getMessage(), e);
    		// Failures are returned rather than thrown, so get() in done yields them directly
    		// instead of raising an ExecutionException.
    		return e;
    	}
    	
    	return null;
    }



	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		  // A STARTED state shows the dialog; progress events, here only the 100 set after
		  // sending, move its bar.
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
          exception = get();  
        } catch (Exception e) {  
        	// Only an interruption or an exception escaping doInBackground reaches this catch, and
        	// then nothing is shown.
        	return;
        }
        
        Helper.displayException(exception);
    } 

}
