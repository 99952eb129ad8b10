/*
 * Asks the user to choose an interface language from a list of supported locales, in a modal
 * dialog that has only an OK button. The no-argument constructor fills the list and preselects the
 * first entry. OK sets accepted and disposes the dialog. getLocale is overridden to return the
 * selected locale, or the default locale when nothing is selected.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.dream.console.renderers.LocaleListRenderer;
import com.evreto.dream.console.utils.ClientPrefs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LanguageDialog extends JDialog {
	/**
	 * A combo box model used as the JList's model. Only the no-argument constructor fills it.
	 */
	private DefaultComboBoxModel model = new DefaultComboBoxModel();
	/**
	 * Stays false if the window is closed without pressing OK.
	 */
	private boolean accepted = false;

	public LanguageDialog() {
		// The cast selects the JDialog(Frame) constructor, since a bare null would be ambiguous.
		super((Frame) null);
		initComponents();

		languageList.setCellRenderer(new LocaleListRenderer());
		// Locales appear in the order ClientPrefs returns them, and the first one is preselected.
		for (Locale locale : ClientPrefs.getSupportedLocales()) model.addElement(locale);
		languageList.setModel(model);
		languageList.setSelectedIndex(0);
	}

	/**
	 * Builds only the layout and adds no locales, so with this constructor getLocale returns
	 * Locale.getDefault().
	 */
	public LanguageDialog(Dialog owner) {
		super(owner);
		initComponents();
	}

	private void okButtonActionPerformed(ActionEvent e) {
		accepted = true;
		dispose();
	}

	/**
	 * Overrides Component.getLocale, so any code asking this dialog for its locale receives the
	 * list selection.
	 */
	@Override
	public Locale getLocale() {
		if (languageList.getSelectedValue() == null) return Locale.getDefault();
		return (Locale) languageList.getSelectedValue();
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		scrollPane1 = new JScrollPane();
		languageList = new JList();
		buttonBar = new JPanel();
		okButton = new JButton();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setTitle("Select your preferred palguage");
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
					"default:grow",
					"fill:default:grow"));

				//======== scrollPane1 ========
				{

					//---- languageList ----
					languageList.setVisibleRowCount(11);
					// The list's eleven visible rows give the scroll pane the preferred height
					// that pack uses.
					scrollPane1.setViewportView(languageList);
				}
				contentPanel.add(scrollPane1, cc.xy(1, 1));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// A single column at least 50dlu wide that grows, so the OK button spans the whole
				// bar.
				buttonBar.setLayout(new FormLayout(
					"[50dlu,pref]:grow",
					"pref"));

				//---- okButton ----
				okButton.setText("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				buttonBar.add(okButton, cc.xy(1, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	public boolean isAccepted() {
		return accepted;
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JScrollPane scrollPane1;
	private JList languageList;
	private JPanel buttonBar;
	private JButton okButton;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
