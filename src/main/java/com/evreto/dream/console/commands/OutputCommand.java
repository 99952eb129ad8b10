/*
 * Sends an open or close output command for each listed IO, one after another on a background
 * worker, with an optional duration parameter, while a progress dialog shows how many have been
 * sent. The three constructors differ only in their input: IDs directly, IO models reduced to
 * their IDs, or IDs with open forced to true. doInBackground stops at the first failed command and
 * returns that exception as its result. done() hides the dialog and passes whatever get()
 * returned, null included, to Helper.displayException.
 */
package com.evreto.dream.console.commands;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.IO;
import com.evreto.dream.console.actions.ProgressDialog;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.apache.log4j.Logger;

public class OutputCommand extends SwingWorker<Exception, String> implements
		PropertyChangeListener {

	private Logger log = Logger.getLogger(this.getClass());

	private ProgressDialog progressDialog;

	private List<ID> ios;

	private boolean open;

    /**
     * Stays 0 when the first constructor is used, because only the other two set it; a value of 0
     * or below adds no duration parameter to the command.
     */
    private int seconds;

	public OutputCommand(boolean open, List<ID> ios) {

		this.ios  = ios;
		this.open = open;

		addPropertyChangeListener(this);
		progressDialog = new ProgressDialog();
	}

	public OutputCommand(boolean open, List<IO> ios, int seconds) {

		this.open = open;
        this.seconds = seconds;

		this.ios = Lists.newArrayList();
		for (IO io : ios) {
			this.ios.add(io.getId());
		}

		addPropertyChangeListener(this);
		progressDialog = new ProgressDialog();
	}

    public OutputCommand(List<ID> ios, int seconds) {

        this.ios  = ios;
        this.open = true;
        this.seconds = seconds;

        addPropertyChangeListener(this);
        progressDialog = new ProgressDialog();
    }

    @Override
	public Exception doInBackground() {

		try {
			// Returning early on an empty list also keeps the pace division below from dividing by
			// zero.
			if (ios.size() == 0) return null;

			int progress = 0;
			// Integer division spreads 100 across the IOs: with 3 IOs pace is 33 and the bar ends
			// at 99, and with more than 100 IOs pace is 0 and the bar never moves.
			int pace = 100 / ios.size();

			DreamService service = Context.getService();
			String sid = Context.getSid();

			for (ID io : ios) {

				log.info(String.format("sending '%s' command for %s", open ? "open" : "close", io));

				// device command 9 opens the output, 10 closes it
				DeviceCommand command = new DeviceCommand(io.getDeviceID(), open ? IDD.CMD_OUTPUT_OPEN : IDD.CMD_OUTPUT_CLOSE);
				command.appendParam(io.toString());
                if (seconds > 0)
                    command.appendParam(seconds);
				service.executeCommand(sid, command);

				progress += pace;
				setProgress(progress);
			}
		}
		catch(Exception e) {

			log.error(e.getMessage());
			// Commands already sent for earlier IOs are not undone; the loop simply ends at the
			// failing one.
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

		Exception error;

		try {
			error = get();
		}
		catch(Exception ignore) {

			// command cancelled, no big deal...
			return;
		}

		Helper.displayException(error);
	}

}
