/*
 * Fills the datalog with random observations and system events for one chosen controller, so that
 * a console can be tried against history that was never collected. The constructor walks the user
 * through a confirmation, a device pick, a sampling rate and a date range, and sets accepted only
 * when every step is completed. doInBackground then runs one generator per object kind in a fixed
 * order and adds up their counts. Each generator steps from the start to the end time by the rate,
 * flushes batches to the datalog, and reports progress. propertyChange and process drive the
 * progress dialog on the event thread, and done reports the result or the error.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.AlarmOutput;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.DpSensor;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.model.PressureMeter;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.RTU;
import com.evreto.controllers.dream.model.Satellite;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.DateRangeSelectionDialog;
import com.evreto.dream.console.dialogs.ObjectsListDialog;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.Datalog;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.SystemEventsFactory;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.SystemEvent;

import java.awt.Dialog;
import java.awt.MouseInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Returns the total number of records written, and publishes the current time-step index so the
 * label can show how far the current kind has got.
 */
public class GenerateObservationsAction extends SwingWorker<Integer, Integer> implements ProgressOperations, PropertyChangeListener {

    /**
     * Start of the simulated range, in epoch milliseconds, taken from the lower bound of the
     * chosen date range.
     */
    private Logger       log = Logger.getLogger(this.getClass());
    private long         from;
    /**
     * End of the range in epoch milliseconds; generators include a step that lands exactly on this
     * value.
     */
    long                 until;
    /**
     * Step between samples in milliseconds; 5 minutes becomes 5 * 60 * 1000 = 300000.
     */
    long                 rate;
    private ProgressDialog progressDialog;
    /**
     * Prefix for the progress label; each generator stage sets it before it starts, and process
     * reads it.
     */
    private String       taskName;

    private Datalog      datalog;
    private DeviceImage  image;
    private ID           deviceID;
    /**
     * Holds a failure from doInBackground so that done can show it after the dialog has closed.
     */
    private Exception    error;

    /**
     * False unless every dialog in the constructor was completed; a false value turns the
     * background work and done into no-ops.
     */
    private boolean      accepted;

    public GenerateObservationsAction() {

        // If the user backs out at any prompt, the constructor returns early, so the progress
        // dialog and the listener are never set up.
        if (!Dialogs.confirm3(Context.getMainWindow(), "msg.common.CONFIRM7")) {
            return;
        }

        ObjectsListDialog<Dream> dialog = new ObjectsListDialog<Dream>(Context.getDevices());
        dialog.setSingleSelection();
        dialog.setTitle("Which target data should be simulated?");
        dialog.setLocation(MouseInfo.getPointerInfo().getLocation());
        dialog.setVisible(true);

        Device device = dialog.getFirstSelected();
        if (device == null) {
            return;
        }

        this.image = device.getImage();
        this.deviceID = device.getId();

        Object response = OptionPane.showInputDialog(null, "Select sampling rate in minutes:", "", JOptionPane.QUESTION_MESSAGE, null, new Long[] { 5L, 10L, 20L, 30L, 60L, 120L, 240L, 480L }, 1);
        if (response == null) {
            return;
        }

        // The option list holds whole minutes as Long, and this converts the chosen value to
        // milliseconds.
        this.rate = (Long) response * 60 * 1000;

        DateRangeSelectionDialog dlg = new DateRangeSelectionDialog((Dialog) null);
        dlg.setVisible(true);
        if (dlg.timeRange == null) {
            return;
        }

        this.from = dlg.timeRange.lower().getTime();
        this.until = dlg.timeRange.upper().getTime();

        this.datalog = Context.getBean(Datalog.class);

        log.info(String.format("filling up database [%s] - [%s], rate [%d] min for [%s]", new Date(from), new Date(until), response, deviceID));
        this.accepted = true;

        // The dialog is given this worker as its ProgressOperations, which means abort and hide
        // act on it.
        progressDialog = new ProgressDialog(this);
        // Registering here means the dialog is shown when the worker reaches STARTED, and no
        // earlier.
        addPropertyChangeListener(this);
    }

    @Override
    public void abort() {
        // Interrupting cancellation; each generator checks isCancelled once per time step and
        // returns the count it has so far.
        cancel(true);
    }

    @Override
    public void hide() {
        progressDialog.setVisible(false);
    }

