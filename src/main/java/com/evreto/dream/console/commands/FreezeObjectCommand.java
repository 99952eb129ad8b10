/*
 * Sends one freeze or release device command for a single object on a background worker, shows a
 * progress dialog while it runs, and reports the outcome on the event thread. The constructor
 * registers the instance as its own property listener, so the STARTED state change opens the
 * dialog and later progress changes fill its bar. doInBackground catches any failure and returns
 * it as its result instead of throwing. done() reads that result with get() and passes it to the
 * listener, or to Helper.displayException when no listener was given.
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

public class FreezeObjectCommand extends SwingWorker<Exception, String> implements
		PropertyChangeListener {

	private Logger log = Logger.getLogger(this.getClass());

	private CommandListener listener;
	private ProgressDialog progressDialog;

	private ID objectID;

	/**
	 * True selects the freeze command, false the release command; it also picks the verb in every
	 * log message.
	 */
	private boolean freeze;

	public FreezeObjectCommand(ID objectID, boolean freeze, CommandListener listener) {

		this.listener = listener;
		this.objectID = objectID;
		this.freeze = freeze;

		addPropertyChangeListener(this);
		progressDialog = new ProgressDialog();
	}

	@Override
	public Exception doInBackground() {

		String name = Helper.id2dispay(objectID, true);
		Exception error = null;

		try {
			log.info(String.format("%s '%s'", freeze ? "freezing" : "releasing", name));

			DreamService service = Context.getService();
			// device command 3 freezes the object, 4 releases it
			DeviceCommand command = new DeviceCommand(objectID.getDeviceID(), freeze ? IDD.CMD_FREEZE : IDD.CMD_RELEASE);
			command.appendParam(objectID.toString());
			service.executeCommand(Context.getSid(), command);

			// Reached only after executeCommand returns normally, so on success the bar goes from
			// 0 straight to 100 and never shows a partial value.
			setProgress(100);
			log.info(String.format("%s '%s' done", freeze ? "freezing" : "releasing", name));
		}
		catch(Exception e) {

			log.error(String.format("%s '%s' failed", freeze ? "freezing" : "releasing", name), e);
			error = e;
		}

		return error;
	}

	public void propertyChange(PropertyChangeEvent evt) {

		if ("state".equals(evt.getPropertyName()) && StateValue.STARTED == evt.getNewValue()) {

			progressDialog.actionLabel.setText(Context.getLocalizer().getString("msg.common.SENDING"));
			progressDialog.setVisible(true);
		}
		else if ("progress".equals(evt.getPropertyName())) {

			progressDialog.progressBar.setValue((Integer)evt.getNewValue());
		}
	}

	protected void done() {

		if (progressDialog != null) {

			progressDialog.setVisible(false);
			progressDialog.dispose();
		}

		try {
			Exception error = get();

			// With no listener, a returned error is rethrown into the catch below so it still
			// reaches the user through Helper.displayException; an exception thrown by get()
			// itself ends up there too.
			if(listener == null && error != null) {
				throw error;
			}

			if (error != null) {

				listener.commandFailed(error);
			}
			else if (listener != null) {

				listener.commandHandled();
			}
		}
		catch(Exception e) {

			Helper.displayException(e);
		}
	}

}
