package com.evreto.dream.console.views.analysis.reports;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Writes a table, as the user sees it (column order, sorting), to a sheet of an Excel (.xls)
 * file. Several tables go to one file as separate sheets by appending.
 */
public class HssfTableUtilsCustom {

	/**
	 * @param append add the sheet to the file if it exists, instead of replacing the file
	 * @param exportHeader write the column names as the first row
	 */
	public static void export(JTable table, String fileName, String sheetName, boolean append, boolean exportHeader,
			ContextSensitiveCellValueConverter converter) throws IOException {
		File file = new File(fileName);
		HSSFWorkbook workbook;
		if (append && file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				workbook = new HSSFWorkbook(in);
			}
		} else {
			workbook = new HSSFWorkbook();
		}

		String name = WorkbookUtil.createSafeSheetName(sheetName);
		// A name already taken gets a number, since sheet names must be unique.
		for (int n = 2; workbook.getSheet(name) != null; n++) {
			String base = WorkbookUtil.createSafeSheetName(sheetName);
			name = base.substring(0, Math.min(base.length(), 31 - (" " + n).length())) + " " + n;
		}
		Sheet sheet = workbook.createSheet(name);
		CellStyle dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm"));

		int rowIndex = 0;
		if (exportHeader) {
			Row header = sheet.createRow(rowIndex++);
			for (int col = 0; col < table.getColumnCount(); col++) {
				header.createCell(col).setCellValue(table.getColumnName(col));
			}
		}
		for (int row = 0; row < table.getRowCount(); row++) {
			Row sheetRow = sheet.createRow(rowIndex++);
			for (int col = 0; col < table.getColumnCount(); col++) {
				Object value = converter.convert(table, table.getValueAt(row, col), row, col);
				Cell cell = sheetRow.createCell(col);
				if (value instanceof Number) {
					cell.setCellValue(((Number) value).doubleValue());
				} else if (value instanceof Boolean) {
					cell.setCellValue((Boolean) value);
				} else if (value instanceof Date) {
					cell.setCellValue((Date) value);
					cell.setCellStyle(dateStyle);
				} else if (value != null) {
					cell.setCellValue(value.toString());
				}
			}
		}

		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		workbook.close();
	}

	/**
	 * Keeps numbers, booleans and dates as they are, so the sheet can compute with them, and turns
	 * any other value into the text the table shows, through the converter its model names for the
	 * cell.
	 */
	public static class ContextSensitiveCellValueConverter {

		public Object convert(JTable table, Object value, int row, int column) {
			if (value == null || value instanceof Number || value instanceof Boolean || value instanceof Date) {
				return value;
			}
			int modelRow = table.convertRowIndexToModel(row);
			int modelColumn = table.convertColumnIndexToModel(column);
			TableModel actual = TableModelWrapperUtils.getActualTableModel(table.getModel());
			if (actual instanceof ContextSensitiveTableModel) {
				int actualRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), modelRow);
				ContextSensitiveTableModel model = (ContextSensitiveTableModel) actual;
				ConverterContext context = model.getConverterContextAt(actualRow, modelColumn);
				Class<?> type = model.getCellClassAt(actualRow, modelColumn);
				return ObjectConverterManager.toString(value, type != null ? type : value.getClass(), context);
			}
			return ObjectConverterManager.toString(value);
		}
	}
}
