/*
 * Groups the background commands for server reports: list, save, delete, run and export. Each is a
 * SwingWorker. Its constructor makes a wait indicator on the given parent and logs the action,
 * doInBackground makes the ReportManager call off the event thread, and done disposes the
 * indicator, calls get() to surface any failure, then delivers the result. Results go to a
 * CommandCallback or, for execution, to the ReportWorkspace. Any exception is logged and shown to
 * the user instead of reaching the callback.
 */
package com.evreto.dream.console.views.analysis.reports;

import com.jidesoft.range.TimeRange;
import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.server.core.Report;
import com.evreto.server.core.ReportManager;
import com.evreto.server.reports.model.ReportModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.joda.time.Interval;

/** Commands that execute in the background thread and are related to server reporting such 
 * as generate, load, save, delete and export a server report
 */
public class ReportCommands
{
    /** Callback interface used by each command to notify 
     * the task of its completion.
     *
     * @param <T> type of the completion value
     */
    public static interface CommandCallback<T>
    {
        /** Called by each command to notify the task
         *  of its completion
         *  @param value result of the command, may be null
        */
        void commandComplete(T value);
        
    }
    /** Load list of reports defined on the server for the 
     * user's selectable targets from the remote server
     *  
     * @see Report
     */
    public static class LoadReportsCommand extends SwingWorker<List<Report>, Void>
    {
        /**
         * Receives the loaded list once the background call succeeds.
         */
        private CommandCallback<List<Report>> callback;
        private SpinningDialWaitIndicator waiter;
        private Logger log = Logger.getLogger(getClass().getName());
        
        public LoadReportsCommand(JComponent parent, CommandCallback<List<Report>> callback)
        {
            this.callback = callback;

            waiter = new SpinningDialWaitIndicator(parent);
            
            log.info(String.format("loading all reports"));
        }
        
        @Override
        protected List<Report> doInBackground() throws Exception
        {
            ReportManager service = Context.getBean(ReportManager.class);
            // The session id and the user's selectable target ids limit which reports the server
            // returns.
            return service.listTargetReports(Context.getSid(), Context.getUserContext().getSelectableTargetsIds());
        }
        
        @Override
        protected void done()
        {
            waiter.setVisible(false);
            waiter.dispose();
            try
            {
                // get() rethrows a server failure, so the callback runs only on success.
                List<Report> reports = get();
                callback.commandComplete(reports);
                log.info(String.format("loaded '%d' reports", reports.size()));
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
                Helper.displayException(e);
            }
        }
    }
    /** Save the specified report to the remote server 
     * @see Report
     */
    public static class SaveReportCommand extends SwingWorker<Report, Void>
    {
        private SpinningDialWaitIndicator waiter;
        private CommandCallback<Void> callback;
        private Logger log = Logger.getLogger(getClass().getName());
        private Report report;
        
        public SaveReportCommand(JComponent parent,
                                 Report report,
                                 CommandCallback<Void> callback)
        {
            this.callback = callback;
            this.report = report;

            waiter = new SpinningDialWaitIndicator(parent);
            
            log.info(String.format("saving report '%s'", report.getName()));            
        }
        
        @Override
        protected Report doInBackground() throws Exception
        {
            ReportManager service = Context.getBean(ReportManager.class);
            // Nothing comes back from the update, so the worker's value is null.
            service.update(report);
            return null;
        }
        
        @Override
        protected void done()
        {
            waiter.setVisible(false);
            waiter.dispose();
            try
            {
                get();
                // Called with null because saving produces no value; reaching this line means
                // get() raised nothing.
                callback.commandComplete(null);
                log.info(String.format("saved report '%s'", report.getName()));
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
                Helper.displayException(e);
            }
        }
    }

    /** Deletes the specified reports from the remote server*/
    public static class DeleteReportCommand extends SwingWorker<Report, Void>
    {
        private SpinningDialWaitIndicator waiter;
        private CommandCallback<Void> callback;
        private Logger log = Logger.getLogger(getClass().getName());
        private List<Report> reports;
        
        public DeleteReportCommand(JComponent parent,
                                   List<Report> reports,
                                   CommandCallback<Void> callback)
        {
            this.callback = callback;
            this.reports = reports;

            waiter = new SpinningDialWaitIndicator(parent);
            
            log.info(String.format("deleting reports '%s'", ReportUtils.getReportNames(reports)));            
        }
        
        @Override
        protected Report doInBackground() throws Exception
        {
            ReportManager service = Context.getBean(ReportManager.class);
            
            // Removes one report at a time in list order. If one removal throws, the rest are not
            // attempted, the ones already removed stay removed, and done shows the error.
            for (Report report : reports)
                service.remove(report.getId());
            
            return null;
        }
        
        @Override
        protected void done()
        {
            waiter.setVisible(false);
            waiter.dispose();
            try
            {
                get();
                callback.commandComplete(null);
                log.info(String.format("deleted reports '%s'", ReportUtils.getReportNames(reports)));            
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
                Helper.displayException(e);
            }
        }
    }
    /** Executes the specified report against the remote server with the 
     * specified time range and returns the data in a table model*/
    public static class ExecuteCommand extends SwingWorker<ReportDataModel, Void>
    {
        private Logger log = Logger.getLogger(getClass().getName());
        private TimeRange timeRange;
        private SpinningDialWaitIndicator waiter;
        private ReportWorkspace workspace;
        private List<Report> reports;
        private String reportId;
        
