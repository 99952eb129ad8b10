/*
 * Keeps wizard pages in PageList order and also indexes each by its PageID, so callers can reach a
 * page by key. getPage returns null for a key that was never appended.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.google.common.collect.Maps;
import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageList;

import java.util.Map;

/**
 * Maps a ProgramWizard Dialog pages to their respective IDs
 */
public class PagesModel extends PageList
{
    private Map<PageID, AbstractDialogPage> map = Maps.newHashMap();

    public void append(final PageID pid, final AbstractDialogPage page)
    {
        super.append(page);
        map.put(pid, page);
    }

    public AbstractDialogPage getPage(final PageID pid)
    {
        return map.get(pid);
    }
}
