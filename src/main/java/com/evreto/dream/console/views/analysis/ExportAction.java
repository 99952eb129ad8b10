/*
 * Exports observation data for the given sensors and time range as a background task.
 * doInBackground asks the AnalysisFacade for transposed analog, digital and communication-error
 * observations of the current target. done() then removes the wait indicator and either reports
 * that there is no data or opens an ObservationsForm with the results. Any failure is logged and
 * shown to the user.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.jidesoft.range.TimeRange;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ObservationsForm;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.TObservation;

import java.util.List;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Background action for exporting the data
 */
class ExportAction extends SwingWorker<List<TObservation>, String> {
    private List<ID> sensors;
    private TimeRange range;
    private Logger log = Logger.getLogger(getClass().getName());
    private SpinningDialWaitIndicator waiter;

    public ExportAction(List<ID> sensors, TimeRange time) {
        this.sensors = sensors;
        this.range = time;
        // The indicator is tied to the main window; done() hides and disposes it before reading
        // the result, so it goes away on success and on failure alike.
        waiter = new SpinningDialWaitIndicator((JFrame) Context.getMainWindow());
    }

    @Override
    public List<TObservation> doInBackground() throws Exception {
        log.info("Exporting analysis data");
        AnalysisFacade analyzer = Context.getBean(AnalysisFacade.class);
        List<ObservationType> types = Lists.newArrayList();
        types.add(ObservationType.ANALOG);
        types.add(ObservationType.DIGITAL);
        types.add(ObservationType.COMM_RROR);
        // The range bounds are cast to long, which drops any fractional part. The query also
        // covers only the target that Context holds at run time.
        List<TObservation> results = analyzer.queryTransposedData((long) this.range.minimum(), (long) this.range.maximum(),
                Context.getCurrentTarget(), this.sensors, types);
        log.info(String.format("Transposed data query for %s in range %s resulted in %d datasets", sensors, AnalysisHelper.timeRange2String(range),
                results.size()));
        return results;
    }

    @Override
    protected void done() {
        try {
            waiter.setVisible(false);
            waiter.dispose();
            // get() rethrows a failure from doInBackground, wrapped in an ExecutionException. The
            // catch below logs and shows it.
            List<TObservation> results = get();
            // A null result ends quietly, while an empty list shows a message instead of an empty
            // form.
            if (results == null) {
                return;
            }
            if (results.size() == 0) {
                Dialogs.ack("ConsumptionSelectionPanel.message.export.nodata");
                return;
            }
            ObservationsForm form = new ObservationsForm(this.sensors, results);
            form.setVisible(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            Helper.displayException(e);
        }
    }
}
