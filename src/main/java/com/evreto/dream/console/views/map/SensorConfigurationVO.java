/*
 * Holds the display settings for one sensor gauge, as enum and color values from the SteelSeries
 * gauge library, each starting from a field initializer default. The static factories start from
 * those defaults and change a few fields to give the sensor, water meter and fertilizer meter
 * presets that SensorConfigurationMap puts in its default table. Gson writes and reads instances
 * through their fields, and the getters and setters change the object in place without any checks.
 */
package com.evreto.dream.console.views.map;

import com.evreto.dream.console.utils.Colors;

import eu.hansolo.steelseries.tools.BackgroundColor;
import eu.hansolo.steelseries.tools.FrameDesign;
import eu.hansolo.steelseries.tools.FrameEffect;
import eu.hansolo.steelseries.tools.GaugeType;
import eu.hansolo.steelseries.tools.KnobType;
import eu.hansolo.steelseries.tools.LcdColor;
import eu.hansolo.steelseries.tools.PointerType;

import java.awt.Color;
import java.io.Serializable;

/**
 * Field names are the JSON property names in the stored file, so renaming a field makes values
 * saved under the old name load as that field's default, since the no-argument constructor runs
 * the initializers.
 */
public class SensorConfigurationVO implements Serializable {
    /**
     * Gson stores enum values by constant name, so renaming or removing a constant affects entries
     * already saved in the file.
     */
    public enum SensorShape {
        Radial, RadialBargraph, Linear, LinearBargraph, Compass, Lcd
    }


    /**
     * Radial with a TYPE4 gauge is the starting look for every new instance, and both meter
     * presets keep it.
     */
    private SensorShape sensorShape = SensorShape.Radial;
    private GaugeType gaugeType = GaugeType.TYPE4;
    private boolean lcdVisible = true;
    /**
     * lcdColor and lcdBackgroundColor share the LcdColor type and default but are separate fields;
     * the meter presets change only lcdColor.
     */
    private LcdColor lcdColor = LcdColor.STANDARD_LCD;
    private boolean ledVisible = false;
    private boolean trackVisible = false;
    private java.awt.Color ledColor = java.awt.Color.RED;
    private boolean glowVisible = false;
    private java.awt.Color glowColor = java.awt.Color.RED;
    private FrameDesign frameDesign = FrameDesign.BLACK_METAL;
    private BackgroundColor backgroundColor = BackgroundColor.BLACK;
    private LcdColor lcdBackgroundColor = LcdColor.STANDARD_LCD;
    private java.awt.Color barColor = java.awt.Color.BLUE;
    private boolean thresholdsVisible = false;
    private boolean frameVisible = true;
    /**
     * The three threshold colors start from the shared Colors constants, while thresholdsVisible
     * defaults to false.
     */
    private java.awt.Color belowColor = Colors.THRESHOLD_LOW;
    private java.awt.Color normalColor = Colors.THRESHOLD_NORMAL;
    private java.awt.Color aboveColor = Colors.THRESHOLD_HIGH;
    private java.awt.Color pointerColor = Color.RED;
    private PointerType pointerType = PointerType.TYPE1;
    private KnobType knobType = KnobType.METAL_KNOB;
    private FrameEffect frameEffect = FrameEffect.EFFECT_INNER_FRAME;


    /**
     * Same as the no-argument constructor, since every field keeps its initializer value.
     */
    public static SensorConfigurationVO createDefaultSensor() {
        return new SensorConfigurationVO();
    }

    /**
     * Only frame design, pointer type, background and LCD color differ from the defaults here. The
     * shape, gauge type, knob and frame effect calls set values the fields already hold.
     */
    public static SensorConfigurationVO createWaterMeter() {
        SensorConfigurationVO vo = new SensorConfigurationVO();
        vo.setSensorShape(SensorShape.Radial);
        vo.setGaugeType(GaugeType.TYPE4);
        vo.setFrameDesign(FrameDesign.TILTED_BLACK);
        vo.setPointerType(PointerType.TYPE8);
        vo.setBackgroundColor(BackgroundColor.BLUE);
        vo.setLcdColor(LcdColor.GRAY_LCD);
        vo.setKnobType(KnobType.METAL_KNOB);
        vo.setFrameEffect(FrameEffect.EFFECT_INNER_FRAME);
        return vo;
    }

