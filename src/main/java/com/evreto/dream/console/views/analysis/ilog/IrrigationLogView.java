/*
 * Shows an irrigation program log for the current target as a calendar chart, and lets the user
 * drill into one program run and add sensor traces by dropping objects. IrrigationLogMaker queries
 * the program log in the background for the shared timeRange and the combo filters, groups it by
 * program and feeds the calendar chart. DropHandler queries performance data for dropped IDs and
 * adds analog or digital models to their charts. The five charts live in one list that is
 * addressed by fixed index, so createCharts must run before any method that indexes it. The
 * inherited prepared flag stops combo, range and reload handlers from firing while the view is
 * being built or reset.
 */
package com.evreto.dream.console.views.analysis.ilog;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.action.CommandBar;
import com.jidesoft.action.CommandBar.Expansion;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.TimeRange;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.CollectDataAction;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.EnumListRenderer;
import com.evreto.dream.console.utils.ColorPicker;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.dream.console.views.analysis.ChartColors;
import com.evreto.dream.console.views.analysis.ChartDropAdapter;
import com.evreto.dream.console.views.analysis.DateRangeAcceptor;
import com.evreto.dream.console.views.analysis.DateRangeSelectionPanel;
import com.evreto.dream.console.views.analysis.IrrigationSelectionPanel;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisSegmentedPointRenderer;
import com.evreto.dream.console.views.analysis.chart.BinaryTraceModel;
import com.evreto.dream.console.views.analysis.chart.ChartStyleFactory;
import com.evreto.dream.console.views.analysis.chart.DigitalChart;
import com.evreto.dream.console.views.analysis.chart.ModelFactory;
import com.evreto.dream.console.views.analysis.chart.MouseListenerDelegate;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItem;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItemsModel;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.Observations;
import com.evreto.server.core.data.ProgramLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class IrrigationLogView
		extends ConsoleView {

	/**
	 * Logger named after the runtime class, used for tracing activation, queries and favorites.
	 */
	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Every chart the view owns, in the order createCharts adds them; the index fields below
	 * address this list.
	 */
	private List<AnalysisChart> charts = Lists.newArrayList();
	/**
	 * Target seen at the last focus or target change, compared against the context to decide
	 * whether to reload.
	 */
	private ID lastTarget = Context.getCurrentTarget();

	private DateRangeSelectionPanel dateRangeSelectionPanel;
	private IrrigationSelectionPanel selectionPanel;
	private FavoriteItemsModel favItemsModel;
	private ChartDropAdapter dropAdapter;
	/**
	 * Time span shared by the queries, the charts and the fit action; it starts as today's range
	 * and is replaced by range selection, drill-down or reset.
	 */
	private TimeRange timeRange = AnalysisHelper.getTodayTimeRange();
	/**
	 * One renderer instance shared by every analog model that DropHandler adds.
	 */
	private AnalysisSegmentedPointRenderer signalPointRenderer = new AnalysisSegmentedPointRenderer();
	/**
	 * Program IDs from navigation; when non-null the log query uses them instead of the target and
	 * the combo filters, and activation or a target change sets it back to null.
	 */
	private List<ID> drill;
	// chart indexes
	private int CALENDAR = 0;
	/**
	 * These positions match the order of the setupChart calls in createCharts; changing that order
	 * without changing these values would point every lookup at the wrong chart.
	 */
	private int ACTUAL = 1;
	private int PLANNED = 2;
	private int DIG = 3;
	private int ANA = 4;

	public IrrigationLogView() {
		super();
	}

	/**
	 * Builds the view only once; later calls just reactivate it. On the first call it creates the
	 * components, fills the filter combos, wires drop support and favorites, creates the charts,
	 * and then starts the first log fetch on a later event-queue pass.
	 */
	@Override
	public void prepareToDisplay() {

		// Already built, so only the subscriptions and panels are switched back on.
		if (prepared) {
			activate(true);
			return;
		}

		// Clears any earlier children and charts so a rebuild never stacks a second set of charts
		// onto the index-based list.
		removeAll();
		charts.clear();

		initComponents();
		initIcons();

		// drop downs
		EnumListRenderer renderer = new EnumListRenderer();
		// Index 0 of each combo is the localized "select all" text; IrrigationLogMaker reads index
		// 0 as no filter and casts every other item to its enum type.
		startsCombo.setRenderer(renderer);
		startsCombo.addItem(i18n.getString("web.common.selectAll"));
		for (StartReason reason : StartReason.values()) {
			startsCombo.addItem(reason);
		}
		// NONE is added by the loop and then taken out, so it can never be chosen as a filter.
		startsCombo.removeItem(StartReason.NONE);
		endsCombo.setRenderer(renderer);
		endsCombo.addItem(i18n.getString("web.common.selectAll"));
		for (StopReason reason : StopReason.values()) {
			endsCombo.addItem(reason);
		}
		endsCombo.removeItem(StopReason.NONE);
		statesCombo.setRenderer(renderer);
		statesCombo.addItem(i18n.getString("web.common.selectAll"));
		// Only these three program states are offered as filters, not every value of the enum.
		statesCombo.addItem(ProgramState.FINISHED);
		statesCombo.addItem(ProgramState.FINISHED_WITH_LEFT);
		statesCombo.addItem(ProgramState.FINISHED_WITH_PROBELMS);

		// drop support
		dropAdapter = new ChartDropAdapter(this, new ChartDropAdapter.ChartDropListener() {

			@Override
			public void processDroppedObjects(List<ID> objects) {
				// An empty drop changes nothing, so no query is started.
				if (objects.isEmpty()) {
					return;
				}
				handleDrop(objects);
			}

			@Override
			public TimeRange getSelectedTimeRange() {
				return timeRange;
			}

		});

		// selection panel
		NewFavoriteItem favAction = new NewFavoriteItem();
		// Favorites hold lists of serialized object IDs; the button stays disabled until
		// updateActiveFavoriteItem sees dropped objects.
		favItemsModel = new FavoriteItemsModel(AnalysisType.WaterBalance);
		addFavItemButton.setEnabled(false);
		addFavItemButton.addActionListener(favAction);

		selectionPanel = new IrrigationSelectionPanel(favAction, new ApplyFavoriteItem(), favItemsModel);
		// Single selection with the filter hidden; the same panel supplies the countable tree
		// model that createCharts hands to the analog and digital charts, so it has to exist
		// first.
		selectionPanel.setSingleSelection();
		selectionPanel.setFilterVisible(false);
		imagePanel.add(selectionPanel);

		dateRangeSelectionPanel = new DateRangeSelectionPanel(new RangeAcceptor());
		calendarPanel.add(dateRangeSelectionPanel);

		// set time range
		setDefaultTimeRange();

		// create charts
		createCharts();

		// set states
		toolTipToggleButton.setSelected(true);
		// Calling the handlers directly applies the preselected states, because setSelected on its
		// own does not invoke the action listeners.
		toolTipToggleButtonActionPerformed(null);
		layout1ToggleButton.setSelected(true);
		layout1ToggleButtonActionPerformed(null);

		// now fetch...
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// prepared becomes true only here, after the build is finished, so combo and range
				// events fired during setup do not start reloads; the first fetch is queued after
				// that.
				prepared = true;
				activate(true);
				new IrrigationLogMaker(null).execute();
			}
		});
	}

	/**
	 * Activating reapplies the localized texts, reloads favorites, reloads charts if the target
	 * changed, drops any drill list and subscribes the annotated event handlers; deactivating only
	 * unsubscribes them. Both cases pass the flag on to the two side panels.
	 */
	@Override
	public void activate(boolean active) {

		log.trace("activate:" + active);

		if (active) {
			handleLocaleChange(Topics.CHANGE_LOCALE.toString(), Locale.getDefault());
			favItemsModel.reload();
			setInFocus(true);
			drill = null;
			// Registers the EventTopicSubscriber methods below, so locale, target and chart-point
			// events reach this view only while it is active.
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}

		dateRangeSelectionPanel.activate(active);
		selectionPanel.activate(active);

	}

	/**
	 * Only gaining focus matters. If a target was known and the context now holds another one, the
	 * charts are reloaded; the new target is then stored either way.
	 */
	@Override
	public void setInFocus(boolean focus) {

		if (!focus) {
			return;
		}

		// target changed?
		if ((lastTarget != null)
				&& (!lastTarget.equals(Context.getCurrentTarget()))) {
			// reload returns early while the view is not prepared, so a focus change during the
			// first build does not query.
			reload();
		}

		// keep it
		lastTarget = Context.getCurrentTarget();

	}

	/**
	 * A List context is taken as program IDs to drill into: the view state is reset and the log is
	 * refetched for exactly those IDs. Any other context is ignored.
	 */
	@Override
	public void handleNavigationContext(Object context) {

		if (context instanceof List) {

			resetState();

			// Copies the list so that later changes by the caller do not alter the drill query.
			drill = Lists.newArrayList((List<ID>) context);
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					new IrrigationLogMaker(null).execute();
				}
			});

		}

	}

	/**
	 * Reapplies the localized texts and sets the first divider just past the date panel's minimum
	 * width, plus 20 pixels, because the new texts may change the layout.
	 */
	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {

		// i18n
		initComponentsI18n();

		// force divider set after re-layout
		mainSplitPane.setDividerLocation(0, dateRangeSelectionPanel.getMinimumSize().width + 20);

	}

	/**
	 * Switches to another target: drill mode ends, the range goes back to today, favorites reload,
	 * and the charts and dropped objects are cleared. No query is started by this handler itself.
	 */
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {

		// check
		if ((id == null) || (id.equals(lastTarget))) {
			// A null ID or the current target means nothing changed.
			return;
		}

		// reset time range
		drill = null;
		lastTarget = id;
		setDefaultTimeRange();
		favItemsModel.reload();

		// clear
		clearCharts();
		// Dropped objects belong to the old target, so they are forgotten along with the traces.
		dropAdapter.resetDroppedObjects();

	}

	/**
	 * Opening one program run: the value must be a ProgramLog, and its data replaces the calendar
	 * with the actual and planned sequence charts, whose selected range becomes the shared
	 * timeRange.
	 */
	@EventTopicSubscriber(topic = "ANALYSIS_CHART_POINT")
	public void drillDown(String topic, Object value) {

		if (value instanceof ProgramLog == false) {
			return;
		}
		ProgramLog entry = (ProgramLog) value;
		log.info(String.format("drilling into %s, cycle %d", entry.getProgramID(), entry.getCycle()));

		// The calendar has no model after this, so relayout leaves it out and shows the sequence
		// charts in its place.
		charts.get(CALENDAR).clearChart();
		((SequenceChart) charts.get(ACTUAL)).setData(entry);
		((SequenceChart) charts.get(PLANNED)).setData(entry);
		// The actual chart's range is taken over so that fit-all and dropped-object queries cover
		// the drilled run and not the day range.
		timeRange = charts.get(ACTUAL).getSelectedTimeRange();

		relayout();
		ChartToolbar toolbar = getChartToolbar(ACTUAL);
		if (toolbar != null) {
			toolbar.toggle.setSelected(false);
			// The align toggle starts off and is shown only when the entry's start time deviation
			// is non-zero, that is, when there is something to align.
			toolbar.toggle.setVisible(entry.getStartTimeDiviation() != 0);
		}

	}

	/**
	 * Today in the device time zone: from midnight to the next midnight. Using plusDays keeps the
	 * end at the next local midnight, so a day with a clock change spans 23 or 25 hours.
	 */
	private void setDefaultTimeRange() {
		DateTimeZone dtz = DateTimeZone.forTimeZone(Context.getDeviceTimeZone());
		DateTime dt = new DateTime(dtz).withTimeAtStartOfDay();
		timeRange = new TimeRange(dt.getMillis(), dt.plusDays(1).getMillis());
	}

	/**
	 * Empties every chart and reapplies the device time zone, which may differ for a new target.
	 */
	private void clearCharts() {

		for (AnalysisChart chart : charts) {
			chart.clearChart();
			chart.setTimeZone(Context.getDeviceTimeZone());
		}

	}

	/**
	 * Refetches the log for the current range and filters, then re-queries the objects that were
	 * dropped before. The list is taken before the charts are cleared, and the drop is replayed in
	 * the callback after the calendar has been filled.
	 */
	private void reload() {

		if (!prepared) {
			return;
		}

		// DropHandler skips IDs that already have a model in a chart, so the charts must be empty
		// before the drop is replayed or nothing would be added again.
		final List<ID> dropped = getDroppedObjects();
		clearCharts();
		new IrrigationLogMaker(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				handleDrop(dropped);
			}
		}).execute();
	}

	/**
	 * Rearrange the visible charts on the split pane
	 */
	private void relayout() {

		// Only charts that currently hold a model get a container, so the calendar and the
		// sequence charts swap places depending on drill state, and empty sensor charts take no
		// space.
		chartSplitPane.removeAll();

		for (AnalysisChart chart : charts) {

			if (chart.getModel() != null) {
				JPanel container = new ChartContainer(chart);
				chartSplitPane.add(container);
			}
		}

		// Fitting is queued until after the split pane has laid out the new containers.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				fitAllButtonActionPerformed(null);
			}
		});

	}

	/**
	 * Creates the chart objects
	 */
	private void createCharts() {

		// One delegate is shared by all charts, so the crosshair and mouse motion on any chart
		// reach the others.
		MouseListenerDelegate md = new MouseListenerDelegate();
		// Order of these calls fixes the chart indexes: calendar 0, actual 1, planned 2, digital
		// 3, analog 4.
		setupChart(new CalendarChart(timeRange, AnalysisType.IrrigationLog), md);
		setupChart(new SequenceChart(timeRange, false, AnalysisType.IrrigationLog), md);
		setupChart(new SequenceChart(timeRange, true, AnalysisType.IrrigationLog), md);
		setupChart(new DigitalChart(timeRange, AnalysisType.IrrigationLog), md);
		setupChart(new AnalysisChart(timeRange, AnalysisType.IrrigationLog), md);

		// reporters
		for (AnalysisChart chart : charts) {
			// Each chart receives the full list as reporters, which the tooltip toggle switches on
			// and off together.
			chart.addReporter(charts);
		}

		// toolbars
		paintToolbar(charts.get(ACTUAL));
		// Only the actual, analog and digital charts get a toolbar; on the actual chart its button
		// acts as a back button.
		paintToolbar(charts.get(ANA));
		paintToolbar(charts.get(DIG));

		// countables
		charts.get(ANA).setCountable(selectionPanel.getCountableTreeModel());
		// Both sensor charts share the countable tree model of the selection panel and the same
		// localized Y label.
		charts.get(ANA).setYLabel(i18n.getString("common.VALUE"));
		charts.get(DIG).setCountable(selectionPanel.getCountableTreeModel());
		charts.get(DIG).setYLabel(i18n.getString("common.VALUE"));

	}

	/**
	 * Common setup for each chart; adding it to the list last gives it the next index.
	 */
	private void setupChart(AnalysisChart chart, MouseListenerDelegate md) {
		chart.initialize();
		chart.setPreferredSize(new java.awt.Dimension(200, 200));
		chart.setTitleVisible(false);
		chart.setupCrossHair(md);
		chart.addMouseListener(md);
		chart.addMouseMotionListener(md);
		chart.showBookmarks(true);
		charts.add(chart);
	}

	/**
	 * called when a chart is "closed"
	 */
	private void closeChart(AnalysisChart chart) {

		// The actual chart's button means back: both sequence charts are cleared, the range
		// returns to the date panel's selection, and the log is fetched again, so relayout shows
		// the calendar once that fetch completes.
		if (charts.get(ACTUAL) == chart) {
			charts.get(ACTUAL).clearChart();
			charts.get(PLANNED).clearChart();
			timeRange = dateRangeSelectionPanel.getSelectedTimeRange();
			new IrrigationLogMaker(new AbstractAction() {

				@Override
				public void actionPerformed(ActionEvent e) {
					relayout();
				}
			}).execute();
			return;
		}

		// Closing a sensor chart forgets its object IDs, clears it and detaches the active
		// favorite, since the favorite no longer matches what is shown.
		dropAdapter.removeDroppedObjects(chart.getChartObjectId());
		chart.clearChart();
		selectionPanel.clearActiveFavItem();
		updateActiveFavoriteItem();
		relayout();

	}

	/**
	 * Adds a bar to the chart with the controls to close it
	 */
	private void paintToolbar(AnalysisChart chart) {
		// The toolbar is added as a child of the chart component itself, which is how
		// getChartToolbar finds it again.
		ChartToolbar bar = new ChartToolbar(chart);
		chart.add(bar);
		chart.repaint();
	}

	/**
	 * Returns the objects dropped on the charts
	 */
	public List<ID> getDroppedObjects() {
		// Passed straight from the drop adapter; reload, favorites and the favorite button all
		// read from it.
		return dropAdapter.getDroppedObjects();
	}

	/**
	 * New objects were dropped on the drop adapter
	 */
	private void handleDrop(List<ID> list) {
		// Nothing to query for null or empty input, so no worker is started.
		if (list == null || list.isEmpty()) {
			return;
		}

		// The list constructor snapshots the current line colors so re-added objects keep their
		// color.
		DropHandler handler = new DropHandler(list);
		handler.execute();

	}

	/**
	 * Update the list on the current selected item in the favorites tree
	 */
	private void updateActiveFavoriteItem() {

		// The favorite button is usable only while something is dropped.
		List<ID> dropped = getDroppedObjects();
		addFavItemButton.setEnabled(!dropped.isEmpty());

		// update the selected signal list
		FavoriteItem item = selectionPanel.getActiveFavItem();
		if (item != null) {

			// A favorite stores one inner list of serialized IDs; the active item's lists are
			// replaced by the current dropped set.
			List<List<String>> list = Lists.newArrayList();
			List<String> ids = AnalysisHelper.setializeIdList(dropped);
			list.add(ids);
			item.setSensorLists(list);

		}

	}

	/**
	 * Collects each charted object's line color over all charts. With a HashMap a later chart
	 * overwrites an earlier one for the same ID, so the analog chart, which is last, wins.
	 */
	private Map<ID, Color> getExistingColors() {

		Map<ID, Color> colors = Maps.newHashMap();
		for (AnalysisChart chart : charts) {

			for (AnalysisModel model : chart.getChartObjectModels()) {
				ChartStyle style = chart.getStyle(model);
				if (style != null) {
					// Models without a style are skipped and get a freshly picked color later.
					colors.put(model.getObjectId(), style.getLineColor());
				}
			}

		}

		return colors;

	}

	/**
	 * Creates the chart model.
	 */
	class IrrigationLogMaker extends SwingWorker<Map<ID, List<ProgramLog>>, Void> {

		/**
		 * Background worker that queries the program log and fills the calendar chart; an optional
		 * callback runs after a successful fill. The wait indicator is created when the worker is
		 * constructed and disposed in done.
		 */
		private SpinningDialWaitIndicator waiter = new SpinningDialWaitIndicator(IrrigationLogView.this);
		private AnalysisFacade analyzer = Context.getBean(AnalysisFacade.class);
		private Action callback;

		public IrrigationLogMaker(Action callback) {
			this.callback = callback;
		}

		/**
		 * Runs off the event thread and reads timeRange, the combos and drill as they are when it
		 * starts.
		 */
		@Override
		protected Map<ID, List<ProgramLog>> doInBackground() throws Exception {

			// query
			long from = (long) timeRange.minimum();
			long until = (long) timeRange.maximum();
			// Reverse-ordered TreeMap, so program IDs are kept in descending order of ID. Example:
			// entries for P1, P2, P1 give {P2: [second], P1: [first, third]}, with each list
			// keeping query order.
			Map<ID, List<ProgramLog>> model = Maps.newTreeMap(Collections.reverseOrder());

			ID did = Context.getCurrentTarget();
			// Without a target an empty map is returned, and done still passes it to the calendar.
			if (did == null) {
				return model;
			}

			// Index 0 is "select all", mapped to a null filter; any other index is cast to the
			// enum the combo was filled with.
			StartReason starts = (startsCombo.getSelectedIndex() == 0) ? null : (StartReason) startsCombo.getSelectedItem();
			StopReason ends = (endsCombo.getSelectedIndex() == 0) ? null : (StopReason) endsCombo.getSelectedItem();
			ProgramState states = (statesCombo.getSelectedIndex() == 0) ? null : (ProgramState) statesCombo.getSelectedItem();

			// In drill mode only the listed IDs are queried and the three combo filters are not
			// passed.
			List<ProgramLog> data =
					(drill == null)
					? analyzer.queryIrrigationLog2(from, until, did, starts, ends, states)
					: analyzer.queryIrrigationLog(from, until, drill);

			// group the results by program id
			for (ProgramLog entry : data) {

				ID pid = entry.getProgramID();
				// Creates the per-program list the first time an ID appears.
				if (!model.containsKey(pid)) {
					List<ProgramLog> list = Lists.newArrayList();
					model.put(pid, list);
				}

				model.get(pid).add(entry);

			}

			return model;
		}

		/**
		 * On the event thread: hides the waiter, hands the range and grouped log to the calendar,
		 * relays out and then runs the callback. An exception from the query surfaces at get(), is
		 * logged and shown, and the callback is skipped.
		 */
		@Override
		protected void done() {

			try {

				waiter.setVisible(false);
				waiter.dispose();

				// The calendar is at index CALENDAR and is always a CalendarChart, because
				// createCharts builds it that way.
				CalendarChart chart = (CalendarChart) charts.get(CALENDAR);
				chart.setData(timeRange, get());

				relayout();

				// reload uses this callback to replay the dropped objects, and closeChart uses it
				// to relayout.
				if (callback != null) {
					callback.actionPerformed(new ActionEvent(this, 0, ""));
				}

			} catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}

		}

	}

	/**
	 * Creates the chart model.
	 */
	class DropHandler extends SwingWorker<Pair<List<AnalysisChartModel>, List<BinaryTraceModel>>, Void> {

		/**
		 * Background worker that turns dropped object IDs into chart models: digital datasets go
		 * to the digital chart and all others to the analog chart.
		 */
		private List<ID> dropped;
		/**
		 * Colors already in use, by object ID; empty unless the list constructor fills it.
		 */
		private Map<ID, Color> colors = Maps.newHashMap();
		private SpinningDialWaitIndicator waiter = new SpinningDialWaitIndicator(IrrigationLogView.this);
		private AnalysisFacade analyzer = Context.getBean(AnalysisFacade.class);
		private Action callback;

		public DropHandler(Action callback) {
			this.callback = callback;
		}

		DropHandler(ID oid) {
			this.dropped = Lists.newArrayList(oid);
		}

		/**
		 * Snapshots the colors at creation, on the calling thread, before any chart changes.
		 */
		DropHandler(List<ID> ids) {
			this.dropped = ids;
			colors = getExistingColors();
		}

		/**
		 * Returns a pair with analog models first and digital models second; both lists start
		 * empty, so an empty drop yields an empty pair.
		 */
		@Override
		protected Pair<List<AnalysisChartModel>, List<BinaryTraceModel>> doInBackground() throws Exception {

			// query
			List<BinaryTraceModel> digitalModels = new ArrayList();
			List<AnalysisChartModel> analogModels = new ArrayList();
			Pair<List<AnalysisChartModel>, List<BinaryTraceModel>> pair = new Pair();
			pair.setFirst(analogModels);
			pair.setSecond(digitalModels);

			if (dropped.isEmpty()) {
				return pair;
			}

			// The names are swapped, but the query receives the range minimum first and the
			// maximum second.
			long from = (long) timeRange.maximum();
			long until = (long) timeRange.minimum();
			List<Observations> datasets = analyzer.queryPerformanceData(until, from, dropped);
			log.info(String.format(
					"Performance data query for %s in range %s resulted in %d datasets",
					AnalysisHelper.ids2String(dropped),
					AnalysisHelper.timeRange2String(timeRange),
					datasets.size()));

			for (Observations dataset : datasets) {

				ID oid = dataset.getObserved();

				// digital?
				if (dataset.isDigital()) {

					// A digital dataset is added only if the digital chart has no model for that
					// ID yet, which keeps repeated drops from doubling a trace.
					AnalysisChart chart = charts.get(DIG);
					if (chart.getModel(oid) == null) {
						digitalModels.add(new BinaryTraceModel(oid, dataset.getDataset()));
					}

				} else { // analog

					AnalysisChart chart = charts.get(ANA);
					if (chart.getModel(oid) == null) {

						// Analog models come from the factory; a null result means the dataset
						// cannot be charted and is dropped silently.
						AnalysisChartModel model = ModelFactory.make(oid, dataset.getDataset());
						if (model != null) {
							analogModels.add(model);
						}

					}

				}

			}

			return pair;
		}

		/**
		 * Adds the new models to their charts with a reused or newly picked color, then updates
		 * the favorite, relays out and runs any callback; errors are logged and shown.
		 */
		@Override
		protected void done() {

			try {

				waiter.setVisible(false);
				waiter.dispose();

				Pair<List<AnalysisChartModel>, List<BinaryTraceModel>> pair = get();
				// If nothing could be charted, the IDs are taken back out of the drop adapter so
				// they do not linger as dropped objects.
				if (pair.getFirst().isEmpty() && pair.getSecond().isEmpty()) {
					dropAdapter.removeDroppedObjects(dropped);
					return;
				}

				ColorPicker colorPicker = Context.getBean(ColorPicker.class);

				// analog...
				for (AnalysisChartModel model : pair.getFirst()) {

					AnalysisChart chart = charts.get(ANA);
					Color color = colors.get(model.getObjectId());
					// A color already used for this ID is kept; otherwise the picker chooses one
					// from the ID.
					color = (color == null) ? colorPicker.pick(model.getObjectId()) : color;
					chart.addAnalysisModel(model, ChartStyleFactory.getAnalogSensorStyle(model, color));
					chart.setHighlightStyle(model.getSelectionHighlight(), ChartStyleFactory.getAnalogSensorSelectionStyle(color));
					// All analog models share the view's segmented point renderer.
					chart.setPointRenderer(model, signalPointRenderer);
					chart.showThresholds(model.getShowThresholds(), model);

				}

				// digital...
				for (BinaryTraceModel model : pair.getSecond()) {

					DigitalChart chart = (DigitalChart) charts.get(DIG);
					ID oid = model.getObjectId();
					Color color = colors.get(oid);
					color = (color == null) ? colorPicker.pick(oid) : color;
					chart.addAnalysisModel(model, ChartStyleFactory.getDigitalSignalStyle(color));

					// Valves additionally get a sensor model color from ChartColors, looked up by
					// ID.
					if (oid.isTypeOf(ObjectType.VALVE)) {
						chart.setSensorModelColor(model, new ChartColors().getColor(oid));
					}

				}

				// adjust current selected item
				updateActiveFavoriteItem();
				// Favorite and relayout run after both loops, so the new models decide which
				// charts are shown.
				relayout();

				// run callback
				if (callback != null) {
					callback.actionPerformed(new ActionEvent(this, 0, ""));
				}

			} catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}

		}

	}

	/**
	 * Receives date range selections from the date panel; selections before preparation or equal
	 * to the current range are ignored, and any other range becomes timeRange and triggers reload.
	 */
	class RangeAcceptor
			implements DateRangeAcceptor {

		@Override
		public void handleDateRangeSelection(TimeRange range) {
			if (!prepared) {
				return;
			}
			if ((timeRange != null) && (timeRange.equals(range))) {
				return;
			}
			log.info("range selected to: " + AnalysisHelper.timeRange2String(range));
			timeRange = range;
			reload();
		}

	}

	/**
	 * fit all
	 */
	private void fitAllButtonActionPerformed(ActionEvent e) {

		// Every chart gets the shared range before fitting, so all charts line up on the same time
		// span.
		for (AnalysisChart chart : charts) {
			chart.setSelectedTimeRange(timeRange);
			chart.fitAll();
		}

		// A model in the actual chart means drill mode; only then are the four charts below the
		// calendar padded on the X axis by 2.
		if (charts.get(ACTUAL).getModel() != null) {
			charts.get(ACTUAL).padXAxis(2);
			charts.get(PLANNED).padXAxis(2);
			charts.get(ANA).padXAxis(2);
			charts.get(DIG).padXAxis(2);
		}
	}

	/**
	 * refresh viewed date range
	 */
	private void refreshChartButtonActionPerformed(ActionEvent e) {

		log.info("refreshing charts");

		// The button stays disabled until data collection reports back, so clicks cannot stack
		// collections; its callback then reenables it and reloads.
		refreshChartButton.setEnabled(false);
		new CollectDataAction(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				refreshChartButton.setEnabled(true);
				reload();
			}
		}).execute();

	}

	/**
	 * show/hide tooltips
	 */
	private void toolTipToggleButtonActionPerformed(ActionEvent e) {
		// One toggle drives the reporters of all charts.
		for (AnalysisChart chart : charts) {
			chart.activateReporter(toolTipToggleButton.isSelected());
		}
	}

	/**
	 * layout 1
	 */
	private void layout1ToggleButtonActionPerformed(ActionEvent e) {

		// Layout 1 shows the control panel with flexible size next to the work panel, which takes
		// the remaining space.
		mainSplitPane.removeAll();
		mainSplitPane.add(controlPanel, JideBoxLayout.FLEXIBLE);
		mainSplitPane.add(workPanel, JideBoxLayout.VARY);

	}

	/**
	 * layout 2
	 */
	private void layout2ToggleButtonActionPerformed(ActionEvent e) {

		mainSplitPane.removeAll();
		mainSplitPane.addPane(workPanel);
		// Layout 2 shows only the work panel, with an empty proportions array for the single pane.
		mainSplitPane.setProportions(new double[0]);

	}

	/**
	 * filter program starts
	 */
	private void startsComboActionPerformed(ActionEvent e) {
		// Combo changes while prepared reload right away; the same guard keeps the combo filling
		// in prepareToDisplay and resetState from doing so.
		if (prepared) {
			log.info(String.format("fetching by %s", startsCombo.getSelectedItem()));
			reload();
		}
	}

	/**
	 * filter program ends
	 */
	private void endsComboActionPerformed(ActionEvent e) {
		if (prepared) {
			log.info(String.format("fetching by %s", endsCombo.getSelectedItem()));
			reload();
		}
	}

	/**
	 * filter program states
	 */
	private void statesComboActionPerformed(ActionEvent e) {
		if (prepared) {
			log.info(String.format("fetching by %s", statesCombo.getSelectedItem()));
			reload();
		}
	}

	/**
	 * back to fresh
	 */
	private void resetState() {
		// prepared is false while resetting, so the combo resets below, and any range the date
		// panel reports back on reset, do not each start a reload.
		prepared = false;

		drill = null;
		dropAdapter.resetDroppedObjects();
		// The calendar is left as it is; the caller's next fetch refills it.
		charts.get(ACTUAL).clearChart();
		charts.get(PLANNED).clearChart();
		charts.get(DIG).clearChart();
		charts.get(ANA).clearChart();

		selectionPanel.clearActiveFavItem();
		updateActiveFavoriteItem();
		setDefaultTimeRange();
		startsCombo.setSelectedIndex(0);
		endsCombo.setSelectedIndex(0);
		statesCombo.setSelectedIndex(0);
		// Restores the date panel to its default selection to match the reset timeRange.
		dateRangeSelectionPanel.reset();
		selectionPanel.getTree().expandRow(0);
		// Reopened at the end; callers such as the clear button start the single reload
		// themselves.
		prepared = true;
	}

	/**
	 * clear button
	 */
	private void clearButtonActionPerformed(ActionEvent e) {
		// Full reset followed by one fetch using the cleared filters and today's range.
		resetState();
		reload();
	}

	/**
	 * Creates a dialog for a new Water Balance Item
	 */
	class NewFavoriteItem
			extends AbstractAction {

		/**
		 * Asks for a unique favorite name, prefilled with a suggestion, and stores the dropped IDs
		 * under it. Canceling returns without adding.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			String itemName = favItemsModel.getSuggestedName();
			while (true) {

				itemName = OptionPane.showInputDialog((Component) e.getSource(),
						Context.getLocalizer().getString("msg.input.NEW_NAME"),
						itemName);
				if (itemName == null) {
					return;
				}
				// Only a name not already in the model leaves the loop; a duplicate shows a
				// message and prompts again with the rejected name.
				if (!favItemsModel.hasItem(itemName)) {
					break;
				}

				OptionPane.showMessageDialog((Component) e.getSource(),
						Context.getLocalizer().getString("msg.common.EXISTS"));
			}

			// Stored as one inner list of serialized IDs, the same shape that
			// updateActiveFavoriteItem writes and ApplyFavoriteItem reads.
			List<List<String>> sensorLists = Lists.newArrayList();
			List<String> ids = AnalysisHelper.setializeIdList(getDroppedObjects());
			sensorLists.add(ids);

			favItemsModel.addItem(itemName, sensorLists);
			log.info("created new favorite item:" + itemName + ":" + sensorLists);
		}
	}

	class ApplyFavoriteItem extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {

			// The event source is the FavoriteItem itself. Only its first sensor list is used, and
			// an empty list adds nothing.
			FavoriteItem fav = (FavoriteItem) e.getSource();
			log.info("apply favorite item:" + fav.getName() + ":" + fav.getSensorLists());
			if (fav.getSensorLists().get(0).size() > 0) {
				List<ID> ids = AnalysisHelper.deserializeIdList(fav.getSensorLists().get(0));
				handleDrop(ids);
			}
		}
	}

	class ChartContainer extends JPanel {

		public ChartContainer(Component c) {
			// A 5 pixel strip and a gap on the left, with the chart in column 3 taking the rest.
			setLayout(new FormLayout(
					"5px, $lcgap, default:grow",
					"fill:default:grow"));

			CellConstraints cc = new CellConstraints();
			add(c, cc.xy(3, 1));
		}

		public void replace(Component c) {
			removeAll();
			CellConstraints cc = new CellConstraints();
			add(c, cc.xy(3, 1));
		}

	}

	/**
	 * Finds the toolbar that paintToolbar added among the chart's children; returns null for a
	 * chart without one.
	 */
	private ChartToolbar getChartToolbar(int index) {

		for (Component component : charts.get(index).getComponents()) {
			if (component instanceof ChartToolbar) {
				return (ChartToolbar) component;
			}
		}

		return null;
	}

	class ChartToolbar extends JPanel {

		private AnalysisChart chart;
		private JToggleButton toggle;

		public ChartToolbar(AnalysisChart ch) {
			chart = ch;

			// Only the actual chart's toolbar gets the back icon and the align toggle; the others
			// get a close button.
			boolean sequence = (charts.get(ACTUAL) == chart);
			String resource = sequence ? "/icons/left.gif" : "/icons/close.gif";
			String tooltip = i18n.getString(sequence
					? "NavigationBarPanel.backButton.toolTipText"
					: "common.CLOSE");

			CellConstraints cc = new CellConstraints();
			// Alpha 0 makes the background fully transparent, so the chart shows through around
			// the buttons.
			setBackground(new Color(240, 240, 240, 0));
			setLayout(new FormLayout(
					"32px",
					"32px, 1dlu, 32px"));

			JButton button = new JButton();
			button.setIcon(new ImageIcon(getClass().getResource(resource)));
			button.setToolTipText(tooltip);
			// Both the back and the close buttons go through closeChart, which tells the two cases
			// apart.
			button.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					closeChart(chart);
				}
			});
			add(button, cc.xy(1, 1));

			// add a toggle button for alignment on sequence chart
			if (sequence) {

				// Toggling alignment changes the sequence chart's data span, so the charts are
				// fitted again right after.
				toggle = new JToggleButton();
				toggle.setIcon(new ImageIcon(getClass().getResource("/icons/map/alignleft.gif")));
				toggle.setToolTipText(i18n.getString("AlignSplitButton.title"));
				toggle.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						((SequenceChart) chart).align(toggle.isSelected());
						fitAllButtonActionPerformed(null);
					}
				});
				add(toggle, cc.xy(1, 3));

			}

			// Placed to the right of the chart's X end plus its axis width plus 50, and 5 below
			// its Y end.
			setLocation(chart.getXEnd() + chart.axisWidth(getGraphics(), chart.getXAxis()) + 50, chart.getYEnd() + 5);
			setVisible(true);
			setSize(getPreferredSize());
		}

	}

