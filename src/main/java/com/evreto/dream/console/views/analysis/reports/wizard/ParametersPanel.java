package com.evreto.dream.console.views.analysis.reports.wizard;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.evreto.commons.types.OptionsBag;
import com.evreto.dream.console.views.analysis.reports.ReportStore;
import com.evreto.server.core.Report;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Hosts the parameter panel for the report type and copies its values into the report when the
 * page is left.
 */
public class ParametersPanel extends JPanel implements PageListener {
	private Report report;
	private ReportStore store;
	private ReportParams paramsPanel;

	public ParametersPanel(Report report, ReportStore store) {
		this.report = report;
		this.store = store;
		initComponents();
	}

	/**
	 * Setup the panel parameters according to the report params
	 */
	private void setup() {
		// The inner panel is rebuilt every time the page is shown, so it always reads the report's
		// current type and params.
		elementsContainer.removeAll();
		JPanel panel = getParamsPanel();
		CellConstraints cc = new CellConstraints();
		// Every panel returned by getParamsPanel must implement ReportParams, or this cast fails.
		this.paramsPanel = (ReportParams)panel;
		elementsContainer.add(panel, cc.xy(1, 1));
	}
	
	/**
	 * The actual panel for the parameters is the interesting part, as it is different for each type of report
	 * @return the panel.
	 */
	private JPanel getParamsPanel() {
		// Aggregated consumption reports also get the store, because their IDs name other stored
		// reports. Any type not listed throws IllegalStateException.
		switch (report.getType()) {
		case CONSUMPTIONS:
			if (report.isAggregated())
				return new ConsumptionAggregateParams(report, store);
			else
				return new ConsumptionParams(report);
		case RAWDATA:
			return new RawParams(report);
		case LOGS:
			return new EventLogParams(report);
		case ILOG:
			return new IrrigationLogParams(report);
		}
		//Never get there
		throw new IllegalStateException();
	}
	
	/**
	 * Handle the wizard events
	 */
	public void pageEventFired(PageEvent event) {
		// page shown
		if (event.getID() == PageEvent.PAGE_OPENED) {
			setup();
		}
		// page left
		else if (event.getID() == PageEvent.PAGE_CLOSING) {
			//if cancel button, just ignore and finish the wizard
			if (event.getSource() instanceof JButton && (ButtonNames.CANCEL.equals(((JButton)event.getSource()).getName())
					|| ((JButton)event.getSource()).getText().equalsIgnoreCase("CANCEL")))
				return;
			
			//else, set the params to the report
			paramsPanel.setParams(report.getParams());
			
			// also, if we are after a user selection, set the report's targets to this selection.
			if (report.isAggregated() && !report.getParams().getStrings(OptionsBag.Key.ids).isEmpty()) {
				// The targets become the union of the serial numbers of the selected reports. For
				// example, [1,2] and [2,3] give 1, 2 and 3, in no set order.
				Set<Integer> targets = Sets.newHashSet();
				for (Report r : store.getReports(report.getParams().getStrings(OptionsBag.Key.ids)))
					targets.addAll(r.getSerialNumbers());
				report.setSerialNumbers(Lists.newArrayList(targets));
			}
		}
	}


	private void initComponents() {
		// JFormDesigner - Component initialization
		elementsContainer = new JPanel();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"default:grow",
			"fill:default:grow"));

		//======== elementsContainer ========
		{
			elementsContainer.setBorder(null);
			elementsContainer.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));
		}
		add(elementsContainer, cc.xy(1, 1));
		// JFormDesigner - End of component initialization
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY
	private JPanel elementsContainer;
	// JFormDesigner - End of variables declaration
}
