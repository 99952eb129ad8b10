/*
 * Shows context tabs for the device in the current status selection. An IO tab and an
 * other-programs tab are always shown, and filter, water source, sensor and hardware tabs appear
 * when the selection's lines or the device's target contain those objects. Status-context events
 * store the selection and rebuild the tabs, image-reload events rebuild for the stored selection,
 * and locale changes go to the current views. Each rebuild deactivates and drops the old views,
 * adds fresh ones, restores the previous tab index and IO name display, then activates the new
 * views. Without a device id, an overlay message replaces the tabs.
 */
package com.evreto.dream.console.views.status.irrigation;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.StyledLabelBuilder;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.StatusSelectionEvent;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.io.IoContextPanel;
import com.evreto.dream.console.views.status.filters.FilterSitesPanel;
import com.evreto.dream.console.views.status.interfaces.InterfacesStatusPanel;
import com.evreto.dream.console.views.status.other.OtherProgramsPanel;
import com.evreto.dream.console.views.status.sensors.SensorStatusPanel;
import com.evreto.dream.console.views.status.watersources.WaterSourceStatusPanel;

import java.awt.Color;
import java.util.List;
import java.util.Locale;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Context tabs panel.
 */
public class ContextPanel extends ConsoleView {
	/**
	 * Wraps the tab pane to show the no-context message. It is replaced on each empty rebuild and
	 * removed before tabs return.
	 */
	private DefaultOverlayable overlay;
	/**
	 * Null until the first selection event, so the constructor's first populate shows the overlay.
	 */
	private StatusSelectionEvent selectionContext;
	/**
	 * Views in tab order, used to forward activation and locale changes.
	 */
	private List<ConsoleView> views;
	private Localizer i18n;
	private Logger log;
	private JideTabbedPane tabbedPane;

	public ContextPanel() {
		this.views = Lists.newArrayList();
		this.i18n = Context.getLocalizer();
		this.log = Logger.getLogger(getClass().getName());
		prepareToDisplay();
	}

