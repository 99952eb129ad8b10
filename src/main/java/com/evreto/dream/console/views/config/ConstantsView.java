/*
 * Builds an editor for device constants: a save and an undo button above tabs, one tab per kind of
 * object present in the current device image, each a table panel over its own model. Field changes
 * published on CONSTANT_CHANGED are collected into a set of pending fields that enables both
 * buttons; save hands the set to SaveFieldsAction, undo to ReadFieldsAction, and either one's
 * completion clears the set, rebuilds the tabs and disables the buttons. Target change,
 * connection, image reload and dealer-definition events drop pending changes and rebuild the tabs,
 * while a locale change rebuilds them and keeps the changes. prepareToDisplay must run first,
 * since it creates the components, the tab helper and the change set and registers the event
 * subscriptions.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.EcphUnit;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.TabbedPaneHelper;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * View for editing the device constants.
 * 
 * 
 * 
 */
@SuppressWarnings("serial")
public class ConstantsView extends ConsoleView {
	/**
	 * Class logger
	 */
	private Logger log = Logger.getLogger(getClass());

	/**
	 * Saves changes in memory before saving them.
	 */
	private Set<ImageField> changes;

	/**
	 * Maps tab names to their views and object types; emptied and refilled by populate.
	 */
	private TabbedPaneHelper tabbedPaneHelper;

	@Override
	public void prepareToDisplay() {
		// Later calls only reactivate the existing tabs.
		if (prepared) {
			activate(true);
			return;
		}

		try {
			initComponents();
			initIcons();
			tabbedPaneHelper = new TabbedPaneHelper(tabbedPane);
			// Registers the annotated event handlers; done after components exist because the
			// handlers use the buttons and the tab helper.
			AnnotationProcessor.process(this);
			changes = Sets.newHashSet();

			tabbedPane.setTabPlacement(JTabbedPane.TOP);
			tabbedPane.setTabShape(7);
			tabbedPane.setTabResizeMode(2);
			tabbedPane.setUseDefaultShowIconsOnTab(false);
			tabbedPane.setShowIconsOnTab(true);
			tabbedPane.setBoldActiveTab(true);

			populate();

			// animate the save button if there are changes
			AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton,
					images.getImage("/icons/leak-red.png").getImage(), null, true);
		} catch (Throwable e) {
			// Setup errors are only logged; prepared is still set below, so setup is not tried
			// again.
			log.error(e.getMessage(), e);
		}

