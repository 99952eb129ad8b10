package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.EcphAlarmMode;
import com.evreto.controllers.dream.types.EcphBasis;
import com.evreto.controllers.dream.types.FertInjectorMode;
import com.evreto.server.core.DeviceObject;

/**
 * The EC/pH control unit of a fertilizer site. Its EC and pH settings are pairs, EC at position 0
 * and pH at position 1 of each field: low and high deviation limits (101, 104), their delays (102,
 * 105), alarm modes (103, 106) and concentration limits (123, 124), the source water's value (121)
 * and whether the value is controlled (122). Injector modes (107) and nominal flows (108) are kept
 * per fertilizer position.
 */
public class EcphUnit extends DeviceObject {

	public EcphUnit(ID id) {
		super(id);
		id.setSid("ECPH" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.ECPH_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("EC/pH unit %d", getPosition() + 1));
	}
	
	public long getLimit(boolean ec, boolean high) { return getLongAt(high ? IDD.ECPH_HIGH_VALUE : IDD.ECPH_LOW_VALUE, ec); }
	public void setLimit(boolean ec, boolean high, long value) { setAt(high ? IDD.ECPH_HIGH_VALUE : IDD.ECPH_LOW_VALUE, ec ? 0 : 1, value); }
	public long getDelay(boolean ec, boolean high) { return getLongAt(high ? IDD.ECPH_HIGH_DELAY : IDD.ECPH_LOW_DELAY, ec); }
	public void setDelay(boolean ec, boolean high, long value) { setAt(high ? IDD.ECPH_HIGH_DELAY : IDD.ECPH_LOW_DELAY, ec ? 0 : 1, value); }
	public long getConcentrationLimit(boolean ec, boolean high) { return getLongAt(high ? IDD.ECPH_CONCENTRATION_HIGH : IDD.ECPH_CONCENTRATION_LOW, ec); }
	public void setConcentrationLimit(boolean ec, boolean high, long value) { setAt(high ? IDD.ECPH_CONCENTRATION_HIGH : IDD.ECPH_CONCENTRATION_LOW, ec ? 0 : 1, value); }
	
	public EcphAlarmMode getAlarmMode(boolean ec, boolean high) {
		return EcphAlarmMode.fromIDD((int) getLongAt(high ? IDD.ECPH_HIGH_ALARM : IDD.ECPH_LOW_ALARM, ec));
	}
	
	public void setAlarmMode(boolean ec, boolean high, EcphAlarmMode mode) {
		setAt(high ? IDD.ECPH_HIGH_ALARM : IDD.ECPH_LOW_ALARM, ec ? 0 : 1, mode.toIDD());
	}
	
	/** @return the EC or pH of the water before fertilizing */
	public float getWaterSet(boolean ec) {
		ImageField field = fields.getField(IDD.ECPH_WATER);
		int pos = ec ? 0 : 1;
		if (null == field || pos >= field.getLength()) return 0;
		return Float.parseFloat(field.getUserValueAt(pos).toString());
	}
	
	public void setWaterSet(boolean ec, float value) {
		ImageField field = fields.getField(IDD.ECPH_WATER);
		int pos = ec ? 0 : 1;
		if (null == field || pos >= field.getLength()) return;
		field.setUserValueAt(pos, Float.toString(value));
		FieldNotifier.notify(field);
	}
	
	public boolean isProcessControl(boolean ec) { return getLongAt(IDD.ECPH_CONTROL, ec) != 0; }
	
	public void setProcessControl(boolean ec, boolean control) { setAt(IDD.ECPH_CONTROL, ec ? 0 : 1, control ? 1L : 0L); }
	
	public EcphBasis getBasis() { return EcphBasis.fromIDD(getIntValue(IDD.ECPH_BASIS)); }
	
	public void setBasis(EcphBasis basis) { setFieldValue(IDD.ECPH_BASIS, basis.toIDD()); }
	
	public FertInjectorMode getInjectorMode(int position) {
		ImageField field = fields.getField(IDD.ECPH_INJECTOR_MODE);
		if (null == field || position < 0 || position >= field.getLength()) return FertInjectorMode.REGULAR;
		return FertInjectorMode.fromIDD(field.getIntValueAt(position));
	}
	
	public void setInjectorMode(int position, FertInjectorMode mode) { setAt(IDD.ECPH_INJECTOR_MODE, position, mode.toIDD()); }
	
	public float getNominalFlow(int position) {
		ImageField field = fields.getField(IDD.ECPH_NOMINAL_FLOW);
		if (null == field || position < 0 || position >= field.getLength()) return 0;
		return Float.parseFloat(field.getUserValueAt(position).toString());
	}
	
	public void setNominalFlow(int position, float value) {
		ImageField field = fields.getField(IDD.ECPH_NOMINAL_FLOW);
		if (null == field || position < 0 || position >= field.getLength()) return;
		field.setUserValueAt(position, Float.toString(value));
		FieldNotifier.notify(field);
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("ecphUnits[%d]", getPosition());
	}
	
	private long getLongAt(int index, boolean ec) {
		ImageField field = fields.getField(index);
		int pos = ec ? 0 : 1;
		if (null == field || pos >= field.getLength()) return 0;
		return field.getIntValueAt(pos);
	}
	
	private void setAt(int index, int pos, Object value) {
		ImageField field = fields.getField(index);
		if (null == field || pos < 0 || pos >= field.getLength()) return;
		field.setValueAt(pos, value);
		FieldNotifier.notify(field);
	}
}
