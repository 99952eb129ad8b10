package com.evreto.dream.console.dialogs;

import com.google.common.collect.Lists;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.TargetsModel;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.ObjectFileStore;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.analysis.eventlog.FilterableWrapper;
import com.evreto.server.core.Role;
import com.evreto.server.core.Target;
import com.evreto.server.web.models.TargetModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Modal picker of targets. After it closes, isAccepted, getSelection and getFirst hold the result;
 * getFirst returns null unless OK accepted at least one target.
 */
public class TargetsDialog extends JDialog {
	private Logger log = Logger.getLogger(getClass());

	private boolean accepted;
	private Localizer i18n = Context.getBean(Localizer.class);
	private TargetsModel model;
	private List<Target> selection = Lists.newArrayList();
	private ID suggestedTarget;
	private boolean showOfflineTargets;

	public TargetsDialog() {
		this(null, false, null);
	}

	public TargetsDialog(Frame owner) {
		this(owner, false, null);
	}
	
	public TargetsDialog(ID did) {
		this(null, false, did);
	}

	public TargetsDialog(Frame owner, boolean showOfflineTargets, ID did) {
		super(owner);
		this.showOfflineTargets = showOfflineTargets;
		suggestedTarget = did;
		initComponents();

		filterField.getTextField().requestFocusInWindow();
		model = new TargetsModel();
		filterField.setTableModel(model);
		targetTable.setModel(new FilterableWrapper(filterField.getDisplayTableModel()));

		targetTable.getTableHeader().setReorderingAllowed(false);
		targetTable.setColumnSelectionAllowed(false);
		targetTable.setRowSelectionAllowed(true);
		targetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		targetTable.setNonContiguousCellSelection(false);
		targetTable.setRowHeight(34);

		AutoFilterTableHeader header = new AutoFilterTableHeader(targetTable);
		header.setShowFilterIcon(true);
		header.setAllowMultipleValues(true);
		header.setAutoFilterEnabled(true);
		targetTable.setTableHeader(header);

		targetTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					// Adjusting events are skipped so OK tracks only the settled selection.
					okButton.setEnabled(targetTable.getSelectedRowCount() > 0);
				}
			}
		});

		// need these dance-steps to override row-selection on key stroke 
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		targetTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, "enterAction");
		targetTable.getActionMap().put("enterAction", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(null);
			}
		});

		// Enter in the filter text accepts whatever row is selected in the table.
		filterField.getTextField().addActionListener(e -> okButtonActionPerformed(e));

		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, "escapeAction");
		getRootPane().getActionMap().put("escapeAction", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(null);
			}
		});

		targetTable.addNotify();
		Tables.packTable(targetTable, 1);

		targetTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					okButtonActionPerformed(null);
				}
			}
		});

		// Runs asynchronously; the table stays unfilled until done(), after the dialog has been
		// sized.
		new Fetcher().execute();

		setPreferredSize(new Dimension(800, 600));
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Must call before displaying the dialog.
	 */
	public void setMultipleSelection(boolean multi) {
		targetTable.setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	public boolean isAccepted() {
		return accepted;
	}

	public Target getFirst() {
		if (accepted && !selection.isEmpty()) {
			return selection.get(0);
		}
		return null;
	}

	public List<Target> getSelection() {
		return selection;
	}

	private void okButtonActionPerformed(ActionEvent e) {
		// Enter, double-click and the filter field all land here, so an empty selection just
		// returns, keeping the dialog open and accepted false.
		if (targetTable.getSelectedRowCount() == 0) {
			return;
		}

		// A new list on each acceptance; getSelection hands out this list itself, and it stays
		// empty until OK.
		selection = Lists.newArrayList();

		for (int row : targetTable.getSelectedRows()) {
			// Selected rows index the filtered, sorted view; getActualRowAt maps each back through
			// every wrapper to the row of the TargetsModel that getTarget expects.
			int filteredRow = TableModelWrapperUtils.getActualRowAt(targetTable.getModel(), row);
			Target target = model.getTarget(filteredRow);
			if (target != null) {
				selection.add(target);
				// The property is written once per target, so with several rows selected the last
				// one stays as the remembered target.
				ClientPrefs.putProperty("TargetsDialog.lastTarget", IDUtils.toString(target.getDeviceID()));
			}
		}

		// Set before dispose so a caller blocked in setVisible(true) of this modal dialog sees it
		// once that call returns.
		accepted = true;
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		dispose();
	}

	private String cacheKey = "targets.model";

	private void refreshButtonActionPerformed(ActionEvent e) {
		// nuke the cache to force a refresh
		ObjectFileStore.nuke(cacheKey);
		new Fetcher().execute();
	}

	/**
	 * Loads the target list off the event thread, from the file cache if present or else from the
	 * service; done() fills the table on the event thread.
	 */
	class Fetcher extends SwingWorker<List<TargetModel>, Void> {
		private SpinningDialWaitIndicator waiter;

		public Fetcher() {
			waiter = new SpinningDialWaitIndicator((JComponent) getContentPane());
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<TargetModel> doInBackground() throws Exception {
			// A cache hit skips the service call; the cached list is reused until refresh removes
			// it.
			List<TargetModel> model = (List<TargetModel>) ObjectFileStore.get(cacheKey);
			if (model != null) {
				log.info(String.format("displaying cache of %d targets", model.size()));
				return model;
			}

			Role role = Context.getUser().getRole();
			// Organizational and developer roles request the listing with recursive set; other
			// roles do not.
			boolean recursive = role.isOrganizational() || role.isDeveloper();
			model = Context.getService().listTargets3(Context.getSid(), recursive, true, showOfflineTargets);
			log.info(String.format("displaying list of %d targets", model.size()));

			// cache the model for faster reuse later
			ObjectFileStore.put(cacheKey, model);
			return model;
		}

		@Override
		protected void done() {
			try {
				List<TargetModel> result = get();
				model.prepare(result);

				if (showOfflineTargets) {
					// Replaces the plain title set in initComponentsI18n with one carrying the
					// number of targets loaded.
					setTitle(String.format(i18n.getString("TargetsDialog.this.title.all"), result.size()));
				} else {
					setTitle(String.format(i18n.getString("TargetsDialog.this.title.online"), result.size()));
				}

				// The suggested device wins; when it yields -1, fall back to the device saved by
				// the last OK.
				int row = model.getRow(suggestedTarget);

				if (row == -1) {
					row = model.getRow(IDUtils.fromString(ClientPrefs.getProperty("TargetsDialog.lastTarget", null)));
				}

				targetTable.getSelectionModel().setSelectionInterval(row, row);
				targetTable.scrollRectToVisible(new Rectangle(targetTable.getCellRect(row, 0, true)));
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			} finally {
				waiter.setVisible(false);
				waiter.dispose();
			}
		}
	}

	private void initComponents() {
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		panel1 = new JPanel();
		filterField = new QuickTableFilterField();
		scrollPane1 = new JScrollPane();
		targetTable = new CellSpanTable();
		buttonBar = new JPanel();
		refreshButton = new JButton();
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
					"default:grow",
					"default, $lgap, fill:default:grow, $lgap, default"));

				//======== panel1 ========
				{
					panel1.setLayout(new FormLayout(
						"$lcgap, default:grow, $lcgap",
						"default, $lgap"));

					//---- filterField ----
					filterField.setPreferredSize(new Dimension(206, 25));
					panel1.add(filterField, cc.xy(2, 1));
				}
				contentPanel.add(panel1, cc.xy(1, 1));

				//======== scrollPane1 ========
				{
					scrollPane1.setViewportView(targetTable);
				}
				contentPanel.add(scrollPane1, cc.xy(1, 3));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				buttonBar.setLayout(new FormLayout(
					"$lcgap, default, $glue, $button, $rgap, $button",
					"pref"));

				//---- refreshButton ----
				refreshButton.addActionListener(e -> refreshButtonActionPerformed(e));
				buttonBar.add(refreshButton, cc.xy(2, 1));

				//---- okButton ----
				okButton.addActionListener(e -> okButtonActionPerformed(e));
				buttonBar.add(okButton, cc.xy(4, 1));

				//---- cancelButton ----
				cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
				buttonBar.add(cancelButton, cc.xy(6, 1));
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
		setTitle(bundle.getString("TargetsDialog.this.title"));
		filterField.setHintText(bundle.getString("TargetsDialog.assistLabel.text"));
		refreshButton.setText(bundle.getString("web.common.refresh"));
		okButton.setText(bundle.getString("TargetsDialog.okButton.text"));
		cancelButton.setText(bundle.getString("TargetsDialog.cancelButton.text"));
	}

	private JPanel dialogPane;
	private JPanel contentPanel;
	private JPanel panel1;
	private QuickTableFilterField filterField;
	private JScrollPane scrollPane1;
	private CellSpanTable targetTable;
	private JPanel buttonBar;
	private JButton refreshButton;
	private JButton okButton;
	private JButton cancelButton;
}
