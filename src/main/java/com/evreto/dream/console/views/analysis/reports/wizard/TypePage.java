/*
 * Wizard step that shows a TypePanel for the shared Report, passing it the ReportStore as well.
 * The panel is built when the wizard first asks for this page's content and is registered as a
 * page listener to react to this page's open and close events. ReportWizard skips the target step
 * after this page for aggregated reports.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.reports.ReportStore;
import com.evreto.server.core.Report;

import javax.swing.JComponent;

public class TypePage extends AbstractWizardPage {

	private Localizer i18n = Context.getBean(Localizer.class);

	private TypePanel view;
	private Report report;
	/**
	 * Kept only to hand to TypePanel when the content is built.
	 */
	private ReportStore store;

	public TypePage(Report report, ReportStore store) {
		super("");
		this.report = report;
		this.store = store;
		setTitle(i18n.getString("ReportWizard.TypePage.title"));
		setDescription(i18n.getString("ReportWizard.TypePage.desc"));
	}

	@Override
	public int getLeftPaneItems() {
		return 4;
	}

	@Override
	public JComponent createWizardContent() {
		view = new TypePanel(report, store);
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
