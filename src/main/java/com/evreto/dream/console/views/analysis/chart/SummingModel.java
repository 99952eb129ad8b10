package com.evreto.dream.console.views.analysis.chart;

import com.google.common.collect.Lists;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.style.ChartStyle;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.server.core.data.Observation;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Chart model whose points are the point-by-point sum of its child models' y values, so several
 * series can be drawn stacked as one line.
 */
public class SummingModel extends DefaultChartModel implements AnalysisModel
{
	protected Localizer i18n=Context.getLocalizer();
	protected ID		objectId;
	protected List<AnalysisModel> models;
	protected ChartStyle  style;
	protected String name;
	protected String units;

	public SummingModel(ID objectId, ChartStyle style)
	{
		super();
		setCyclical(false);
		this.style=style;
		this.objectId = objectId;
		this.units = Helper.getUnits(objectId);
		this.models = Lists.newArrayList();
	}
	
	public SummingModel(String name, String units, ChartStyle style)
	{
		// Models built by name are registered under ID 0, and WaterBalanceChart.showTotals looks
		// the totals model up by that ID.
		this(new ID(0L),style);
		this.name = name;
		this.units = units;
	}
	
	public SummingModel(ID objectId,List<AnalysisModel> models, ChartStyle style)
	{
		this(objectId,style);
		// The list is kept as passed, so addModel also adds to the caller's list.
		this.models = models;
		this.name = Helper.id2dispay(objectId,true);
		this.units = Helper.getUnits(objectId);
		init();
	}
	
	/**
	 * Rebuilds the points by summing the y values of all models point by point.
	 */
	public void init()
	{
		clearPoints();
		// Needs at least one model, since an empty list throws here. Every model must have at
		// least as many points as the first. Each x is taken from the last model. For example,
		// points (t,3) and (t,2) give (t,5).
		int points = models.get(0).getPointCount();
		for (int i=0;i<points;i++)
		{
			double value=0.0f;
			double x = 0.0f;
			for (AnalysisModel model:models)
			{
				Chartable point = model.getPoint(i);
				x=point.getX().position();
				double v = point.getY().position();
				value+=v;
			}
			addPoint(x,value);
		}
	}
	
	/**
	 * @return the objectId
	 */
	@Override
	public ID getObjectId()
	{
		return objectId;
	}

	/**
	 * @return <code>true</code> if  bookmark-model
	 */
	@Override
	public boolean isBookmarkModel()
	{
		return false;
	}

	/**
	 * @return The selection highlighted
	 */
	@Override
	public Highlight getSelectionHighlight()
	{
		return null;
	}

	/**
	 * @return <code>true</code> thresholds visible
	 */
	@Override
	public boolean getShowThresholds()
	{
		return false;
	}

	/**
	 * @param showThresholds <code>true</code> to show thresholds, <code>false</code> to hide them
	 */
	@Override
	public void setShowThresholds(boolean showThresholds,boolean save)
	{
		
	}

	/**
	 * @return The bookmark model
	 */
	@Override
	public AnalysisChartModel getBookmarkModel()
	{
		return null;
	}

	/**
	 * @param model The bookmark model
	 */
	@Override
	public void setBookmarkModel(AnalysisChartModel model)
	{
		
	}

	/**
	 * @return The observation type
	 */
	@Override
	public ObservationType getObservationType()
	{
		return ObservationType.UNKNOWN;
	}
	
	/**
	 * @param observations The observations to render
	 */
	@Override
	public void setObservations(List<Observation> observations, boolean update)
	{
		
	}