// prepare
	private void initIcons() {

		// Icons for the toolbar buttons are taken from the shared image registry by key.
		clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		fitAllButton.setIcon(images.getIcon("/fonts/ion4-ios-expand.16.90.90.90"));
		refreshChartButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
		toolTipToggleButton.setIcon(images.getIcon("/fonts/fa-comment.16.90.90.90"));
		addFavItemButton.setIcon(images.getIcon("/fonts/fa-star.16.90.90.90"));

	}

	//------------------------------------------------------------------------------------ GUI STUFF -----------------------------------------//
	// <editor-fold defaultstate="collapsed" desc="Generated Code">                          
	private void initComponents() {

		// Creates every designer component; these fields are null until this runs, so
		// prepareToDisplay calls it before touching any combo, panel or button.
		mainSplitPane = new JideSplitPane();
		controlPanel = new JPanel();
		calendarPanel = new JPanel();
		label2 = new JLabel();
		startsCombo = new JComboBox();
		label3 = new JLabel();
		endsCombo = new JComboBox();
		label4 = new JLabel();
		statesCombo = new JComboBox();
		imagePanel = new JPanel();
		workPanel = new JPanel();
		toolbar = new CommandBar();
		expansion2 = new Expansion();
		expansion1 = new Expansion();
		clearButton = new JButton();
		fitAllButton = new JButton();
		refreshChartButton = new JButton();
		toolTipToggleButton = new JToggleButton();
		addFavItemButton = new JButton();
		layout1ToggleButton = new JToggleButton();
		layout2ToggleButton = new JToggleButton();
		chartSplitPane = new JideSplitPane();

		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow, 3dlu"));

		//======== mainSplitPane ========
		mainSplitPane.setContinuousLayout(true);
		mainSplitPane.setProportionalLayout(true);
		mainSplitPane.setShowGripper(true);
		mainSplitPane.setInitiallyEven(false);
		// The main split pane fills the view's single growing row; the layout toggles later decide
		// which panes it contains.
		add(mainSplitPane, cc.xy(1, 1));

		//======== controlPanel ========
		{
			// Control panel rows: the date panel on top, then the three label and combo pairs, and
			// the favorites selection panel in the growing row.
			controlPanel.setLayout(new FormLayout(
					"5dlu, default, $lcgap, default:grow, 5dlu",
					"5dlu, top:default, 10dlu, 3*($lgap, default), 10dlu, fill:default:grow, 5dlu"));

			//======== calendarPanel ========
			{
				calendarPanel.setLayout(new BorderLayout());
			}
			controlPanel.add(calendarPanel, cc.xywh(2, 2, 3, 1));

			//---- label2 ----
			controlPanel.add(label2, cc.xy(2, 5));

			//---- startsCombo ----
			startsCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					startsComboActionPerformed(e);
				}
			});
			controlPanel.add(startsCombo, cc.xy(4, 5));

			//---- label3 ----
			controlPanel.add(label3, cc.xy(2, 7));

			//---- endsCombo ----
			endsCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					endsComboActionPerformed(e);
				}
			});
			controlPanel.add(endsCombo, cc.xy(4, 7));

			//---- label4 ----
			controlPanel.add(label4, cc.xy(2, 9));

			//---- statesCombo ----
			statesCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					statesComboActionPerformed(e);
				}
			});
			controlPanel.add(statesCombo, cc.xy(4, 9));

			//======== imagePanel ========
			{
				imagePanel.setLayout(new BorderLayout());
			}
			controlPanel.add(imagePanel, cc.xywh(2, 11, 3, 1));
		}

		//======== workPanel ========
		{
			workPanel.setLayout(new FormLayout(
					"5dlu, default:grow, 5dlu",
					"$rgap, default, $lgap, fill:default:grow"));

			//======== toolbar ========
			toolbar.setBorder(null);
			toolbar.setStretch(true);
			toolbar.add(expansion2);
			toolbar.add(expansion1);

			//---- clearButton ----
			clearButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					clearButtonActionPerformed(e);
				}
			});
			toolbar.add(clearButton);

			//---- fitAllButton ----
			fitAllButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fitAllButtonActionPerformed(e);
				}
			});
			toolbar.add(fitAllButton);

			//---- refreshChartButton ----
			refreshChartButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					refreshChartButtonActionPerformed(e);
				}
			});
			toolbar.add(refreshChartButton);

			//---- toolTipToggleButton ----
			toolTipToggleButton.setName("toolTipToggleButton");
			toolTipToggleButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					toolTipToggleButtonActionPerformed(e);
				}
			});
			toolbar.add(toolTipToggleButton);
			toolbar.add(addFavItemButton);

			//---- layout1ToggleButton ----
			layout1ToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/layout13.png")));
			layout1ToggleButton.setName("layout1ToggleButton");
			layout1ToggleButton.setPreferredSize(new Dimension(28, 25));
			layout1ToggleButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					layout1ToggleButtonActionPerformed(e);
				}
			});
			toolbar.add(layout1ToggleButton);

			//---- layout2ToggleButton ----
			layout2ToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/layout14.png")));
			layout2ToggleButton.setName("layout2ToggleButton");
			layout2ToggleButton.setPreferredSize(new Dimension(28, 25));
			layout2ToggleButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					layout2ToggleButtonActionPerformed(e);
				}
			});
			toolbar.add(layout2ToggleButton);

			workPanel.add(toolbar, cc.xy(2, 2));

			//======== chartSplitPane ========
			{
				chartSplitPane.setContinuousLayout(true);
				chartSplitPane.setShowGripper(true);
				chartSplitPane.setProportionalLayout(true);
				chartSplitPane.setInitiallyEven(false);
				chartSplitPane.setName("splitPane");
				chartSplitPane.setOrientation(JideSplitPane.VERTICAL_SPLIT);
			}
			workPanel.add(chartSplitPane, cc.xy(2, 4));
		}

		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		ButtonGroup buttonGroup1 = new ButtonGroup();
		// A shared button group makes the two layout toggles mutually exclusive.
		buttonGroup1.add(layout1ToggleButton);
		buttonGroup1.add(layout2ToggleButton);

		// Texts are applied in a separate method so handleLocaleChange can reapply them without
		// rebuilding the components.
		initComponentsI18n();

	}// </editor-fold>                        

	private void initComponentsI18n() {

		// Reads the bundle of the view's current i18n helper, so a locale change gives the new
		// texts.
		ResourceBundle bundle = i18n.getBundle();
		// JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initI18n

		//---- label2 ----
		label2.setText(bundle.getString("field.name.32.131"));

		//---- label3 ----
		label3.setText(bundle.getString("field.name.32.132"));

		//---- label4 ----
		label4.setText(bundle.getString("field.desc.32.115"));

		//---- clearButton ----
		clearButton.setText(bundle.getString("IrrigationAnalysisPanel.clearButton.text"));
		clearButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.clearButton.toolTipText"));

		//---- fitAllButton ----
		fitAllButton.setText(bundle.getString("IrrigationAnalysisPanel.fitAllButton.text"));
		fitAllButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.fitAllButton.toolTipText"));

		//---- refreshChartButton ----
		refreshChartButton.setText(bundle.getString("IrrigationAnalysisPanel.refreshChartButton.text"));
		refreshChartButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.refreshChartButton.toolTipText"));

		//---- toolTipToggleButton ----
		toolTipToggleButton.setText(bundle.getString("IrrigationAnalysisPanel.toolTipToggleButton.text"));
		toolTipToggleButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.toolTipToggleButton.toolTipText"));

		//---- addFavItemButton ----
		addFavItemButton.setText(bundle.getString("IrrigationAnalysisPanel.addFavItemButton.text"));
		addFavItemButton.setToolTipText(bundle.getString("IrrigationAnalysisPanel.addFavItemButton.toolTipText"));
		// JFormDesigner - End of component initialization  //GEN-END:initI18n

	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JideSplitPane mainSplitPane;
	private JPanel controlPanel;
	private JPanel calendarPanel;
	private JLabel label2;
	private JComboBox startsCombo;
	private JLabel label3;
	private JComboBox endsCombo;
	private JLabel label4;
	private JComboBox statesCombo;
	private JPanel imagePanel;
	private JPanel workPanel;
	private CommandBar toolbar;
	private Expansion expansion2;
	private Expansion expansion1;
	private JButton clearButton;
	private JButton fitAllButton;
	private JButton refreshChartButton;
	private JToggleButton toolTipToggleButton;
	private JButton addFavItemButton;
	private JToggleButton layout1ToggleButton;
	private JToggleButton layout2ToggleButton;
	private JideSplitPane chartSplitPane;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

}
