package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Modal chooser of a single time zone. The result is read through getSelectedTimeZone, which
 * returns null unless OK closed the dialog.
 */
public class TimeZoneDialog extends JDialog {
	private boolean accepted;
	private Localizer i18n = Context.getBean(Localizer.class);

	public TimeZoneDialog(Frame owner, TimeZone selectedTimeZone) {
		super(owner);

		initComponents();

		timeZoneComboBox.setRenderer(new TimeZoneRenderer());

		DefaultComboBoxModel model = new DefaultComboBoxModel(Utils.tz2List().toArray());
		timeZoneComboBox.setModel(model);

		// The combo box is not editable, so a zone that equals no list entry leaves the selection
		// the model started with, the first entry when the list is not empty.
		timeZoneComboBox.setSelectedItem(selectedTimeZone);
		// OK stays disabled while nothing is selected, such as when the list is empty.
		okButton.setEnabled(timeZoneComboBox.getSelectedItem() != null);

		timeZoneComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// Each change fires a DESELECTED event before the SELECTED one; reacting only to
				// SELECTED avoids acting on the old item.
				if (event.getStateChange() == ItemEvent.SELECTED) {
					okButton.setEnabled(timeZoneComboBox.getSelectedItem() != null);
				}
			}
		});

		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// WHEN_IN_FOCUSED_WINDOW on the root pane makes Enter and Escape work whichever component
		// in the dialog has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enter, "enterAction");
		getRootPane().getActionMap().put("enterAction", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (okButton.isEnabled()) {
					okButtonActionPerformed(null);
				}
			}
		});

		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "escapeAction");
		getRootPane().getActionMap().put("escapeAction", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(null);
			}
		});

		pack();
		setLocationRelativeTo(getOwner());
	}

	public boolean isAccepted() {
		return accepted;
	}

	public TimeZone getSelectedTimeZone() {
		if (accepted) {
			// Both this cast and the renderer expect the model to hold only TimeZone objects from
			// Utils.tz2List.
			return (TimeZone) timeZoneComboBox.getSelectedItem();
		} else {
			return null;
		}
	}

	/**
	 * Shows each TimeZone through Utils.tz2display instead of its toString.
	 */
	class TimeZoneRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			/* The paint method gets a value of a component, which is a TimeZone object in this examples.
			   We need to put strings for this object programmatically. This can be done by
			   overriding getListCellRendererComponent() method. It gets a value of this component
			   (a TimeZone object in our case), and we can make appropriate string to display.
			   After that, we pass our string (instead of the original object) to an ancestor's
			   paint method, and that ancestor will display the string. */
			TimeZone tz = (TimeZone) value;
			String stringValue = Utils.tz2display(tz);

			/* Note that after this point we no longer have the original object (TimeZone) - we replaced it
			with a string. */
			return super.getListCellRendererComponent(list, stringValue, index, isSelected, cellHasFocus);
		}
	}

	private void okButtonActionPerformed(ActionEvent e) {
		// Set before dispose so a caller blocked in setVisible(true) of this modal dialog reads it
		// after that call returns.
		accepted = true;
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		dispose();
	}

	private void initComponents() {
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		label1 = new JLabel();
		timeZoneComboBox = new JComboBox<>();
		buttonBar = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setModal(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(Borders.DIALOG_BORDER);
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				contentPanel.setLayout(new FormLayout(
					"$lcgap, right:default, $lcgap, default:grow, $lcgap",
					"$lgap, default"));
				contentPanel.add(label1, cc.xy(2, 2));
				contentPanel.add(timeZoneComboBox, cc.xy(4, 2));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				buttonBar.setLayout(new FormLayout(
					"$glue, $button, $rgap, $button",
					"pref"));

				//---- okButton ----
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				buttonBar.add(okButton, cc.xy(2, 1));

				//---- cancelButton ----
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				buttonBar.add(cancelButton, cc.xy(4, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		initComponentsI18n();
		pack();
		setLocationRelativeTo(getOwner());
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		setTitle(bundle.getString("TimeZoneDialog.this.title"));
		label1.setText(bundle.getString("TimeZoneDialog.label1.text"));
		okButton.setText(bundle.getString("TimeZoneDialog.okButton.text"));
		cancelButton.setText(bundle.getString("TimeZoneDialog.cancelButton.text"));
	}

	private JPanel dialogPane;
	private JPanel contentPanel;
	private JLabel label1;
	private JComboBox timeZoneComboBox;
	private JPanel buttonBar;
	private JButton okButton;
	private JButton cancelButton;
}
