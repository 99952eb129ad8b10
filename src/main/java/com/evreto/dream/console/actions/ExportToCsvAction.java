package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.ObservationsModel;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.data.Observations;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.table.TableModel;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Exports table rows to a CSV file the user picks: one table model, or the rows of several
 * observation sets one after the other under one header. Once written, the user may open it.
 */
public class ExportToCsvAction extends SwingWorker<Void, Void> {

	private Logger log = Logger.getLogger(getClass());
	private Localizer i18n = Context.getLocalizer();
	private List<TableModel> models = Lists.newArrayList();
	private File file;
	private SpinningDialWaitIndicator waiter;

	public ExportToCsvAction(TableModel model, String fileName) {
		init(null, Lists.newArrayList(model), fileName);
	}

	public ExportToCsvAction(Component parent, List<Observations> results, String fileName) {
		init(parent, toModels(results), fileName);
	}

	private void init(Component parent, List<TableModel> models, String fileName) {
		this.models = models;
		file = Dialogs.chooseWritableFileForOutput("CSV files", "csv", fileName, true);
		// A cancelled chooser leaves file null; nothing is written then.
		if (file == null) {
			return;
		}
		if (parent instanceof RootPaneContainer) {
			waiter = new SpinningDialWaitIndicator((JComponent) ((RootPaneContainer) parent).getContentPane());
		} else if (parent instanceof JComponent) {
			waiter = new SpinningDialWaitIndicator((JComponent) parent);
		} else {
			waiter = new SpinningDialWaitIndicator((JFrame) Context.getMainWindow());
		}
	}

	private static List<TableModel> toModels(List<Observations> results) {
		List<TableModel> models = Lists.newArrayList();
		for (Observations dataset : results) {
			models.add(new ObservationsModel(dataset, Context.getCurrentTarget()));
		}
		return models;
	}

	@Override
	protected Void doInBackground() throws Exception {
		if (file == null || models.isEmpty()) {
			return null;
		}
		log.info(String.format("exporting to %s", file));
		StringBuilder sb = new StringBuilder();
		// byte order mark, so Excel reads the file as UTF-8
		sb.append('\ufeff');
		try (CSVPrinter printer = new CSVPrinter(sb, CSVFormat.EXCEL)) {
			TableModel first = models.get(0);
			for (int col = 0; col < first.getColumnCount(); col++) {
				printer.print(first.getColumnName(col));
			}
			printer.println();
			for (TableModel model : models) {
				for (int row = 0; row < model.getRowCount(); row++) {
					for (int col = 0; col < model.getColumnCount(); col++) {
						Object value = model.getValueAt(row, col);
						printer.print(value == null ? "" : value.toString());
					}
					printer.println();
				}
			}
		}
		FileUtils.write(file, sb.toString(), "UTF-8");
		return null;
	}

	@Override
	protected void done() {
		if (file == null) {
			return;
		}
		waiter.setVisible(false);
		waiter.dispose();
		try {
			get();
			if (models.isEmpty()) {
				return;
			}
			log.info("export done");
			if (OptionPane.showConfirmDialog(Context.getMainWindow(),
					String.format(i18n.getString("msg.common.exportDone"), file.getAbsolutePath()),
					i18n.getString("msg.common.CONFIRM"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				Helper.openExcelFile(file);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
		}
	}
}
