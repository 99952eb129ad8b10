/*
 * Keeps the wizard's page list in step with a bidirectional map from ReportPageId to page. Page
 * titles come from the localized names of those IDs, and pages can be looked up by ID or by title.
 * Every page must be added through append, so that each page has an ID.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageList;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.util.List;

public class PagesModel extends PageList {
	/**
	 * The keys and the values must both be unique: putting a page that is already bound to another
	 * ID makes HashBiMap throw IllegalArgumentException.
	 */
	private BiMap<ReportPageId, AbstractDialogPage> map = HashBiMap.create();
	private Localizer i18n = Context.getBean(Localizer.class);

	/**
	 * Adds the page to the list and to the map; a page added only to the list would have no ID,
	 * and the title lookups below would fail on it.
	 */
	public void append(ReportPageId pid, AbstractDialogPage page) {
		super.append(page);
		map.put(pid, page);
	}
	
	/** When set, the TARGET page is left out of the page titles.
	 */
	boolean testOn = false;
	public void test() {
		testOn = true;
	}
	
	/**
	 * Walks the pages in list order, so the titles follow the order of the wizard steps.
	 */
	public List<String> getPageTitlesAsList() {
		BiMap<AbstractDialogPage, ReportPageId> inverse = map.inverse();
		List<String> titles = Lists.newArrayList();
		for (int i=0; i<getPageCount(); i++) {
			AbstractDialogPage page = getPage(i);
			ReportPageId id = inverse.get(page);
			// In test mode the TARGET page is left out of the titles.
			if (this.testOn && id.equals(ReportPageId.TARGET)) {
				//skip
			}
			else
				titles.add(i18n.denum(id));
		}
		return titles;
	}
	
	/**
	 * A linear search comparing each page's localized title; it returns null when no title
	 * matches.
	 */
	public AbstractDialogPage getPageByFullTitle(String title) {
		BiMap<AbstractDialogPage, ReportPageId> inverse = map.inverse();
		for (int i=0; i<getPageCount(); i++) {
			AbstractDialogPage page = getPage(i);
			ReportPageId id = inverse.get(page);
			if (i18n.denum(id).equals(title))
				return page;
		}
		return null;
	}
	public AbstractDialogPage getPage(ReportPageId pid) {
		return map.get(pid);
	}
}
