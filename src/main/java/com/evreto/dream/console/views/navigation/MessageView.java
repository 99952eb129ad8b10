package com.evreto.dream.console.views.navigation;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A view that displays a simple textual message.
 */
public class MessageView extends JPanel {
	
	private JLabel messageLabel;
	
	/**
	 * Construct the msg view with a placeholder label text.
	 */
	public MessageView() {
		// Shows the placeholder "MESSAGE TEXT" until setMessage is called.
		initComponents();
	}
	
	/**
	 * Constructs a msg view displaying the given message
	 * @param message the message.
	 */
	public MessageView(String message) {
		initComponents();
		messageLabel.setText(message);
	}
	
	public void setMessage(String message) {
		messageLabel.setText(message);
	}
	
	/**
	 * Does nothing, so the message text is not changed on a locale change.
	 */
	public void handleLocaleChange() {
		
	}
	
	private void initComponents() {
		messageLabel = new JLabel();
		
		CellConstraints cc = new CellConstraints();
		// Glue columns and rows on every side keep the label centred, and the middle column grows
		// with the panel.
		setLayout(new FormLayout("$glue, $lcgap, default:grow, $lcgap, $glue", "$glue, $lgap, default, $lgap, $glue"));
		
		messageLabel.setText("MESSAGE TEXT");
		messageLabel.setFont(new Font("Verdana", Font.BOLD, 30));
		messageLabel.setForeground(Color.gray);
		messageLabel.setIcon(null);
		messageLabel.setHorizontalAlignment(JLabel.CENTER);
		add(messageLabel, cc.xy(3,3));
	}
}
