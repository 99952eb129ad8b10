/*
 * Starts each of the given programs on its device with a shared start mode and unit, sending one
 * command per program in order on a background worker while a progress dialog fills in steps. The
 * program list is copied at construction, so the caller may change its own list afterwards. The
 * first failing command ends the loop and its exception is returned as the result. done() then
 * calls commandFailed with it, or commandHandled when every command was sent, and shows only
 * failures of get() itself through Helper.displayException.
 */
package com.evreto.dream.console.commands;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ProgramStartMode;
import com.evreto.dream.console.actions.ProgressDialog;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.apache.log4j.Logger;

public class StartProgramCommand extends SwingWorker<Exception, String> implements
		PropertyChangeListener {

	private Logger log = Logger.getLogger(this.getClass());

	private List<Program> programs;
	private ProgramStartMode mode;
	/**
	 * Sent unchanged for every program as the second command parameter, between the program's IDD
	 * index and the mode.
	 */
	private int unit;

	private CommandListener listener;
	private ProgressDialog progressDialog;

	public StartProgramCommand(List<Program> programs, ProgramStartMode mode, int unit, CommandListener listener) {

		this.programs = Lists.newArrayList(programs);
		this.listener = listener;
		this.mode 	= mode;
		this.unit 	= unit;

		addPropertyChangeListener(this);
		progressDialog = new ProgressDialog();
	}

	@Override
	public Exception doInBackground() {

		// Integer division over a non-empty list: with 6 programs each step adds 16, so the bar
		// ends at 96 rather than 100.
		int pace = 100 / programs.size();

		for (Program p : programs) {

			try {
				log.info(String.format("starting program '%s', mode: %s, unit: %d", p.getName(), mode.toString(), unit));

				DreamService service = Context.getService();

				// device command 1 starts the program
				DeviceCommand command = new DeviceCommand(p.getDeviceID(), IDD.CMD_PROGRAM_START);
				// Programs are addressed here by their IDD index, whereas the skip command sends
				// the full ID string.
				command.appendParam(p.getId().getIddIndex());
				command.appendParam(unit);
				command.appendParam(mode.toIDD());

				service.executeCommand(Context.getSid(), command);

				setProgress(getProgress() + pace);
			}
			catch(Exception e) {

				// Unlike the stop and skip commands, this failure is returned without being
				// logged, and commands already sent for earlier programs are not undone.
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
