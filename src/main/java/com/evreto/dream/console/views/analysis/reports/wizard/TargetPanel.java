/*
 * Lets the user pick the single device (Dream) a report runs against. prepare fills the combo with
 * the user's selectable targets and indexes them by ID. activate selects the report's first serial
 * number, or the current target when the report has none or its target is unavailable. It enables
 * the combo only for non-aggregated reports with at most one serial. PAGE_OPENED re-runs activate
 * and, like PAGE_CLOSING, continues to the write-back unless the source is a CANCEL button.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.OptionsBag;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Report;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class TargetPanel extends JPanel implements PageListener {
	private Report report;
	private Logger log = Logger.getLogger(getClass());
	/**
	 * ID-to-target lookup built by prepare, used to turn the report's serial and the current
	 * target back into combo items.
	 */
	private Map<ID, Dream> map;
	private Localizer i18n = Context.getLocalizer();

	public TargetPanel(Report report) {
		this.report = report;
		initComponents();
		targetComboBox.setRenderer(new ObjectListRenderer());
		prepare();
		activate();
	}

	private void prepare() {
		map = Maps.newHashMap();
		List<Dream> targets = Helper.getTargets(Context.getApplication().getUserContext().getSelectableTargetsIds());
		for (Dream dream : targets) {
			targetComboBox.addItem(dream);
			map.put(dream.getId(), dream);
		}
	}

	private void activate() {
		// For example, a report with two serials, or an aggregated one, shows its target but
		// cannot change it.
		targetComboBox.setEnabled(!report.isAggregated() && report.getSerialNumbers().size() <= 1);
		if (report.getSerialNumbers().size() > 0) {
			// Only the first serial is looked up; any others are ignored here.
			Dream dream = map.get(new ID(report.getSerialNumbers().get(0)));
			if (dream == null) {
				log.warn(String.format("Report's '%s' target '%d' is not available", report.getName(),
						report.getSerialNumbers().get(0)));
				// Falls back to the current target; if that is not selectable either, map.get
				// returns null and the combo shows no selection.
				targetComboBox.setSelectedItem(map.get(Context.getCurrentTarget()));
			} else {
				targetComboBox.setSelectedItem(dream);
			}
		} else {
			targetComboBox.setSelectedItem(map.get(Context.getCurrentTarget()));
		}
	}

	@Override
	public void pageEventFired(PageEvent event) {
		if (event.getID() == PageEvent.PAGE_OPENED)
			activate();
		else if (event.getID() != PageEvent.PAGE_CLOSING)
			return;

		// Ignore if CANCEL was pressed
		if (event.getSource() instanceof JButton && (ButtonNames.CANCEL.equals(((JButton) event.getSource()).getName())
				|| ((JButton) event.getSource()).getText().equalsIgnoreCase("CANCEL")))
			return;

		// A disabled combo keeps the report's serial list as it is; with no selection there is
		// nothing to store.
		Dream selected = (Dream) targetComboBox.getSelectedItem();
		if (!targetComboBox.isEnabled() || selected == null)
			return;
		// The serial stored in the report is the selected ID's getIddIndex value.
		int newSerial = selected.getId().getIddIndex();
		/*
		 * Remove ids option if existing serial is different than selected item
		 * to avoid bad target
		 */
		if (report.getSerialNumbers().size() > 0 && report.getSerialNumbers().get(0) != newSerial)
			report.getParams().remove(OptionsBag.Key.ids);
		// The list always ends up holding exactly one serial: [12] to [12] keeps ids, [12] to [15]
		// drops ids first, and an empty list simply becomes [15].
		report.setSerialNumbers(Lists.newArrayList(newSerial));
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponents
		label1 = new JLabel();
		targetComboBox = new JComboBox<>();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout(
				// columns
				"20dlu, " + "$lcgap, " + "default, " + "$lcgap, " + "default:grow, " + "20dlu",
				// rows
				"default"));
		add(label1, cc.xy(3, 1));
		// The label sits in column 3 and the combo in the growing column 5, between 20dlu margins.
		add(targetComboBox, cc.xy(5, 1));
		// JFormDesigner - End of component initialization
		// //GEN-END:initComponents

		// Inits this localization
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		label1.setText(bundle.getString("TargetPanel.label1.text"));
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY
	// //GEN-BEGIN:variables
	private JLabel label1;
	private JComboBox<Dream> targetComboBox;

	// JFormDesigner - End of variables declaration //GEN-END:variables
}