		prepared = true;
	}

	/**
	 * Override view activation.
	 */
	@Override
	public void activate(boolean activate) {
		// Passes activation to every tab's view; tabbedPaneHelper must already exist.
		for (ConsoleView view : tabbedPaneHelper.getViews()) {
			view.activate(activate);
		}
	}

	@Override
	public void handleNavigationContext(Object context) {
		// all the supported objects are type IDs
		if (!(context instanceof ID))
			return;

		// The tab is chosen by the ID's object type; an unknown type falls back to the first tab,
		// and the object is selected only if a view was found.
		ID oid = (ID) context;
		String i18Key = tabbedPaneHelper.getTabName(oid.getType());
		int tabIndex = tabbedPaneHelper.indexOfView(i18Key);
		tabbedPane.setSelectedIndex(tabIndex != -1 ? tabIndex : 0);
		ConsoleView view = tabbedPaneHelper.findView(i18Key);
		if (view != null) {
			view.selectObject(oid);
		}
	}

	/**
	 * Overrides the dirty query.
	 */
	@Override
	public boolean isDirty() {
		// Dirty while at least one changed field is pending.
		return !changes.isEmpty();
	}

	/**
	 * Saves or reverts the pending changes, then navigates to the next perspective.
	 */
	@Override
	public void saveAndYield(Perspective nextPrespective, boolean save) {
		// Without a target perspective nothing is saved or reverted.
		if (nextPrespective == null)
			return;

		if (save) {
			// The perspective becomes the event source, which tells the completion callback to
			// navigate there afterwards.
			saveButtonActionPerformed(new ActionEvent(nextPrespective, 0, null));
		} else {
			undoButtonActionPerformed(new ActionEvent(nextPrespective, 0, null));
		}
	}

	private void populate() {
		// Existing views are deactivated before they are discarded.
		activate(false);
		DeviceImage image = Context.getImage();
		// With no image the current tabs stay as they are.
		if (image == null)
			return;

		// Remembered so the same tab can be reselected after the rebuild.
		int currentTab = tabbedPane.getSelectedIndex();
		tabbedPaneHelper.reset();
		tabbedPane.removeAll();
		List<Integer> indexes;

		// tab 0
		{
			// The general tab lists a fixed set of device-wide fields; its model publishes on
			// CONSTANT_CHANGED, which feeds handleFieldChange, and its last column is stretched.
			indexes = Lists.newArrayList();
			indexes.add(Integer.valueOf(IDD.DREAM_RESET_TIME));
			indexes.add(Integer.valueOf(IDD.DREAM_FERT_LEAK_LIMIT));
			indexes.add(Integer.valueOf(IDD.DREAM_RLIST_SIZE));
			indexes.add(Integer.valueOf(IDD.DREAM_RLIST_CURR_DAY));
			indexes.add(Integer.valueOf(IDD.DREAM_NO_PRESS_DELAY));
			indexes.add(Integer.valueOf(IDD.DREAM_WATER_PULSE_BEFORE));
			indexes.add(Integer.valueOf(IDD.DREAM_COMMON_FACTOR));
			DeviceFieldsModel model = new DeviceFieldsModel(indexes);
			model.setChangeTopic(Topics.CONSTANT_CHANGED.name());
			tabbedPaneHelper.addTab("tabs.GENERAL", images.getIconFor(Context.getCurrentTarget()),
					new ConstantsPanel(model, true, true, true), ObjectType.DEVICE);
		}

		// Each further tab exists only when the image holds objects of that class, so tab indices
		// shift with the device's contents.
		if (image.contains(MainValve.class)) {
			Icon icon = images.getIcon("/fonts/fa-tint.18.90.90.90", 16, Colors.ICON_PLAIN);
			tabbedPaneHelper.addTab("tabs.MVS", // name
					icon, // icon
					new ConstantsPanel(new MainValvesModel(), true, true), ObjectType.MAINVALVE);
		}

		if (image.contains(Line.class)) {
			Icon icon = images.getIcon("/fonts/ion4-ios-reorder.16.90.90.90", 16, Colors.ICON_PLAIN);
			tabbedPaneHelper.addTab("tabs.LINES", // name
					icon, // icon
					new ConstantsPanel(new LinesModel(), true, true), ObjectType.LINE);
		}

		if (image.contains(Valve.class)) {
			Icon icon = images.getIcon("/fonts/wi-raindrop.16.90.90.90", 16, Colors.ICON_PLAIN);
			ConstantsPanel panel = new ConstantsPanel(new ValvesModel(), true, true);
			// Sorting is turned off for the valve, fertilizer and filter tabs.
			panel.setSortingEnabled(false);
			tabbedPaneHelper.addTab("tabs.VALVES", // name
					icon, // icon
					panel, ObjectType.VALVE);
		}

		if (image.contains(WaterMeter.class)) {
			Icon icon = images.getIcon("/fonts/wi-barometer.16.90.90.90", 16, Colors.ICON_PLAIN);
			tabbedPaneHelper.addTab("tabs.WMS", // name
					icon, // icon
					new ConstantsPanel(new WaterMetersModel(), true, true), ObjectType.WATERMETER);
		}

		if (image.contains(FertSite.class)) {
			Icon icon = images.getIcon("/fonts/fa-pagelines.16.90.90.90", 16, Colors.ICON_PLAIN);
			ConstantsPanel panel = new ConstantsPanel(new FertilizersModel(), true, true);
			panel.setSortingEnabled(false);
			tabbedPaneHelper.addTab("tabs.FERTS", // name
					icon, // icon
					panel, ObjectType.FERT);
		}

		// The pH/EC and sensor tabs use their own panel classes instead of ConstantsPanel.
		if (image.contains(EcphUnit.class)) {
			Icon icon = images.getIcon("/fonts/fa-leaf.16.90.90.90", 16, Colors.ICON_PLAIN);
			tabbedPaneHelper.addTab("tabs.PHEC", // name
					icon, // icon
					new PhecPanel(new PhecFertilizersModel()), ObjectType.ECPH);
		}

		if (image.contains(FilterSite.class)) {
			Icon icon = images.getIcon("/fonts/fa-filter.16.90.90.90", 16, Colors.ICON_PLAIN);
			ConstantsPanel panel = new ConstantsPanel(new FiltersModel(), true, true);
			panel.setSortingEnabled(false);
			tabbedPaneHelper.addTab("tabs.FILTERS", // name
					icon, // icon
					panel,// panel
					ObjectType.FILTER);// type
		}

		if (image.contains(Sensor.class)) {
			Icon icon = images.getIcon("/fonts/ion4-ios-pulse.16.90.90.90", 16, Colors.ICON_PLAIN);
			tabbedPaneHelper.addTab("tabs.AS", // name
					icon, // icon
					new SensorsPanel(), ObjectType.SENSOR);
		}
		// Reselects the previous tab if it still exists, e.g. tab 5 with only 4 tabs left falls
		// back to tab 0.
		tabbedPane.setSelectedIndex((currentTab != -1 && tabbedPane.getTabCount() > currentTab) ? currentTab : 0);
		activate(true);
	}

	/**
	 * Handles locale change and re-populates the tabs.
	 */
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	@Override
	public void handleLocaleChange(String topic, Locale newLocale) {
		// Button texts are refreshed and tabs rebuilt so titles follow the new locale; pending
		// changes are kept.
		initComponentsI18n();
		populate();
	}

	@EventTopicSubscriber(topic = "CONSTANT_CHANGED")
	public void handleFieldChange(String topic, ImageField field) {
		// A null field is ignored; any other change is logged and kept until save or undo.
		if (field == null)
			return;
		log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field),
				Context.getDeviceName()));
		changes.add(field);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Connection events for other targets are ignored.
		if (!event.isFor(Context.getCurrentTarget())) {
			return;
		}
		repopulate();
	}

	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetChange(String topic, ID id) {
		// An image reload rebuilds only when it is for the current target; a target change always
		// rebuilds.
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) {
			return;
		}
		repopulate();
	}

	@EventTopicSubscriber(topic = "DEALER_DEF_SAVED")
	public void handleDealerChange(String topic, Object event) {
		repopulate();
	}

	private void repopulate() {
		// Pending changes are dropped without being written to the target.
		changes.clear();
		saveButton.setEnabled(false);
		undoButton.setEnabled(false);
		populate();
	}

	private void saveButtonActionPerformed(final ActionEvent event) {
		log.info("saving constants to target");
		// Cleanup runs in the command's completion callback, so the pending set and buttons stay
		// as they are until the save command is handled.
		new SaveFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				changes.clear();
				populate();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("constants saved");
				// Navigation happens only for calls from saveAndYield; a button click has the
				// button as its source.
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective) event.getSource());
				}
			}
		}).execute();
	}

	private void undoButtonActionPerformed(final ActionEvent event) {
		log.info("undoing changes");
		// Passes the pending fields to ReadFieldsAction; on completion the same cleanup and
		// navigation as for save take place.
		new ReadFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				changes.clear();
				populate();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("changes reverted");
				if (event.getSource() instanceof Perspective) {
					// something triggered the event
					Context.getNavigator().navigate((Perspective) event.getSource());
				}
			}
		}).execute();
	}

	private void initIcons() {
		// Each button gets a normal icon and a disabled icon, since both buttons start disabled.
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
	}

	private void initComponents() {
		panel1 = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		tabbedPane = new JideTabbedPane();

		// ======== this ========
		CellConstraints cc = new CellConstraints();
		// Gaps around a button row and a growing row for the tabs.
		setLayout(new FormLayout("$rgap, default:grow, $rgap", "$lgap, default, $lgap, fill:default:grow, $rgap"));

		// ======== panel1 ========
		panel1.setLayout(new FormLayout("default, $lcgap, default, $glue", "default"));

		// ---- saveButton ----
		saveButton.setEnabled(false);
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveButtonActionPerformed(e);
			}
		});
		panel1.add(saveButton, cc.xy(1, 1));

		// ---- undoButton ----
		undoButton.setEnabled(false);
		undoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				undoButtonActionPerformed(e);
			}
		});
		panel1.add(undoButton, cc.xy(3, 1));
		add(panel1, cc.xy(2, 2));

		// ======== tabbedPane ========
		tabbedPane.setBoldActiveTab(true);
		add(tabbedPane, cc.xy(2, 4));

		// Button texts are set here and again on each locale change.
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		saveButton.setText(bundle.getString("ConstantsView.saveButton.text"));
		undoButton.setText(bundle.getString("ConstantsView.undoButton.text"));
	}

	private JPanel panel1;
	private JButton saveButton;
	private JButton undoButton;
	private JideTabbedPane tabbedPane;
}
