/*
 * Builds the wizard page for report-specific parameters. Its content is a ParametersPanel, created
 * with the report and the report store and registered as a page listener, so that it builds the
 * right parameter form when opened and saves it when closed.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.reports.ReportStore;
import com.evreto.server.core.Report;

import javax.swing.JComponent;

public class ParametersPage extends AbstractWizardPage {
	private Localizer i18n = Context.getBean(Localizer.class);
	private ParametersPanel view;
	private Report report;
	private ReportStore store;
	
	public ParametersPage(Report report, ReportStore store) {
		super("");
		this.report = report;
		this.store = store;
		
		setTitle(i18n.getString("ReportWizard.ParametersPage.title"));
		// The description is left empty, since the parameter form differs for each report type.
		setDescription("");
	}

	public int getLeftPaneItems() {
		return 4;
	}


	public JComponent createWizardContent() {
		// The store is passed on so that aggregated consumption reports can resolve the targets of
		// the reports they select.
		view = new ParametersPanel(report, store);
		addPageListener(view);
		return view;
	}

	public void setupWizardButtons() {
		// 3301 enables a button
		fireButtonEvent(3301, "BACK");
		fireButtonEvent(3301, "NEXT");
		fireButtonEvent(3301, "FINISH");
	}
}
