/*
 * Adapts one SequenceValve of a SequenceUnit in a Program into a column of the program planning
 * grid. The constructor fixes the column's edge from the valve's place in the unit; the grid then
 * calls customizeCellStyle, isEditable, getValue and setValue or setUrgentValue with a
 * ProgramAttribute row and an index, which for fertilizer rows is the injector number. Each of
 * these switches on the attribute and reads or writes the wrapped valve, passing a boolean that
 * picks the central (true) or local (false) fert site. The converter, editor and type getters
 * choose how a cell is parsed and shown from the valve's current dosage mode, so they must be
 * asked again after a mode changes.
 */
package com.evreto.dream.console.views.plan.program;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.converters.MinuteSecConverter;
import com.evreto.dream.console.editors.HmsEditor;
import com.evreto.dream.console.editors.MsEditor;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.server.core.DeviceObject;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/*
 *  The PlanningColumn class is a wrapper to the SequenceValve class. 
 *  It prepares the SequenceValve for display and editing on the 
 *  Program Planning view (GUI). 
 */
public class PlanningColumn {
	
	/**
	 * Where the column sits inside its unit's run of valves, so the grid can draw unit borders on
	 * the left, right, both or neither side.
	 */
	public enum Edge {
		LEFT, RIGHT, BOTH, NONE
	}

	private int columnNumber;
	private Program program;
	private SequenceUnit unit;
	private SequenceValve svalve;
	private Edge edge;
	private boolean showNames;
	/**
	 * Both helpers are taken from the shared Context once per column, when the object is built.
	 */
	private Images images = Context.getImages();
	private ImageHelper imageHelper = Context.getImageHelper();
	
	/**
	 * columnNumber is stored only to be handed back by getColumnNumber; showNames switches titles
	 * and tooltips between names and plain identifiers.
	 */
	public PlanningColumn(int columnNumber, Program program, 
			SequenceUnit unit, SequenceValve svalve, boolean showNames){
		this.columnNumber = columnNumber;
		this.program = program;
		this.unit = unit;
		this.svalve = svalve;
		this.showNames = showNames;
		this.edge = Edge.NONE;
		// Edge stays NONE when the unit has no valves or does not hold svalve; lastIndexOf means a
		// valve listed twice is placed by its last entry.
		List<SequenceValve> valves = unit.getValves();
		if (valves.isEmpty())
			return;
		int position = valves.lastIndexOf(svalve);
		int size = valves.size();
		if (position == -1)
			return;
		// Example with a unit of 3 valves: position 0 gives LEFT, 2 gives RIGHT, 1 keeps NONE; a
		// unit of one valve gives BOTH.
		if ((position == 0) && (size == 1)){
			this.edge = Edge.BOTH;
		} else if (position == 0){
			this.edge = Edge.LEFT;
		} else if (position == size - 1){
			this.edge = Edge.RIGHT;
		}
	}

