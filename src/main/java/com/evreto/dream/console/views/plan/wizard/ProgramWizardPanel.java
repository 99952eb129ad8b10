package com.evreto.dream.console.views.plan.wizard;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import javax.swing.JPanel;

/**
 * Base class for pages editing panels. This is a JPanel in which
 * all controls are laid out and events handled.
 * It is used as the internal (second) container for some wizard page.
 */
@SuppressWarnings("serial")
public class ProgramWizardPanel extends JPanel implements PageListener
{
	/**
	 * Base-class fields are initialised before subclass constructors run, so subclass
	 * initComponents can already use i18n and images.
	 */
	protected Localizer i18n = Context.getBean(Localizer.class);
	protected Images images = Context.getImages();

	public ProgramWizardPanel()
	{
	}

	/**
	 * Ignores all page events by default. Subclasses override this to store edits on page close.
	 */
	@Override
	public void pageEventFired(PageEvent event)
	{
	}
}
