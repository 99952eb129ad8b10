/*
 * Asks the user for a target file and format while it is being constructed, then runs the matching
 * caller-supplied export callback on a SwingWorker background thread. When that work ends, done()
 * removes the wait spinner and calls get() to rethrow any export failure, which is logged and
 * shown to the user. On success it offers to open the written file. If the file dialog is
 * dismissed, file stays null, so nothing is exported and no confirmation appears.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class ExportToEcxelCsvAction extends SwingWorker<Void, Void> {

	/** Logger */
	private Logger log = Logger.getLogger(getClass());

	/** Localizer */
	private Localizer i18n = Context.getBean(Localizer.class);

	/** The spinner that traps user interaction */
	private SpinningDialWaitIndicator waiter;

	/** The designated writable file */
	private File file;

	/** Is this excel export? */
	private boolean isExcel;

	/** The Excel action */
	private ExportToFileAction excelAction;

	/** The CSV action */
	private ExportToFileAction csvAction;

	/**
	 * Generic return callback
	 */
	public interface ExportToFileAction {
		/**
		 * Receives the chosen file; anything thrown here reaches done() through get().
		 */
		void handle(File file) throws Exception;
	}

	/**
	 * Export to file dispatcher that gives the caller the opportunity to decide on the concrete action to take
	 * @param suggestedFileName
	 * @param excelAction
	 * @param csvAction
	 */
	public ExportToEcxelCsvAction(String suggestedFileName, ExportToFileAction excelAction, ExportToFileAction csvAction) {
		this.excelAction = excelAction;
		this.csvAction = csvAction;
		waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
		List<Pair<String, String>> options = Lists.newArrayList();
		options.add(new Pair<String, String>(Context.getLocalizer().getString(
		        "Analysis.common.message.excelFiles"), "xlsx"));
		options.add(new Pair<String, String>(Context.getLocalizer().getString(
		        "Analysis.common.message.fileTypes"), "csv"));
		Pair<File, String> pair = Dialogs.chooseWritableFileForOutput(
		        options,
		        suggestedFileName, true);
		// A dismissed dialog leaves file null and isExcel false.
		if (pair == null)
			return;
		// The format comes from the chosen option's extension, e.g. "csv" gives false, so
		// csvAction runs.
		isExcel = "xlsx".equals(pair.getSecond());
		file = pair.getFirst();
	}

	@Override
	protected Void doInBackground() throws Exception {
		// Skips both callbacks when the user cancelled the file choice.
		if (file == null)
			return null;
		if (isExcel) {
			excelAction.handle(file);
		}
		else {
			csvAction.handle(file);
		}
		return null;
	}

	@Override
	protected void done() {
		try {
			// The spinner is removed before get(), so it also disappears when the export failed.
			waiter.setVisible(false);
			waiter.dispose();
			get();
			// A null file means nothing was written, so there is nothing to open.
			if (file != null) {
				int res = OptionPane.showConfirmDialog(Context.getMainWindow(),
				        String.format(i18n.getString("ExportToExcelCommand.message.exportDone"),
				                i18n.denum(Perspective.EVENTLOG),
				                        file.getAbsolutePath()), Context.getLocalizer().getString("msg.common.CONFIRM"),
				        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (res == JOptionPane.YES_OPTION) {
					Helper.openExcelFile(file);
				}
			}
		}
		catch (Exception e) {
			// Catches the ExecutionException from get() that wraps a callback failure, as well as
			// any error raised while showing or opening.
			log.error(e.getMessage(), e);
			Helper.displayException(e);
		}
	}
}
