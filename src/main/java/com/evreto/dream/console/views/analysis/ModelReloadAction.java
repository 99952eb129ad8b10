/*
 * A `SwingWorker` loads performance observations and bookmarks for a list of analysis models over
 * the selected time range, then pushes them into those models. `doInBackground` makes one
 * observation query covering all distinct object ids, plus one bookmark query for each model that
 * has a bookmark model. `done` hides the wait indicator, matches each dataset to its model by
 * object id and observation type, and fills the bookmark models. Exceptions from either stage are
 * logged and shown.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jidesoft.range.TimeRange;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.dream.console.views.analysis.chart.BookmarkModel;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.Observations;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

class ModelReloadAction extends SwingWorker<Pair<List<Observations>, Map<ID, List<Bookmark>>>, Void>
{
	private List<AnalysisModel> models;
	private TimeRange selectedTimeRange;
	
	private AnalysisFacade analyzer;
	private SpinningDialWaitIndicator waiter;
	
	private Logger log = Logger.getLogger(this.getClass().getName());
	
	public ModelReloadAction(List<AnalysisModel> models, TimeRange selectedTimeRange, Component ownerComponent) 
	{
		super();
		
		this.models = models;
		this.selectedTimeRange = selectedTimeRange;

		this.analyzer = Context.getBean(AnalysisFacade.class);
		// The owner component must be a `JComponent`, or this cast throws.
		this.waiter = new SpinningDialWaitIndicator((JComponent) ownerComponent);
	}
	
	protected Pair<List<Observations>, Map<ID, List<Bookmark>>> doInBackground() throws Exception
	{		
		Pair<List<Observations>,Map<ID, List<Bookmark>>> result = new Pair<>();
		
		// The set removes duplicates, so models sharing an object id produce one id in the
		// observation query.
		Set<ID> ids = Sets.<ID>newHashSet();
		for (AnalysisModel model: models) {
	
			ids.add(model.getObjectId());
		}
			
		// measures
		long maxTime = (long) selectedTimeRange.maximum();
		long minTime = (long) selectedTimeRange.minimum();
		List<Observations> datasets = this.analyzer.queryPerformanceData(minTime, maxTime, ids);
		result.setFirst(datasets);

		// bookmarks 
		Map<ID,List<Bookmark>> bookmarkDatasets = Maps.newHashMap();
		for (AnalysisModel model: models) {
			
			AnalysisModel bmModel = model.getBookmarkModel();
			if (bmModel != null) {
			
				ID id = bmModel.getObjectId();
				// The target is read from `Context` when the worker runs, not when it was created.
				List<Bookmark> bookmarks = this.analyzer.queryBookmarks(minTime, maxTime, Context.getCurrentTarget(), id);
				bookmarkDatasets.put(bmModel.getObjectId(), bookmarks);
			}
		}
		
		result.setSecond(bookmarkDatasets);
		
		return result;
	}
	
	@Override
	protected void done()
	{
		try {
			// The indicator is hidden before `get()`, so it goes away even when the background
			// work failed.
			this.waiter.setVisible(false);
			this.waiter.dispose();
			
			Pair<List<Observations>,Map<ID, List<Bookmark>>> result = get();
			Map<String, Observations> lookup = Maps.newHashMap();
			for (Observations dataset : result.getFirst()) {
			
				// The key joins the string forms of the observed id and the type with a dot. For
				// example, id "42" with type "FLOW" gives "42.FLOW", which must match the key
				// built for the model below.
				String key = String.format("%s.%s", dataset.getObserved(), dataset.getType());
				lookup.put(key, dataset);
			}
			
			Map<ID, List<Bookmark>> bookmarkDataset = result.getSecond();
			for (AnalysisModel model: models) {
			
				String key = String.format("%s.%s", model.getObjectId(), model.getObservationType());
				Observations dataset = lookup.get(key);
				// A model with no matching dataset gets an empty `Observations`, so its previous
				// data is replaced rather than kept.
				if (dataset == null) {
					dataset = new Observations(model.getObjectId());
				}
				
				model.setObservations(dataset.getDataset(), true);
				
				AnalysisChartModel bmModel = model.getBookmarkModel();
				if (bmModel != null) {
					
					// Assumes every bookmark model is a `BookmarkModel`; its bookmarks are looked
					// up by the bookmark model's own id.
					BookmarkModel bmModel1 = (BookmarkModel) bmModel;
					bmModel1.setBookmarks(bookmarkDataset.get(bmModel.getObjectId()), true);
				}
			}
		}
		catch(Exception e) {
			// Catches both the wrapped background failure from `get()` and errors while applying
			// the results.
			log.error(e.getMessage(), e);
			Helper.displayException(e);
		}
	}
}
