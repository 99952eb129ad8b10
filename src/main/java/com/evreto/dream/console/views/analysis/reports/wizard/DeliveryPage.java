/*
 * Wizard page that shows a DeliveryPanel for the given report. The panel is created in
 * createWizardContent, not in the constructor, and is registered as a page listener so it receives
 * this page's events.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Report;

import javax.swing.JComponent;

public class DeliveryPage extends AbstractWizardPage {
	private Localizer i18n = Context.getBean(Localizer.class);
	private DeliveryPanel view;
	private Report report;

	public DeliveryPage(Report report) {
		super("");
		this.report = report;
		setTitle(i18n.getString("ReportWizard.DeliveryPage.title")); //$NON-NLS-1$
		setDescription(i18n.getString("ReportWizard.DeliveryPage.desc")); //$NON-NLS-1$
	}

	@Override
	public int getLeftPaneItems() {
		return 4;
	}

	@Override
	public JComponent createWizardContent() {
		view = new DeliveryPanel(report);
		// The view must be registered here because it exists only once the content has been
		// created.
		addPageListener(view);
		return view;
	}

	@Override
	public void setupWizardButtons() {
		fireButtonEvent(3301, "BACK");
		fireButtonEvent(3302, "NEXT");
		fireButtonEvent(3301, "FINISH");
	}
}
