/*
 * Builds the wizard page where the report is named. Title and description come from localized
 * strings, and the NamePanel content is created on demand and registered as a page listener, so it
 * writes the name back into the report when the page closes.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Report;

import javax.swing.JComponent;

public class NamePage extends AbstractWizardPage {
	private Localizer i18n = Context.getBean(Localizer.class);;
	private NamePanel view;
	private Report report;
	
	public NamePage(Report report) {
		super("");
		this.report = report;

		setTitle(i18n.getString("ReportWizard.NamePage.title"));
		setDescription(i18n.getString("ReportWizard.NamePage.desc"));
	}

	public int getLeftPaneItems() {
		return 4;
	}


	public JComponent createWizardContent() {
		view = new NamePanel(report);
		// Registering the panel lets it receive the page-opened and page-closing events it uses to
		// focus the field and store the name.
		addPageListener(view);
		return view;
	}

	public void setupWizardButtons() {
		// 3302 disables a button, 3301 enables it
		fireButtonEvent(3302, "BACK");
		fireButtonEvent(3301, "NEXT");
		fireButtonEvent(3301, "FINISH");
	}
}
