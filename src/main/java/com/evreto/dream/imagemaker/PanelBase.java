/*
 * Base for the image editor's wizard pages. The constructor fetches the editor, logger, localizer
 * and images from Context for subclasses, and setPage must be called before a subclass uses page.
 * The title, description, help and page-event methods default to empty or no-op, for subclasses to
 * override.
 */
package com.evreto.dream.imagemaker;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class PanelBase extends JPanel implements PageListener {
	protected ImageEditor editor;
	protected WizardPage page;
	protected Logger log;
	protected Localizer i18n;
	protected Images images;
	
	public PanelBase() {
		editor = Context.getBean(ImageEditor.class);
		log = Logger.getLogger(getClass());
		i18n = Context.getLocalizer();
		images = Context.getImages();
	}

	public void setPage(WizardPage page) {
		this.page = page;
	}

	public String getTitle() {
		return "";
	}

	public String getDescription() {
		return "";
	}

	public String getHelp() {
		return "";
	}

	public void pageEventFired(PageEvent event) {
	}
}
