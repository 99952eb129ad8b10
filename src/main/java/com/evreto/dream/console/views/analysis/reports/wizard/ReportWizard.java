/*
 * Runs a JIDE wizard dialog that edits one Report in place through six pages: name, type, target,
 * params, schedule and delivery, all holding the same Report. A custom dialog pane changes
 * navigation so that Next from the type page goes straight to params when the report is
 * aggregated. Finish closes the open page so its panel can write its edits back, fills defaults
 * for consumption reports, then validates. Only when every check passes does accepted become true
 * and the dialog close; isAccepted exposes that result.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialogPane;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardDialogPane;
import com.jidesoft.wizard.WizardStyle;
import com.evreto.commons.types.DeliveryType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.Rate;
import com.evreto.commons.types.ReportType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.reports.ReportStore;
import com.evreto.server.core.Report;
import com.evreto.server.core.ReportSchedule;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.commons.lang.StringUtils;

public class ReportWizard extends WizardDialog {
	private Report report;
	private PagesModel model;
	/**
	 * Set to true only at the end of validateReport; cancelling or closing the window leaves it
	 * false.
	 */
	private boolean accepted;
	private Localizer i18n = Context.getBean(Localizer.class);
	private Images images = Context.getImages();

	@Override
	protected StandardDialogPane createStandardDialogPane() {
		// The base pane calls these create*Panel methods; each flag sends only the first call to
		// the dialog's own method and any later call to the pane's default.
		_wizardDialogPane = new WizardDialogPane() {
			private boolean bannerPanelInited = false;
			private boolean buttonPanelInited = false;
			private boolean contentPanelInited = false;

			@Override
			protected AbstractDialogPage getPossibleNextPage() {
				// Aggregated reports skip TARGET; TargetPanel also disables its combo for them, so
				// the page has nothing to offer.
				if (getCurrentPage() == model.getPage(ReportPageId.TYPE) && report.isAggregated())
					return model.getPage(ReportPageId.PARAMS);
				return super.getPossibleNextPage();
			}

			@Override
			public JComponent createBannerPanel() {
				if (!bannerPanelInited) {
					bannerPanelInited = true;
					return ReportWizard.this.createBannerPanel();
				} else {
					return super.createBannerPanel();
				}
			}

			@Override
			public JComponent createContentPanel() {
				if (!contentPanelInited) {
					contentPanelInited = true;
					return ReportWizard.this.createContentPanel();
				} else {
					return super.createContentPanel();
				}
			}

			@Override
			public ButtonPanel createButtonPanel() {
				if (!buttonPanelInited) {
					buttonPanelInited = true;
					return ReportWizard.this.createButtonPanel();
				} else {
					return super.createButtonPanel();
				}
			}
		};
		_wizardDialogPane.setLocale(Locale.getDefault());
		return _wizardDialogPane;
	}

	public ReportWizard(Report report, ReportStore store) {
		// No owner frame and an empty title here; the real title comes from the report's name, or
		// the NEW string when report is null.
		super((JFrame) null, "");
		this.report = report;
		setTitle(report == null ? i18n.getString("ReportWizard.NEW") : report.getName());
		WizardStyle.setStyle(2);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setStepsPaneNavigable(true);
		setResizable(true);
		setIconImage(images.getImage("/icons/logo32.png").getImage());
		setPreferredSize(new Dimension(800, 560));

		// Closing the window disposes without running FinishAction, so accepted stays false.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				ReportWizard.this.dispose();
			}
		});

		setFinishAction(new FinishAction());
		setCancelAction(new AbstractAction(i18n.getString("common.CANCEL")) {
			public void actionPerformed(ActionEvent e) {
				// Passing the CANCEL button as the source lets page listeners see it and skip
				// writing their controls back into the report; dispose happens only if the page
				// agrees to close.
				if (closeCurrentPage(getButtonPanel().getButtonByName("CANCEL")))
					dispose();
			}
		});

		// The order of append is the order of the steps; PARAMS must stay a registered page for
		// the aggregated skip from TYPE to land on it.
		model = new PagesModel();
		model.append(ReportPageId.NAME, new NamePage(report));
		model.append(ReportPageId.TYPE, new TypePage(report, store));
		model.append(ReportPageId.TARGET, new TargetPage(report));
		model.append(ReportPageId.PARAMS, new ParametersPage(report, store));
		model.append(ReportPageId.SCHEDULE, new SchedulePage(report));
		model.append(ReportPageId.DELIVERY, new DeliveryPage(report));

		setPageList(model);
		pack();
		JideSwingUtilities.globalCenterWindow(this);
	}

	class FinishAction extends AbstractAction {
		FinishAction() {
			super(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish"));
		}

		public void actionPerformed(ActionEvent e) {
			// Closing the page first fires its PAGE_CLOSING handler, so edits on the open page
			// reach the report before setDefaults and validateReport read it.
			closeCurrentPage();
			setDefaults();
			validateReport();
			// On a failed check the dialog stays open on the page that needs fixing.
			if (!accepted)
				return;
			dispose();
		}
	}

	/**
	 * A null id, or one with no page in the model, is ignored.
	 */
	public void setCurrentPage(ReportPageId pid) {
		if (pid == null)
			return;
		AbstractDialogPage page = this.model.getPage(pid);
		if (page != null)
			this.setCurrentPage(page, false);
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Checks run in order and stop at the first failure: a blank name reopens NAME; more than 255
	 * ids reopens PARAMS with a message, so 256 fails and 255 passes.
	 */
	private void validateReport() {
		if (StringUtils.isBlank(report.getName())) {
			setCurrentPage(ReportPageId.NAME);
			return;
		}

		if (report.getParams().getIDs(OptionsBag.Key.ids).size() > 255) {
			setCurrentPage(ReportPageId.PARAMS);
			OptionPane.showMessageDialog(this, Context.getLocalizer().getString("DataReportsView.objectsCount.text"));
			return;
		}

		ReportSchedule schedule = report.getSchedule();
		// This does not block acceptance: a scheduled report with an empty users list is saved,
		// but unscheduled.
		if (schedule.isScheduled() && schedule.getDeliveryOptions().getStrings(OptionsBag.Key.users).isEmpty()) {
			// No recipients: drop delivery and schedule
			schedule.setDeliveryType(DeliveryType.NONE);
			schedule.setRate(Rate.None);
		}
		accepted = true;
	}

	private void setDefaults() {
		// Only CONSUMPTIONS reports get defaults; other types are left untouched.
		if (report.getType() == ReportType.CONSUMPTIONS) {
			// Set defaults values
			if (report.getParams().getString(OptionsBag.Key.rate, null) == null)
				report.getParams().setObject(OptionsBag.Key.rate, Rate.Daily);
			// At least one of the two flags ends up true: if both are false, waterVolume is
			// switched on; if either is already set, nothing changes.
			if (!report.getParams().getBoolean(OptionsBag.Key.waterVolume)
					&& !report.getParams().getBoolean(OptionsBag.Key.waterTime))
				report.getParams().setBoolean(OptionsBag.Key.waterVolume, true);
		}
	}
}