    @Override
    public Integer doInBackground() {

        int total = 0;

        // A declined setup still runs through execute, so this returns zero without touching the
        // null fields.
        if (!accepted) {
            return total;
        }

        try {
            this.taskName = "doing sensors: ";
            total += doSensors();
            this.taskName = "doing water meters: ";
            total += doWaterMeters();
            this.taskName = "doing water pumps: ";
            total += doDigital(WaterPump.class);
            this.taskName = "doing main valves: ";
            total += doDigital(MainValve.class);
            this.taskName = "doing valves: ";
            total += doDigital(Valve.class);
            this.taskName = "doing fert sites: ";
            total += doDigital(FertSite.class);
            this.taskName = "doing filter sites: ";
            total += doDigital(FilterSite.class);
            this.taskName = "doing satellites: ";
            total += doDigital(Satellite.class);
            this.taskName = "doing contacts: ";
            total += doDigital(Contact.class);
            this.taskName = "doing DP sensors: ";
            total += doDigital(DpSensor.class);
            this.taskName = "doing press meters: ";
            total += doDigital(PressureMeter.class);
            this.taskName = "doing conditions: ";
            total += doDigital(Condition.class);
            this.taskName = "doing RTUs: ";
            // RTUs are recorded under the COMM_RROR observation type rather than DIGITAL, while
            // every other digital kind uses the default.
            total += doDigital(RTU.class, ObservationType.COMM_RROR);
            this.taskName = "doing Alarms: ";
            total += doDigital(AlarmOutput.class);
            this.taskName = "doing programs: ";
            total += doPrograms();
            this.taskName = "doing events: ";
            total += doEvents();
            return total;
        } catch (Exception e) {
            log.fatal("failed to fill up database", e);
            this.error = e;
            abort();
            return total;
        }

    }

    private <T extends DeviceObject> int doSensors() throws Exception {

        int i = 0;

        int t = 0;

        // Expected step count, used only as the progress divisor; for a 24-hour range at 60
        // minutes it is 86400000 / 3600000 = 24.
        long size = (until - from) / rate;
        // A range shorter than one step gives 0, and forcing 1 avoids division by zero; the loop
        // still runs once, at the start time.
        size = (size == 0) ? 1 : size;

        List<Observation> data = Lists.newArrayList();

        Iterable<Sensor> sensors = image.getIterable(Sensor.class);

        // Battery reading container on the device, which receives one extra analog sample per time
        // step besides the sensors.
        ID batID = new ID(deviceID, IDD.CONTAINER_BATTERY, 1);

        // Inclusive loop: with 24 expected steps, i runs from 0 to 24, so the final progress value
        // is 100 * 24 / 24 = 100.
        for (long time = from; time <= until; time += rate, i++) {
            if (isCancelled()) {
                return t;
            }

            for (Sensor sensor : sensors) {
                Observation observation = new Observation();
                observation.setDeviceID(deviceID.getUid());
                observation.setObjectID(sensor.getId().getUid());
                observation.setTime(time);
                observation.setType(ObservationType.ANALOG);
                // Each value is drawn between the sensor's configured minimum and maximum,
                // truncated to int.
                observation.setValue(Utils.makeRandom((int) sensor.getMinimum(), (int) sensor.getMaximum()));
                data.add(observation);
                t++;
            }

            Observation observation = new Observation();
            observation.setDeviceID(deviceID.getUid());
            observation.setObjectID(batID.getUid());
            observation.setTime(time);
            observation.setType(ObservationType.ANALOG);
            observation.setValue(Utils.makeRandom(5, 15));
            data.add(observation);
            t++;

            // Writes in batches once more than 1000 observations are buffered after a time step,
            // which bounds memory on long ranges.
            if (data.size() > 1000) {
                datalog.storeObservations(data);
                data.clear();
            }

            setProgress(100 * i / (int) size);
            publish(new Integer[] { i });
        }

        // Stores whatever is left after the last time step.
        datalog.storeObservations(data);

        return t;

    }

    private <T extends DeviceObject> int doWaterMeters() throws Exception {

        int i = 0;

        int t = 0;

        long size = (until - from) / rate;
        size = (size == 0) ? 1 : size;

        List<Observation> data = Lists.newArrayList();

        Iterable<WaterMeter> objects = image.getIterable(WaterMeter.class);

        for (long time = from; time <= until; time += rate, i++) {
            if (isCancelled()) {
                return t;
            }

            // Offset is reset at every time step, so each meter keeps its own value band across
            // the whole range.
            int offset = 0;

            for (WaterMeter wm : objects) {
                Observation observation = new Observation();
                observation.setDeviceID(deviceID.getUid());
                observation.setObjectID(wm.getId().getUid());
                observation.setTime(time);
                observation.setType(ObservationType.ANALOG);
                observation.setValue(Utils.makeRandom(offset + 100, offset + 200));
                data.add(observation);
                // Bands are staggered by 100: the first meter draws from 100 to 200, the second
                // from 200 to 300, and so on.
                offset += 100;
                t++;
            }

            if (data.size() > 1000) {
                datalog.storeObservations(data);
                data.clear();
            }

            setProgress(100 * i / (int) size);
            publish(new Integer[] { i });
        }

        datalog.storeObservations(data);

        return t;

    }

    private <T extends DeviceObject> int doDigital(Class<T> type) throws Exception {
        return doDigital(type, ObservationType.DIGITAL);
    }

