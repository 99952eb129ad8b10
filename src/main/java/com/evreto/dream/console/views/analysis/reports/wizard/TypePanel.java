/*
 * Acts as a wizard page that lets the user pick one report type from five mutually exclusive radio
 * buttons and, for consumption reports only, whether the report is aggregated. The constructor
 * loads the report's current type and aggregation flag into the controls, and each type button
 * click refreshes the aggregate check box. When the page closes by any route other than Cancel,
 * the choices are written back to the report. If the type changed since the page opened,
 * parameters tied to the old type are dropped and the object type is reset.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.ReportType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.reports.ReportStore;
import com.evreto.dream.console.views.analysis.reports.ReportUtils;
import com.evreto.server.core.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class TypePanel extends JPanel implements PageListener {
	private Report report;
	private ReportStore store;
	/**
	 * Type as it stood when the page last opened, or at construction; pageEventFired compares it
	 * with the collected type to decide whether parameters must be reset.
	 */
	private ReportType type;
	private Localizer i18n = Context.getLocalizer();
	
	public TypePanel(Report report, ReportStore store) {
		this.report = report;
		this.store = store;
		this.type = report.getType();
		
		initComponents();
		// Must follow initComponents, since the buttons do not exist before it; the accumulation
		// choice stays disabled, though setReportData may still select it for an accumulation
		// report.
		accumulationButton.setEnabled(false);
		setReportData();
	}
	
	@Override
	public void pageEventFired(PageEvent event) {
		// Re-read on every opening so that the later comparison is against the type this visit
		// started from.
		if (event.getID() == PageEvent.PAGE_OPENED) {
			this.type = report.getType();
		}
		if (event.getID() != PageEvent.PAGE_CLOSING)
			return;
		// The Cancel button, found by name or by a Cancel label in any letter case, leaves the
		// report untouched.
		if (event.getSource() instanceof JButton)
			if (ButtonNames.CANCEL.equals(((JButton)event.getSource()).getName())
					|| ((JButton)event.getSource()).getText().equalsIgnoreCase("CANCEL"))
				return;
		// Must run before the comparison below, because it writes the selected type into the
		// report. Example: opened as CONSUMPTIONS, user picks RAWDATA, so ids and rate are removed
		// and objectType is cleared; a switch to CONSUMPTIONS instead sets objectType to VALVE.
		collectReportData();
		if (!type.equals(report.getType())) {
			// Remove parameters not relevant to the new report type
			report.getParams().remove(OptionsBag.Key.ids);
			report.getParams().remove(OptionsBag.Key.rate);
			
			if (report.getType().equals(ReportType.CONSUMPTIONS))
				report.getParams().setObject(OptionsBag.Key.objectType, ObjectType.VALVE);
			else
				report.getParams().remove(OptionsBag.Key.objectType);
		}
	}

	private void setReportData() {
		aggregateCheckBox.setSelected(report.isAggregated());
		// The aggregate option is offered only for consumption reports; for other types the box is
		// hidden but still holds the report's flag.
		aggregateCheckBox.setVisible(report.getType().equals(ReportType.CONSUMPTIONS));
		aggregateCheckBox.setEnabled(canAggregate());
		
		switch(report.getType()) {
		case CONSUMPTIONS:
			consumptionButton.setSelected(true);
			break;
		case ACCUMULATIONS:
			accumulationButton.setSelected(true);
			break;
		case RAWDATA:
			rawButton.setSelected(true);
			break;
		case ILOG:
			ilogButton.setSelected(true);
			break;
		case LOGS:
			eventButton.setSelected(true);
			break;
		// A report with no type starts on the consumption choice; any enum value not listed here
		// throws.
		case NONE:
			consumptionButton.setSelected(true);
			break;
		default:
			throw new IllegalStateException();
		}		
	}

	private void collectReportData() {
		// The flag is taken even when the box is hidden; updateAggregate unchecks it whenever a
		// non-consumption type is clicked, so those types are then saved as not aggregated.
		report.setAggregated(aggregateCheckBox.isSelected());
				
		// Buttons are tested in this order and the first selected one wins; the ButtonGroup allows
		// at most one selection, and if none is selected no type can be chosen, so it throws.
		if (consumptionButton.isSelected())
			report.setType(ReportType.CONSUMPTIONS);
		else if (accumulationButton.isSelected())
			report.setType(ReportType.ACCUMULATIONS);
		else if (rawButton.isSelected())
			report.setType(ReportType.RAWDATA);
		else if (eventButton.isSelected())
			report.setType(ReportType.LOGS);
		else if (ilogButton.isSelected())
			report.setType(ReportType.ILOG);
		else
			throw new IllegalStateException();
	}

	/**
	 * Choosing consumptions restores the report's stored flag rather than the box's last state;
	 * any other choice unchecks and hides the box.
	 */
	private void updateAggregate() {
		if (consumptionButton.isSelected()) {
			aggregateCheckBox.setVisible(true);
			aggregateCheckBox.setSelected(report.isAggregated());
			aggregateCheckBox.setEnabled(canAggregate());
		}
		else {
			aggregateCheckBox.setSelected(false);
			aggregateCheckBox.setVisible(false);
		}
	}

	/**
	 * A report that is already aggregated may stay so; otherwise aggregation is offered only if
	 * ReportUtils accepts the other stored reports. Example: with store ids a, b and c and this
	 * report b, reports a and c are checked.
	 */
	private boolean canAggregate() {
		List<String> ids = Lists.newArrayList(store.getReportIds());
		ids.remove(report.getId());
		
		if (!report.isAggregated())
			if (!ReportUtils.canCreateAggregate(store.getReports(ids)))
				return false;
		return true;
	}	
	
	private void initComponents() {
		consumptionButton = new JRadioButton();
		accumulationButton = new JRadioButton();
		rawButton = new JRadioButton();
		ilogButton = new JRadioButton();
		eventButton = new JRadioButton();
		aggregateCheckBox = new JCheckBox();

		CellConstraints cc = new CellConstraints();
		
		// The columns are a 20dlu margin, a growing content column and another margin. The rows
		// expand to five default rows each followed by a gap (rows 1 to 10), then a 30dlu spacer
		// at 11, a gap at 12 and the check box at 13, so the buttons sit in rows 1, 3, 5, 7 and 9.
		setLayout(new FormLayout(
				"20dlu, default:grow, 20dlu",
				"5*(default, $lgap), 30dlu, $lgap, default"));

		//---- consumptionButton ----
		consumptionButton
				.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						consumptionButtonActionPerformed(e);
					}
				});
		add(consumptionButton, cc.xy(2, 1));

		//---- accumulationButton
		accumulationButton
				.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						accumulationButtonActionPerformed(e);
					}
				});
		add(accumulationButton, cc.xy(2, 3));

		//---- rawButton ----
		rawButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rawButtonActionPerformed(e);
			}
		});
		add(rawButton, cc.xy(2, 5));

		//---- ilogButton
		ilogButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ilogButtonActionPerformed(e);
			}
		});
		add(ilogButton, cc.xy(2, 7));

		//---- eventButton
		eventButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventButtonActionPerformed(e);
			}
		});
		add(eventButton, cc.xy(2, 9));

		add(aggregateCheckBox, cc.xy(2, 13));
		
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(consumptionButton);
        buttonGroup1.add(accumulationButton);
        buttonGroup1.add(rawButton);
        buttonGroup1.add(ilogButton);
        buttonGroup1.add(eventButton);

        initComponentsI18n();
	}
	
	/**
	 * Labels come from the localizer's bundle under enum-named keys; a missing key makes getString
	 * throw MissingResourceException.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		consumptionButton.setText(bundle.getString("enums.ReportType.CONSUMPTIONS"));
		accumulationButton.setText(bundle.getString("enums.ReportType.ACCUMULATIONS"));
		rawButton.setText(bundle.getString("enums.ReportType.RAWDATA"));
		ilogButton.setText(bundle.getString("enums.ReportType.ILOG"));
		eventButton.setText(bundle.getString("enums.ReportType.LOGS"));
		aggregateCheckBox.setText(bundle.getString("TypePanel.aggregateCheckBox.text"));
	}
	
	private void consumptionButtonActionPerformed(ActionEvent e) {
		updateAggregate();
	}

	private void accumulationButtonActionPerformed(ActionEvent e) {
		updateAggregate();
	}

	private void rawButtonActionPerformed(ActionEvent e) {
		updateAggregate();
	}

	private void eventButtonActionPerformed(ActionEvent e) {
		updateAggregate();
	}

	private void ilogButtonActionPerformed(ActionEvent e) {
		updateAggregate();
	}
	
	private JRadioButton consumptionButton;
	private JRadioButton accumulationButton;
	private JRadioButton rawButton;
	private JRadioButton ilogButton;
	private JRadioButton eventButton;
	private JCheckBox aggregateCheckBox;
}
