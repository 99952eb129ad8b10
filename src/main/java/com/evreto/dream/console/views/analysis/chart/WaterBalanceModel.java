/*
 * Converts one Consumptions package into chart points for a sensor or a valve, drawing each bucket
 * as a rectangle of four points so buckets show as bars. The constructor chooses the observation
 * type and units, and sets a multiplier on the package before reading the buckets. createTooltips
 * reports the y value near the cursor in those units.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.server.core.data.Consumption;
import com.evreto.server.core.data.Consumptions;

import java.util.List;

public class WaterBalanceModel extends AnalysisChartModel
{
	protected Units units;
	/**
     * @param consumptions The consumptions
	 */
	public WaterBalanceModel(Consumptions consumptions)
	{
		super(consumptions.getConsumer());
		// Sensors get ANALOG, and every other consumer gets WATER_ACC.
		observationType=objectId.isTypeOf(ObjectType.SENSOR)?ObservationType.ANALOG:ObservationType.WATER_ACC;
		units=Context.isUsaMetrics()?Units.INCH:Units.MM;
		boolean useArea=false;
		// Valves get the area-to-height multiplier and use the per-area value; evapotranspiration
		// sensors get multiplier -1, and other sensors keep the package's multiplier. The
		// multiplier is set before the bucket loop reads the values.
		if (objectId.isTypeOf(ObjectType.VALVE))
		{
			useArea=true;
			consumptions.setMultiplier(Helper.area2height());
		}
		else
		{
			if (Helper.getSignalType(objectId)==SensorType.EVAPOTRANSPIRATION)
			{
				consumptions.setMultiplier(-1.0F);
			}
		}
		for (Consumption consumption:consumptions.getBuckets())
		{
			float value=useArea?consumption.getValuePerArea():consumption.getValue();
			// A bucket from 10 to 20 with value 3 gives the points (10,0), (10,3), (20,3), (20,0);
			// WaterBalanceChart.export reads the second point of each four.
			addPoint(consumption.getFromTime(),0);
			addPoint(consumption.getFromTime(),value);
			addPoint(consumption.getToTime(),value);
			addPoint(consumption.getToTime(),0);
		}
	}

	/* (non-Javadoc)
	 * @see com.evreto.dream.console.views.analysis.chart.AnalysisChartModel#createTooltips(com.evreto.dream.console.views.analysis.chart.AnalysisChart, double)
	 */
	@Override
	public List<Tooltip> createTooltips(AnalysisChart chart, double x)
	{
		// Any exception yields an empty list instead of propagating.
		List<Tooltip> tips=Lists.newArrayList();
		try
		{
			String category=i18n.getString("ChartTrackerHelper.property.category.analog"); //$NON-NLS-1$
			String name=getModelObjectName();
			double y=AnalysisHelper.getYApproximately(chart,this,x);
			String value=Double.isNaN(y)?i18n.getString("Analysis.common.message.nodata.title"):String.format("%s %s",FloatConverter.toString(y),i18n.denum(units)); //$NON-NLS-1$ //$NON-NLS-2$
			tips.add(Tooltip.makeTooltip(name,value,false,category,chart.getSensorColorString(this)));
		}
		catch (Exception ignored)
		{
			
		}
		return tips;
	}
}
