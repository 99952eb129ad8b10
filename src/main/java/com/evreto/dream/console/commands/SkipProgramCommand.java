/*
 * Sends a skip command for each of the given programs, in order, on a background worker, advancing
 * a progress dialog after each one. The programs are copied into a new list at construction, so
 * later changes to the caller's list do not affect the run. The first failing program ends the
 * loop and its exception becomes the worker's result. done() passes that result to commandFailed
 * and otherwise calls commandHandled; only a failure of get() itself goes to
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

public class SkipProgramCommand extends SwingWorker<Exception, String> implements
		PropertyChangeListener {

	private Logger log = Logger.getLogger(this.getClass());

	private List<Program> programs;

	private CommandListener listener;
	private ProgressDialog progressDialog;

	public SkipProgramCommand(List<Program> programs, CommandListener listener) {

		this.programs = Lists.newArrayList(programs);
		this.listener = listener;

		addPropertyChangeListener(this);
		progressDialog = new ProgressDialog();
	}

	@Override
	public Exception doInBackground() {

		// Integer division with a non-empty list required: with 3 programs each step adds 33, so
		// the bar ends at 99.
		int pace = 100 / programs.size();

		for (Program p : programs) {

			try {
				log.info("skipping for " + p);

				DreamService service = Context.getService();

				// device command 16 skips the program
				DeviceCommand command = new DeviceCommand(p.getDeviceID(), IDD.CMD_SKIP);
				command.appendParam(p.getId().toString());

				service.executeCommand(Context.getSid(), command);

				// Builds on the worker's own current progress rather than a local counter, so each
				// sent program adds pace to the bar.
				setProgress(getProgress() + pace);
			}
			catch(Exception e) {

				log.error("skipping failed for " + p);
				// Programs already skipped stay sent; the ones after the failing program are not
				// attempted.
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
