/*
 * Stops each of the given programs on its device, sending one command per program in order on a
 * background worker while a progress dialog advances after each send. The program list is copied
 * at construction, so the run works on a fixed snapshot. A failure is logged, ends the loop and is
 * returned as the worker's result. done() reports it through commandFailed, or calls
 * commandHandled when every command went out; only a failure of get() itself is shown through
 * Helper.displayException.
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

public class StopProgramCommand extends SwingWorker<Exception, String> implements
		PropertyChangeListener {

	private Logger log = Logger.getLogger(this.getClass());

	private List<Program> programs;

	private CommandListener listener;
	private ProgressDialog progressDialog;

	public StopProgramCommand(List<Program> programs, CommandListener listener) {

		this.programs = Lists.newArrayList(programs);
		this.listener = listener;

		addPropertyChangeListener(this);
		progressDialog = new ProgressDialog();
	}

	@Override
	public Exception doInBackground() {

		// Integer division over a non-empty list: with 7 programs each step adds 14, so the bar
		// ends at 98.
		int pace = 100 / programs.size();

		for (Program p : programs) {

			try {
				log.info(String.format("stopping program '%s'", p.getName()));

				DreamService service = Context.getService();

				// device command 2 stops the program
				DeviceCommand command = new DeviceCommand(p.getDeviceID(), IDD.CMD_PROGRAM_STOP);
				// The IDD index is the only parameter, unlike the start command, which also sends
				// the unit and the mode.
				command.appendParam(p.getId().getIddIndex());

				service.executeCommand(Context.getSid(), command);

				setProgress(getProgress() + pace);
			}
			catch(Exception e) {

				log.error(e.getMessage(), e);
				// Returning here leaves the remaining programs running; stop commands already sent
				// are not undone.
				return e;
			}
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

				listener.commandFailed(error);
			}
			else {

				listener.commandHandled();
			}
		}
		catch(Exception e) {

			Helper.displayException(e);
		}
	}

}