	/**
	 * @return the yRange2
	 */
	@Override
	public Pair<Double,Double> getYRange2()
	{
		Pair<Double,Double> result=new Pair<Double, Double>();
		double min=0.0D;
		double max=0.0D;
		// The minimum is the lowest child minimum, but never above 0. The maximum is the sum of
		// the child maxima, which is the highest a stacked sum can reach. For example, (-2,5) and
		// (0,3) give (-2,8).
		for (ChartModel m:models)
		{
			if (m instanceof AnalysisModel)
			{
				AnalysisModel model=(AnalysisModel)m;
				Pair<Double,Double> pair=model.getYRange2();
				if (pair.getFirst().doubleValue() < min) min = pair.getFirst().doubleValue();
				max+=pair.getSecond().doubleValue();
			}
		}
		result.setFirst(min);
		result.setSecond(max);
		return result;
	}

	/**
	 * @return The thresholds
	 */
	@Override
	public Pair<Float, Float> getThresholds()
	{
		return new Pair<Float,Float>();
	}

	/**
	 * @return The threshold names
	 */
	@Override
	public Pair<String, String> getThresholdNames()
	{
		return new Pair<String,String>();
	}

	/**
	 * @return The signal-type
	 */
	@Override
	public SensorType getSensorType()
	{
		return SensorType.UNKNOWN;
	}

	/* (non-Javadoc)
	 * @see com.evreto.dream.console.views.analysis.chart.AnalysisModel#getModelObjectName()
	 */
	@Override
	public String getModelObjectName()
	{
		// An explicit name wins over the display name of the object ID.
		return name==null?Helper.id2dispay(objectId,true):name;
	}

	/* (non-Javadoc)
	 * @see com.evreto.dream.console.views.analysis.chart.AnalysisModel#getModelName()
	 */
	@Override
	public String getModelName()
	{
		return name==null?Helper.id2dispay(objectId,true):name;
	}
	
	/* (non-Javadoc)
	 * @see com.evreto.dream.console.views.analysis.chart.AnalysisModel#createTooltips(com.evreto.dream.console.views.analysis.chart.AnalysisChart, double)
	 */
	@Override
	public List<Tooltip> createTooltips(AnalysisChart chart, double x)
	{
		// Any failure returns an empty list, so a tooltip is simply missing.
		List<Tooltip> tips=Lists.newArrayList();
		try
		{
			String category=i18n.getString("ChartTrackerHelper.property.category.analog"); //$NON-NLS-1$
            // Without a name, the y value is read from the first child model and units come from
            // its observation type. A named totals model uses its own points and units.
            AnalysisModel delegate=name==null?models.get(0):this;
			String units=name==null?Helper.getUnits(objectId,delegate.getObservationType()):this.units;
			double y = AnalysisHelper.getYApproximately(chart,delegate,x);
			String value=Double.isNaN(y)?i18n.getString("Analysis.common.message.nodata.title"):String.format("%s %s",FloatConverter.toString(y),units); //$NON-NLS-1$ //$NON-NLS-2$
			tips.add(Tooltip.makeTooltip(getModelName(),value,false,category,chart.getSensorColorString(this)));
		}
		catch (Exception ignored)
		{
			
		}
		return tips;
	}

	/**
	 * @param model the model to add
	 */
	public void addModel(AnalysisModel model)
	{
		this.models.add(model);
	}
	
	/**
	 * @param oid the object id
	 * @return The model for the requested object id, <code>null</code> if not found
	 */
	public AnalysisModel getModel(ID oid)
	{
		// A null ID matches nothing rather than failing in equals.
		if (oid==null) return null;
		for (AnalysisModel model:models)
		{
			if (model.getObjectId().equals(oid))
			{
				return model;
			}
		}
		return null;
	}

	/**
	 * @return the models
	 */
	public List<AnalysisModel> getModels()
	{
		return models;
	}

	/**
	 * @param style the style to set
	 */
	@Override
	public void setStyle(ChartStyle style)
	{
		this.style = style;
	}

	/* (non-Javadoc)
	 * @see com.evreto.dream.console.views.analysis.chart.AnalysisModel#getStyle()
	 */
	@Override
	public ChartStyle getStyle()
	{
		return style;
	}

	/**
	 * @param name the model name
	 */
	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public Object getValueAt(Point2D point)
	{
		return null;
	}
}
