package com.evreto.dream.console.views.plan.program.visual;

import edu.umd.cs.piccolo.util.PBounds;

import java.text.DecimalFormat;
import java.util.Set;

/**
 * Maps flow values to vertical pixel distances on the flow axis. Ticks must be set before a
 * FlowAxisNode is built from it.
 */
public class FlowAxis {

	/**
	 * Maximal flow.
	 */
	private float maxFlow;

	/**
	 * Axis scaling.
	 */
	private float axisScale;
	
	/**
	 * Axis ticks.
	 */
	private Set<Float> ticks;
	
	/**
	 * Tick label format.
	 */
	private DecimalFormat tickLabelFormat = new DecimalFormat("#.##"); 
	
	/**
	 * Tick tool tip label format.
	 */
	private DecimalFormat tickToolTipFormat = new DecimalFormat("#.##");

	public FlowAxis(PBounds flowAxisBounds, float maxFlow) {
		super();
		// maxFlow must be assigned before the scale is computed, since that computation reads it.
		this.maxFlow = maxFlow;
		this.axisScale = this.getAxisScaleForBounds(flowAxisBounds);
	}
	
	/**
	 * Returns flow per pixel. Example: maxFlow 120 over a height of 240 gives 0.5. A zero maxFlow
	 * gives 1.0, so the height is never divided into zero flow.
	 */
	public float getAxisScaleForBounds(PBounds flowAxisBounds) {
		if(maxFlow == 0)
			return 1.0f;
		return (float) (maxFlow / flowAxisBounds.getHeight());
	}
	
	/**
	 * Example: flow 60 at scale 0.5 gives 120 px, measured up from the axis bottom by the caller.
	 */
	public float getPosition(float flow) {
		return flow / axisScale;
	}

	/**
	 * @return the maxFlow
	 */
	public float getMaxFlow() {
		return maxFlow;
	}

	/**
	 * @return the axisScale
	 */
	public float getAxisScale() {
		return axisScale;
	}

	/**
	 * @return the ticks
	 */
	public Set<Float> getTicks() {
		return ticks;
	}

	/**
	 * @param ticks the ticks to set
	 */
	public void setTicks(Set<Float> ticks) {
		this.ticks = ticks;
	}

	/**
	 * @return the tickLabelFormat
	 */
	public DecimalFormat getTickLabelFormat() {
		return tickLabelFormat;
	}

	/**
	 * @param tickLabelFormat the tickLabelFormat to set
	 */
	public void setTickLabelFormat(DecimalFormat tickLabelFormat) {
		this.tickLabelFormat = tickLabelFormat;
	}

	/**
	 * @return the tickToolTipFormat
	 */
	public DecimalFormat getTickToolTipFormat() {
		return tickToolTipFormat;
	}

	/**
	 * @param tickToolTipFormat the tickToolTipFormat to set
	 */
	public void setTickToolTipFormat(DecimalFormat tickToolTipFormat) {
		this.tickToolTipFormat = tickToolTipFormat;
	}

}
