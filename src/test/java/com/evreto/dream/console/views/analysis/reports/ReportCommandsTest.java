package com.evreto.dream.console.views.analysis.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag.Key;
import com.evreto.commons.types.Rate;
import com.evreto.commons.types.ReportType;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.Report;
import com.evreto.server.core.ReportManager;
import com.evreto.server.reports.model.ReportColumnType;
import com.evreto.server.reports.model.ReportModel;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reports of North Field's seeded runs and water, built and exported as the reports view does,
 * against the server stand-in.
 */
public class ReportCommandsTest {

	private static final ID NORTH_FIELD = new ID(1001);
	private static TimeRange lastDay;

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
		assertTrue(ConsoleSession.isLoaded());
		lastDay = new TimeRange(System.currentTimeMillis() - 86400000L, System.currentTimeMillis());
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	private static Report save(String name, ReportType type, Key... flags) throws Exception {
		Report report = Report.newReport(NORTH_FIELD);
		report.setName(name);
		report.setType(type);
		for (Key flag : flags)
			report.getParams().setBoolean(flag, true);
		if (type == ReportType.CONSUMPTIONS) {
			report.getParams().setObject(Key.objectType, ObjectType.VALVE);
			report.getParams().setObject(Key.rate, Rate.Hourly);
		}
		Context.getBean(ReportManager.class).update(report);
		return report;
	}

	/** As ExecuteCommand builds the model and the workspace shows it in a panel. */
	private static ReportDataModel build(Report report) throws Exception {
		ReportModel data = Context.getBean(ReportManager.class).generate(Context.getSid(), report.getId(),
				ReportUtils.getInterval(lastDay), Locale.getDefault().toString());
		ReportDataModel[] model = new ReportDataModel[1];
		SwingUtilities.invokeAndWait(() -> {
			model[0] = new ReportDataModel(data, lastDay);
			new ReportPanel(model[0], report.getName(), null);
		});
		return model[0];
	}

	@Test
	public void irrigationLogsAndConsumptionsBuildWithTheirTotals() throws Exception {
		ReportDataModel summary = build(save("runs", ReportType.ILOG, Key.totals, Key.planned, Key.reasons));
		// Program 1's run, its program total and the report total
		assertEquals(3, summary.getRowCount());
		assertEquals("00001:00:00", summary.getValueAt(0, summary.getColumnNumber(ReportColumnType.DURATION_PLAN, 0)));
		assertEquals(18.25f, summary.getValueAt(2, summary.getColumnNumber(ReportColumnType.WATER_ACT, 0)));

		ReportDataModel cycles = build(save("valves", ReportType.ILOG, Key.totals, Key.cycleDetails));
		assertEquals("Valve 1.2", cycles.getValueAt(1, cycles.getColumnNumber(ReportColumnType.SVALVE, 0)));

		ReportDataModel water = build(save("water", ReportType.CONSUMPTIONS, Key.totals));
		assertNotEquals(-1, water.getColumnNumber(ReportColumnType.T1, 0));
		assertEquals(18.25f, water.getValueAt(water.getRowCount() - 1, water.getColumnNumber(ReportColumnType.WATER, 0)));
	}

	@Test
	public void exportSavesAWorkbookOfTheReport() throws Exception {
		Report report = save("export", ReportType.ILOG, Key.cycleDetails);
		File file = new File(Files.createTempDirectory("export").toFile(), "runs.xls");
		ReportCommands.ExportReportCommand[] command = new ReportCommands.ExportReportCommand[1];
		SwingUtilities.invokeLater(() -> command[0] = new ReportCommands.ExportReportCommand(report, lastDay, new JPanel()));
		ConsoleSession.answer(JFileChooser.class, chooser -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> command[0].execute());
		// the export's closing question: not opened
		ConsoleSession.answer(JOptionPane.class, pane -> pane.setValue(JOptionPane.NO_OPTION));
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
			Sheet sheet = workbook.getSheetAt(0);
			assertEquals("SVALVE", sheet.getRow(2).getCell(3).getStringCellValue());
			assertEquals("Valve 1.2", sheet.getRow(4).getCell(3).getStringCellValue());
		}
	}
}
