/*
 * Wizard page where the user picks how a report's scheduled output is delivered (not at all, by
 * e-mail to chosen users with a subject, or by upload to a URL) and which data format is produced.
 * The wizard drives it through pageEventFired. On opening, the report's schedule is copied into
 * the radio buttons and fields. On closing, unless Cancel closed it, the UI is copied back into
 * the schedule and the report params. Choosing a radio button swaps the matching options panel
 * into the container and shows the format panel, and the e-mail recipient list is filled lazily by
 * a background worker.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxListSelectionModel;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.DataFormat;
import com.evreto.commons.types.DeliveryType;
import com.evreto.commons.types.OptionsBag.Key;
import com.evreto.commons.types.ReportType;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.LocalizedListRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.Report;
import com.evreto.server.web.models.UserEntry;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DeliveryPanel extends JPanel implements PageListener {

	/**
	 * The report passed in, read and edited in place; its schedule holds the delivery type and
	 * options, its params hold the data format.
	 */
	private Report report;
	private Logger log = Logger.getLogger(getClass());
	private Localizer i18n = Context.getLocalizer();

	public DeliveryPanel(Report report) {
		this.report = report;
		initComponents();
		// initComponents built userList as a plain CheckBoxList; it is replaced here with the
		// filtering subclass and put back into the scroll pane, so the subclass's selection rules
		// apply to the rows shown.
		this.userList = new ThisCheckBoxList();
		this.scrollPane1.setViewportView(this.userList);
		this.userList.setCellRenderer(new UserRenderer());
		// Upload stays disabled for the user, but a saved UPLOAD schedule still selects it through
		// setSelected.
		this.uploadButton.setEnabled(false);
		this.formatComboBox.setRenderer(new LocalizedListRenderer());
	}

	@Override
	public void pageEventFired(PageEvent e) {
		// PAGE_OPENED reloads the schedule into the UI on every opening; PAGE_CLOSING saves it
		// back.
		if (e.getID() == PageEvent.PAGE_OPENED) {
			setReportDelivery();
		} else if (e.getID() == PageEvent.PAGE_CLOSING) {
			// in case cancel button is pushed - do not copy data from UI to the report
			if (e.getSource() instanceof JButton && ((JButton) e.getSource()).getText().equalsIgnoreCase("CANCEL"))
				return;
			getReportDelivery();
		}
	}

	/**
	 * Copies the schedule's delivery type into the radio group and the subject or URL field, using
	 * empty text when the option is absent; any other delivery type throws
	 * IllegalArgumentException.
	 */
	private void setReportDelivery() {
		switch (this.report.getSchedule().getDeliveryType()) {
		case EMAIL:
			this.emailButton.setSelected(true);
			this.subjectField.setText(this.report.getSchedule().getDeliveryOptions().getString(Key.subject, ""));
			break;
		case UPLOAD:
			this.uploadButton.setSelected(true);
			this.urlField.setText(this.report.getSchedule().getDeliveryOptions().getString(Key.url, ""));
			break;
		case NONE:
			this.noneButton.setSelected(true);
			break;
		default:
			throw new IllegalArgumentException();
		}
		// setSelected on a radio button fires no action event, so the optional panels are laid out
		// explicitly here.
		setOptionalPanels();
	}

	/**
	 * Rebuilds both optional containers from the current radio selection; emptying them first
	 * keeps a previous choice's panel from staying behind.
	 */
	private void setOptionalPanels() {
		this.container.removeAll();
		this.formatContainer.removeAll();
		CellConstraints cc = new CellConstraints();
		if (this.emailButton.isSelected()) {
			this.container.add(this.emailPanel, cc.xy(1, 1));
			// The user list is fetched only while its model is empty, and invokeLater creates the
			// worker after the current event has been handled; if the server returns no users, the
			// next switch to e-mail fetches again.
			if (this.userList.getModel().getSize() == 0) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						new Fetcher().execute();
					}
				});
			}
		} else if (this.uploadButton.isSelected()) {
			this.container.add(this.uploadPanel, cc.xy(1, 1));
		}
		if (!this.noneButton.isSelected()) {
			this.formatContainer.add(this.formatPanel, cc.xy(1, 1));
			// CONSUMPTIONS reports can only be produced as EXCEL; other report types offer EXCEL
			// and CSV.
			if (this.report.getType().equals(ReportType.CONSUMPTIONS)) {
				this.formatComboBox.setModel(new DefaultComboBoxModel<DataFormat>(new DataFormat[] { DataFormat.EXCEL }));
			} else {
				this.formatComboBox.setModel(new DefaultComboBoxModel<DataFormat>(
						new DataFormat[] { DataFormat.EXCEL, DataFormat.CSV }));
			}
			// A missing dataFormat param falls back to UNKNOWN, which is in neither model; a
			// non-editable JComboBox ignores items absent from its model, so the first entry,
			// EXCEL, stays selected. A saved CSV on a CONSUMPTIONS report likewise shows EXCEL.
			DataFormat format = DataFormat.valueOf(this.report.getParams().getString(Key.dataFormat,
					DataFormat.UNKNOWN.name()));
			this.formatComboBox.setSelectedItem(format);
		}
		// removeAll and add change the component tree, so layout is redone and the panel
		// repainted.
		this.validate();
		this.repaint();
	}

	/**
	 * Writes the UI back into the report. Options belonging to the kinds not chosen are left in
	 * the delivery bag unchanged.
	 */
	private void getReportDelivery() {
		if (this.emailButton.isSelected()) {
			this.report.getSchedule().setDeliveryType(DeliveryType.EMAIL);
			List<String> users = Lists.newArrayList();
			// Recipients are stored as the user names of the checked rows; with nothing checked an
			// empty list is stored.
			for (Object user : this.userList.getCheckBoxListSelectedValues()) {
				users.add(((UserEntry) user).getUserName());
			}
			this.report.getSchedule().getDeliveryOptions().setStrings(Key.users, users);
			this.report.getSchedule().getDeliveryOptions().setString(Key.subject, this.subjectField.getText());
		} else if (this.uploadButton.isSelected()) {
			this.report.getSchedule().setDeliveryType(DeliveryType.UPLOAD);
			this.report.getSchedule().getDeliveryOptions().setString(Key.url, this.urlField.getText());
		} else if (this.noneButton.isSelected()) {
			this.report.getSchedule().setDeliveryType(DeliveryType.NONE);
		}
		// The format is stored as the selected DataFormat object only when some delivery is
		// chosen; for None it is removed.
		if (!this.noneButton.isSelected()) {
			this.report.getParams().setObject(Key.dataFormat, this.formatComboBox.getSelectedItem());
		} else {
			this.report.getParams().remove(Key.dataFormat);
		}
	}

	/**
	 * Shows a UserEntry as "name (email)"; a user without an e-mail address shows only the name in
	 * the look and feel's disabled label colour, matching ThisCheckBoxList, which refuses to check
	 * such rows.
	 */
	class UserRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean hasFocus) {
			if (value instanceof UserEntry) {
				UserEntry userEntry = (UserEntry) value;
				if (StringUtils.isNotEmpty(userEntry.getEmail())) {
					return super.getListCellRendererComponent(list,
							String.format("%s (%s)", userEntry.getUserName(), userEntry.getEmail()), index, isSelected,
							hasFocus);
				} else {
					JLabel label = (JLabel) super.getListCellRendererComponent(list, userEntry.getUserName(), index,
							isSelected, hasFocus);
					label.setForeground(UIManager.getColor("Label.disabledForeground"));
					return label;
				}
			}
			// Any value that is not a UserEntry goes to the default renderer unchanged.
			return super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
		}
	}

	/**
	 * Loads the users who can receive the report off the event thread, then fills the e-mail list
	 * on the event thread and re-checks the users saved in the schedule.
	 */
	class Fetcher extends SwingWorker<List<UserEntry>, Void> {

		private SpinningDialWaitIndicator waiter;

		public Fetcher() {
			// The wait indicator is laid over the owning dialog's layered pane, so the panel must
			// already sit inside a JDialog when a Fetcher is built.
			this.waiter = new SpinningDialWaitIndicator(((JDialog) SwingUtilities.getWindowAncestor(DeliveryPanel.this))
					.getLayeredPane());
		}

		@Override
		protected List<UserEntry> doInBackground() throws Exception {
			DreamService service = Context.getBean(DreamService.class);
			// The query is scoped to the logged-in affiliate and the report's device IDs.
			return service.listTargetUsers(Context.getLoggedinAffiliateID(), report.getDeviceIDs());
		}

		/**
		 * Maps saved names back to fetched entries by user name; if two entries share a name the
		 * later one wins. Example: users alice and bob with saved names bob and carol give [bob]
		 * and a warning for carol.
		 */
		private List<UserEntry> getSelectedUsers(final List<UserEntry> users, final List<String> names) {
			Map<String, UserEntry> map = Maps.newHashMap();
			for (UserEntry user : users) {
				map.put(user.getUserName(), user);
			}
			List<UserEntry> selection = Lists.newArrayList();
			for (String name : names) {
				UserEntry user = map.get(name);
				if (user == null) {
					log.warn(String.format("Selected uses '%s' not found", name));
				} else {
					selection.add(user);
				}
			}
			return selection;
		}

		@Override
		protected void done() {
			try {
				// get() rethrows a failure from doInBackground wrapped in an ExecutionException,
				// which the catch below logs and shows.
				List<UserEntry> result = get();
				// A fresh model replaces the old one, so earlier checks are dropped before the
				// saved ones are applied.
				DefaultListModel userModel = new DefaultListModel();
				for (UserEntry user : result) {
					userModel.addElement(user);
				}
				DeliveryPanel.this.userList.setModel(userModel);
				List<String> names = DeliveryPanel.this.report.getSchedule().getDeliveryOptions()
						.getStrings(Key.users);
				DeliveryPanel.this.userList.setSelectedObjects(getSelectedUsers(result, names).toArray());
			} catch (Exception e) {
				Logger.getLogger(getClass()).error(e.getMessage(), e);
				Helper.displayException(e);
			} finally {
				this.waiter.setVisible(false);
				this.waiter.dispose();
			}
		}
	}

	/**
	 * Recipient list where a click anywhere on a row toggles its check box.
	 */
	class ThisCheckBoxList extends CheckBoxList {
		public ThisCheckBoxList() {
			setClickInCheckBoxOnly(false);
		}

		/**
		 * Assumes the model holds UserEntry objects; the empty-address rule matches the greyed
		 * rows drawn by UserRenderer.
		 */
		private boolean isEnabled(final int index) {
			UserEntry userEntry = (UserEntry) getModel().getElementAt(index);
			return StringUtils.isNotEmpty(userEntry.getEmail());
		}

		// only users with an e-mail address can be checked, one row at a time
		@Override
		protected CheckBoxListSelectionModel createCheckBoxListSelectionModel(ListModel model) {
			return new CheckBoxListSelectionModel(model) {
				@Override
				public void addSelectionInterval(int index0, int index1) {
					// isEnabled would look up row -1, so such requests are dropped.
					if (index0 == -1 || index1 == -1) {
						return;
					}
					if (ThisCheckBoxList.this.isEnabled(index0)) {
						// Only index0 is used, so a range request checks at most its first row.
						super.addSelectionInterval(index0, index0);
					}
				}
			};
		}
	}

	/**
	 * Each radio button only rebuilds the optional panels; the report itself changes only when the
	 * page closes.
	 */
	private void noneButtonActionPerformed(ActionEvent e) {
		setOptionalPanels();
	}

	private void emailButtonActionPerformed(ActionEvent e) {
		setOptionalPanels();
	}

	private void uploadButtonActionPerformed(ActionEvent e) {
		setOptionalPanels();
	}

	/**
	 * Builds the static component tree; the userList created here is swapped for ThisCheckBoxList
	 * by the constructor.
	 */
	private void initComponents() {
		this.noneButton = new JRadioButton();
		this.emailButton = new JRadioButton();
		this.uploadButton = new JRadioButton();
		this.formatContainer = new JPanel();
		this.container = new JPanel();
		this.emailPanel = new JPanel();
		this.label1 = new JLabel();
		this.scrollPane1 = new JScrollPane();
		this.userList = new CheckBoxList();
		this.label2 = new JLabel();
		this.subjectField = new JTextField();
		this.uploadPanel = new JPanel();
		this.label3 = new JLabel();
		this.urlField = new JTextField();
		this.formatPanel = new JPanel();
		this.label5 = new JLabel();
		this.formatComboBox = new JComboBox();

		CellConstraints cc = new CellConstraints();

		// Three columns with 20dlu margins; the rows hold the three radio buttons, the format
		// container and, in the growing last row, the delivery options container.
		setLayout(new FormLayout("20dlu, default:grow, 20dlu",
				"default, $lgap, default, $rgap, default, $pgap, default, $lgap, fill:default:grow"));

		this.noneButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DeliveryPanel.this.noneButtonActionPerformed(e);
			}
		});
		add(this.noneButton, cc.xy(2, 1));

		this.emailButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DeliveryPanel.this.emailButtonActionPerformed(e);
			}
		});
		add(this.emailButton, cc.xy(2, 3));

		this.uploadButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DeliveryPanel.this.uploadButtonActionPerformed(e);
			}
		});
		add(this.uploadButton, cc.xy(2, 5));
		this.formatContainer.setLayout(new FormLayout("default:grow", "fill:default:grow"));
		add(this.formatContainer, cc.xy(2, 7));

		this.container.setLayout(new FormLayout("default:grow", "fill:default:grow"));
		add(this.container, cc.xy(2, 9));

		this.emailPanel.setLayout(new FormLayout("$rgap, 2*(default:grow, $lcgap), default:grow, $rgap",
				"$rgap, 3*(default, $lgap), default"));
		this.emailPanel.add(this.label1, cc.xywh(2, 2, 5, 1));
		this.scrollPane1.setViewportView(this.userList);
		this.emailPanel.add(this.scrollPane1, cc.xywh(2, 4, 5, 1));
		this.emailPanel.add(this.label2, cc.xywh(2, 6, 5, 1));
		this.emailPanel.add(this.subjectField, cc.xywh(2, 8, 5, 1));

		this.uploadPanel.setLayout(new FormLayout("$rgap, default:grow, $rgap", "$rgap, default, $lgap, default, $rgap"));
		this.uploadPanel.add(this.label3, cc.xy(2, 2));
		this.uploadPanel.add(this.urlField, cc.xy(2, 4));

		this.formatPanel.setLayout(new FormLayout("$rgap, 2*(default, $lcgap), default", "default, $lgap, default"));
		this.formatPanel.add(this.label5, cc.xy(2, 1));
		this.formatPanel.add(this.formatComboBox, cc.xy(2, 3));

		// The group keeps the three radio buttons mutually exclusive, which the if/else chains
		// over them rely on.
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(this.noneButton);
		buttonGroup1.add(this.emailButton);
		buttonGroup1.add(this.uploadButton);

		initComponentsI18n();
	}

	/**
	 * Texts come from the localizer's bundle; a missing key throws MissingResourceException.
	 */
	private void initComponentsI18n() {ResourceBundle bundle = this.i18n.getBundle();
	this.noneButton.setText(bundle.getString("DeliveryPanel.noneButton.text"));
	this.emailButton.setText(bundle.getString("DeliveryPanel.emailButton.text"));
	this.uploadButton.setText(bundle.getString("DeliveryPanel.uploadButton.text"));
	this.label1.setText(bundle.getString("DeliveryPanel.label1.text"));
	this.label2.setText(bundle.getString("DeliveryPanel.label2.text"));
	this.label3.setText(bundle.getString("DeliveryPanel.label3.text"));
	this.label5.setText(bundle.getString("DeliveryPanel.label5.text"));
}

private JRadioButton noneButton;
private JRadioButton emailButton;
private JRadioButton uploadButton;
private JPanel formatContainer;
private JPanel container;
private JPanel emailPanel;
private JLabel label1;
private JScrollPane scrollPane1;
/**
 * Replaced by the constructor with a ThisCheckBoxList whose rows are UserEntry objects.
 */
private CheckBoxList userList;
private JLabel label2;
private JTextField subjectField;
private JPanel uploadPanel;
private JLabel label3;
private JTextField urlField;
private JPanel formatPanel;
private JLabel label5;
private JComboBox formatComboBox;
}
