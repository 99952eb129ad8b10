/*
 * Static factory for the ChartStyle objects used by the analysis charts: analog lines, bookmark
 * diamonds, digital square waves, Wb and consumption bars, and program and valve state blocks,
 * plus selection variants. Each call builds a new style, so callers may modify the result without
 * affecting other charts. Colors come from one shared ChartColors instance keyed by category,
 * sensor type or state, while widths and sizes come from AnalysisSettings. getAnalogSensorStyle is
 * the only method that consults the device context, switching to Wb styling for evapotranspiration
 * and precipitation sensors.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.chart.util.ColorFactory;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.views.analysis.AnalysisSettings;
import com.evreto.dream.console.views.analysis.ChartColors;
import com.evreto.server.core.DeviceObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

public class ChartStyleFactory
{
    /**
     * Shared by every factory method, so each chart looks up colors from the same palette.
     */
    private static ChartColors colors = new ChartColors();

    
    public static ChartStyle getAnalogSensorStyle(AnalysisModel model, Color color)
    {
        // Only sensor ids are looked up in the context; every other object type gets the plain
        // line style below.
        if (model.getObjectId().getType().equals(ObjectType.SENSOR))
        {
            DeviceObject o = Context.getObject(model.getObjectId());
            // The cast relies on the context returning a Sensor for an id of type SENSOR.
            Sensor s = (Sensor)o;
            if (s.getType().equals(SensorType.EVAPOTRANSPIRATION))
            {
                // Starts from the Wb fill style for the sensor type, then overrides width, point
                // size and stroke with the square-wave settings.
                ChartStyle style = getWbStyle(SensorType.EVAPOTRANSPIRATION);
                style.setLineWidth(AnalysisSettings.SQUARE_WAVE_LINE_WIDTH);
                style.setPointSize(AnalysisSettings.CHART_POINT_SIZE);
                style.setLineStroke(AnalysisSettings.SQUARE_WAVE_STROKE);                
                return style;
            }
            if (s.getType().equals(SensorType.PRECIPITATION))
            {
                // Keeps the Wb line width of 5 and only swaps the stroke for the single-bar one.
                ChartStyle style = getWbStyle(SensorType.PRECIPITATION);
                style.setLineStroke(AnalysisSettings.SINGLE_BAR_STROKE);
                return style;
            }
        }
        ChartStyle style = new ChartStyle(color, true, true);
        style.setLineWidth(AnalysisSettings.CHART_LINE_WIDTH);
        style.setPointSize(AnalysisSettings.CHART_POINT_SIZE);
        return style;
    }


    /**
     * Differs from the plain analog style only in its point size, which comes from the selection
     * setting.
     */
    public static ChartStyle getAnalogSensorSelectionStyle(Color sensorColor)
    {
        ChartStyle sensorStyle = new ChartStyle(sensorColor, true, true);
        sensorStyle.setLineWidth(AnalysisSettings.CHART_LINE_WIDTH);
        sensorStyle.setPointSize(AnalysisSettings.CHART_SELECTION_POINT_SIZE);
        return sensorStyle;
    }
    
    
    public static ChartStyle getAnalogSensorBookmarkStyle(Color sensorColor)
    {
        // Diamond markers with points forced visible, so bookmarks show even where the series
        // draws none.
        ChartStyle bookmarksStyle = new ChartStyle(sensorColor, PointShape.DIAMOND);
        bookmarksStyle.setLineWidth(AnalysisSettings.CHART_LINE_WIDTH);
        bookmarksStyle.setPointSize(AnalysisSettings.CHART_POINT_SIZE);
        bookmarksStyle.setPointsVisible(true);
        return bookmarksStyle;
    }
    
    
    public static ChartStyle getDigitalSignalStyle(Color sensorColor)
    {
        // This and the selected variant below differ only in line width.
        ChartStyle style = new ChartStyle(sensorColor).withLines();
        style.setLineWidth(AnalysisSettings.DIGITAL_CHART_LINE_WIDTH);
        return style;
    }


    public static ChartStyle getSelectedDigitalSignalStyle(Color sensorColor)
    {
        ChartStyle style = new ChartStyle(sensorColor).withLines();
        style.setLineWidth(AnalysisSettings.DIGITAL_CHART_SELECTED_LINE_WIDTH);
        return style;
    }


    public static ChartStyle getDigitalIntervalMarkerStyle()
    {
        // An alpha of 75 out of 255 leaves the marker about 29% opaque, so traces behind it stay
        // visible.
        return new ChartStyle(new Color(220, 220, 255, 75));
    }


    /**
     * Fills with the opaque WATER color and outlines with a darker shade at width 5;
     * getWbTotalsStyle repeats this recipe with the WBALANCE color.
     */
    public static ChartStyle getWbStyle()
    {
        Color color = colors.getColor(ChartColors.Type.WATER);
        ChartStyle style = new ChartStyle(color, false, true, false);
        style.setLineFill(color);
        style.setLineColor(color.darker());
        style.setLineWidth(5);
        return style;
    }


    public static ChartStyle getWbTotalsStyle()
    {
        Color color = colors.getColor(ChartColors.Type.WBALANCE);
        ChartStyle style = new ChartStyle(color, false, true, false);
        style.setLineFill(color);
        style.setLineColor(color.darker());
        style.setLineWidth(5);
        return style;
    }


    public static ChartStyle getWbStyle(SensorType sensorType)
    {
        Color color = colors.getColor(sensorType);
        ChartStyle style = new ChartStyle(color, false, true, false);

        // Alpha 50 of 255 makes this fill about 20% opaque, unlike the opaque fill of the
        // no-argument overloads.
        style.setLineFill(new Color(color.getRed(), color.getGreen(), color.getBlue(), 50));
        style.setLineColor(color.darker());
        style.setLineWidth(5);
        return style;
    }


    public static ChartStyle getWbSelectionStyle(SensorType sensorType)
    {
        Color color = colors.getColor(sensorType);
        // Brightens the sensor color by 50 through intensify2 and draws it as bars.
        Color hightlightColor = ColorFactory.intensify2(color, 50);
        return new ChartStyle(hightlightColor).withBars();
    }


    public static ChartStyle getStyle(ProgramState state, boolean diviated)
    {
        Color color = colors.getColor(state);

        ChartStyle style = new ChartStyle(color, false, true, false);
        style.setLinesVisible(false);
        style.setLineFill(color);
        // A deviated state is outlined in red at width 3; otherwise the outline is a darker shade
        // of its color at width 2.
        style.setLineColor(diviated ? Color.RED : color.darker());
        style.setLineWidth(diviated ? 3 : 2);
        style.setPointsVisible(true);
        return style;
    }


    /**
     * Same recipe as the ProgramState overload, applied to valve states.
     */
    public static ChartStyle getStyle(SequenceValveState state, boolean diviated)
    {
        Color color = colors.getColor(state);

        ChartStyle style = new ChartStyle(color, false, true, false);
        style.setLinesVisible(false);
        style.setLineFill(color);
        style.setLineColor(diviated ? Color.RED : color.darker());
        style.setLineWidth(diviated ? 3 : 2);
        style.setPointsVisible(true);
        return style;
    }


    public static ChartStyle getConsumptionStyle(Color sensorColor, boolean isCertalFert)
    {
        ChartStyle sensorStyle = new ChartStyle(sensorColor).withBars();
        // With the flag set, the solid bar paint is replaced by the striped texture in the same
        // color.
        if (isCertalFert)
        {
            sensorStyle.setBarPaint(getTexturedPaint(sensorColor));
        }
        return sensorStyle;
    }


    public static ChartStyle getConsumptionSelectionStyle(Color sensorColor, boolean isCertalFert)
    {
        // The color is intensified before the texture is built, so the stripes of a selected bar
        // sit on the brighter shade.
        Color hightlightColor = ColorFactory.intensify2(sensorColor, 50);
        ChartStyle sensorStyle = new ChartStyle(hightlightColor).withBars();
        if (isCertalFert)
        {
            sensorStyle.setBarPaint(getTexturedPaint(hightlightColor));
        }
        return sensorStyle;
    }


    public static Paint getTexturedPaint(Color color)
    {
        // Builds a 5×5 tile filled with the color and crossed by a black diagonal. The anchor
        // rectangle matches the tile size, so TexturePaint repeats it unscaled and gives diagonal
        // stripes every 5 pixels.
        BufferedImage bi = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D big = bi.createGraphics();

        big.setColor(color);
        big.fillRect(0, 0, 5, 5);
        big.setColor(Color.black);
        big.drawLine(0, 0, 5, 5);

        Rectangle r = new Rectangle(0, 0, 5, 5);
        return new TexturePaint(bi, r);
    }
}
