/*
 * Form for the program's name and slot index, shown inside NamePage. The constructor fills the
 * fields from the Program. The name is written back when the page closes through anything but the
 * cancel button. The index instead changes at once through ImageHelper when the user confirms a
 * new value in a dialog. A successful index change publishes WIZARD_RESET, which ProgramWizard
 * handles by resetting its later pages.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.OptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.bushe.swing.event.EventBus;

public class NamePanel extends ProgramWizardPanel
{
	private Program program;

	public NamePanel(final Program program)
	{
		// initComponents runs first, and its i18n step puts a bundle default into nameField that
		// the program name below overwrites, so this order matters. The inherited i18n field is
		// already usable here because superclass field initializers run before this body.
		initComponents();

		this.program = program;

		// program name
		String name = program.getName();
		// A program with a null or empty name shows its display string instead. That text becomes
		// the stored name on close unless the user edits it.
		if (name == null || name.isEmpty())
			name = program.getDisplayString();
		nameField.setText(name);

		// program ID
		idField.setText("" + program.getId().getIddIndex());
		idButton.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));

		// we support changing slot ID on new programs only
		idButton.setEnabled(program.isNew());

		boolean restrictions = Context.hasRestrictions(program.getDeviceID());
		idField.setVisible(!restrictions);
		idButton.setVisible(!restrictions);
		label2.setVisible(!restrictions);
	}

	@Override
	public void pageEventFired(final PageEvent event)
	{
		// page shown
		if (event.getID() == PageEvent.PAGE_OPENED)
		{
			// Selecting the whole name before taking focus lets the first keystroke replace it.
			nameField.selectAll();
			nameField.grabFocus();
			return;
		}

		// page closing
		if (event.getID() == PageEvent.PAGE_CLOSING)
		{
			// Cancel is recognized by the button's name or, ignoring case, its text.
			// ProgramWizard's cancel action passes its CANCEL button through closeCurrentPage, so
			// cancelling leaves the program's name untouched.
			if (event.getSource() instanceof JButton && (ButtonNames.CANCEL.equals(((JButton) event.getSource()).getName()) || ((JButton) event.getSource()).getText().equalsIgnoreCase("CANCEL")))
			{
				return;
			}

			// store user changes to program
			program.setName(nameField.getText());
		}
	}

	private void idButtonActionPerformed(final ActionEvent e)
	{
		ImageHelper imageHelper = Context.getImageHelper();
		// Prompts until the user dismisses the dialog (null) or the change succeeds. Non-numeric
		// input such as "abc" fails in parseInt, and any exception from changeProgramIndex also
		// asks again, preset with the index still shown in idField.
		while (true)
		{
			String value = OptionPane.showInputDialog(null, label2.getText(), idField.getText());
			if (value == null)
				break;

			try
			{
				imageHelper.changeProgramIndex(program, Integer.parseInt(value));
				// The field is updated only after changeProgramIndex returned normally, so a
				// rejected value never reaches it.
				idField.setText(value);
				// Program changed ID, so we need to reset the Wizard
				EventBus.publish(Topics.WIZARD_RESET.name(), program);
				break;
			}
			catch (Exception ex)
			{
				// invalid input: ask again
			}
		}
	}

	private void initComponents()
	{
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		label1 = new JLabel();
		nameField = new JTextField();
		label2 = new JLabel();
		idField = new JTextField();
		idButton = new JButton();

		// ---- this ----
		CellConstraints cc = new CellConstraints();

		setLayout(new FormLayout(
			"default, $lcgap, left:50px, $lcgap, default:grow",
			"default, $rgap, default"));

		// ---- label1 ----
		add(label1, cc.xy(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		add(nameField, cc.xywh(3, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

		// ---- label2 ----
		label2.setHorizontalAlignment(SwingConstants.RIGHT);
		add(label2, cc.xy(1, 3));

		// ---- idField ----
		idField.setEditable(false);
		add(idField, cc.xy(3, 3, CellConstraints.FILL, CellConstraints.FILL));

		// ---- idButton ----
		idButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				idButtonActionPerformed(e);
			}
		});
		add(idButton, cc.xy(5, 3, CellConstraints.LEFT, CellConstraints.FILL));

		// I18n
		initComponentsI18n();
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	private void initComponentsI18n()
	{
		ResourceBundle bundle = i18n.getBundle();

		// JFormDesigner - Component i18n initialization - DO NOT MODIFY //GEN-BEGIN:initI18n
		label1.setText(bundle.getString("ProgramWizard.NamePanel.label1.text"));
		nameField.setText(bundle.getString("ProgramWizard.NamePanel.nameField.text"));
		label2.setText(bundle.getString("ProgramWizard.NamePanel.label2.text"));
		// JFormDesigner - End of component i18n initialization //GEN-END:initI18n
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JLabel label1;
	JTextField nameField;
	private JLabel label2;
	JTextField idField;
	private JButton idButton;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
