/*
 * Builds a tabbed editor of device setting fields for the current target. populate() assembles an
 * ordered list of field indexes per tab, wraps each list in a DeviceFieldsModel shown by a
 * ConstantsPanel, and keeps those panels in views so that activate() can switch them all together.
 * Edits reach this view only as DEALER_DEF_CHANGED bus events, which collect the edited fields in
 * the changes set and enable the save and undo buttons. Save writes the collected fields through
 * SaveFieldsAction and undo re-reads them through ReadFieldsAction; when either command is
 * handled, the set is cleared and the tabs are rebuilt. A target change, or a reload of the
 * current target's image, discards pending changes and rebuilds. prepareToDisplay must run first:
 * until it sets prepared, the bus handlers and populate do nothing, and only it creates changes.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Agitator;
import com.evreto.controllers.dream.model.Booster;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class DealersView extends ConsoleView {

	private Logger log = org.apache.log4j.Logger.getLogger(getClass());
	/**
	 * Panels of the current tabs, one per tab, in tab order. Each populate replaces them, and
	 * activate is forwarded to every one of them.
	 */
	private List<ConsoleView> views = Lists.newArrayList();
	/**
	 * Fields edited since the last save, undo or target change; a non-empty set means the view is
	 * dirty. It is created only in prepareToDisplay, so it is null before the first display.
	 */
	private Set<ImageField> changes;

	//-------------------------------------------------------------------------------//
	//                               Construction                                    //
	//-------------------------------------------------------------------------------//

	public DealersView() {
		// Registers the annotated bus subscribers for locale, field and target changes at
		// construction, so events can arrive before the components exist. That is why each handler
		// checks prepared first.
		AnnotationProcessor.process(this);
	}

	//-------------------------------------------------------------------------------//
	//                              Protected Services                               //
	//-------------------------------------------------------------------------------//

	@Override
	public void prepareToDisplay() {
		// On later displays the existing tab models are only reactivated; the components and any
		// pending changes are kept.
		if (prepared) {
			activate(true);
			return;
		}
		initComponents();
		initIcons();
		changes = Sets.newHashSet();
		// Tab placement 1 is SwingConstants.TOP.
		tabbedPane.setTabPlacement(1);
		tabbedPane.setTabShape(7);
		tabbedPane.setTabResizeMode(2);
		tabbedPane.setUseDefaultShowIconsOnTab(false);
		tabbedPane.setShowIconsOnTab(true);
		tabbedPane.setBoldActiveTab(true);
		// prepared must be true before populate, which returns at once while it is false.
		prepared = true;
		populate();

		//make save button glow
		AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, images.getImage("/icons/leak-red.png").getImage(), null, true);

		activate(true);
	}

	@Override
	public void activate(boolean activate) {
		// Forwards the flag to every panel of the current tabs; nothing else in this view changes.
		for (ConsoleView view: views) view.activate(activate);
	}

	@Override
	public boolean isDirty() {
		// Dirty means at least one edited field is still waiting for save or undo.
		return !changes.isEmpty();
	}

	@Override
	public void saveAndYield(Perspective perspective, boolean save) {
		// Called when the user leaves for another perspective. A null perspective does nothing and
		// leaves the changes pending.
		if (perspective == null) return;
		// The perspective is passed as the event source, so the save or undo callback navigates to
		// it once the command is handled.
		if (save) saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
		else undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
	}

	//-------------------------------------------------------------------------------//
	//                                Bus Services                                   //
	//-------------------------------------------------------------------------------//

	@Override
	@EventTopicSubscriber(topic="CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		// Rebuilding the tabs brings tab titles and field names into the new locale. Before the
		// first display there is nothing to relabel.
		if (!prepared) return;
		// Relabels the save and undo buttons before the tabs are rebuilt.
		initComponentsI18n();
		populate();
	}

	//----------------------------------------------------------------------------------------//
	//                                   Private Services                                     //
	//----------------------------------------------------------------------------------------//

	private void populate() {

		// Guard for calls made before the components exist.
		if (!prepared) return;
		// The panels that are about to be dropped are deactivated while views still holds them;
		// after views.clear() they can no longer be reached.
		activate(false);

		// The selection is read before removeAll so the same position can be selected again. It is
		// -1 when no tab exists yet.
		int currentTab = tabbedPane.getSelectedIndex();
		// Several fields, and the whole master valves & pumps tab, appear only when the current
		// target is a DREAM device.
		boolean dream = Context.isCurrentTarget(DeviceType.DREAM);

		views.clear();
		tabbedPane.removeAll();

		// The order of additions is the row order of the tab. Indexes that the device has no field
		// for are dropped by DeviceFieldsModel.
		List<Integer> indexes = Lists.newArrayList();

		// General
		indexes.add(195); // usa units
		indexes.add(261); // units of water measure
		indexes.add(150); indexes.add(151); indexes.add(154); // night mode
		if (dream) {
			indexes.add(152); indexes.add(153); indexes.add(155);
		}
		indexes.add(156); indexes.add(157); //ec and ph sensor offsets
		indexes.add(273); // rs485 enable
		indexes.add(259); // scheduler sounds

		if (dream) {
			indexes.add(158); //test adjustable inputs
			indexes.add(291); indexes.add(255); // 0-10V IN sensors
			indexes.add(160); indexes.add(161); // ec & ph
			indexes.add(163); indexes.add(167); // water pressure, main pressure
			indexes.add(253); // power meter
		}
		indexes.add(159); indexes.add(162); // temperature input, humidity input
		indexes.add(164); indexes.add(165); indexes.add(166); //calendar I/O
		indexes.add(254); // online control
		indexes.add(168); // leak sensor
		if (dream) {
			indexes.add(256); //zonewise i/o & sensors
		}
		indexes.add(266); indexes.add(263); indexes.add(267); indexes.add(262); indexes.add(265); //alarms & unlevel, ec,ph
		indexes.add(276); // auto fans
		if (dream) {
			indexes.add(290); indexes.add(284); // vfd init & vfd fault relay
		}

		// Each tab gets its own model, which looks up the listed fields on the current target's
		// device.
		ConsoleModel model = new DeviceFieldsModel(indexes);
		ConsoleView view = new ConstantsPanel(model, true, false, true);
		views.add(view);
		tabbedPane.addTab(i18n.getString("tabs.GENERAL"), images.getIconFor(Context.getCurrentTarget()), view);

		// Fertilization
		indexes = Lists.newArrayList();

		indexes.add(169); indexes.add(170); indexes.add(171); indexes.add(172); indexes.add(173); indexes.add(174); indexes.add(175); //valves A to G
		if (dream) {
			indexes.add(176); indexes.add(177); indexes.add(178); indexes.add(179); indexes.add(180); indexes.add(181); indexes.add(182); //valves H to N
			indexes.add(250); // fert dosage mode
		}
		// Agitator rows appear only when the target contains an Agitator, whatever the device
		// type.
		if (Helper.targetContains(Agitator.class)) {
			indexes.add(183); indexes.add(184); indexes.add(185); //agitator
		}
		// The booster row needs both a DREAM target and a Booster.
		if (dream && Helper.targetContains(Booster.class)) indexes.add(272); //booster enable
		indexes.add(269); //fert tank cleaning
		model = new DeviceFieldsModel(indexes);
		view = new ConstantsPanel(model, true, true, true);	
		views.add(view);
		tabbedPane.addTab(i18n.getString("tabs.FERTILIZATION"), images.getIcon("/fonts/fa-pagelines.16.90.90.90", 16, Colors.ICON_PLAIN), view);

		// Valves & Banks
		indexes = Lists.newArrayList();
		indexes.add(200); // rain sensor start bank
		indexes.add(192); indexes.add(193); indexes.add(194); // bank vdefs
		indexes.add(236); // valve dosage mode
		indexes.add(237); // valve reference unit

		model = new DeviceFieldsModel(indexes);
		view = new ConstantsPanel(model, true, true, true);	
		views.add(view);
		tabbedPane.addTab(i18n.getString("tabs.VDEFS"), images.getIcon("/fonts/wi-raindrop.16.90.90.90", 16, Colors.ICON_PLAIN), view);

		// master valves & pumps
		if (dream) {
			indexes = Lists.newArrayList();
			indexes.add(101); indexes.add(100); indexes.add(102); indexes.add(103); indexes.add(104); //master valves
			indexes.add(125); indexes.add(123); //pump 1,2
			model = new DeviceFieldsModel(indexes);
			view = new ConstantsPanel(model, true, true, true);	
			views.add(view);
			tabbedPane.addTab(i18n.getString("tabs.MEMS"), images.getIcon("/fonts/fa-navicon.16.90.90.90"), view);
		}

		// restore tab
		tabbedPane.setSelectedIndex((currentTab != -1) && (tabbedPane.getTabCount() > currentTab)? currentTab: 0);

		activate(true);
	}

	//----------------------------------------------------------------------------------------//
	//                                     Event Handlers                                     //
	//----------------------------------------------------------------------------------------//

	@EventTopicSubscriber(topic="DEALER_DEF_CHANGED")
	public void handleFieldChange(String topic, ImageField field) {
		// Null events, and events before the first display, are ignored.
		if (field == null || !prepared) return;
		// Logs the field in IDD form together with its localized name and the device name.
		log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
		// Because changes is a set, editing the same field twice keeps one entry; save and undo
		// act on exactly these fields.
		changes.add(field);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}


	// interceptor for target changes
	@EventTopicPatternSubscriber(topicPattern="CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetChange(String topic, ID id) {
		// IMAGE_RELOADED for another device is ignored; CHANGE_TARGET always passes this check.
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) return;
		if (!prepared) return;
		// Pending edits are dropped without saving, then the buttons are disabled and the tabs are
		// rebuilt for the new target.
		changes.clear();
		saveButton.setEnabled(false);
		undoButton.setEnabled(false);
		populate();
	}

	//----------------------------------------------------------------------------------------//
	//                                     Action Handlers                                    //
	//----------------------------------------------------------------------------------------//

	private void saveButtonActionPerformed(final ActionEvent event) {
		// Only the changed fields are handed to SaveFieldsAction; the view is reset in its
		// callback, not here.
		log.info("saving constants to target");
		// save all changes
		new SaveFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				// The view is reset only when the command reports that it was handled. The set is
				// cleared before populate so that the rebuilt tabs start clean.
				changes.clear();
				populate();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("dealer definitions saved");
				// Tells other subscribers that the dealer definitions have been written.
				BusEvents.pulse(Topics.DEALER_DEF_SAVED);
				// When called from saveAndYield, the source is the target perspective and
				// navigation continues after the save. A click has the button as its source and
				// stays on this view.
				if (event.getSource() instanceof Perspective) Context.getNavigator().navigate((Perspective) event.getSource());
			}
		}).execute();
	}

	/**
	 * Re-reads the changed fields from the target to replace the edited values. The callback
	 * mirrors the save callback but publishes no saved event.
	 */
	private void undoButtonActionPerformed(final ActionEvent event) {
		log.info("undoing changes");
		// revert changes to their original state
		new ReadFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				changes.clear();
				populate();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("changes reverted");
				// Navigates only when started by saveAndYield, as in the save callback.
				if (event.getSource() instanceof Perspective) Context.getNavigator().navigate((Perspective) event.getSource());
			}
		}).execute();
	}

	//----------------------------------------------------------------------------------------//
	//                                      GUI Designer                                      //
	//----------------------------------------------------------------------------------------//

	private void initIcons() {
		// Disabled icons are set as well, since both buttons stay disabled until a field changes.
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
	}

	/**
	 * Builds a fixed layout: a button row above the tabbed pane, both placed in the middle column
	 * of a three-column form whose outer columns are gaps.
	 */
	private void initComponents() {
		panel1 = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		tabbedPane = new JideTabbedPane();

		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
				"$rgap, default:grow, $rgap",
				"$lgap, default, $lgap, fill:default:grow, $rgap"));

		//======== panel1 ========
		{
			// Save goes in column 1 and undo in column 3; the trailing $glue column absorbs the
			// remaining width so the buttons stay left.
			panel1.setLayout(new FormLayout(
					"default, $lcgap, default, $glue",
					"default"));

			//---- saveButton ----
			saveButton.setEnabled(false);
			// Both buttons start disabled and are enabled by the first field change event.
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			panel1.add(saveButton, cc.xy(1, 1));

			//---- undoButton ----
			undoButton.setEnabled(false);
			undoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					undoButtonActionPerformed(e);
				}
			});
			panel1.add(undoButton, cc.xy(3, 1));
		}
		add(panel1, cc.xy(2, 2));
		tabbedPane.setBoldActiveTab(true);
		add(tabbedPane, cc.xy(2, 4));

		// Text is set in a separate method so that a locale change can relabel the buttons without
		// rebuilding them.
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		saveButton.setText(bundle.getString("DealersView.saveButton.text"));
		undoButton.setText(bundle.getString("DealersView.undoButton.text"));
	}

	//----------------------------------------------------------------------------------------//
	//                                     Fields Declaration                                 //
	// --JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel panel1;
	private JButton saveButton;
	private JButton undoButton;
	private JideTabbedPane tabbedPane;
	// --JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-END:variables
}
