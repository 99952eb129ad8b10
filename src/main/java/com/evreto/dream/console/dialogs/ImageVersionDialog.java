/*
 * Lets the user pick one image version of a target; the versions are loaded from the server after
 * the dialog is built. The constructor sets up the form, picks the title and text for download or
 * restore mode, binds Enter and Escape to OK and Cancel, and starts a background fetch. When the
 * fetch finishes, the versions fill the combo box newest first, and download mode adds an extra 0
 * entry at the top. Callers show the modal dialog and then read getSelectedVersion, which is null
 * unless OK was pressed.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Target;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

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

import org.apache.log4j.Logger;

public class ImageVersionDialog extends JDialog {
	private boolean accepted;
	private Logger log = Logger.getLogger(getClass());
	private Localizer i18n = Context.getBean(Localizer.class);
	/**
	 * Supplies the device ID for the fetch and the time zone for the renderer.
	 */
	private Target target;

	public ImageVersionDialog(Frame owner, Target target, boolean download) {
		super(owner);
		// initComponents already applies the download-mode texts through initComponentsI18n, so
		// the branch below must come after it in order to overwrite them.
		initComponents();
		if (download) {
			setTitle(i18n.getString("ImageVersionDialog.this.title"));
			infoLabel.setText(i18n.getString("ImageVersionDialog.infoLabel.text"));
		} else {
			setTitle(i18n.getString("ImageVersionDialog.this.title.restore"));
			infoLabel.setText(i18n.getString("ImageVersionDialog.infoLabel.text.restore"));
		}
		// Set before the renderer and the fetcher are created, since both read it.
		this.target = target;
		versionComboBox.setRenderer(new ImageVersionRenderer());

		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enter, "enterAction");
		getRootPane().getActionMap().put("enterAction", new AbstractAction () {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(null);
			}
		});
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "escapeAction");
		getRootPane().getActionMap().put("escapeAction", new AbstractAction () {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(null);
			}
		});

		// Started here, before the caller's setVisible blocks on the modal dialog, so the list can
		// load while the dialog is on screen.
		new Fetcher(download).execute();
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Null after Cancel. After OK it is the selected item, which is also null if no versions were
	 * loaded.
	 */
	public Long getSelectedVersion() {
		if (accepted) return (Long) versionComboBox.getSelectedItem();
		return null;
	}

	private void okButtonActionPerformed(ActionEvent e) {
		accepted = true;
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Shows 0 as the current image version and any other value as a restore point time in the
	 * target's time zone. A null value, as in an empty combo box, gets the default rendering.
	 */
	class ImageVersionRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Long version = (Long) value;
			if (version == null) return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String stringValue = version == 0 ? "Current image version" : String.format("Restore point %s", Utils.time2string("DD MMM YYYY hh:mm", version, target.getTimeZone()));
			return super.getListCellRendererComponent(list, stringValue, index, isSelected, cellHasFocus);
		}
	}

	class Fetcher extends SwingWorker<List<Long>, Void> {
		private SpinningDialWaitIndicator waiter;
		private boolean download;

		public Fetcher(boolean download) {
			this.download = download;
			// The spinner covers the content pane until done hides and disposes it.
			waiter = new SpinningDialWaitIndicator((JComponent) ImageVersionDialog.this.getContentPane());
		}

		/**
		 * Runs off the event thread and asks the service for the target's version list under the
		 * current session ID.
		 */
		@Override
		protected List<Long> doInBackground() throws Exception {
			List<Long> versions = Context.getService().getImageVersions(Context.getSid(), target.getDeviceID());
			log.info(String.format("Retrieved '%d' image versions for target '%s'", versions.size(), Helper.id2dispay(target.getDeviceID(), true) ));
			return versions;
		}

		/**
		 * Runs on the event thread. If doInBackground failed, get rethrows the failure, and the
		 * dialog is then closed and the error shown. Example: versions 100, 300, 200 sort to 300,
		 * 200, 100. In download mode 0 is put first, giving 0, 300, 200, 100, and index 0 (the
		 * current version) is selected.
		 */
		@Override
		protected void done() {
			try {
				List<Long> versions = get();
				Collections.sort(versions, Collections.reverseOrder());
				if (download) versions.add(0, 0L);
				DefaultComboBoxModel model = new DefaultComboBoxModel<>(versions.toArray());
				versionComboBox.setModel(model);
				// An empty list leaves nothing selected.
				if (model.getSize() > 0) versionComboBox.setSelectedIndex(0);
			} catch (Exception e) {
				Logger.getLogger(getClass()).error(e.getMessage(), e);
				cancelButtonActionPerformed(null);
				Helper.displayException(e);
			} finally {
				// The finally block removes the spinner on both success and failure.
				waiter.setVisible(false);
				waiter.dispose();
			}
		}
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		infoLabel = new JLabel();
		versionComboBox = new JComboBox<Long>();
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
				// Places the version combo below the info label in the middle column, with a gap
				// on each side.
				contentPanel.setLayout(new FormLayout(
					"$lcgap, default:grow, $lcgap",
					"default, $lgap, default:grow"));

				//---- infoLabel ----
				contentPanel.add(infoLabel, cc.xy(2, 1));
				contentPanel.add(versionComboBox, cc.xy(2, 3));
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
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				buttonBar.add(okButton, cc.xy(2, 1));

				//---- cancelButton ----
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				buttonBar.add(cancelButton, cc.xy(4, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Uses a fixed size instead of pack. The dialog is not resized when the combo box is
		// filled later.
		setSize(400, 220);
		setLocationRelativeTo(getOwner());

		initComponentsI18n();
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Component definition - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JLabel infoLabel;
	private JComboBox<Long> versionComboBox;
	private JPanel buttonBar;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Applies the bundle texts. The title and info label set here are the download-mode ones.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		setTitle(bundle.getString("ImageVersionDialog.this.title"));
		infoLabel.setText(bundle.getString("ImageVersionDialog.infoLabel.text"));
		okButton.setText(bundle.getString("ImageVersionDialog.okButton.text"));
		cancelButton.setText(bundle.getString("ImageVersionDialog.cancelButton.text"));
	}
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