	/**
	 * Sets icon, tooltip, font and colour for one cell; rows not named below keep the style they
	 * were given.
	 */
	public void customizeCellStyle(PlanningRow row, CellStyle style) {
		switch (row.getAttribute()) {
		case FERT_LOCAL_MODE:		// fall through
		case EC_LOCAL_PLANNED:		// fall through
		case PH_LOCAL_PLANNED:	
			// A fertilization set number above zero means the valve takes its local dosing from
			// that set, so the cell is marked and the tooltip names the set.
			long fset = svalve.getFertSet(false);
			if (fset > 0) {
				style.setIcon(images.getIcon("/fonts/fa-sign-out.16.90.90.90", 14));
				style.setToolTipText(String.format("Using fertilization set #%d", fset));
			} else if (showNames) {
				// Without a set, the tooltip names the object that the row and column map to, or
				// is cleared when nothing maps.
				DeviceObject o = Helper.sequenceCell2Object(row, this);
				style.setToolTipText(o != null ? Helper.id2dispay(o.getId(), true) : null);
			}
			break;
		case FERT_LOCAL_LEFT:
			// Shows a red warning icon when the injector given by the row index has reached its
			// fertilizer limit; getFertLeftValue returns null in the same case, so the cell is
			// blank but flagged.
			boolean limit = imageHelper.isFertLimit(svalve, row.getAttributeIndex(), false);
			if (limit) {
				style.setIcon(images.getIcon("/fonts/fa-exclamation-circle.16.255.0.0", 14, 255, 0, 0, 0));
				style.setToolTipText("Reached fert limit");
			}			
			break;
		case FERT_CENTRAL_MODE:		// fall through
		case EC_CENTRAL_PLANNED:	// fall through
		case PH_CENTRAL_PLANNED:	
			fset = svalve.getFertSet(true);
			// The central site comes from the valve's line and is named in the tooltip whether or
			// not a set is used.
			FertSite site = svalve.getValve().getLine().getCentralFertSite();
			if (fset > 0) {
				style.setIcon(images.getIcon("/fonts/fa-sign-out.16.90.90.90", 14));
				style.setToolTipText(String.format("Using fertilization set #%d, %s", 
						fset, Helper.object2dispay(site, true)));
			} else{
				if (showNames) {
					style.setToolTipText(site != null ? Helper.object2dispay(site, true) : null);
				}
			}
			break;
		case FERT_CENTRAL_LEFT:
			site = svalve.getValve().getLine().getCentralFertSite();
			limit = imageHelper.isFertLimit(svalve, row.getAttributeIndex(), true);
			if (limit) {
				style.setIcon(images.getIcon("/fonts/fa-exclamation-circle.16.255.0.0", 14, 255, 0, 0, 0));
				style.setToolTipText(String.format("Reached fert limit, %s", 
						Helper.object2dispay(site, true)));
			}			
			break;
		case VALVE_STATUS:
			// The tooltip carries the localized state text, and the style is first reset to plain
			// black with no icon so that only the states below add emphasis.
			style.setToolTipText(Context.getLocalizer().getState(svalve.getState()));
			style.setFontStyle(Font.PLAIN);
			style.setForeground(Color.BLACK);
			style.setIcon(null);
			switch (svalve.getState()) {
			case IRRIGATING:
			case WATER_BEFORE:
			case WATER_AFTER:
				style.setFontStyle(Font.BOLD);
				style.setForeground(Color.BLUE);
				style.setIcon(images.getAnimatedIcon("/icons/anim.gif"));
				break;
			case FERTIGATING:
				style.setFontStyle(Font.BOLD);
				style.setForeground(Colors.DARK_GREEN);
				style.setIcon(images.getAnimatedIcon("/icons/anim.gif"));
				break;
			case NO_FERT_PULS:	// fall through
			case LOW_FLOW:
			case HIGH_FLOW:
			case FERT_FAILURE:
			case FERT_LEAKAGE:	
			case ECPH_ALARM:
				// Alarm states are shown in red only while the program is running, with or without
				// problems; the animated icon is kept for the unit that is currently running.
				ProgramState ps = program.getState();
				if (ps.equals(ProgramState.RUNNING) || ps.equals(ProgramState.RUNNING_WITH_PROBLEMS)) {
					style.setFontStyle(Font.BOLD);
					style.setForeground(Color.RED);
					style.setIcon(unit == program.getCurrentUnit() ? images.getAnimatedIcon("/icons/anim.gif") : null);
				}
				break;
			case NOT_CONNECTED:
				style.setForeground(Color.RED);
				break;
			default:
				break;
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Decides whether a cell may be edited; the switch is checked case by case, and attributes not
	 * listed fall to the default and are editable.
	 */
	public boolean isEditable(ProgramAttribute attribute, int index) {
		// A valve in NOT_CONNECTED state is read-only in every row.
		if (svalve.getState().equals(SequenceValveState.NOT_CONNECTED)) {
			return false;
		}
		
		// Every lookup below runs inside a catch of Throwable, so any failure while walking valve,
		// line or site makes the cell read-only instead of breaking the grid.
		try {
			ID lid = getLineID();
			FertDosageMode mode;
			switch (attribute) {
			case FERT_LOCAL_MODE:
				FertSite site = svalve.getValve().getLine().getLocalFertSite();
				if (site == null) {
					return false;
				}
				// The index is an injector number; an index at or past the site's valve count is a
				// row this line has no injector for, e.g. index 3 on a site with 3 valves.
				if (index >= site.getNofValves()) {
					return false;
				}
				// The dosage mode can't change for the unit now running, nor while a fertilization
				// set supplies the dosing.
				return (unit != program.getCurrentUnit()) && 
						!svalve.isUsingFertset(false);				
			case EC_LOCAL_PLANNED:
				// EC and pH targets are editable only when no set is used and the line is linked
				// to an EC/pH unit on that side.
				return !svalve.isUsingFertset(false) && 
						Helper.isLineConnectedToEcph(lid, false);
			case PH_LOCAL_PLANNED:
				return !svalve.isUsingFertset(false) && 
						Helper.isLineConnectedToEcph(lid, false);
			case FERT_LOCAL_LEFT:
				site = svalve.getValve().getLine().getLocalFertSite();
				if (site == null) {
					return false;
				}
				if (index >= site.getNofValves()) {
					return false;
				}
				// The amount left can be edited only for litre, bulk litre and bulk time modes;
				// other modes return false here.
				mode = svalve.getFertDosageMode(index, false);
				boolean modeOK = (mode == FertDosageMode.LITRE) || 
						(mode == FertDosageMode.BULK_LITRE) || 
						(mode == FertDosageMode.BULK_TIME);
				return modeOK && !svalve.isUsingFertset(false);
			case FERT_CENTRAL_MODE:
				site = svalve.getValve().getLine().getCentralFertSite();
				if (site == null) {
					return false;
				}
				if (index >= site.getNofValves()) {
					return false;
				}
				return (unit != program.getCurrentUnit()) && 
						!svalve.isUsingFertset(true);				
			case EC_CENTRAL_PLANNED:
				return !svalve.isUsingFertset(true) && 
						Helper.isLineConnectedToEcph(lid, true);
			case PH_CENTRAL_PLANNED:
				return !svalve.isUsingFertset(true) && 
						Helper.isLineConnectedToEcph(lid, true);
			case FERT_CENTRAL_LEFT:
				site = svalve.getValve().getLine().getCentralFertSite();
				if (site == null) {
					return false;
				}
				if (index >= site.getNofValves()) {
					return false;
				}
				mode = svalve.getFertDosageMode(index, true);
				modeOK = (mode == FertDosageMode.LITRE) || 
						(mode == FertDosageMode.BULK_LITRE) || 
						(mode == FertDosageMode.BULK_TIME);
				return modeOK && !svalve.isUsingFertset(true);
			case VALVE_STATUS:
			case VALVE_FLOW:
				return false;
			case WATER_MODE:
			case WATER_BEFORE_MODE:
				// Water modes may change while the program cycles, or whenever it is not
				// irrigating.
				ProgramState ps = program.getState();
				return ps.isCycling() || !ps.isIrrigating();
			case WATER_LEFT:
				return true;
			case WATER_PLANNED:
				// Evapo-based modes have no editable planned amount; getValue shows "" for that
				// cell.
				return !svalve.getWaterDosageMode().isEvapoBased();
			case WATER_CALC:
				return false;
			case WATER_BEFORE_SPECIAL: // fall through
			case WATER_BEFORE_SPECIAL_ADD:
				// Water-before fields need a fert site on at least one side; the local and central
				// variants need their own side.
				return Helper.isLineConnectedToFertSite(lid, false) || 
						Helper.isLineConnectedToFertSite(lid, true);
			case WATER_BEFORE_LOCAL:
				return Helper.isLineConnectedToFertSite(lid, false);
			case WATER_BEFORE_CENTRAL:
				return Helper.isLineConnectedToFertSite(lid, true);
			case WATER_AFTER:
				return true;
			// Measured EC and pH values (last, average, scaled) are read-only on both sides.
			case EC_LOCAL_LAST: // fall through
			case EC_LOCAL_AVERAGE: // fall through
			case EC_LOCAL_SCALED:
				return false;
			case EC_CENTRAL_LAST: // fall through
			case EC_CENTRAL_AVERAGE: // fall through
			case EC_CENTRAL_SCALED:
				return false;
			case PH_LOCAL_LAST: // fall through
			case PH_LOCAL_AVERAGE: // fall through
			case PH_LOCAL_SCALED:
				return false;
			case PH_CENTRAL_LAST: // fall through
			case PH_CENTRAL_AVERAGE: // fall through
			case PH_CENTRAL_SCALED:
				return false;
			case FERT_LOCAL_PLANNED:
				site = svalve.getValve().getLine().getLocalFertSite();
				if (site == null) {
					return false;
				}
				if (index >= site.getNofValves()) {
					return false;
				}
				// Planned fertilizer amounts need no set in use and a dosage mode other than NONE
				// for the injector.
				return !svalve.isUsingFertset(false) && 
						(svalve.getFertDosageMode(index, false) != FertDosageMode.NONE);
			case FERT_CENTRAL_PLANNED:
				site = svalve.getValve().getLine().getCentralFertSite();
				if (site == null) {
					return false;
				}
				if (index >= site.getNofValves()) {
					return false;
				}
				return !svalve.isUsingFertset(true) && 
						(svalve.getFertDosageMode(index, true) != FertDosageMode.NONE);
			default:
				return true;
			}
		} catch (Throwable t) {
			// Harmless outcome - the attribute cannot be changed
			t.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns the cell value, or null for a cell that does not apply, such as a missing fert site,
	 * an injector index past the site's valve count or an unlinked line.
	 */
	public Object getValue(ProgramAttribute attribute, int index) {
		if (svalve.getValve() == null) {
			return null;
		}
		
		try {
			FertSite site;
			switch (attribute) {
			case FERT_LOCAL_MODE:
				site = svalve.getValve().getLine().getLocalFertSite();
				if (site == null) {
					return null;
				}
				if (index >= site.getNofValves()) {
					return null;
				}
				return svalve.getFertDosageMode(index, false);
			case EC_LOCAL_PLANNED:
				// EC and pH values are shown only when the line reaches a fert site on the
				// matching side; the two booleans pick central and EC (true) or pH (false).
				if (Helper.isLineConnectedToFertSite(getLineID(), false)) {
					return svalve.getEcphPlanned(false, true);
				} else {
					return null;
				}
			case PH_LOCAL_PLANNED:
				if (Helper.isLineConnectedToFertSite(getLineID(), false)) {
					return svalve.getEcphPlanned(false, false);
				} else {
					return null;
				}
			case FERT_LOCAL_LEFT:
				return getFertLeftValue(index, false);
			case FERT_CENTRAL_MODE:
				site = svalve.getValve().getLine().getCentralFertSite();
				if (site == null) {
					return null;
				}
				if (index >= site.getNofValves()) {
					return null;
				}
				return svalve.getFertDosageMode(index, true);
			case EC_CENTRAL_PLANNED:
				if (Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getEcphPlanned(true, true);
				}
			case PH_CENTRAL_PLANNED:
				if (Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getEcphPlanned(true, false);
				} else {
					return null;
				}
			case FERT_CENTRAL_LEFT:
				return getFertLeftValue(index, true);
			case VALVE_STATUS:
				return svalve.getState().toShortString();
			case VALVE_FLOW:
				if (svalve.getState().equals(SequenceValveState.NOT_CONNECTED)) {
					return "";
				} else {
					// Shows actual and nominal flow with two decimals, e.g. flow 12.5 and nominal
					// 13 give "12.50 (13.00)"; the nominal comes from the valve when the unit is
					// plus, else from the unit.
					return String.format("%.02f (%.02f)", 
							svalve.getFlow(), 
							unit.isPlus() ? svalve.getNominalFlow() : unit.getNominalFlow());
				}
			case WATER_MODE:
				return svalve.getWaterDosageMode();
			case WATER_BEFORE_MODE:
				if (Helper.isLineConnectedToFertSite(getLineID(), false) ||
					Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getWaterBeforeDosageMode();
				} else {
					return null;
				}
			case WATER_LEFT:
				return svalve.getWaterLeft();
			case WATER_PLANNED:
				// Evapo-based modes show an empty string instead of a planned amount.
				return svalve.getWaterDosageMode().isEvapoBased() ? "" : svalve.getWaterPlanned();
			case WATER_CALC:
				return svalve.getWaterCalculated();
			case WATER_BEFORE_SPECIAL:
				if (Helper.isLineConnectedToFertSite(getLineID(), false) ||
					Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getWaterBeforeSpecial();
				} else {
					return null;
				}
			case WATER_BEFORE_SPECIAL_ADD:
				if (Helper.isLineConnectedToFertSite(getLineID(), false) ||
					Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getWaterBeforeSpecialAdd();
				} else {
					return null;
				}
			case WATER_BEFORE_LOCAL:
				if (Helper.isLineConnectedToFertSite(getLineID(), false)) {
					return svalve.getWaterBeforeLocal();
				} else {
					return null;
				}
			case WATER_BEFORE_CENTRAL:
				if (Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getWaterBeforeCentral();
				} else {
					return null;
				}
			case WATER_AFTER:
				return svalve.getWaterAfter();
			case EC_LOCAL_LAST:
				if (Helper.isLineConnectedToFertSite(getLineID(), false)) {
					return svalve.getEcphLast(false, true);
				} else {
					return null;
				}
			case EC_LOCAL_AVERAGE:
				if (Helper.isLineConnectedToFertSite(getLineID(), false)) {
					return svalve.getEcphAvg(false, true);
				} else {
					return null;
				}
			case EC_LOCAL_SCALED:
				if (Helper.isLineConnectedToFertSite(getLineID(), false)) {
					return svalve.getEcphScaled(false, true);
				} else {
					return null;
				}
			case EC_CENTRAL_LAST:
				if (Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getEcphLast(true, true);
				}
			case EC_CENTRAL_AVERAGE:
				if (Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getEcphAvg(true, true);
				} else {
					return null;
				}
			case EC_CENTRAL_SCALED:
				if (Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getEcphScaled(true, true);
				} else {
					return null;
				}
			case PH_LOCAL_LAST:
				if (Helper.isLineConnectedToFertSite(getLineID(), false)) {
					return svalve.getEcphLast(false, false);
				} else {
					return null;
				}
			case PH_LOCAL_AVERAGE:
				if (Helper.isLineConnectedToFertSite(getLineID(), false)) {
					return svalve.getEcphAvg(false, false);
				} else {
					return null;
				}
			case PH_LOCAL_SCALED:
				if (Helper.isLineConnectedToFertSite(getLineID(), false)) {
					return svalve.getEcphScaled(false, false);
				} else {
					return null;
				}
			case PH_CENTRAL_LAST:
				if (Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getEcphLast(true, false);
				} else {
					return null;
				}
			case PH_CENTRAL_AVERAGE:
				if (Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getEcphAvg(true, false);
				} else {
					return null;
				}
			case PH_CENTRAL_SCALED:
				if (Helper.isLineConnectedToFertSite(getLineID(), true)) {
					return svalve.getEcphScaled(true, false);
				} else {
					return null;
				}
			case FERT_LOCAL_PLANNED:
				site = svalve.getValve().getLine().getLocalFertSite();
				if (site == null) {
					return null;
				}
				if (index >= site.getNofValves()) {
					return null;
				}
				return svalve.getFertPlanned(index, false);
			case FERT_CENTRAL_PLANNED:
				site = svalve.getValve().getLine().getCentralFertSite();
				if (site == null) {
					return null;
				}
				if (index >= site.getNofValves()) {
					return null;
				}
				return svalve.getFertPlanned(index, true);
			default:
				return null;
			}
		} catch (Exception e) {
			// Any exception is printed and the cell is shown as null.
			e.printStackTrace();
		}  
		return null;
	}

	/**
	 * Writes the three "left" amounts through setters given an extra true flag and returns the
	 * ImageField they produce; any other attribute returns null without a write.
	 */
	public ImageField setUrgentValue(ProgramAttribute attribute, int index, Object value) {
		switch (attribute) {
		case FERT_LOCAL_LEFT:
			return svalve.setFertLeft(value, index, false, true);
		case FERT_CENTRAL_LEFT:
			return svalve.setFertLeft(value, index, true, true);
		case WATER_LEFT:
			return svalve.setWaterLeft(value, true);
		default:
			return null;
		}
	}

	/**
	 * Writes an edited value to the valve; value must already have the type the row expects
	 * (FertDosageMode, Float or ValveDosageMode) or the cast throws ClassCastException.
	 */
	public void setValue(Object value, ProgramAttribute attribute, int index) {
		boolean ok = true;
		switch (attribute) {
		case FERT_LOCAL_MODE:
			// Changing a fert mode zeroes the planned and left amounts for that injector, since
			// old amounts were in the old mode's unit; && skips the left reset when the planned
			// reset fails.
			svalve.setFertDosageMode((FertDosageMode)value, index, false);
			ok = svalve.setFertPlanned(0L, index, false) &&
				 svalve.setFertLeft(Long.valueOf(0L), index, false);
			break;
		case EC_LOCAL_PLANNED:
			ok = svalve.setEcphPlanned((Float)value, false, true);
			break;
		case PH_LOCAL_PLANNED:
			ok = svalve.setEcphPlanned((Float)value, false, false);
			break;
		case FERT_LOCAL_LEFT:
			ok = svalve.setFertLeft(value, index, false);
			break;
		case FERT_CENTRAL_MODE:
			svalve.setFertDosageMode((FertDosageMode)value, index, true);
			ok = svalve.setFertPlanned(0L, index, true) &&
				 svalve.setFertLeft(Long.valueOf(0L), index, true);
			break;
		case EC_CENTRAL_PLANNED:
			ok = svalve.setEcphPlanned((Float)value, true, true);
			break;
		case PH_CENTRAL_PLANNED:
			ok = svalve.setEcphPlanned((Float)value, true, false);
			break;
		case FERT_CENTRAL_LEFT:
			ok = svalve.setFertLeft(value, index, true);
			break;
		case WATER_MODE:
			ValveDosageMode mode = (ValveDosageMode)value;
			// Resetting the water mode is not checked, so ok stays true for this case.
			svalve.resetWaterDosageMode(mode);
			break;
		case WATER_BEFORE_MODE:
			svalve.resetWaterBeforeDosageMode((ValveDosageMode)value);
			ok = true;
			break;
		case WATER_LEFT:
			ok = svalve.setWaterLeft(value);
			break;
		case WATER_PLANNED:
			ok = svalve.setWaterPlanned(value);
			break;
		case WATER_CALC:
			ok = svalve.setWaterCalculated(value);
			break;
		case WATER_BEFORE_SPECIAL:
			ok = svalve.setWaterBeforeSpecial(value);
			break;
		case WATER_BEFORE_SPECIAL_ADD:
			ok = svalve.setWaterBeforeSpecialAdd(value);
			break;
		case WATER_BEFORE_LOCAL:
			ok = svalve.setWaterBeforeLocal(value);
			break;
		case WATER_BEFORE_CENTRAL:
			ok = svalve.setWaterBeforeCentral(value);
			break;
		case WATER_AFTER:
			ok = svalve.setWaterAfter(value);
			break;
		case FERT_LOCAL_PLANNED:
			ok = svalve.setFertPlanned(value, index, false);
			break;
		case FERT_CENTRAL_PLANNED:
			ok = svalve.setFertPlanned(value, index, true);
			break;
		default:
			break;
		}
		// Any setter that reports false turns into an IllegalArgumentException, letting the caller
		// reject the edit; attributes not listed write nothing and pass.
		if (!ok) {
			throw new IllegalArgumentException();
		}
	}

	public Edge getEdge() {
		return edge;
	}

	public SequenceUnit getUnit() {
		return unit;
	}

	/**
	 * Replaces the unit used for flow and current-unit checks; edge keeps the value set in the
	 * constructor.
	 */
	public void setUnit(SequenceUnit unit) {
		this.unit = unit;
	}

	/**
	 * With names on, a grouped valve shows its group name and others the valve name; with names
	 * off, the title is svalve's toString.
	 */
	public String getTitle() {
		if (svalve.isGroup() && showNames) {
			return svalve.getGroup().getName();
		} else {
			return showNames ? svalve.getValve().getName() : svalve.toString();
		}
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public Valve getValve() {
		return svalve.getValve();
	}
	
	/**
	 * Walks valve to line to id; isEditable and getValue both call this inside their try blocks.
	 */
	public ID getLineID() {
		return svalve.getValve().getLine().getId();
	}
	
	public boolean isValveOpen() {
		return svalve.getValve().isOpened();
	}

	public Class<?> getWaterClass() {
		return svalve.getWaterDosageMode().toType();
	}

	public Class<?> getWaterBeforeClass() {
		return svalve.getWaterBeforeDosageMode().toType();
	}

	/**
	 * Time-based water modes are parsed as hours, minutes and seconds, all others as floats.
	 */
	public ConverterContext getWaterConverter() {
		if (svalve.getWaterDosageMode().isTimeBased()) {
			return HourMinuteSecConverter.CONTEXT;
		} else {
			return FloatConverter.CONTEXT;
		}
	}

	/**
	 * Returns the time editor for time-based modes and null otherwise.
	 */
	public EditorContext getWaterEditor() {
		if (svalve.getWaterDosageMode().isTimeBased()) {
			return HmsEditor.CONTEXT;
		} else {
			return null;
		}		
	}

	public ConverterContext getWaterBeforeConverter() {
		if (svalve.getWaterBeforeDosageMode().isTimeBased()) {
			return HourMinuteSecConverter.CONTEXT;
		} else {
			return FloatConverter.CONTEXT;
		}
	}

	public EditorContext getWaterBeforeEditor() {
		if (svalve.getWaterBeforeDosageMode().isTimeBased()) {
			return HmsEditor.CONTEXT;
		} else {
			return null;
		}		
	}

	public Class<?> getFertDosageClass(int index, boolean central) {
		return svalve.getFertDosageMode(index, central).toType();
	}

	/**
	 * Maps the injector's fert mode to its converter; SEC_MIN and modes not listed get null.
	 */
	public ConverterContext getFertDosageConverter(int index, boolean central) {
		FertDosageMode mode = svalve.getFertDosageMode(index, central);
		switch (mode) {
		case LITRE_M3:
			return FloatConverter.CONTEXT;
		case SEC_MIN:
			return null;
		case MIN_SEC_M3:
			return MinuteSecConverter.CONTEXT;
		case LITRE_MIN:
			return FloatConverter.CONTEXT;
		case LITRE:
			return FloatConverter.CONTEXT;
		case BULK_TIME:
			return HourMinuteSecConverter.CONTEXT;
		case BULK_LITRE:
			return FloatConverter.CONTEXT;
		default:
			return null;
		}
	}

	/**
	 * Only MIN_SEC_M3 and BULK_TIME have special editors, minute-second and hour-minute-second;
	 * all other modes get null.
	 */
	public EditorContext getFertDosageEditor(int index, boolean central) {
		FertDosageMode mode = svalve.getFertDosageMode(index, central);
		switch (mode) {
		case MIN_SEC_M3:
			return MsEditor.CONTEXT;
		case BULK_TIME:
			return HmsEditor.CONTEXT;
		default:
			return null;
		}
	}

	/**
	 * The injector's allowed modes depend on this unit and valve, through the image helper.
	 */
	public FertDosageMode[] getFertDosageModes(int injector, boolean central) {
		return imageHelper.getEnabledFertDosageModes(unit, svalve.getValve(), injector, central);
	}

	public ValveDosageMode[] getValveDosageModes() {
		return imageHelper.getEnabledValveDosageModes(program.getDeviceID());
	}

	/**
	 * Water-before is offered only time and volume, in a new two-entry array on each call.
	 */
	public ValveDosageMode[] getBeforeDosageModes() {
		ValveDosageMode[] modes = new ValveDosageMode[2];
		modes[0] = ValveDosageMode.TIME;
		modes[1] = ValveDosageMode.VOLUME;
		return modes;
	}

	/**
	 * Gives null when no fertilizer is mapped to this valve's injector or its limit is reached, so
	 * customizeCellStyle's warning icon stands in for the number.
	 */
	public Object getFertLeftValue(int injector, boolean central) {
		Fertilizer fert = Helper.valve2fert(svalve.getValve(), injector, central);
		if (fert == null) {
			return null;
		}
		boolean limit = imageHelper.isFertLimit(svalve, injector, central);
		if (limit) {
			return null;
		} else {
			return svalve.getFertLeft(injector, central);
		}
	}

	public SequenceValve getSvalve() {
		return svalve;
	}

	/**
	 * Changes the titles and the tooltips set by customizeCellStyle; edge is not affected.
	 */
	public void setShowNames(boolean showNames) {
		this.showNames = showNames;
	}
}
