/*
 * Toggles a card's RF test mode by sending one device command on a background worker while a
 * spinning wait indicator covers the main window, then reports success or failure to the listener
 * from done().
 */
package com.evreto.dream.console.commands;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class RFTestCommand extends SwingWorker<Void, Void> {

	private Logger log = Logger.getLogger(this.getClass());

	private SpinningDialWaitIndicator waiter;

	private CommandListener listener;

	private Interface card;

	public RFTestCommand(Interface card, CommandListener listener) {

		this.listener = listener;
		this.card = card;

		waiter = new SpinningDialWaitIndicator((JFrame)Context.getApplication().getMainWindow());
	}

	@Override
	protected Void doInBackground() throws Exception {

		// device command 18 toggles the card's RF test mode
		DeviceCommand command = new DeviceCommand(card.getDeviceID(), IDD.CMD_RF_TEST);
		// The flag sent is the opposite of the card's current mode, 0 when it is in test mode and
		// 1 when it is not, so each run flips the state.
		command.appendParam(card.isRFTestMode() ? 0 : 1);
		command.appendParam(card.getId().toString());

		log.info("sending RF test command");
		Context.getService().executeCommand(Context.getSid(), command);

		setProgress(100);

		return null;
	}

	protected void done() {

		waiter.setVisible(false);
		waiter.dispose();

		try {
			get();
			listener.commandHandled();
		}
		catch(Exception e) {
			// A failure in doInBackground is thrown here by get(), wrapped in an
			// ExecutionException, and that wrapper is what the listener receives.
			log.error(e.getMessage(), e);
			listener.commandFailed(e);
		}
	}

}
