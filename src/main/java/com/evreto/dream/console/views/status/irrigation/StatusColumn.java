/*
 * Describes one column of the irrigation status table and derives each per-row aspect of a cell
 * from a StatusRow by switching on the column's Type: the displayed value, the ID of the model
 * object behind it, the header label, the tooltip and the cell style. For fertilizer columns, the
 * index chooses which fertilizer channel of the valve is read. The showNames flag changes only how
 * the valve column is shown. While a row's program is waiting, only the target, program and state
 * columns carry values; the others are blanked.
 */
package com.evreto.dream.console.views.status.irrigation;

import com.jidesoft.grid.CellStyle;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.EcphUnit;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.dream.console.views.plan.program.PlanningCategory;

public class StatusColumn {
	/**
	 * Constants come in LOCAL and CENTRAL pairs. LOCAL maps to a false flag and CENTRAL to a true
	 * flag in the Helper, ImageHelper and valve calls. EC and pH variants map to true and false in
	 * the second flag of the ecph getters.
	 */
	public enum Type {
		TARGET, PROGRAM, PSTATE, VALVE, VSTATE, FLOW_CURR, FLOW_NOM, FLOW_LEFT, LOCAL_FERT_FLOW, LOCAL_FERT_LEFT, LOCAL_PH_PLAN, LOCAL_PH_AVG, LOCAL_PH_ACTUAL, LOCAL_PH_SCALE, LOCAL_EC_PLAN, LOCAL_EC_AVG, LOCAL_EC_ACTUAL, LOCAL_EC_SCALE, CENTRAL_FERT_FLOW, CENTRAL_FERT_LEFT, CENTRAL_PH_PLAN, CENTRAL_PH_AVG, CENTRAL_PH_ACTUAL, CENTRAL_PH_SCALE, CENTRAL_EC_PLAN, CENTRAL_EC_AVG, CENTRAL_EC_ACTUAL, CENTRAL_EC_SCALE
	};

	private Type			type;
	/**
	 * Fertilizer channel passed to Helper.valve2fert and getFertLeft. It stays 0 when the
	 * one-argument constructor is used and is ignored by all other column types.
	 */
	private int				index;
	private Localizer		i18n	= Context.getBean(Localizer.class);
	private ImageHelper		imageHelper	= Context.getImageHelper();
	/**
	 * Defaults to false and is read only by the VALVE case of getValueFor.
	 */
	private boolean			showNames;
	private CellStyles		styles	= Context.getBean(CellStyles.class);


	public StatusColumn(Type type) {
		this.type = type;
	}

	public StatusColumn(Type type, int index) {
		this.type = type;
		this.index = index;
	}

