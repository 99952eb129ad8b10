/*
 * Creates simulated irrigation log entries for every program of one user-chosen device and stores
 * them in the datalog on a background worker. The constructor asks for confirmation, a device, a
 * date range and a randomization percentage, and only when all are given does it set accepted and
 * prepare the progress dialog. generate builds each program's log with IrrigationLogger over the
 * chosen interval, overwrites start reason, stop reason and state with random values, and stores
 * the log before moving to the next program. propertyChange and process update the dialog, and
 * done closes it and reports the outcome.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IrrigationLogger;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.DateRangeSelectionDialog;
import com.evreto.dream.console.dialogs.ObjectsListDialog;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.Datalog;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.data.ProgramLog;

import java.awt.Dialog;
import java.awt.MouseInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public class GenerateIrrigationLogAction extends SwingWorker<Integer, Integer> implements
	ProgressOperations, PropertyChangeListener {
	
	private Logger log = Logger.getLogger(getClass());
	
	private Interval interval;
	private ID deviceID;
	private ProgressDialog progressDialog;
	private String taskName;
	private Datalog datalog;
	private DeviceImage image;
	private Exception error;
	private boolean accepted;
	private int total = 0;
	/**
	 * One of the offered percentages from 0 to 75, passed as the logger's randomization setting.
	 */
	private int randomPercentage;
	
	
	public GenerateIrrigationLogAction() {
		if (!Dialogs.confirm3(Context.getMainWindow(),
			"msg.common.CONFIRM7")) {
			return;
		}
		/*
		 * Ask what objectd to simulate 
		 */
		ObjectsListDialog<Dream> dialog = new ObjectsListDialog<Dream>(Context
			.getDevices());
		dialog.setSingleSelection();
		dialog.setTitle("Which target data should be simulated?");
		dialog.setLocation(MouseInfo.getPointerInfo().getLocation());
		dialog.setVisible(true);
		
		Device device = dialog.getFirstSelected();
		if (device == null) {
			return;
		}
		image = device.getImage();
		deviceID = device.getId();
		/*
		 * Ask for simulation properties 
		 */
		DateRangeSelectionDialog dlg = new DateRangeSelectionDialog(
			(Dialog) null);
		dlg.setVisible(true);
		// A null range means the dialog was closed without choosing dates, so setup stops with
		// accepted still false.
		if (dlg.timeRange == null) {
			return;
		}
		interval = new Interval(new DateTime(dlg.timeRange.lower().getTime()),
			new DateTime(dlg.timeRange.upper().getTime()));
		
		Object response = OptionPane.showInputDialog(null, "Randomize %",
			"", JOptionPane.QUESTION_MESSAGE, null, new Integer[] { 0, 5,
				10, 25, 50, 75 }, 1);
		if (response == null) {
			return;
		}
		// The cast relies on the response being one of the offered Integer options.
		randomPercentage = (Integer) response;
		/*
		 * get references 
		 */
		datalog = Context.getBean(Datalog.class);
		image = Context.getBean(DeviceRepository.class).getImage(
			deviceID, false);
		/*
		 * start task 
		 */
		log.info(String.format("generating irrigation log in range [%s]", interval));
		this.accepted = true;
		progressDialog = new ProgressDialog(this);
		addPropertyChangeListener(this);
	}
	
	
	
	@Override
	public void abort() {
		cancel(true);
	}
	
	
	
	@Override
	public void hide() {
		progressDialog.setVisible(false);
	}
	
	
	
	@Override
	public Integer doInBackground() {
		if (!accepted) {
			return total;
		}
		/*
		 * Do it!
		 */
		try {
			generate();
		}
		/*
		 * Failed
		 */
		catch (Exception e) {
			log.fatal("failed to fill up database", e);
			error = e;
			// Cancelling here still leaves error set, so done displays it.
			abort();
		}
		return total;
	}
	
	
	
	private int generate() throws Exception {
		IrrigationLogger logger = new IrrigationLogger(randomPercentage, 0,
			new float[] { 1.5F, 1.5F, 150, 6.5F, 6.5F, 140 });
		
		Set<Program> programs = image.getObjects(Program.class);
		List<ProgramLog> ilog;
		for (Program program : programs) {
			if (isCancelled()) {
				// Cancellation takes effect between programs; logs already stored for earlier
				// programs remain.
				break;
			}
			taskName = program.getName();
			/* 4 hours in milliseconds */
			ilog = logger.generate(program, interval, 4 * 60 * 60 * 1000L);
			/*
			 * Setup random properties 
			 */
			for (ProgramLog entry : ilog) {
				// Random IDs replace whatever values the logger produced: start reason from
				// makeRandom(1, 5), stop reason from makeRandom(2, 8), state from makeRandom(2,
				// 15).
				entry.setStartReason(StartReason.fromIDD(Utils
					.makeRandom(1, 5)));
				entry.setStopReason(StopReason.fromIDD(Utils
					.makeRandom(2, 8)));
				entry
					.setState(ProgramState.fromIDD(Utils
						.makeRandom(2, 15)));
			}
			/*
			 * store log 
			 */
			datalog.storeIrrigationLog(ilog);
			try {
				// Progress comes from the program's position, not a loop counter; position 3 of 6
				// programs reports 50.
				this.setProgress(100 * program.getPosition() / programs
					.size());
				this.publish(program.getPosition());
			} catch (Exception e) {
				/* progress reporting failures are ignored */
			}
		}
		// total is never incremented in this class, so the worker's result stays 0.
		return total;
	}
	
	
	
	@Override
	protected void process(List<Integer> chunks) {
		// Shows the name of the program currently being generated.
		progressDialog.taskLabel.setText(taskName);
	}
	
	
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The dialog appears when the worker starts, and the bar follows each progress value set
		// in generate.
		if ("state".equals(event.getPropertyName())
			&& SwingWorker.StateValue.STARTED == event.getNewValue()) {
			progressDialog.actionLabel.setText("Generating irrigation log");
			progressDialog.setVisible(true);
		} else if ("progress".equals(event.getPropertyName())) {
			progressDialog.progressBar.setValue((Integer) event.getNewValue());
		}
	}
	
	
	
	@Override
	protected void done() {
		if (!accepted) {
			return;
		}
		// Any accepted run closes and disposes its dialog, even when cancelled.
		progressDialog.setVisible(false);
		progressDialog.dispose();
		if (error != null) {
			log.error(error.getMessage(), error);
			ExceptionRenderer.display(error);
		} else {
			try {
				// A cancelled run returns without calling get, so no acknowledgement is shown.
				if (this.isCancelled()) {
					return;
				}
				// get rethrows any failure that escaped doInBackground, which the catch below logs
				// and displays.
				this.get();
				if (!this.isCancelled()) {
					Dialogs.ack();
				}
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				ExceptionRenderer.display(e);
			}
		}
	}
}
