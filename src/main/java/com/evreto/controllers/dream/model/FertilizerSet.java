package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.server.core.DeviceObject;

/**
 * A fertilizer set: a dosage mode (field 100) and dosage (field 101) per injector of its site, and
 * the EC and pH targets. The sets are shared out among the fertilizer sites in equal blocks of
 * consecutive indexes; a set's position is its one-based number in its site's block, the number
 * that sequence valves refer to.
 */
public class FertilizerSet extends DeviceObject {

	public FertilizerSet(ID id) {
		super(id);
		id.setSid("FS" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.FSET_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("Fert set %d", getId().getIddIndex()));
	}
	
	/** @return the number of sets in each site's block, or 0 without a device */
	static int getSetsPerSite(Dream dream) {
		if (null == dream) return 0;
		int sites = dream.getIntValue(IDD.DREAM_TOTAL_FERTSITES);
		return sites == 0 ? 0 : dream.getIntValue(IDD.DREAM_TOTAL_FERT_SETS) / sites;
	}
	
	/** @return the one-based number of the set in its site's block */
	@Override
	public int getPosition() {
		int perSite = getSetsPerSite((Dream) device);
		int index = getId().getIddIndex() - 1;
		return (perSite == 0 ? index : index % perSite) + 1;
	}
	
	public FertDosageMode getDosageMode(int injector) {
		ImageField field = fields.getField(IDD.FSET_MODE);
		if (null == field || injector < 0 || injector >= field.getLength()) return FertDosageMode.NONE;
		return FertDosageMode.fromIDD(field.getIntValueAt(injector));
	}
	
	public void setDosageMode(int injector, FertDosageMode mode) {
		ImageField field = fields.getField(IDD.FSET_MODE);
		if (null == field || injector < 0 || injector >= field.getLength()) return;
		field.setValueAt(injector, mode.toIDD());
		FieldNotifier.notify(field);
	}
	
	/** @return the dosage of an injector: seconds (Long) in a time based mode, else a Float */
	public Object getDosage(int injector) {
		ImageField field = fields.getField(IDD.FSET_DOSAGE);
		boolean time = getDosageMode(injector).isTimeBased();
		if (null == field || injector < 0 || injector >= field.getLength()) return time ? (Object) 0L : 0f;
		if (time) return (long) field.getIntValueAt(injector);
		return Float.valueOf(field.getUserValueAt(injector).toString());
	}
	
	/** @param value seconds in a time based mode, else the quantity */
	public void setDosage(int injector, Object value) {
		ImageField field = fields.getField(IDD.FSET_DOSAGE);
		if (null == field || injector < 0 || injector >= field.getLength()) return;
		if (getDosageMode(injector).isTimeBased()) field.setValueAt(injector, ((Number) value).longValue());
		else field.setUserValueAt(injector, value.toString());
		FieldNotifier.notify(field);
	}
	
	public float getEcPlanned() { return getFloatValue(IDD.FSET_TARGET_EC); }
	
	public void setEcPlanned(float value) { setFieldValue(IDD.FSET_TARGET_EC, value); }
	
	public float getPhPlanned() { return getFloatValue(IDD.FSET_TARGET_PH); }
	
	public void setPhPlanned(float value) { setFieldValue(IDD.FSET_TARGET_PH, value); }
	
	/** Clears every injector's mode and dosage and the targets. */
	public void clear() {
		ImageField modes = fields.getField(IDD.FSET_MODE);
		for (int i = 0; null != modes && i < modes.getLength(); i++) {
			setDosageMode(i, FertDosageMode.NONE);
			setDosage(i, 0L);
		}
		setEcPlanned(0);
		setPhPlanned(0);
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("fertSets[%d]", getId().getIddIndex() - 1);
	}
}
