package com.evreto.dream.console.alerts;

import com.google.common.collect.Maps;
import com.jidesoft.alert.Alert;
import com.jidesoft.animation.CustomAnimation;
import com.jidesoft.utils.PortingUtils;
import com.evreto.commons.types.DeviceAlarm;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;
import com.evreto.server.core.events.BroadcastEvent;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.util.Collection;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JDialog;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StringUtils;

/**
 * This class is reponsible of showing alert-alike (yellow box) whenever an alarm of unseen type is
 * generated.
 * 
 */
public class AlarmManager implements Initializable {
	private Logger log = Logger.getLogger(getClass());

	/**
	 * There is one alert per device id; showing it again replaces its content
	 */
	private Map<ID, Alert> alerts = Maps.newHashMap();

	public void initialize() throws DreamException {
		AnnotationProcessor.process(this);
	}

	/**
	 * Covers every alert ever created, including ones the user already hid, because entries are
	 * never removed from the map.
	 */
	public void terminate() throws DreamException {
		for (final Alert alert : alerts.values()) {
			alert.hidePopupImmediately(true);
		}
	}

	/**
	 * Show the alarm popup panel of the given device id
	 * 
	 * @param did
	 *            device id whose alarms are to be shown
	 */
	public void showAlarms(final ID did) {
		// There is at most one alert per device. A repeat alarm rebuilds the panel so it lists the
		// device's current alarms, and repacks so the popup fits the new list.
		Alert alert = alerts.get(did);
		if (alert != null) {
			alert.getContentPane().removeAll();
			alert.getContentPane().add(new AlarmPanel(alert, did));
			alert.packPopup();
			alert.showPopup(0);
			return;
		}

		alert = new Alert();
		alert.getContentPane().setLayout(new BorderLayout());
		alert.getContentPane().add(new AlarmPanel(alert, did));
		alert.setTransient(false);

		CustomAnimation animation = new CustomAnimation();
		animation.setType(0);
		animation.setEffect(201);
		animation.setSpeed(25);
		animation.setSmoothness(20);
		animation.setDirection(4);
		animation.setVisibleBounds(PortingUtils.getLocalScreenBounds());

		alert.setShowAnimation(animation);

		// Stored before showing so that later calls for the same device take the reuse branch
		// above.
		alerts.put(did, alert);
		alert.packPopup();
		alert.showPopup(0);
	}

	/**
	 * An alarm was triggered. if that alarm is unseen (i.e. not in the ignore list) then show the
	 * alarms panel of its unit (a unit might produce multiple alarms).
	 * 
	 * @param topic
	 *            topic of event
	 * @param o
	 *            event object, either a {@link DeviceAlarm} or an {@link Alarm}
	 */
	@EventTopicSubscriber(topic = "DEVICE_ALARMS")
	public void handleAlarmEvent(String topic, Object o) {
		// The popups preference defaults to enabled when unset. Checking it first means a disabled
		// preference also suppresses the sound.
		if (!ClientPrefs.getBoolean(ClientPrefs.ENABLE_POPUPS, true)) {
			return;
		}

		DeviceAlarm alarm = null;
		if (o instanceof DeviceAlarm) {
			/** a {@link DeviceAlarm} is received */
			alarm = (DeviceAlarm) o;
		} else if (o instanceof Alarm) {
			/** an {@link Alarm} model object is received */
			alarm = ((Alarm) o).toDeviceAlarm();
		} else {
			return;
		}

		/** ignore inactive alarms */
		if (!alarm.isActive()) {
			return;
		}

		/**
		 * if the alarm in the ignore list then ignore it altogether
		 */
		final Collection<Integer> ignore = ClientPrefs.getIntegers(ClientPrefs.ALARM_IGNORE_LIST);
		// The ignore list holds DREAM IDD codes. AlarmPanel.updateIgnoreList stores them with the
		// same toIDD(DeviceType.DREAM) conversion, and the two must stay in step.
		if (ignore.contains(alarm.getType().toIDD(DeviceType.DREAM))) {
			return;
		}

		// The sound plays before the modal check, so it is heard even when the popup is
		// suppressed.
		try {
			/** play the notification sound */
			playSound("/sounds/squeak.wav");

			/** if a modal dialog is displayed then an alert is not displayed */
			for (final Window w : JDialog.getWindows()) {
				// Only a visible modal JDialog suppresses the popup. Hidden or modeless windows do
				// not.
				if (w.isVisible() && w instanceof JDialog && ((JDialog) w).isModal()) {
					return;
				}
			}

			/** show the alarm panel */
			showAlarms(alarm.getDeviceID());
		} catch (Exception e) {
			// Failures are logged and not rethrown, so the event bus keeps delivering later
			// events.
			log.error(e.getMessage(), e);
		}
	}

	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Delayed events are dropped before the preference check and before any sound.
		if (event == null || event.isDelayed()) {
			return;
		}

		if (!ClientPrefs.getBoolean(ClientPrefs.ENABLE_TARGET_POPUP, true)) {
			return;
		}

		// A lost, blocked or dead target plays nudge.wav. Any other connectivity change plays
		// alarm.wav.
		playSound(event.isLost() || event.isBllocked() || event.isDead() ? "/sounds/nudge.wav"
				: "/sounds/alarm.wav");

		AlertManager.showTargetConnectivity(event);
	}

	@EventTopicSubscriber(topic = "BROADCAST_MESSAGE")
	public void handleBroadcastEvent(String topic, BroadcastEvent event) {
		if (event == null) {
			return;
		}
		playSound("/sounds/meep.wav");
		
		log.info(String.format("broadcast message: %s", event.getMessage()));
		// Only CRLF pairs become <br>. A bare LF is left unchanged.
		AlertManager.showBroadcastEvent(event.getSubject(),
				StringUtils.replace(event.getMessage(), "\r\n", "<br>"));
	}

	public synchronized void playSound(final String key) {

		if (!ClientPrefs.getBoolean(ClientPrefs.ENABLE_SOUND, true)) {
			return;
		}

		// Each call starts its own thread, so sounds can overlap. The synchronized lock covers
		// only the preference check and the thread start, not playback.
		new Thread(new Runnable() {
			// A thread is needed, otherwise sound playback will delay
			public void run() {
				try {
					final Clip clip = AudioSystem.getClip();
					clip.addLineListener(new LineListener() {
						public void update(LineEvent event) {
							if (event.getType() == LineEvent.Type.STOP) {
								clip.close();
							}
						}
					});

					ClassPathResource rc = new ClassPathResource(key);
					AudioInputStream inputStream = AudioSystem.getAudioInputStream(new BufferedInputStream(
							rc.getInputStream()));
					try {
						clip.open(inputStream);
					} finally {
						inputStream.close();
					}
					clip.start();

				} catch (Exception e) {
					// Any playback failure turns sound off in the preferences. Later calls then
					// return early until the option is turned back on.
					log.error(e.getMessage(), e);

					//turn off sound option because it doesn't work
					ClientPrefs.putProperty(ClientPrefs.ENABLE_SOUND, "false");
					log.info("Due to an exception the sound playback option is disabled");

				}
			}
		}).start();

	}

}