	/**
	 * While the program waits, any column other than TARGET, PROGRAM or PSTATE returns an empty
	 * string rather than null. Outside the waiting state, getUnit and getValve are dereferenced
	 * without checks, so rows of non-waiting programs must carry both.
	 */
	public Object getValueFor(StatusRow row) {
		if (row.getProgram().getState().isWaiting()) {
			switch (type) {
			case TARGET:
				return Helper.id2name(row.getTarget());
			case PROGRAM:
				return Helper.id2indexDispay(row.getProgram().getId(), true);
			case PSTATE:
				// Returns the Program object itself rather than text, so the cell renderer decides
				// how the state is drawn.
				return row.getProgram();
			}

			return "";
		} else
			switch (type) {
			case TARGET:
				return Helper.id2name(row.getTarget());
			case PROGRAM:
				return Helper.id2indexDispay(row.getProgram().getId(), true);
			case PSTATE:
				return row.getProgram();
			// START_TOGETHER rows show their own valve, either by name or as the valve object.
			// Grouped units show the group. Otherwise a single-valve unit with showNames gives the
			// valve name, and every other case falls back to unit.toString(). For example, a
			// three-valve unit with showNames true still shows unit.toString().
			case VALVE: {
				SequenceUnit unit = row.getUnit();
				if (unit.getType() == SequenceUnitType.START_TOGETHER)
					return showNames ? row.getValve().getValve().getName() : row.getValve();
				if (unit.isGroupped())
					return showNames ? unit.getGroup().getName() : unit.getGroup().getDisplayString();
				return unit.getValves().size() == 1 && showNames ? row.getValve().getValve().getName() : unit.toString();
			}
			case VSTATE:
				return row.getValve().getState().toShortString();
			case FLOW_CURR:
				return row.getValve().getFlow();
			case FLOW_NOM:
				// A unit whose valves work together shows the unit's nominal flow, and any other
				// unit shows the nominal flow of this row's valve.
				if (row.getUnit().isWorkingTogether())
					return FloatConverter.toString(row.getUnit().getNominalFlow());
				else
					return FloatConverter.toString(row.getValve().getValve().getNominalFlow());
			case FLOW_LEFT:
				return Helper.left2string(row.getValve());
			case LOCAL_FERT_FLOW: {
				// If the valve has no fertilizer at this index, the break leads to the final
				// return null, leaving the cell empty.
				Fertilizer fert = Helper.valve2fert(row.getValve().getValve(), index, false);
				if (fert != null)
					return fert.getFlow();
				break;
			}
			case CENTRAL_FERT_FLOW: {
				Fertilizer fert = Helper.valve2fert(row.getValve().getValve(), index, true);
				if (fert != null)
					return fert.getFlow();
				break;
			}

			case LOCAL_FERT_LEFT: {
				return Helper.left2string(row.getValve().getFertLeft(index, false));
			}
			case CENTRAL_FERT_LEFT: {
				return Helper.left2string(row.getValve().getFertLeft(index, true));
			}
			// Each EC/pH case first checks that the valve has an ecph unit on the matching side
			// and returns null if not, so valves without one show empty cells. Only the getter
			// (planned, average, last or scaled) and the two flags differ between these cases.
			case LOCAL_EC_PLAN: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), false);
				return ecph ? row.getValve().getEcphPlanned(false, true) : null;
			}
			case LOCAL_PH_PLAN: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), false);
				return ecph ? row.getValve().getEcphPlanned(false, false) : null;
			}
			case CENTRAL_EC_PLAN: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), true);
				return ecph ? row.getValve().getEcphPlanned(true, true) : null;
			}
			case CENTRAL_PH_PLAN: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), true);
				return ecph ? row.getValve().getEcphPlanned(true, false) : null;
			}
			case LOCAL_EC_AVG: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), false);
				return ecph ? row.getValve().getEcphAvg(false, true) : null;
			}
			case LOCAL_PH_AVG: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), false);
				return ecph ? row.getValve().getEcphAvg(false, false) : null;
			}
			case CENTRAL_EC_AVG: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), true);
				return ecph ? row.getValve().getEcphAvg(true, true) : null;
			}
			case CENTRAL_PH_AVG: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), true);
				return ecph ? row.getValve().getEcphAvg(true, false) : null;
			}
			case LOCAL_EC_ACTUAL: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), false);
				return ecph ? row.getValve().getEcphLast(false, true) : null;
			}
			case LOCAL_PH_ACTUAL: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), false);
				return ecph ? row.getValve().getEcphLast(false, false) : null;
			}
			case CENTRAL_EC_ACTUAL: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), true);
				return ecph ? row.getValve().getEcphLast(true, true) : null;
			}
			case CENTRAL_PH_ACTUAL: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), true);
				return ecph ? row.getValve().getEcphLast(true, false) : null;
			}
			case LOCAL_EC_SCALE: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), false);
				return ecph ? row.getValve().getEcphScaled(false, true) : null;
			}
			case LOCAL_PH_SCALE: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), false);
				return ecph ? row.getValve().getEcphScaled(false, false) : null;
			}
			case CENTRAL_EC_SCALE: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), true);
				return ecph ? row.getValve().getEcphScaled(true, true) : null;
			}
			case CENTRAL_PH_SCALE: {
				boolean ecph = Helper.hasEcphUnit(row.getValve().getValve(), true);
				return ecph ? row.getValve().getEcphScaled(true, false) : null;
			}
			}
		// Reached by the fertilizer cases when no fertilizer exists at the index.
		return null;
	}

	/**
	 * The model object is found differently from getValueFor. Fertilizer columns resolve the
	 * Fertilizer through Helper.valve2fert with this column's index. EC/pH columns resolve the
	 * EcphUnit through imageHelper.valve2ecph, so all eight columns on one side return the same
	 * unit's ID. Both return null when nothing is found. Unlike getValueFor, this does not check
	 * whether the program is waiting.
	 */
	public ID getObjectFor(StatusRow row) {
		switch (type) {
		case TARGET:
			return row.getTarget();
		case PROGRAM:
		case PSTATE:
			return row.getProgram().getId();
		case VALVE:
		case VSTATE:
		case FLOW_CURR:
		case FLOW_NOM:
		case FLOW_LEFT:
			return row.getValve().getValve().getId();
		case LOCAL_FERT_FLOW:
		case LOCAL_FERT_LEFT: {
			Fertilizer fert = Helper.valve2fert(row.getValve().getValve(), index, false);
			return fert != null ? fert.getId() : null;
		}
		case CENTRAL_FERT_FLOW:
		case CENTRAL_FERT_LEFT: {
			Fertilizer fert = Helper.valve2fert(row.getValve().getValve(), index, true);
			return fert != null ? fert.getId() : null;
		}
		case LOCAL_EC_PLAN:
		case LOCAL_PH_PLAN:
		case LOCAL_EC_AVG:
		case LOCAL_PH_AVG:
		case LOCAL_EC_ACTUAL:
		case LOCAL_PH_ACTUAL:
		case LOCAL_EC_SCALE:
		case LOCAL_PH_SCALE: {
			EcphUnit ecph = imageHelper.valve2ecph(row.getValve().getValve(), false);
			return ecph != null ? ecph.getId() : null;
		}
		case CENTRAL_EC_PLAN:
		case CENTRAL_PH_PLAN:
		case CENTRAL_EC_AVG:
		case CENTRAL_PH_AVG:
		case CENTRAL_EC_ACTUAL:
		case CENTRAL_PH_ACTUAL:
		case CENTRAL_EC_SCALE:
		case CENTRAL_PH_SCALE: {
			EcphUnit ecph = imageHelper.valve2ecph(row.getValve().getValve(), true);
			return ecph != null ? ecph.getId() : null;
		}
		}
		return null;
	}

	/**
	 * The header label does not tell local from central, or EC from pH: for example, LOCAL_EC_PLAN
	 * and CENTRAL_PH_PLAN both read the "common.PLAN" text. PSTATE and VSTATE share "common.STATE"
	 * in the same way.
	 */
	public String getName() {
		switch (type) {
		case TARGET:
			return i18n.getString("common.TARGET"); //$NON-NLS-1$
		case PROGRAM:
			return i18n.denum(ObjectType.PROGRAM);
		case PSTATE:
			return i18n.getString("common.STATE"); //$NON-NLS-1$
		case VALVE:
			return i18n.denum(ObjectType.VALVE);
		case VSTATE:
			return i18n.getString("common.STATE"); //$NON-NLS-1$
		case FLOW_CURR:
			return i18n.getString("common.CURRENT"); //$NON-NLS-1$
		case FLOW_NOM:
			return i18n.getString("common.NOMINAL"); //$NON-NLS-1$
		case FLOW_LEFT:
			return i18n.getString("common.LEFT"); //$NON-NLS-1$
		case LOCAL_FERT_FLOW:
			return i18n.getString("common.FLOW"); //$NON-NLS-1$
		case CENTRAL_FERT_FLOW:
			return i18n.getString("common.FLOW"); //$NON-NLS-1$
		case LOCAL_FERT_LEFT:
			return i18n.getString("common.LEFT"); //$NON-NLS-1$
		case CENTRAL_FERT_LEFT:
			return i18n.getString("common.LEFT"); //$NON-NLS-1$
		case LOCAL_EC_PLAN:
		case LOCAL_PH_PLAN:
		case CENTRAL_EC_PLAN:
		case CENTRAL_PH_PLAN:
			return i18n.getString("common.PLAN"); //$NON-NLS-1$
		case LOCAL_EC_AVG:
		case LOCAL_PH_AVG:
		case CENTRAL_EC_AVG:
		case CENTRAL_PH_AVG:
			return i18n.getString("common.AVG"); //$NON-NLS-1$
		case LOCAL_EC_ACTUAL:
		case LOCAL_PH_ACTUAL:
		case CENTRAL_EC_ACTUAL:
		case CENTRAL_PH_ACTUAL:
			return i18n.getString("common.ACT"); //$NON-NLS-1$
		case LOCAL_EC_SCALE:
		case LOCAL_PH_SCALE:
		case CENTRAL_EC_SCALE:
		case CENTRAL_PH_SCALE:
			return i18n.getString("common.SCALE"); //$NON-NLS-1$
		default:
			return null;
		}
	}

	/**
	 * The TARGET tooltip is built from the device part of the program's ID, not from
	 * row.getTarget(). Valve tooltips are suppressed while the program waits, matching the blank
	 * cells from getValueFor. Every other column returns null.
	 */
	public String getTooltip(StatusRow row) {
		Program program = row.getProgram();
		switch (type) {
		case TARGET:
			return Tooltips.tooltips2html(Tooltips.getTooltips(row.getProgram().getId().getDeviceID()));
		case PROGRAM:
			return Tooltips.tooltips2html(Tooltips.getTooltips(row.getProgram().getId()));
		case VALVE:
			return program.getState().isWaiting() ? null : Tooltips.tooltips2html(Tooltips.getTooltips(row.getUnit()));
		case VSTATE:
			return program.getState().isWaiting() ? null : i18n.getState(row.getValve().getState());
		}
		return null;
	}

	/**
	 * Flow columns use the DOSAGE style. Fertilizer columns are styled by side. EC and pH columns
	 * are styled by measurement regardless of side, so LOCAL_EC_AVG and CENTRAL_EC_AVG look alike.
	 * TARGET, PROGRAM, PSTATE, VALVE and VSTATE fall to the default style.
	 */
	public CellStyle getStyle(StatusRow row) {
		switch (type) {
		case FLOW_CURR:
		case FLOW_NOM:
		case FLOW_LEFT:
			return styles.getStyle(PlanningCategory.DOSAGE);
		case LOCAL_FERT_FLOW:
		case LOCAL_FERT_LEFT:
			return styles.getStyle(PlanningCategory.LOCAL_FERTILIZATION);
		case CENTRAL_FERT_FLOW:
		case CENTRAL_FERT_LEFT:
			return styles.getStyle(PlanningCategory.CENTRAL_FERTILIZATION);
		case LOCAL_EC_PLAN:
		case CENTRAL_EC_PLAN:
		case LOCAL_EC_AVG:
		case CENTRAL_EC_AVG:
		case LOCAL_EC_ACTUAL:
		case CENTRAL_EC_ACTUAL:
		case LOCAL_EC_SCALE:
		case CENTRAL_EC_SCALE:
			return styles.getStyle(PlanningCategory.EC);
		case LOCAL_PH_PLAN:
		case CENTRAL_PH_PLAN:
		case LOCAL_PH_AVG:
		case CENTRAL_PH_AVG:
		case LOCAL_PH_ACTUAL:
		case CENTRAL_PH_ACTUAL:
		case LOCAL_PH_SCALE:
		case CENTRAL_PH_SCALE:
			return styles.getStyle(PlanningCategory.PH);
		default:
			return styles.getDefaultStyle();
		}
	}

	public Type getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Affects only the VALVE column and is picked up on the next getValueFor call.
	 */
	public void setShowNames(boolean showNames) {
		this.showNames = showNames;
	}
}
