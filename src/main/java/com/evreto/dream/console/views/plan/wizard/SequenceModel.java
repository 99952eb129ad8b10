/*
 * A one-row table model over the program's sequence of units. It shows one column per unit plus an
 * extra empty column at the end. Edits act in place on the list obtained from
 * program.getSequence() when the model was built. Each edit marks the program RESTRUCTURED and
 * fires a table event, and every edit except clear also calls program.reindex().
 */
package com.evreto.dream.console.views.plan.wizard;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.server.core.FieldFactory;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SequenceModel extends AbstractTableModel implements StyleModel {

	private Program program;
	private List<SequenceUnit> sequence;
	private CellStyles styles;

	private FieldFactory fieldFactory;
	
	public SequenceModel(Program program) {
		super();
		this.fieldFactory = Context.getBean(FieldFactory.class);
		this.program = program;
		this.sequence = program.getSequence();
		styles = Context.getBean(CellStyles.class);
	}

  @Override
  public int getColumnCount() {
    // The extra column is an empty trailing slot. With 3 units there are 4 columns, and column 3
    // has no unit, a null value and the UNKNOWN style.
    return sequence.size() + 1;
  }

  @Override
  public int getRowCount() {
    return 1;
  }


	@Override
	public Object getValueAt(int row, int col) {
		SequenceUnit unit = getUnit(row, col);
		if (unit == null)
			return null;
		return " " + unit.toString() + " ";
	}

	/**
	 * Ignores row because the table has a single row. Returns null for the trailing slot.
	 */
	public SequenceUnit getUnit(int row, int col) {
		if (col >= sequence.size())
			return null;

		return sequence.get(col);
	}

	/**
	 * Builds a unit holding one SequenceValve per given valve. Each valve gets fields keyed by the
	 * program's idd index and a running valve index 0, 1, 2 and so on. A position inside the list
	 * replaces the unit there, such as a placeholder, while the trailing slot or beyond appends.
	 */
	public void addUnit(int position, SequenceUnitType type, List<Valve> valves) {
		SequenceUnit unit = new SequenceUnit(program);
		unit.setType(type);
		int valveIndex = 0;
		for (Valve valve :  valves) {
			SequenceValve sv = new SequenceValve(program, unit, valve);
			sv.setFields(fieldFactory.createSequenceFields(program.getId().getIddIndex(), valveIndex++));
			sv.syncWaterSource();
			unit.addValve(sv);
		}
		unit.setDefaultDosageModes();
		
		if (position < sequence.size())
			sequence.set(position, unit);
		else
			sequence.add(unit);

		program.setModification(Modification.RESTRUCTURED);
		program.reindex();
		fireTableStructureChanged();
	}
	
	/**
	 * Builds the unit from the group and sets fields only on its first valve, using valve index 0.
	 * The group's unit must have at least one valve, or get(0) throws.
	 */
	public void addUnit(int position, ValveGroup group) {
		SequenceUnit unit =  new SequenceUnit(program, group);

		unit.getValves().get(0).setFields(fieldFactory.createSequenceFields(program.getId().getIddIndex(), 0));
		unit.getValves().get(0).syncWaterSource();
		unit.setDefaultDosageModes();

		if (position < sequence.size())
			sequence.set(position, unit);
		else
			sequence.add(unit);

		program.setModification(Modification.RESTRUCTURED);
		program.reindex();
		fireTableStructureChanged();
	}

	/**
	 * Swaps the unit at position with the one at position + delta; for example, position 2 with
	 * delta -1 swaps columns 1 and 2. An out-of-range source or target does nothing. A data event
	 * is enough because the column count does not change.
	 */
	public void repositionUnit(int position, int delta) {
		if (position >= sequence.size())
			return;

		if (position + delta >= sequence.size() || position + delta < 0)
			return;

		SequenceUnit unit1 = sequence.get(position);
		SequenceUnit unit2 = sequence.get(position + delta);
		sequence.set(position+delta, unit1);
		sequence.set(position, unit2);

		program.setModification(Modification.RESTRUCTURED);
		program.reindex();
		fireTableDataChanged();
	}

	public void removeUnits(int[] positions) {
		if (sequence.isEmpty())
			return;

		List<Integer> indices = Lists.newArrayList();
		for (int i : positions)
			indices.add(i);

		// Remove from the highest index down so earlier removals don't shift later ones
		Collections.sort(indices, Collections.reverseOrder());
		for (int i : indices)
			sequence.remove(i);
		
		program.setModification(Modification.RESTRUCTURED);
		program.reindex();
		fireTableStructureChanged();
	}

	/**
	 * Unlike the other edits, clearing does not call reindex.
	 */
	public void clear() {
		if (sequence.isEmpty())
			return;

		sequence.clear();
		program.setModification(Modification.RESTRUCTURED);
		fireTableStructureChanged();
	}
	
	/**
	 * Inserts an untyped unit and shifts later units right. Position must lie between 0 and the
	 * sequence size, or List.add throws.
	 */
	public void insertPlaceholder(int position) {
		sequence.add(position, new SequenceUnit(program));
		program.setModification(Modification.RESTRUCTURED);
		program.reindex();
	  fireTableStructureChanged();
	}
	
  @Override
  public CellStyle getCellStyleAt(int row, int col) {
  	SequenceUnit unit = getUnit(row, col);
  	if (unit == null)
  		return styles.getStyle(SequenceUnitType.UNKNOWN);
  	else
  		return styles.getStyle(unit.getType());
  }

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

}
