/*
 * Holds one status-table row as a program, one of its sequence units and a valve index into that
 * unit's valve list. The device and the valve are not stored but read on demand from the program
 * and the unit.
 */
package com.evreto.dream.console.views.status.irrigation;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;

public class StatusRow {
	private Program program;
	private SequenceUnit unit;
	private int valveIndex;
	
	public StatusRow(Program program, SequenceUnit unit) {
		// Rows built without an index point at the unit's first valve.
		this(program, unit, 0);
	}
	
	public StatusRow(Program program, SequenceUnit unit, int valveIndex) {
		this.program = program;
		this.unit = unit;
		this.valveIndex = valveIndex;
	}

	public Program getProgram() {
		return program;
	}
	
	public SequenceUnit getUnit() {
		return unit;
	}
	
	public SequenceValve getValve() {
		return unit.getValves().get(valveIndex);
	}

	public ID getTarget() {
		return program.getDeviceID();
	}
	
	public boolean isForProgram(ID pid) {
		// Returns false when the row has no program.
		return program != null ? program.getId().equals(pid) : false;
	}
}
