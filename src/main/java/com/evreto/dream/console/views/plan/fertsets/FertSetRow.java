/*
 * Presents one fertilizer of one fertilizer set as a seven-column table row, so a table model can
 * hold one row per fertilizer and hand each cell query to it. Columns 0 to 3 show values of the
 * whole set, column 4 the fertilizer number, and columns 5 and 6 the dosage mode and dosage of the
 * fertilizer at fertIndex. Cell class, editability, converter and editor all depend on whether the
 * site has an EC/pH unit and on the current dosage mode, so editing column 5 changes how column 6
 * is typed, converted and edited. Reads and writes go straight to the set object, which rows built
 * from the same set share.
 */
package com.evreto.dream.console.views.plan.fertsets;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.EcphUnit;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FertilizerSet;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.FertInjectorMode;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.converters.MinuteSecConverter;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.editors.HmsEditor;
import com.evreto.dream.console.editors.MsEditor;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;

import java.util.List;

public class FertSetRow {

	/**
	 * Supplies the EC/pH unit that decides whether columns 2 and 3 hold floats or the text N/A,
	 * and is passed to Helper for the program lookup in isEditable.
	 */
	private FertSite site;
	private FertilizerSet set;
	/**
	 * Zero-based fertilizer index inside the set; it selects the per-fertilizer dosage mode,
	 * dosage and injector mode.
	 */
	private int fertIndex;

	private Localizer i18n = Context.getBean(Localizer.class);
	
	public FertSetRow(FertSite site, FertilizerSet set, int fertIndex) {
		this.set = set;
		this.site = site;
		this.fertIndex = fertIndex;
	}
	
	/**
	 * Clears the whole set, not only this fertilizer, so every row sharing the set is affected.
	 */
	public void clear() {
		set.clear();
	}
	
	/**
	 * Columns 2 and 3 fall back to String without an EC/pH unit, matching the N/A text from
	 * getValueAt; column 6 takes its type from the current dosage mode, so it changes after an
	 * edit in column 5.
	 */
	public Class<?> getCellClassAt(int col) 
	{
		switch (col) {
			case  0: return null;
			case  1: return String.class;
			case  2: return (site.getEcphUnit() != null) ? Float.class : String.class;
			case  3: return (site.getEcphUnit() != null) ? Float.class : String.class;
			case  4: return null;
			// The model pairs column 5 with an enum converter context that carries the modes from
			// getFertDosageModes.
			case  5: return Object[].class;
			case  6: return set.getDosageMode(fertIndex).toType();
			default: return null;
		}
	}

	public Object getValueAt(int col) 
	{
		switch (col) {
			case  0: {
				// position, 9 when unset
				int position = set.getPosition();
				// Any value of zero or below counts as unset, so both 0 and -1 display as 9.
				return (position > 0) ? position : 9;
			}
			case  1: {
				// name
				return set.getName();
			}
			case  2: {
				// ecph ec planned
				return (site.getEcphUnit() != null) ? set.getEcPlanned() : "N/A";
			}
			case  3: {
				// ecph ph planned
				return (site.getEcphUnit() != null) ? set.getPhPlanned() : "N/A";
			}
			case  4: {
				// fertilizer number
				return fertIndex + 1;
			}
			case  5: {
				// dosage mode
				return set.getDosageMode(fertIndex);
			}
			case  6: {
				// dosage 
				return set.getDosage(fertIndex);
			}
			
			default: return null;
		}
	}

	public void setValueAt(Object value, int col) 
	{
		// Null input is dropped, and columns 0 and 4 accept nothing; the casts below throw
		// ClassCastException if an editor delivers another type.
		if (value == null) {
			return;
		}
		switch (col) {
			case  0: {
				// position
				break;
			}
			case  1: {
				// name
				set.setName((String) value);
				break;
			}
			case  2: {
				// ecph ec
				set.setEcPlanned((Float) value);
				break;
			}
			case  3: {
				// ecph ph
				set.setPhPlanned((Float) value);
				break;
			}
			case  4: {
				// fertilizer number
				break;
			}
			case  5: {
				// dosage mode, resets the dosage to a zero of the matching type
				FertDosageMode mode = (FertDosageMode)value;
				set.setDosageMode(fertIndex, mode);
				// A time-based mode gets a long zero and any other mode a float zero, so the
				// dosage left behind has a type chosen from the new mode rather than the old one.
				Object dosage = (mode.isTimeBased()) ? (Object) 0L : 0.0f;
				set.setDosage(fertIndex, dosage);
				break;
			}
			case  6: {
				// dosage 
				set.setDosage(fertIndex, value);
				break;
			}
		}

	}
		
