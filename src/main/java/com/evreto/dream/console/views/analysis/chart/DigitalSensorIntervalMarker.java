/*
 * A horizontal band from min to max filled with intervalColor, tagged with a sensor id so the
 * chart can match and remove it with the rest of that sensor's markers. The name label is drawn
 * only when drawLabel is set; DigitalChart passes false.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.IntervalMarker;
import com.jidesoft.chart.LabelPlacement;
import com.jidesoft.chart.Orientation;
import com.evreto.commons.types.ID;

import java.awt.Color;

public class DigitalSensorIntervalMarker extends IntervalMarker implements AnalysisChartMarker
{
    private ID sensorId;

    public DigitalSensorIntervalMarker(Chart chart, double min, double max, ID sensorId, String sensrorName, Color labelColor,
            Color intervalColor, boolean drawLabel)
    {
        super(chart, Orientation.horizontal, min, max, intervalColor);
        if (drawLabel)
        {
            setLabel(sensrorName);
            setLabelColor(labelColor);
            setLabelPlacement(LabelPlacement.NORTH_WEST);
        }
        this.sensorId = sensorId;
    }

    @Override
    public ID getSensorId()
    {
        return sensorId;
    }
}
