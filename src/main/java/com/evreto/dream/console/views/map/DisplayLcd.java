package com.evreto.dream.console.views.map;

import eu.hansolo.steelseries.gauges.DisplaySingle;
import eu.hansolo.steelseries.tools.LcdColor;
import eu.hansolo.steelseries.tools.Section;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The LCD display of a sensor or meter on the map. The library's single display cannot be
 * extended, so this component holds one and passes the calls on.
 */
public class DisplayLcd extends JPanel {
	private DisplaySingle lcd = new DisplaySingle();

	public DisplayLcd() {
		super(new BorderLayout());
		setOpaque(false);
		add(lcd, BorderLayout.CENTER);
	}

	public void init(int width, int height) {
		lcd.init(width, height);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		lcd.setEnabled(enabled);
	}

	public void setLcdValue(double value) {
		lcd.setLcdValue(value);
	}

	public void setLcdValueAnimated(double value) {
		lcd.setLcdValueAnimated(value);
	}

	public void setLcdMinValue(double value) {
		lcd.setLcdMinValue(value);
	}

	public void setLcdMaxValue(double value) {
		lcd.setLcdMaxValue(value);
	}

	public void setLcdDecimals(int decimals) {
		lcd.setLcdDecimals(decimals);
	}

	public void setLcdInfoString(String info) {
		lcd.setLcdInfoString(info);
	}

	public void setLcdUnitString(String unit) {
		lcd.setLcdUnitString(unit);
	}

	public void setLcdColor(LcdColor color) {
		lcd.setLcdColor(color);
	}

	public void setSections(Section... sections) {
		lcd.setSections(sections);
	}

	public void setSectionsVisible(boolean visible) {
		lcd.setSectionsVisible(visible);
	}

	public boolean isGlowVisible() {
		return lcd.isGlowVisible();
	}

	public void setGlowVisible(boolean visible) {
		lcd.setGlowVisible(visible);
	}

	public boolean isGlowing() {
		return lcd.isGlowing();
	}

	public void setGlowing(boolean glowing) {
		lcd.setGlowing(glowing);
	}

	public void setGlowColor(java.awt.Color color) {
		lcd.setGlowColor(color);
	}
}
