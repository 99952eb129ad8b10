/*
 * Keeps one panel in a single growing cell, showing either the navigation view or a message view
 * depending on whether Context has a current device. The event-bus annotations subscribe its
 * handlers to topics for target changes, connectivity, preferences, dealer definitions, device
 * field updates, locale and dashboard updates. Target and connectivity events swap the shown view
 * with remove, add and updateUI. The other handlers refresh the navigation view only while it is
 * the one shown.
 */
package com.evreto.dream.console.views.navigation;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.Locale;

import javax.swing.JPanel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Home view pane showing either the navigation view or a message.
 * 
 *
 */
public class HomeView extends ConsoleView {
	
	private JPanel currentView;
	private CellConstraints cc;
	private NavigationView navigationView;
	private MessageView messageView;
	
	private static String NO_CURR_TARGET_MSG = "No controller is currently selected";
	private static String NO_TARGETS_MSG = "There are no controllers in your workspace";
	
	/**
	 * Building in the constructor creates both views before any handler uses them, and the
	 * prepared flag makes later calls no-ops.
	 */
	public HomeView() {
		prepareToDisplay();
	}
	
	public void prepareToDisplay(){
		if (prepared) {
			return;
		}
		initComponents();
		// This registers every @EventTopicSubscriber method of this instance with the event bus.
		AnnotationProcessor.process(this);
		navigationView = new NavigationView();
		messageView = new MessageView();
		cc = new CellConstraints();
		// With no current device, the message tells apart an empty device list from devices that
		// exist with none selected.
		if (Context.getDevice() == null) {
			currentView = messageView;
			if (Context.getDevices().isEmpty()) {
				messageView.setMessage(NO_TARGETS_MSG);
			} else {
				messageView.setMessage(NO_CURR_TARGET_MSG);
			}
		} else {
			currentView = navigationView;
			navigationView.prepareForDisplay();
		}
		// Every swap reuses cell (1,1) of the single-cell layout built in initComponents.
		add(currentView, cc.xy(1, 1));
		updateUI();
		prepared = true;
	}
	
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale loc){
		navigationView.handleLocaleChange();
		messageView.handleLocaleChange();
	}
	
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		ID deviceID = id;
		// A null id means the target was deselected. This shows the message and resets the
		// Navigator bean.
		if (deviceID == null) {
			// target unselected
			remove(currentView);
			currentView = messageView;
			messageView.setMessage(NO_CURR_TARGET_MSG); 
			add(currentView, cc.xy(1, 1));
			updateUI();
			Navigator navigator = Context.getBean(Navigator.class);
			navigator.reset();
			return;
		} else if (deviceID != null && currentView != navigationView) {
			// new target selected
			remove(currentView);
			// Only a newly selected target that arrives while the message is shown switches views.
			// If the navigation view is already shown, it is just rebuilt.
			currentView = navigationView;
			navigationView.prepareForDisplay();
			add(currentView, cc.xy(1, 1));
			updateUI();
			return;
		} else if (currentView == navigationView) {
			// target change or update
			navigationView.prepareForDisplay();
		}
	}
	
	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event){
		if (event == null){
			return;
		}
		ID current = Context.getCurrentTarget();
		// Any connectivity event for the current target shows and rebuilds the navigation view,
		// whether or not it was already shown.
		if (event.isFor(current)) {
			remove(currentView);
			currentView = navigationView;
			navigationView.prepareForDisplay();
			add(currentView, cc.xy(1, 1));
			updateUI();
			return;
		}
	}
	
	@EventTopicSubscriber(topic = "PREFERENCES_CHANGED")
	public void handlePreferencesChange(String topic, Object event) {
		// The refresh is skipped while the message view is shown.
		if (currentView == navigationView) { // refresh the view
			navigationView.prepareForDisplay();
		}
	}
	
	@EventTopicSubscriber(topic = "DEALER_DEF_SAVED")
	public void handleDealerChange(String topic, Object event) {
		if (currentView == navigationView) { // refresh the view
			navigationView.prepareForDisplay();
		}
	}
	
	@EventTopicSubscriber(topic = "DEVICE_FIELDS_MODEL")
	public void handleDealerUpdate(String topic, StateUpdateEvent event) {
		if (currentView != navigationView) {
			return;
		}
		// Only the listed IDD field indices trigger a rebuild, and updates to any other field are
		// ignored.
		int index = event.getFieldIndex();
		if ( // field indices that require refreshing the navigation view
				index == IDD.DREAM_FERT_LIMITS || 
				index == IDD.DREAM_CONDITIONS || 
				index == IDD.DREAM_FERT_SETS || 
				index == IDD.DREAM_RAIN_DELAY || 
				index == IDD.DREAM_FROST_PROTECTION || 
				index == IDD.DREAM_UNNAMED_GROUPS || 
				index == IDD.DREAM_NAMED_GROUPS || 
				index == IDD.DREAM_EVAPORATION_ENABLED
		) {
			navigationView.prepareForDisplay();
		}
	}
	
	@EventTopicSubscriber(topic = "DASHBOARD_UPDATES")
	public void handleDashboardUpdates(String topic, Object event) {
		// This is forwarded whichever view is currently shown.
		navigationView.handleDashboardUpdates();
	}

	private void initComponents(){
		// One growing column and one filling row hold the current view.
		setLayout(new FormLayout("default:grow", "fill:default:grow"));
	}
}
