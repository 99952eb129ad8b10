/*
 * Wizard step that shows a TargetPanel for the shared Report and registers it as a page listener,
 * so the panel reapplies its selection when opened and stores the chosen target when closed.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Report;

import javax.swing.JComponent;

public class TargetPage extends AbstractWizardPage {

	private Localizer i18n = Context.getBean(Localizer.class);

	private TargetPanel view;
	private Report report;

	public TargetPage(Report report) {
		super("");
		this.report = report;
		setTitle(i18n.getString("ReportWizard.TargetPage.title"));
		setDescription(i18n.getString("ReportWizard.TargetPage.desc"));
	}

	@Override
	public int getLeftPaneItems() {
		return 4;
	}

	@Override
	public JComponent createWizardContent() {
		// The panel is created only when the wizard first asks for this page's content.
		view = new TargetPanel(report);
		addPageListener(view);
		return view;
	}

	@Override
	public void setupWizardButtons() {
		fireButtonEvent(3301, "BACK");
		fireButtonEvent(3301, "NEXT");
		fireButtonEvent(3301, "FINISH");
	}
}
