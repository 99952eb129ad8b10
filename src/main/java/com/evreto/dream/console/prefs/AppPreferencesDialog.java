/*
 * Application-wide preferences dialog with general, user and advanced pages. The constructor's
 * page argument chooses which pages are included, then the dialog is packed and centred and its
 * opening page is logged.
 */
package com.evreto.dream.console.prefs;

import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import org.apache.log4j.Logger;

public class AppPreferencesDialog extends PreferencesDialog
{
	private Logger log = Logger.getLogger(this.getClass());
	private Localizer i18n = Context.getBean(Localizer.class);
	private PageList pages = new PageList();
	
	
	public AppPreferencesDialog()
	{
		// 0 falls to the default case, so all three pages are shown.
		this(0);
	}
	
	public AppPreferencesDialog(int page)
	{
		this.setTitle(i18n.getString("prefs.PREFERENCES.APP"));
		FieldNotifier.setTopic(null);
		setStyle(3);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Pages must be set before pack so the dialog sizes itself to them.
		setupPages(page);

		pack();
		JideSwingUtilities.globalCenterWindow(this);
		
		// getCurrentPage is read after setPageList, so it names the page that the dialog opens on.
		log.info(String.format("app preferences opened on page '%s'", getCurrentPage().getName()));
	}
	
	//------ PRIVATE
	
	// 1..3 show a single page, anything else shows all pages
	private void setupPages(int page)
	{
		switch (page)
		{
			case 1:
				pages.append(new PrefGeneralPanel());
				break;
			case 2:
				pages.append(new PrefUserPanel());
				break;
			case 3:
				pages.append(new PrefAdvancedPanel());
				break;
			default:
				pages.append(new PrefGeneralPanel());
				pages.append(new PrefUserPanel());
				pages.append(new PrefAdvancedPanel());
				break;
		}
		setPageList(pages);
	}
		
}
