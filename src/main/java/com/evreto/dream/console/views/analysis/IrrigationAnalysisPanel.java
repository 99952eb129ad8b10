/*
 * Builds an irrigation analysis view with two time charts that share one time axis: a digital
 * chart for on/off signals on top and an analog chart for sensor values below, plus a date range
 * picker and a sensor tree with favorites. Sensor IDs reach the charts by drag and drop, by the
 * tree's context menu or by applying a favorite, and each route ends in a ModelCreator worker.
 * That worker queries observations and bookmarks off the event thread, then adds the models to the
 * charts on the event thread. The selected time range, the drop adapter's ID list and the two
 * chart fields are shared by every handler, and prepareToDisplay must run before activate or any
 * handler.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.action.CommandBar;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.range.TimeRange;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.CollectDataAction;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.utils.ColorPicker;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.chart.AnalysisBookmarkPointRenderer;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartCrossHair;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisSegmentedPointRenderer;
import com.evreto.dream.console.views.analysis.chart.BinaryTraceModel;
import com.evreto.dream.console.views.analysis.chart.BookmarkModel;
import com.evreto.dream.console.views.analysis.chart.ChartStyleFactory;
import com.evreto.dream.console.views.analysis.chart.DigitalChart;
import com.evreto.dream.console.views.analysis.chart.ModelFactory;
import com.evreto.dream.console.views.analysis.chart.MouseListenerDelegate;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItem;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItemsModel;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.Observations;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class IrrigationAnalysisPanel extends ConsoleView {

	/**
	 * Analog sensor chart, placed in the bottom chart panel; it alone keeps per-model axes, which
	 * getExistingAxes saves.
	 */
	private AnalysisChart analogChart;
	/**
	 * Digital signal chart, placed in the top chart panel; it is also added to the list of
	 * reporter charts built in prepareToDisplay.
	 */
	private DigitalChart digitalChart;
	private IrrigationSelectionPanel selectionPanel;

	private Logger log = Logger.getLogger(getClass().getName());
	private FavoriteItemsModel favItemsModel;
	/**
	 * Target seen when the view was last deactivated; activate(true) compares it with the current
	 * target to decide whether the charts are stale.
	 */
	private ID lastTarget;
	private DateRangeSelectionPanel dateRangeSelectionPanel;
	private ChartMenuActionManager chartMenuActionManager;
	/**
	 * One bookmark renderer and one signal renderer are shared by every model added to either
	 * chart, so they hold no per-model state here.
	 */
	private AnalysisBookmarkPointRenderer bookmarkPointRenderer = new AnalysisBookmarkPointRenderer();
	private AnalysisSegmentedPointRenderer signalPointRenderer = new AnalysisSegmentedPointRenderer();
	/**
	 * Single drop adapter shared by both charts, the chart popup menu and the tree menu; its list
	 * of dropped IDs is what range changes, exports of favorites and clears work from.
	 */
	private ChartDropAdapter dropAdapter;
	/**
	 * Starts as today's range and is replaced by the date panel's own selection once that panel
	 * exists; ModelCreator, export and the drop adapter all read this field.
	 */
	private TimeRange selectedTimeRange = AnalysisHelper.getTodayTimeRange();

	/**
	 * Builds the view on the first call; later calls only reactivate it, because the prepared flag
	 * is set at the end of the first build.
	 */
	public void prepareToDisplay() {
		if(prepared){
			activate(true);
			return;
		}
		initComponents();
		initIcons();

		// Dropped IDs go straight to buildObjectModels, and the adapter reads the range through a
		// callback so it always sees the current selectedTimeRange and not a copy.
		dropAdapter = new ChartDropAdapter(this, new ChartDropAdapter.ChartDropListener(){

			public void processDroppedObjects(List<ID> objects) {
				buildObjectModels(objects);
			}

			public TimeRange getSelectedTimeRange() {
				return selectedTimeRange;
			}
			
		});
		// Both charts sit alone in a one-cell form layout, so each is placed in cell 1,1 of its
		// panel.
		CellConstraints cc = new CellConstraints();
//prepare selection box
		favItemsModel = new FavoriteItemsModel(AnalysisType.RawData);
		selectionPanel = new IrrigationSelectionPanel(new NewFavoriteItemAction(),
				new ApplyFavoriteItem(), favItemsModel);
		selectionPanelContainer.add(selectionPanel);
//prepare charts
		analogChart = new AnalysisChart(selectedTimeRange, AnalysisType.RawData);
		analogChart.initialize();
		digitalChart = new DigitalChart(selectedTimeRange, AnalysisType.RawData);
		digitalChart.initialize();
		// Each chart gets the same list of both charts as reporters, so tooltip reporting can
		// cover both at once.
		List<AnalysisChart> charts = Lists.newArrayList(analogChart, digitalChart);
		analogChart.addReporter(charts);
		digitalChart.addReporter(charts);
		
		digitalChart.setPreferredSize(new Dimension(200, 200));
		topChartPanel.add(digitalChart, cc.xy(1, 1));
		analogChart.setPreferredSize(new Dimension(200, 200));
		bottomChartPanel.add(analogChart, cc.xy(1, 1));
		//initialize cross hair on charts
		AnalysisChartCrossHair analogCross = new AnalysisChartCrossHair(analogChart);
		AnalysisChartCrossHair digitalCross = new AnalysisChartCrossHair(digitalChart);
		MouseListenerDelegate mouseDelegate = new MouseListenerDelegate();

		mouseDelegate.addMouseListener(analogCross);
		mouseDelegate.addMouseMotionListener(analogCross);
		mouseDelegate.addMouseListener(digitalCross);
		mouseDelegate.addMouseMotionListener(digitalCross);

		analogChart.addMouseListener(mouseDelegate);
		analogChart.addMouseMotionListener(mouseDelegate);
		analogChart.addDrawable(analogCross);
		analogChart.setCountable(selectionPanel.getCountableTreeModel());

		digitalChart.addMouseListener(mouseDelegate);
		digitalChart.addMouseMotionListener(mouseDelegate);
		digitalChart.addDrawable(digitalCross);
		digitalChart.setCountable(selectionPanel.getCountableTreeModel());
//listen to mouse events
		analogChart.addMouseListener(new MouseAdapter() {

			private void handleMouseEvent(MouseEvent mouseEvent) {
				// show popup menu on the popup trigger when Ctrl is not held
				if (mouseEvent.isPopupTrigger()
						&& (mouseEvent.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) {
					// The menu manager is created on first use and then shared by both chart
					// listeners.
					if (chartMenuActionManager == null)
						chartMenuActionManager = new ChartMenuActionManager(
								AnalysisType.RawData);
					chartMenuActionManager.showPopupMenu(mouseEvent, analogChart, dropAdapter);
				}
			}

			public void mouseReleased(MouseEvent mouseEvent) {
				handleMouseEvent(mouseEvent);
			}

			public void mousePressed(MouseEvent mouseEvent) {
				handleMouseEvent(mouseEvent);
			}
		});

		// Same handling as the analog chart, except the menu is shown for the digital chart.
		digitalChart.addMouseListener(new MouseAdapter() {

			private void handleMouseEvent(MouseEvent mouseEvent) {
				// show popup menu on the popup trigger when Ctrl is not held
				if (mouseEvent.isPopupTrigger()
						&& (mouseEvent.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) {
					if (chartMenuActionManager == null)
						chartMenuActionManager = new ChartMenuActionManager(
								AnalysisType.RawData);
					chartMenuActionManager.showPopupMenu(mouseEvent, digitalChart,  dropAdapter);
				}
			}

			public void mouseReleased(MouseEvent mouseEvent) {
				handleMouseEvent(mouseEvent);
			}

			public void mousePressed(MouseEvent mouseEvent) {
				handleMouseEvent(mouseEvent);
			}
		});
		// The date panel reports new ranges through RangeAcceptor; its initial selection overrides
		// the today range set in the field.
		dateRangeSelectionPanel = new DateRangeSelectionPanel(new RangeAcceptor());
		calendarPanelContainer.add(dateRangeSelectionPanel);
		selectedTimeRange = dateRangeSelectionPanel.getSelectedTimeRange();
		
		//buttons
		addFavItemButton.addActionListener(new NewFavoriteItemAction());
		// Tooltips start on; layout 1 is applied directly with a null event, since the handler
		// ignores its argument, so the initial layout does not depend on a click.
		toolTipToggleButton.setSelected(true);
		layout1ToggleButton.setSelected(true);
		layout1ToggleButtonActionPerformed(null);
		
		chartSplitPane.setOrientation(JideSplitPane.VERTICAL_SPLIT);
		// Layout 3 is what first adds the two chart panels to chartSplitPane; initComponents
		// leaves that split pane empty.
		layout3ToggleButton.setSelected(true);
		layout3ToggleButtonActionPerformed(null);
		
		//register mouse handler for selection tree
		selectionPanel.getTree().addMouseListener(new MouseAdapter(){
			// A right click first selects the row under the pointer so the tree's selection
			// matches the menu shown.
			public void mousePressed(MouseEvent e) {
	            if (SwingUtilities.isRightMouseButton(e)) {
	                int selRow = selectionPanel.getTree().getRowForLocation(e.getX(), e.getY());
	                // A negative row means the click missed every row, so no menu is shown.
	                if(selRow<0) return;
	                TreePath selPath = selectionPanel.getTree().getPathForLocation(e.getX(), e.getY());
	                selectionPanel.getTree().setSelectionPath(selPath);
	                selectionPanel.getTree().setSelectionRow(selRow);
	                ImageNode node = (ImageNode) selPath.getLastPathComponent();
	                // Only leaf nodes carry a sensor ID that can be charted, so group nodes get no
	                // menu.
	                if(!node.isLeaf()) return;
	                ID id = node.getObjectID();
	                ChartMenuActionManager mgr = new ChartMenuActionManager(AnalysisType.RawData);
	                // A linked map keeps the digital chart before the analog chart in the menu
	                // order; both entries use the same drop adapter.
	                Map<AnalysisChart, ChartDropAdapter> adapters = Maps.newLinkedHashMap();
	                adapters.put(digitalChart, dropAdapter);
	                adapters.put(analogChart, dropAdapter);
	                mgr.showSensorTreeMenu(e, id, adapters);
	            }
			}
			});
		
		
		// The prepared flag and the first activation are deferred to a later event, after this
		// build and any layout it triggers have run.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				prepared=true;
				activate(true);
			}
		});
	}
	

	/**
	 * Activating first clears charts if the target changed while the view was hidden, reloads
	 * favorites and reapplies texts, since a locale change could have been missed while
	 * unsubscribed. Only then does it subscribe the annotated topic handlers. Deactivating
	 * unsubscribes and records the target for the next comparison; both paths are passed on to the
	 * date and selection panels.
	 */
	public void activate(boolean a) {
		log.trace("activate:" + a);
		if (a) {
			if (lastTarget != null
					&& !lastTarget.equals(Context.getCurrentTarget())) {
				// Passing true also clears the dropped IDs, so sensors of the previous target are
				// not reloaded.
				clearAll(true);
			}
			favItemsModel.reload();
			handleLocaleChange(Topics.CHANGE_LOCALE.toString(), Locale
					.getDefault());
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
			lastTarget = Context.getCurrentTarget();
		}
		dateRangeSelectionPanel.activate(a);
		selectionPanel.activate(a);
	}

	public List<ID> getDroppedObjects() {
		return dropAdapter.getDroppedObjects();
	}

	public void setDroppedObjects(List<ID> ids) {
		dropAdapter.setDroppedObjects(ids);
	}
	
	public void resetDroppedObjects(){
		dropAdapter.resetDroppedObjects();
	}

	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		initComponentsI18n();
		analogChart.rebuildTitle();
		digitalChart.rebuildTitle();
		splitPane.setDividerLocation(0, dateRangeSelectionPanel.getMinimumSize().width + 20);
	}

	/**
	 * Starts a worker with empty color and axis maps, so every new model gets a picked color and a
	 * default axis. The active favorite is updated at once from the dropped ID list, without
	 * waiting for the worker to finish.
	 */
	private void buildObjectModels(List<ID> objects) {
		ModelCreator task = new ModelCreator(objects, Maps.<ID, Color>newHashMap(), Maps.<ID, Axis>newHashMap());
		task.execute();
		updateActiveFavoriteItem();
	}

	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		clearAll(true);
		favItemsModel.reload();
	}
	
	/**
	 * Unlike a plain clearAll, this also detaches the active favorite, so later drops no longer
	 * rewrite it.
	 */
	private void clearButtonActionPerformed(ActionEvent e) {
		log.info("Clearing charts");
		clearAll(true);
		selectionPanel.clearActiveFavItem();
		digitalChart.setActiveFavoriteItem(null);
		analogChart.setActiveFavoriteItem(null);
	}

	/**
	 * With true, charts and dropped IDs are both emptied and all axes are reset. With false, the
	 * dropped IDs are copied before the reset and restored after it, and axes are kept, so a range
	 * change can reload the same sensors.
	 */
	private void clearAll(boolean clearedDroppedObjects) {
		List<ID> retain = Lists.newArrayList(getDroppedObjects());
		digitalChart.clearChart();
		analogChart.clearChart();
		resetDroppedObjects();
		if(!clearedDroppedObjects)
			setDroppedObjects(retain);
		// The device time zone is reapplied on every clear so charts follow the current target's
		// zone.
		analogChart.setTimeZone(Context.getDeviceTimeZone());
		digitalChart.setTimeZone(Context.getDeviceTimeZone());
		if(clearedDroppedObjects)
			AxisHelper.resetAllAxes(Lists.newArrayList(digitalChart, analogChart));
	}

	private void fitAllButtonActionPerformed(ActionEvent e) {
		log.trace("Fit all charts");
		analogChart.fitAll();
		digitalChart.fitAll();
	}

	/**
	 * Applies the toggle state to both charts; ModelCreator also calls this with null so newly
	 * added bookmark models follow the current state.
	 */
	private void showBookmarksToggleButtonActionPerformed(ActionEvent e) {
		log.trace(String.format("Display bookmark option changed to %s", showBookmarksToggleButton.isSelected()));
		analogChart.showBookmarks(showBookmarksToggleButton.isSelected());
		digitalChart.showBookmarks(showBookmarksToggleButton.isSelected());
	}

	/**
	 * The export covers the digital chart's objects followed by the analog chart's, over the
	 * current selected range, and runs as a worker.
	 */
	private void saveButtonActionPerformed(ActionEvent e) {
		log.info("Exporting charts data");
		List<ID> sensorList = Lists.newArrayList();
		sensorList.addAll(digitalChart.getChartObjectId());
		sensorList.addAll(analogChart.getChartObjectId());
		ExportAction task = new ExportAction(sensorList, selectedTimeRange);
		task.execute();
	}

	/**
	 * Receives ranges from the date panel.
	 */
	class RangeAcceptor implements DateRangeAcceptor {

		public void handleDateRangeSelection(TimeRange range) {
			// Choosing the range already shown returns at once, so the charts are not cleared and
			// requeried.
			if (selectedTimeRange != null && selectedTimeRange.equals(range))
				return;

			log.info("range selected to: " + AnalysisHelper.timeRange2String(range));
			selectedTimeRange = range;
			// Colors and axes are saved before clearAll(false) empties the charts, so the reloaded
			// sensors keep their look.
			Map<ID, Color> colors = getExistingColors();
			Map<ID, Axis> axes = getExistingAxes();
			clearAll(false);
			analogChart.setSelectedTimeRange(selectedTimeRange);
			digitalChart.setSelectedTimeRange(selectedTimeRange);
			analogChart.showDayMarkers();
			digitalChart.showDayMarkers();
			(new ModelCreator(getDroppedObjects(), colors, axes))
					.execute();
		}

	}

	/**
	 * The digital loop runs second, so an ID present on both charts keeps the digital chart's line
	 * color.
	 */
	private Map<ID, Color> getExistingColors() {
		Map<ID, Color> colors = new HashMap<ID, Color>();
		for (AnalysisModel model : analogChart.getChartObjectModels()) {
			colors.put(model.getObjectId(), analogChart.getStyle(model)
					.getLineColor());
		}
		for (AnalysisModel model : digitalChart.getChartObjectModels()) {
			colors.put(model.getObjectId(), digitalChart.getStyle(model)
					.getLineColor());
		}
		return colors;
	}
	/**
	 * Only analog axes are saved, because only analogChart.addAnalysisModel takes an axis in
	 * ModelCreator.done.
	 */
	private Map<ID, Axis> getExistingAxes(){
		Map<ID, Axis> map = Maps.newHashMap();
		for(AnalysisModel model : analogChart.getChartObjectModels()){
			map.put(model.getObjectId(), analogChart.getAxisForModel(model));
		}
		return map;
	}

	/**
	 * Loads chart models for a list of IDs. doInBackground queries observations and bookmarks and
	 * returns analog models first and digital models second. done then adds them to the charts on
	 * the event thread and shows messages. The colors and axes maps let a reload reuse the
	 * previous look, and a non-null favorite supplies threshold settings.
	 */
	class ModelCreator
			extends
			SwingWorker<Pair<List<AnalysisChartModel>, List<BinaryTraceModel>>, Void> {

		private List<ID> _objects;
		private Map<ID, Color> colors;
		private SpinningDialWaitIndicator waiter;
		/**
		 * Target and facade are captured when the worker is built, so a later target change does
		 * not alter what this run queries.
		 */
		private ID currentTarget = Context.getCurrentTarget();
		private AnalysisFacade analyzer = Context.getBean(AnalysisFacade.class);
		private FavoriteItem favItem;
		private Map<ID, Axis> axes;

		ModelCreator(List<ID> objects, Map<ID, Color> colors, Map<ID, Axis> axes) {
			this(objects, colors, axes, null);
		}

		ModelCreator(List<ID> objects, Map<ID, Color> colors, Map<ID, Axis> axes,
				FavoriteItem favItem) {
			_objects = objects;
			this.colors = colors;
			this.axes = axes;
			this.favItem = favItem;
			// The wait indicator is created here and hidden and disposed in done.
			waiter = new SpinningDialWaitIndicator(IrrigationAnalysisPanel.this);
		}

		@Override
		protected Pair<List<AnalysisChartModel>, List<BinaryTraceModel>> doInBackground()
				throws Exception {
			List<BinaryTraceModel> digitalModels = new ArrayList<BinaryTraceModel>();
			List<AnalysisChartModel> analogModels = new ArrayList<AnalysisChartModel>();
			Pair<List<AnalysisChartModel>, List<BinaryTraceModel>> pair = new Pair<List<AnalysisChartModel>, List<BinaryTraceModel>>();
			pair.setFirst(analogModels);
			pair.setSecond(digitalModels);

			// With no IDs an empty pair is returned, and done then shows the no-data message.
			if (_objects.isEmpty())
				return pair;
			long maxTime = (long) selectedTimeRange.maximum();
			long minTime = (long) selectedTimeRange.minimum();
			// Without a favorite the IDs go through a tree set, which removes duplicates and sorts
			// them; with a favorite the favorite's list order is kept.
			List<Observations> datasets = analyzer.queryPerformanceData(
					minTime, maxTime,
					favItem != null ? _objects : Sets.newTreeSet(_objects));
			
			log.info(String.format(
					"Performance data query for %s in range %s resulted in %d datasets",
					AnalysisHelper.ids2String(_objects), AnalysisHelper.timeRange2String(selectedTimeRange), datasets.size()));

			for (Observations dataset : datasets) {
				ID oid = dataset.getObserved();
				if (dataset.isDigital()) {
					// A signal already on the digital chart is skipped, as is a dataset with
					// nothing to display, so duplicates are never added.
					if(digitalChart.getModel(oid) != null) continue;
					if(!AnalysisHelper.hasDataForDisplay(dataset)) continue;
					
					BinaryTraceModel model = new BinaryTraceModel(oid, dataset
							.getDataset());
					List<Bookmark> bookmarks = analyzer.queryBookmarks(minTime,
							maxTime, currentTarget, oid);
					BookmarkModel bookmarksModel = new BookmarkModel(oid,
							bookmarks, digitalChart, digitalChart
									.getBookmarkHighlight());
					model.setBookmarkModel(bookmarksModel);
					digitalModels.add(model);
					continue;
				} else {
					// An analog sensor already charted is skipped, and a null from the factory
					// also means the dataset is skipped.
					if(analogChart.getModel(oid) != null) continue;
					AnalysisChartModel model = ModelFactory.make(oid, dataset
							.getDataset());
					if (null == model) {
						continue;
					}
					List<Bookmark> bookmarks = analyzer.queryBookmarks(minTime,
							maxTime, currentTarget, oid);
					BookmarkModel bookmarksModel = new BookmarkModel(oid,
							bookmarks, analogChart, analogChart
									.getBookmarkHighlight());
					model.setBookmarkModel(bookmarksModel);
					// Threshold flags are read from the favorite's first sensor list, which is the
					// only one this panel stores, keyed by the ID's string form.
					if (favItem != null && favItem.hasThresholds()) {
						model.setShowThresholds(favItem.getThreshold(0,
								IDUtils.toString(oid)), false);
					}
					analogModels.add(model);
				}
			}
			return pair;
		}

		/**
		 * Runs on the event thread. Any exception, including a background failure rethrown by get,
		 * is logged and shown to the user instead of escaping.
		 */
		protected void done() {
			try {
				waiter.setVisible(false);
				waiter.dispose();
				Pair<List<AnalysisChartModel>, List<BinaryTraceModel>> pair = get();
				ArrayList<ID> idList = new ArrayList<ID>();

				// Nothing came back for any ID, so the general no-data message is shown and the
				// charts are left unchanged.
				if (pair.getFirst().isEmpty() && pair.getSecond().isEmpty()) {
					AnalysisHelper.displayNoDataMessage(_objects);
					return;
				}
				ColorPicker colorPicker = Context.getBean(ColorPicker.class);
				int count = 0;
				for (AnalysisChartModel sensorModel : pair.getFirst()) {
					idList.add(sensorModel.getObjectId());
					// add sensors lines
					Color color = colors.get(sensorModel.getObjectId());
					// A color saved before a reload wins; otherwise the picker chooses one for
					// that ID.
					if (color == null)
						color = colorPicker.pick(sensorModel.getObjectId());
					analogChart.addAnalysisModel(sensorModel, ChartStyleFactory
							.getAnalogSensorStyle(sensorModel, color), 
							axes.get(sensorModel.getObjectId()));
					analogChart.setHighlightStyle(
							sensorModel.getSelectionHighlight(),
							ChartStyleFactory
									.getAnalogSensorSelectionStyle(color));
					analogChart.setPointRenderer(sensorModel,
							signalPointRenderer);
					// add thresholds and bookmarks
					analogChart.showThresholds(sensorModel.getShowThresholds(),
							sensorModel);
					analogChart.addModel(sensorModel.getBookmarkModel(),
							ChartStyleFactory.getAnalogSensorBookmarkStyle(color));
					analogChart.setPointRenderer(sensorModel.getBookmarkModel(),
							bookmarkPointRenderer);
					// Point counts of all models are summed, for example 1200 analog plus 300
					// digital gives 1500, and the total goes to checkQueryLimit.
					count += sensorModel.getPointCount();
				}
				for (BinaryTraceModel traceModel : pair.getSecond()) {
					idList.add(traceModel.getObjectId());
					// add signals lines
					Color color = colors.get(traceModel.getObjectId());
					if (color == null)
						color = colorPicker.pick(traceModel.getObjectId());
					digitalChart.addAnalysisModel(traceModel, ChartStyleFactory
							.getDigitalSignalStyle(color));
					digitalChart.addModel(traceModel.getBookmarkModel(),
							ChartStyleFactory.getAnalogSensorBookmarkStyle(color));
					digitalChart.setPointRenderer(traceModel.getBookmarkModel(),
							bookmarkPointRenderer);
					count += traceModel.getPointCount();
				}

				// Applies the current bookmark toggle to the bookmark models just added.
				showBookmarksToggleButtonActionPerformed(null);
				digitalChart.rescaleYAsix();
				analogChart.rescaleYAsix();
				// Both the plotted IDs and the requested IDs are passed, so requested sensors that
				// produced no model can be reported.
				AnalysisHelper.displayNoDataMessage(idList, _objects);
				AnalysisHelper.checkQueryLimit(IrrigationAnalysisPanel.this, count);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}
		}
	}

	/**
	 * Saves the charted sensors as a new favorite. The event source must be a Component, since it
	 * parents the dialogs.
	 */
	class NewFavoriteItemAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			String itemName = favItemsModel.getSuggestedName();
			// make sure the name entered is unique
			while (true) {
				itemName = OptionPane.showInputDialog(
						(Component) e.getSource(), Context.getLocalizer()
								.getString("msg.input.NEW_NAME"), itemName);
				if (itemName == null)
					return;
				if (!favItemsModel.hasItem(itemName))
					break;
				OptionPane.showMessageDialog((Component) e.getSource(),
						Context.getLocalizer().getString("msg.common.EXISTS"));
			}
			List<String> ids = Lists.newArrayList();
			List<Boolean> chartThresholds = Lists.newArrayList();
			// IDs are collected from the digital chart first, then the analog chart.
			for (AnalysisChart chart : Lists.newArrayList(digitalChart,
					analogChart))
				for (AnalysisModel m : chart.getChartObjectModels()) {
					String sid = IDUtils.toString(m.getObjectId());
					// ArrayList.add always returns true, so the threshold flag is added only with
					// a new ID; this keeps ids and chartThresholds aligned by index.
					if (!ids.contains(sid) && ids.add(sid))
						chartThresholds.add(m.getShowThresholds());
				}
			// A favorite holds one sensor list and one matching threshold list, each wrapped in an
			// outer list.
			List<List<String>> sensorLists = Lists.newArrayList();
			sensorLists.add(ids);
			List<List<Boolean>> thresholds = Lists.newArrayList();
			thresholds.add(chartThresholds);
			favItemsModel.addItem(itemName, sensorLists, thresholds);
			log.info("created new favorite item:" + itemName + ":"
					+ sensorLists);
		}
	}

	/**
	 * Replaces the charts with a favorite's sensors. The event source must be the FavoriteItem
	 * itself.
	 */
	class ApplyFavoriteItem extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			FavoriteItem fav = (FavoriteItem) e.getSource();
			log.info("apply favorite item:" + fav.getName() + ":"
					+ fav.getSensorLists());
			// Charts and dropped IDs are cleared first, so only the favorite's sensors remain.
			clearAll(true);
			digitalChart.setActiveFavoriteItem(fav.getName());
			analogChart.setActiveFavoriteItem(fav.getName());
			// Only the first sensor list is used; an empty list leaves the charts cleared with the
			// favorite marked active.
			if(fav.getSensorLists().get(0).size() > 0){
				List<ID> ids = AnalysisHelper.deserializeIdList(fav.getSensorLists().get(0));
				setDroppedObjects(ids);
				(new ModelCreator(getDroppedObjects(), getExistingColors(), Maps.<ID, Axis>newHashMap(), fav)).execute();
			}
		}
	}
	
	/**
	 * Rewrites the active favorite's single sensor list from the current dropped IDs, so later
	 * drops extend that favorite; with no active favorite nothing changes.
	 */
	private void updateActiveFavoriteItem(){
		FavoriteItem item = selectionPanel.getActiveFavItem();
		if(item != null){
			List<List<String>> sensorLists = Lists.newArrayList();
			List<String> ids = AnalysisHelper.setializeIdList(getDroppedObjects());
		    sensorLists.add(ids);
		    log.debug("update fav item:" + item.getName() + " with sensors:" + sensorLists);
			item.setSensorLists(sensorLists);
		}
	}


	/**
	 * Layout 1 shows the control column beside the chart area; layout 2 shows only the chart area.
	 * The two buttons are exclusive through buttonGroup1.
	 */
	private void layout1ToggleButtonActionPerformed(ActionEvent e) {
		log.trace("Applying layout 1");
		splitPane.removeAll();
		splitPane.add(controlPanel, "flexible");
		splitPane.add(panel2, "vary");
	}

	private void layout2ToggleButtonActionPerformed(ActionEvent e) {
		log.trace("Applying layout 2");
		splitPane.removeAll();
		splitPane.addPane(panel2);
		// With a single pane there is no divider, so the proportions array is empty.
		splitPane.setProportions(new double[0]);
	}

	/**
	 * Layout 3 stacks both chart panels, layout 4 shows only the digital chart panel and layout 5
	 * only the analog one; their buttons are exclusive through buttonGroup2.
	 */
	private void layout3ToggleButtonActionPerformed(ActionEvent e) {
		chartSplitPane.removeAll();
		chartSplitPane.addPane(topChartPanel);
		chartSplitPane.addPane(bottomChartPanel);
	}

	private void layout4ToggleButtonActionPerformed(ActionEvent e) {
		chartSplitPane.removeAll();
		chartSplitPane.addPane(topChartPanel);
		chartSplitPane.setProportions(new double[0]);
	}

	private void layout5ToggleButtonActionPerformed(ActionEvent e) {
		chartSplitPane.removeAll();
		chartSplitPane.addPane(bottomChartPanel);
		chartSplitPane.setProportions(new double[0]);
	}

	/**
	 * The button stays disabled until the reload worker reports its state property as DONE, which
	 * keeps a second refresh from starting over a running one.
	 */
	private void refreshChartButtonActionPerformed(ActionEvent e) {
		log.info("Refreshing charts");
		refreshChartButton.setEnabled(false);
		new CollectDataAction(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				List<AnalysisModel> models = Lists.newArrayList();
				models.addAll(analogChart.getChartObjectModels());
				models.addAll(digitalChart.getChartObjectModels());
				// All models of both charts are reloaded over the analog chart's selected range.
				ModelReloadAction cmd = new ModelReloadAction(models,
						analogChart.getSelectedTimeRange(), IrrigationAnalysisPanel.this);
				cmd.addPropertyChangeListener(new PropertyChangeListener() {

					public void propertyChange(PropertyChangeEvent evt) {
						if ("state".equals(evt.getPropertyName())
								&& SwingWorker.StateValue.DONE
										.equals(evt.getNewValue())) {
							refreshChartButton.setEnabled(true);
						}
					}
				});
				cmd.execute();
			}
		}).execute();
	}

	/**
	 * Turns crosshair value reporting on or off on both charts together.
	 */
	private void toolTipToggleButtonActionPerformed(ActionEvent e) {
		log.trace(String.format("Tooltip option changed to %s", toolTipToggleButton.isSelected()));
		analogChart.activateReporter(toolTipToggleButton.isSelected());
		digitalChart.activateReporter(toolTipToggleButton.isSelected());
	}
	
	/**
	 * Sets the toolbar icons from the image source by key; the layout buttons get theirs in
	 * initComponents.
	 */
	private void initIcons(){
		clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		saveButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
		fitAllButton.setIcon(images.getIcon("/fonts/ion4-ios-expand.16.90.90.90"));
		showBookmarksToggleButton.setIcon(images.getIcon("/fonts/fa-bookmark.16.90.90.90"));
		refreshChartButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
		toolTipToggleButton.setIcon(images.getIcon("/fonts/fa-comment.16.90.90.90"));
		addFavItemButton.setIcon(images.getIcon("/fonts/fa-star.16.90.90.90"));
	}

	/**
	 * Creates and lays out the generated components. Both chart panels are configured but not
	 * placed in chartSplitPane; the layout 3, 4 and 5 handlers do that. Texts come from
	 * initComponentsI18n at the end.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponents
		splitPane = new JideSplitPane();
		controlPanel = new JPanel();
		calendarPanelContainer = new JPanel();
		selectionPanelContainer = new JPanel();
		panel2 = new JPanel();
		optionsPanel = new CommandBar();
		expansion1 = new CommandBar.Expansion();
		clearButton = new JButton();
		saveButton = new JButton();
		fitAllButton = new JButton();
		showBookmarksToggleButton = new JToggleButton();
		refreshChartButton = new JButton();
		toolTipToggleButton = new JToggleButton();
		addFavItemButton = new JButton();
		layout1ToggleButton = new JToggleButton();
		layout2ToggleButton = new JToggleButton();
		layout4ToggleButton = new JToggleButton();
		layout3ToggleButton = new JToggleButton();
		layout5ToggleButton = new JToggleButton();
		scrollPane2 = new JScrollPane();
		chartContainer = new JPanel();
		chartSplitPane = new JideSplitPane();
		topChartPanel = new JPanel();
		bottomChartPanel = new JPanel();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout("default:grow", "fill:default:grow, 3dlu"));

		// ======== splitPane ========
		{
			splitPane.setContinuousLayout(true);
			splitPane.setShowGripper(true);
			splitPane.setProportionalLayout(true);
			splitPane.setInitiallyEven(false);
			splitPane.setName("splitPane");
		}
		add(splitPane, cc.xy(1, 1));

		// ======== controlPanel ========
		{
			controlPanel.setName("controlPanel");
			// The date panel goes in row 2 at its natural height and the selection panel in row 4,
			// which takes the remaining height; 5dlu margins surround both.
			controlPanel.setLayout(new FormLayout("5dlu, default:grow, 5dlu",
					"5dlu, default, 8dlu, fill:default:grow, 5dlu"));

			// ======== calendarPanelContainer ========
			{
				calendarPanelContainer.setLayout(new BorderLayout());
			}
			controlPanel.add(calendarPanelContainer, cc.xy(2, 2));

			// ======== selectionPanelContainer ========
			{
				selectionPanelContainer.setLayout(new BorderLayout());
			}
			controlPanel.add(selectionPanelContainer, cc.xy(2, 4));
		}

		// ======== panel2 ========
		{
			panel2.setName("panel2");
			// The toolbar sits in row 2 and the scrolling chart area in row 4, which grows.
			panel2.setLayout(new FormLayout("5dlu, default:grow, 5dlu",
					"$lgap, default, $lgap, fill:default:grow"));

			// ======== optionsPanel ========
			{
				optionsPanel.setBorder(null);
				optionsPanel.setStretch(true);
				optionsPanel.add(expansion1);

				// ---- clearButton ----
				clearButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						clearButtonActionPerformed(e);
					}
				});
				optionsPanel.add(clearButton);

				// ---- saveButton ----
				saveButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveButtonActionPerformed(e);
					}
				});
				optionsPanel.add(saveButton);

				// ---- fitAllButton ----
				fitAllButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fitAllButtonActionPerformed(e);
					}
				});
				optionsPanel.add(fitAllButton);

				// ---- showBookmarksToggleButton ----
				showBookmarksToggleButton.setSelected(true);
				showBookmarksToggleButton.setName("showBookmarksToggleButton");
				showBookmarksToggleButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showBookmarksToggleButtonActionPerformed(e);
					}
				});
				optionsPanel.add(showBookmarksToggleButton);

				// ---- refreshChartButton ----
				refreshChartButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						refreshChartButtonActionPerformed(e);
					}
				});
				optionsPanel.add(refreshChartButton);

				// ---- toolTipToggleButton ----
				toolTipToggleButton.setName("toolTipToggleButton");
				toolTipToggleButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						toolTipToggleButtonActionPerformed(e);
					}
				});
				optionsPanel.add(toolTipToggleButton);
				optionsPanel.add(addFavItemButton);

				// ---- layout1ToggleButton ----
				layout1ToggleButton.setIcon(new ImageIcon(getClass().getResource(
						"/icons/layout13.png")));
				layout1ToggleButton.setName("layout1ToggleButton");
				layout1ToggleButton.setPreferredSize(new Dimension(28, 25));
				layout1ToggleButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						layout1ToggleButtonActionPerformed(e);
					}
				});
				optionsPanel.add(layout1ToggleButton);

				// ---- layout2ToggleButton ----
				layout2ToggleButton.setIcon(new ImageIcon(getClass().getResource(
						"/icons/layout14.png")));
				layout2ToggleButton.setName("layout2ToggleButton");
				layout2ToggleButton.setPreferredSize(new Dimension(28, 25));
				layout2ToggleButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						layout2ToggleButtonActionPerformed(e);
					}
				});
				optionsPanel.add(layout2ToggleButton);

				// ---- layout4ToggleButton ----
				layout4ToggleButton.setIcon(new ImageIcon(getClass().getResource(
						"/icons/layout11.png")));
				layout4ToggleButton.setPreferredSize(new Dimension(28, 25));
				layout4ToggleButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						layout4ToggleButtonActionPerformed(e);
					}
				});
				optionsPanel.add(layout4ToggleButton);

				// ---- layout3ToggleButton ----
				layout3ToggleButton.setIcon(new ImageIcon(getClass().getResource(
						"/icons/layout10.png")));
				layout3ToggleButton.setPreferredSize(new Dimension(28, 25));
				layout3ToggleButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						layout3ToggleButtonActionPerformed(e);
					}
				});
				optionsPanel.add(layout3ToggleButton);

				// ---- layout5ToggleButton ----
				layout5ToggleButton.setIcon(new ImageIcon(getClass().getResource(
						"/icons/layout12.png")));
				layout5ToggleButton.setPreferredSize(new Dimension(28, 25));
				layout5ToggleButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						layout5ToggleButtonActionPerformed(e);
					}
				});
				optionsPanel.add(layout5ToggleButton);
			}
			panel2.add(optionsPanel, cc.xy(2, 2));

			// ======== scrollPane2 ========
			{
				scrollPane2.setBorder(null);

				// ======== chartContainer ========
				{
					chartContainer.setLayout(new FormLayout("default:grow",
							"fill:default:grow"));

					// ======== chartSplitPane ========
					{
						chartSplitPane.setProportionalLayout(true);
						chartSplitPane.setShowGripper(true);
						chartSplitPane.setOrientation(JideSplitPane.VERTICAL_SPLIT);
					}
					chartContainer.add(chartSplitPane, cc.xy(1, 1));
				}
				scrollPane2.setViewportView(chartContainer);
			}
			panel2.add(scrollPane2, cc.xy(2, 4));
		}

		// ======== topChartPanel ========
		{
			// A 5 pixel bottom border here and a 5 pixel top border on the bottom panel leave a 10
			// pixel gap when both charts are stacked.
			topChartPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
			topChartPanel.setLayout(new FormLayout("default:grow",
					"fill:default:grow"));
		}

		// ======== bottomChartPanel ========
		{
			bottomChartPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
			bottomChartPanel.setLayout(new FormLayout("default:grow",
					"fill:default:grow"));
		}

		// ---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(layout1ToggleButton);
		buttonGroup1.add(layout2ToggleButton);

		// ---- buttonGroup2 ----
		ButtonGroup buttonGroup2 = new ButtonGroup();
		buttonGroup2.add(layout4ToggleButton);
		buttonGroup2.add(layout3ToggleButton);
		buttonGroup2.add(layout5ToggleButton);
		// JFormDesigner - End of component initialization
		// //GEN-END:initComponents
		
		initComponentsI18n();
	}

	/**
	 * Reapplies every toolbar text and tooltip from the current bundle. It runs at build time and
	 * on each locale change, and a missing key makes getString throw MissingResourceException.
	 */
	private void initComponentsI18n(){
		
		ResourceBundle bundle = i18n.getBundle();
		clearButton.setText(bundle.getString("IrrigationAnalysisPanel.clearButton.text"));
		clearButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.clearButton.toolTipText"));
		saveButton.setText(bundle.getString("IrrigationAnalysisPanel.saveButton.text"));
		saveButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.saveButton.toolTipText"));
		fitAllButton.setText(bundle.getString("IrrigationAnalysisPanel.fitAllButton.text"));
		fitAllButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.fitAllButton.toolTipText"));
		showBookmarksToggleButton.setText(bundle.getString("IrrigationAnalysisPanel.showBookmarksToggleButton.text"));
		showBookmarksToggleButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.showBookmarksToggleButton.toolTipText"));
		refreshChartButton.setText(bundle.getString("IrrigationAnalysisPanel.refreshChartButton.text"));
		refreshChartButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.refreshChartButton.toolTipText"));
		toolTipToggleButton.setText(bundle.getString("IrrigationAnalysisPanel.toolTipToggleButton.text"));
		toolTipToggleButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.toolTipToggleButton.toolTipText"));
		addFavItemButton.setText(bundle.getString("IrrigationAnalysisPanel.addFavItemButton.text"));
		addFavItemButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.addFavItemButton.toolTipText"));
		
	}


	// JFormDesigner - Variables declaration - DO NOT MODIFY
	// //GEN-BEGIN:variables
	private JideSplitPane splitPane;
	private JPanel controlPanel;
	private JPanel calendarPanelContainer;
	private JPanel selectionPanelContainer;
	private JPanel panel2;
	private CommandBar optionsPanel;
	private CommandBar.Expansion expansion1;
	private JButton clearButton;
	private JButton saveButton;
	private JButton fitAllButton;
	private JToggleButton showBookmarksToggleButton;
	private JButton refreshChartButton;
	private JToggleButton toolTipToggleButton;
	private JButton addFavItemButton;
	private JToggleButton layout1ToggleButton;
	private JToggleButton layout2ToggleButton;
	private JToggleButton layout4ToggleButton;
	private JToggleButton layout3ToggleButton;
	private JToggleButton layout5ToggleButton;
	private JScrollPane scrollPane2;
	private JPanel chartContainer;
	private JideSplitPane chartSplitPane;
	private JPanel topChartPanel;
	private JPanel bottomChartPanel;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
