package com.evreto.dream.console.views.plan.program.visual;

import com.jidesoft.range.TimeRange;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;

import edu.umd.cs.piccolo.util.PBounds;

import java.util.List;

/**
 * Represents a bar of the visual sequence diagram.
 */
public class SequenceBar {

	/**
	 * List of sequence cells related to current sequence bar.
	 */
	private List<SequenceCell> cells;
	
	/**
	 * Time range covered by the sequence bar.
	 */
	private TimeRange range;
	
	/**
	 * Total flow required for the sequence bar.
	 */
	private float flow;
	
	/**
	 * Sequence bar bounds in the visual sequence diagram.
	 */
	private PBounds bounds;
	
	/**
	 * Indication of a time for local watering before the sequence bar in unit's flow line.
	 */
	private int waterBeforeLocalDuration;

	/**
	 * Indication of a time for central watering before the sequence bar in unit's flow line.
	 */
	private int waterBeforeCentralDuration;

	/**
	 * Indication of a time for special watering before the sequence bar in unit's flow line.
	 */
	private int waterBeforeSpecialDuration;

	/**
	 * Indication of a time for special add watering before the sequence bar in unit's flow line.
	 */
	private int waterBeforeSpecialAddDuration;

	/**
	 * Indication of a time for watering after the sequence bar in unit's flow line.
	 */
	private int waterAfterDuration;
	
	/**
	 * Underlying unit for current sequence bar.
	 */
	private SequenceUnit sequenceUnit;
	
	/**
	 * Valve from sequence unit represented by current bar.
	 */
	private SequenceValve sequenceValve;
	
	/**
	 * Selects the active title colour and the animated indicator in SequenceBarNode.
	 */
	private boolean isActive;
	
	/**
	 * Only unit, valve and active state are set here. Cells, range and bounds stay null, and flow
	 * and durations stay zero, until their setters run.
	 */
	public SequenceBar(SequenceUnit sequenceUnit, SequenceValve sequenceValve, boolean isActive) {
		this.sequenceUnit = sequenceUnit;
		this.sequenceValve = sequenceValve;
		this.isActive = isActive;
	}

	/**
	 * @return the cells
	 */
	public List<SequenceCell> getCells() {
		return cells;
	}

	/**
	 * @param cells
	 *            the cells to set
	 */
	public void setCells(List<SequenceCell> cells) {
		this.cells = cells;
	}

	/**
	 * @return the range
	 */
	public TimeRange getRange() {
		return range;
	}

	/**
	 * @param range
	 *            the range to set
	 */
	public void setRange(TimeRange range) {
		this.range = range;
	}

	/**
	 * @return the flow
	 */
	public float getFlow() {
		return flow;
	}

	/**
	 * @param flow
	 *            the flow to set
	 */
	public void setFlow(float flow) {
		this.flow = flow;
	}

	/**
	 * @return the bounds
	 */
	public PBounds getBounds() {
		return bounds;
	}

	/**
	 * @param bounds
	 *            the bounds to set
	 */
	public void setBounds(PBounds bounds) {
		// SequenceBarNode reads these bounds in its constructor, so they must be set before a node
		// is built.
		this.bounds = bounds;
	}

	/**
	 * Gets a configured number of minutes for watering before the sequence bar.
	 * @param isLocal Indication whether to use local or central configured duration.
	 * @param specialType Kind of special watering; a special duration that is not positive falls back to the local one.
	 * @return Number of minutes for watering before the sequence bar.
	 */
	public int getConfiguredWaterBeforeDuration(boolean isLocal, SpecialWaterType specialType) {
		// The central duration ignores specialType, so a null type is accepted only when isLocal
		// is false.
		if (isLocal) {
			int special = 0;
			// A null specialType throws NullPointerException in this switch.
			switch (specialType) {
				case SPECIAL:
					special = this.getWaterBeforeSpecialDuration();
					break;
				case SPECIAL_ADD:
					special = this.getWaterBeforeSpecialAddDuration();
					break;
				// Any other type returns the local duration directly.
				default:
					return this.getWaterBeforeLocalDuration();
			}
			// Example: a special duration of 0 yields the local duration, while 5 yields 5.
			return special > 0 ? special : this.getWaterBeforeLocalDuration();
		}
		else {
			return this.getWaterBeforeCentralDuration();
		}
	}

	/**
	 * @return the waterBeforeLocalDuration
	 */
	public int getWaterBeforeLocalDuration() {
		return waterBeforeLocalDuration;
	}

	/**
	 * @param waterBeforeLocalDuration the waterBeforeLocalDuration to set
	 */
	public void setWaterBeforeLocalDuration(int waterBeforeLocalDuration) {
		this.waterBeforeLocalDuration = waterBeforeLocalDuration;
	}

	/**
	 * @return the waterBeforeCentralDuration
	 */
	public int getWaterBeforeCentralDuration() {
		return waterBeforeCentralDuration;
	}

	/**
	 * @param waterBeforeCentralDuration the waterBeforeCentralDuration to set
	 */
	public void setWaterBeforeCentralDuration(int waterBeforeCentralDuration) {
		this.waterBeforeCentralDuration = waterBeforeCentralDuration;
	}

	/**
	 * @return the waterBeforeSpecialDuration
	 */
	public int getWaterBeforeSpecialDuration() {
		return waterBeforeSpecialDuration;
	}

	/**
	 * @param waterBeforeSpecialDuration the waterBeforeSpecialDuration to set
	 */
	public void setWaterBeforeSpecialDuration(int waterBeforeSpecialDuration) {
		this.waterBeforeSpecialDuration = waterBeforeSpecialDuration;
	}

	/**
	 * @return the waterBeforeSpecialAddDuration
	 */
	public int getWaterBeforeSpecialAddDuration() {
		return waterBeforeSpecialAddDuration;
	}

	/**
	 * @param waterBeforeSpecialAddDuration the waterBeforeSpecialAddDuration to set
	 */
	public void setWaterBeforeSpecialAddDuration(int waterBeforeSpecialAddDuration) {
		this.waterBeforeSpecialAddDuration = waterBeforeSpecialAddDuration;
	}

	/**
	 * @return the waterAfterDuration
	 */
	public int getWaterAfterDuration() {
		return waterAfterDuration;
	}

	/**
	 * @param waterAfterDuration the waterAfterDuration to set
	 */
	public void setWaterAfterDuration(int waterAfterDuration) {
		this.waterAfterDuration = waterAfterDuration;
	}

	/**
	 * @return the sequenceUnit
	 */
	public SequenceUnit getSequenceUnit() {
		return sequenceUnit;
	}

	/**
	 * @param sequenceUnit the sequenceUnit to set
	 */
	public void setSequenceUnit(SequenceUnit sequenceUnit) {
		this.sequenceUnit = sequenceUnit;
	}

	/**
	 * @return the sequenceValve
	 */
	public SequenceValve getSequenceValve() {
		return sequenceValve;
	}

	/**
	 * @param sequenceValve the sequenceValve to set
	 */
	public void setSequenceValve(SequenceValve sequenceValve) {
		this.sequenceValve = sequenceValve;
	}

	/**
	 * @return the isActive
	 */
	public boolean isActive() {
		return isActive;
	}

	/**
	 * @param isActive the isActive to set
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

}