        public ExecuteCommand(TimeRange selectedTimeRange, List<Report> reports, 
                              ReportWorkspace workspace, 
                              JComponent parent, 
                              String reportId)
        {
            timeRange = selectedTimeRange;
            this.workspace = workspace;
            this.reports = reports;
            this.reportId = reportId;
            
            waiter = new SpinningDialWaitIndicator(parent);
            
            // The time range is formatted in the time zone taken from the reports.
            log.info(String.format("running reports '%s', timerange: %s", 
                                   ReportUtils.getReportNames(reports), 
                                   AnalysisHelper.timeRange2String(selectedTimeRange,
                                                                   ReportUtils.getTimeZone(reports))));
        }
        
        @Override
        protected ReportDataModel doInBackground() throws Exception
        {
            // Exactly one report goes to the single-report overload; any other count, including
            // zero, goes to the list overload.
            if (reports.size() == 1)
            {
                return buildModel(reports.get(0));
            }
            else
            {
                return buildModel(reports);
            }
        }
        
        @Override
        protected void done()
        {
            try
            {
                waiter.setVisible(false);
                waiter.dispose();
                
                ReportDataModel model = get();
                
                log.info(String.format("reports '%s' executed ok", ReportUtils.getReportNames(reports)));
                
                // Runs on the event thread, passing the model together with the report id and
                // reports it came from.
                workspace.addReport(model, reportId, reports);
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
                Helper.displayException(e);
            }
        }
        
        private ReportDataModel buildModel(List<Report> reports) throws Exception
        {
            throw new Exception("Not implemented");
        }
        
        private ReportDataModel buildModel(Report report) throws Exception
        {
            ReportManager service = Context.getBean(ReportManager.class);
            
            // The chart time range is converted to the interval type the service takes.
            Interval interval = ReportUtils.getInterval(timeRange);
                    
            // The JVM default locale is sent as a string, so the server builds the data for the
            // client's locale.
            ReportModel data = service.generate(Context.getSid(), report.getId(), interval, Locale.getDefault().toString());
    
            log.debug(String.format("model has %d rows", data.getRowList().size()));

            // Wraps the server rows together with the requested time range.
            return new ReportDataModel(data, timeRange);
        }
    }
    
    /** Exports the specified report from the server (gzipped stream) to an excel file */
    public static class ExportReportCommand extends SwingWorker<Void, Void>
    {
        private SpinningDialWaitIndicator waiter;
        private Logger log = Logger.getLogger(getClass().getName());
        private Report report;
        private TimeRange timeRange;
        /**
         * False when the user cancels the file chooser. Both doInBackground and done then return
         * at once, which also keeps them off the waiter, since it is never created in that case.
         */
        private boolean accepted;
        private File file;
        private Localizer i18n = Context.getLocalizer();

        public ExportReportCommand(Report report, TimeRange timeRange, JComponent parent)
        {
            this.report = report;
            this.timeRange = timeRange;

            // The save dialog opens inside the constructor, on the calling thread, suggesting the
            // report name plus ".xls".
            this.file = Dialogs.chooseWritableFileForOutput(i18n.getString("Analysis.common.message.excelFiles"), "xls", report.getName()+".xls", true);
            
            // On cancel the constructor stops here, leaving accepted false, waiter null and
            // nothing logged.
            if (file == null)
                return;

            accepted = true;
            
            waiter = new SpinningDialWaitIndicator(parent);
            
            log.info(String.format("exporting report '%s'", report.getName()));
        }
        
        @Override
        protected Void doInBackground() throws Exception
        {
            if (!accepted)
                return null;
            
            ReportManager service = Context.getBean(ReportManager.class);
            
            Interval interval = ReportUtils.getInterval(timeRange);

            // The server sends the spreadsheet as a gzip stream; it is unzipped while being copied
            // to the file.
            InputStream in = service.exportReport(Context.getSid(), 
                                                  report.getId(), 
                                                  interval, 
                                                  Locale.getDefault().toString());
            
            GZIPInputStream zipin = null;
            FileOutputStream out = null;
            try
            {
                zipin = new GZIPInputStream(in);
                out = new FileOutputStream(file);
                IOUtils.copy(zipin, out);
                // Closing inside the try lets a failed flush or close reach get() in done. The
                // quiet closes in finally release the streams if an earlier step threw; they
                // ignore nulls and streams already closed.
                zipin.close();
                out.close();
            }
            finally
            {
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(zipin);
                IOUtils.closeQuietly(in);
            }

            return null;
        }
        
        @Override
        protected void done()
        {
            // Nothing was started after a cancelled chooser, so there is no indicator to dispose
            // and no dialog to show.
            if (!accepted)
                return;
            
            waiter.setVisible(false);
            waiter.dispose();
            try
            {
                get();
                log.info(String.format("exported report '%s'", report.getName()));
                
                // Uses the same confirmation text as the table export, filled with the report name
                // and the file path.
                int res = OptionPane.showConfirmDialog(Context.getMainWindow(),
                                                       String.format(i18n.getString("ExportToExcelCommand.message.exportDone"),
                                                                     report.getName(), file.getAbsolutePath()),
                                                       i18n.getString("msg.common.CONFIRM"),
                                                       JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (res == JOptionPane.YES_OPTION)
                {
                    Helper.openExcelFile(file);
                }
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
                Helper.displayException(e);
            }            
        }
    }
}
