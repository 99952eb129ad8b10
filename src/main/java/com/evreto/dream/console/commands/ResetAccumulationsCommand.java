/*
 * Resets accumulations of one type on the current target device. A background worker sends the
 * reset command and then clears the same accumulations in the local image helper, while a progress
 * dialog shows the send. doInBackground returns any failure as its result instead of throwing.
 * done() rethrows a non-null result, so both that case and a failing get() reach
 * listener.commandFailed.
 */
package com.evreto.dream.console.commands;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.dream.console.actions.ProgressDialog;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

public class ResetAccumulationsCommand extends SwingWorker<Exception, String> implements
		PropertyChangeListener {

	private Logger log = Logger.getLogger(this.getClass());

	private CommandListener listener;
	private ProgressDialog progressDialog;

	private AccType type;

	public ResetAccumulationsCommand(AccType type, CommandListener listener) {

		this.listener = listener;
		this.type = type;

		addPropertyChangeListener(this);
		progressDialog = new ProgressDialog();
	}

	@Override
	public Exception doInBackground() {

		try {
			log.info("resetting accumulations, type=" + type);

			DreamService service = Context.getService();
            // The target is read from the shared context when the worker runs, not taken in the
            // constructor, so it is whichever device is current at that moment.
            ID did = Context.getCurrentTarget();

            // device command 15 resets accumulations
            DeviceCommand command = new DeviceCommand(did, IDD.CMD_RESET_ACCUMULATIONS);
            command.appendParam(type.toIDD());

            service.executeCommand(Context.getSid(), command);

            // Runs only after executeCommand returned without throwing, so the local copy is
            // cleared only when the device command call succeeded.
            Context.getImageHelper().resetAccumulations(did, type);

			setProgress(100);
		}
		catch(Exception e) {

			log.error("accumulations reset command failed", e);
			return e;
		}

		return null;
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

		progressDialog.setVisible(false);
		progressDialog.dispose();

		try {
			Exception error = get();

			if (error != null) {
				// Rethrowing sends the returned error into the same catch as a failure of get(),
				// so the listener has one failure path.
				throw error;
			}

			// The listener is called with no null check, so this command must be built with a
			// listener.
			listener.commandHandled();
		}
		catch(Exception e) {

			listener.commandFailed(e);
		}

	}

}
