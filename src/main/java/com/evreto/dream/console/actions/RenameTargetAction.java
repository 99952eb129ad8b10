/*
 * Renames a device. The constructor asks for the new name, the background step writes it into the
 * device's name field and saves that one field through the service, and done reports the outcome.
 * If no device is given or the prompt returns null, name stays null and no listener or dialog is
 * set up; doInBackground and done then return without doing anything. Errors are returned as the
 * result instead of thrown.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.idd.ImageField;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.dream.console.commands.CommandListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

public class RenameTargetAction extends SwingWorker<Exception, String> implements PropertyChangeListener {

	private Device device;
	private String name;
 
    private ProgressDialog progressDialog;
    private CommandListener listener;

    public RenameTargetAction(CommandListener listener) {
    	// Lets the user choose the device first; a null choice ends the rename before any prompt.
    	this(Dialogs.selectDevice(true, false), listener);
    }
    
    public RenameTargetAction(Device device, CommandListener listener) {
		this.device = device;
		this.listener = listener;
		
		if (device == null) {
			return;
		}
		
		Localizer i18n = Context.getLocalizer();

		name = OptionPane.showInputDialog(null, i18n.getString("msg.input.NEW_NAME"), device.getName());
		// A null answer stops here and leaves progressDialog unset, which is why done checks name
		// first.
		if (name == null) {
			return;
		}
    	
		addPropertyChangeListener(this);
		
        progressDialog = new ProgressDialog();
    }

 
    @Override
    public Exception doInBackground() {
        try {
        	if (name == null) {
        		return null;
        	}
        	
        	// The device object is renamed locally before the save, so it keeps the new name even
        	// if the field lookup or the save below fails.
        	device.setName(name);
        	
        	// field holding the device name
        	ImageField field = device.getField(IDD.DREAM_DREAM_NAME);
        	if (field == null) {
        		throw new Exception("no name field");
        	}
    		
    		DreamService service = Context.getService();
    		
    		service.saveFields(Context.getSid(), device.getId(), Lists.newArrayList(field));
    		
    		return null;
        } catch (Exception e) {
            return e;
        }
    }
 
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if ("state".equals(event.getPropertyName()) && SwingWorker.StateValue.STARTED == event.getNewValue()) {
        	progressDialog.actionLabel.setText(Context.getLocalizer().getString("msg.common.WAIT"));
            progressDialog.setVisible(true);
        } else if ("progress".equals(event.getPropertyName())) {
        	progressDialog.progressBar.setValue((Integer)event.getNewValue());
        }
    }
    
    protected void done() {
    	if (name == null) {
        	// Matches the constructor's early exit: without a name, no dialog was created or
        	// shown.
        	return;
    	}
    	
        progressDialog.setVisible(false);
        progressDialog.dispose();

        Exception exception;
        try {
        	exception = get();
    	} catch (Exception e) {
    		Logger.getLogger(getClass()).error(e.getMessage(), e);
    		return;
    	}

        if (listener != null) {
        	if (exception != null) {
        		listener.commandFailed(exception);
        	} else {
        		listener.commandHandled();
        	}
        } else {
        	// Without a listener, only failures are logged and shown; success is silent.
        	if (exception != null) {
        		Logger.getLogger(getClass()).error(exception.getMessage(), exception);
        		Helper.displayException(exception);
        	}
        }
    }
}
