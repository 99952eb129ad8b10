package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FertSiteNoFert;
import com.evreto.controllers.dream.types.FertSiteState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A fertilization site: its fertilizers (each keeps its site and position), a booster (field 104)
 * and an EC/pH unit (field 105) by IDD index, which fertilizers use the booster (bits of field
 * 106) and which have a fertilizer meter (bits of field 107). A site is central when a line takes
 * it as its central fertilizer site.
 */
public class FertSite extends DeviceObject {

	public FertSite(ID id) {
		super(id);
		id.setSid("FRS" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.FERTSITE_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("%s fert site %d", isCentral() ? "Central" : "Local", getPosition() + 1));
	}
	
	public boolean isCentral() {
		if (null == device) return false;
		for (Line line : device.getImage().getIterable(Line.class)) {
			if (line.getIntValue(IDD.LINE_CENTRAL_FERTSITE) == id.getIddIndex()) return true;
		}
		return false;
	}
	
	/** @return the lines taking this site as their central or local fertilizer site */
	@Override
	public Collection<ID> getAssociatedLines() {
		List<ID> ids = Lists.newArrayList();
		if (null == device) return ids;
		for (Line line : device.getImage().getIterable(Line.class)) {
			if (line.getIntValue(IDD.LINE_CENTRAL_FERTSITE) == id.getIddIndex() || line.getIntValue(IDD.LINE_LOCAL_FERTSITE) == id.getIddIndex()) ids.add(line.getId());
		}
		return ids;
	}
	
	public FertSiteState getState() { return FertSiteState.fromIDD(getIntValue(IDD.FERTSITE_STATE)); }
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	public FertSiteNoFert getNoFertOption() { return FertSiteNoFert.fromIDD(getIntValue(IDD.FERTSITE_NO_FERT_OPT)); }
	
	public void setNoFertOption(FertSiteNoFert option) { setFieldValue(IDD.FERTSITE_NO_FERT_OPT, option.toIDD()); }
	
	// fertilizers
	
	/** @return the number of fertilizers (injectors) of the site */
	public int getNofValves() { return getIntValue(IDD.FERTSITE_NOF_FERTS); }
	
	public void setNofValves(int count) { setFieldValue(IDD.FERTSITE_NOF_FERTS, count); }
	
	/** @return the fertilizers placed at this site, by position */
	public List<Fertilizer> getFertilizers() {
		List<Fertilizer> ferts = Lists.newArrayList();
		if (null == device) return ferts;
		for (Fertilizer fert : device.getImage().getIterable(Fertilizer.class)) {
			if (fert.getIntValue(IDD.FERT_SITE) == id.getIddIndex()) ferts.add(fert);
		}
		Collections.sort(ferts, new Comparator<Fertilizer>() {
			@Override
			public int compare(Fertilizer f1, Fertilizer f2) { return f1.getPosition() - f2.getPosition(); }
		});
		return ferts;
	}
	
	public List<ID> getFertilizerIDs() {
		List<ID> ids = Lists.newArrayList();
		for (Fertilizer fert : getFertilizers()) ids.add(fert.getId());
		return ids;
	}
	
	/** @return the fertilizer at this zero-based position, or null */
	public Fertilizer getFertilizer(int position) {
		for (Fertilizer fert : getFertilizers()) {
			if (fert.getPosition() == position) return fert;
		}
		return null;
	}
	
	/** Places a fertilizer at this site. */
	public void setFertilizer(Fertilizer fert) { fert.setFertSite(this); }
	
	/** @return the meters of the site's fertilizers */
	public List<FertMeter> getFertMeters() {
		List<FertMeter> meters = Lists.newArrayList();
		if (null == device) return meters;
		List<Fertilizer> ferts = getFertilizers();
		for (FertMeter meter : device.getImage().getIterable(FertMeter.class)) {
			if (ferts.contains(meter.getFertilizer())) meters.add(meter);
		}
		return meters;
	}
	
	public List<ID> getFertMeterIds() {
		List<ID> ids = Lists.newArrayList();
		for (FertMeter meter : getFertMeters()) ids.add(meter.getId());
		return ids;
	}
	
	/** Rewrites the map of fertilizers with a meter (field 107) from the fertilizers' meters. */
	public void remap() {
		long map = 0;
		for (FertMeter meter : getFertMeters()) map |= 1L << meter.getFertilizer().getPosition();
		setFieldValue(IDD.FERTSITE_FM_MAP, map);
	}
	
	// booster and EC/pH unit
	
	public Booster getBooster() {
		int index = getIntValue(IDD.FERTSITE_BOOSTER);
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_BOOST, index);
	}
	
	public void setBooster(Booster booster) {
		setFieldValue(IDD.FERTSITE_BOOSTER, null == booster ? 0 : booster.getId().getIddIndex());
		if (null != booster) booster.setSite(this);
	}
	
	/** @return true when the fertilizer at this position uses the booster */
	public boolean getBoosterAt(int position) { return (getIntValue(IDD.FERTSITE_BOOSTER_MAP) & (1L << position)) != 0; }
	
	public void setBoosterAt(int position, boolean booster) {
		long map = getIntValue(IDD.FERTSITE_BOOSTER_MAP);
		setFieldValue(IDD.FERTSITE_BOOSTER_MAP, booster ? map | (1L << position) : map & ~(1L << position));
	}
	
	public EcphUnit getEcphUnit() {
		int index = getIntValue(IDD.FERTSITE_ECPH);
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_ECPH, index);
	}
	
	/** @return this site's fertilizer sets, its block of the device's sets */
	public List<FertilizerSet> getSets() {
		List<FertilizerSet> sets = Lists.newArrayList();
		int perSite = FertilizerSet.getSetsPerSite((Dream) device);
		if (perSite == 0) return sets;
		int first = getPosition() * perSite + 1;
		for (int index = first; index < first + perSite; index++) {
			FertilizerSet set = device.getImage().getObject(IDD.CONTAINER_FSET, index);
			if (null != set) sets.add(set);
		}
		return sets;
	}
	
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this)) return new JsonBag();
		return super.save(filter)
				.append("central", isCentral())
				.append("ferts", getFertilizerIDs().size());
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("fertSites[%d]", getPosition());
	}
}
