/*
 * Shows a water balance analysis for the current target over a selectable time range, using three
 * stacked charts: a water balance chart, a digital trace chart and an analog sensor chart.
 * prepareToDisplay builds the widgets once, then SwingWorkers query AnalysisFacade off the event
 * thread and fill the charts in done(). A dropped valve reloads the water balance and then adds
 * its consumption and its traces; any other dropped object only adds traces. The charts list,
 * timeRange, favItem and the drop adapter's dropped objects are shared between the workers, the
 * favourites actions and the toolbar handlers. The drop adapter and selection panel must exist
 * before any chart is built.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.action.CommandBar;
import com.jidesoft.range.TimeRange;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.Rate;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.CollectDataAction;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.ColorPicker;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartCrossHair;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisSegmentedPointRenderer;
import com.evreto.dream.console.views.analysis.chart.BinaryTraceModel;
import com.evreto.dream.console.views.analysis.chart.ChartStyleFactory;
import com.evreto.dream.console.views.analysis.chart.DigitalChart;
import com.evreto.dream.console.views.analysis.chart.ModelFactory;
import com.evreto.dream.console.views.analysis.chart.MouseListenerDelegate;
import com.evreto.dream.console.views.analysis.chart.WaterBalanceChart;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItem;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItemsModel;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.Consumptions;
import com.evreto.server.core.data.Observations;
import com.evreto.server.core.data.TObservation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The prepared flag used throughout is not declared here; it becomes true only in the deferred
 * task that starts the first water balance load.
 */
public class WaterBalancePanel extends ConsoleView {
	
	/**
	 * Index 0 is the WaterBalanceChart, 1 the DigitalChart and 2 the analog AnalysisChart,
	 * following the setupChart call order in createCharts; the code casts by index, so that order
	 * must not change.
	 */
	private List<AnalysisChart>	charts					= Lists.newArrayList();
	/**
	 * Holds each chart's wrapper panel at the same index as the chart, so relayout can pick
	 * containers by chart index.
	 */
	private List<JPanel>		chartContainers			= Lists.newArrayList();
	private IrrigationSelectionPanel				selectionPanel;
	private Logger					log							= Logger.getLogger(getClass().getName());
	private FavoriteItemsModel					favItemsModel;
	/**
	 * Last target seen; setInFocus compares it with the current target to decide whether
	 * everything must be cleared.
	 */
	private ID					lastTarget				= Context.getCurrentTarget();
	private DateRangeSelectionPanel				dateRangeSelectionPanel;
	private ChartMenuActionManager				chartMenuActionManager;
	/**
	 * One renderer instance is shared by every analog model added to chart 2.
	 */
	private AnalysisSegmentedPointRenderer		signalPointRenderer		= new AnalysisSegmentedPointRenderer();
	private ChartDropAdapter					dropAdapter;
	/**
	 * Replaced in prepareToDisplay by a six-day window; the workers read it on their background
	 * threads when querying.
	 */
	private TimeRange					timeRange					= AnalysisHelper.getTodayTimeRange();
	/**
	 * Favourite applied most recently, or null after clearing; AnalogDigitalMaker reads its
	 * thresholds for new analog models.
	 */
	private FavoriteItem					favItem;

