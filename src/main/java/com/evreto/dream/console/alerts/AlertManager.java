/*
 * Builds and shows non-modal JIDE Alert popups for AlarmManager. Target connectivity events get a
 * small notice with a device icon, show and hide animations, a close button and a short timeout.
 * Broadcast messages get a resizable AlertPanel that closes after thirty seconds. Each call
 * creates a new Alert, and nothing is kept between calls.
 */
package com.evreto.dream.console.alerts;

import com.jidesoft.alert.Alert;
import com.jidesoft.animation.CustomAnimation;
import com.jidesoft.icons.IconsFactory;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.PaintPanel;
import com.jidesoft.utils.PortingUtils;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AlertManager {

	public static void showTargetConnectivity(ConnectivityEvent event) {

		Localizer i18n = Context.getLocalizer();

		// The subject is the localized event type and the description is the device's display id;
		// the icon depends only on isDream() of the device type.
		String displayID = Helper.id2dispay(event.getDeviceID(), true);
		String subject = i18n.denum(event.getType());

		String imageKey = event.getDeviceID().getDeviceType().isDream() ? "/icons/dream-64.png"
				: "/icons/sapir-64.png";
		// Passes position 4, show direction 1, hide direction 3 and a 5-second timeout, which
		// showAlert turns into 5000 ms.
		showAlert(subject, displayID, imageKey, 4, 1, 3, 5);
	}

	public static void showBroadcastEvent(String subject, String message) {

		Alert alert = new Alert();
		alert.getContentPane().setLayout(new BorderLayout());
		// The panel adds this listener to its OK button, so acknowledging the message only hides
		// the popup.
		alert.getContentPane().add(new AlertPanel(subject, message, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				alert.hidePopup();
			}
		}));
		alert.setResizable(true);
		alert.setMovable(true);
		// 30 * 1000 gives a 30000 ms timeout; broadcasts get no show or hide animation.
		alert.setTimeout(30 * 1000);
		alert.setTransient(false);
		alert.setPopupBorder(BorderFactory.createLineBorder(new Color(10, 30, 106)));

		alert.showPopup(0);
	}

	private static void showAlert(String subject, String description, String imageKey,
			int position, int inDirection, int outDirection, int seconds) {

		final Alert alert = new Alert();
		alert.getContentPane().setLayout(new BorderLayout());
		// This one listener is wired to both buttons that createSampleAlert builds, so either of
		// them closes the popup.
		alert.getContentPane().add(createSampleAlert(subject, description, imageKey, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				alert.hidePopup();
			}
		}));
		alert.setResizable(true);
		alert.setMovable(true);
		alert.setTimeout(seconds * 1000);
		alert.setTransient(false);
		alert.setPopupBorder(BorderFactory.createLineBorder(new Color(10, 30, 106)));

		CustomAnimation showAnimation = makeShowAnimation(inDirection);
		// Each animation is limited to the local screen bounds, read separately for each
		// animation.
		showAnimation.setVisibleBounds(PortingUtils.getLocalScreenBounds());
		alert.setShowAnimation(showAnimation);
		CustomAnimation hideAnimation = makeHideAnimation(outDirection);
		hideAnimation.setVisibleBounds(PortingUtils.getLocalScreenBounds());
		alert.setHideAnimation(hideAnimation);

		alert.showPopup(position);
	}

	/**
	 * Constructs the content of the alert window.
	 */
	private static JComponent createSampleAlert(String subject, String content, String imageKey,
			ActionListener closeAction) {

		Images images = Context.getImages();
		JPanel commandButtonPanel = new JPanel(new GridLayout(1, 2, 0, 0));
		JideButton button = new JideButton(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		button.addActionListener(closeAction);
		commandButtonPanel.add(button);

		JPanel optionsPanel = new JPanel(new BorderLayout(6, 6));
		optionsPanel.add(new JLabel(IconsFactory.getImageIcon(AlertManager.class, imageKey)));
		optionsPanel.add(commandButtonPanel, BorderLayout.PAGE_END);

		JPanel closeCommandButtonPanel = new JPanel(new GridLayout(1, 1, 0, 0));
		button = new JideButton(images.getIcon("/fonts/fa-close.16.90.90.90"));
		button.addActionListener(closeAction);
		closeCommandButtonPanel.add(button);

		JLabel message = new JLabel();
		// Subject and content go into the HTML unescaped, so the label renders any markup they
		// contain.
		message.setText("<html><b>" + subject + "</b><br>" + "<font color=blue>" + content+"</font></html>");

		PaintPanel mainPanel = new PaintPanel(new BorderLayout(10, 10));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 7, 7, 7));
		mainPanel.add(message, BorderLayout.CENTER);
		JPanel topPanel = JideSwingUtilities.createTopPanel(closeCommandButtonPanel);
		mainPanel.add(topPanel, BorderLayout.LINE_END);
		mainPanel.add(optionsPanel, BorderLayout.LINE_START);
		// Children are made non-opaque so that the panel's gradient shows through them; only the
		// main panel stays opaque.
		for (int i = 0; i < mainPanel.getComponentCount(); i++) {
			JideSwingUtilities.setOpaqueRecursively(mainPanel.getComponent(i), false);
		}
		mainPanel.setOpaque(true);
		// The gradient runs from the top down to the panel's preferred height, which is only known
		// after all the children are added above.
		mainPanel.setBackgroundPaint(new GradientPaint(0, 0, new Color(231, 229, 224), 0,
				mainPanel.getPreferredSize().height, new Color(212, 208, 200)));
		return mainPanel;
	}

	private static CustomAnimation makeShowAnimation(int direction) {
		CustomAnimation animation = new CustomAnimation();
		animation.setType(0);
		animation.setEffect(100);
		animation.setSpeed(10);
		animation.setSmoothness(10);
		animation.setDirection(direction);

		return animation;
	}

	/**
	 * Uses the same speed and smoothness as makeShowAnimation and differs only in the type and
	 * effect codes; the direction comes from showAlert.
	 */
	private static CustomAnimation makeHideAnimation(int direction) {
		CustomAnimation animation = new CustomAnimation();
		animation.setType(1);
		animation.setEffect(101);
		animation.setSpeed(10);
		animation.setSmoothness(10);
		animation.setDirection(direction);

		return animation;
	}

}
