package com.evreto.dream.console.views.analysis.reports;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

public class HssfTableUtilsCustomTest {

	@Test
	public void writesHeaderAndCellsAndAppendsSheets() throws Exception {
		JTable table = new JTable(new DefaultTableModel(new Object[][] { { "Valve 1", 12.5f }, { "Valve 2", null } },
				new Object[] { "Name", "Flow" }));
		File file = File.createTempFile("report", ".xls");
		file.deleteOnExit();
		HssfTableUtilsCustom.ContextSensitiveCellValueConverter converter = new HssfTableUtilsCustom.ContextSensitiveCellValueConverter();

		HssfTableUtilsCustom.export(table, file.getAbsolutePath(), "Valves", false, true, converter);
		HssfTableUtilsCustom.export(table, file.getAbsolutePath(), "Valves", true, false, converter);

		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
			assertEquals(2, book.getNumberOfSheets());
			Sheet first = book.getSheet("Valves");
			assertEquals("Name", first.getRow(0).getCell(0).getStringCellValue());
			assertEquals("Valve 1", first.getRow(1).getCell(0).getStringCellValue());
			assertEquals(CellType.NUMERIC, first.getRow(1).getCell(1).getCellTypeEnum());
			assertEquals(12.5, first.getRow(1).getCell(1).getNumericCellValue(), 0.001);
			assertEquals(CellType.BLANK, first.getRow(2).getCell(1).getCellTypeEnum());
			// The second table went to its own sheet, without a header row.
			Sheet second = book.getSheet("Valves 2");
			assertEquals("Valve 1", second.getRow(0).getCell(0).getStringCellValue());
		}

		// Without append the file is replaced.
		HssfTableUtilsCustom.export(table, file.getAbsolutePath(), "Valves", false, true, converter);
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
			assertEquals(1, book.getNumberOfSheets());
		}
	}

	@Test(timeout = 10000)
	public void appendsSheetWithLongNameUnderANumberedName() throws Exception {
		JTable table = new JTable(new DefaultTableModel(new Object[][] { { "Valve 1" } }, new Object[] { "Name" }));
		File file = File.createTempFile("report", ".xls");
		file.deleteOnExit();
		HssfTableUtilsCustom.ContextSensitiveCellValueConverter converter = new HssfTableUtilsCustom.ContextSensitiveCellValueConverter();
		String name = "Consumptions of all valves in the north field";

		HssfTableUtilsCustom.export(table, file.getAbsolutePath(), name, false, true, converter);
		HssfTableUtilsCustom.export(table, file.getAbsolutePath(), name, true, true, converter);

		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
			assertEquals(2, book.getNumberOfSheets());
			assertEquals("Consumptions of all valves in 2", book.getSheetName(1));
		}
	}
}
