package com.evreto.dream.console.client;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.dream.console.actions.CheckAndUpdateAction;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Menus;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.springframework.util.StringUtils;

/**
 * The connect dialog shown at login: server host and port, user name and password, whether to
 * remember them (the next start then connects without asking) and whether to go through the
 * system proxy. The values come from and go back to the current ConnectProfile. Use:
 * <code>
 * ConnectDialog dlg = new ConnectDialog();
 * dlg.setVisible(true);
 * if (dlg.isAccepted()) { connect with dlg.getProfile() }
 * </code>
 * The user may also check for a newer console from here; while that download runs, isUpdating()
 * is true and the installer, once launched, ends this process. The profiles button offers the
 * connection profiles (pick, add, rename, remove); the dialog then shows the current one.
 */
@SuppressWarnings("serial")
public class ConnectDialog extends JDialog {

	private Logger log = Logger.getLogger(getClass());
	private Localizer i18n = Localizer.makeShallowCopy();
	private ConnectProfile profile;
	private boolean accepted;
	private boolean updating;

	private JComboBox hostCombo;
	private JTextField portField;
	private JTextField userField;
	private JPasswordField passwordField;
	private JCheckBox rememberCheck;
	private JCheckBox proxyCheck;
	private JButton updateButton;

	public ConnectDialog() {
		super((Frame) null, true);
		profile = ConnectProfile.getCurrent();
		initComponents();
		load();
		pack();
		setLocationRelativeTo(null);
		AnnotationProcessor.process(this);
	}

	@EventTopicSubscriber(topic = "CONNECTION_PROFILE")
	public void handleProfileChange(String topic, ConnectProfile changed) {
		profile = ConnectProfile.getCurrent();
		hostCombo.removeAllItems();
		load();
	}

	public ConnectProfile getProfile() {
		return profile;
	}

	/**
	 * Did the user press connect (with valid values, now saved in the profile)?
	 */
	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Is a console update, started from this dialog, being downloaded?
	 */
	public boolean isUpdating() {
		return updating;
	}

	private void load() {
		setTitle(String.format("%s - %s", i18n.getString("ConnectDialog.this.title"), profile.getName()));
		for (String host : profile.getHosts()) {
			hostCombo.addItem(host);
		}
		hostCombo.setSelectedItem(profile.getHostName());
		portField.setText(Integer.toString(profile.getPortNumber()));
		userField.setText(profile.getUserName());
		passwordField.setText(profile.getPassword());
		rememberCheck.setSelected(profile.isRemember());
		proxyCheck.setSelected(profile.isUseProxy());
	}

	private void connectActionPerformed() {
		Object host = hostCombo.getEditor().getItem();
		String hostName = host == null ? "" : host.toString().trim();
		int port;
		try {
			port = Integer.parseInt(portField.getText().trim());
		} catch (NumberFormatException e) {
			port = -1;
		}
		// Host, a port in range and a user name are required; the dialog stays open otherwise.
		if (!StringUtils.hasText(hostName) || port <= 0 || port > 65535 || !StringUtils.hasText(userField.getText())) {
			Dialogs.warn(this, "msg.common.BADINPUT", "ConnectDialog.this.title");
			return;
		}
		profile.setHostName(hostName);
		profile.setPortNumber(port);
		profile.setUserName(userField.getText());
		profile.setPassword(new String(passwordField.getPassword()));
		profile.setRemember(rememberCheck.isSelected());
		profile.setUseProxy(proxyCheck.isSelected());
		profile.save();
		accepted = true;
		setVisible(false);
	}

	private void cancelActionPerformed() {
		accepted = false;
		setVisible(false);
	}

	/**
	 * Starts the update check. Found and eligible, the update is downloaded and installed and this
	 * process ends; otherwise the user is told so and may go on connecting.
	 */
	private void updateActionPerformed() {
		if (!ClientPrefs.getBoolean(ClientPrefs.CHECK_UPDATES, true)) {
			if (!Dialogs.confirm31(this, "msg.updates.ENABLE_CHECK_OPTION", JOptionPane.WARNING_MESSAGE)) {
				return;
			}
			ClientPrefs.putBoolean(ClientPrefs.CHECK_UPDATES, true);
		}
		log.info("checking for updates from the connect dialog");
		updating = true;
		updateButton.setEnabled(false);
		new CheckAndUpdateAction(() -> {
			updating = false;
			updateButton.setEnabled(true);
			Dialogs.ack(this, "msg.updates.OK");
		}).execute();
	}

	private void initComponents() {
		hostCombo = new JComboBox();
		hostCombo.setEditable(true);
		portField = new JTextField(6);
		userField = new JTextField(20);
		passwordField = new JPasswordField(20);
		rememberCheck = new JCheckBox(i18n.getString("ConnectDialog.rememberCheck.text"));
		proxyCheck = new JCheckBox(i18n.getString("ConnectDialog.proxyCheck.text"));

		JPanel contentPanel = new JPanel(new FormLayout("right:pref, 6dlu, pref:grow, 6dlu, right:pref, 3dlu, pref",
				"pref, 4dlu, pref, 4dlu, pref, 6dlu, pref, 2dlu, pref"));
		CellConstraints cc = new CellConstraints();
		contentPanel.add(new JLabel(i18n.getString("ConnectDialog.hostLabel.text")), cc.xy(1, 1));
		contentPanel.add(hostCombo, cc.xy(3, 1));
		contentPanel.add(new JLabel(i18n.getString("ConnectDialog.portLabel.text")), cc.xy(5, 1));
		contentPanel.add(portField, cc.xy(7, 1));
		contentPanel.add(new JLabel(i18n.getString("ConnectDialog.userLabel.text")), cc.xy(1, 3));
		contentPanel.add(userField, cc.xyw(3, 3, 5));
		contentPanel.add(new JLabel(i18n.getString("ConnectDialog.passwordLabel.text")), cc.xy(1, 5));
		contentPanel.add(passwordField, cc.xyw(3, 5, 5));
		contentPanel.add(rememberCheck, cc.xyw(3, 7, 5));
		contentPanel.add(proxyCheck, cc.xyw(3, 9, 5));

		JButton connectButton = new JButton(i18n.getString("ConnectDialog.connectButton.text"));
		connectButton.addActionListener(e -> connectActionPerformed());
		JButton cancelButton = new JButton(i18n.getString("common.CANCEL"));
		cancelButton.addActionListener(e -> cancelActionPerformed());
		updateButton = new JButton(i18n.getString("menu.tools.CHECK_UPDATES"));
		updateButton.addActionListener(e -> updateActionPerformed());
		JButton profilesButton = new JButton(i18n.getString("common.PROFILES"));
		profilesButton.addActionListener(e -> Menus.buildConnectionProfileMenu().show(profilesButton, 0, profilesButton.getHeight()));

		JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonBar.add(profilesButton);
		buttonBar.add(updateButton);
		buttonBar.add(connectButton);
		buttonBar.add(cancelButton);

		JPanel dialogPane = new JPanel(new BorderLayout(0, 12));
		dialogPane.setBorder(Borders.DIALOG_BORDER);
		dialogPane.add(contentPanel, BorderLayout.CENTER);
		dialogPane.add(buttonBar, BorderLayout.SOUTH);
		setContentPane(dialogPane);

		getRootPane().setDefaultButton(connectButton);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelActionPerformed();
			}
		});
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				cancelActionPerformed();
			}
		});
	}
}
