/*
 * Adapts one Program to a row of the program list, mapping each Columns constant to a localized
 * header, a cell value, an editing rule and a tooltip. The library flag marks a program held in
 * the library, whose state and radiation-state cells show the common.INLIB text instead. Several
 * values and editing rules depend on the program's cycling mode and on controller options checked
 * through Helper.
 */
package com.evreto.dream.console.views.plan.program;

import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.RadiationSet;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltips;

public class ProgramListEntry {

	private boolean library;
	private Program program;
	private static Localizer i18n = Context.getBean(Localizer.class);
	
	public ProgramListEntry(Program program, boolean library) {
		this.program = program;
		this.library = library;
	}
	
	public static String getColumnName(Columns column) {
		switch (column) {
		// DIRTY's header is a literal asterisk, while getValueAt returns null for it; constants
		// not listed give an empty header.
		case DIRTY: 	  return "*";
		case ID:          return i18n.getString("common.ID");
		case NAME:        return i18n.getString("common.NAME");
		case STATUS:      return i18n.getString("common.STATE");
		case PRIORITY:    return i18n.getString("common.PRIORITY");
		case COMPLETION:  return i18n.getString("common.COMPL");
		case SCHEDULE:    return i18n.getString("common.SCH");
		case CYCLES:      return i18n.getString("common.CYCLES");
		case CYCLES_LEFT: return i18n.getString("common.CYCLESL");
		case INTERVAL:    return i18n.getString("common.INTERVAL");
		case INTERVAL_LEFT: return i18n.getString("common.INTERVALL");
		case COND:        return i18n.getString("commons.CONDS");
		case RSET:        return i18n.denum(ObjectType.RADIATIONSET);
		case RSTATE: 	  return i18n.getString("common.RSTATE");
		case SEQUENCE:    return i18n.getString("common.SEQ");
		}
		return ""; 
	}

	public Object getValueAt(Columns column) {
		switch (column) {
		case ID: 		 return program.getId().getIddIndex();
		case NAME:	     return program.getName();
		case STATUS:  	 return library ? i18n.getString("common.INLIB") : program.getState();
		// Without the priority option the cell value is null.
		case PRIORITY: 	 return Helper.isOptionEnabled(IDD.DREAM_PRIORITY) ? program.getPriority() : null;
		case COMPLETION: return program.getCompletion();
		case SCHEDULE:   return Helper.humanizeSchedule(program);
		// The four cycle columns give null unless the cycling mode is regular.
		case CYCLES:     return program.getCyclingMode().isRegular() ? program.getCyclesPerStart() : null;
		case CYCLES_LEFT: return program.getCyclingMode().isRegular() ? program.getLeftCyclesPerStart() : null;
		case INTERVAL:	  return program.getCyclingMode().isRegular() ? program.getTimeBetweenCycles() : null;
		case INTERVAL_LEFT: return program.getCyclingMode().isRegular() ? program.getLeftBetweenCycles() : null;
		case COND:  	 return Helper.humanizeConditions(program);
		// Outside radiation mode this column gives 0 rather than null.
		case RSET:		 return program.getCyclingMode().isRadiation() ? program.getRadiationSet() : 0;
		case RSTATE:  	 return library ? i18n.getString("common.INLIB") : Helper.getRadiationStateString(program);
		case SEQUENCE:   return Helper.humanizeSequence(program);
		}
		return null;
	}
	
	/**
	 * Only the listed columns can be edited; ID, state, schedule, conditions and the rest always
	 * return false. RSET is editable in any cycling mode once the radiation option is on and the
	 * image contains RadiationSet objects.
	 */
	public boolean isEditable(Columns column) {
		switch (column) {
		case NAME:
		case COMPLETION:
			return true;
		case PRIORITY:
			return Helper.isOptionEnabled(IDD.DREAM_PRIORITY);
		case CYCLES:
		case CYCLES_LEFT:
		case INTERVAL:
		case INTERVAL_LEFT:
			return Helper.isOptionEnabled(IDD.DREAM_CYCLES) && program.getCyclingMode().isRegular();
		case RSET:
			return Helper.isOptionEnabled(IDD.DREAM_ACC_RADIATION_ENABLED) && Context.getImage().contains(RadiationSet.class);
		}
		return false;
	}
	
	public String getTooltip(int col) {
		// The column comes from a raw index; only RSTATE in radiation mode with a resolvable
		// radiation set gets a tooltip, and every other case gives null.
		Columns column = Columns.toColumns(col);
		if (column == Columns.RSTATE && program.getCyclingMode().isRadiation()) {
			RadiationSet rset = Helper.program2rset(program);
			if (rset != null) {
				return Tooltips.tooltips2html(Tooltips.getTooltips(rset, program));
			}
		}
		return null;
	}
	
	public Program getProgram() {
		return program;
	}
	
	public Modification getModification() {
		return program.getModification();
	}
}
