/*
 * Exports the current target's device objects to a formatted Excel sheet on a background thread.
 * The constructor asks for the output file on the calling thread, and only a chosen file sets
 * accepted; doInBackground and done check that flag first. export fills the shared styles map,
 * writes the header and one block of rows per object type, auto-sizes the columns and saves the
 * file. done hides the wait indicator, reports any failure and offers to open the result.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;

public class ExportNamesAction extends SwingWorker<Void, Void> {

	/**
	 * Body styles vary by column position and by whether the row closes its type group, which gets
	 * a medium bottom border.
	 */
	private enum StyleItem {
		HEADER_LEFT,HEADER,HEADER_RIGHT,
		LEFT,MID,RIGHT,
		LAST_LEFT,LAST_MID,LAST_RIGHT;
	}

	/**
	 * Filled by initStyles before any row is written, because writeHeader and setCellStyle read
	 * from it.
	 */
	private Map<StyleItem,CellStyle> styles = Maps.newHashMap();
	private SpinningDialWaitIndicator waiter;
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Stays false when the file dialog is cancelled, so waiter and file are never used while null.
	 */
	private boolean accepted;
	private File file;
	private Localizer i18n = Context.getBean(Localizer.class);

	/**
	 * Zero-based, so the header lands on the third row and the table starts in the second column.
	 */
	private static int START_ROW = 2;
	private static int START_COL = 1;
	private static float HEADER_HEIGHT = 19f;
	private static float ROW_HEIGHT = 16f;
	private static int HEADER_FONT_SIZE = 14;
	private static int FONT_SIZE = 11;
	/**
	 * Split into bytes in initStyles: 0x5b red, 0x9b green, 0xd5 blue.
	 */
	private static int HEADER_COLOR = 0x5b9bd5;


	public ExportNamesAction() {
		final Target target = Context.getTarget();
		file = Dialogs.chooseWritableFileForOutput(
				Context.getLocalizer().getString("Analysis.common.message.excelFiles"),
				"xls",
				String.format("names-%s%s", target.toString(),".xls"),
				true);
		// After a cancelled dialog, running the worker does nothing.
		if(file == null) {
			return;
		}
		log.info(String.format("Exporting names to %s", file));
		waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
		accepted = true;
	}

	@Override
	protected Void doInBackground() throws Exception {
		if(!accepted) {
			return null;
		}
		export(file);
		return null;
	}

	@Override
	protected void done() {
		if(!accepted) {
			return;
		}
		waiter.setVisible(false);
		waiter.dispose();

		// get() rethrows, wrapped, any exception from doInBackground, so a failed export ends in
		// the catch instead of the success dialog.
		try {
			get();

			log.info("export done");
			int res = OptionPane.showConfirmDialog(
					Context.getMainWindow(),
					String.format(i18n.getString("msg.common.exportDone"),file.getAbsolutePath()),
					Context.getLocalizer().getString("msg.common.CONFIRM"), 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE);

			// OK_OPTION and YES_OPTION are both 0, so answering Yes opens the file.
			if(res == JOptionPane.OK_OPTION) {
				Helper.openExcelFile(file);
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			Helper.displayException(e);
		} 
	}

	private void export(File file) throws IOException {
		final Workbook wb = new HSSFWorkbook();
		final Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(i18n.denum(Perspective.NAMES)));

		sheet.setDefaultRowHeightInPoints(ROW_HEIGHT);

		// Styles must exist before rows look them up, and packColumns runs after every row so the
		// widths fit the written text.
		initStyles(wb);
		writeHeader(sheet);
		writeTypes(sheet);

		packColumns(sheet);

		// The stream is closed in finally even if the write fails, and the IOException then
		// reaches done through get().
		FileOutputStream fileOut = new FileOutputStream(file);
		try {
			wb.write(fileOut);
		} finally {
			fileOut.close();
		}
	}


	private void writeHeader(final Sheet sheet){

		// The outer two of the four header cells use styles with a medium outside edge, which
		// frames the band.
		Row poiRow = sheet.createRow(START_ROW);
		int col = START_COL;

		Cell cell = poiRow.createCell(col++);
		cell.setCellValue(i18n.getString("common.OBJECT_TYPE"));
		cell.setCellStyle(styles.get(StyleItem.HEADER_LEFT));

		cell = poiRow.createCell(col++);
		cell.setCellValue(i18n.getString("common.LOC"));
		cell.setCellStyle(styles.get(StyleItem.HEADER));

		cell = poiRow.createCell(col++);
		cell.setCellValue(i18n.getString("common.ID"));
		cell.setCellStyle(styles.get(StyleItem.HEADER));

		cell = poiRow.createCell(col++);
		cell.setCellValue(i18n.getString("common.NAME"));
		cell.setCellStyle(styles.get(StyleItem.HEADER_RIGHT));

		poiRow.setHeightInPoints(HEADER_HEIGHT);
	}

	private void writeTypes(final Sheet sheet) {
		// Listed types and types with no objects are skipped, so every remaining type forms one
		// unbroken block of rows.
		for(ObjectType type : ObjectType.values()) {
			if(type != ObjectType.UNKNOWN &&
					type != ObjectType.WSPROG &&
					type != ObjectType.CROP &&
					type != ObjectType.PLOT && 
					type != ObjectType.SENSORSITE && 
					type != ObjectType.RTU &&
					type != ObjectType.BATTERY &&
					type != ObjectType.DAVIS &&
					type != ObjectType.RADIATIONSET &&
					type != ObjectType.ALARM) {
				// Copied into a list to get indexes for the first and last flags. Three objects
				// give (true,false), (false,false), (false,true); a single object is both first
				// and last.
				List<DeviceObject> objects = Lists.newArrayList(Context.getImage().getObjects(type));
				if(objects.size() == 0) {
					continue;
				}
				for(int idx=0; idx<objects.size();idx++) {
					DeviceObject object = objects.get(idx);
					writeObject(sheet,object,idx==0,idx==objects.size()-1);
				}
			}
		}
	}

	private void writeObject(final Sheet sheet,final DeviceObject object,boolean first,boolean last) {
		// Appends below the last row written, so the first object lands on row 3, directly under
		// the header.
		Row row = sheet.createRow(sheet.getLastRowNum()+1);
		int col = START_COL;
		Cell cell = row.createCell(col++);
		// Only the first row of a group shows the type name, so each block is labelled once.
		cell.setCellValue(first ? i18n.denum(object.getId().getType()) : "");
		setCellStyle(cell, true, false, last);

		cell = row.createCell(col++);
		cell.setCellValue(object.isSite() ? "" : i18n.getLocation(object));
		setCellStyle(cell, false, false, last);

		cell = row.createCell(col++);
		cell.setCellValue(NamesModel.makeId(object).toString());
		setCellStyle(cell, false, false, last);

		cell = row.createCell(col++);
		cell.setCellValue(object.getName());
		setCellStyle(cell, false, true, last);
	}

	/**
	 * right is tested before left, so it wins if both are set; writeObject never sets both.
	 */
	private void setCellStyle(final Cell cell, boolean left,boolean right,boolean last) {
		if(last) {
			if(right) {
				cell.setCellStyle(styles.get(StyleItem.LAST_RIGHT));
			} 
			else if(left){
				cell.setCellStyle(styles.get(StyleItem.LAST_LEFT));
			}
			else {
				cell.setCellStyle(styles.get(StyleItem.LAST_MID));
			}
		} else {
			if(right) {
				cell.setCellStyle(styles.get(StyleItem.RIGHT));
			}
			else if(left){
				cell.setCellStyle(styles.get(StyleItem.LEFT));
			}
			else {
				cell.setCellStyle(styles.get(StyleItem.MID));
			}			
		}
	}

	private void packColumns(final Sheet sheet) {
		// Covers columns 1 to 4, the ones written; true makes the sizing take merged cells into
		// account.
		for (int columnIndex = START_COL;columnIndex < (START_COL+4); columnIndex++) {
			sheet.autoSizeColumn(columnIndex,true);
		}		
	}

	private void initStyles(Workbook wb) {
		Font headerFont = wb.createFont();
		headerFont.setFontHeightInPoints((short) HEADER_FONT_SIZE);
		headerFont.setColor((short) 9);
		// The cast holds because export always passes an HSSFWorkbook; index 26 is recoloured and
		// then used as the header fill.
		HSSFPalette palette = ((HSSFWorkbook) wb).getCustomPalette();
		palette.setColorAtIndex((short) 26,
						   (byte) ((HEADER_COLOR >> 16) & 0xFF),  // RGB red (0-255)
						   (byte) ((HEADER_COLOR >>  8) & 0xFF),  // RGB green
						   (byte) ((HEADER_COLOR >>  0) & 0xFF));

		styles.put(StyleItem.HEADER_LEFT,createHeaderStyle(wb,headerFont,(short) 26,true,false));
		styles.put(StyleItem.HEADER,createHeaderStyle(wb,headerFont,(short) 26,false,false));
		styles.put(StyleItem.HEADER_RIGHT,createHeaderStyle(wb,headerFont,(short) 26,false,true));

		Font font = wb.createFont();
		font.setFontHeightInPoints((short) FONT_SIZE);
		styles.put(StyleItem.LEFT,createStyle(wb,font,true,false,false));
		styles.put(StyleItem.MID,createStyle(wb,font,false,false,false));
		styles.put(StyleItem.RIGHT,createStyle(wb,font,false,true,false));
		styles.put(StyleItem.LAST_LEFT,createStyle(wb,font,true,false,true));
		styles.put(StyleItem.LAST_MID,createStyle(wb,font,false,false,true));
		styles.put(StyleItem.LAST_RIGHT,createStyle(wb,font,false,true,true));
	}


	private CellStyle createHeaderStyle(Workbook wb,Font font,short colorIndex,boolean left,boolean right) {
		CellStyle style = wb.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		style.setFillForegroundColor(colorIndex);
		style.setFont(font);
		style.setBorderTop(CellStyle.BORDER_MEDIUM);
		style.setBorderBottom(CellStyle.BORDER_MEDIUM);
		if(left) {
			style.setBorderLeft(CellStyle.BORDER_MEDIUM);
			style.setBorderRight(CellStyle.BORDER_THIN);			
		}
		else if(right) {
			style.setBorderLeft(CellStyle.BORDER_THIN);
			style.setBorderRight(CellStyle.BORDER_MEDIUM);			
		}
		else {
			style.setBorderLeft(CellStyle.BORDER_THIN);
			style.setBorderRight(CellStyle.BORDER_THIN);			
		}
		return style;
	}

	/**
	 * When last is set, the bottom border is medium and closes the group's frame; the first and
	 * last columns get a medium outer side.
	 */
	private CellStyle createStyle(Workbook wb,Font font,boolean left,boolean right,boolean last) {
		CellStyle style = wb.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setFont(font);
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setBorderBottom(last ? CellStyle.BORDER_MEDIUM :CellStyle.BORDER_THIN);
		if(left) {
			style.setBorderLeft(CellStyle.BORDER_MEDIUM);
			style.setBorderRight(CellStyle.BORDER_THIN);			
		}
		else if(right) {
			style.setBorderLeft(CellStyle.BORDER_THIN);
			style.setBorderRight(CellStyle.BORDER_MEDIUM);			
		}
		else {
			style.setBorderLeft(CellStyle.BORDER_THIN);
			style.setBorderRight(CellStyle.BORDER_THIN);			
		}
		return style;		
	}
}