	@Override
	public void prepareToDisplay() {
		// Later calls only reactivate; the widgets and listeners are built once.
		if (prepared) {
			activate(true);
			return;
		}
		initComponents();
		initIcons();
		// Created before createCharts, because clearCharts resets this adapter's dropped objects.
		// Only the first of several dropped objects is handled.
		dropAdapter = new ChartDropAdapter(this, new ChartDropAdapter.ChartDropListener() {

			@Override
			public void processDroppedObjects(List<ID> objects) {
				if (!objects.isEmpty()) {
					handleDrop(objects.get(0));
				}
			}

			@Override
			public TimeRange getSelectedTimeRange() {
				return timeRange;
			}
			
		});
		// The window runs from five days before today's midnight to tomorrow's midnight in the
		// device time zone: with today starting at D 00:00, the range is D-5 00:00 to D+1 00:00,
		// six whole days.
		DateTimeZone dtz = DateTimeZone.forTimeZone(Context.getDeviceTimeZone());
		DateTime dt = new DateTime(dtz).withTimeAtStartOfDay();
		timeRange = new TimeRange(dt.minusDays(5).getMillis(), dt.plusDays(1).getMillis());
		// prepared is still false here, so this initial selection cannot trigger a reload through
		// RangeAcceptor.
		dateRangeSelectionPanel = new DateRangeSelectionPanel(new RangeAcceptor());
		dateRangeSelectionPanel.setSelectionTimeRange(timeRange);
		calendarPanelContainer.add(dateRangeSelectionPanel);
		favItemsModel = new FavoriteItemsModel(AnalysisType.WaterBalance);
		addFavItemButton.addActionListener(new NewFavoriteItemAction());
		// Must exist before createCharts, since setupChart hands each chart this panel's countable
		// tree model.
		selectionPanel = new IrrigationSelectionPanel(new NewFavoriteItemAction(), new ApplyFavoriteItem(),
				favItemsModel);
		selectionPanel.setSingleSelection();
		selectionPanelContainer.add(selectionPanel);
		createCharts();
		// setSelected fires no action event, so the layout handler is called directly.
		layout1ToggleButton.setSelected(true);
		layout1ToggleButtonActionPerformed(null);
		// Deferred so the panel is laid out first; prepared is set only here, which keeps range
		// and total handlers from acting during setup.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				prepared = true;
				activate(true);
				new WaterBalanceMaker(null).execute();
			}
		});
	}
	  
	/**
	 * Activation refreshes labels, reloads favourites, checks the target and subscribes this
	 * object to its event topics; deactivation unsubscribes. The child panels get the same flag in
	 * both cases.
	 */
	@Override
	public void activate(boolean active) {
		log.trace("activate:" + active);
		if (active) {
			// Called directly because locale events published while inactive were not received.
			handleLocaleChange(Topics.CHANGE_LOCALE.toString(), Locale.getDefault());
			favItemsModel.reload();
			setInFocus(true);
			AnnotationProcessor.process(this);
			fitAllButtonActionPerformed(null);
		}
		else {
			AnnotationProcessor.unprocess(this);
		}
		dateRangeSelectionPanel.activate(active);
		selectionPanel.activate(active);
	}
	
	/**
	 * Ignores loss of focus. If the current target differs from lastTarget, everything is cleared,
	 * which also starts a new water balance load.
	 */
	@Override
	public void setInFocus(boolean focus){
		if (!focus) {
			return;
		}
		if (!Context.isCurrentTarget(lastTarget)) {
			clearButtonActionPerformed(null);
		}
		lastTarget = Context.getCurrentTarget();
		fitAllButtonActionPerformed(null);
	}
	
	/**
	 * Besides relabelling, the first divider is placed at the calendar panel's minimum width plus
	 * 20 pixels.
	 */
	@Override
	@EventTopicSubscriber(topic="CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		initComponentsI18n();
		for (AnalysisChart chart : charts) {
			chart.rebuildTitle();
		}
		splitPane.setDividerLocation(0, dateRangeSelectionPanel.getMinimumSize().width + 20);
	}
	
	/**
	 * Records the new target after clearing, so a later setInFocus does not clear a second time.
	 */
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		clearButtonActionPerformed(null);
		favItemsModel.reload();
		lastTarget = Context.getCurrentTarget();
	}
	
	
	/**
	 * Discards the old charts and builds three new ones in a fixed order. All three share one
	 * MouseListenerDelegate, which receives every chart's mouse events and forwards them to all
	 * three crosshairs.
	 */
	private void createCharts(){
		clearCharts();
		MouseListenerDelegate md = new MouseListenerDelegate();
		setupChart(new WaterBalanceChart(timeRange, AnalysisType.WaterBalance), md);
		setupChart(new DigitalChart(timeRange, AnalysisType.WaterBalance), md);
		setupChart(new AnalysisChart(timeRange, AnalysisType.WaterBalance), md);
		// Each chart gets the whole chart list as reporters.
		for (AnalysisChart chart : charts) {
			chart.addReporter(charts);
		}
		// New charts start without the tooltip state, so the toggle's current setting is applied
		// to them.
		toolTipToggleButtonActionPerformed(null);
		// The totals toggle is moved onto the new first chart and reset to off.
		paintTotalsSelector();
		totalButton.setSelected(false);
	}
	
	/**
	 * Wraps the chart in a panel with a 5-pixel top gap and registers it last, so its index equals
	 * the order of setupChart calls.
	 */
	private void setupChart(AnalysisChart chart, MouseListenerDelegate md) {
		chart.initialize();
		chart.setPreferredSize(new Dimension(200, 200));
		CellConstraints cc = new CellConstraints();
		JPanel container = new JPanel();
		container.setBorder(new EmptyBorder(5, 0, 0, 0));
		container.setLayout(new FormLayout("default:grow", "fill:default:grow"));				
		container.add(chart, cc.xy(1, 1));
		AnalysisChartCrossHair cross = new AnalysisChartCrossHair(chart);
		md.addMouseListener(cross);
		md.addMouseMotionListener(cross);
		chart.addMouseListener(md);
		chart.addMouseMotionListener(md);
		chart.addDrawable(cross);
		chart.setCountable(selectionPanel.getCountableTreeModel());
		chart.addMouseListener(new MouseAdapter() {
			private void handleMouseEvent(MouseEvent mouseEvent) {
				// The popup trigger is checked on both press and release because platforms differ
				// in which event carries it; with Ctrl held no menu appears. The menu manager is
				// created on first use and reused for all charts.
				if (mouseEvent.isPopupTrigger() && (mouseEvent.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) {
					if (chartMenuActionManager == null) {
						chartMenuActionManager = new ChartMenuActionManager(AnalysisType.RawData);
					}
					chartMenuActionManager.showPopupMenu(mouseEvent, chart, dropAdapter);
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent mouseEvent) {
				handleMouseEvent(mouseEvent);
			}
			
			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				handleMouseEvent(mouseEvent);
			}
		});
		charts.add(chart);
		chartContainers.add(container);
	}
	
	/**
	 * Removing before adding keeps a single copy of the panel, moved to the current first chart.
	 * It is placed 60 pixels right of the x-axis area and 60 pixels below the chart's y end.
	 */
	private void paintTotalsSelector(){
		AnalysisChart chart = charts.get(0);
		chart.remove(balanceTogglePanel);
		chart.add(balanceTogglePanel);
		balanceTogglePanel.setLocation(chart.getXStart() + chart.axisWidth(getGraphics(), chart.getXAxis()) + 60,
				chart.getYEnd() + 60);
		balanceTogglePanel.setVisible(true);
		balanceTogglePanel.setSize(balanceTogglePanel.getPreferredSize());
		chart.repaint();
	}
	
	/**
	 * Shows only charts that have a model, and assumes exactly three charts. Fitting is deferred
	 * so it runs after the split pane has laid out the containers again.
	 */
	private void relayout(){
		chartSplitPane.removeAll();
		for (int i = 0; i < 3; i++) {
			if (charts.get(i).getModel() != null) {
				chartSplitPane.add(chartContainers.get(i));
			}						
		}
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				fitAllButtonActionPerformed(null);
			}
		});
	}
	
	/**
	 * Replaces every chart in the split pane with the not-available panel.
	 */
	private void showUnavailable(){
		chartSplitPane.removeAll();
		chartSplitPane.add(notAvailablePanel);
	}
	
	/**
	 * Rebuilds the charts for the current range and restores the dropped objects.
	 */
	private void reload(){
		// Copied before createCharts, because clearCharts resets the adapter's list.
		List<ID> retain = Lists.newArrayList(dropAdapter.getDroppedObjects());
		createCharts();
		new WaterBalanceMaker(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				for (ID id : retain) {
					// After the water balance load, ids already on chart 0 are skipped; every
					// other retained id is dropped again.
					List<ID> list = charts.get(0).getChartObjectId();
					if (!list.contains(id)) {
						handleDrop(id);
					}
				}
				// Restores the full retained list, replacing whatever the handleDrop calls
				// recorded.
				dropAdapter.setDroppedObjects(retain);
				selectionPanel.expandPaths(retain);
			}
		}).execute();
	}
	
	/**
	 * Non-valve objects only load analog and digital traces. A valve turns totals off and reloads
	 * the water balance, then loads the valve's consumption and its traces once that load
	 * completes.
	 */
	private void handleDrop(final ID oid){
		if (!oid.isTypeOf(ObjectType.VALVE)) {
			new AnalogDigitalMaker(oid).execute();
		}
		else {
			totalButton.setSelected(false);
			new WaterBalanceMaker(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					new ConsumptionMaker(oid).execute();
					new AnalogDigitalMaker(oid).execute();
				}
			}).execute();
		}
	}
	
	/**
	 * Resets the favourite so later trace loads apply no thresholds, rebuilds empty charts and
	 * reloads the water balance.
	 */
	private void clearButtonActionPerformed(ActionEvent e) {
		log.info("Clearing all");
		favItem = null;
		createCharts();
		new WaterBalanceMaker(null).execute();
		selectionPanel.clearActiveFavItem();
		selectionPanel.getCountableTreeModel().reset();
		for (AnalysisChart chart : charts) {
			chart.setActiveFavoriteItem(null);
		}
	}
		
	/**
	 * Empties both chart lists and the split pane and forgets the dropped objects; createCharts
	 * relies on this to start from nothing.
	 */
	private void clearCharts(){
		for (AnalysisChart chart : charts) {
			chart.clearChart();
			chart.setTimeZone(Context.getDeviceTimeZone());
		}
		charts.clear();
		chartContainers.clear();
		chartSplitPane.removeAll();
		dropAdapter.resetDroppedObjects();
	}
	
	
	/**
	 * Fits every chart to its data, shows day markers, pads the x axis by 20 and rescales the y
	 * axis.
	 */
	private void fitAllButtonActionPerformed(ActionEvent e) {
		log.trace("Fit all charts");
		for (AnalysisChart chart : charts) {
			chart.fitAll();
			chart.showDayMarkers();
			chart.padXAxis(20);
			chart.rescaleYAsix();
		}
	}
	
	/**
	 * The three header names follow the column order assumed for chart 0's export:
	 * evapotranspiration, daily rain, irrigation.
	 */
	private void saveButtonActionPerformed(ActionEvent e) {
		List<String> header = Lists.newArrayList();
		header.add(i18n.denum(SensorType.EVAPOTRANSPIRATION));
		header.add(i18n.denum(SensorType.DAILY_RAIN));
		header.add(i18n.getString("DevicesViewModel.IRRIGATION"));
		List<TObservation> data = ((WaterBalanceChart)charts.get(0)).export();
		DataExportForm form = new DataExportForm(header, data, "DD-MM-YYYY");
		form.setTitle(i18n.denum(AnalysisType.WaterBalance));
		form.setVisible(true);
	}
	
	/**
	 * Does nothing when no favourite is active; otherwise the current dropped objects replace its
	 * sensors as a single list.
	 */
	private void updateActiveFavoriteItem() {
		FavoriteItem item = selectionPanel.getActiveFavItem();
		if (item != null) {
			List<List<String>> sensorLists = Lists.newArrayList();
			List<String> ids = AnalysisHelper.setializeIdList(dropAdapter.getDroppedObjects());
			sensorLists.add(ids);				
			log.debug("update fav item:" + item.getName() + " with sensors:" + sensorLists);
			item.setSensorLists(sensorLists);
		}
	}

	/**
	 * Ignores a range equal to the current one and any selection made before the panel is
	 * prepared; otherwise stores the range and reloads.
	 */
	class RangeAcceptor implements DateRangeAcceptor {

		@Override
		public void handleDateRangeSelection(TimeRange range) {
			if (timeRange != null && timeRange.equals(range)) {
				return;
			}
			if (prepared) {
				log.info("range selected to: " + AnalysisHelper.timeRange2String(range));
				timeRange = range;
				reload();
			}
		}
	}
	
	/**
	 * Loads the water balance of lastTarget's sensors for timeRange and puts it into chart 0, then
	 * runs the optional callback on the event thread.
	 */
	class WaterBalanceMaker extends SwingWorker<List<Consumptions>, Void> {
		private SpinningDialWaitIndicator waiter = new SpinningDialWaitIndicator(WaterBalancePanel.this);
		private Action callback;
		
		public WaterBalanceMaker(Action callback) {
			this.callback = callback;
		}
		
		@Override
		protected List<Consumptions> doInBackground() throws Exception {
			List<ID> ids = Context.getImageHelper().getWaterBalanceSensors(lastTarget);
			// No sensors means an empty result, without a server query.
			if (ids.isEmpty()) {
				return Lists.newArrayList();
			}
			AnalysisFacade analyzer = Context.getBean(AnalysisFacade.class);
			return analyzer.queryWaterBalance((long) timeRange.minimum(), (long) timeRange.maximum(), ids);
		}
		
		@SuppressWarnings("unchecked")
		// Can be invoked on the EDT
		protected void done() {
			waiter.setVisible(false);
			waiter.dispose();
			try {
				WaterBalanceChart chart = (WaterBalanceChart) charts.get(0);
				chart.clearChart();
				chart.addSensorData(get());
				relayout();
				selectionPanel.expandPaths(chart.getChartObjectId());
				if (callback != null) {
					callback.actionPerformed(new ActionEvent(this, 0, ""));	
				}
			}
			catch (ExecutionException e) {
				// A failure whose message contains "no method" shows the not-available panel
				// instead of an error dialog.
				if (e.getMessage() != null && e.getMessage().contains("no method")) {
					showUnavailable();
				}
				else {
					log.error(e.getMessage(), e);
					Helper.displayException(e);
				}
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}
		}
		
	}
	
	/**
	 * Loads daily water consumption for one valve over timeRange and adds it to chart 0, then
	 * refits the charts and updates the active favourite.
	 */
	class ConsumptionMaker extends SwingWorker<Consumptions, Void> {
		private SpinningDialWaitIndicator waiter = new SpinningDialWaitIndicator(WaterBalancePanel.this);
		private ID vid;
		ConsumptionMaker(ID vid) {
			this.vid = vid;
		}
		@Override
		protected Consumptions doInBackground() throws Exception {
			AnalysisFacade analyzer = Context.getBean(AnalysisFacade.class);
			return analyzer.queryWaterConsumptions((long) timeRange.minimum(), (long) timeRange.maximum(), Rate.Daily, vid, true);
		}
		
		@SuppressWarnings("unchecked")
		// Can be invoked on the EDT
		protected void done() {
			waiter.setVisible(false);
			waiter.dispose();
			try {
				WaterBalanceChart chart = (WaterBalanceChart) charts.get(0);
				chart.addValveData(get());
				fitAllButtonActionPerformed(null);
				updateActiveFavoriteItem();
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}
		}
	}
	
	/**
	 * Loads performance data for one object over timeRange and splits it into new analog models
	 * for chart 2 and digital traces for chart 1. The facade is looked up when the worker is
	 * constructed.
	 */
	class AnalogDigitalMaker extends SwingWorker<Pair<List<AnalysisChartModel>, List<BinaryTraceModel>>, Void> {
		private List<ID> dropped;
		private Map<ID,Color> colors = Maps.newHashMap();
		private SpinningDialWaitIndicator waiter = new SpinningDialWaitIndicator(WaterBalancePanel.this);
		private AnalysisFacade analyzer = Context.getBean(AnalysisFacade.class);
		
		AnalogDigitalMaker(ID oid) {
			dropped = Lists.newArrayList(oid);
		}
		
		@Override
		protected Pair<List<AnalysisChartModel>, List<BinaryTraceModel>> doInBackground() throws Exception {
			List<BinaryTraceModel> digitalModels = new ArrayList<BinaryTraceModel>();
			List<AnalysisChartModel> analogModels = new ArrayList<AnalysisChartModel>();
			Pair<List<AnalysisChartModel>, List<BinaryTraceModel>> pair = new Pair<>();
			pair.setFirst(analogModels);
			pair.setSecond(digitalModels);
			
			// The list always holds exactly the constructor's id, so this branch does not return.
			if (dropped.isEmpty()) {
				return pair;
			}
			long from = (long) timeRange.minimum();
			long until = (long) timeRange.maximum();
			List<Observations> datasets = analyzer.queryPerformanceData(from, until, dropped);
			log.info(String.format("Performance data query for %s in range %s resulted in %d datasets", 
					AnalysisHelper.ids2String(dropped), AnalysisHelper.timeRange2String(timeRange), datasets.size()));
			for (Observations dataset : datasets) {
				ID oid = dataset.getObserved();
				if (dataset.isDigital()) {
					AnalysisChart chart = charts.get(1);
					// Objects that already have a model in their target chart are skipped, so
					// dropping them again adds nothing.
					if (chart.getModel(oid) == null) {
						digitalModels.add(new BinaryTraceModel(oid, dataset.getDataset()));
					}
				}
				else {
					AnalysisChart chart = charts.get(2);
					if (chart.getModel(oid) == null) {
						AnalysisChartModel model = ModelFactory.make(oid, dataset.getDataset());
						// ModelFactory may return null; such datasets are left out.
						if (model != null) {
							if (favItem != null && favItem.hasThresholds()) {
								// Uses the favourite's first threshold list for this object's id
								// string.
								model.setShowThresholds(favItem.getThreshold(0, IDUtils.toString(oid)), false);
							}
							analogModels.add(model);
						}
					}
				}
			}
			return pair;
		}
		
		@SuppressWarnings("unchecked")
		// Can be invoked on the EDT
		protected void done() {
			try {
				waiter.setVisible(false);
				waiter.dispose();
				Pair<List<AnalysisChartModel>, List<BinaryTraceModel>> pair = get();
				// With nothing new to show, the charts are left as they are and not laid out
				// again.
				if (pair.getFirst().isEmpty() && pair.getSecond().isEmpty()) {
					return;
				}
				ColorPicker colorPicker = Context.getBean(ColorPicker.class);
				AnalysisChart achart = charts.get(2);
				for (AnalysisChartModel model : pair.getFirst()) {
					Color color = colors.get(model.getObjectId());
					color = (color == null) ? colorPicker.pick(model.getObjectId()) : color;
					achart.addAnalysisModel(model, ChartStyleFactory.getAnalogSensorStyle(model, color));
					achart.setHighlightStyle(model.getSelectionHighlight(), ChartStyleFactory.getAnalogSensorSelectionStyle(color));
					achart.setPointRenderer(model, signalPointRenderer);
					achart.showThresholds(model.getShowThresholds(), model);
				}
				DigitalChart dchart = (DigitalChart)charts.get(1);
				// When the dropped object is a valve, the first valve trace already on chart 1 is
				// removed and also dropped from the adapter's list before the new traces are
				// added.
				if (dropped.get(0).isTypeOf(ObjectType.VALVE)) {
					// replace the valve currently shown, if any
					Iterator<AnalysisModel> iterator = dchart.getChartModels(ObjectType.VALVE).iterator();
					if (iterator.hasNext()) {
						AnalysisModel m = iterator.next();
						dchart.removeAnalysisModel(m);
						dropAdapter.removeDroppedObjects(Lists.newArrayList(m.getObjectId()));
					}
				}
				for (BinaryTraceModel model : pair.getSecond()) {
					ID oid = model.getObjectId();
					Color color = colors.get(oid);
					color = (color == null) ? colorPicker.pick(oid) : color;
					dchart.addAnalysisModel(model, ChartStyleFactory.getDigitalSignalStyle(color));
					if (oid.isTypeOf(ObjectType.VALVE)) {
						// Valve traces are then given the ChartColors colour for their id,
						// overriding the style colour just set.
						dchart.setSensorModelColor(model, new ChartColors().getColor(oid));
					}
				}
				relayout();
				updateActiveFavoriteItem();
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}
		}
	}
	
	/**
	 * Ignored until prepared, so toggling during setup does not touch chart 0.
	 */
	private void totalButtonActionPerformed(ActionEvent e) {
		if (prepared) {
			((WaterBalanceChart)charts.get(0)).showTotals(totalButton.isSelected());
		}
	}
	
	/**
	 * Asks for a unique name and stores the objects of charts 1 and 2 with their threshold flags
	 * as a new favourite; the water balance chart's objects are not stored.
	 */
	class NewFavoriteItemAction extends AbstractAction {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			String itemName = favItemsModel.getSuggestedName();
			// Starts from the suggested name; a name already in use shows a message and prompts
			// again with that name, and cancelling returns without saving.
			for (;;) {
				itemName = OptionPane.showInputDialog((Component)e.getSource(), Context.getLocalizer().getString("msg.input.NEW_NAME"), 
						itemName);
				if (itemName == null) {
					return;
				}
				if (!favItemsModel.hasItem(itemName)) {
					break;
				}
				OptionPane.showMessageDialog((Component)e.getSource(), Context.getLocalizer().getString("msg.common.EXISTS"));
			}		
			List<String> chartIds = Lists.newArrayList();
			List<Boolean> chartThresholds = Lists.newArrayList();
			for (int chartIdx = 1; chartIdx < 3; chartIdx++) {
				AnalysisChart chart = charts.get(chartIdx);
				for (AnalysisModel m : chart.getChartObjectModels()) {
					chartIds.add(IDUtils.toString(m.getObjectId()));
					chartThresholds.add(m.getShowThresholds());
				}
			}
			// Ids and threshold flags are stored as single parallel lists, matching the index 0
			// that readers of sensor lists use.
			List<List<String>> list = Lists.newArrayList();
			list.add(chartIds);
			List<List<Boolean>> thresholds = Lists.newArrayList();
			thresholds.add(chartThresholds);
			favItemsModel.addItem(itemName, list, thresholds);
			log.info("created new favorite item:" + itemName + ":" + list);				
		}
	}
	
	/**
	 * The event source is the selected FavoriteItem. Its name is marked on all charts; only when
	 * its first sensor list is non-empty does it replace the dropped objects and reload, which
	 * drops each stored id again.
	 */
	class ApplyFavoriteItem extends AbstractAction {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			favItem = (FavoriteItem)e.getSource();
			log.info("apply favorite item:" + favItem.getName() + ":" + favItem.getSensorLists());
			for (AnalysisChart chart : charts) {
				chart.setActiveFavoriteItem(favItem.getName());
			}
			if (favItem.getSensorLists().get(0).size() > 0) {
				List<ID> ids = AnalysisHelper.deserializeIdList(favItem.getSensorLists().get(0));
				dropAdapter.setDroppedObjects(ids);
				reload();
			}
		}		
	}


	/**
	 * Must run after initComponents has created the buttons; label1's icon here replaces the one
	 * set during component setup.
	 */
	private void initIcons(){
		clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		saveButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
		fitAllButton.setIcon(images.getIcon("/fonts/ion4-ios-expand.16.90.90.90"));
		refreshChartButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
		toolTipToggleButton.setIcon(images.getIcon("/fonts/fa-comment.16.90.90.90"));
		addFavItemButton.setIcon(images.getIcon("/fonts/fa-star.16.90.90.90"));
		totalButton.setIcon(images.getIcon("/fonts/fa-balance-scale.16.90.90.90"));
		label1.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
	}

	/**
	 * Shows the control panel beside the charts; the control panel gets the flexible share and the
	 * main panel the varying share.
	 */
	private void layout1ToggleButtonActionPerformed(ActionEvent e) {
		log.trace("Applying layout 1");
		// set layout
		splitPane.removeAll();
		splitPane.add(controlPanel, "flexible");
		splitPane.add(mainPanel, "vary");
	}
	
	/**
	 * Shows only the chart area; with a single pane no proportions are given.
	 */
	private void layout2ToggleButtonActionPerformed(ActionEvent e) {
		log.trace("Applying layout 2");
		// set layout
		splitPane.removeAll();
		splitPane.addPane(mainPanel);
		splitPane.setProportions(new double[]{});
	}
	
	/**
	 * The button stays disabled until CollectDataAction calls back, which reloads the charts and
	 * enables it again.
	 */
	private void refreshChartButtonActionPerformed(ActionEvent e) {
		log.info("Refreshing charts");
		refreshChartButton.setEnabled(false);
		new CollectDataAction(new AbstractAction(){

			@Override
			public void actionPerformed(ActionEvent e) {
				reload();
				refreshChartButton.setEnabled(true);
			}
		}).execute();
	}
	
	/**
	 * Applies the toggle state to every current chart's reporter.
	 */
	private void toolTipToggleButtonActionPerformed(ActionEvent e) {
		log.trace(String.format("Tooltip option changed to %s", toolTipToggleButton.isSelected()));
		for (AnalysisChart chart : charts) {
			chart.activateReporter(toolTipToggleButton.isSelected());
		}
	}
	
	/**
	 * Creates and lays out all widgets declared at the end of the class; every other method
	 * assumes these fields are set.
	 */
	private void initComponents() {
		splitPane = new JideSplitPane();
		controlPanel = new JPanel();
		calendarPanelContainer = new JPanel();
		selectionPanelContainer = new JPanel();
		mainPanel = new JPanel();
		optionsPanel = new CommandBar();
		expansion1 = new CommandBar.Expansion();
		clearButton = new JButton();
		saveButton = new JButton();
		fitAllButton = new JButton();
		refreshChartButton = new JButton();
		toolTipToggleButton = new JToggleButton();
		addFavItemButton = new JButton();
		layout1ToggleButton = new JToggleButton();
		layout2ToggleButton = new JToggleButton();
		scrollPane2 = new JScrollPane();
		chartContainer = new JPanel();
		chartSplitPane = new JideSplitPane();
		balanceTogglePanel = new JPanel();
		totalButton = new JToggleButton();
		notAvailablePanel = new JPanel();
		label1 = new JLabel();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"default:grow",
			"fill:default:grow, 3dlu"));

		//======== splitPane ========
		{
			splitPane.setContinuousLayout(true);
			splitPane.setShowGripper(true);
			splitPane.setProportionalLayout(true);
			splitPane.setInitiallyEven(false);
			splitPane.setName("splitPane");
		}
		add(splitPane, cc.xy(1, 1));

		//======== controlPanel ========
		{
			controlPanel.setName("controlPanel");
			controlPanel.setLayout(new FormLayout(
				"5dlu, default:grow, 5dlu",
				"5dlu, default, 8dlu, fill:default:grow, 5dlu"));

			//======== calendarPanelContainer ========
			{
				calendarPanelContainer.setLayout(new BorderLayout());
			}
			controlPanel.add(calendarPanelContainer, cc.xy(2, 2));

			//======== selectionPanelContainer ========
			{
				selectionPanelContainer.setLayout(new BorderLayout());
			}
			controlPanel.add(selectionPanelContainer, cc.xy(2, 4));
		}

		//======== mainPanel ========
		{
			mainPanel.setName("panel2");
			mainPanel.setLayout(new FormLayout(
				"5dlu, default:grow, 5dlu",
				"$lgap, default, $lgap, fill:default:grow"));

			//======== optionsPanel ========
			{
				optionsPanel.setBorder(null);
				optionsPanel.setStretch(true);
				optionsPanel.add(expansion1);

				//---- clearButton ----
				clearButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						clearButtonActionPerformed(e);
					}
				});
				optionsPanel.add(clearButton);

				//---- saveButton ----
				saveButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						saveButtonActionPerformed(e);
					}
				});
				optionsPanel.add(saveButton);

				//---- fitAllButton ----
				fitAllButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						fitAllButtonActionPerformed(e);
					}
				});
				optionsPanel.add(fitAllButton);

				//---- refreshChartButton ----
				refreshChartButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						refreshChartButtonActionPerformed(e);
					}
				});
				optionsPanel.add(refreshChartButton);

				//---- toolTipToggleButton ----
				toolTipToggleButton.setName("toolTipToggleButton");
				// Tooltips start on; createCharts passes this state to each new chart.
				toolTipToggleButton.setSelected(true);
				toolTipToggleButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						toolTipToggleButtonActionPerformed(e);
					}
				});
				optionsPanel.add(toolTipToggleButton);

				//---- addFavItemButton ----
				optionsPanel.add(addFavItemButton);

				//---- layout1ToggleButton ----
				layout1ToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/layout13.png")));
				layout1ToggleButton.setName("layout1ToggleButton");
				layout1ToggleButton.setPreferredSize(new Dimension(60, 25));
				layout1ToggleButton.setMaximumSize(new Dimension(60, 25));
				layout1ToggleButton.setMinimumSize(new Dimension(60, 25));
				layout1ToggleButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						layout1ToggleButtonActionPerformed(e);
					}
				});
				optionsPanel.add(layout1ToggleButton);

				//---- layout2ToggleButton ----
				layout2ToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/layout14.png")));
				layout2ToggleButton.setName("layout2ToggleButton");
				layout2ToggleButton.setPreferredSize(new Dimension(60, 25));
				layout2ToggleButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						layout2ToggleButtonActionPerformed(e);
					}
				});
				optionsPanel.add(layout2ToggleButton);
			}
			mainPanel.add(optionsPanel, cc.xy(2, 2));

			//======== scrollPane2 ========
			{
				scrollPane2.setBorder(null);

				//======== chartContainer ========
				{
					chartContainer.setLayout(new FormLayout(
						"default:grow",
						"fill:default:grow"));

					//======== chartSplitPane ========
					{
						chartSplitPane.setProportionalLayout(true);
						chartSplitPane.setShowGripper(true);
						chartSplitPane.setOrientation(JideSplitPane.VERTICAL_SPLIT);
					}
					chartContainer.add(chartSplitPane, cc.xy(1, 1));
				}
				scrollPane2.setViewportView(chartContainer);
			}
			mainPanel.add(scrollPane2, cc.xy(2, 4));
		}

		//======== balanceTogglePanel ========
		{
			// Alpha 0 keeps the panel transparent over the chart it sits on.
			balanceTogglePanel.setBackground(new Color(240, 240, 240, 0));
			balanceTogglePanel.setLayout(new FormLayout(
				"2*(default)",
				"default:grow"));

			//---- totalButton ----
			totalButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					totalButtonActionPerformed(e);
				}
			});
			// The button sits in the second of two columns; the first column is empty.
			balanceTogglePanel.add(totalButton, cc.xy(2, 1));
		}

		//======== notAvailablePanel ========
		{
			notAvailablePanel.setLayout(new FormLayout(
				"$glue, $lcgap, default, $lcgap, $glue",
				"$glue, $lgap, default, $lgap, $glue"));

			//---- label1 ----
			label1.setIcon(new ImageIcon(getClass().getResource("/icons/underconstruction.png")));
			notAvailablePanel.add(label1, cc.xy(3, 3));
		}

		//---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(layout1ToggleButton);
		buttonGroup1.add(layout2ToggleButton);

		// Texts are set last, after all buttons exist.
		initComponentsI18n();
	}

	/**
	 * Called once during setup and again on each locale change, so the texts come from the current
	 * bundle.
	 */
	private void initComponentsI18n() {
		// JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initComponentsI18n
		ResourceBundle bundle = i18n.getBundle();
		clearButton.setText(bundle.getString("IrrigationAnalysisPanel.clearButton.text"));
		clearButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.clearButton.toolTipText"));
		saveButton.setText(bundle.getString("IrrigationAnalysisPanel.saveButton.text"));
		saveButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.saveButton.toolTipText"));
		fitAllButton.setText(bundle.getString("IrrigationAnalysisPanel.fitAllButton.text"));
		fitAllButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.fitAllButton.toolTipText"));
		refreshChartButton.setText(bundle.getString("IrrigationAnalysisPanel.refreshChartButton.text"));
		refreshChartButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.refreshChartButton.toolTipText"));
		toolTipToggleButton.setText(bundle.getString("IrrigationAnalysisPanel.toolTipToggleButton.text"));
		toolTipToggleButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.toolTipToggleButton.toolTipText"));
		addFavItemButton.setText(bundle.getString("IrrigationAnalysisPanel.addFavItemButton.text"));
		addFavItemButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.addFavItemButton.toolTipText"));
		totalButton.setText(bundle.getString("enums.AnalysisType.WaterBalance"));
		// JFormDesigner - End of component i18n initialization  //GEN-END:initComponentsI18n
	}

	/**
	 * Created in initComponents and null before it runs.
	 */
	private JideSplitPane splitPane;
	private JPanel controlPanel;
	private JPanel calendarPanelContainer;
	private JPanel selectionPanelContainer;
	private JPanel mainPanel;
	private CommandBar optionsPanel;
	private CommandBar.Expansion expansion1;
	private JButton clearButton;
	private JButton saveButton;
	private JButton fitAllButton;
	private JButton refreshChartButton;
	private JToggleButton toolTipToggleButton;
	private JButton addFavItemButton;
	private JToggleButton layout1ToggleButton;
	private JToggleButton layout2ToggleButton;
	private JScrollPane scrollPane2;
	private JPanel chartContainer;
	private JideSplitPane chartSplitPane;
	private JPanel balanceTogglePanel;
	private JToggleButton totalButton;
	private JPanel notAvailablePanel;
	private JLabel label1;
}
