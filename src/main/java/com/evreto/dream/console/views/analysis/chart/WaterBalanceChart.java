/*
 * Builds a water-balance chart from per-sensor and per-valve consumption packages, each wrapped in
 * a WaterBalanceModel drawn as rectangles. addSensorData registers the sensor models and remembers
 * the evapotranspiration and daily-rain ids. addValveData then adds the valve model and stacks it
 * on the rain model through a SummingModel kept under the rain id. showTotals swaps all models for
 * one point-by-point sum and back, and export reads the three remembered ids into TObservation
 * rows.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.google.common.collect.Lists;
import com.jidesoft.chart.LineMarker;
import com.jidesoft.chart.Orientation;
import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.server.core.data.Consumptions;
import com.evreto.server.core.data.TObservation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Iterator;
import java.util.List;

public class WaterBalanceChart extends AnalysisChart
{
	private Localizer i18n=Context.getLocalizer();
	/**
	 * These ids are filled by addSensorData and addValveData and stay null until matching data
	 * arrives.
	 */
	private ID 			etSensor;
	private ID 			rainSensor;
	private ID 			consValve;

	/**
	 * @param timeRange The time range
	 * @param type The chart type
	 */
	public WaterBalanceChart(TimeRange timeRange,AnalysisType type)
	{
		super(timeRange,type);
	}

	/* (non-Javadoc)
	 * @see com.evreto.dream.console.views.analysis.chart.AnalysisChart#initialize()
	 */
	@Override
	public void initialize()
	{
		super.initialize();
		// The zero line is drawn in front of the data with a short dash pattern (dash array
		// {1.0f}), so the zero level stays visible over the bars.
		LineMarker  zeroLevel = new LineMarker(this, Orientation.horizontal, 0.0, Color.BLUE);
		zeroLevel.setAtFront(true);
		Stroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 1.0f }, 0.0f);
		zeroLevel.setStroke(stroke);
		addDrawable(zeroLevel);
	}

	/* (non-Javadoc)
	 * @see com.evreto.dream.console.views.analysis.chart.AnalysisChart#updateTitle()
	 */
	@Override
	protected void updateTitle()
	{
		String label=AnalysisHelper.buildTitle((long)getSelectedTimeRange().minimum(),(long)getSelectedTimeRange().maximum(),getActiveFavoriteItem(),i18n.denum(AnalysisType.WaterBalance));
		title.setLabel(label);
		setTitle(title);
		// The y axis is labelled in inches or millimetres, following the same
		// Context.isUsaMetrics() switch that WaterBalanceModel uses for its units.
		label=i18n.denum(Context.isUsaMetrics()?Units.INCH:Units.MM);
		getYAxis().setLabelVisible(true);
		getYAxis().setLabel(new AutoPositionedLabel(label));
	}

	/**
	 * @return The valve key
	 */
	public ID getValve()
	{
		return consValve;
	}
	
	/**
	 * @return The ET key
	 */
	public ID getET()
	{
		return etSensor;
	}
	
	/**
	 * @return The rain sensor key
	 */
	public ID getRain()
	{
		return rainSensor;
	}
	
	/**
	 * @param sensorData The sensors packages
	 */
	public void addSensorData(List<Consumptions> sensorData)
	{
		// If several packages share a sensor type, the last one's id is kept in etSensor or
		// rainSensor.
		for (Consumptions consumptions:sensorData)
		{
			AnalysisModel model = new WaterBalanceModel(consumptions);

			SensorType type=model.getSensorType();
			model.setStyle(ChartStyleFactory.getWbStyle(type));
			addAnalysisModel(model,model.getStyle());
			if (type.equals(SensorType.EVAPOTRANSPIRATION))
			{
				etSensor=model.getObjectId();
			}
			if (type.equals(SensorType.DAILY_RAIN))
			{
				rainSensor=model.getObjectId();
			}
		}
	}

	/**
	 * @param consumptions The consumptions
	 */
	public void addValveData(Consumptions consumptions)
	{
		consValve=consumptions.getConsumer();
		AnalysisModel valveModel = new WaterBalanceModel(consumptions);
		valveModel.setStyle(ChartStyleFactory.getWbStyle());
		// Only the first valve model found is removed, so each call replaces at most one earlier
		// valve model.
		Iterator<? extends ChartModel> iterator=getChartModels(ObjectType.VALVE).iterator();
		if (iterator.hasNext())
		{
			AnalysisModel m=(AnalysisModel)iterator.next();
			removeModel(m); //remove old model if present
		}
		// The rain model is replaced by a SummingModel registered under the rain id, whose points
		// are rain plus valve index by index, so the valve amount is stacked on rain; that
		// constructor runs init immediately.
		if (rainSensor!=null)
		{
			AnalysisModel rainModel=getModel(rainSensor);
			ChartStyle style=ChartStyleFactory.getWbStyle(SensorType.DAILY_RAIN);
			removeModel(rainModel); //remove rain if present
			if (rainModel instanceof SummingModel)
			{
				// Unwrap an earlier rain+valve sum so only the plain rain is stacked again.
				rainModel=((SummingModel)rainModel).getModel(rainSensor);
			}
			SummingModel total = new SummingModel(rainSensor,Lists.newArrayList(rainModel,valveModel),style);
			addAnalysisModel(total,style);
		}
		// The valve model is added whether or not a rain sensor exists; without one, no sum is
		// built.
		addAnalysisModel(valveModel,valveModel.getStyle());
	}

	/**
	 * Show/hide totals model
	 */
	public void showTotals(boolean state)
	{
		if (state)
		{
			String title=i18n.denum(AnalysisType.WaterBalance);
			String units=i18n.denum(Context.isUsaMetrics()?Units.INCH:Units.MM);
			// This constructor gives the totals model ID 0, which the hide branch uses to find it
			// again.
			SummingModel totals = new SummingModel(title,units,ChartStyleFactory.getWbTotalsStyle());
			AnalysisModel model=getModel(rainSensor);
			if (model!=null)
			{
				// After addValveData the rain id maps to the rain+valve sum, so the plain rain
				// model is unwrapped to keep the valve from being counted twice.
				if (model instanceof SummingModel)
				{
					totals.addModel(((SummingModel)model).getModel(rainSensor));
				}
				else
				{
					totals.addModel(model);
				}
			}
			model=getModel(etSensor);
			if (model!=null)
			{
				totals.addModel(model);
			}
			model=getModel(consValve);
			if (model!=null)
			{
				totals.addModel(model);
			}
			// init takes its point count from the first added model, so at least one of rain, ET
			// or valve must be present; values are summed by point index.
			totals.init();
			// removeModels clears the chart, leaving the totals as the only model shown.
			removeModels();
			addAnalysisModel(totals,totals.getStyle());
		}
		else
		{
			// the totals model is registered under ID 0
			SummingModel totals=(SummingModel)getModel(new ID(0L));
			// This branch requires an earlier showTotals(true); the plain sub-models are pulled
			// out of the totals before removeModels clears the chart.
			AnalysisModel rainModel=totals.getModel(rainSensor);
			AnalysisModel etModel=totals.getModel(etSensor);
			AnalysisModel valveModel=totals.getModel(consValve);
			removeModels();
			// This rebuilds the layout addValveData produces: a fresh rain+valve sum plus the
			// valve model, or otherwise whichever single model exists.
			if (rainModel!=null && valveModel!=null)
			{
				SummingModel model=new SummingModel(rainSensor,Lists.newArrayList(rainModel,valveModel),ChartStyleFactory.getWbStyle(SensorType.DAILY_RAIN));
				addAnalysisModel(model,model.getStyle());
				addAnalysisModel(valveModel,valveModel.getStyle());
			}
			else
			{
				if (rainModel!=null)
				{
					addAnalysisModel(rainModel,rainModel.getStyle());
				}
				else
				{
					if (valveModel!=null)
					{
						addAnalysisModel(valveModel,valveModel.getStyle());
					}
				}
			}
			if (etModel!=null) addAnalysisModel(etModel,etModel.getStyle());
		}
	}

	public List<TObservation> export()
	{
		List<TObservation> data=Lists.newArrayList();

		if (getModels().isEmpty()) return data;
		// The first model's point count bounds the loop for all three ids.
		int nofPoints=getModels().get(0).getPointCount();
		for (int i=1;i<nofPoints;i+=4) // the second point of each rectangle holds its start time and value
		{
			// With two buckets each model has 8 points, so i takes 1 and 5; ET fills slot 0, rain
			// slot 1 and valve slot 2 of one observation.
			TObservation observation=point2observation(etSensor,0,i,null);
			observation=point2observation(rainSensor,1,i,observation);
			observation=point2observation(consValve,2,i,observation);
			if (observation!=null) data.add(observation);
		}
		return data;
	}

	/**
	 * Copies one model's y value at the given index into the observation slot. A missing model or
	 * point leaves the observation unchanged, and the first model found supplies the timestamp
	 * from its x value.
	 */
	private TObservation point2observation(ID oid, int position, int point, TObservation observation)
	{
		AnalysisModel model=getModel(oid);
		if (model==null) return observation;

		Chartable chartable=model.getPoint(point);
		if (chartable==null) return observation;

		if (observation==null) observation=new TObservation((long)chartable.getX().position());
		observation.setValue(position,(float)chartable.getY().position());
		return observation;
	}

}
