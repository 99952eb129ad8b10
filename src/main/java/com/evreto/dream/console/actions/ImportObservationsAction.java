/*
 * Loads observations from a CSV file the user picks and stores them in the datalog in one call.
 * The constructor asks for confirmation and a file, and marks the action accepted only when both
 * are given. doInBackground parses every row on the worker thread, and done reports how many rows
 * were imported or shows the error.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.Datalog;
import com.evreto.server.core.data.Observation;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import javax.swing.JFrame;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.log4j.Logger;

public class ImportObservationsAction extends SwingWorker<Integer, Void> {

    private SpinningDialWaitIndicator waiter;

    private Logger                    log = Logger.getLogger(this.getClass());
    private boolean                   accepted;
    private File                      file;

    public ImportObservationsAction() {

        if (!Dialogs.confirm3(Context.getMainWindow(), "msg.common.CONFIRM8")) {
            return;
        }

        this.file = Dialogs.chooseFileForInput("CSV files", Lists.newArrayList("csv"));
        if (this.file == null) {
            return;
        }

        this.accepted = true;

        waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());

        log.info(String.format("Importing observations from %s", file));

    }

    @Override
    protected Integer doInBackground() throws Exception {

        if (!this.accepted) {
            return 0;
        }

        List<Observation> data = Lists.newArrayList();

        // Reads with the platform default charset and the Excel CSV dialect; every record is
        // loaded into memory, and the parser is closed before any row is converted.
        CSVParser parser = CSVParser.parse(this.file, Charset.defaultCharset(), CSVFormat.EXCEL);
        List<CSVRecord> records;
        try {
            records = parser.getRecords();
        } finally {
            parser.close();
        }

        // Column layout: 0 is the epoch-millisecond time, 1 the device ID string, 2 the object
        // part resolved against that device, 3 an ObservationType name and 4 a float value.
        for (CSVRecord csvRecord : records) {

            try {

                ID did = IDUtils.fromString(csvRecord.get(1));
                ID oid = IDUtils.makeID(did, csvRecord.get(2));

                Observation o = new Observation();

                o.setTime(Long.parseLong(csvRecord.get(0)));
                o.setDeviceID(did.toString());
                o.setObjectID(oid.toString());
                o.setType(ObservationType.valueOf(csvRecord.get(3)));
                o.setValue(Float.parseFloat(csvRecord.get(4)));

                data.add(o);

            } catch (Exception ignored) {
                // rows that cannot be parsed are skipped
            }

        }

        // Skips the datalog lookup and store when no row parsed.
        if (!data.isEmpty()) {
            Datalog datalog = Context.getBean(Datalog.class);
            datalog.storeObservations(data);
        }

        // Counts rows that parsed, which is the same as the number stored.
        return data.size();

    }

    @Override
    protected void done() {

        if (!this.accepted) {
            return;
        }

        waiter.setVisible(false);
        waiter.dispose();

        try {

            int imported = get();

            String message = String.format("imported %d observations", imported);

            log.info(message);
            OptionPane.showMessageDialog(Context.getMainWindow(), message);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            Helper.displayException(e);
        }

    }

}
