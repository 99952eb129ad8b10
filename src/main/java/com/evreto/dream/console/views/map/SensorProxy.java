/*
 * Wraps a component made by SensorMaker and pushes live readings and object state into it. It
 * dispatches on whether the component is an AbstractGauge or a DisplayLcd. For any other class the
 * updating methods throw IllegalArgumentException. setValue maps NaN to 0, and sets glow and
 * enabled state from the object state. For gauges it also colors the value by thresholds, and it
 * animates only when the component is displayable. setMinMax applies a range only after its own
 * validity check.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.map.DreamNodeModel.DreamObjectState;

import eu.hansolo.steelseries.gauges.AbstractGauge;
import eu.hansolo.steelseries.gauges.AbstractLinear;
import eu.hansolo.steelseries.gauges.AbstractRadial;
import eu.hansolo.steelseries.gauges.LinearBargraph;
import eu.hansolo.steelseries.gauges.RadialBargraph;
import eu.hansolo.steelseries.tools.CustomColorDef;
import eu.hansolo.steelseries.tools.Model;

import java.awt.Color;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class SensorProxy {
	private final JComponent component;
	
	public SensorProxy(JComponent component) {
		this.component = component;
	}
	
	
	public JComponent getComponent() {
		return component;
	}
	
	public boolean isGauge() {
		return (component instanceof AbstractGauge);
	}
	
	public boolean isDisplaySingle() {
		return (component instanceof DisplayLcd);
	}
	
	public void deactivate() {
		if (isGauge())
			((AbstractGauge)component).init(2,2);
		else if (isDisplaySingle())
			((DisplayLcd)component).init(2, 2);
		else
			throw new IllegalArgumentException("unexpected sensor class");
	}
	
	public void setValue(
			float value,
			DreamObjectState state,
			Pair<Float, Float> thresholds) {
		// A NaN reading is shown as 0, and the change is logged at trace level.
		if (Float.isNaN(value)) {
			Logger.getLogger(getClass().getName()).trace("sensor value was adjusted from NaN to 0");
			value = 0;
		}
		if (isGauge())
			setGaugeValue(value, state, thresholds);
		else if (isDisplaySingle())
			setLcdValue(value, state);
		else throw new IllegalArgumentException("unexpected sensor class");
	}
	
	public void setMinMax(
			Pair<Float, Float> minMax) {
		// An invalid range is silently ignored, so the component keeps its current bounds.
		if (!isValidRange(minMax))
			return;
		
		if (isGauge()) {
			AbstractGauge gauge = (AbstractGauge)getComponent();
			gauge.setMinValue(minMax.getFirst());
			gauge.setMaxValue(minMax.getSecond());
		}
		else if (isDisplaySingle()) {
			DisplayLcd gauge = (DisplayLcd)getComponent();
			gauge.setLcdMinValue(minMax.getFirst());
			gauge.setLcdMaxValue(minMax.getSecond());
		}
		else {
			throw new IllegalArgumentException("unexpected sensor class");
		}
	}
	

	/**
	 * Rejects equal, NaN or reversed bounds: (0,0) and (5,2) fail, while (0,100) passes. A null
	 * first bound throws NullPointerException.
	 */
	private boolean isValidRange(
			Pair<Float, Float> range) {
		return !range.getFirst().equals(range.getSecond()) &&
				!range.getFirst().isNaN() && !range.getSecond().isNaN() &&
				range.getFirst() < range.getSecond();
	}
	
	private void setLcdValue(float value, DreamObjectState state) {
		DisplayLcd gauge = (DisplayLcd)getComponent();
		// Measurement errors glow in one color and every other glowing state in the
		// communication-error color. NORMAL and NOT_CONNECTED do not glow, and NOT_CONNECTED also
		// disables the component.
		final Color ERROR = (state == DreamObjectState.MEASUREMENT_ERROR) ?
				MapConsts.SENSOR_MEASURE_ERROR_COLOR :
				MapConsts.SENSOR_COM_ERROR_COLOR;
					
		final boolean GLOWING = (state != DreamObjectState.NORMAL) && (state != DreamObjectState.NOT_CONNECTED);
		// Glow visibility is switched on when first needed and never switched off here; only the
		// glowing flag toggles.
		if (GLOWING && !gauge.isGlowVisible())
			gauge.setGlowVisible(true);
		gauge.setGlowing(GLOWING);
		gauge.setEnabled(state != DreamObjectState.NOT_CONNECTED);
		if (gauge.isGlowing())
			gauge.setGlowColor(ERROR);
		
		// Animates only when the component is displayable; otherwise the value is set directly.
		if (gauge.isDisplayable()) {
			gauge.setLcdValueAnimated(value);
		}
		else {
			gauge.setLcdValue(value);
		}
	}
	
	
	private void setGaugeValue(float value, DreamObjectState state, Pair<Float, Float> thresholds) {
		AbstractGauge gauge = (AbstractGauge)getComponent();
		Model model = gauge.getModel();
		
		final Color ERROR = (state == DreamObjectState.MEASUREMENT_ERROR) ? MapConsts.SENSOR_MEASURE_ERROR_COLOR : MapConsts.SENSOR_COM_ERROR_COLOR;
		final boolean GLOWING = (state != DreamObjectState.NORMAL) && (state != DreamObjectState.NOT_CONNECTED);
		if (GLOWING && !model.isGlowVisible())
			model.setGlowVisible(true);
		model.setGlowing(GLOWING);
		// Pulsation is cleared and then set to the same condition as GLOWING.
		gauge.setGlowPulsating(false);
		gauge.setGlowPulsating((state != DreamObjectState.NORMAL) && (state != DreamObjectState.NOT_CONNECTED));
		gauge.setEnabled(state != DreamObjectState.NOT_CONNECTED);
		if (model.isGlowing()) {
			if (gauge instanceof AbstractRadial)
				((AbstractRadial)gauge).setGlowColor(ERROR);
			else if (gauge instanceof AbstractLinear)
				((AbstractLinear)gauge).setGlowColor(ERROR);
		}
		
		// The user LED blinks while the value lies outside the thresholds. For example, with
		// thresholds 20–80 a value of 85 blinks and a value of 50 does not.
		if (model.isUserLedVisible() && isValidRange(thresholds)) {
			gauge.setUserLedBlinking(
					value < thresholds.getFirst() || value > thresholds.getSecond());
		}
		
		if (gauge.isDisplayable()) { // AKA updateable...
			// Widens the scale past an out-of-range value by 10% of its magnitude. A value of 120
			// over max 100 sets max 132, and a value of −50 under min 0 sets min −55.
			if (value > gauge.getMaxValue()) {
				gauge.setMaxValue(value + Math.abs(value) * 0.1);
			}
			if (value < gauge.getMinValue()) {
				gauge.setMinValue(value - Math.abs(value) * 0.1);
			}
			// The value turns orange below the low threshold, red above the high one, and dark
			// green in between. Bargraph shapes copy that color to their bars.
			if (Helper.isValidRange(thresholds)) {
				if (value < thresholds.getFirst()) {
					model.setCustomValueColorObject(new CustomColorDef(Color.ORANGE));
				} else if (value > thresholds.getSecond()) {
					model.setCustomValueColorObject(new CustomColorDef(Color.RED));
				} else {
					model.setCustomValueColorObject(new CustomColorDef(Colors.DARK_GREEN));
				}
				if (gauge instanceof LinearBargraph) {
					((LinearBargraph)gauge).setCustomBarGraphColor(model.getCustomValueColorObject().COLOR);
				} else if (gauge instanceof RadialBargraph) {
					((RadialBargraph)gauge).setCustomBarGraphColor(model.getCustomValueColorObject().COLOR);
				}
			}
			if (gauge instanceof AbstractRadial) {
				((AbstractRadial)gauge).setValueAnimated(value);
			} else if (gauge instanceof AbstractLinear) {
				((AbstractLinear)gauge).setValueAnimated(value);
			}
		}
		else {
			// A non-displayable gauge gets the value without animation, scale widening or
			// threshold coloring.
			gauge.setValue(value);
		}
	}


	public void setGlowColor(Color errorColor) {
		if (component instanceof AbstractRadial)
			((AbstractRadial)component).setGlowColor(errorColor);
		else if (component instanceof AbstractLinear)
			((AbstractLinear)component).setGlowColor(errorColor);
		else if (component instanceof DisplayLcd)
			((DisplayLcd)component).setGlowColor(errorColor);
		else
			throw new IllegalArgumentException("unexpected sensor class");
		
	}


	/**
	 * Unlike setValue, this skips NaN handling, state glow and threshold coloring.
	 */
	public void setValueAnimated(double newValue) {
		if (component instanceof AbstractRadial) {
			((AbstractRadial)component).setValueAnimated(newValue);
		} else if (component instanceof AbstractLinear) {
			((AbstractLinear)component).setValueAnimated(newValue);
		} else if (component instanceof DisplayLcd) {
			((DisplayLcd)component).setLcdValueAnimated(newValue);
		} else throw new IllegalArgumentException("unexpected sensor class");
	}
	
}
