/*
 * Shows water and fertilizer consumption for one dropped object as two stacked bar charts.
 * Dropping objects, choosing a favorite, or changing the range, rate or compare date all go
 * through a ModelCreator worker. It queries AnalysisFacade off the event thread, and its done()
 * fills both charts, which share one category range. The panel's fields (consumerID, rate,
 * selectedTimeRange, chartCompareDate, fertDisplayType) are shared by the workers, listeners and
 * toolbar handlers. prepareToDisplay must run before activate, and the charts exist only after
 * that first preparation. ConsumptionChartListener cross-highlights matching bars, and
 * ConsumptionDisplayDataAction turns the chart models into rows for export.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.action.CommandBar;
import com.jidesoft.chart.event.PointDescriptor;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.Highlightable;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.TimeRange;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.Rate;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.CollectDataAction;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.chart.AnalysisBarChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisBookmarkPointRenderer;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.dream.console.views.analysis.chart.BookmarkModel;
import com.evreto.dream.console.views.analysis.chart.ChartStyleFactory;
import com.evreto.dream.console.views.analysis.chart.ConsumptionModel;
import com.evreto.dream.console.views.analysis.chart.Step;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItem;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItemsModel;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.Consumption;
import com.evreto.server.core.data.ConsumptionType;
import com.evreto.server.core.data.Consumptions;
import com.evreto.server.core.data.DataException;
import com.evreto.server.core.data.TObservation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ConsumptionAnalysisPanel extends ConsoleView implements ConsumptionParamsAcceptor,
		ConsumptionFertDisplayTypeAcceptor {

	// fields
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Left-hand selector for range, rate and favorites; it also supplies the countable tree model
	 * to both charts, so it is created before prepareCharts runs.
	 */
	private ConsumptionSelectionPanel selectionPanel;
	/**
	 * Overlay placed on the fertilizer chart on first paint; it reports back through
	 * setFertDisplayType.
	 */
	private ConsumptionFertDisplaySelectionPanel displayPanel;

	/**
	 * Rate used by the last query; compared with incoming values in setRangeAndRate to skip
	 * redundant reloads.
	 */
	private Rate rate;
	/**
	 * Upper chart; its X axis is shown only when the fertilizer chart below is collapsed.
	 */
	private AnalysisBarChart waterChart;
	/**
	 * Lower chart, showing either volume or NPK models depending on fertDisplayType.
	 */
	private AnalysisBarChart fertChart;

	/**
	 * Guards the one-time layout work in paint, which needs a realized component with graphics.
	 */
	private boolean isPainted = false;
	/**
	 * Chooses which fertilizer model list is displayed; first set from the overlay panel in
	 * setDisplayPanel.
	 */
	private FertDisplayType fertDisplayType;
	/**
	 * Date the comparison window starts at; null means no comparison series are built.
	 */
	private Date chartCompareDate;

	/**
	 * Models from the last completed ModelCreator, kept so the fertilizer display type can be
	 * switched without querying again.
	 */
	private FertModelsManager fertModelsManager = new FertModelsManager();
	/**
	 * Object whose consumption is charted: the first dropped ID. Null makes ModelCreator produce
	 * nothing.
	 */
	private ID consumerID;
	private FavoriteItemsModel favItemsModel;
	/**
	 * Target recorded on deactivation; if another target is current on reactivation, the charts
	 * are cleared.
	 */
	private ID lastTarget;

	/**
	 * Created lazily on the first popup trigger and shared by the popup handlers of both charts.
	 */
	private ChartMenuActionManager chartMenuActionManager;
	/**
	 * One renderer instance shared by every bookmark model added to either chart.
	 */
	private AnalysisBookmarkPointRenderer bookmarkPointRenderer = new AnalysisBookmarkPointRenderer();
	/**
	 * Receives drops on this panel and holds the dropped ID list; created in prepareToDisplay, so
	 * the dropped-object methods need preparation first.
	 */
	private ChartDropAdapter dropAdapter;
	/**
	 * Range used for queries and chart axes; starts at today and is replaced by the selection
	 * panel's range during preparation.
	 */
	private TimeRange selectedTimeRange = AnalysisHelper.getTodayTimeRange();

	/**
	 * Creates new representation of ConsumptionAnalysisPanel
	 */
	public ConsumptionAnalysisPanel() {
		// Builds the Swing widgets before initIcons replaces their icons; charts and the selection
		// panel are created later in prepareToDisplay.
		initComponents();
		initIcons();
	}

	@Override
	public void prepareToDisplay() {

		// Later calls only reactivate, because the charts and panels already exist.
		if (prepared) {
			activate(true);
			return;
		}

		// Drops are turned into models immediately; the adapter asks back for the current range
		// when it needs one.
		dropAdapter = new ChartDropAdapter(this, new ChartDropAdapter.ChartDropListener() {

			@Override
			public void processDroppedObjects(List<ID> objects) {
				buildObjectModels(objects);
			}

			@Override
			public TimeRange getSelectedTimeRange() {
				return selectedTimeRange;
			}
		});

		// The date picker starts at now, disabled until compare mode is checked. Any action it
		// fires here is ignored, because prepared is still false.
		compareDate.setDate(new Date(System.currentTimeMillis()));
		compareDate.setEditable(false);
		compareDate.setEnabled(false);

		CellConstraints cc = new CellConstraints();

		favItemsModel = new FavoriteItemsModel(AnalysisType.Consumption);

		selectionPanel = new ConsumptionSelectionPanel(this, new NewFavoriteItemAction(), new ApplyFavoriteItem(),
				favItemsModel);
		// Rate and range are taken from the selection panel before prepareCharts, because the
		// charts are constructed with them.
		rate = selectionPanel.getRate();
		selectedTimeRange = selectionPanel.getTimeRange();

		prepareCharts();

		// build UI
		waterChart.setPreferredSize(new Dimension(200, 200));
		topChartPanel.add(waterChart, cc.xy(1, 1));

		fertChart.setPreferredSize(new Dimension(200, 200));
		bottomChartPanel.add(fertChart, cc.xy(1, 1));

		layout1ToggleButton.setSelected(true);
		toolTipToggleButton.setSelected(true);
		splitPane1.addPane(topChartPanel);
		splitPane1.addPane(bottomChartPanel);
		// A single proportion of 0.5 splits the vertical pane evenly between the two chart panels.
		splitPane1.setProportions(new double[] { 0.5 });

		addFavItemButton.addActionListener(new NewFavoriteItemAction());

		// initialize panes
		layout1ToggleButtonActionPerformed(null);

		// mark as prepared and activate once the UI is built
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				prepared = true;
				activate(true);
			}

		});
	}

	@Override
	public void activate(boolean active) {
		// Activation resets the charts if the target changed while hidden, reloads favorites,
		// reapplies localized texts and subscribes to event topics; deactivation unsubscribes and
		// remembers the target.
		log.debug("activate:" + active);

		if (active) {
			if (lastTarget != null && !lastTarget.equals(Context.getCurrentTarget())) {
				clearAndReset(true);
			}
			favItemsModel.reload();

			handleLocaleChange(Topics.CHANGE_LOCALE.toString(), Locale.getDefault());
			// Registers the @EventTopicSubscriber methods of this panel; unprocess on deactivation
			// stops target and locale events from reaching a hidden panel.
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
			lastTarget = Context.getCurrentTarget();
		}

		selectionPanel.activate(active);

	}

	public List<ID> getDroppedObjects() {
		return dropAdapter.getDroppedObjects();
	}

	public void setDroppedObjects(List<ID> ids) {
		dropAdapter.setDroppedObjects(ids);
	}

	public void resetDroppedObjects() {
		dropAdapter.resetDroppedObjects();
	}

	/**
	 * The current target changed: charts, compare state and dropped objects are reset and the
	 * favorites list is reloaded.
	 */
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		// reset the diagram
		clearAndReset(true);
		favItemsModel.reload();
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		// Labels are refreshed from the resource bundle, chart titles rebuilt and the divider
		// moved 20 pixels past the selection panel's minimum width, so longer translations still
		// fit.
		initComponentsI18n();
		compareDate.setLocale(Locale.getDefault());
		waterChart.rebuildTitle();
		fertChart.rebuildTitle();
		splitPane.setDividerLocation(0, selectionPanel.getMinimumSize().width + 20);
	}

	@Override
	public void setFertDisplayType(FertDisplayType type) {
		// Only a real change swaps the fertilizer chart models.
		if (fertDisplayType != type) {
			fertDisplayType = type;
			handleFertDisplayTypeChange();
		}
	}

	@Override
	public void setRangeAndRate(TimeRange range, Rate rate) {
		setRangeAndRate(range, rate, false);
	}

	/**
	 * Full reset from the clear button: charts, dropped objects, the active favorite marker on
	 * both charts, and the cached fertilizer models.
	 */
	public void resetPerspective() {
		log.info("Clearing charts");
		clearAndReset(true);
		selectionPanel.clearActiveFavItem();
		waterChart.setActiveFavoriteItem(null);
		fertChart.setActiveFavoriteItem(null);
		fertModelsManager.reset();
	}

	/**
	 * Sets new rate and new time range for data analysis
	 * 
	 * @param range
	 * @param rate
	 * @param forceReload
	 */
	private void setRangeAndRate(TimeRange range, Rate rate, boolean forceReload) {

		if (!prepared) {
			return;
		}

		// Times are compared in milliseconds. For example, the same range with the same rate
		// returns here unless forceReload is true, which the refresh button sets to requery after
		// data collection.
		if (range.upper().getTime() == selectedTimeRange.upper().getTime()
				&& range.lower().getTime() == selectedTimeRange.lower().getTime() && rate.equals(this.rate)
				&& !forceReload) {
			return;
		}

		log.info(String.format("Rate and range updated to %s for %s", rate, AnalysisHelper.timeRange2String(range)));
		selectedTimeRange = range;
		this.rate = rate;

		// Both charts get the new axis bounds before the models are rebuilt, so the new data
		// appears on the matching axes.
		waterChart.updateRangeAndRate(this.rate, selectedTimeRange);
		fertChart.updateRangeAndRate(this.rate, selectedTimeRange);

		rebuildModels();
	}

	private void setDisplayPanel()

	{
		// The overlay is added inside the fertilizer chart, next to its Y axis: x = chart start +
		// axis width + 30, y = chart end + 5. Measuring the axis needs getGraphics, which is why
		// this runs from paint.
		displayPanel = new ConsumptionFertDisplaySelectionPanel(this);
		fertChart.add(displayPanel);
		displayPanel.setLocation(fertChart.getXStart() + fertChart.axisWidth(getGraphics(), fertChart.getXAxis()) + 30,
				fertChart.getYEnd() + 5);
		displayPanel.setVisible(true);
		// The overlay's initial choice becomes the display type before any models are built.
		fertDisplayType = displayPanel.getFertDisplayType();
	}

	private void clearButtonActionPerformed(ActionEvent e) {
		resetPerspective();
	}

	/**
	 * The flag decides whether the dropped-object list is also dropped; buildModels keeps it
	 * because it has just been set. Compare mode is switched off, the split is restored to even
	 * and consumerID is cleared, so a worker started afterwards builds nothing.
	 */
	private void clearAndReset(boolean clearedDroppedObjects) {
		if (clearedDroppedObjects) {
			resetDroppedObjects();
		}
		// Both charts are cleared before the compare fields are reset, so the compared markers and
		// models go together.
		waterChart.clearChart();
		fertChart.clearChart();
		compareBox.setEnabled(true);
		compareBox.setSelected(false);
		compareDate.setEnabled(false);
		waterChart.setComparedDate(null);
		fertChart.setComparedDate(null);
		splitPane1.setProportions(new double[] { 0.5 });
		waterChart.getXAxis().setVisible(false);
		chartCompareDate = null;
		consumerID = null;
	}

	private void fitAllButtonActionPerformed(ActionEvent e) {
		log.trace("Fit all charts");
		// Range and rate are reapplied first, so fitting starts from the selected bounds rather
		// than the current zoom.
		waterChart.updateRangeAndRate(rate, selectedTimeRange);
		fertChart.updateRangeAndRate(rate, selectedTimeRange);
		waterChart.fitAll();
		fertChart.fitAll();
	}

	private void styleButtonActionPerformed(ActionEvent e) {
		log.trace("Updating styles");
		// The dialog is shown first, then a fresh ChartColors supplies the resulting colors to
		// every model and bookmark.
		ConsumptionsColorsDialog dlg = new ConsumptionsColorsDialog();
		dlg.setVisible(true);
		ChartColors colors = new ChartColors();
		applyColors(waterChart, colors);
		applyColors(fertChart, colors);
	}

	/**
	 * Exports only the models of the given chart, titled with that chart's title; a chart with no
	 * models does nothing.
	 */
	protected void displayConsumptionsDataActionPerformed(AnalysisChart sensorChart) {
		List<AnalysisModel> models = sensorChart.getChartObjectModels();
		if (!models.isEmpty()) {
			ConsumptionDisplayDataAction task = new ConsumptionDisplayDataAction(this, models, sensorChart.getTitle().toString());
			task.execute();
		}
	}

	private void buildObjectModels(List<ID> objects) {
		// build the chart components
		setDroppedObjects(objects);
		// The dropped list is stored first so that updateActiveFavoriteItem serializes the new
		// list.
		buildModels(objects);
		updateActiveFavoriteItem();
	}

	private void buildModels(List<ID> objects) {
		if (objects.isEmpty()) {
			return;
		}
		// false keeps the dropped objects that buildObjectModels just stored.
		clearAndReset(false);
		// the first dropped object is the consumer to display
		consumerID = objects.get(0);
		// No compare date is passed, matching clearAndReset which has just left compare mode.
		new ModelCreator(null, perAreaToggleButton.isSelected()).execute();
	}

	private void compareBoxActionPerformed(ActionEvent e) {
		log.info(String.format("Compare mode selection changed to %s", compareBox.isSelected()));
		compareDate.setEnabled(compareBox.isSelected());
		// Checking opens the date popup; a chosen date arrives through compareDateActionPerformed,
		// which rebuilds. Unchecking rebuilds without compared series.
		if (compareBox.isSelected()) {
			compareDate.showPopup();
		} else {
			chartCompareDate = null;
			rebuildModels();
		}
	}

	private void compareDateActionPerformed(ActionEvent e) {

		if (!prepared) {
			return;
		}

		log.info(String.format("Compare mode date set to %s", compareDate.getDate()));
		chartCompareDate = compareDate.getDate();
		rebuildModels();
	}

	/**
	 * Applies colors from @colors supplier to the chart objects
	 * 
	 * @param chart
	 * @param colors
	 */
	private void applyColors(AnalysisBarChart chart, ChartColors colors) {

		// update styles of the models and their bookmarks
		for (AnalysisModel m : chart.getChartObjectModels()) {
			// Every chart model is expected to be a ConsumptionModel; the cast fails otherwise.
			ConsumptionModel model = (ConsumptionModel) m;
			Color color = model.getModelObjectColor(colors);
			// Objects of the central site get a different style variant from ChartStyleFactory.
			boolean isCertalFert = Helper.isPartOfCentralSite(model.getObjectId());
			chart.setStyle(model, ChartStyleFactory.getConsumptionStyle(color, isCertalFert));
			chart.setHighlightStyle(model.getSelectionHighlight(),
					ChartStyleFactory.getConsumptionSelectionStyle(color, isCertalFert));
			AnalysisChartModel bookmarkModel = m.getBookmarkModel();
			if (bookmarkModel != null) {
				chart.setStyle(bookmarkModel, ChartStyleFactory.getAnalogSensorBookmarkStyle(color));
			}
		}
	}

	/** Rebuilds water and fertilizer consumption models */
	private void rebuildModels() {
		log.trace("rebuilding models");
		waterChart.clearChart();
		fertChart.clearChart();

		// The compared date is pushed only when set; clearAndReset is where it goes back to null.
		if (chartCompareDate != null) {
			waterChart.setComparedDate(chartCompareDate);
			fertChart.setComparedDate(chartCompareDate);
		}

		new ModelCreator(chartCompareDate, perAreaToggleButton.isSelected()).execute();
	}

	private void prepareCharts() {
		// The boolean flag is true for the water chart and false for the fertilizer chart.
		waterChart = new AnalysisBarChart(selectedTimeRange, AnalysisType.Consumption, rate, true);
		waterChart.initialize();
		fertChart = new AnalysisBarChart(selectedTimeRange, AnalysisType.Consumption, rate, false);
		fertChart.initialize();
		// The water chart's X axis starts hidden, because the fertilizer chart below shows the
		// shared axis.
		waterChart.getXAxis().setVisible(false);

		// both charts report to each other
		List<AnalysisChart> charts = Lists.newArrayList();
		charts.add(waterChart);
		charts.add(fertChart);
		// Each chart gets the list of both, so tooltip reporting covers the two charts together.
		waterChart.addReporter(charts);
		fertChart.addReporter(charts);

		waterChart.setCountable(selectionPanel.getCountableTreeModel());
		fertChart.setCountable(selectionPanel.getCountableTreeModel());

		// highlight matching bars across both charts
		ConsumptionChartListener highlighter1 = new ConsumptionChartListener(waterChart, fertChart);
		ConsumptionChartListener highlighter2 = new ConsumptionChartListener(fertChart, waterChart);
		waterChart.addMouseListener(highlighter1);
		waterChart.addMouseMotionListener(highlighter1);
		fertChart.addMouseListener(highlighter2);
		fertChart.addMouseMotionListener(highlighter2);

		// popup menus (not shown while CTRL is held)
		waterChart.addMouseListener(new MouseAdapter() {

			private void handleMouseEvent(MouseEvent mouseEvent) {
				// Popup triggers are checked on both press and release because platforms differ in
				// which event carries the trigger. Holding CTRL suppresses the menu.
				if (mouseEvent.isPopupTrigger() && (mouseEvent.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) {
					if (chartMenuActionManager == null) {
						chartMenuActionManager = new ChartMenuActionManager(AnalysisType.Consumption);
					}
					chartMenuActionManager.showBarChartPopupMenu(mouseEvent, waterChart, fertDisplayType,
							ConsumptionAnalysisPanel.this);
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

		fertChart.addMouseListener(new MouseAdapter() {

			private void handleMouseEvent(MouseEvent mouseEvent) {
				// Same popup handling as the water chart, but for the fertilizer chart and its
				// bars.
				if (mouseEvent.isPopupTrigger() && (mouseEvent.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) {
					if (chartMenuActionManager == null) {
						chartMenuActionManager = new ChartMenuActionManager(AnalysisType.Consumption);
					}
					chartMenuActionManager.showBarChartPopupMenu(mouseEvent, fertChart, fertDisplayType,
							ConsumptionAnalysisPanel.this);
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
	}

	/**
	 * Swaps the fertilizer chart between the cached volume and NPK models without a new query,
	 * then rescales Y for the new values.
	 */
	private void handleFertDisplayTypeChange() {
		log.trace(String.format("Fertilizer display type changed to '%s'", fertDisplayType));
		fertChart.removeModels();
		List<ConsumptionModel> models = fertModelsManager.getModels(fertDisplayType);
		// The ID list is filled by processAndAddChartModels but not used further here.
		List<ID> idList = Lists.newArrayList();
		processAndAddChartModels(fertChart, models, idList);
		fertChart.rescaleYAsix();
	}

	/**
	 * Adds the models to the chart with their styles, and their bookmark
	 * models if not already present.
	 */
	private void processAndAddChartModels(AnalysisBarChart chart, List<ConsumptionModel> models, List<ID> idList) {
		// Each model gets its data style, its selection highlight style and, at most once per
		// bookmark model name, its bookmark series with the shared renderer. Every model's object
		// ID is appended to idList.
		ChartColors colors = new ChartColors();
		for (ConsumptionModel model : models) {
			idList.add(model.getObjectId());
			Color color = model.getModelObjectColor(colors);
			boolean isCertalFert = Helper.isPartOfCentralSite(model.getObjectId());
			chart.addAnalysisModel(model, ChartStyleFactory.getConsumptionStyle(color, isCertalFert));
			chart.setHighlightStyle(model.getSelectionHighlight(),
					ChartStyleFactory.getConsumptionSelectionStyle(color, isCertalFert));
			// Bookmark models are looked up by name so that adding the same models again does not
			// add their bookmark series twice.
			if (model.getBookmarkModel() != null && chart.getModel(model.getBookmarkModel().getName()) == null) {
				chart.addModel(model.getBookmarkModel(), ChartStyleFactory.getAnalogSensorBookmarkStyle(color));
				chart.setPointRenderer(model.getBookmarkModel(), bookmarkPointRenderer);
			}
		}
	}

	// Builds the consumption models in the background; water and fertilizer
	// charts share the same category range instance.
	class ModelCreator extends SwingWorker<CategoryRange<Step>, Void> {

		/**
		 * Captured when the worker is created, so a later change to chartCompareDate does not
		 * affect a running worker.
		 */
		private Date compareDate;
		private List<ConsumptionModel> waterModels = Lists.newArrayList();
		private List<ConsumptionModel> fertModels = Lists.newArrayList();
		/**
		 * NPK models, shown instead of fertModels when the display type is not by volume.
		 */
		private List<ConsumptionModel> npkModels = Lists.newArrayList();
		private SpinningDialWaitIndicator waiter;
		/**
		 * Target and facade are read when the worker is constructed, on the thread that creates
		 * it.
		 */
		private ID currentTarget = Context.getCurrentTarget();
		private AnalysisFacade analyzer = Context.getBean(AnalysisFacade.class);
		/**
		 * Filled in the background and copied into fertModelsManager only in done(), so the
		 * panel's cache is not changed while a query runs.
		 */
		private FertModelsManager localFertModelsManager = new FertModelsManager();
		private boolean perArea;

		ModelCreator(Date comparedDate, boolean perArea) {
			this.compareDate = comparedDate;
			this.perArea = perArea;
			waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
		}

		@Override
		protected CategoryRange<Step> doInBackground() throws Exception {
			localFertModelsManager.reset();

			if (consumerID == null || currentTarget == null) {
				return null;
			}

			// Water meters build only water models and fertilizer meters only fertilizer models.
			// Valves, crops and plots build both, and the water range is the one returned. Other
			// types return null.
			switch (consumerID.getType()) {
			case WATERMETER:
			case VIRTWATERMETER:
				return buildWaterModel();

			case FERTMETER:
				return buildFertModels();

			case VALVE:
			case CROP:
			case PLOT:
				buildFertModels();
				return buildWaterModel();

			default:
				return null;
			}

		}

		/**
		 * Hides the wait indicator, copies the fertilizer cache, clears both charts, applies the
		 * shared range and sizes the split to the data: water only 1.0, fertilizer only 0.0, both
		 * 0.5, neither 0.5 with nothing added.
		 */
		protected void done() {
			waiter.setVisible(false);
			waiter.dispose();

			try {

				// get() rethrows a failure from doInBackground; it is logged and shown by the
				// catch below.
				CategoryRange<Step> categoryRange = get();
				fertModelsManager.init(localFertModelsManager);
				List<ID> idList = Lists.newArrayList();

				waterChart.clearChart();
				fertChart.clearChart();
				if (categoryRange != null) {
					waterChart.setCategoryRange(categoryRange);
					fertChart.setCategoryRange(categoryRange);
				}

				// With water data only, the top chart takes the whole split and shows its own X
				// axis; the divider is locked.
				if (!waterModels.isEmpty() && fertModels.isEmpty()) {
					splitPane1.setProportions(new double[] { 1.0 });
					waterChart.getXAxis().setVisible(true);
					splitPane1.setEnabled(false);
				} else if (waterModels.isEmpty() && !fertModels.isEmpty()) {
					splitPane1.setProportions(new double[] { 0.0 });
					waterChart.getXAxis().setVisible(false);
					splitPane1.setEnabled(false);
				} else if (waterModels.isEmpty() && fertModels.isEmpty()) {
					splitPane1.setProportions(new double[] { 0.5 });
					waterChart.getXAxis().setVisible(false);
					splitPane1.setEnabled(true);
					return;
				} else {
					splitPane1.setProportions(new double[] { 0.5 });
					waterChart.getXAxis().setVisible(false);
					splitPane1.setEnabled(true);
				}

				processAndAddChartModels(waterChart, waterModels, idList);
				// The display type picks the list. Both lists were built, so a later switch only
				// needs handleFertDisplayTypeChange.
				processAndAddChartModels(fertChart, fertDisplayType.isVolume() ? fertModels : npkModels, idList);

				waterChart.rescaleYAsix();
				fertChart.rescaleYAsix();

				// create and add chart makers on the models
				waterChart.addMakers(compareDate != null);
				// Markers are created in compare mode when this worker had a compare date.
				fertChart.addMakers(compareDate != null);

				// Reapplies the bookmark toggle to the newly added bookmark series.
				showBookmarksToggleButtonActionPerformed(null);

			} catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}

			finally {
				// Re-enables the refresh button that refreshChartButtonActionPerformed disabled,
				// even after a failure.
				refreshChartButton.setEnabled(true);
			}

		}

		/*
		 * Builds the X-axis category range from the given dataset. When a
		 * compare date is set, each step is also shifted to the compare date.
		 */
		private CategoryRange<Step> buildXRange(List<Consumption> dataset) {
			// In compare mode each step keeps its own bounds and adds bounds shifted by the gap
			// between the first bucket and the compare date. Example: first bucket from 1,000,000
			// ms and compare date 400,000 gives delta 600,000, so a bucket 1,000,000–1,060,000
			// also carries 400,000–460,000.
			CategoryRange<Step> range = new CategoryRange<Step>();

			if (compareDate != null) {

				// Create an observer-category range
				Consumption first = dataset.get(0);
				// The shift comes from the first bucket, so the dataset must not be empty in
				// compare mode.
				long delta = first.getFromTime() - compareDate.getTime();
				for (Consumption c : dataset) {
					// Adjust time delta between original and compared dates
					ChartCategory<Step> s = new ChartCategory<Step>(new Step(c.getFromTime(), c.getToTime(), c
							.getFromTime()
							- delta, c.getToTime() - delta));
					range.add(s);
				}

			} else {

				// Default category range when no dates comparison is performed
				for (Consumption c : dataset) {
					ChartCategory<Step> s = new ChartCategory<Step>(new Step(c.getFromTime(), c.getToTime()));
					range.add(s);
				}
			}

			return range;
		}

		private CategoryRange<Step> buildWaterModel() throws Exception {

			// Compute the query time bounds for both comparison and non-comparison models
			long maxTime = (long) selectedTimeRange.maximum();
			long minTime = (long) selectedTimeRange.minimum();

			long minCompareTime = 0, period = 0, maxCompareTime = 0;
			if (compareDate != null) {
				minCompareTime = compareDate.getTime();
				period = (maxTime - minTime);
				maxCompareTime = minCompareTime + period;
			}

			// Query the data analysis engine for results
			Consumptions consumptions = analyzer.queryWaterConsumptions(minTime, maxTime, rate, consumerID, true);
			log.info(String.format("Water consumption query for %s in range %s resulted in %d datasets", Helper
					.id2dispay(consumerID, false), AnalysisHelper.timeRange2String(selectedTimeRange), consumptions != null ? consumptions
					.getBuckets().size() : 0));
			// A null result leaves the water list empty and returns no range.
			if (consumptions == null) {
				return null;
			}

			List<Consumption> dataset = consumptions.getBuckets();

			// Build the X-axis range for both comparision an non-comparison
			// models
			CategoryRange<Step> categoryRange = buildXRange(dataset);

			// Build and add the ConsumptionModel to the water models
			ConsumptionModel model = new ConsumptionModel(consumerID, consumerID, dataset, categoryRange, false,
					consumptions.getType(), 0, perArea);

			// The water model uses index 0; its bookmark model takes the model count and index
			// from it.
			waterModels.add(model);

			// Query and build the bookmarks models
			List<Bookmark> bookmarks = analyzer.queryBookmarks(minTime, maxTime, currentTarget, consumerID);
			BookmarkModel bookmarksModel = new BookmarkModel(consumerID, bookmarks, waterChart, categoryRange,
					waterChart.getBookmarkHighlight(), false, model.getNumberOfModels(), 0);
			model.setBookmarkModel(bookmarksModel);

			/* COMPARED OBSERVATION SECTION: */

			if (compareDate != null) {

				// Query the data analysis engine for results of comparison
				// oriented queries
				consumptions = analyzer.queryWaterConsumptions(minCompareTime, maxCompareTime, rate, consumerID, true);
				log.info(String.format("Water consumption query for %s in range %s resulted in %d datasets", Helper
						.id2dispay(consumerID, false), AnalysisHelper.timeRange2String(selectedTimeRange), consumptions != null ? consumptions
						.getBuckets().size() : 0));

				// Compared water data is charted on the original categories with the compared flag
				// set.
				dataset = consumptions.getBuckets();

				model = new ConsumptionModel(consumerID, consumerID, dataset, categoryRange, true, consumptions
						.getType(), 0, perArea);

				waterModels.add(model);

				// Query and build the bookmarks models
				bookmarks = analyzer.queryBookmarks(minTime, maxTime, currentTarget, consumerID);
				// The compared model's bookmarks are drawn with the compared flag.
				bookmarksModel = new BookmarkModel(consumerID, bookmarks, waterChart, categoryRange, waterChart
						.getBookmarkHighlight(), true, model.getNumberOfModels(), 0);
				model.setBookmarkModel(bookmarksModel);
			}

			return categoryRange;
		}

		/*
		 * Builds the Fertilizer consumptions chart for Crop/Plot and a single
		 * Fertilizer active object. Internal models are managed by the
		 * FertModelsManager, according to the fertilizer consumptions display
		 * option.
		 */
		private CategoryRange<Step> buildFertModels() throws Exception {

			// Compute the query time bounds for both comparison and non-comparison models
			long maxTime = (long) selectedTimeRange.maximum();
			long minTime = (long) selectedTimeRange.minimum();

			long minCompareTime = 0, period = 0, maxCompareTime = 0;
			if (compareDate != null) {
				minCompareTime = compareDate.getTime();
				period = (maxTime - minTime);
				maxCompareTime = minCompareTime + period;
			}

			// Query the data analysis engine for results according to active
			// object
			List<Consumptions> consumptions = analyzer
					.queryFertConsumptions(minTime, maxTime, rate, consumerID);
			// there is the possibility that a VALVE or CROP or PLOT does NOT have a fert-meter/fert-sensor
			if (consumptions.isEmpty()
					&& (consumerID.isTypeOf(ObjectType.VALVE) || consumerID.isTypeOf(ObjectType.CROP) || consumerID
							.isTypeOf(ObjectType.PLOT))) {
				// showing an empty diagram
				log.info("empty fertilizer consumptions for VALVE or CROP or PLOT");
				return null;
			}
			log.info(String.format("Fert consumption query for %s in range %s resulted in %d consumption sets", Helper
					.id2dispay(consumerID, false), AnalysisHelper.timeRange2String(selectedTimeRange), consumptions
					.size()));

			// Build the X-axis for both comparison an non-comparison models
			CategoryRange<Step> categoryRange = buildXRange(consumptions.get(0).getBuckets());

			// Process consumptions results and build FertModels
			processFertConsumptions(consumptions, false, minTime, maxTime, categoryRange);

			/* COMPARED OBSERVATION SECTION: */

			if (compareDate != null) {

				// Query the data analysis engine for results of comparison
				// oriented queries
				consumptions = analyzer.queryFertConsumptions(minCompareTime, maxCompareTime, rate, consumerID);

				// Process consumptions results and build FertModels
				processFertConsumptions(consumptions, true, minTime, maxTime, categoryRange);
			}

			// add models, they will be processed in done()
			fertModels.addAll(localFertModelsManager.getModels(FertDisplayType.BY_VOLUME));
			npkModels.addAll(localFertModelsManager.getModels(FertDisplayType.BY_NPK));

			return categoryRange;
		}

		/**
		 * Volume and NPK models are numbered separately. Example: sets of type FERTILIZER, N,
		 * RECIPE, P get indices 0, 0, 1, 1, while each model records the total count of 4.
		 */
		private void processFertConsumptions(List<Consumptions> datasets, boolean isCompared, long minTime, long maxTime,
				CategoryRange<Step> categoryRange) throws DataException {
			// generate FertModels
			int fertIdx = 0, npkIndex = 0;
			for (Consumptions consumptions : datasets) {

				int modelIndex = consumptions.getType().isVolume() ? fertIdx : npkIndex;
				ID fertConsumerID = consumptions.getConsumer();
				List<Consumption> dataset = consumptions.getBuckets();

				// Build the ConsumptionModel
				ConsumptionModel model = new ConsumptionModel(fertConsumerID, fertConsumerID, dataset, categoryRange,
						isCompared, consumptions.getType(), modelIndex, perArea);
				// The count covers all sets in the query, both groups together.
				model.setNumberOfModels(datasets.size());
				// The dropped object is recorded on each model, since consumer IDs here belong to
				// the fertilizer sources rather than to the dropped object.
				model.setDroppedObjectID(consumerID);

				// Query and build the bookmarks models for the fertilizer
				List<Bookmark> bookmarks = analyzer.queryBookmarks(minTime, maxTime, currentTarget, fertConsumerID);
				BookmarkModel bookmarksModel = new BookmarkModel(fertConsumerID, bookmarks, fertChart, categoryRange,
						fertChart.getBookmarkHighlight(), isCompared, model.getNumberOfModels(), modelIndex);
				model.setBookmarkModel(bookmarksModel);

				// The manager sorts the model into the volume or NPK list by consumption type.
				localFertModelsManager.addModel(model, consumptions.getType());

				if (consumptions.getType().isVolume()) {
					++fertIdx;
				} else {
					++npkIndex;
				}
			}
		}
	}

	/*
	 * Manages fertilizer consumption chart models: volume, npk and elements.
	 */
	class FertModelsManager {

		List<ConsumptionModel> volumeModels = Lists.newArrayList();
		List<ConsumptionModel> npkModels = Lists.newArrayList();
		List<ConsumptionModel> elementModels = Lists.newArrayList();

		public void reset() {
			volumeModels.clear();
			npkModels.clear();
			elementModels.clear();
		}

		public void addModel(ConsumptionModel model, ConsumptionType type) {
			// FERTILIZER and RECIPE go to the volume list and N, P and K to the NPK list; any
			// other type is not stored.
			switch (type) {

			case FERTILIZER:
			case RECIPE:
				volumeModels.add(model);
				break;

			case N:
			case P:
			case K:
				npkModels.add(model);
				break;

			default:
				break;
			}
		}

		public List<ConsumptionModel> getModels(FertDisplayType displayType) {
			// Only BY_VOLUME selects the volume list; any other value, including null, yields the
			// NPK list.
			return FertDisplayType.BY_VOLUME.equals(displayType) ? volumeModels : npkModels;
		}

		/**
		 * Replaces this manager's contents with the other's list entries; the model objects
		 * themselves are shared between the two.
		 */
		public void init(FertModelsManager other) {
			reset();
			volumeModels.addAll(other.volumeModels);
			npkModels.addAll(other.npkModels);
			elementModels.addAll(other.elementModels);
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// The first paint sets the even split and places the display overlay; later paints skip
		// this.
		if (!isPainted) {
			splitPane1.setProportions(new double[] { 0.5 });
			isPainted = true;
			setDisplayPanel();
		}

	}

	/**
	 * Displays a dialog for data export from the given chart models.
	 */
	private void saveButtonActionPerformed(ActionEvent e) {

		log.info("Exporting charts data");
		// The title depends on which chart has models: water only, fertilizer only, or both; the
		// last title is also used when both are empty.
		List<AnalysisModel> waterModels = waterChart.getChartObjectModels();
		List<AnalysisModel> fertModels = fertChart.getChartObjectModels();

		String title = "";
		if (waterModels.size() > 0 && fertModels.size() == 0) {
			title = String.format("%s %s", i18n.denum(rate), i18n
					.getString("ConsumptionSelectionPanel.displayDataTitle.waterOnly"));
		} else if (waterModels.size() == 0 && fertModels.size() > 0) {
			title = String.format("%s %s %s", i18n.denum(rate), i18n
					.getString("ConsumptionSelectionPanel.displayDataTitle.fertOnly"), modelListToString(fertChart
					.getChartObjectModels()));
		} else {
			title = String.format("%s %s %s", i18n.denum(rate), i18n
					.getString("ConsumptionSelectionPanel.displayDataTitle.waterAndfertOnly"),
					modelListToString(fertChart.getChartObjectModels()));
		}

		// Fertilizer models are appended to the water list, so the export lists water columns
		// first.
		waterModels.addAll(fertModels);
		new ConsumptionDisplayDataAction(this, waterModels, title).execute();
	}

	/**
	 * @param models
	 * @return comma separated names of the non-compared models
	 */
	String modelListToString(List<AnalysisModel> models) {
		// Compared models are skipped. Example: models A, A-compared, B give "A,B".
		StringBuilder sb = new StringBuilder();

		for (AnalysisModel model : models) {
			if (((ConsumptionModel) model).isCompared()) {
				continue;
			}
			// A comma is written before every name after the first.
			if (!sb.toString().isEmpty()) {
				sb.append(",");
			}
			sb.append(model.getModelName());
		}

		return sb.toString();
	}

	/**
	 * Displays or hides bookmarks for the waterChart and fertChart
	 */
	private void showBookmarksToggleButtonActionPerformed(ActionEvent e) {
		log.trace(String.format("Display bookmark option changed to %s", showBookmarksToggleButton.isSelected()));
		// Both charts follow the toggle; done() calls this again so that new bookmark series
		// follow it too.
		waterChart.showBookmarks(showBookmarksToggleButton.isSelected());
		fertChart.showBookmarks(showBookmarksToggleButton.isSelected());
	}

	/**
	 * 
	 * type, crop type and time-range pickers are on the left side. charts are
	 * on the right side.
	 */
	private void layout1ToggleButtonActionPerformed(ActionEvent e) {
		// The outer split is rebuilt with the selection panel on the left and the charts on the
		// right.
		splitPane.removeAll();
		splitPane.add(selectionPanel, "flexible");
		splitPane.add(mainPanel, "vary");
	}

	/**
	 * 
	 * only the charts panel is shown, the selection panel is hidden
	 */
	private void layout2ToggleButtonActionPerformed(ActionEvent e) {
		log.trace("Applying layout 2");
		// Only the charts are left in the outer split; with one pane there are no proportions to
		// give.
		splitPane.removeAll();
		splitPane.addPane(mainPanel);
		splitPane.setProportions(new double[] {});
	}

	/**
	 * Refreshes the currently displayed charts. Re-collect the data and then
	 * apply retrieved range and rate to reload charts.
	 */
	private void refreshChartButtonActionPerformed(ActionEvent e) {
		log.trace("Refreshing charts");
		// The button is disabled during data collection and the reload, and is re-enabled in
		// ModelCreator.done.
		refreshChartButton.setEnabled(false);
		new CollectDataAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Runs after collection. The range and rate are read again from the selection
				// panel, and forceReload makes the charts reload even if neither changed.
				setRangeAndRate(selectionPanel.getTimeRange(), selectionPanel.getRate(), true);
			}
		}).execute();
	}

	/**
	 * Whenever the tool tip toggle button is clicked, this controls display of
	 * tool tips on all xy-charts
	 * 
	 * @param e
	 */
	private void toolTipToggleButtonActionPerformed(ActionEvent e) {
		log.trace(String.format("Tooltip option changed to %s", toolTipToggleButton.isSelected()));
		// Turns the shared reporter on or off in both charts.
		waterChart.activateReporter(toolTipToggleButton.isSelected());
		fertChart.activateReporter(toolTipToggleButton.isSelected());
	}

	class ApplyFavoriteItem extends AbstractAction {

		/**
		 * set the selected fav item to the chart. activate this item: also
		 * deactivate already "active" favorite items.
		 */
		public void actionPerformed(ActionEvent e) {
			// The event source is expected to be the FavoriteItem itself.
			FavoriteItem fav = (FavoriteItem) e.getSource();
			log.info("apply favorite item:" + fav.getName() + ":" + fav.getSensorLists());
			waterChart.setActiveFavoriteItem(fav.getName());
			fertChart.setActiveFavoriteItem(fav.getName());
			// and rebuild the diagram using the sensorlist of this fav item
			if (fav.getSensorLists().get(0).size() > 0) {
				List<ID> ids = AnalysisHelper.deserializeIdList(fav.getSensorLists().get(0));
				setDroppedObjects(ids);
				buildModels(ids);
			} else {
				clearAndReset(true);
			}

		}
	}

	class NewFavoriteItemAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The dialog asks again, starting from the suggested name, until the name is new or
			// the user cancels, which returns null.
			String itemName = favItemsModel.getSuggestedName();

			while (true) {
				itemName = OptionPane.showInputDialog((Component) e.getSource(), Context.getLocalizer()
						.getString("msg.input.NEW_NAME"), itemName);

				if (itemName == null) {
					return;
				}

				if (!favItemsModel.hasItem(itemName)) {
					break;
				}
				// The name exists already, so a notice is shown and the loop asks again.
				OptionPane.showMessageDialog((Component) e.getSource(), Context.getLocalizer().getString("msg.common.EXISTS"));
			}

			List<List<String>> sensorLists = Lists.newArrayList();

			// first : add the currently dropped objects...
			List<String> ids = AnalysisHelper.setializeIdList(getDroppedObjects());
			sensorLists.add(ids);

			favItemsModel.addItem(itemName, sensorLists);
			log.info("created new favorite item:" + itemName + ":" + sensorLists);

		}
	}

	/**
	 * if an active favorite item exists: when then set the dropped-object-ids
	 * to this item.
	 */
	private void updateActiveFavoriteItem() {
		// Keeps the active favorite in step with a new drop by replacing its sensor lists with the
		// current dropped IDs; nothing happens without an active favorite.
		FavoriteItem item = selectionPanel.getActiveFavItem();
		if (item != null) {
			List<List<String>> sensorLists = Lists.newArrayList();
			List<String> ids = AnalysisHelper.setializeIdList(getDroppedObjects());
			sensorLists.add(ids);
			log.trace("update fav item:" + item.getName() + " with sensors:" + sensorLists);
			item.setSensorLists(sensorLists);
		}
	}

	/**
	 * Applies the value from perAreaToggleButton to the model objects from the
	 * both charts.
	 */
	private void perAreaToggleButtonActionPerformed(ActionEvent e) {
		log.trace(String.format("Per area option changed to %s", perAreaToggleButton.isSelected()));
		// The flag is pushed to the water chart, to every cached fertilizer model in both lists
		// (including the list not shown), and then to the fertilizer chart, so switching display
		// type keeps the setting.
		boolean isSelected = perAreaToggleButton.isSelected();
		waterChart.setPerArea(isSelected);

		for (ConsumptionModel model : fertModelsManager.getModels(FertDisplayType.BY_VOLUME)) {
			model.setPerArea(isSelected);
		}

		for (ConsumptionModel model : fertModelsManager.getModels(FertDisplayType.BY_NPK)) {
			model.setPerArea(isSelected);
		}

		fertChart.setPerArea(isSelected);
	}

	/*
	 * Listener class for chart mouse events that handles hi-lighting of chart
	 * entries for both water and fertilizer charts using custom hightlight
	 * style.
	 */
	public class ConsumptionChartListener implements MouseListener, MouseMotionListener {

		/** Records the last known cursor position. */
		private Point latestCursorPosition = null;

		/** Selected chartable entries by the cursor */
		private List<Highlightable> selectedList = new ArrayList<Highlightable>();

		/*
		 * A chart A is the source chart that this listener listens for its
		 * events.
		 */
		AnalysisBarChart source;

		/*
		 * Chart B is the destination chart to which listener applies the
		 * hightlighting when it is moved over chart A.
		 */
		AnalysisBarChart destination;

		public ConsumptionChartListener(AnalysisBarChart source, AnalysisBarChart destination) {
			this.source = source;
			this.destination = destination;
		}

		public void mouseClicked(MouseEvent event) {
		}

		public void mouseEntered(MouseEvent event) {
		}

		public void mouseExited(MouseEvent event) {
			// Leaving the chart removes the highlights and repaints both charts; the null position
			// makes a later update do nothing.
			latestCursorPosition = null;
			clearHighlighted(true);
		}

		public void mousePressed(MouseEvent event) {
		}

		public void mouseReleased(MouseEvent event) {
		}

		public void mouseMoved(MouseEvent e) {
			latestCursorPosition = e.getPoint();
			update();
		}

		public void mouseDragged(MouseEvent event) {
		}

		/**
		 * Update the state of the chart based on the cursor position.
		 */
		protected void update() {
			if (latestCursorPosition == null) {
				return;
			}

			// The previous highlights are cleared before each new lookup, so only bars under the
			// current cursor stay marked.
			clearHighlighted(true);

			// When the cursor is not over a bar, nothing is highlighted.
			PointDescriptor point = source.containingBarExtended(latestCursorPosition);
			if (point != null) {
				// highlight the matching bars in the other chart
				findAndHightlight(destination, point);

				ConsumptionModel model = (ConsumptionModel) point.getModel();
				Highlightable h = (Highlightable) point.getChartable();

				// The hovered bar uses its own model's selection highlight.
				h.setHighlight(model.getSelectionHighlight());
				selectedList.add(h);
			}
		}

		private void findAndHightlight(AnalysisBarChart chart, PointDescriptor point) {

			Chartable chartableSource = point.getChartable();
			// Original and compared models share category positions, so the compared flag keeps a
			// hover on one series from marking the other.
			boolean isCompared = ((ConsumptionModel) point.getModel()).isCompared();
			double position = chartableSource.getX().position();

			for (AnalysisModel model : chart.getChartObjectModels()) {
				if (((ConsumptionModel) model).isCompared() != isCompared) {
					continue;
				}
				for (Chartable chartable : model) {
					// Bars match by exact category position.
					if (chartable.getX().position() == position) {
						Highlightable h = (Highlightable) chartable;
						h.setHighlight(model.getSelectionHighlight());
						selectedList.add(h);
					}
				}
			}
		}

		/**
		 * Highlights are removed, both charts are repainted when asked, and the list is emptied so
		 * bars are not cleared twice.
		 */
		private void clearHighlighted(boolean repaint) {
			for (Highlightable h : selectedList) {
				h.setHighlight(null);
			}

			if (repaint) {
				destination.repaint();
				source.repaint();
			}
			selectedList.clear();
		}
	}

	@SuppressWarnings("serial")
	public class ConsumptionDisplayDataAction extends SwingWorker<List<TObservation>, String> {

		private String title;
		private List<String> header;
		/**
		 * Next column for original and for compared models respectively; each model fills one
		 * column of its group.
		 */
		private int originalModelIdx = 0, comparedModelIdx = 0;
		private List<AnalysisModel> models;
		private SpinningDialWaitIndicator waiter;

		public ConsumptionDisplayDataAction(JComponent parent, List<AnalysisModel> models, String title) {

			this.title = title;
			this.models = models;
			this.waiter = new SpinningDialWaitIndicator((JFrame) Context.getMainWindow());
		}

		@Override
		public List<TObservation> doInBackground() {
			header = Lists.newArrayList();
			return processModels();
		}

		/**
		 * Rows are matched by bucket index within each group; the first model of a group creates
		 * the rows with its step end times. Example: water, water-compared, fertilizer gives
		 * original rows with columns 0 and 1, compared rows with column 0.
		 */
		private List<TObservation> processModels() {

			// Process models and build the export data objects.
			int originalObservationIdx = 0, comparedObservationIdx = 0;
			List<TObservation> original = Lists.newArrayList();
			List<TObservation> compared = Lists.newArrayList();

			for (AnalysisModel model : models) {
				ObjectType type = ((ConsumptionModel) model).getObjectId().getType();
				// Water-type objects each add the water header, even repeatedly; other models add
				// their name only once.
				if (type == ObjectType.WATERMETER || type == ObjectType.VIRTWATERMETER || type == ObjectType.VALVE
						|| type == ObjectType.CROP || type == ObjectType.PLOT) {
					header.add(i18n.getString("ConsumptionSelectionPanel.exportDataAction.waterHeader"));
				} else {
					if (!header.contains(model.getModelName())) {
						header.add(model.getModelName());
					}
				}

				if (((ConsumptionModel) model).isCompared()) {
					comparedObservationIdx = 0;
					for (Chartable chartable : model) {
						ChartCategory<Step> category = (ChartCategory<Step>) chartable.getX();
						TObservation observation;
						// A compared model with more buckets than existing rows adds rows stamped
						// with the compared end time.
						if (comparedObservationIdx >= compared.size()) {
							observation = new TObservation((long) category.getValue().getComparedEnd());
							compared.add(observation);
						} else {
							observation = compared.get(comparedObservationIdx);
						}
						observation.setValue(comparedModelIdx, (float) chartable.getY().position());
						comparedObservationIdx++;
					}
					comparedModelIdx++;
					// Compared models stop here so they are not also written as original columns.
					continue;
				}

				originalObservationIdx = 0;
				for (Chartable chartable : model) {
					ChartCategory<Step> category = (ChartCategory<Step>) chartable.getX();

					TObservation observation;
					if (originalObservationIdx >= original.size()) {
						// New original rows take the original end time of the step.
						observation = new TObservation((long) category.getValue().getOriginalEnd());
						original.add(observation);
					} else {
						observation = original.get(originalObservationIdx);
					}

					observation.setValue(originalModelIdx, (float) chartable.getY().position());
					originalObservationIdx++;
				}
				originalModelIdx++;
			}

			// Combine compared and original together so that the export will
			// look at it column-wise
			List<TObservation> combinedResult = Lists.newArrayList(compared);
			combinedResult.addAll(original);
			return combinedResult;
		}

		@SuppressWarnings("unchecked")
		protected void done() {
			try {
				waiter.setVisible(false);
				waiter.dispose();
				List<TObservation> results = get();
				// A null result shows nothing; an empty list shows a no-data notice instead of an
				// empty export form.
				if (results == null) {
					return;
				}
				if (results.size() == 0) {
					Dialogs.ack("ConsumptionSelectionPanel.message.export.nodata");
					return;
				}
				DataExportForm form = new DataExportForm(header, results);
				form.setTitle(title);
				form.setVisible(true);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}
		}
	}

	/**
	 * Initializes all icons on buttons
	 */
	private void initIcons() {
		// Runs after initComponents, so these icons replace the file icons set there.
		clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		saveButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
		fitAllButton.setIcon(images.getIcon("/fonts/ion4-ios-expand.16.90.90.90"));
		showBookmarksToggleButton.setIcon(images.getIcon("/fonts/fa-bookmark.16.90.90.90"));
		perAreaToggleButton.setIcon(images.getIcon("/fonts/fa-th.16.90.90.90"));
		styleButton.setIcon(images.getIcon("/fonts/fa-paint-brush.16.90.90.90"));
		refreshChartButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
		toolTipToggleButton.setIcon(images.getIcon("/fonts/fa-comment.16.90.90.90"));
		addFavItemButton.setIcon(images.getIcon("/fonts/fa-star.16.90.90.90"));
	}

	private void helpButtonActionPerformed(ActionEvent e) {
	}

	/**
	 * Creates all widgets and their layouts. The charts, selection panel and favorite-button
	 * listener are added later in prepareToDisplay.
	 */
	private void initComponents() {
		splitPane = new JideSplitPane();
		mainPanel = new JPanel();
		optionsPanel = new CommandBar();
		expansion1 = new CommandBar.Expansion();
		compareBox = new JCheckBox();
		compareDate = new DateComboBox();
		clearButton = new JButton();
		saveButton = new JButton();
		fitAllButton = new JButton();
		showBookmarksToggleButton = new JToggleButton();
		perAreaToggleButton = new JToggleButton();
		styleButton = new JButton();
		refreshChartButton = new JButton();
		toolTipToggleButton = new JToggleButton();
		addFavItemButton = new JButton();
		helpButton = new JButton();
		layout1ToggleButton = new JToggleButton();
		layout2ToggleButton = new JToggleButton();
		scrollPane2 = new JScrollPane();
		chartContainer = new JPanel();
		splitPane1 = new JideSplitPane();
		topChartPanel = new JPanel();
		bottomChartPanel = new JPanel();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout("default:grow", "fill:default:grow, 3dlu"));

		// ======== splitPane ========
		splitPane.setContinuousLayout(true);
		splitPane.setProportionalLayout(true);
		splitPane.setShowGripper(true);
		splitPane.setInitiallyEven(false);
		splitPane.setName("splitPane");
		add(splitPane, cc.xy(1, 1));

		// ======== mainPanel ========
		mainPanel.setName("panel2");
		// Main panel rows: a gap, the toolbar, a gap and the growing chart area; columns have 5
		// dlu margins.
		mainPanel.setLayout(new FormLayout(
				"5dlu, default:grow, 5dlu",
				"$lgap, default, $lgap, fill:default:grow"));

		// ======== optionsPanel ========
		optionsPanel.setBorder(null);
		optionsPanel.setStretch(true);
		optionsPanel.add(expansion1);

		// ---- compareBox ----
		compareBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				compareBoxActionPerformed(e);
			}
		});
		optionsPanel.add(compareBox);

		// ---- compareDate ----
		compareDate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				compareDateActionPerformed(e);
			}
		});
		optionsPanel.add(compareDate);

		// ---- clearButton ----
		clearButton.setIcon(new ImageIcon(getClass().getResource("/icons/clear.gif")));
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearButtonActionPerformed(e);
			}
		});
		optionsPanel.add(clearButton);

		// ---- saveButton ----
		saveButton.setIcon(new ImageIcon(getClass().getResource("/icons/export.gif")));
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveButtonActionPerformed(e);
			}
		});
		optionsPanel.add(saveButton);

		// ---- fitAllButton ----
		fitAllButton.setIcon(new ImageIcon(getClass().getResource("/icons/arrow_out.png")));
		fitAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fitAllButtonActionPerformed(e);
			}
		});
		optionsPanel.add(fitAllButton);

		// ---- showBookmarksToggleButton ----
		showBookmarksToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/bookmark.png")));
		showBookmarksToggleButton.setSelected(true);
		showBookmarksToggleButton.setName("showBookmarksToggleButton");
		showBookmarksToggleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showBookmarksToggleButtonActionPerformed(e);
			}
		});
		optionsPanel.add(showBookmarksToggleButton);

		// ---- perAreaToggleButton ----
		perAreaToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/grid.png")));
		perAreaToggleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				perAreaToggleButtonActionPerformed(e);
			}
		});
		optionsPanel.add(perAreaToggleButton);

		// ---- styleButton ----
		styleButton.setIcon(new ImageIcon(getClass().getResource("/icons/statistics.gif")));
		styleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				styleButtonActionPerformed(e);
			}
		});
		optionsPanel.add(styleButton);

		// ---- refreshChartButton ----
		refreshChartButton.setIcon(new ImageIcon(getClass().getResource("/icons/refresh.gif")));
		refreshChartButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshChartButtonActionPerformed(e);
			}
		});
		optionsPanel.add(refreshChartButton);

		// ---- toolTipToggleButton ----
		toolTipToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/tooltip.png")));
		toolTipToggleButton.setName("toolTipToggleButton");
		toolTipToggleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				toolTipToggleButtonActionPerformed(e);
			}
		});
		optionsPanel.add(toolTipToggleButton);

		// ---- addFavItemButton ----
		addFavItemButton.setIcon(new ImageIcon(getClass().getResource("/icons/favorites.png")));
		// This button gets its listener in prepareToDisplay, once the favorites model exists.
		optionsPanel.add(addFavItemButton);

		// ---- helpButton ----
		helpButton.setIcon(new ImageIcon(getClass().getResource("/icons/help.gif")));
		helpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				helpButtonActionPerformed(e);
			}
		});
		optionsPanel.add(helpButton);

		// ---- layout1ToggleButton ----
		layout1ToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/layout13.png")));
		layout1ToggleButton.setName("layout1ToggleButton");
		layout1ToggleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				layout1ToggleButtonActionPerformed(e);
			}
		});
		optionsPanel.add(layout1ToggleButton);

		// ---- layout2ToggleButton ----
		layout2ToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/layout14.png")));
		layout2ToggleButton.setName("layout2ToggleButton");
		layout2ToggleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				layout2ToggleButtonActionPerformed(e);
			}
		});
		optionsPanel.add(layout2ToggleButton);

		mainPanel.add(optionsPanel, cc.xy(2, 2));

		// ======== scrollPane2 ========
		scrollPane2.setBorder(null);

		// ======== chartContainer ========
		chartContainer.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));

		// ======== splitPane1 ========
		splitPane1.setOrientation(JideSplitPane.VERTICAL_SPLIT);
		splitPane1.setProportionalLayout(true);
		chartContainer.add(splitPane1, cc.xy(1, 1));

		scrollPane2.setViewportView(chartContainer);

		mainPanel.add(scrollPane2, cc.xy(2, 4));

		// ======== topChartPanel ========
		topChartPanel.setLayout(new FormLayout("default:grow", "fill:default:grow"));

		// ======== bottomChartPanel ========
		bottomChartPanel.setLayout(new FormLayout("default:grow", "fill:default:grow"));

		// Group the layout selection toggle buttons
		ButtonGroup layoutGroup = new ButtonGroup();
		// Grouping makes the two layout toggles mutually exclusive.
		layoutGroup.add(layout1ToggleButton);
		layoutGroup.add(layout2ToggleButton);

		// initialize texts on labels
		initComponentsI18n();
	}

	/**
	 * Sets all texts and tooltips from the current bundle; handleLocaleChange calls it again after
	 * a locale change.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		compareBox.setText(bundle.getString("ConsumptionAnalysisPanel.compareBox.text"));
		compareBox.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.compareBox.toolTipText"));
		compareDate.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.compareDate.toolTipText"));
		clearButton.setText(bundle.getString("ConsumptionAnalysisPanel.clearButton.text"));
		clearButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.clearButton.toolTipText"));
		saveButton.setText(bundle.getString("ConsumptionAnalysisPanel.saveButton.text"));
		saveButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.saveButton.toolTipText"));
		fitAllButton.setText(bundle.getString("ConsumptionAnalysisPanel.fitAllButton.text"));
		fitAllButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.fitAllButton.toolTipText"));
		showBookmarksToggleButton.setText(bundle.getString("ConsumptionAnalysisPanel.showBookmarksToggleButton.text"));
		showBookmarksToggleButton
				.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.showBookmarksToggleButton.toolTipText"));
		perAreaToggleButton.setText(bundle.getString("ConsumptionAnalysisPanel.perAreaToggleButton.text"));
		perAreaToggleButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.perAreaToggleButton.toolTipText"));
		styleButton.setText(bundle.getString("ConsumptionAnalysisPanel.styleButton.text"));
		styleButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.styleButton.toolTipText"));
		refreshChartButton.setText(bundle.getString("ConsumptionAnalysisPanel.refreshChartButton.text"));
		refreshChartButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.refreshChartButton.toolTipText"));
		toolTipToggleButton.setText(bundle.getString("ConsumptionAnalysisPanel.toolTipToggleButton.text"));
		toolTipToggleButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.toolTipToggleButton.toolTipText"));
		addFavItemButton.setText(bundle.getString("ConsumptionAnalysisPanel.addFavItemButton.text"));
		addFavItemButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.addFavItemButton.toolTipText"));
		helpButton.setText(bundle.getString("ConsumptionAnalysisPanel.helpButton.text"));
		helpButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.helpButton.toolTipText"));
		layout1ToggleButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.layout1ToggleButton.toolTipText"));
		layout2ToggleButton.setToolTipText(bundle.getString("ConsumptionAnalysisPanel.layout2ToggleButton.toolTipText"));
	}

	/**
	 * Outer horizontal split holding the selection panel and mainPanel.
	 */
	private JideSplitPane splitPane;
	private JPanel mainPanel;
	private CommandBar optionsPanel;
	private CommandBar.Expansion expansion1;
	private JCheckBox compareBox;
	private DateComboBox compareDate;
	private JButton clearButton;
	private JButton saveButton;
	private JButton fitAllButton;
	private JToggleButton showBookmarksToggleButton;
	private JToggleButton perAreaToggleButton;
	private JButton styleButton;
	private JButton refreshChartButton;
	private JToggleButton toolTipToggleButton;
	private JButton addFavItemButton;
	private JButton helpButton;
	private JToggleButton layout1ToggleButton;
	private JToggleButton layout2ToggleButton;
	private JScrollPane scrollPane2;
	private JPanel chartContainer;
	/**
	 * Inner vertical split holding topChartPanel and bottomChartPanel, whose proportions
	 * ModelCreator.done changes.
	 */
	private JideSplitPane splitPane1;
	private JPanel topChartPanel;
	private JPanel bottomChartPanel;
}
