/*
 * Presents a side panel for consumption analysis: a date-range picker and a rate combo at the top,
 * and a tabbed area below holding a tree of consumption objects for the current target and a
 * favorites list. The range picker and the rate combo both report to a RangeAcceptor, which
 * forwards the pair to the ConsumptionParamsAcceptor only when it differs from the last pair sent.
 * The tree is rebuilt from an ImageModelBuilder on construction, on activation, and on target or
 * preferences events. Clicking a node publishes its ID on the event bus, and dragging a single
 * leaf exports its ID. activate(true) registers the event subscriptions and activate(false)
 * removes them and deactivates the tree model, so calls should alternate.
 */
package com.evreto.dream.console.views.analysis;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.range.TimeRange;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Rate;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.models.ActiveImageModel;
import com.evreto.dream.console.models.CountModel;
import com.evreto.dream.console.models.Countable;
import com.evreto.dream.console.models.ImageConsumptionsFilter;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.renderers.ImageModelRenderer;
import com.evreto.dream.console.renderers.LocalizedListRenderer;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItem;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItemsModel;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItemsPanel;

import java.awt.BorderLayout;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ConsumptionSelectionPanel extends JPanel {

	private Logger log = Logger.getLogger(getClass());

	private ImageModel imageModel;
	/**
	 * One CountModel shared by every ImageModel that populateTree builds, so callers of
	 * getCountableTreeModel keep a valid reference across tree rebuilds.
	 */
	private CountModel<ID> countable = new CountModel<ID>();
	private ConsumptionParamsAcceptor acceptor;
	private Localizer i18n = Context.getLocalizer();
	private FavoriteItemsPanel favoriteItemsPanel;

	/**
	 * Current selection, read by the getters and replaced by RangeAcceptor; rate is also
	 * overwritten by every rate combo action event.
	 */
	private TimeRange timeRange;
	private Rate rate = Rate.Hourly;

	public ConsumptionSelectionPanel(ConsumptionParamsAcceptor listener, Action addItemAction,
			Action applyItemAction, FavoriteItemsModel favItemsModel) {

		// Must run first, because it creates rateCombo, tree and the containers used below.
		initComponents();

		DateTimeZone dtz = DateTimeZone.forTimeZone(Context.getDeviceTimeZone());
		DateTime dt = new DateTime(dtz).withTimeAtStartOfDay();
		// The default range runs from midnight today in the device time zone to 24 hours later;
		// adding hours rather than a day means that on a daylight-saving switch day the upper
		// bound is not exactly the next midnight.
		timeRange = new TimeRange(dt.getMillis(), dt.plusHours(24).getMillis());

		RangeAcceptor rangeAcceptor = new RangeAcceptor();
		dateRangeSelectionPanel = new DateRangeSelectionPanel(rangeAcceptor);
		dateRangeSelectionPanel.setMaxRange(Long.MAX_VALUE);
		dateRangeSelectionPanel.setSelectionTimeRange(timeRange);
		calendarPanelContainer.add(dateRangeSelectionPanel);

		LocalizedListRenderer renderer = new LocalizedListRenderer();
		// The listener is attached before updateRate, so the combo events it fires already set
		// rate; pulse still does nothing because acceptor stays null until the end of the
		// constructor.
		rateCombo.addActionListener(rangeAcceptor);
		rateCombo.setModel(new DefaultComboBoxModel());
		rateCombo.setRenderer(renderer);		
		// For the default one-day range this leaves Hourly and Daily in the combo, with Hourly
		// selected.
		updateRate();

		tree.setTransferHandler(new ThisTransferHandler());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		ID deviceID = Context.getCurrentTarget();
		// The topic is null here because this is a direct call rather than a bus event.
		handleTargetSelection(null, deviceID);

		CellConstraints cc = new CellConstraints();
		favoriteItemsPanel = new FavoriteItemsPanel(addItemAction, applyItemAction, favItemsModel);
		favContainer.add(favoriteItemsPanel, cc.xy(1, 1));

		// Assigned last so that events fired while the components are being set up are not
		// forwarded.
		this.acceptor = listener;
	}

	public void activate(boolean active) {
		log.debug("activate:" + active);

		if (active) {
			// The tree and the tab titles are refreshed because target and locale events are not
			// received while the panel is inactive.
			populateTree(Context.getCurrentTarget());

			handleLocaleChange(null, null);
			// Registers the @EventTopicSubscriber methods with the event bus; unprocess removes
			// them again.
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);

			// Deactivate the imageModel
			if (imageModel != null) {
				imageModel.activate(false);
			}
		}

		dateRangeSelectionPanel.activate(active);
	}

	////////////////////////////////////////////////////////////////////

	private DateRangeSelectionPanel dateRangeSelectionPanel;

	/**
	 * We need to make sure that multiple calls to handleDateRangeSelection() do not result
	 * in the acceptor.setRangeAndRate() to be called more than once with the same value
	 */
	class RangeAcceptor implements DateRangeAcceptor, ActionListener {

		/**
		 * The last range and rate passed to the acceptor, used by pulse to drop repeats.
		 */
		private TimeRange lastRange = new TimeRange();
		private Rate lastRate = Rate.Hourly;

		/**
		 * Set while updateRate rebuilds the combo, because each removeAllItems, addItem and
		 * setSelectedIndex fires actionPerformed with an intermediate rate.
		 */
		private boolean silent = false;

		public void handleDateRangeSelection(TimeRange range) {

			if ((timeRange != null) && timeRange.equals(range)) {
				return;
			}

			// The combo is rebuilt with the reporting muted, and then a single pulse reports the
			// new range together with the default rate for that range.
			silent = true;
			timeRange = range;
			updateRate();
			silent = false;

			pulse();
		}

		public void actionPerformed(ActionEvent e) {
			// After removeAllItems the selected index is -1, so Hourly is used until an item is
			// selected again.
			rate = (rateCombo.getSelectedIndex() >= 0 ? (Rate) rateCombo.getSelectedItem() : Rate.Hourly);

			pulse();
		}

		private void pulse() {

			if (silent || (acceptor == null)) {
				return;
			}

			// Selecting Daily twice in a row, for example, calls the acceptor only once.
			if (!lastRange.equals(timeRange) || !lastRate.equals(rate)) {
				acceptor.setRangeAndRate(timeRange, rate);
				lastRange = timeRange;
				lastRate = rate;
			}
		}
	}

	/**
	 * Receives CHANGE_TARGET while the panel is subscribed; the constructor also calls it once
	 * directly.
	 */
	@SuppressWarnings("unused")
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		populateTree(id);
	}

	@SuppressWarnings("unused")
	@EventTopicSubscriber(topic = "PREFERENCES_CHANGED")
	public void handlePreferences(String topic, Object object) {
		log.trace("PREFERENCES_CHANGED");
		populateTree(Context.getCurrentTarget());
	}

	@SuppressWarnings("unused")
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		initComponentsI18n();
	}

	public Countable<ID> getCountableTreeModel() {
		return countable;
	}

	public FavoriteItem getActiveFavItem() {
		return favoriteItemsPanel.getActiveItem();
	}

	public void clearActiveFavItem() {
		favoriteItemsPanel.clearActiveItem();
	}

	/**
	 * A null device leaves the current tree and model untouched.
	 */
	private void populateTree(ID deviceID) {

		if (deviceID == null) {
			return;
		}

		ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);

		ImageNode root = builder.build(new ImageConsumptionsFilter(deviceID), true);

		if (imageModel != null) {
			// The previous model is deactivated before it is replaced, so that at most one model
			// built here stays active.
			imageModel.activate(false);
		}

		imageModel = new ActiveImageModel(root);
		// Attaches the shared counter to the new model.
		imageModel.setCountable(countable);

		tree.setModel(imageModel);
		tree.setCellRenderer(new ImageModelRenderer(imageModel));

		// Now that we have completed a filter summarize, lets open a few nodes
		// by default, which the user would accept as such.
		DefaultMutableTreeNode currentNode = root.getNextNode();
		// getNextNode walks the tree in preorder, so null means the root has no children and there
		// is nothing to expand.
		if (currentNode == null) {
			return;
		}

		// Visits every node and expands those at depth 2; the hidden root is at depth 0, so this
		// shows the children of the root's grandchildren.
		do {
			// Open just one level of the nodes
			if (currentNode.getLevel() == 2) {
				tree.expandPath(new TreePath(currentNode.getPath()));
			}
			currentNode = currentNode.getNextNode();

		} while (currentNode != null);
	}

	/**
	 * Rebuilds the rate choices from the range length and preselects a default, for example a
	 * 10-day range offers Hourly, Daily, Weekly and Monthly with Daily selected, and a 120-day
	 * range offers Daily, Weekly and Monthly with Monthly selected.
	 */
	private void updateRate() {

		rateCombo.removeAllItems();

		// Whole days, truncated by integer division, so a 47-hour range counts as 1 day.
		long nofDays = (timeRange.upper().getTime() - timeRange.lower().getTime()) / (24L * 3600L * 1000L);

		if (nofDays <= 2) {
			rateCombo.addItem(Rate.Hourly);
			rateCombo.addItem(Rate.Daily);
			rateCombo.setSelectedIndex(0);
		} else if (nofDays <= 7) {
			rateCombo.addItem(Rate.Hourly);
			rateCombo.addItem(Rate.Daily);
			rateCombo.addItem(Rate.Weekly);
			rateCombo.setSelectedIndex(1);
		} else if (nofDays <= 30) {
			rateCombo.addItem(Rate.Hourly);
			rateCombo.addItem(Rate.Daily);
			rateCombo.addItem(Rate.Weekly);
			rateCombo.addItem(Rate.Monthly);
			rateCombo.setSelectedIndex(1);
		} else if (nofDays <= 90) {
			rateCombo.addItem(Rate.Daily);
			rateCombo.addItem(Rate.Weekly);
			rateCombo.addItem(Rate.Monthly);
			rateCombo.setSelectedIndex(1);
		} else if (nofDays <= 180) {
			rateCombo.addItem(Rate.Daily);
			rateCombo.addItem(Rate.Weekly);
			rateCombo.addItem(Rate.Monthly);
			rateCombo.setSelectedIndex(2);
		} else {
			rateCombo.addItem(Rate.Daily);
			rateCombo.addItem(Rate.Weekly);
			rateCombo.addItem(Rate.Monthly);
			rateCombo.setSelectedIndex(2);
		}
	}

	public Rate getRate() {
		return rate;
	}

	public TimeRange getTimeRange() {
		return timeRange;
	}

	/**
	 * Fires on every click, even when the selection did not change; single selection mode means
	 * paths[0] is the only selected path.
	 */
	@SuppressWarnings("unused")
	private void treeMouseClicked(MouseEvent e) {
		TreePath[] paths = tree.getSelectionPaths();

		if ((paths == null) || (paths.length == 0)) {
			return;
		}

		ImageNode node = (ImageNode) paths[0].getLastPathComponent();
		BusEvents.pulse(node.getObjectID());
	}

	///////////////////////////////////////////////

	class ThisTransferHandler extends TransferHandler {

		protected Transferable createTransferable(JComponent c) {

			TreePath[] paths = tree.getSelectionPaths();

			// Returning null starts no drag, so only a single selected leaf can be dragged.
			if ((paths == null) || (paths.length != 1)) {
				return null;
			}

			ImageNode node = (ImageNode) paths[0].getLastPathComponent();

			if (!node.isLeaf()) {
				return null;
			}

			log.trace("dragging " + node.getObjectID());
			return new TransferableIds(node.getObjectID());
		}

		// Return the legal actions this component allows to be dragged.
		public int getSourceActions(JComponent c) {
			return COPY;
		}

		// This component cannot receive drops.
		public boolean canImport(TransferSupport support) {
			return false;
		}

		@Override
		public boolean importData(TransferSupport support) {
			return false;
		}

		@Override
		protected void exportDone(JComponent source, Transferable data, int action) {
			// do nothing
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unchecked")
	private void initComponents() {
		ResourceBundle bundle = i18n.getBundle();
		calendarPanelContainer = new JPanel();
		rateCombo = new JComboBox();
		tabbedPane = new JideTabbedPane();
		scrollPane1 = new JScrollPane();
		tree = new JTree();
		favContainer = new JPanel();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		// Three columns with the content in the middle column; rows 2, 4 and 6 hold the calendar,
		// the rate combo and the tab pane, and only row 6 grows to fill the remaining height.
		setLayout(new FormLayout("$rgap, default:grow, $rgap",
			"2*($rgap, default), $lgap, fill:default:grow, $rgap"));

		//======== calendarPanelContainer ========
		{
			calendarPanelContainer.setLayout(new BorderLayout());
		}
		add(calendarPanelContainer, cc.xy(2, 2));

		//---- rateCombo ----
		add(rateCombo, cc.xy(2, 4));

		//======== tabbedPane ========
		{
			tabbedPane.setTabListCellRenderer(null);
			tabbedPane.setTabPlacement(SwingConstants.BOTTOM);
			tabbedPane.setTabShape(7);
			tabbedPane.setTabResizeMode(2);
			tabbedPane.setUseDefaultShowIconsOnTab(false);
			tabbedPane.setBoldActiveTab(true);

			//======== scrollPane1 ========
			{

				//---- tree ----
				tree.setRootVisible(false);
				tree.setDragEnabled(true);
				tree.setShowsRootHandles(true);
				// The tree's clicks are routed to treeMouseClicked.
				tree.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						treeMouseClicked(e);
					}
				});
				scrollPane1.setViewportView(tree);
			}
			// This tree tab is index 0 and the favorites tab is index 1; initComponentsI18n sets
			// titles by these indexes.
			tabbedPane.addTab(bundle.getString("ConsumptionSelectionPanel.scrollPane1.tab.title"), new ImageIcon(getClass().getResource("/icons/accumulations.gif")), scrollPane1);

			//======== favContainer ========
			{
				favContainer.setLayout(new FormLayout("default:grow", "fill:default:grow"));
			}
			tabbedPane.addTab(bundle.getString("ConsumptionSelectionPanel.favContainer.tab.title"), new ImageIcon(getClass().getResource("/icons/favorites.png")), favContainer);
		}
		add(tabbedPane, cc.xy(2, 6));
		initComponentsI18n();
	}

	private void initComponentsI18n() {

		ResourceBundle bundle = i18n.getBundle();

		// Called again on CHANGE_LOCALE, so the tab titles follow the current bundle.
		tabbedPane.setTitleAt(0, bundle.getString("ConsumptionSelectionPanel.scrollPane1.tab.title"));
		tabbedPane.setTitleAt(1, bundle.getString("ConsumptionSelectionPanel.favContainer.tab.title"));
	}

	/**
	 * Created in initComponents; dateRangeSelectionPanel is created in the constructor instead.
	 */
	private JPanel calendarPanelContainer;
	private JComboBox rateCombo;
	private JideTabbedPane tabbedPane;
	private JScrollPane scrollPane1;
	private JTree tree;
	private JPanel favContainer;

}
