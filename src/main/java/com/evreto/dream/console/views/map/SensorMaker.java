/*
 * Builds Swing display components for device objects. The ID-based make looks up the object, picks
 * a configuration by sensor kind and gathers range, thresholds, title and units. It then hands off
 * to the shape dispatch, which returns either a DisplayLcd or a SteelSeries gauge. Both builders
 * turn the configuration value object into library settings. When thresholds are shown and the
 * ranges pass the helper check, both color three sections: below, between and above the
 * thresholds.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceObject;

import eu.hansolo.steelseries.extras.Compass;
import eu.hansolo.steelseries.gauges.AbstractGauge;
import eu.hansolo.steelseries.gauges.AbstractLinear;
import eu.hansolo.steelseries.gauges.Linear;
import eu.hansolo.steelseries.gauges.LinearBargraph;
import eu.hansolo.steelseries.gauges.Radial;
import eu.hansolo.steelseries.gauges.RadialBargraph;
import eu.hansolo.steelseries.tools.ColorDef;
import eu.hansolo.steelseries.tools.CustomColorDef;
import eu.hansolo.steelseries.tools.CustomLedColor;
import eu.hansolo.steelseries.tools.LcdColor;
import eu.hansolo.steelseries.tools.LedColor;
import eu.hansolo.steelseries.tools.Model;
import eu.hansolo.steelseries.tools.Section;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class SensorMaker {

	/**
	 * Returns null when the context has no object for the id, or when the id is not a sensor,
	 * water meter, virtual water meter or fert meter. A null config falls back to the
	 * SensorConfigurationMap instance.
	 */
	public static JComponent make(
			ID id,
			SensorConfig sensorConfig) {
		
		DeviceObject o = Context.getObject(id);
		if (o == null)
			return null;
		
		if (sensorConfig == null) {
			sensorConfig = SensorConfigurationMap.getInstance();
		}
		
		// Plain sensors are keyed by signal type alone and take their thresholds, range, name and
		// units from the signal helpers.
		if (id.isTypeOf(ObjectType.SENSOR)) {
			SensorType sensorType = Helper.getSignalType(id);
			SensorConfigurationVO vo = sensorConfig
					.getSensorConfiguration(SensorKey.makeSensor(sensorType));
			Pair<Float, Float> thresholds = Helper.getSignalThresholds(id);
			Pair<Float, Float> minMax = Helper.getSignalRanges(id);
			return SensorMaker.make(vo, thresholds, minMax, Helper.id2name(id), Helper.getUnits(id));
		}
		
		// Meters pass a zero-width threshold pair and take the range from the meter's own min and
		// max flow. The cast relies on the id type matching the object's class, and the title
		// falls back to the localized type name.
		if (id.isTypeOf(ObjectType.WATERMETER)) {
			SensorConfigurationVO vo = sensorConfig.getSensorConfiguration(SensorKey.makeWM());
			WaterMeter wm = (WaterMeter)o;
			return SensorMaker.make(vo, new Pair<Float, Float>(0F,0F),
					new Pair<Float, Float>(wm.getMinFlow(), wm.getMaxFlow()),
					getName(id), Helper.getUnits(id)
					);
		}

		if (id.isTypeOf(ObjectType.VIRTWATERMETER)) {
			SensorConfigurationVO vo = sensorConfig.getSensorConfiguration(SensorKey.makeVWM());
			VirtualWaterMeter vm = (VirtualWaterMeter)o;
			return SensorMaker.make(vo, new Pair<Float, Float>(0F,0F),
					new Pair<Float, Float>(vm.getMinFlow(), vm.getMaxFlow()),
					getName(id), Helper.getUnits(id)
					);
		}

		if (id.isTypeOf(ObjectType.FERTMETER)) {
			FertMeter fm = (FertMeter)o;
			SensorConfigurationVO vo = sensorConfig.getSensorConfiguration(SensorKey.makeFM());
			return SensorMaker.make(vo, new Pair<Float, Float>(0F,0F),
					new Pair<Float, Float>(fm.getMinFlow(), fm.getMaxFlow()),
					getName(id), Helper.getUnits(id)
					);
		}
		return null;
	}
	
	public static JComponent make(
			SensorConfigurationVO vo,
			Pair<Float, Float> thresholds,
			Pair<Float, Float> minMax,
			String title, String units) {
		// Only the Lcd shape yields a DisplayLcd. Every other shape, Compass included, goes to
		// makeGauge, which throws for a shape it does not handle.
		switch (vo.getSensorShape()) {
		case Lcd:
			return makeLcd(vo, thresholds, minMax, title, units);
		default:
			return makeGauge(vo, thresholds, minMax, title, units);
		}
	}
	
	private static AbstractGauge makeGauge(
			SensorConfigurationVO vo,
			Pair<Float, Float> thresholds,
			Pair<Float, Float> minMax,
			String title, String units) {

		AbstractGauge gauge = null;
		Model model = new Model();
		
		model.setCustomTitleAndUnitFontEnabled(true);
		model.setFrameDesign(vo.getFrameDesign());
		model.setFrameVisible(vo.isFrameVisible());
		model.setBackgroundColor(vo.getBackgroundColor());
		
		model.setGaugeType(vo.getGaugeType());
		model.setLcdVisible(vo.isLcdVisible());
		// The gauge LCD always shows two decimals. The built-in LED is hidden, while the user LED
		// is shown according to the config with the configured color.
		model.setLcdDecimals(2);
		model.setLcdColor(vo.getLcdColor());
		model.setLedVisible(false);
		model.setUserLedVisible(vo.isLedVisible());
		model.setUserLedColor(LedColor.CUSTOM);
		model.setCustomUserLedColor(new CustomLedColor(vo.getLedColor()));
		
		// Compass keeps the library's pointer colors. Every other shape uses the configured
		// pointer color for both the pointer and the value.
		if (vo.getSensorShape() != SensorConfigurationVO.SensorShape.Compass) {
			model.setPointerColor(ColorDef.CUSTOM);
			model.setCustomPointerColorObject(new CustomColorDef(vo.getPointerColor()));
			model.setValueColor(ColorDef.CUSTOM);
			model.setCustomValueColorObject(new CustomColorDef(vo.getPointerColor()));
		}
		model.setGlowVisible(vo.isGlowVisible());
		if (vo.isGlowVisible()) {
			model.setGlowColor(vo.getGlowColor());
		}
		model.setPointerType(vo.getPointerType());
		model.setTrackVisible(vo.isTrackVisible());
		model.setKnobType(vo.getKnobType());
		model.setFrameEffect(vo.getFrameEffect());
		
		// The range is applied only when the helper accepts it; otherwise the model's min and max
		// are left untouched.
		if (Helper.isValidRange(minMax)) {
			model.setMinValue(minMax.getFirst());
			model.setMaxValue(minMax.getSecond());
		}
		
		// Builds three sections: min to low threshold, low to high threshold, and high threshold
		// to max. For example, range 0–100 with thresholds 20–80 gives 0–20 in the below color,
		// 20–80 in normal and 80–100 in above. The track is forced on with start and stop at the
		// thresholds. The value color becomes dark green, overriding the pointer color set above.
		if (vo.isThresholdsVisible() &&
			Helper.isValidRange(minMax) &&
			Helper.isValidRange(thresholds)) {
			final Section[] AREAS = 
				{ new Section(minMax.getFirst(), thresholds.getFirst(), vo.getBelowColor()),
				  new Section(thresholds.getFirst(), thresholds.getSecond(), vo.getNormalColor()),
				  new Section(thresholds.getSecond(), minMax.getSecond(), vo.getAboveColor()) };
			model.setAreas(AREAS);
			model.setAreasVisible(vo.isThresholdsVisible());
			model.setTrackVisible(true);
			model.setTrackSection(minMax.getSecond());
			model.setTrackSectionColor(Colors.DARK_GREEN);
			model.setTrackStart(thresholds.getFirst());
			model.setTrackStartColor(Colors.DARK_GREEN);
			model.setTrackStop(thresholds.getSecond());
			model.setTrackStopColor(Colors.DARK_GREEN);
			model.setCustomValueColorObject(new CustomColorDef(Colors.DARK_GREEN));
		}
		
		
		Object o;
		switch (vo.getSensorShape()) {
		case Radial:
			// Replaces the title image with the shared helper and ignores resize events. Before
			// each paint it shrinks the LCD value font so the formatted value fits the LCD width.
			o = new Radial(model) {
				public static final int MIN_FONT_SIZE = 3;

				protected BufferedImage create_TITLE_Image(
						int WIDTH, String TITLE, String UNIT_STRING, BufferedImage image) {
					return RadialGaugeTitleImageHelper.create_TITLE_Image(
							this, WIDTH, TITLE, UNIT_STRING, image);
				}
				
				   /**
				     * Invoked when the component's size changes.
				     * @param EVENT
				     */
				    @Override
					public void componentResized(ComponentEvent EVENT) {
				    }

					@Override
					protected void paintComponent(Graphics g) {
						fixFont();
						super.paintComponent(g);
					}
					
					private void fixFont() {
						// The starting size is 0.625 × 0.15 = 0.09375 of the gauge width, so a 200
						// px gauge starts at 18.75. The font is reset only when the fitted size
						// differs from the current one.
						final Font baseFont = getModel().getStandardBaseFont().deriveFont(0.625f * (float) getGaugeBounds().getWidth() * 0.15f);
						Font test = getFontSize(baseFont, formatLcdValue(getLcdValue()), getLcdBounds().getWidth());
						if (test.getSize() != getLcdValueFont().getSize())
							super.setLcdValueFont(test);
					}

					private int getTextWidth(String text, Font f) {
						// Measures the string width plus a third of the LCD height as padding,
						// rounded up.
						return (int) (Math.ceil(getFontMetrics(f).stringWidth(text) + getLcdBounds().getHeight() * 0.333333333));
					}
					
					// Steps the size down one point at a time until the padded text is narrower
					// than W or the size reaches MIN_FONT_SIZE. A very narrow LCD therefore ends
					// at 3 points even if the text still overflows.
					private Font getFontSize(final Font f, final String text, final double W) {
						int fontSize = f.getSize();
						while (fontSize > MIN_FONT_SIZE && !(W > getTextWidth(text, f.deriveFont(f.getStyle(), fontSize)))) fontSize--;
						return f.deriveFont(f.getStyle(), fontSize);
					}

			};
			break;
		case RadialBargraph:
			// Uses the same title helper as Radial but does no font fitting. Its bars take the
			// configured bar color.
			o = new RadialBargraph(model) {
				protected BufferedImage create_TITLE_Image(
						int WIDTH, String TITLE, String UNIT_STRING, BufferedImage image) {
					return RadialGaugeTitleImageHelper.create_TITLE_Image(
							this, WIDTH, TITLE, UNIT_STRING, image);
				}
			};
			((RadialBargraph)o).setBarGraphColor(ColorDef.CUSTOM);
			((RadialBargraph)o).setCustomBarGraphColor(vo.getBarColor());
			break;
		case Linear:
			o = new Linear(model);
			break;
		case LinearBargraph:
			o = new LinearBargraph(model);
			((LinearBargraph)o).setBarGraphColor(ColorDef.CUSTOM);
			((LinearBargraph)o).setCustomBarGraphColor(vo.getBarColor());
			break;
		case Compass:
			// Compass is built without a model and receives the configured model afterwards.
			o = new Compass();
			((AbstractGauge)o).setModel(model);
			break;
		default:
			throw new IllegalArgumentException("Invalid sensor shape type");
			
		}
		
		((AbstractGauge)o).setTitleAndUnitFont(new Font("Dialog", Font.PLAIN, 10));
		((AbstractGauge)o).setTitle(title);
		((AbstractGauge)o).setUnitString(units);
		((AbstractGauge)o).setValue(30.0);
		if (vo.isLedVisible())
			((AbstractGauge)o).setLedBlinking(true);
		
		// Linear shapes get a tall size (minimum 40×60, preferred 200×400). All others are square
		// (minimum 50×50, preferred 200×200).
		if (o instanceof AbstractLinear) {
			((AbstractGauge)o).setMinimumSize(new Dimension(40, 60));
			((AbstractGauge)o).setPreferredSize(new Dimension(200, 400));
		}
		else {
			((AbstractGauge)o).setMinimumSize(new Dimension(50, 50));
			((AbstractGauge)o).setPreferredSize(new Dimension(200, 200));
		}
		
		return (AbstractGauge)o;
	}

	private static JComponent makeLcd(
			SensorConfigurationVO vo,
			Pair<Float, Float> thresholds,
			Pair<Float, Float> minMax,
			String title, String units) {
		DisplayLcd gauge = new DisplayLcd();
		gauge.setLcdInfoString(title);
		gauge.setLcdUnitString(units);
		gauge.setLcdDecimals(2);
		// This color is always replaced below, by SECTIONS_LCD or by the configured background
		// color.
		gauge.setLcdColor(vo.getLcdColor());
		
		if (Helper.isValidRange(minMax)) {
			gauge.setLcdMinValue(minMax.getFirst());
			gauge.setLcdMaxValue(minMax.getSecond());
		}
		
		if (vo.isThresholdsVisible() &&
				Helper.isValidRange(minMax) &&
				Helper.isValidRange(thresholds)) {
				final Section[] AREAS = 
					{ new Section(minMax.getFirst(), thresholds.getFirst(), vo.getBelowColor()),
					  new Section(thresholds.getFirst(), thresholds.getSecond(), vo.getNormalColor()),
					  new Section(thresholds.getSecond(), minMax.getSecond(), vo.getAboveColor()) };
				gauge.setSections(AREAS);
				gauge.setSectionsVisible(vo.isThresholdsVisible());
				// The sections LCD color is needed for the three threshold sections to show.
				// Without valid thresholds, the configured LCD background color is used instead.
				gauge.setLcdColor(LcdColor.SECTIONS_LCD);
		} else {
			gauge.setLcdColor(vo.getLcdBackgroundColor());
		}

		// The LCD gets a wide size: minimum 64×24, preferred 200×100.
		gauge.setMinimumSize(new Dimension(64, 24));
		gauge.setPreferredSize(new Dimension(200, 100));
		
		return gauge;
	}
	
	/**
	 * Uses the id's name when there is one; otherwise it uses the localized name of the id's type.
	 */
	private static String getName(ID id) {
		String name = Helper.id2name(id);
		if (name != null)
			return name;
		return Context.getLocalizer().denum(id.getType());
	}
	
}
