/*
 * Collects a support request from the user in a modal dialog and hands it back as a
 * SupportRequest. The constructor builds the form, creates an empty request and fills the reason
 * and priority combo boxes from the SupportRequest enums. Submit checks that the subject and
 * message are not empty, copies the form fields and application details into the request and marks
 * the dialog accepted; cancel drops the request. After the dialog closes, callers check isAccepted
 * and then read getRequest and isScreenShowIncluded.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.utils.Revision;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.data.SupportRequest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXHeader;

public class SupportCallDialog extends JDialog {
	private SupportRequest request;
	private boolean accepted;
	/**
	 * Initialized as a field, so it is set before the constructor calls initComponents, whose i18n
	 * step reads its bundle.
	 */
	private Localizer i18n = Context.getBean(Localizer.class);

	public SupportCallDialog() {
		// There is no owner frame, so setLocationRelativeTo(getOwner()) in initComponents centers
		// the dialog on the screen.
		super((JFrame) null);
		initComponents();
		
		// create new request object
		request = new SupportRequest();
		
		// The combo entries follow enum declaration order. The defaults below then select QUESTION
		// and NORMAL wherever they sit in that order.
		for(SupportRequest.SupportPriority priority : SupportRequest.SupportPriority.values()) {
			priorityCombo.addItem(priority);
		}

		for(SupportRequest.SupportType type : SupportRequest.SupportType.values()) {
			reasonCombo.addItem(type);
		}
		reasonCombo.setSelectedItem(SupportRequest.SupportType.QUESTION);
		priorityCombo.setSelectedItem(SupportRequest.SupportPriority.NORMAL);
		
		pack();
	}

	private void submitButtonActionPerformed(ActionEvent e) {
		// isEmpty rejects only zero-length text, so a subject made of spaces passes. The message
		// area starts with the localized text set in initComponentsI18n, so it passes this check
		// unless the user clears it. Each failing check shows a warning and returns with the
		// dialog still open.
		if(subjectField.getText().isEmpty()) {
			OptionPane.showMessageDialog(this, "Please specify subject of your call", "Missing input", JOptionPane.WARNING_MESSAGE);
			return;
		}

		if(message.getText().isEmpty()) {
			OptionPane.showMessageDialog(this, "Please specify the message", "Missing input", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// collect info
		request.setApplication("console");
		request.setRevision(Revision.getRevision().toString());
		request.setSubject(subjectField.getText());
		request.setType((SupportRequest.SupportType) reasonCombo.getSelectedItem());
		request.setPriority((SupportRequest.SupportPriority) priorityCombo.getSelectedItem());
		request.setMessage(message.getText());
		request.setCurrentTarget(Context.getCurrentTarget());
		accepted = true;
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		// Cleared so that getRequest returns null after a cancel. Closing the window through its
		// frame hides a JDialog by default without running this, leaving accepted false while the
		// request stays set.
		request = null;
		accepted = false;
		dispose();
	}

	public SupportRequest getRequest() {
		return request;
	}

	/**
	 * @return TRUE if this call needs to be attached with a Screen Show
	 */
	public boolean isScreenShowIncluded() {
		// Reads the check box live. It starts selected in initComponents, so the attachment is
		// included unless the user unticks it.
		return attachCheckBox.isSelected();
	}
		
	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JScrollPane scrollPane1;
	private JXHeader header;
	private JPanel panel1;
	private JPanel panel2;
	private JLabel label4;
	private JTextField subjectField;
	private JComboBox reasonCombo;
	private JComboBox priorityCombo;
	private JScrollPane scrollPane2;
	private JTextArea message;
	private JCheckBox attachCheckBox;
	private JPanel buttonBar;
	private JSeparator separator1;
	private JButton submitButton;
	private JButton cancelButton;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		scrollPane1 = new JScrollPane();
		header = new JXHeader();
		panel1 = new JPanel();
		panel2 = new JPanel();
		label4 = new JLabel();
		subjectField = new JTextField();
		reasonCombo = new JComboBox();
		priorityCombo = new JComboBox();
		scrollPane2 = new JScrollPane();
		message = new JTextArea();
		attachCheckBox = new JCheckBox();
		buttonBar = new JPanel();
		separator1 = new JSeparator();
		submitButton = new JButton();
		cancelButton = new JButton();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(Borders.DIALOG_BORDER);
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				// The rows are the header at a fixed 65 pixels, a 5dlu gap and the form panel,
				// which takes the remaining height.
				contentPanel.setLayout(new FormLayout(
					"default:grow",
					"fill:65px, top:5dlu, fill:default:grow"));

				//======== scrollPane1 ========
				{

					//---- header ----
					header.setIcon(new ImageIcon(getClass().getResource("/icons/logo32.png")));
					header.setDescriptionFont(new Font("Dialog", Font.PLAIN, 10));
					header.setBorder(null);
					header.setIconPosition(JXHeader.IconPosition.LEFT);
					header.setTitleFont(new Font("Dialog", Font.BOLD, 14));
					header.setDescriptionForeground(new Color(0, 51, 51));
					header.setPaintBorderInsets(false);
					header.setOpaque(false);
					header.setTitleForeground(new Color(0, 51, 51));
					header.setForeground(new Color(0, 102, 102));
					scrollPane1.setViewportView(header);
				}
				contentPanel.add(scrollPane1, cc.xy(1, 1));

				//======== panel1 ========
				{
					panel1.setLayout(new FormLayout(
						"[150dlu,default]:grow",
						"default, $lgap, fill:[80dlu,default]:grow, default"));

					//======== panel2 ========
					{
						// The columns are the subject label, the subject field (at least 150dlu
						// wide and growing), and then the reason and priority combos, each after a
						// gap, which places them at columns 5 and 7.
						panel2.setLayout(new FormLayout(
							"default, $lcgap, [150dlu,default]:grow, 2*($lcgap, default)",
							"default"));

						//---- label4 ----
						panel2.add(label4, cc.xy(1, 1));
						panel2.add(subjectField, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

						//---- reasonCombo ----
						reasonCombo.setSelectedIndex(-1);
						panel2.add(reasonCombo, cc.xy(5, 1));

						//---- priorityCombo ----
						priorityCombo.setSelectedIndex(-1);
						panel2.add(priorityCombo, cc.xy(7, 1));
					}
					panel1.add(panel2, cc.xy(1, 1));

					//======== scrollPane2 ========
					{

						//---- message ----
						message.setWrapStyleWord(true);
						scrollPane2.setViewportView(message);
					}
					panel1.add(scrollPane2, cc.xy(1, 3));

					//---- attachCheckBox ----
					attachCheckBox.setSelected(true);
					panel1.add(attachCheckBox, cc.xy(1, 4));
				}
				contentPanel.add(panel1, cc.xy(1, 3));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// The columns are a gap, a default column, glue that pushes the buttons right, and
				// two button columns at 4 and 5. The separator spans columns 2 to 5 in the first
				// row, and both buttons sit in the 35-pixel third row, filled vertically.
				buttonBar.setLayout(new FormLayout(
					"$lcgap, default, $glue, 2*($button)",
					"2*(5dlu), fill:35px, $rgap"));
				buttonBar.add(separator1, cc.xywh(2, 1, 4, 1));

				//---- submitButton ----
				submitButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						submitButtonActionPerformed(e);
					}
				});
				buttonBar.add(submitButton, cc.xy(4, 3, CellConstraints.DEFAULT, CellConstraints.FILL));

				//---- cancelButton ----
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				buttonBar.add(cancelButton, cc.xy(5, 3, CellConstraints.DEFAULT, CellConstraints.FILL));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);

		initComponentsI18n();

		pack();
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	private void initComponentsI18n() {
		// JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initComponentsI18n
		ResourceBundle bundle = i18n.getBundle();
		// This step also fills the message area with a localized starting text, which the submit
		// check counts as content.
		setTitle(bundle.getString("SupportCallDialog.this.title"));
		header.setTitle(bundle.getString("SupportCallDialog.header.title"));
		header.setDescription(bundle.getString("SupportCallDialog.header.description"));
		label4.setText(bundle.getString("SupportCallDialog.label4.text"));
		message.setText(bundle.getString("SupportCallDialog.message.text"));
		attachCheckBox.setText(bundle.getString("SupportCallDialog.attachCheckBox.text"));
		attachCheckBox.setToolTipText(bundle.getString("SupportCallDialog.attachCheckBox.toolTipText"));
		submitButton.setText(bundle.getString("SupportCallDialog.submitButton.text"));
		submitButton.setToolTipText(bundle.getString("SupportCallDialog.submitButton.toolTipText"));
		cancelButton.setText(bundle.getString("SupportCallDialog.cancelButton.text"));
		// JFormDesigner - End of component i18n initialization  //GEN-END:initComponentsI18n
	}

	public boolean isAccepted() {
		return accepted;
	}

}