	/**
	 * Later calls only rebuild the tabs. The first call builds the components, registers the
	 * annotated subscriber methods and configures the pane before populating.
	 */
	@Override
	public void prepareToDisplay() {
		if (prepared) {
			populate();
			return;
		}

		initComponents();
		AnnotationProcessor.process(this);

		tabbedPane.setTabPlacement(JideTabbedPane.TOP);
		tabbedPane.setTabShape(JideTabbedPane.SHAPE_ECLIPSE3X);
		tabbedPane.setTabResizeMode(JideTabbedPane.RESIZE_MODE_FIT);
		tabbedPane.setUseDefaultShowIconsOnTab(false);
		tabbedPane.setShowIconsOnTab(true);
		tabbedPane.setBoldActiveTab(true);

		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int current = tabbedPane.getSelectedIndex();
				// Index 0, the IO tab, is not logged.
				if (current > 0) 
					log.info(String.format("context view '%s'", tabbedPane.getTitleAt(current)));
			}
		});

		populate();

		prepared = true;
	}
	
	@Override
	public void activate(boolean activate) {
		for (ConsoleView view : views) {
			view.activate(activate);
		}		
	}

	private void populate() {
		CellConstraints cc = new CellConstraints();

		// With no selection or device id, the views are dropped and the emptied, detached tab pane
		// is wrapped in a new overlay showing the no-context message.
		if (selectionContext == null || selectionContext.getDeviceID()==null) {
			// Not enough information
			activate(false);
			views.clear();
			removeTabbedPane();

			// Set up overlay message 
			if (overlay != null)
				remove(overlay);

			// Any previous overlay was removed first, so repeated empty selections leave a single
			// overlay in the grid cell.
			overlay = new DefaultOverlayable(tabbedPane);
			overlay.setBackground(Color.white);
			overlay.setBorder(new DropShadowBorder(Color.black, 10, 0.25f, 20, true, true, true, true));
			overlay.addOverlayComponent(StyledLabelBuilder.createStyledLabel("{" + i18n.getString("common.NOCTX") + ":f:gray}"));
			
			add(overlay, cc.xy(2, 2));
			overlay.setOverlayVisible(true);
			validate();

			return;
		}
		
		// Not active while any changes expected		
		activate(false);
		// Old views are only dropped here; their tabs go when the pane is emptied below.
		views.clear();

		// Preserve current tab and IO context
		int currentTab = tabbedPane.getSelectedIndex();
		// Read before the pane is emptied so the rebuild can restore them. Tab 0 is cast to
		// IoContextPanel because every rebuild that adds tabs adds the IO tab first.
		boolean ioConextShowNames = false;
		if (tabbedPane.getTabCount() > 0) {
			IoContextPanel ioContextPanel =  (IoContextPanel)tabbedPane.getComponentAt(0);
			ioConextShowNames = ioContextPanel.isShowNames();
		}

		// Remove existing stuff
		remove(overlay);
		removeTabbedPane();		
		validate();

		ID deviceID = selectionContext.getDeviceID();
		ConsoleView view;

		// IO causality
		view = new IoContextPanel(selectionContext.getLines(), ioConextShowNames);		
		tabbedPane.addTab(String.format("%s - %s", i18n.getString("tabs.IO"), Helper.id2name(deviceID)), 
				images.getIcon("/fonts/ion4-ios-git-compare.16.90.90.90"), view);
		views.add(view);

		// Other programs
		view = new OtherProgramsPanel(deviceID);
		tabbedPane.addTab(i18n.getString("tabs.OTHER"), images.getIconFor(ObjectType.PROGRAM), view);
		views.add(view);

		// Filters
		if (Helper.linesHaveFilters(selectionContext.getLines())) {
			// Filters tab only when the selected lines have filters.
			view = new FilterSitesPanel(deviceID, selectionContext.getLines(), false);
			tabbedPane.addTab(i18n.denum(Perspective.FLUSHING), images.getIconFor(ObjectType.FILTER), view);
			views.add(view);
		}

		// WaterSources
		if (Helper.targetContains(deviceID, WaterSource.class) 
				&& Helper.targetContains(deviceID, WaterPump.class)) {
			// Needs both a water source and a pump in the device's target.
			view = new WaterSourceStatusPanel(deviceID);
			tabbedPane.addTab(i18n.denum(Perspective.WATERSOURCES), images.getIconFor(ObjectType.WATERSOURCE), view);
			views.add(view);
		}

		// Sensors
		if (Helper.targetContains(deviceID, Sensor.class)) {
			view = new SensorStatusPanel(deviceID);
			tabbedPane.addTab(i18n.getString("tabs.AS"), images.getIconFor(ObjectType.SENSOR), view);
			views.add(view);
		}

		// Hardware
		if (Helper.targetContains(deviceID, Interface.class)) {
			view = new InterfacesStatusPanel(deviceID);
			tabbedPane.addTab(i18n.getString("tabs.HWC"), images.getIconFor(ObjectType.INTERFACE), view);
			views.add(view);	
		}

		// Restores only the index, clamped to the new tab count: a previous tab 4 with three tabs
		// now selects tab 2, and -1 selects the first. The same index may now hold a different
		// kind of tab.
		tabbedPane.setSelectedIndex(currentTab == -1 ? 0 : Math.min(tabbedPane.getTabCount()-1, currentTab));
		add(tabbedPane, cc.xy(2, 2));

		// Views are activated only after all tabs exist.
		activate(true);
	}

	/**
	 * The same pane instance is emptied, detached and reused by every rebuild.
	 */
	private void removeTabbedPane() {
		tabbedPane.removeAll();
		remove(tabbedPane);
	}

	@Override
	@EventTopicSubscriber(topic="CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		for (ConsoleView view : views) {
			view.handleLocaleChange(topic, locale);
		}		
	}
	
	@EventTopicSubscriber(topic="CHANGE_STATUS_CONTEXT")
	public void handleSelection(String topic, StatusSelectionEvent event) {
		try {
			selectionContext = event;
			populate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@EventTopicSubscriber(topic="IMAGE_RELOADED")
	public void handleTargetChange(String topic, ID id) {
		try {
			populate();
		} catch (Exception t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * A three-by-three form whose centre cell (2,2) grows in both directions. populate always
	 * places either the overlay or the tab pane in that cell.
	 */
	private void initComponents() {
		tabbedPane = new JideTabbedPane();

		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
				"5dlu, default:grow, 5dlu",
				"10px, fill:default:grow, 5dlu"));

		//======== tabbedPane ========
		{
			tabbedPane.setName("tabbedPane");
		}
		add(tabbedPane, cc.xy(2, 2));
	}
}
