/*
 * Dialog that walks the user through editing one Program. The constructor appends pages in step
 * order, including the sequence, cycles, conditions and priority pages only when the program's
 * state and enabled options allow, and then subscribes the dialog to the event bus. The name and
 * priority panels write edits into the shared Program as pages close. Finish closes the current
 * page, validates the program and disposes the dialog only once validation has set accepted. A
 * WIZARD_RESET event resets every page from index 2 onward.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialogPane;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.CompletionWizardPage;
import com.jidesoft.wizard.WelcomeWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Dialog-of-dialogs. this is the container for various program configuration
 * pages.
 */
@SuppressWarnings("serial")
public class ProgramWizard extends WizardDialog
{
	private PagesModel model;
	private Program program;
	private boolean accepted;
	private Localizer i18n = Context.getBean(Localizer.class);
	private Images images = Context.getImages();

	public ProgramWizard(Program program)
	{
		super((JFrame) null, "");
		setTitle(program == null ? i18n.getString("ProgramWizard.NEW") : program.getName());
		this.program = program;

		WizardStyle.setStyle(2);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setStepsPaneNavigable(true);
		setResizable(true);
		setIconImage(images.getImage("/icons/logo32.png").getImage());

		setPreferredSize(new Dimension(800, 560));

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Unsubscribing here as well as in the cancel and finish actions stops the bus
				// from delivering WIZARD_RESET to a disposed dialog.
				super.windowClosing(e);
				AnnotationProcessor.unprocess(ProgramWizard.this);
				ProgramWizard.this.dispose();
			}
		});

		// custom finish button
		setFinishAction(new FinishAction());
		// cancel button
		setCancelAction(new AbstractAction(i18n.getString("common.CANCEL"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Passing the CANCEL button makes it the source of the closing event, which the
				// name and priority panels check so they skip storing edits. The dialog stays open
				// if closeCurrentPage returns false.
				if (closeCurrentPage(getButtonPanel().getButtonByName("CANCEL")))
				{
					AnnotationProcessor.unprocess(ProgramWizard.this);
					ProgramWizard.this.dispose();
				}
			}
		});

		// pages
		model = new PagesModel();
		// Append order fixes both the step order and the page indices used by
		// handleConditionUpdate. WELCOME is 0 and NAME is 1 in every case, while index 2 is SEQ
		// unless the program is irrigating, in which case it is SCHEDULE.
		model.append(PageID.WELCOME, new WelcomePage());
		model.append(PageID.NAME, new NamePage(program));
		if (!program.getState().isIrrigating())
			model.append(PageID.SEQ, new SequencePage(program));
		model.append(PageID.SCHEDULE, new SchedulePage(program));
		if (Helper.isOptionEnabled(IDD.DREAM_CYCLES) || (Helper.isOptionEnabled(IDD.DREAM_ACC_RADIATION_ENABLED) && Helper.hasValidRadiationSets()))
			model.append(PageID.CYCLES, new CyclePage(program));
		if (Helper.isOptionEnabled(IDD.DREAM_CONDITIONS))
			model.append(PageID.COND, new ConditionsPage(program));
		if (Helper.isOptionEnabled(IDD.DREAM_PRIORITY))
			model.append(PageID.PRIORITY, new PriorityPage(program));
		model.append(PageID.COMPLETION, new CompletionOptionPage(program));
		model.append(PageID.DONE, new CompletionPage());

		this.setPageList(model);
		pack();
		JideSwingUtilities.globalCenterWindow(this);

		// listen to bus
		AnnotationProcessor.process(this);
	}

	@Override
	protected StandardDialogPane createStandardDialogPane()
	{
		StandardDialogPane pane = super.createStandardDialogPane();
		pane.setLocale(Locale.getDefault());
		return pane;
	}

	/**
	 * set wizard current page
	 * @param pid id of page
	 */
	public void setCurrentPage(final PageID pid)
	{
		// A null ID, or one whose page was never appended (for example PRIORITY while that option
		// is off), leaves the current page unchanged.
		if (pid == null)
			return;
		AbstractDialogPage page = model.getPage(pid);
		if (page != null)
			setCurrentPage(page, false);
	}

	/**
	 * Welcome page
	 */
	public class WelcomePage extends WelcomeWizardPage
	{
		public WelcomePage()
		{
			super("", "");
			setTitle(i18n.getString("ProgramWizard.WelcomePage.title"));
			setDescription(i18n.getString("ProgramWizard.WelcomePage.desc"));
		}

		public int getLeftPaneItems()
		{
			return 12;
		}

		public String getHelpText()
		{
			return i18n.getString("ProgramWizard.WelcomePage.help");
		}

		@Override
		protected void initContentPane()
		{
			super.initContentPane();
			addText(i18n.getString("ProgramWizard.WelcomePage.label1"));
			addSpace();
			addText(i18n.getString("ProgramWizard.WelcomePage.label2"));
			// 3303: change button text
			fireButtonEvent(3303, "CANCEL", i18n.getString("common.CANCEL"));
			fireButtonEvent(3303, "FINISH", i18n.getString("common.DONE"));
		}
	}

	/**
	 * Completion page
	 */
	public class CompletionPage extends CompletionWizardPage
	{
		public CompletionPage()
		{
			super("", "");
			setTitle(i18n.getString("ProgramWizard.CompletionPage.title"));
			setDescription(i18n.getString("ProgramWizard.CompletionPage.desc"));
		}

		public int getLeftPaneItems()
		{
			return 12;
		}

		public String getHelpText()
		{
			return i18n.getString("ProgramWizard.CompletionPage.help");
		}

		@Override
		protected void initContentPane()
		{
			super.initContentPane();
			addSpace();
			addText(i18n.getString("ProgramWizard.CompletionPage.label"));
		}
	}

	/**
	 * Custom finish action
	 */
	class FinishAction extends AbstractAction
	{
		FinishAction()
		{
			super(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Closing the current page first lets its panel store pending edits before validation
			// reads the program.
			ProgramWizard.this.closeCurrentPage();
			validateProgram();
			// After a failed validation the dialog stays open and subscribed, so the user can
			// correct the program and press Finish again.
			if (!accepted)
				return;

			AnnotationProcessor.unprocess(ProgramWizard.this);
			ProgramWizard.this.dispose();
		}
	}

	/**
	 * Returns the program
	 * @return the program
	 */
	public Program getProgram()
	{
		return program;
	}

	/**
	 * Returns TRUE is wizard is accepted by user.
	 * @return is user accept wizard
	 */
	public boolean isAccepted()
	{
		return accepted;
	}

	/**
	 * Validates user changes to program upon wizard "Accept".
	 */
	private void validateProgram()
	{
		// Checks run in order and stop at the first failure, leaving accepted unchanged: no
		// operable connection, then an empty sequence, then any unit of UNKNOWN type. Both
		// sequence failures also switch pages through the inherited String overload of
		// setCurrentPage, not the PageID one above.
		if (!Context.isOperable())
		{
			OptionPane.showMessageDialog(this, i18n.getString("ProgramWizard.Validate.Connection"));
			return;
		}

		List<SequenceUnit> sequence = program.getSequence();
		if (sequence.isEmpty())
		{
			OptionPane.showMessageDialog(this, i18n.getString("ProgramWizard.Validate.Sequence"));
			setCurrentPage("Sequence");
			return;
		}

		for (SequenceUnit unit : program.getSequence())
		{
			if (unit.getType() == SequenceUnitType.UNKNOWN)
			{
				OptionPane.showMessageDialog(this, i18n.getString("ProgramWizard.Validate.Sequence"));
				setCurrentPage("Sequence");
				return;
			}
		}

		accepted = true;
	}

	/**
	 * Event bus listener handling reset of wizard (after changing program ID, for example)
	 * @param topic subscribed topic
	 * @param program program to reset the wizard for
	 */
	@EventTopicSubscriber(topic = "WIZARD_RESET")
	public void handleConditionUpdate(String topic, Program program)
	{
		Logger.getLogger(this.getClass()).info(topic);

		// SEQ.ordinal() is 2. An irrigating program with no options has 5 pages (WELCOME, NAME,
		// SCHEDULE, COMPLETION, DONE), so indices 2 to 4 are reset while the welcome and name
		// pages keep their state.
		for (int ix = PageID.SEQ.ordinal(); ix < model.getPageCount(); ix++)
		{
			AbstractDialogPage page = model.getPage(ix);
			page.reset();
		}
	}
}