    /**
     * Writes one random 0 or 1 per object of the given kind per time step, using the object ID
     * string as its key.
     */
    private <T extends DeviceObject> int doDigital(Class<T> type, ObservationType otype) throws Exception {

        int i = 0;

        int t = 0;

        long size = (until - from) / rate;
        size = (size == 0) ? 1 : size;

        List<Observation> data = Lists.newArrayList();

        Iterable<T> objects = image.getIterable(type);

        for (long time = from; time <= until; time += rate, i++) {
            if (isCancelled()) {
                return t;
            }

            for (T object : objects) {
                Observation observation = new Observation();
                observation.setDeviceID(deviceID.getUid());
                observation.setObjectID(object.getId().toString());
                observation.setTime(time);
                observation.setType(otype);
                // A draw above 50 on the 0 to 100 scale yields 1, and any other draw yields 0.
                observation.setValue(Utils.makeRandom(0, 100) > 50 ? 1 : 0);
                data.add(observation);
                t++;
            }

            if (data.size() > 1000) {
                datalog.storeObservations(data);
                data.clear();
            }

            setProgress(100 * i / (int) size);
            publish(new Integer[] { i });
        }

        datalog.storeObservations(data);

        return t;

    }

    private <T extends DeviceObject> int doPrograms() throws Exception {

        int i = 0;

        int t = 0;

        long size = (until - from) / rate;
        size = (size == 0) ? 1 : size;

        List<Observation> data = Lists.newArrayList();

        Iterable<Program> programs = image.getIterable(Program.class);

        for (long time = from; time <= until; time += rate, i++) {
            if (isCancelled()) {
                return t;
            }

            // Each program gets two records per step: a random on/off state and a RAD_ACC value
            // from 0 to 100.
            for (Program program : programs) {

                Observation observation = new Observation();
                observation.setDeviceID(deviceID.getUid());
                observation.setObjectID(program.getId().toString());
                observation.setTime(time);
                observation.setType(ObservationType.DIGITAL);
                observation.setValue(Utils.makeRandom(0, 100) > 50 ? 1 : 0);
                data.add(observation);
                t++;

                observation = new Observation();
                observation.setDeviceID(deviceID.getUid());
                observation.setObjectID(program.getId().toString());
                observation.setTime(time);
                observation.setType(ObservationType.RAD_ACC);
                observation.setValue(Utils.makeRandom(0, 100));
                data.add(observation);
                t++;

            }

            if (data.size() > 1000) {
                datalog.storeObservations(data);
                data.clear();
            }

            setProgress(100 * i / (int) size);
            publish(new Integer[] { i });
        }

        datalog.storeObservations(data);

        return t;
    }

    /**
     * Makes one random DREAM event type per time step and returns the number of steps walked, not
     * the number of events stored.
     */
    private int doEvents() throws Exception {

        int i = 0;

        long size = (until - from) / rate;
        size = (size == 0) ? 1 : size;

        List<SystemEventType> types = SystemEventType.types(DeviceType.DREAM);

        List<SystemEvent> events = Lists.newArrayList();

        // An empty parameter list, shared by every event the factory builds.
        List<String> params = Lists.newArrayList();

        SystemEventsFactory factory = Context.getBean(SystemEventsFactory.class);

        for (long time = from; time <= until; time += rate, i++) {
            if (isCancelled()) {
                return i;
            }

            // Picks a uniformly random index into the event types of the DREAM device type.
            SystemEventType type = types.get(Utils.makeRandom(0, types.size() - 1));
            SystemEvent event = factory.makeEvent(deviceID, type, time, params);
            // Progress is reported only for steps where the factory returns an event.
            if (event != null) {
                events.add(event);
                if (events.size() > 1000) {
                    datalog.storeSystemEvents(events);
                    events.clear();
                }
                setProgress(100 * i / (int) size);
                publish(new Integer[] { i });
            }
        }

        datalog.storeSystemEvents(events);

        return i;

    }

    @Override
    protected void process(List<Integer> chunks) {
        // Chunks can merge several published indexes, and only the first of them is shown.
        progressDialog.taskLabel.setText(taskName + chunks.get(0));
    }

    /**
     * Invoked when the task's state or progress property changes.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {

        // The dialog opens when the worker enters STARTED, so it appears only once execution has
        // begun.
        if ("state".equals(event.getPropertyName()) && StateValue.STARTED == event.getNewValue()) {
            progressDialog.actionLabel.setText("Simulating data collection");
            progressDialog.setVisible(true);
            return;
        }

        if ("progress".equals(event.getPropertyName())) {
            // Mirrors the setProgress values from the generators, which run from 0 to 100 for each
            // stage.
            progressDialog.progressBar.setValue((Integer) event.getNewValue());
            return;
        }

    }

    /**
     * Executed on the <i>Event Dispatch Thread</i> after the <code>doInBackground</code> method is finished.
     */
    @Override
    protected void done() {

        // Nothing was created for a declined setup, so there is no dialog to close.
        if (!this.accepted) {
            return;
        }

        progressDialog.setVisible(false);
        progressDialog.dispose();

        // Stored failures take priority, so the error dialog is shown instead of the
        // acknowledgement.
        if (this.error != null) {
            this.log.error(this.error.getMessage(), this.error);
            ExceptionRenderer.display(this.error);
            return;
        }

        try {
            // A cancelled run stops quietly; get() would throw for it.
            if (isCancelled()) {
                return;
            }
            get();
            if (!isCancelled()) {
                Dialogs.ack();
            }
        } catch (Exception e) {
            this.log.error(e.getMessage(), e);
            ExceptionRenderer.display(e);
        }

    }

}
