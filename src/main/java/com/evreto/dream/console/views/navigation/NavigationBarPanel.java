/*
 * Builds and drives the console's top navigation bar: back, home and forward history buttons,
 * category buttons that open popup menus of perspectives, a centre title, a device selector, a
 * freeze toggle and an alarm-log button. Every menu item ends in a call on the shared navigator, a
 * dialog or an action, so the panel itself keeps no selection state beyond its widgets. Event-bus
 * topics arrive at the annotated handler methods, which re-read the current device and perspective
 * from Context and repaint text, icons, colours and enablement. The navigator, images and i18n
 * fields start from Context, and prepare() or a locale change swaps them for container beans. The
 * constructor must create the widgets before icons and labels are applied, and prepare() is meant
 * to run once the device context is available.
 */
package com.evreto.dream.console.views.navigation;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.CallSupportAction;
import com.evreto.dream.console.actions.CheckAndUpdateAction;
import com.evreto.dream.console.actions.DeleteTargetDataAction;
import com.evreto.dream.console.actions.ForceFieldValueAction;
import com.evreto.dream.console.actions.GenerateAcumulationsAction;
import com.evreto.dream.console.actions.GenerateIrrigationLogAction;
import com.evreto.dream.console.actions.GenerateObservationsAction;
import com.evreto.dream.console.actions.ImpersonateAction;
import com.evreto.dream.console.actions.ImportObservationsAction;
import com.evreto.dream.console.actions.PreloadTargetAction;
import com.evreto.dream.console.actions.ReloadLocalizerAction;
import com.evreto.dream.console.actions.ScreenCaptureAction;
import com.evreto.dream.console.client.ConnectProfile;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.commands.FreezeCommand;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.QueryForm;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.LifecycleEvent;
import com.evreto.dream.console.prefs.AnalysisPreferencesDialog;
import com.evreto.dream.console.prefs.AppPreferencesDialog;
import com.evreto.dream.console.prefs.DevicePreferencesDialog;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Menus;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.dream.imagemaker.ImageMaker;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.ProgressEvent;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class NavigationBarPanel extends JPanel {

	/**
	 * Used only by checkAndEnableUpdateOption to log the user's answer about enabling update
	 * checks.
	 */
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Every menu item and the history buttons go through this navigator; prepare() and
	 * setNavigator replace it, and the back and forward buttons read canGoBack and canGoForward
	 * from whichever instance is current.
	 */
	private Navigator navigator = Context.getNavigator();
	/**
	 * Supplies every icon on the bar and in the popups; icons resolved earlier keep their old
	 * source when prepare() or setImages swaps this field.
	 */
	private Images images = Context.getImages();
	/**
	 * Replaced on each CHANGE_LOCALE event, so menus built afterwards pick up the new language,
	 * while texts already set stay until initComponentsI18n runs again.
	 */
	private Localizer i18n = Context.getLocalizer();


	/**
	 * Registers the annotated handlers, creates and lays out all widgets, then applies icons and
	 * the label preference; initIcons and showHideLabels dereference the button fields, which stay
	 * null until initComponents has run.
	 */
	public NavigationBarPanel() {
		// Scans this object for the EventTopicSubscriber and EventTopicPatternSubscriber
		// annotations and subscribes the matching methods to the bus.
		AnnotationProcessor.process(this);
		initComponents();
		initIcons();
		showHideLabels();
	}

	/**
	 * Re-resolves the navigator and images from the bean container, then refreshes the freeze,
	 * device, title and alarm widgets for whatever device Context currently holds.
	 */
	public void prepare() {
		navigator = Context.getBean(Navigator.class);
		images = Context.getBean(Images.class);

		updateDeviceStates();
		// The selector is hidden only when exactly one device ID exists, since there is nothing to
		// choose; with zero IDs it stays visible so a click can offer preloading or a warning.
		deviceButton.setVisible(Context.getDeviceIDs().size() != 1);
	}

	/**
	 * Swaps the icon source; a later prepare() overwrites it with the container bean.
	 */
	public void setImages(Images images) {
		this.images = images;
	}

	/**
	 * Swaps the navigator; a later prepare() overwrites it with the container bean.
	 */
	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
	}
	
	@EventTopicSubscriber(topic="CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale data) {
		i18n = Context.getBean(Localizer.class);
		initComponentsI18n();
		updateTitle();
		showHideLabels();
	}

	/**
	 * Resets the title to an empty gray label first, so when no perspective or no device exists
	 * the title stays blank. Outside home it shows the perspective's translated name cut to 24
	 * characters by abbreviate, for example a 30-character name becomes its first 21 characters
	 * plus "...".
	 */
	private void updateTitle() {
		title.setText("");
		title.setForeground(Color.GRAY);

		Perspective perspective = Context.getApplication().getCurrentPerspective();
		Dream device = Context.getDevice();
		if(perspective == null || device == null) {
			return;
		}
		if(!perspective.isHome()) {
			title.setText(StringUtils.abbreviate(i18n.denum(perspective), 24));
			return;
		}
		// On the home perspective the final text is either the device's translated irrigation
		// state or the offline event text; the device name written just below is replaced in both
		// branches.
		Color color = Color.GRAY;
		title.setText(StringUtils.abbreviate(device.getName(), 24));
		if(device.isOnline()) {
			SimpleState state = device.getIrrigationState();
			// A problem state paints the title red, the IRRIGATING state blue, and any other state
			// gray; an offline device keeps the gray set above.
			color = state.isProblem() ? Color.RED : (state.equals(SimpleState.IRRIGATING) ? Color.BLUE:Color.GRAY);
			title.setText(i18n.getState(state));
		} else {
			title.setText(i18n.denum(SystemEventType.TARGET_OFFLINE));
		}
		title.setForeground(color);
	}

	/**
	 * Falls back to the bundle's generic selector label when no device is loaded, so the button
	 * never shows a stale name.
	 */
	private void updateDeviceButton() {
		Device device = Context.getDevice();
		if(device == null) {
			deviceButton.setText(i18n.getString("NavigationBarPanel.deviceButton.text"));
			return;
		}
		deviceButton.setText(device.getName());
	}

	

	@EventTopicSubscriber(topic="INITIALIZATION")
	public void handleProgress(String topic, ProgressEvent data) {
		if(data != null && data.getWorked() == 100) {
			deviceButton.setVisible(Context.getDeviceIDs().size() != 1);
		}
	}
	
	@EventTopicSubscriber(topic="TARGET_UPDATE")
	public void handleTargetUpdate(String topic, Object data) {
		updateDeviceButton();
		updateTitle();
	}
	
	@EventTopicSubscriber(topic="PREFERENCES_CHANGED")
	public void handlePreferencesChange(String topic, Object data) {
		updateDeviceButton();
		showHideLabels();
	}
	
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID data) {
		deviceButton.setVisible(Context.getDeviceIDs().size() != 1);
		if(data == null) {
			deviceButton.setText(i18n.getString("NavigationBarPanel.deviceButton.text"));
			navigator.home();
			title.setText("");
			freezeButton.setVisible(false);
			showAlarm(false);
		} else {
			boolean online = Helper.isTargetOnline();
			// For an offline target the navigation history is reset, so back and forward are
			// disabled to match the emptied history.
			if(!online) {
				navigator.reset();
				forwardButton.setEnabled(false);
				backButton.setEnabled(false);
			}
			updateDeviceStates();
			updateTitle();
		}
	}
	
	@EventTopicSubscriber(topic="TARGET_CONNECTION")
	public void handleConnectivity(String topic, ConnectivityEvent data) {
		// Connectivity events for other targets are ignored; for the current one the history is
		// reset and the device icon is fetched again, as getIconFor is given the target ID.
		ID did = Context.getCurrentTarget();
		if(!data.isFor(did)) {
			return;
		}
		navigator.reset();
		forwardButton.setEnabled(false);
		backButton.setEnabled(false);
		deviceButton.setIcon(images.getIconFor(did, 32));
	}
	
	@EventTopicSubscriber(topic="CHANGE_PERSPECTIVE")
	public void perspectiveChanged(String topic, Perspective data) {
		forwardButton.setEnabled(navigator.canGoForward());
		backButton.setEnabled(navigator.canGoBack());
		
		highlightButtons(data);
		updateTitle();

		// Returning home with no target selected restores the generic selector text that a
		// previous device name may have replaced.
		if(data.isHome()) {
			if(Context.getCurrentTarget() == null) {
				deviceButton.setText(i18n.getString("NavigationBarPanel.deviceButton.text"));
			}
		}
	}
	
	
	@EventTopicPatternSubscriber(topicPattern="DEVICES|TARGET_CONNECTION")
	public void handleTargetStateUpdates(String topic, Object data) {
		updateDeviceStates();
	}
	
	@EventTopicPatternSubscriber(topicPattern="USER_CHANGED|CHANGE_CONTEXT_PROJECTS")
	public void handleUser(String topic, Object event) {
		deviceButton.setVisible(Context.getApplication().getUserContext().getAllTargetsIds().size() != 1);
	}
	
	/**
	 * The frozen flag comes from the device's DEVICE_FROZEN alarm and picks the text, tooltip and
	 * icon variants together. Title and alarm bell are refreshed even when no device is loaded.
	 */
	private void updateDeviceStates() {
		Dream device = Context.getDevice();
		if(device != null) {
			boolean frozen = device.isAlarm(AlarmType.DEVICE_FROZEN);
			boolean online = device.isOnline();
			
			freezeButton.setText(frozen ? i18n.getString("NavigationBarPanel.freezeButton.text2") : i18n.getString("NavigationBarPanel.freezeButton.text"));
			freezeButton.setToolTipText(frozen ? i18n.getString("NavigationBarPanel.freezeButton.toolTipText2") : i18n.getString("NavigationBarPanel.freezeButton.toolTipText"));
			// Clicking requires the device to be online, the context to be operable and the target
			// to carry no restrictions; a restricted target also hides the button entirely.
			freezeButton.setEnabled(online && Context.isOperable() && !Context.hasRestrictions(Context.getCurrentTarget()));
			freezeButton.setVisible(!Context.hasRestrictions(Context.getCurrentTarget()));
			// The icon swaps with the frozen flag in step with the text and tooltip chosen above.
			freezeButton.setIcon(images.getIcon(frozen ? "/fonts/fa-play-circle-o.16.90.90.90" : "/fonts/fa-snowflake-o.16.90.90.90", 24));

			// The selector shows the device's name and its 32-pixel device icon once a device
			// exists.
			deviceButton.setText(device.getName());
			deviceButton.setIcon(images.getIconFor(device, 32));
		}
		updateTitle();
		showAlarm(Helper.hasAlarms());
	}

	/**
	 * Switches the alarm-log button between the filled and outline bell; with no device loaded the
	 * icon is left as it was.
	 */
	private void showAlarm(boolean show) {
		Dream device = Context.getDevice();
		if(device == null) {
			return;
		}

		if(show) {
			Icon icon = images.getIcon("/fonts/fa-bell.16.255.0.0", 20);
			// When a rain-delay alarm is among the active alarms, the bell is requested with extra
			// arguments to getIcon, giving that case its own variant.
			if(device.isAlarm(AlarmType.RAIN_DELAY)) {
				icon = images.getIcon("/fonts/fa-bell.16.255.0.0", 20, 0, 0, 255);
			}
			alarmlogButton.setIcon(icon);
		} else {
			alarmlogButton.setIcon(images.getIcon("/fonts/fa-bell-o.16.90.90.90", 20));
		}
	}

	/**
	 * Builds a fresh monitoring popup on each click and only when a device is loaded. Items whose
	 * perspective cannot work offline are disabled while the device is offline; the weather entry
	 * appears only when that perspective is enabled, and dashboard entries are appended at the
	 * end.
	 */
	private void monitoringButtonActionPerformed(ActionEvent e) {
		Device device = Context.getDevice();
		if(device == null) {
			return;
		}

		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;

		item = new JMenuItem(i18n.denum(Perspective.STATUS));
		item.setIcon(images.getIcon("/fonts/fa-flag-checkered.16.90.90.90"));
		item.addActionListener(event->{ navigator.navigate(Perspective.STATUS); });
		menu.add(item);

		item = new JMenuItem(i18n.denum(Perspective.ACCUMULATIONS));
		item.setIcon(images.getIcon("/fonts/ion4-ios-flask.16.90.90.90"));
		item.addActionListener(event->{ navigator.navigate(Perspective.ACCUMULATIONS); });
		// Enabled when the device is online or the perspective declares it can work offline; the
		// same rule gates most items in the other menus.
		item.setEnabled(device.isOnline() || Perspective.ACCUMULATIONS.canWorkOffline());
		menu.add(item);

		item = new JMenuItem(i18n.denum(Perspective.IO));
		item.setIcon(images.getIcon("/fonts/ion4-ios-git-compare.16.90.90.90"));
		item.addActionListener(event->{ navigator.navigate(Perspective.IO); });
		menu.add(item);

		item = new JMenuItem(i18n.denum(Perspective.MYDEVICES));
		item.setIcon(images.getIcon("/fonts/fa-hdd-o.16.90.90.90"));
		item.addActionListener(event->{ navigator.navigate(Perspective.MYDEVICES); });
		menu.add(item);

		item = new JMenuItem(i18n.denum(Perspective.MAP));
		item.setIcon(images.getIcon("/fonts/fa-map-marker.16.90.90.90"));
		item.addActionListener(event->{ navigator.navigate(Perspective.MAP); });
		menu.add(item);

		if(Helper.isPerspectiveEnabled(Perspective.WEATHER)) {
			item = new JMenuItem(i18n.denum(Perspective.WEATHER));
			item.setIcon(images.getIcon("/fonts/ion4-ios-partly-sunny.16.90.90.90"));
			item.addActionListener(event->{ navigator.navigate(Perspective.WEATHER); });
			item.setEnabled(device.isOnline() || Perspective.WEATHER.canWorkOffline());
			menu.add(item);
		}

		Menus.appendDashboardsMenu(menu);

		// Centres the popup under the button: a button 80 wide and a menu 200 wide give a shift of
		// -60, so the menu starts 60 pixels left of the button. The y value adds the button's
		// height to its parent-relative y, which is 5 below the spacer row, minus 4, placing the
		// menu just under the button.
		int shift = (monitoringButton.getWidth()-menu.getPreferredSize().width)/2;
		menu.show(monitoringButton, shift, monitoringButton.getLocation().y+monitoringButton.getHeight() - 4);
	}

	/**
	 * Builds the planning popup when a device exists: irrigation first, then optional feature
	 * perspectives, then libraries, then condition, alarm, water-source and flushing entries, then
	 * rain, frost and radiation. Each optional entry depends on Helper.isPerspectiveEnabled.
	 */
	private void planningButtonActionPerformed(ActionEvent e) {
		Device device = Context.getDevice();
		if(device == null) {
			return;
		}

		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		item = new JMenuItem(i18n.denum(Perspective.IRRIGATION));
		item.setIcon(images.getIconFor(Perspective.IRRIGATION, 16));
		item.addActionListener(event->{ navigator.navigate(Perspective.IRRIGATION); });
		item.setEnabled(device.isOnline() || Perspective.IRRIGATION.canWorkOffline());
		menu.add(item);

		menu.addSeparator();

		if(Helper.isPerspectiveEnabled(Perspective.VIRTUAL_WM)) {
			item = new JMenuItem(i18n.denum(Perspective.VIRTUAL_WM));
			item.setIcon(images.getIconFor(Perspective.VIRTUAL_WM, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.VIRTUAL_WM); });
			item.setEnabled(device.isOnline() || Perspective.VIRTUAL_WM.canWorkOffline());
			menu.add(item);
		}

		if(Helper.isPerspectiveEnabled(Perspective.EVAPORATION)) {
			item = new JMenuItem(i18n.denum(Perspective.EVAPORATION));
			item.setIcon(images.getIconFor(Perspective.EVAPORATION, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.EVAPORATION); });
			item.setEnabled(device.isOnline() || Perspective.EVAPORATION.canWorkOffline());
			menu.add(item);
		}

		if(Helper.isPerspectiveEnabled(Perspective.SATELLITES)) {
			item = new JMenuItem(i18n.denum(Perspective.SATELLITES));
			item.setIcon(images.getIconFor(Perspective.SATELLITES, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.SATELLITES); });
			item.setEnabled(device.isOnline() || Perspective.SATELLITES.canWorkOffline());
			menu.add(item);
		}

		if(Helper.isPerspectiveEnabled(Perspective.GROUPS)) {
			item = new JMenuItem(i18n.denum(Perspective.GROUPS));
			item.setIcon(images.getIconFor(Perspective.GROUPS, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.GROUPS); });
			menu.add(item);
			item.setEnabled(device.isOnline() || Perspective.GROUPS.canWorkOffline());
		}

		if(Helper.isPerspectiveEnabled(Perspective.FERTLIMITS)) {
			item = new JMenuItem(i18n.denum(Perspective.FERTLIMITS));
			item.setIcon(images.getIconFor(Perspective.FERTLIMITS, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.FERTLIMITS); });
			item.setEnabled(device.isOnline() || Perspective.FERTLIMITS.canWorkOffline());
			menu.add(item);
		}

		menu.addSeparator();

		// The program library entry is added for every loaded device, with no enable check and no
		// offline check.
		item = new JMenuItem(i18n.denum(Perspective.PROGLIB));
		item.setIcon(images.getIconFor(Perspective.PROGLIB, 16));
		item.addActionListener(event->{ navigator.navigate(Perspective.PROGLIB); });
		menu.add(item);

		if(Helper.isPerspectiveEnabled(Perspective.FERTLIB)) {
			item = new JMenuItem(i18n.denum(Perspective.FERTLIB));
			item.setIcon(images.getIconFor(Perspective.FERTLIB, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.FERTLIB); });
			item.setEnabled(device.isOnline() || Perspective.FERTLIB.canWorkOffline());
			menu.add(item);
		}

		menu.addSeparator();

		if(Helper.isPerspectiveEnabled(Perspective.CONDLIB)) {
			item = new JMenuItem(i18n.denum(Perspective.CONDLIB));
			item.setIcon(images.getIconFor(Perspective.CONDLIB, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.CONDLIB); });
			item.setEnabled(device.isOnline() || Perspective.CONDLIB.canWorkOffline());
			menu.add(item);
		}

		if(Helper.isPerspectiveEnabled(Perspective.ALARMS)) {
			item = new JMenuItem(i18n.denum(Perspective.ALARMS));
			item.setIcon(images.getIconFor(Perspective.ALARMS, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.ALARMS); });
			item.setEnabled(device.isOnline() || Perspective.ALARMS.canWorkOffline());
			menu.add(item);
		}

		if(Helper.isPerspectiveEnabled(Perspective.WATERSOURCES)) {
			item = new JMenuItem(i18n.denum(Perspective.WATERSOURCES));
			item.setIcon(images.getIconFor(Perspective.WATERSOURCES, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.WATERSOURCES); });
			item.setEnabled(device.isOnline() || Perspective.WATERSOURCES.canWorkOffline());
			menu.add(item);
		}

		if(Helper.isPerspectiveEnabled(Perspective.FLUSHING)) {
			item = new JMenuItem(i18n.denum(Perspective.FLUSHING));
			item.setIcon(images.getIconFor(Perspective.FLUSHING, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.FLUSHING); });
			item.setEnabled(device.isOnline() || Perspective.FLUSHING.canWorkOffline());
			menu.add(item);
		}

		menu.addSeparator();
		// Rain delay needs both the rain feature and the RAINFROST perspective; its listener
		// stores tab index 0 before opening that perspective.
		if(Helper.isRainEnabled() && Helper.isPerspectiveEnabled(Perspective.RAINFROST)) {
			item = new JMenuItem(i18n.getString("tabs.RAIN_DELAY"));
			item.setIcon(images.getIcon("/fonts/ion4-md-rainy.16.90.90.90"));
			item.addActionListener(new RainFrostListener(0));
			item.setEnabled(device.isOnline() || Perspective.RAINFROST.canWorkOffline());
			menu.add(item);
		}
		// Frost protection opens the same RAINFROST perspective but stores tab index 1.
		if(Helper.isFrostEnabled() && Helper.isPerspectiveEnabled(Perspective.RAINFROST)) {
			item = new JMenuItem(i18n.getString("tabs.FROST_PROTECTION"));
			item.setIcon(images.getIcon("/fonts/fa-snowflake-o.16.90.90.90"));
			item.addActionListener(new RainFrostListener(1));
			item.setEnabled(device.isOnline() || Perspective.RAINFROST.canWorkOffline());
			menu.add(item);
		}
		if(Helper.isPerspectiveEnabled(Perspective.RADIATION)) {
			item = new JMenuItem(i18n.denum(Perspective.RADIATION));
			item.setIcon(images.getIconFor(Perspective.RADIATION, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.RADIATION); });
			item.setEnabled(device.isOnline() || Perspective.RADIATION.canWorkOffline());
			menu.add(item);
		}
		
		int shift = (planningButton.getWidth()-menu.getPreferredSize().width)/2;
		menu.show(planningButton, shift, planningButton.getLocation().y+planningButton.getHeight() - 4);
	}

	/**
	 * Needs a device image from Context rather than a device; without one the click does nothing.
	 * Consumption and raw data are always listed, while water balance, irrigation log and analog
	 * depend on Helper.isAnalysisEnabled; each analysis item navigates to ANALYSIS with its type
	 * as an extra argument.
	 */
	private void analysisButtonActionPerformed(ActionEvent e) {
		DeviceImage image = Context.getImage();
		if(image == null) {
			return;
		}

		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		item = new JMenuItem(i18n.denum(Perspective.EVENTLOG));
		item.setIcon(images.getIcon("/fonts/fa-navicon.16.90.90.90"));
		item.addActionListener(event->{ navigator.navigate(Perspective.EVENTLOG); });
		menu.add(item);

		item = new JMenuItem(i18n.denum(Perspective.REPORTS));
		item.setIcon(images.getIcon("/fonts/wi-humidity.16.90.90.90"));
		item.addActionListener(event->{ navigator.navigate(Perspective.REPORTS); });
		menu.add(item);

		menu.addSeparator();

		item = new JMenuItem(i18n.denum(AnalysisType.Consumption));
		item.setIcon(images.getIconFor(AnalysisType.Consumption, 16));
		item.addActionListener(event->{ navigator.navigate(Perspective.ANALYSIS, AnalysisType.Consumption); });
		menu.add(item);

		if(Helper.isAnalysisEnabled(AnalysisType.WaterBalance)) {
			item = new JMenuItem(i18n.denum(AnalysisType.WaterBalance));
			item.setIcon(images.getIconFor(AnalysisType.WaterBalance, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.ANALYSIS, AnalysisType.WaterBalance); });
			menu.add(item);
		}

		if(Helper.isAnalysisEnabled(AnalysisType.IrrigationLog)) {
			item = new JMenuItem(i18n.denum(AnalysisType.IrrigationLog));
			item.setIcon(images.getIconFor(AnalysisType.IrrigationLog, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.ANALYSIS, AnalysisType.IrrigationLog); });
			menu.add(item);
		}

		item = new JMenuItem(i18n.denum(AnalysisType.RawData));
		item.setIcon(images.getIconFor(AnalysisType.RawData, 16));
		item.addActionListener(event->{ navigator.navigate(Perspective.ANALYSIS, AnalysisType.RawData); });
		menu.add(item);

		if(Helper.isAnalysisEnabled(AnalysisType.Analog)) {
			item = new JMenuItem(i18n.denum(AnalysisType.Analog));
			item.setIcon(images.getIconFor(AnalysisType.Analog, 16));
			item.addActionListener(event->{ navigator.navigate(Perspective.ANALYSIS, AnalysisType.Analog); });
			menu.add(item);
		}

		menu.addSeparator();
		item = new JMenuItem(i18n.getString("tabs.ANALYSIS_SETTINGS"));
		item.setIcon(images.getIcon("/fonts/fa-cog.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The preferences dialog is bound to the target that is current when the item is
				// clicked, not when the menu was built.
				new AnalysisPreferencesDialog(Context.getCurrentTarget()).setVisible(true);
			}
		});
		menu.add(item);

		int shift = (analysisButton.getWidth()-menu.getPreferredSize().width)/2;
		menu.show(analysisButton, shift, analysisButton.getLocation().y+analysisButton.getHeight() - 4);
	}

	

	/**
	 * Shown only when a target ID is selected. Besides navigation items it offers device
	 * preferences and, when allowed, the image maker seeded with a snapshot of the loaded device.
	 */
	private void configurationButtonActionPerformed(ActionEvent e) {
		if(Context.getCurrentTarget() == null) {
			return;
		}

		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		item = new JMenuItem(i18n.getString("prefs.PREFERENCES"));
		item.setIcon(images.getIcon("/fonts/fa-cog.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				new DevicePreferencesDialog(Context.getCurrentTarget()).setVisible(true);
			}
		});
		menu.add(item);
		menu.addSeparator();
		item = new JMenuItem(i18n.denum(Perspective.CONSTANTS));
		item.setIcon(images.getIconFor(Perspective.CONSTANTS, 16));
		item.addActionListener(event->{ navigator.navigate(Perspective.CONSTANTS); });
		menu.add(item);
		item = new JMenuItem(i18n.denum(Perspective.DEALERS));
		item.setIcon(images.getIconFor(Perspective.DEALERS, 16));
		item.addActionListener(event->{ navigator.navigate(Perspective.DEALERS); });
		menu.add(item);
		item = new JMenuItem(i18n.denum(Perspective.DATAACQUISITION));
		item.setIcon(images.getIconFor(Perspective.DATAACQUISITION, 16));
		item.addActionListener(event->{ navigator.navigate(Perspective.DATAACQUISITION); });
		menu.add(item);
		item = new JMenuItem(i18n.denum(Perspective.SYSTEM));
		item.setIcon(images.getIconFor(Perspective.SYSTEM, 16));
		item.addActionListener(event->{ navigator.navigate(Perspective.SYSTEM); });
		menu.add(item);
		if(Context.canUseImageMaker()) {
			item = new JMenuItem(i18n.getString("menu.tools.IMAGEMAKER"));
			item.setIcon(images.getIcon("/fonts/fa-paint-brush.16.90.90.90", 16));
			item.addActionListener(event->{ 
				// Runs later on the event thread; the try-with-resources closes the stream before
				// initialize reads the file. If no device is loaded by then, the resulting
				// exception is caught and shown like any other failure.
				SwingUtilities.invokeLater(()->{
					try {
						// Hand a snapshot of the current device to the image maker
						File file = Environment.makeRandomTempFile();
						try (FileOutputStream out = new FileOutputStream(file)) {
							Context.getDevice().save(out);
						}
						ImageMaker.getInstance().initialize(file);
					} catch (Exception ex) {
						ExceptionRenderer.display(ex);
					}
				});
			});
			menu.add(item);
		}
		item = new JMenuItem(i18n.denum(Perspective.NAMES));
		item.setIcon(images.getIconFor(Perspective.NAMES, 16));
		item.addActionListener(event->{ navigator.navigate(Perspective.NAMES); });
		menu.add(item);

		item = new JMenuItem(i18n.denum(Perspective.GIS));
		item.setIcon(images.getIconFor(Perspective.GIS, 16));
		item.addActionListener(event->{ navigator.navigate(Perspective.GIS); });
		menu.add(item);

		int shift = (configurationButton.getWidth()-menu.getPreferredSize().width)/2;
		menu.show(configurationButton, shift, configurationButton.getLocation().y+configurationButton.getHeight() - 4);
	}

	/**
	 * Publishes the stored look-and-feel name on the CHANGE_LF topic, sending a fresh String copy
	 * each time.
	 */
	class LookAndFeelSelector implements ActionListener {
		private String lookandfeel;
		LookAndFeelSelector(String lf) {
			lookandfeel = lf;
		}
		@Override
		public void actionPerformed(ActionEvent arg0) {
			BusEvents.pulse(Topics.CHANGE_LF, new String(lookandfeel));
		}
	}

	/**
	 * Carries the tab index that the rain-delay item (0) or the frost item (1) writes to the
	 * preference key before navigating to RAINFROST.
	 */
	class RainFrostListener implements ActionListener {
		private int tabIndex;
		RainFrostListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}
		@Override
		public void actionPerformed(ActionEvent event) {
			// Remember which tab the rain/frost view should open on
			ClientPrefs.putProperty("RainFrostView.selectedTab", String.valueOf(tabIndex));
			navigator.navigate(Perspective.RAINFROST);
		}
	}

	/**
	 * With no targets the click preloads targets when the application allows it, otherwise shows a
	 * fixed warning. With exactly one target nothing happens, matching the hidden button; with two
	 * or more a selection dialog opens anchored to the button.
	 */
	private void deviceButtonActionPerformed(ActionEvent e) {
		Collection<ID> devices = Context.getUserContext().getAllTargetsIds();
		if(devices.isEmpty()) {
			if(Context.getApplication().canPreloadTargets()) {
				new PreloadTargetAction().execute();
			} else {
				OptionPane.showMessageDialog(deviceButton, 
						"There are no targets available for you at this moment.\n" +
						"Please make sure that administrator has assigned you some targets\n" + 
						"Or wait until your targets come online...",
						"No targets", JOptionPane.WARNING_MESSAGE);
			}
			return;
		}
		if(devices.size() == 1) {
			return;
		}
		new TargetSelectionDialog(deviceButton, devices);
	}

	private void backButtonActionPerformed(ActionEvent e) {
		// Enablement of this button is refreshed in perspectiveChanged after the navigator moves.
		navigator.back();
	}

	private void forwardButtonActionPerformed(ActionEvent e) {
		navigator.forward();
	}

	private void freezeButtonActionPerformed(ActionEvent e) {
		// Disables the toggle while the command runs so a second click cannot send a duplicate;
		// both listener callbacks re-enable it. The requested state is the opposite of the current
		// DEVICE_FROZEN alarm, so a frozen device receives an unfreeze.
		Dream device = Context.getDevice();
		if(device == null) {
			return;
		}
		freezeButton.setEnabled(false);

		boolean freeze = !device.isAlarm(AlarmType.DEVICE_FROZEN);
		new FreezeCommand(device.getId(), freeze, freezeButton, new CommandListenerAdapter() {

			@Override
			public void commandHandled() {
				freezeButton.setEnabled(true);
			}

			@Override
			public void commandFailed(Exception exc) {
				freezeButton.setEnabled(true);
				ExceptionRenderer.display(exc);
			}
		}).execute();
	}
	
	/**
	 * Builds the tools popup on every click, so each condition below is checked afresh: developer
	 * tools need a loaded device and a developer context, target tools need an unrestricted
	 * device, and impersonation, preloading and the profile submenu each depend on their own flag.
	 */
	private void toolsButtonActionPerformed(ActionEvent e) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;

		item = new JMenuItem(i18n.getString("prefs.PREFERENCES.APP"));
		item.setIcon(images.getIcon("/fonts/fa-laptop.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Defers opening the application preferences dialog until the current menu event
				// has finished.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						new AppPreferencesDialog().setVisible(true);
					}
				});
			}
		});
		menu.add(item);

		menu.addSeparator();

		item = new JMenuItem(i18n.getString("menu.tools.SNAPSHOT"));
		item.setIcon(images.getIcon("/fonts/fa-picture-o.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The capture rectangle starts at the origin and spans the default screen's full
				// size.
				Rectangle rect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
				new ScreenCaptureAction(rect).execute();
			}
		});
		menu.add(item);
		item = new JMenuItem(i18n.getString("menu.tools.SUPPORT"));
		item.setIcon(images.getIcon("/fonts/fa-bullhorn.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				CallSupportAction.userFeedback();
			}
		});
		menu.add(item);
		item = new JMenuItem(i18n.getString("menu.tools.CHECK_UPDATES"));
		item.setIcon(images.getImage("/fonts/fa-bar-chart.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The update option is checked first; declining throws IllegalStateException,
				// which is shown with the not-eligible message, while any other failure is shown
				// as is. The exception thrown there carries no message.
				try {
					checkAndEnableUpdateOption();
					new CheckAndUpdateAction(new Runnable() {

						@Override
						public void run() {
							Dialogs.ack("msg.updates.OK");
						}
					}).execute();
				} catch (IllegalStateException e) {
					ExceptionRenderer.displaySimple(
							i18n.getString("msg.updates.NOTALEGABLE"), e.getMessage());
				} catch (Exception e) {
					ExceptionRenderer.displaySimple(e);
				}
			}
		});
		menu.add(item);
		item = new JMenuItem(i18n.getString("menu.tools.RELOAD_LOCALIZATION"));
		item.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				new ReloadLocalizerAction().execute();
			}
		});
		menu.add(item);
		
		menu.addSeparator();
		if(Context.canUseImageMaker()) {
			item = new JMenuItem(i18n.getString("menu.tools.IMAGEMAKER"));
			item.setToolTipText(i18n.getString("menu.tools.IMAGEMAKER.tip"));
			item.setIcon(images.getIcon("/fonts/ion4-ios-color-wand.16.90.90.90"));
			item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Starts the image maker without a device file, unlike the configuration
						// menu's entry, which passes a snapshot.
						ImageMaker.getInstance().initialize();
					} catch (Exception e1) {
						ExceptionRenderer.display(e1);
					}
				}
			});
			menu.add(item);
		}
		
		Dream device = Context.getDevice();
		if(device != null && !Context.hasRestrictions(device.getDeviceID())) {
			JMenu tmenu = Menus.buildTargetToolsMenu(device);
			menu.add(tmenu);
		}
		
		if(device != null && Context.isDeveloperContext()) {
			JMenu dmenu = new JMenu("Developer tools");
			menu.add(dmenu);
			item = new JMenuItem(i18n.getString("menu.tools.DB_REMOVE"));
			item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					new DeleteTargetDataAction().execute();
				}
			});
			dmenu.add(item);
			item = new JMenuItem(i18n.getString("menu.tools.DB_QUERY"));
			item.setIcon(images.getIcon("/fonts/fa-search.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					QueryForm form = new QueryForm();
					form.setAlwaysOnTop(true);
					form.setVisible(true);
				}
			});
			dmenu.add(item);
			dmenu.addSeparator();
			item = new JMenuItem(i18n.getString("menu.tools.GEN_OBS"));
			item.setIcon(images.getIcon("/fonts/fa-database.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					new GenerateObservationsAction().execute();
				}
			});
			dmenu.add(item);
			item = new JMenuItem(i18n.getString("menu.tools.GEN_ACCS"));
			item.setIcon(images.getIcon("/fonts/ion4-ios-flask.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					new GenerateAcumulationsAction().execute();
				}
			});
			dmenu.add(item);
			// The irrigation-log generator is offered only when the server compatibility check
			// passes.
			if(Context.getApplication().checkServerCompatibility()) {
				item = new JMenuItem(i18n.getString("menu.tools.GEN_PLOG"));
				item.setIcon(images.getIcon("/fonts/fa-tint.16.90.90.90"));
				item.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						new GenerateIrrigationLogAction().execute();
					}
				});
				dmenu.add(item);
			}
			item = new JMenuItem(i18n.getString("menu.tools.DB_IMPORT"));
			item.setIcon(images.getIcon("/fonts/fa-download.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					new ImportObservationsAction().execute();
				}
			});
			dmenu.add(item);
			dmenu.addSeparator();
			item = new JMenuItem(i18n.denum(Perspective.TELNET));
			item.setIcon(images.getIconFor(Perspective.TELNET, 16));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					navigator.navigate(Perspective.TELNET);
				}
			});
			dmenu.add(item);
			item = new JMenuItem(i18n.denum(Perspective.FIELDS));
			item.setIcon(images.getIcon("/fonts/fa-bug.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					navigator.navigate(Perspective.FIELDS);
				}
			});
			dmenu.add(item);
			item = new JMenuItem(i18n.denum(Perspective.LOG));
			item.setIcon(images.getIcon("/fonts/fa-navicon.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					navigator.navigate(Perspective.LOG);
				}
			});
			dmenu.add(item);
			item = new JMenuItem("Force field value");
			item.setIcon(images.getIcon("/fonts/ion4-ios-color-wand.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					new ForceFieldValueAction().execute();
				}
			});
			dmenu.add(item);
			menu.add(dmenu);
		}

		if(Context.getApplication().canImpersonate()) {
			menu.addSeparator();
			item = new JMenuItem(i18n.getString("menu.tools.IMPERSONATE"));
			item.setIcon(images.getIcon("/fonts/fa-user-circle-o.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// The tools button is handed to the action as its anchor component.
					new ImpersonateAction(toolsButton).execute();
				}
			});
			menu.add(item);
		}
		if(Context.getApplication().canPreloadTargets()) {
			item = new JMenuItem(i18n.getString("menu.tools.PRELOAD_TARGET"));
			item.setIcon(images.getIconFor(DeviceType.DREAM, 16, true));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					new PreloadTargetAction().execute();
				}
			});
			menu.add(item);
		}
		
		menu.addSeparator();
		// The profile submenu appears only when more than one connection profile is stored.
		if(ConnectProfile.list().size() > 1) {
			JMenu tmenu = Menus.buildToolsMenu();
			menu.add(tmenu);
		}
		item = new JMenuItem(i18n.getString("menu.tools.LOGOUT"));
		item.setIcon(images.getIcon("/fonts/fa-arrow-left.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Logout only publishes the lifecycle event; this panel does not tear anything
				// down itself.
				BusEvents.pulse(LifecycleEvent.LOGOUT);
			}
		});
		menu.add(item);

		int shift = (toolsButton.getWidth()-menu.getPreferredSize().width)/2;
		menu.show(toolsButton, shift, toolsButton.getLocation().y+toolsButton.getHeight() - 4);
	}
	
	/**
	 * Returns at once when update checks are enabled, which is also the default when the
	 * preference is unset. Otherwise the user is asked; a refusal throws IllegalStateException for
	 * the caller to report, and consent stores true so the next call returns immediately.
	 */
	private void checkAndEnableUpdateOption() throws Exception {
		if(ClientPrefs.getBoolean(ClientPrefs.CHECK_UPDATES, true)) {
			return;
		}
		log.info("asking user to enable 'Check for updates' option");
		if(!Dialogs.confirm31(Context.getMainWindow(), "msg.updates.ENABLE_CHECK_OPTION", JOptionPane.WARNING_MESSAGE)) {
			log.info("'Check for updates' option left disabled by user");
			// tells the caller that the user declined to enable update checks
			throw new IllegalStateException();
		}
		log.info("'Check for updates' option enabled by user");
		ClientPrefs.putBoolean(ClientPrefs.CHECK_UPDATES, true);
	}

	private void homeButtonActionPerformed(ActionEvent e) {
		navigator.home();
	}

	/**
	 * Right clicks open the dashboards menu placed like the other popups; a right click does not
	 * fire the button's action, so it does not also navigate home.
	 */
	private void homeButtonMouseClicked(MouseEvent e) {
		if(Helper.isRightClick(e)) {
			JPopupMenu menu = Menus.buildDashboardsMenu();

			int shift = (homeButton.getWidth()-menu.getPreferredSize().width)/2;
			menu.show(homeButton, shift, homeButton.getLocation().y+homeButton.getHeight() - 4);
		}
	}

	/**
	 * Without a loaded device the alarm log has nothing to show, so the click is ignored.
	 */
	private void alarmlogButtonActionPerformed(ActionEvent e) {
		if(Context.getDevice() == null) {
			return;
		}
		navigator.navigate(Perspective.ALARMLOG);
	}
	
	/**
	 * Resets the six navigation buttons to the device button's background, used as the neutral
	 * colour, then tints the single group that owns the perspective. DASHBOARD tints home or
	 * monitoring depending on whether the home dashboard is active; unlisted perspectives, such as
	 * DATAACQUISITION or GIS, hit default and leave every button neutral.
	 */
	public void highlightButtons(Perspective perspective) {
		Color normal = deviceButton.getBackground();
		homeButton.setBackground(normal);
		monitoringButton.setBackground(normal);
		planningButton.setBackground(normal);
		analysisButton.setBackground(normal);
		configurationButton.setBackground(normal);
		toolsButton.setBackground(normal);
		
		switch (perspective) {
		case WELCOME:
			homeButton.setBackground(Colors.B_GREEN2);
			break;
		case DASHBOARD:
			if(Context.getDashboardManager().isHomeActive()) {
				homeButton.setBackground(Colors.B_GREEN2);
			} else {
				monitoringButton.setBackground(Colors.B_GREEN2);
			}
			break;
		case STATUS:
		case ACCUMULATIONS:
		case IO:
		case MYDEVICES:
		case MAP:
		case ALARMLOG:
		case WEATHER:
			monitoringButton.setBackground(Colors.B_GREEN2);
			break;
		case IRRIGATION:
		case EVAPORATION:
		case GROUPS:
		case WATERSOURCES:
		case VIRTUAL_WM:
		case SATELLITES:
		case FERTLIMITS:
		case ALARMS:
		case CONDLIB:
		case FERTLIB:
		case PROGLIB:
		case FLUSHING:
		case RAINFROST:
			planningButton.setBackground(Colors.B_GREEN2);
			break;
		case EVENTLOG:
		case REPORTS:
		case ANALYSIS:
			analysisButton.setBackground(Colors.B_GREEN2);
			break;
		case CONSTANTS:
		case DEALERS:
		case SYSTEM:
		case USERS:
		case NAMES:
			configurationButton.setBackground(Colors.B_GREEN2);
			break;
		case LOG:
		case TELNET:
		case FIELDS:
			toolsButton.setBackground(Colors.B_GREEN2);
			break;
		default:
			break;
		}
	}

	/**
	 * Blanks or restores the labels of the four category buttons and the freeze toggle according
	 * to the preference, which defaults to showing them; the tools, history, device and alarm
	 * buttons are not touched.
	 */
	private void showHideLabels() {
		ResourceBundle bundle = i18n.getBundle();
		boolean show = ClientPrefs.getBoolean(ClientPrefs.SHOW_TOOLBAR_LABELS, true);
		monitoringButton.setText(show ? bundle.getString("NavigationBarPanel.monitoringButton.text") : "");
		planningButton.setText(show ? bundle.getString("NavigationBarPanel.planningButton.text") : "");
		analysisButton.setText(show ? bundle.getString("NavigationBarPanel.analysisButton.text") : "");
		configurationButton.setText(show ? bundle.getString("NavigationBarPanel.configurationButton.text") : "");
		freezeButton.setText(show ? bundle.getString("NavigationBarPanel.freezeButton.text") : "");
	}

	/**
	 * Each icon-bearing button gets matching enabled and disabled images from the same key at 24
	 * pixels; the device button starts with a fixed image until updateDeviceStates supplies the
	 * device's own.
	 */
	private void initIcons() {
		homeButton.setIcon(images.getIcon("/fonts/fa-home.16.90.90.90", 24));
        homeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-home.16.90.90.90", 24));
        backButton.setIcon(images.getIcon("/fonts/fa-arrow-left.16.90.90.90", 24));
        backButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-arrow-left.16.90.90.90", 24));
        forwardButton.setIcon(images.getIcon("/fonts/fa-arrow-right.16.90.90.90", 24));
        forwardButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-arrow-right.16.90.90.90", 24));
        monitoringButton.setIcon(images.getIcon("/fonts/fa-desktop.16.90.90.90", 24));
        monitoringButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-desktop.16.90.90.90", 24));
        planningButton.setIcon(images.getIcon("/fonts/fa-calendar.16.90.90.90", 24));
        planningButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-calendar.16.90.90.90", 24));
        analysisButton.setIcon(images.getIcon("/fonts/fa-area-chart.16.90.90.90", 24));
        analysisButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-area-chart.16.90.90.90", 24));
        configurationButton.setIcon(images.getIcon("/fonts/fa-gears.16.90.90.90", 24));
        configurationButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-gears.16.90.90.90", 24));
        toolsButton.setIcon(images.getIcon("/fonts/ion4-ios-construct.16.90.90.90", 24));
        toolsButton.setDisabledIcon(images.getDisabledIcon("/fonts/ion4-ios-construct.16.90.90.90", 24));
    	freezeButton.setIcon(images.getIcon("/fonts/fa-pause-circle-o.16.90.90.90", 24));
    	freezeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-pause-circle-o.16.90.90.90", 24));
        deviceButton.setIcon(images.getIcon("/icons/dream-32.png"));
	}


	/**
	 * Creates every widget, then lays them out on a one-row form. The 17 columns are: a 5px
	 * margin, three 50px history columns (2 to 4), a 5px gap, five category columns (6 to 10), a
	 * 2px gap, the growing title column 12, the device column 13, a 2px gap, freeze at 15, alarm
	 * at 16 and a final 5px margin; row 1 is a 5px spacer.
	 */
	private void initComponents() {
		
		backButton = new JButton();
		homeButton = new JButton();
		forwardButton = new JButton();
		monitoringButton = new JButton();
		planningButton = new JButton();
		analysisButton = new JButton();
		configurationButton = new JButton();
		toolsButton = new JButton();
		panel1 = new JPanel();
		title = new JLabel();
		deviceButton = new JButton();
		freezeButton = new JButton();
		alarmlogButton = new JButton();

		CellConstraints cc = new CellConstraints();

		setBorder(null);
		setLayout(new FormLayout("5px, 3*(50px), 5px, 5*(default), 2px, default:grow, pref, 2px, default, 60px, 5px", "5px, fill:default"));

		// Icons are cleared here and assigned by initIcons after this method returns.
		backButton.setIcon(null);
		backButton.setFont(new Font("Corbel", Font.BOLD, 16));
		// History buttons start disabled until perspectiveChanged reads the navigator's back and
		// forward state.
		backButton.setEnabled(false);
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				backButtonActionPerformed(e);
			}
		});
		add(backButton, cc.xy(2, 2));

		homeButton.setIcon(null);
		homeButton.setFont(new Font("Corbel", Font.BOLD, 16));
		homeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				homeButtonActionPerformed(e);
			}
		});
		homeButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				homeButtonMouseClicked(e);
			}
		});
		add(homeButton, cc.xy(3, 2));

		forwardButton.setIcon(null);
		forwardButton.setFont(new Font("Corbel", Font.BOLD, 16));
		forwardButton.setEnabled(false);
		forwardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forwardButtonActionPerformed(e);
			}
		});
		add(forwardButton, cc.xy(4, 2));

		monitoringButton.setIcon(null);
		monitoringButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		monitoringButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				monitoringButtonActionPerformed(e);
			}
		});
		add(monitoringButton, cc.xy(6, 2));

		planningButton.setIcon(null);
		planningButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		planningButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				planningButtonActionPerformed(e);
			}
		});
		add(planningButton, cc.xy(7, 2));

		analysisButton.setIcon(null);
		analysisButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		analysisButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				analysisButtonActionPerformed(e);
			}
		});
		add(analysisButton, cc.xy(8, 2));

		configurationButton.setIcon(null);
		configurationButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		configurationButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configurationButtonActionPerformed(e);
			}
		});
		add(configurationButton, cc.xy(9, 2));

		toolsButton.setIcon(null);
		toolsButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		toolsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toolsButtonActionPerformed(e);
			}
		});
		add(toolsButton, cc.xy(10, 2));

		panel1.setLayout(new FormLayout("default:grow", "default"));

		title.setFont(new Font("Dialog", Font.BOLD, 22));
		title.setForeground(Color.darkGray);
		title.setIcon(null);
		title.setIconTextGap(10);
		title.setHorizontalAlignment(SwingConstants.CENTER);
		// Placeholder text that updateTitle replaces on the first target or perspective event.
		title.setText("Title");
		panel1.add(title, cc.xy(1, 1));
		// The title sits in its own panel in the growing column, so the centred label takes all
		// spare width between the menus and the device button.
		add(panel1, cc.xy(12, 2));

		deviceButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		deviceButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deviceButtonActionPerformed(e);
			}
		});
		add(deviceButton, cc.xy(13, 2));

		freezeButton.setIcon(null);
		freezeButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		freezeButton.setEnabled(false);
		freezeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				freezeButtonActionPerformed(e);
			}
		});
		// Unlike the other buttons, the freeze toggle is stretched to the row's full height.
		add(freezeButton, cc.xy(15, 2, CellConstraints.DEFAULT, CellConstraints.FILL));

		alarmlogButton.setIcon(null);
		alarmlogButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		alarmlogButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alarmlogButtonActionPerformed(e);
			}
		});
		add(alarmlogButton, cc.xy(16, 2));

		// Texts and tooltips come last, once every widget exists; the constructor then lets
		// showHideLabels blank labels if the preference says so.
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		// ResourceBundle.getString throws MissingResourceException for an absent key, so every key
		// used here must exist in each bundle.
		ResourceBundle bundle = i18n.getBundle();

		backButton.setToolTipText(bundle.getString("NavigationBarPanel.backButton.toolTipText"));
		homeButton.setToolTipText(bundle.getString("NavigationBarPanel.homeButton.toolTipText"));
		forwardButton.setToolTipText(bundle.getString("NavigationBarPanel.forwardButton.toolTipText"));
		monitoringButton.setToolTipText(bundle.getString("NavigationBarPanel.monitoringButton.toolTipText"));
		monitoringButton.setText(bundle.getString("NavigationBarPanel.monitoringButton.text"));
		planningButton.setToolTipText(bundle.getString("NavigationBarPanel.planningButton.toolTipText"));
		planningButton.setText(bundle.getString("NavigationBarPanel.planningButton.text"));
		analysisButton.setToolTipText(bundle.getString("NavigationBarPanel.analysisButton.toolTipText"));
		analysisButton.setText(bundle.getString("NavigationBarPanel.analysisButton.text"));
		configurationButton.setToolTipText(bundle.getString("NavigationBarPanel.configurationButton.toolTipText"));
		configurationButton.setText(bundle.getString("NavigationBarPanel.configurationButton.text"));
		toolsButton.setToolTipText(bundle.getString("NavigationBarPanel.toolsButton.toolTipText"));
		deviceButton.setText(bundle.getString("NavigationBarPanel.deviceButton.text"));
		deviceButton.setToolTipText(bundle.getString("NavigationBarPanel.deviceButton.toolTipText"));
		freezeButton.setText(bundle.getString("NavigationBarPanel.freezeButton.text"));
		freezeButton.setToolTipText(bundle.getString("NavigationBarPanel.freezeButton.toolTipText"));
		alarmlogButton.setToolTipText(bundle.getString("NavigationBarPanel.alarmlogButton.toolTipText"));
	}

	/**
	 * The widget fields are assigned only in initComponents and stay null until the constructor
	 * reaches it.
	 */
	private JButton backButton;
	private JButton homeButton;
	private JButton forwardButton;
	private JButton monitoringButton;
	private JButton planningButton;
	private JButton analysisButton;
	private JButton configurationButton;
	private JButton toolsButton;
	/**
	 * Container for the title label, placed in the growing layout column.
	 */
	private JPanel panel1;
	private JLabel title;
	private JButton deviceButton;
	private JButton freezeButton;
	private JButton alarmlogButton;

}
