/*
 * Builds simulated accumulation observations for one user-chosen device and writes them to the
 * datalog on a background worker. The constructor walks the user through dialogs, and only if
 * every step is confirmed does it set accepted, create the progress dialog and register itself as
 * listener. doInBackground then runs the generators in a fixed order, each adding to the shared
 * total and storing observations in batches. Progress and state events drive the dialog through
 * propertyChange and process, and done closes it and shows either the stored error or an
 * acknowledgement.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.AccGeneratorDialog;
import com.evreto.dream.console.dialogs.ObjectsListDialog;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.Datalog;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.data.Observation;

import java.awt.MouseInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class GenerateAcumulationsAction extends SwingWorker<Integer, Integer> implements
	ProgressOperations, PropertyChangeListener {
	
	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * The generators step time from from to until inclusive by rate; a rate of zero makes the
	 * division in each generator throw ArithmeticException, which doInBackground stores as error.
	 */
	private long from, until, rate;
	
	private boolean randomize;
	private float volume;
	private ID deviceID;
	private ProgressDialog progressDialog;
	private String taskName;
	private Datalog datalog;
	private DeviceImage image;
	private Exception error;
	/**
	 * Stays false on every early return in the constructor, so doInBackground and done do nothing
	 * and progressDialog stays null.
	 */
	private boolean accepted;
	/**
	 * Counts every observation generated across all generator calls; it is the worker's result.
	 */
	private int total = 0;
	
	
	public GenerateAcumulationsAction() {
		if (!Dialogs.confirm3(Context.getMainWindow(), "msg.common.CONFIRM7")) {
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
		// This image is replaced further down by the repository's copy fetched for the same device
		// ID.
		image = device.getImage();
		deviceID = device.getId();
		/*
		 * Ask for simulation properties 
		 */
		AccGeneratorDialog dlg = new AccGeneratorDialog();
		dlg.setVisible(true);
		if (!dlg.isAccepted()) {
			return;
		}
		from = dlg.getFrom();
		until = dlg.getUntil();
		rate = dlg.getRate();
		volume = dlg.getVolume();
		randomize = dlg.isRandom();
		/*
		 * get references 
		 */
		datalog = Context.getBean(Datalog.class);
		image = Context.getBean(DeviceRepository.class).getImage(
			deviceID, false);
		/*
		 * start task 
		 */
		log.info(String.format(
			"generating accumulations in range [%s] - [%s]", Utils
				.time2string(dlg.getFrom()), Utils.time2string(dlg
				.getUntil())));
		this.accepted = true;
		// The dialog exists only once input is accepted; hide, process and propertyChange rely on
		// it.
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
			// Each call restarts progress from 0, so the bar sweeps once per object type and
			// observation type pair.
			doAccumulations(Valve.class, ObservationType.WATER_ACC);
			doAccumulations(Valve.class, ObservationType.WATER_TIME_ACC);
			doAccumulations(WaterMeter.class, ObservationType.WATER_ACC);
			doAccumulations(WaterMeter.class, ObservationType.WATER_TIME_ACC);
			doAccumulations(VirtualWaterMeter.class, ObservationType.WATER_ACC);
			doAccumulations(VirtualWaterMeter.class, ObservationType.WATER_TIME_ACC);
			doAccumulations(Fertilizer.class,
				ObservationType.FERT_ACC);
			doFertilizers();
		}
		/*
		 * Failed
		 */
		catch (Exception e) {
			// The exception is kept for done, which shows it in preference to the cancelled or
			// normal outcome.
			log.fatal("failed to fill up database", e);
			error = e;
			abort();
		}
		return total;
	}
	
	
	
	private int doAccumulations(@SuppressWarnings("rawtypes") Class type, ObservationType otype)
		throws Exception {
		int i = 0;
		long size = (until - from) / rate;
		size = size == 0 ? 1 : size;
		List<Observation> data = Lists.newArrayList();
		/*
		 * Populate objects accumulations 
		 */
		Collection<DeviceObject> objects = image.getObjects(type);
		// Each object starts a fresh running total; with from 0, until 10, rate 5 and volume 2
		// unrandomized, times 0, 5 and 10 get values 2, 4 and 6.
		for (DeviceObject object : objects) {	
			if (isCancelled()) {
				return total;
			}
			float accumulation = 0;
			taskName = String.format("%s for %s", otype, Helper
				.id2dispay(object.getId(), true));
			for (long time = from; time <= until; time += rate) {								/* generate value */
				// When randomize is set, each step adds Utils.makeRandom(0, (int) volume), so the
				// fraction of volume is dropped.
				accumulation += randomize ? Utils.makeRandom(0, (int) volume) : volume;
				/*
				 * gererate observation 
				 */
				Observation observation = new Observation();
				observation.setDeviceID(deviceID.getUid());
				observation.setObjectID(object.getId().getUid());
				observation.setTime(time);
				observation.setType(otype);
				observation.setValue(accumulation);
				data.add(observation);
				total++;
			}
			// The batch size is only checked after a whole object, so a stored batch can exceed
			// 1000 by up to one object's steps.
			if (data.size() > 1000) {
				datalog.storeObservations(data);
				data.clear();
			}
			// The post-increment uses the old count, so with 4 objects the reported values are 0,
			// 25, 50 and 75.
			this.setProgress(100 * i++ / objects.size());
			// The published number is not used; publishing only triggers process to show the
			// current taskName.
			this.publish(i);
		}
		// Writes whatever remains after the last batch, which may be an empty list.
		datalog.storeObservations(data);
		return total;
	}
	
	
	
	/**
	 * create fertilizer observations - each fertilizer will get accumulations 
	 * from each valve that is connected to it
	 * 
	 * @throws Exception
	 */
	private int doFertilizers() throws Exception {
		int i = 0;
		int nofObservations = (int) ((until - from) / rate);
		nofObservations = nofObservations == 0 ? 1 : nofObservations;
		float acc = 0;
		List<Observation> data = Lists.newArrayList();
		/*
		 * iterate valves 
		 */
		Set<Valve> valves = image.getObjects(Valve.class);
		for (Valve valve : valves) {
			if (isCancelled()) {
				return total;
			}
			/*
			 * iterate related fertilizers 
			 */
			Collection<ID> fids = Helper.valve2ferts(valve.getId());
			for (ID fid : fids) {
				
				// The total restarts for every valve and fertilizer pair.
				acc = 0;
				taskName = String.format("FERT_ACC for %s / %s", Helper
					.id2dispay(valve.getId(), true), Helper.id2dispay(fid,
					true));
				/*
				 * generate accumulations 
				 */
				for (long time = from; time <= until; time += rate) {
					acc += randomize ? Utils.makeRandom(0, (int) volume)
						: volume;
					/*
					 * gererate observation 
					 */
					Observation observation = new Observation();
					observation.setDeviceID(deviceID.getUid());
					// The object ID combines the valve UID and the fertilizer UID separated by a
					// slash.
					observation.setObjectID(String.format("%s/%s",
						valve.getId().getUid(), fid.getUid()));
					observation.setTime(time);
					observation.setType(ObservationType.FERT_ACC);
					observation.setValue(acc);
					data.add(observation);
					total++;
				}
				if (data.size() > 1000) {
					datalog.storeObservations(data);
					data.clear();
				}
			}
			/*
			 * done with this valve 
			 */
			int progress = 100 * i++ / valves.size();
			this.setProgress(progress);
			this.publish(i);
		}
		datalog.storeObservations(data);
		return total;
	}
	
	
	
	@Override
	protected void process(List<Integer> chunks) {
		// Runs on the event thread and shows whichever task name the background thread set most
		// recently.
		progressDialog.taskLabel.setText(taskName);
	}
	
	
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The dialog is shown when the worker reaches STARTED, and the bar follows each progress
		// value.
		if ("state".equals(event.getPropertyName())
			&& SwingWorker.StateValue.STARTED == event.getNewValue()) {
			progressDialog.actionLabel.setText("Generating accumulations");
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
		// An accepted run always closes its dialog here, whether it finished, failed or was
		// cancelled.
		progressDialog.setVisible(false);
		progressDialog.dispose();
		if (error != null) {
			log.error(error.getMessage(), error);
			ExceptionRenderer.display(error);
		} else {
			try {
				if (!this.isCancelled()) {
					// get rethrows anything thrown out of doInBackground, which the catch below
					// displays.
					this.get();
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
