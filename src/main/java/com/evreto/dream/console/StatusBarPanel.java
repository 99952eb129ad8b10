/*
 * Builds a status bar and keeps its items in step with application events. The constructor only
 * registers with the event bus; prepare must run next to create the items, and until it sets the
 * ready flag the handlers return early, so events arriving before then are dropped. Progress
 * events advance a bar, target and connectivity events rewrite the target and connection labels
 * from the current device, and user events rewrite the user label. Clicks on the user and target
 * labels, when the application permits, and on the icon button launch actions or open a tracker
 * dialog.
 */
package com.evreto.dream.console;

import com.jidesoft.status.ButtonStatusBarItem;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.MemoryStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.JideBoxLayout;
import com.evreto.commons.utils.Revision;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.dream.console.actions.ImpersonateAction;
import com.evreto.dream.console.actions.PreloadTargetAction;
import com.evreto.dream.console.client.ConnectProfile;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.tracker.TrackerDialog;
import com.evreto.dream.console.utils.Images;
import com.evreto.server.core.Device;
import com.evreto.server.core.User;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.ProgressEvent;
import com.evreto.server.core.events.StateUpdateEvent;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class StatusBarPanel extends StatusBar {

	/**
	 * Set only at the end of prepare; being volatile, that write is visible to handlers running on
	 * other threads.
	 */
	private volatile boolean						ready;
	private Images									images = Context.getImages();
	private ProgressStatusBarItem					progress;
	private LabelStatusBarItem						userLabel;
	private LabelStatusBarItem						targetLabel;
	private LabelStatusBarItem						connectionLabel;
	private TrackerDialog							tracker;

	public StatusBarPanel() {
		AnnotationProcessor.process(this);
	}

	public void prepare() {
		ConnectProfile profile = ConnectProfile.getCurrent();
		LabelStatusBarItem label = new LabelStatusBarItem("Line");
		label.setText(String.format("%s, %s, v%s, JRE %s",
				profile.getName(), profile.getHostName(),
				Revision.getRevision().toString(),
				System.getProperty("java.version")));
		label.setIcon(images.getIcon("/fonts/fa-bookmark.16.90.90.90"));
		label.setAlignment(SwingConstants.CENTER);
		add(label, JideBoxLayout.FLEXIBLE);
		progress = new ProgressStatusBarItem();
		add(progress, JideBoxLayout.FLEXIBLE);
		userLabel = new LabelStatusBarItem("Line");
		userLabel.setAlignment(SwingConstants.CENTER);
		userLabel.setIcon(images.getIcon("/fonts/ion4-ios-contact.16.90.90.90"));
		// Impersonation is wired only when the application allows it; otherwise the user label is
		// display-only.
		if (Context.getApplication().canImpersonate()) {
			userLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			userLabel.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					userLabel.setFont(targetLabel.getFont().deriveFont(Font.BOLD));
				}
				public void mouseExited(MouseEvent e) {
					userLabel.setFont(targetLabel.getFont().deriveFont(Font.PLAIN));
				}
				public void mouseClicked(MouseEvent e) {
					new ImpersonateAction(userLabel).execute();
				}
			});
		}
		add(userLabel, JideBoxLayout.FLEXIBLE);
		targetLabel = new LabelStatusBarItem("Line");
		targetLabel.setAlignment(SwingConstants.LEFT);
		targetLabel.setText("no target");
		if (Context.getApplication().canPreloadTargets()) {
			targetLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			targetLabel.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					targetLabel.setFont(targetLabel.getFont().deriveFont(Font.BOLD));
				}
				public void mouseExited(MouseEvent e) {
					targetLabel.setFont(targetLabel.getFont().deriveFont(Font.PLAIN));
				}
				public void mouseClicked(MouseEvent e) {
					new PreloadTargetAction().execute();
				}
			});
		}
		add(targetLabel, JideBoxLayout.FLEXIBLE);
		connectionLabel = new LabelStatusBarItem("Line");
		connectionLabel.setAlignment(SwingConstants.LEFT);
		add(connectionLabel, JideBoxLayout.FLEXIBLE);
		// Text is cleared so only the icon shows, in a slot with a preferred width of 30.
		ButtonStatusBarItem button = new ButtonStatusBarItem("READ-ONLY");
		button.setToolTipText("Quick object properties");
		button.setIcon(images.getIcon("/fonts/fa-bullseye.16.90.90.90"));
		button.setText("");
		button.setPreferredWidth(30);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		add(button, JideBoxLayout.FLEXIBLE);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showTracker();
			}
		});
		MemoryStatusBarItem gc = new MemoryStatusBarItem();
		add(gc, JideBoxLayout.FLEXIBLE);
		// ready turns true only after every item exists, then the two handlers are called directly
		// to fill the user and target labels for the first time.
		ready = true;
		handleUser("", "");
		handleTargetSelection("", "");
	}

	/**
	 * Creates the tracker dialog on first use and reuses that same instance on later clicks.
	 */
	public void showTracker() {
		if (tracker == null)
			tracker = new TrackerDialog((Frame) Context.getMainWindow());
		tracker.setVisible(true);
	}

	@EventTopicSubscriber(topic="INITIALIZATION")
	public void handleProgress(String topic, ProgressEvent event) {
		// A null event resets the bar to zero. Otherwise the worked amount is added to the current
		// value and capped at 100, and on a capping call the task text also becomes the default
		// status: value 90 plus worked 25 gives 115, stored as 100.
		if (!ready) return;
		if (event == null) {
			progress.setProgress(0);
			return;
		}
		int worked = progress.getProgressBar().getValue()+event.getWorked();
		progress.setProgressStatus(event.getTask());
		if (worked > 100) {
			worked = 100;
			progress.setDefaultStatus(event.getTask());
		}
		progress.setProgress(worked);
	}

	@EventTopicPatternSubscriber(topicPattern="CHANGE_TARGET|PREFERENCES_CHANGED|TARGET_UPDATE")
	public void handleTargetSelection(String topic, Object o) {
		if (!ready) return;
		// Rebuilds both labels from the current device; topic and payload are ignored, which is
		// why other handlers call this directly with placeholder arguments.
		Device device = Context.getDevice();
		if (device == null) {
			targetLabel.setText("no target");
			connectionLabel.setText("no target");
			return;
		}
		// A firewall block overrides the online state, so a blocked device that is online still
		// shows as blocked.
		ConnectivityEvent event = device.isOnline() ? ConnectivityEvent.gained(device.getId()):ConnectivityEvent.lost(device.getId());
		if (Context.getFirewall().isBlocked(device.getId())) {
			event = ConnectivityEvent.blocked(device.getId());
		}
		connectionLabel.setIcon(images.getIconFor(event));
		connectionLabel.setText(Context.getLocalizer().denum(event.getType()));
		targetLabel.setIcon(images.getIconFor(device.getId(), 16));
		DateTime dt = Context.getDeviceTime();
		// For example " North , 1234 , 2.1 , 14:05 CET+0100": name, serial, firmware, then the
		// device clock as hour:minute with zone name and offset.
		String label = String.format(" %s , %d , %s , %s",
				device.getName(),
				device.getSerialNumber(),
				device.getFirmwareVersion(),
				DateTimeFormat.forPattern("HH:mm zZ").print(dt));
		targetLabel.setText(label);
	}

	@EventTopicSubscriber(topic="DEVICES")
	public void handleTargetTime(String topic, Object o) {
		if (!(o instanceof StateUpdateEvent)) return;
		StateUpdateEvent event = (StateUpdateEvent)o;
		// Only updates for the current target that touch its clock or name field trigger a
		// refresh; the ready check is left to handleTargetSelection.
		if (!Context.isCurrentTarget(event.getDeviceID())) return;
		if (event.isFromField(IDD.DREAM_CURRENT_TIME) || event.isFromField(IDD.DREAM_DREAM_NAME)) {
			handleTargetSelection("DEVICES", null);
		}
	}

	@EventTopicSubscriber(topic="TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		if (event == null || !ready) return;
		// Events for other devices are ignored, and the icon is set for every type before the
		// switch. GAINED rebuilds both labels, LOST changes only the connection text, and BLOCKED
		// and RELEASED also refresh the target icon.
		if (!event.isFor(Context.getCurrentTarget())) return;
		connectionLabel.setIcon(images.getIconFor(event));
		switch (event.getType()) {
		case GAINED:
			handleTargetSelection("", "");
			break;
		case LOST:
			connectionLabel.setText(Context.getLocalizer().denum(event.getType()));
			break;
		case BLOCKED:
		case RELEASED:
			connectionLabel.setText(Context.getLocalizer().denum(event.getType()));
			targetLabel.setIcon(images.getIconFor(event.getDeviceID(), 16));
			break;
		}
	}

	@EventTopicPatternSubscriber(topicPattern="USER_CHANGED|APP_STATE")
	public void handleUser(String topic, Object event) {
		if (!ready) return;
		User user = Context.getUser();
		// With no user, both text and icon are cleared; otherwise the text shows the user and the
		// current affiliate name separated by a comma.
		if (user != null) {
			userLabel.setText(String.format("%s, %s", user.toString(), Context.getCurrentAffiliateName()));
			userLabel.setIcon(images.getIcon("/fonts/ion4-ios-contact.16.90.90.90"));
		} else {
			userLabel.setText("");
			userLabel.setIcon(null);
		}
	}

	/**
	 * Replaces the icon source; only items built or refreshed after this call use it.
	 */
	public void setImages(Images images) {
		this.images = images;
	}


}
