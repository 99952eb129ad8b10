/*
 * Writes a JTable to a spreadsheet file on a background worker. The constructor stores the table,
 * target file and report name, logs the request and creates a wait indicator on the main window.
 * doInBackground does the export through HssfTableUtilsCustom. done runs afterwards: it disposes
 * the indicator, rethrows any background failure through get(), and asks the user whether to open
 * the file.
 */
package com.evreto.dream.console.views.analysis.reports;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/** Exports the specified table to excel format
 * 
 */
public class ExportToExcelCommand extends SwingWorker<Void, Void>
{
    private File excelFile;
    private JTable table;
    private Logger log = Logger.getLogger(getClass().getName());
    private Localizer i18n = Context.getLocalizer();
    private SpinningDialWaitIndicator waiter;
    private String reportName;
    
    public ExportToExcelCommand(String reportName, JTable table, final File excelFile)
    {
        this.excelFile = excelFile;
        this.table = table;
        this.reportName = reportName;

        log.info(String.format("Exporting '%s' to '%s'", reportName, excelFile.getAbsolutePath()));
        
        // Wait indicator bound to the main window, which is cast to JFrame; done hides and
        // disposes it.
        waiter = new SpinningDialWaitIndicator((JFrame) Context.getMainWindow());
    }
    
    @Override
    protected Void doInBackground() throws Exception
    {
        // The sheet title is the localized default report name, and values go through the
        // context-sensitive converter; the two flags are passed as they stand.
        HssfTableUtilsCustom.export(
                table,
                excelFile.getAbsolutePath(),
                i18n.getString("ExportToExcelCommand.detaultReportName"),
                false,
                true,
                new HssfTableUtilsCustom.ContextSensitiveCellValueConverter());

        return null;
    }
    
    @Override
    protected void done()
    {
    	// The indicator is disposed inside the try, before get(), so it goes away whether or not
    	// the export failed.
    	try
        {
	    	waiter.setVisible(false);
	    	waiter.dispose();
	    	
	    	get();
	        // The bare get() just above rethrows any export failure, so this dialog appears only
	        // after a successful write; a failure goes to the catch, where it is logged and shown.
	        int res = OptionPane.showConfirmDialog(Context.getMainWindow(),
	                String.format(i18n.getString("ExportToExcelCommand.message.exportDone"),
	                        reportName, excelFile.getAbsolutePath()),
	                        Context.getLocalizer().getString("msg.common.CONFIRM"),
	                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	        log.info("export done");
	        // Only a Yes answer opens the written file.
	        if (res == JOptionPane.YES_OPTION)
	        {
	        	Helper.openExcelFile(excelFile);
	        }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            Helper.displayException(e);
        }
    }
}
