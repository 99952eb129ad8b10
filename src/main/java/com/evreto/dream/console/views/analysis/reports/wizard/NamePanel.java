package com.evreto.dream.console.views.analysis.reports.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Report;

import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Holds the report name field. The name is written back to the report when the page is left,
 * except on Cancel.
 */
public class NamePanel extends JPanel implements PageListener {
	private Report report;
	private Localizer i18n = Context.getLocalizer();

	/**
	 * initComponents runs first because nameField must exist before it is filled.
	 */
	public NamePanel(Report report) {
		initComponents();
		this.report = report;
		// A null name leaves the field empty.
		if (report.getName() != null)
			nameField.setText(report.getName());
	}

	/*
	 * @see com.jidesoft.dialog.PageListener#pageEventFired(com.jidesoft.dialog.PageEvent)
	 */
	public void pageEventFired(PageEvent event) {
		// page shown
		if (event.getID() == PageEvent.PAGE_OPENED) {
			// Selecting all the text lets typing replace the whole name.
			nameField.selectAll();
			nameField.grabFocus();
		}
		// page left
		else if (event.getID() == PageEvent.PAGE_CLOSING) {
			//if cancel button, just ignore and finish the wizard
			if (event.getSource() instanceof JButton && (ButtonNames.CANCEL.equals(((JButton)event.getSource()).getName())
					|| ((JButton)event.getSource()).getText().equalsIgnoreCase("CANCEL")))
				return;
			
			//else - set the report's name back
			report.setName(nameField.getText());
		}
	}


	private void initComponents() {
		// JFormDesigner - Component initialization
		label1 = new JLabel();
		nameField = new JTextField();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"20dlu, $lcgap, default, $lcgap, default:grow, 20dlu",
			"default"));

		//---- label1 ----
		add(label1, cc.xy(3, 1));

		//---- nameField ----
		add(nameField, cc.xy(5, 1));
		// JFormDesigner - End of component initialization
		initComponentsI18n();
	}

	/**
	 * The label comes from the localizer's bundle. ResourceBundle.getString throws
	 * MissingResourceException if the key is absent.
	 */
	private void initComponentsI18n() {
		// JFormDesigner - Component i18n initialization
		ResourceBundle bundle = i18n.getBundle();

		//---- label1 ----
		label1.setText(bundle.getString("NamePanel.label1.text"));
		// JFormDesigner - End of component i18n initialization
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY
	private JLabel label1;
	private JTextField nameField;
	// JFormDesigner - End of variables declaration
}
