package com.evreto.server.core;

import com.evreto.commons.types.ObjectType;

/**
 * A fertilizer type of a target: its name, specific gravity, dilution and its N, P and K
 * content (percent) with their conversion coefficients, applied to the fertilizers of a season.
 */
public class FertRecipe extends Seasoned {

	private float gravity = 1;
	private float delution = 1;
	private float npercent;
	private float ncoef;
	private float ppercent;
	private float pcoef;
	private float kpercent;
	private float kcoef;

	public FertRecipe(int did, String name) {
		super(did, name, ObjectType.FERTRECIPE);
	}

	public float getGravity() { return gravity; }
	public void setGravity(float gravity) { this.gravity = gravity; }
	public float getDelution() { return delution; }
	public void setDelution(float delution) { this.delution = delution; }
	public float getNpercent() { return npercent; }
	public void setNpercent(float npercent) { this.npercent = npercent; }
	public float getNcoef() { return ncoef; }
	public void setNcoef(float ncoef) { this.ncoef = ncoef; }
	public float getPpercent() { return ppercent; }
	public void setPpercent(float ppercent) { this.ppercent = ppercent; }
	public float getPcoef() { return pcoef; }
	public void setPcoef(float pcoef) { this.pcoef = pcoef; }
	public float getKpercent() { return kpercent; }
	public void setKpercent(float kpercent) { this.kpercent = kpercent; }
	public float getKcoef() { return kcoef; }
	public void setKcoef(float kcoef) { this.kcoef = kcoef; }
}
