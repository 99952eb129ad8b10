/*
 * Table model that lays out a device's lines as rows and their valves as columns, and keeps the
 * set of valve cells the user has chosen. Column 0 holds the line name and is marked as a header
 * column, so a JIDE table scroll pane shows it apart; columns 1 and up stand for each line's
 * valves in list order. Selections are stored as model (row, column) cells and shown through cell
 * styles; getSelectedValves turns them back into valve ID strings, and setSelectedValves loads a
 * list of IDs.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceImage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

class ValvesModel extends AbstractTableModel
implements MultiTableModel, StyleModel {
	
	/**
	 * With no image for the device the model is empty, with zero rows and one column.
	 */
	public ValvesModel(ID deviceID) {
		DeviceImage image = Context.getImage(deviceID);
		
		if (image != null)
			lines = Lists.newArrayList(image.getObjects(Line.class));
		else
			lines = Lists.newArrayList();
		
		for (Line line : lines) {
			int nofValves = line.getValves().size();
			if (nofValves > nofColumns)
				nofColumns = nofValves;
		}
		
		// Adds one column for the line names. Example: lines with 3 and 5 valves give 6 columns,
		// and the shorter line leaves its last two cells empty.
		nofColumns++;
		
		styles = Context.getBean(CellStyles.class);
		// Both styles are obtained through cloneStyle before being adjusted: the header is
		// left-aligned with the line icon, and the selection style uses the look-and-feel
		// selection background.
		headerStyle = styles.cloneStyle(styles.getRowHeaderStyle());
		selectionStyle = styles.cloneStyle(styles.getDefaultStyle());
		selectionStyle.setBackground(UIManager.getColor("Table.selectionBackground"));
		headerStyle.setHorizontalAlignment(SwingConstants.LEFT);
		headerStyle.setIcon(Context.getImages().getIconFor(ObjectType.LINE));
	}
	
	@Override
	public int getColumnCount() {
		return nofColumns;
	}

	@Override
	public int getRowCount() {
		return lines.size();
	}

	/**
	 * Takes a model column, so column 1 is a line's first valve; column 0, rows out of range and
	 * columns past that line's valve count give null.
	 */
	public Valve getValve(int row, int col) {
		int valveIndex = col-1;
		if (valveIndex < 0 || row < 0 || row >= lines.size())
			return null;
		if (lines.isEmpty())
			return null;
		List<Valve> valves = lines.get(row).getValves();
		if (valveIndex >= valves.size())
			return null;
		return valves.get(valveIndex);
	}
	
	/**
	 * Finds the row of the valve's line by ID; the column returned is the valve's own position,
	 * with no offset for the header column, and a position of -1 yields no cell for that line.
	 */
	public TableCell getValveCoordinates(Valve valve) {
		int linePosition = -1;
		for (Line line : lines) {
			linePosition++;
			if (!line.getId().equals(valve.getLine().getId()))
				continue;
			
			int valvePosition = valve.getPosition();
			if (valvePosition == -1)
				continue;
			return new TableCell(linePosition, valvePosition);
		}
		return null;
	}	
	
	@Override
	public Object getValueAt(int row, int col) {
		if (lines.isEmpty())
			return null;
		
		Line line = lines.get(row);
		if (col == 0)
			return Helper.id2dispay(line.getId(), true);
		
		List<Valve> valves = line.getValves();
		if (col-1 >= valves.size())
			return null;
		// Valve cells show their column number, so the n-th valve of every line reads n; cells
		// past a line's last valve show nothing.
		return col;
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		if (col == 0)
			return headerStyle;
		
		if (isValveSelected(row, col))
			return selectionStyle;
		
		return styles.getDefaultStyle();
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	// The first column (line names) is shown as the row header
	@Override
	public int getColumnType(int col) {
		return col==0 ? 1 : 0;
	}

	@Override
	public int getTableIndex(int columnIndex) {
		return 0;
	}

	@Override
	public Class<?> getCellClassAt(int row, int col) {
		return null;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		return null;
	}

	public void toggleValveSelection(int row, int col) {
		toggleValveSelection(row, col, true);
	}
	
	/**
	 * All-or-nothing: if any valve of the line is selected, the whole line is cleared; otherwise
	 * every valve is selected. Example: three valves with the second selected become none
	 * selected, and a second call selects all three.
	 */
	public void toggleLineSelection(int row) {
		if (row < 0 || row >= lines.size())
			return;
		Line line = lines.get(row);
		List<Valve> valves = line.getValves();
		boolean clearAll = false;
		for (int idx=0; idx<valves.size(); idx++) {
			TableCell cell = new TableCell(row, idx+1);
			if (selectedValves.contains(cell)) {
				clearAll = true;
				break;
			}
		}		
		
		for (int idx=0; idx<valves.size(); idx++) {
			TableCell cell = new TableCell(row, idx+1);
			if (clearAll)
				selectedValves.remove(cell);
			else
				selectedValves.add(cell);
		}
		fireTableDataChanged();
	}

	/**
	 * Flips each valve of the row on its own, so three valves with the second selected end with
	 * the first and third selected. The row must be a valid index.
	 */
	public void toggleLineSelection2(int row) {
		Line line = lines.get(row);
		List<Valve> valves = line.getValves();
		for (int idx=0; idx<valves.size(); idx++) {
			TableCell cell = new TableCell(row, idx+1);
			if (!selectedValves.remove(cell))
				selectedValves.add(cell);
		}
		fireTableDataChanged();
	}	
	
	public boolean isValveSelected(int row, int col) {
		return selectedValves.contains(new TableCell(row, col));
	}
	
	/**
	 * Each valve is looked up in the context and placed by getValveCoordinates; null IDs and
	 * valves missing from the image are skipped. The per-cell toggles fire no events, and one
	 * update is fired at the end. Because these are toggles, an ID listed twice ends unselected.
	 */
	public void setSelectedValves(List<ID> valves) {
		for (ID id : valves) {
			if (id == null)
				continue;
			Valve valve = (Valve)Context.getObject(id);
			if (valve == null) {
				log.warn(String.format("Valve '%s' is not present in the image", id));
				continue;
			}
			TableCell cell = getValveCoordinates(valve);
			if (cell != null)
				toggleValveSelection(cell.getRow(), cell.getColumn(), false);
		}
		fireTableDataChanged();
	}
	
	List<String> getSelectedValves() {
		List<String> valves = Lists.newArrayList();
		List<TableCell> cells = Lists.newArrayList();
		for (TableCell cell : selectedValves)
			cells.add(cell);
		
		// Sorting by row and then by column puts the result in line order, then in valve order
		// within each line, whatever order the set holds.
		Collections.sort(cells, new Comparator<TableCell>() {
			@Override
			public int compare(TableCell o1, TableCell o2) {
				if (o1.getRow() > o2.getRow())
					return 1;
				if (o1.getRow() < o2.getRow())
					return -1;
				if (o1.getColumn() > o2.getColumn())
					return 1;
				if (o1.getColumn() < o2.getColumn())
					return -1;
				return 0;
			}
		});
		
		for (TableCell cell : cells) {
			Valve valve = getValve(cell.getRow(), cell.getColumn());
			valves.add(IDUtils.toString(valve.getId()));
		}
		return valves;
	}

	/**
	 * The column comes from the main table, where column 0 is model column 1 because the header
	 * column is split off; hence the +1. Cells without a valve are ignored, such as col -1 from a
	 * point outside the table.
	 */
	private void toggleValveSelection(int row, int col, boolean fireUpdate) {
		TableCell cell = new TableCell(row, col+1);
		if (getValve(row, col+1) == null)
			return;
		
		if (!selectedValves.remove(cell))
			selectedValves.add(cell);
		if (fireUpdate)
			fireTableDataChanged();
	}
	
	private List<Line> lines;
	private int nofColumns;
	private CellStyles styles; 
	private CellStyle headerStyle;
	private CellStyle selectionStyle;
	/**
	 * Holds model columns (1-based valve positions), the form that isValveSelected and getValve
	 * expect.
	 */
	private Set<TableCell> selectedValves = Sets.newHashSet();
	private Logger log = Logger.getLogger(getClass());
}
