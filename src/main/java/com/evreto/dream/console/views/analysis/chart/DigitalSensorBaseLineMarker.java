/*
 * A horizontal dashed line marker tagged with a sensor id so the chart can find, recolour or
 * remove it later. DigitalChart places one at each lane's base and a label-only one at base+0.25.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.LabelPlacement;
import com.jidesoft.chart.LineMarker;
import com.jidesoft.chart.Orientation;
import com.evreto.commons.types.ID;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class DigitalSensorBaseLineMarker extends LineMarker implements AnalysisChartMarker
{
    private ID sensorId;

    /**
     * Width 1 with a dash pattern of 3 units drawn, 5 units skipped.
     */
    Stroke dashes =
            new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[] { 3.0f, 5.0f }, 0.0f);

    public DigitalSensorBaseLineMarker(Chart chart, double linePosition, ID sensorId, String sensorName,
            Color lineColor, Color labelColor, boolean drawLabel)
    {
        super(chart, Orientation.horizontal, linePosition, lineColor);
        // Without drawLabel the sensor name is ignored and no label text is set.
        if (drawLabel)
        {
            setLabel(sensorName);
            setLabelColor(labelColor);
            setLabelPlacement(LabelPlacement.NORTH_WEST);
        }
        setStroke(dashes);
        this.sensorId = sensorId;
    }

    @Override
    public ID getSensorId()
    {
        return sensorId;
    }
}
