/*
 * Shows a water meter table and a fertilizer meter table in a split pane, with checkboxes that
 * include free and virtual water meters. The constructor stores the initial include flags and
 * calls prepareToDisplay, which builds the components, sets the checkboxes from those flags, and
 * has populate create fresh table models built with them. Checkbox actions push the new state into
 * the water meter model and repack its columns. The include getters read the model rather than the
 * constructor fields, so a caller can carry the current checkbox choices into a replacement
 * instance.
 */
package com.evreto.dream.console.views.plan.program;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.swing.JideSplitPane;
import com.evreto.commons.types.DeviceType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.status.meters.FertmetersModel;
import com.evreto.dream.console.views.status.meters.WatermetersModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MetersView extends ConsoleView {
	private WatermetersModel waterMetersModel;
	private FertmetersModel fertsModel;

	private boolean includeFreeWm;
	private boolean includeVirtualWm;
	/**
	 * Supplies the bundle for the checkbox labels.
	 */
	private Localizer i18n = Context.getBean(Localizer.class);

	public MetersView(boolean includeFreeWm, boolean includeVirtualWm) {
		this.includeFreeWm = includeFreeWm;
		this.includeVirtualWm = includeVirtualWm;
		prepareToDisplay();
	}

	/**
	 * Reflects checkbox toggles made after construction, because it reads the live model and not
	 * the field.
	 */
	public boolean isIncludeFreeWm() {
		return waterMetersModel.isIncludeFreeWm();
	}

	public boolean isIncludeVirtualWm() {
		return waterMetersModel.isIncludeVirtualWm();
	}

	@Override
	public void handleLocaleChange(String topic, Locale locale) {
		// Only the checkbox labels are refreshed here.
		initComponentsI18n();
	}

	@Override
	public void prepareToDisplay() {
		// A repeated call only reactivates the existing models.
		if (prepared) {
			activate(true);
			return;
		}

		initComponents();
		
		showFreeWM.setVisible(true);
		// The free meter checkbox is always shown; the virtual one is shown only when the current
		// target is of type DREAM.
		showVWM.setVisible(Context.isCurrentTarget(DeviceType.DREAM));

		// The selection starts from the same flags the model receives in populate, so the
		// checkboxes and the table agree.
		showFreeWM.setSelected(includeFreeWm);
		showVWM.setSelected(includeVirtualWm);

		// The water meters go in the first pane and the fertilizer meters in the second, splitting
		// the space 0.5/0.5.
		splitPane.addPane(wmPane);
		splitPane.addPane(fertsPane);
		splitPane.setProportions(new double[] { 0.5d });

		// The models are created only in populate, so activate, setShowNames and the include
		// getters require prepareToDisplay to have run first.
		populate();
	}

	@Override
	public void activate(boolean activate) {
		// Activation is forwarded to both models.
		waterMetersModel.activate(activate);
		fertsModel.activate(activate);
	}

	public void setShowNames(boolean showNames) {
		// Only the fertilizer model receives the show-names setting.
		fertsModel.setShowNames(showNames);
	}

	private void populate() {
		// The model starts with the constructor flags; later toggles reach it through its setters.
		waterMetersModel = new WatermetersModel(includeFreeWm, includeVirtualWm);
		waterMetersTable.setModel(waterMetersModel);
		waterMetersTable.getTableHeader().setReorderingAllowed(false);
		waterMetersTable.setColumnSelectionAllowed(false);
		waterMetersTable.setRowSelectionAllowed(true);
		waterMetersTable.setNonContiguousCellSelection(false);
		// Row height is twice the font size; for example, a 12-point font gives 24-pixel rows.
		waterMetersTable.setRowHeight(waterMetersTable.getFont().getSize() * 2);
		waterMetersTable.setNestedTableHeader(true);
		waterMetersTable.getTableHeader().setReorderingAllowed(false);
		waterMetersTable.getTableHeader().setReorderingAllowed(false);
		// The header is fixed at 30 pixels high and as wide as all the columns together.
		waterMetersTable.getTableHeader().setPreferredSize(
			new Dimension(waterMetersTable.getColumnModel().getTotalColumnWidth(), 30));

		fertsModel = new FertmetersModel();
		fertsTable.setModel(fertsModel);
		fertsTable.getTableHeader().setReorderingAllowed(false);
		fertsTable.setColumnSelectionAllowed(false);
		fertsTable.setRowSelectionAllowed(true);
		fertsTable.setNonContiguousCellSelection(false);
		fertsTable.setRowHeight(fertsTable.getFont().getSize() * 2);
		fertsTable.setNestedTableHeader(true);
		fertsTable.getTableHeader().setReorderingAllowed(false);
		fertsTable.getTableHeader().setReorderingAllowed(false);
		fertsTable.getTableHeader().setPreferredSize(
			new Dimension(fertsTable.getColumnModel().getTotalColumnWidth(), 30));

		packColumns();
	}

	private void packColumns() {
		// Only the water meter table is packed; this runs after every include change so that its
		// columns fit the new rows.
		Tables.packColumnNonResizable(waterMetersTable, 0, 2);
	}

	private void showFreeWMActionPerformed(ActionEvent e) {
		// The model receives the new checkbox state directly, so the table and the getters stay in
		// step with the checkbox.
		waterMetersModel.setIncludeFreeWm(showFreeWM.isSelected());
		packColumns();
	}

	private void showVWMActionPerformed(ActionEvent e) {
		waterMetersModel.setIncludeVirtualWm(showVWM.isSelected());
		packColumns();
	}

	private void initComponents() {
		// @formatter:off GEN-BEGIN:initComponents
		panel1 = new JPanel();
		showFreeWM = new JCheckBox();
		showVWM = new JCheckBox();
		panel2 = new JPanel();
		splitPane = new com.jidesoft.swing.JideSplitPane();
		wmPane = new JScrollPane();
		waterMetersTable = new com.jidesoft.grid.CellSpanTable();
		fertsPane = new JScrollPane();
		fertsTable = new com.jidesoft.grid.CellSpanTable();

		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"5dlu, default, 5dlu, fill:default:grow, 5dlu"));

		// ======== panel1 ========
		{
			// Expands to eleven columns, with components in the odd columns and gaps between them;
			// the two checkboxes sit in columns 1 and 3.
			panel1.setLayout(new FormLayout(
				"5*(default, $lcgap), default",
				"default"));

			// ---- showFreeWM ----
			showFreeWM.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showFreeWMActionPerformed(e);
				}
			});
			panel1.add(showFreeWM, cc.xy(1, 1));

			// ---- showVWM ----
			showVWM.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showVWMActionPerformed(e);
				}
			});
			panel1.add(showVWM, cc.xy(3, 1));
		}
		add(panel1, cc.xy(2, 2));

		// ======== panel2 ========
		{
			panel2.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));

			// ---- splitPane ----
			splitPane.setName("splitPane");
			splitPane.setShowGripper(true);
			splitPane.setProportionalLayout(true);
			panel2.add(splitPane, cc.xy(1, 1));
		}
		add(panel2, cc.xy(2, 4));

		// ======== wmPane ========
		{
			wmPane.setViewportView(waterMetersTable);
		}

		// ======== fertsPane ========
		{
			fertsPane.setViewportView(fertsTable);
		}
		// @formatter:on GEN-END:initComponents

		initComponentsI18n();
	}

	private void initComponentsI18n() {
		// Runs at build time and again on a locale change, so the labels come from the bundle
		// current at that moment.
		ResourceBundle bundle = i18n.getBundle();

		showFreeWM.setText(bundle.getString("WatermetersPanel.showFreeWM.text"));
		showVWM.setText(bundle.getString("WatermetersPanel.showVWM.text"));
	}

	// @formatter:off GEN-BEGIN:variables
	private JPanel panel1;
	private JCheckBox showFreeWM;
	private JCheckBox showVWM;
	private JPanel panel2;
	private com.jidesoft.swing.JideSplitPane splitPane;
	private JScrollPane wmPane;
	private com.jidesoft.grid.CellSpanTable waterMetersTable;
	private JScrollPane fertsPane;
	private com.jidesoft.grid.CellSpanTable fertsTable;
	// @formatter:on GEN-END:variables
}
