/*
 * Lays out a broadcast message for an Alert popup: an upper-cased title in a header, the message
 * in a scrollable multiline label and a single OK button. The button's own handler only logs the
 * acknowledgement. The constructor adds the caller's listener alongside it, and AlertManager uses
 * that listener to hide the popup.
 */
package com.evreto.dream.console.alerts;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.MultilineLabel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXHeader;

public class AlertPanel extends JPanel {

	Localizer i18n = Context.getLocalizer();

	private Images images = Context.getImages();

	public AlertPanel(String title, String message, ActionListener listener) {
		super();
		initComponents();
		initIcons();
		
		// title must not be null; it replaces the bundle title set in initComponentsI18n, e.g.
		// "Power outage" is shown as "POWER OUTAGE".
		header.setTitle(title.toUpperCase());
		messageBody.setText(message);
		okButton.addActionListener(listener);
	}

	/**
	 * Only logs; closing the popup is left to the listener supplied to the constructor.
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		Logger.getLogger(getClass()).info("message acknowledged by user");
	}

	private void initIcons() {
		// Runs after initComponents, so these icons replace the nulls set there on the header and
		// the button.
		header.setIcon(images.getIcon("/fonts/fa-comment.16.90.90.90", 32, Colors.ICON_PROBLEM));
		okButton.setIcon(images.getIcon("/fonts/fa-check.16.90.90.90", 16, Colors.DARK_GREEN));
	}

	private JXHeader header;

	private JScrollPane scrollPane1;

	private MultilineLabel messageBody;

	private JPanel panel1;

	private JButton okButton;

	private void initComponents() {
		header = new JXHeader();
		scrollPane1 = new JScrollPane();
		messageBody = new MultilineLabel();
		panel1 = new JPanel();
		okButton = new JButton();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setPreferredSize(new Dimension(500, 280));
		// Rows are a 60px header, a gap, a growing message area, 10dlu, the button row and 10dlu.
		setLayout(new FormLayout("default:grow", "top:60px, $lgap, fill:default:grow, 10dlu, default, 10dlu"));

		// ---- header ----
		header.setIcon(null);
		header.setDescriptionFont(new Font("Tahoma", Font.PLAIN, 10));
		header.setBorder(null);
		header.setIconPosition(JXHeader.IconPosition.LEFT);
		header.setTitleFont(new Font("Dialog", Font.BOLD, 16));
		header.setDescriptionForeground(new Color(102, 0, 0));
		header.setPaintBorderInsets(false);
		header.setOpaque(false);
		header.setTitleForeground(new Color(102, 0, 0));
		header.setForeground(new Color(0, 102, 102));
		header.setDescription("    internal message");
		add(header, cc.xy(1, 1));

		// ======== scrollPane1 ========
		{
			scrollPane1.setBorder(null);
			// The scroll pane and the label both take the button background colour, so the message
			// area looks like one surface.
			scrollPane1.setBackground(UIManager.getColor("Button.background"));

			// ---- messageBody ----
			messageBody.setFont(new Font("Dialog", Font.PLAIN, 16));
			messageBody.setForeground(Color.darkGray);
			messageBody.setBorder(new EmptyBorder(25, 25, 25, 25));
			messageBody.setBackground(UIManager.getColor("Button.background"));
			scrollPane1.setViewportView(messageBody);
		}
		add(scrollPane1, cc.xy(1, 3));

		// ======== panel1 ========
		{
			// Glue columns on both sides centre the single button in column 3.
			panel1.setLayout(new FormLayout("$glue, $lcgap, default, $lcgap, $glue", "default"));

			// ---- okButton ----
			okButton.setIcon(null);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButtonActionPerformed(e);
				}
			});
			panel1.add(okButton, cc.xy(3, 1));
		}
		add(panel1, cc.xy(1, 5));

		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		// Reuses the AlarmPanel bundle keys; the constructor replaces this title.
		header.setTitle(bundle.getString("AlarmPanel.header.title"));
		okButton.setText(bundle.getString("AlarmPanel.okButton.text"));
	}
}