	public String getColumnName(int col) 
	{
		// Headers come from the localizer on each call; column 4 uses the localized name of the
		// fertilizer object type.
		switch (col) {
			case  0: return i18n.getString("common.ID");
			case  1: return i18n.getString("common.NAME");
			case  2: return i18n.getString("FertSetsView.th.2");
			case  3: return i18n.getString("FertSetsView.th.3");
			case  4: return i18n.denum(ObjectType.FERT);
			case  5: return i18n.getString("FertSetsView.th.5");
			case  6: return i18n.getString("FertSetsView.th.6");
			default: return null;
		}
	}

	public boolean isEditable(int col) 
	{
		// Columns 0 and 4 are never editable and the name column always is.
		switch (col) {
			case  0: return false;
			case  1: return true;
			case  2: 
			case  3: {
				// EC and pH need an EC/pH unit and are also locked while the program lookup for
				// this set's position returns any entries.
				return site.getEcphUnit() != null && Helper.fertSet2Programs(site, set.getPosition(), true).isEmpty();
			}
			case  5: 
			case  6: {
				return Helper.fertSet2Programs(site, set.getPosition(), true).isEmpty();
			}
			default: return false;
		}
	}


	/**
	 * Picks the converter for the dosage cell from the dosage mode: minute-second,
	 * hour-minute-second or float; SEC_MIN and NONE get null.
	 */
	public ConverterContext getFertDosageConverter() {
		switch(set.getDosageMode(fertIndex)) {
			case MIN_SEC_M3 : return MinuteSecConverter.CONTEXT;
			case BULK_LITRE : return FloatConverter.CONTEXT;
			case BULK_TIME  : return HourMinuteSecConverter.CONTEXT;
			case LITRE      : return FloatConverter.CONTEXT;
			case LITRE_M3   : return FloatConverter.CONTEXT;
			case LITRE_MIN  : return FloatConverter.CONTEXT;
			case SEC_MIN    : 
			case NONE       : return null;
		}
		return null;
	}    
	
	public EditorContext getEditorContext(int col) {
		switch (col) {
			case 5: return EnumsEditorContext.CONTEXT;
			case 6: {
				// The dosage editor follows the mode's time format, so only MS and HMS formats get
				// a dedicated editor.
				switch (set.getDosageMode(fertIndex).toTimeFormat()) {
					case MS: return MsEditor.CONTEXT;
					case HMS: return HmsEditor.CONTEXT;
					default: return null;
				}
			}
			default: return null;
		}
	}

	/**
	 * With the sequential fertilizer option on, only BULK_TIME and BULK_LITRE are offered,
	 * whatever the site; otherwise all modes are offered when the site has no EC/pH unit or this
	 * fertilizer's injector is REGULAR, and just NONE and LITRE_M3 in every other case.
	 */
	public FertDosageMode[] getFertDosageModes() {
		if(Helper.isOptionEnabled(IDD.DREAM_SEQUENTIAL_FERT)) {
			List<FertDosageMode> modes = Lists.newArrayList();
			modes.add(FertDosageMode.BULK_TIME);
			modes.add(FertDosageMode.BULK_LITRE);
			return modes.toArray(new FertDosageMode[modes.size()]);
		}
		EcphUnit ecph = site.getEcphUnit();
		if(ecph == null) {
			return FertDosageMode.values();
		}
		// Injector mode is looked up by fertIndex, so rows of one set can offer different mode
		// lists.
		if(ecph.getInjectorMode(fertIndex).equals(FertInjectorMode.REGULAR)) {
			return FertDosageMode.values();
		}
		return new FertDosageMode[]{FertDosageMode.NONE, FertDosageMode.LITRE_M3};
	}    

	public int field2column(ImageField field) {
		// Fields outside this set map to -1, which callers use as no column.
		if(!set.getFields().values().contains(field)) {
			return -1;
		}
		// fertIndex is not checked here, so a mode or dosage field of the set maps to column 5 or
		// 6 on each of the set's rows.
		switch(field.getIndex()) {
			case IDD.FSET_MODE : return 5;
			case IDD.FSET_DOSAGE : return 6;
			case IDD.FSET_TARGET_EC : return 2;
			case IDD.FSET_TARGET_PH : return 3;
			case IDD.FSET_ALIAS : return 1;
			default : return -1;
		}
	}
}
