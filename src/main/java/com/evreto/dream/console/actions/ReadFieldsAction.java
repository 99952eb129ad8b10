/*
 * Reads a set of image fields from a device on a background thread, showing a progress dialog
 * while it works. The fields are copied into a set, so duplicates collapse. The worker listens to
 * its own property changes: the move to STARTED sets the wait text and shows the dialog, and
 * progress updates move its bar. Errors from the read are returned as the result instead of
 * thrown, and done reports success or failure to the command listener.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Sets;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.commands.CommandListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Set;

public class ReadFieldsAction extends SwingWorker<Exception, String> implements PropertyChangeListener {

    private ID deviceID;
    private Set<ImageField> fields;
 
    private ProgressDialog progressDialog;
    
    private CommandListener listener;
    
 
    public ReadFieldsAction(Collection<ImageField> set, CommandListener listener) {
    	// Targets whichever device the context marks as current at construction time.
    	this(Context.getCurrentTarget(), set, listener);
    }
    
    public ReadFieldsAction(ID deviceID, Collection<ImageField> set, CommandListener listener) {
    	this.deviceID = deviceID;
    	fields = Sets.newHashSet(set);
		this.listener = listener;
		addPropertyChangeListener(this);
		
        progressDialog = new ProgressDialog();
    }

    public ReadFieldsAction(DeviceObject object, CommandListener listener) {
    	fields = Sets.newHashSet(object.getFields().values());
    	deviceID = object.getDeviceID();
		this.listener = listener;
		addPropertyChangeListener(this);
		
        progressDialog = new ProgressDialog();
    }

 
    @Override
    public Exception doInBackground() {
        try {
        	// An empty field set skips the service call and reports success.
        	if (fields.isEmpty()) {
        		return null;
        	}
    		
    		DreamService service = Context.getService();
    		
    		service.readFields(Context.getSid(), deviceID, fields);

    		return null;
        } catch (Exception e) {
            return e;
        }
    }
 
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // SwingWorker delivers these property changes on the event thread, so updating the dialog
        // here is allowed.
        if ("state".equals(event.getPropertyName()) && SwingWorker.StateValue.STARTED == event.getNewValue()) {
        	progressDialog.actionLabel.setText(Context.getLocalizer().getString("msg.common.WAIT"));
            progressDialog.setVisible(true);
        } else if ("progress".equals(event.getPropertyName())) {
        	progressDialog.progressBar.setValue((Integer)event.getNewValue());
        }
    }
    
    protected void done() {
        progressDialog.setVisible(false);
        progressDialog.dispose();

        Exception exception;
        try {
        	// A failure of get() itself, such as interruption or cancellation, ends here without
        	// any report.
        	exception = get();
    	} catch (Exception e) {
    		//TODO: log
    		return;
    	}

        if (listener != null) {
        	if (exception != null) {
        		listener.commandFailed(exception);
        	} else {
        		listener.commandHandled();
        	}
        } else {
        	Helper.displayException(exception);
        }
    }
}