    /**
     * Matches createWaterMeter except for a GREEN background; the shape is never set and so stays
     * Radial.
     */
    public static SensorConfigurationVO createFertMeter() {
        SensorConfigurationVO vo = new SensorConfigurationVO();
        vo.setGaugeType(GaugeType.TYPE4);
        vo.setFrameDesign(FrameDesign.TILTED_BLACK);
        vo.setPointerType(PointerType.TYPE8);
        vo.setKnobType(KnobType.METAL_KNOB);
        vo.setBackgroundColor(BackgroundColor.GREEN);
        vo.setFrameEffect(FrameEffect.EFFECT_INNER_FRAME);
        vo.setLcdColor(LcdColor.GRAY_LCD);
        return vo;
    }

    public SensorShape getSensorShape() {
        return sensorShape;
    }

    /**
     * Setters store whatever is passed, null included. Because SensorConfigurationMap hands out
     * its stored instance, a setter call changes the shared table at once, and the change reaches
     * the file only after commit.
     */
    public void setSensorShape(SensorShape sensorShape) {
        this.sensorShape = sensorShape;
    }

    public GaugeType getGaugeType() {
        return gaugeType;
    }

    public void setGaugeType(GaugeType gaugeType) {
        this.gaugeType = gaugeType;
    }

    public boolean isLcdVisible() {
        return lcdVisible;
    }

    public void setLcdVisible(boolean lcdVisible) {
        this.lcdVisible = lcdVisible;
    }

    public LcdColor getLcdColor() {
        return lcdColor;
    }

    public void setLcdColor(LcdColor lcdColor) {
        this.lcdColor = lcdColor;
    }

    public LcdColor getLcdBackgroundColor() {
        return lcdBackgroundColor;
    }

    public void setLcdBackgroundColor(LcdColor lcdBackgroundColor) {
        this.lcdBackgroundColor = lcdBackgroundColor;
    }

    public boolean isLedVisible() {
        return ledVisible;
    }

    public void setLedVisible(boolean ledVisible) {
        this.ledVisible = ledVisible;
    }

    public java.awt.Color getLedColor() {
        return ledColor;
    }

    public void setLedColor(java.awt.Color ledColor) {
        this.ledColor = ledColor;
    }

    public boolean isGlowVisible() {
        return glowVisible;
    }

    public void setGlowVisible(boolean glowVisible) {
        this.glowVisible = glowVisible;
    }

    public java.awt.Color getGlowColor() {
        return glowColor;
    }

    public void setGlowColor(java.awt.Color glowColor) {
        this.glowColor = glowColor;
    }

    public FrameDesign getFrameDesign() {
        return frameDesign;
    }

    public void setFrameDesign(FrameDesign frameDesign) {
        this.frameDesign = frameDesign;
    }

    public BackgroundColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(BackgroundColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public java.awt.Color getBarColor() {
        return barColor;
    }

    public void setBarColor(java.awt.Color barColor) {
        this.barColor = barColor;
    }

    public boolean isThresholdsVisible() {
        return thresholdsVisible;
    }

    public void setThresholdsVisible(boolean thresholdsVisible) {
        this.thresholdsVisible = thresholdsVisible;
    }

    public java.awt.Color getBelowColor() {
        return belowColor;
    }

    /**
     * below, normal and above are independent fields; nothing here keeps the three threshold
     * colors distinct or ordered.
     */
    public void setBelowColor(java.awt.Color below) {
        belowColor = below;
    }

    public java.awt.Color getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(java.awt.Color normal) {
        normalColor = normal;
    }

    public java.awt.Color getAboveColor() {
        return aboveColor;
    }

    public void setAboveColor(java.awt.Color above) {
        aboveColor = above;
    }

    public java.awt.Color getPointerColor() {
        return pointerColor;
    }

    public void setPointerColor(java.awt.Color pointerColor) {
        this.pointerColor = pointerColor;
    }

    public PointerType getPointerType() {
        return pointerType;
    }

    public void setPointerType(PointerType pointerType) {
        this.pointerType = pointerType;
    }

    public KnobType getKnobType() {
        return knobType;
    }

    public void setKnobType(KnobType knobType) {
        this.knobType = knobType;
    }

    public FrameEffect getFrameEffect() {
        return frameEffect;
    }

    public void setFrameEffect(FrameEffect frameEffect) {
        this.frameEffect = frameEffect;
    }

    /**
     * trackVisible starts false and frameVisible starts true, and none of the factories change
     * either.
     */
    public boolean isTrackVisible() {
        return trackVisible;
    }

    public void setTrackVisible(boolean trackVisible) {
        this.trackVisible = trackVisible;
    }

    public boolean isFrameVisible() {
        return frameVisible;
    }

    public void setFrameVisible(boolean frameVisible) {
        this.frameVisible = frameVisible;
    }
}
