/*
 * Wraps a JideTabbedPane so that tabs can be found again by the message key of their title rather
 * than by their position. Each added view is tagged with its key as a Swing client property and
 * kept in an insertion-ordered list, and an optional object type maps to the key of the tab
 * showing it. Lookups walk that list and ask the pane for the view's current index.
 */
package com.evreto.dream.console.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A simple helper for tabbed panes.
 *
 */
public class TabbedPaneHelper {
	static public final String CLIENT_PROP_i18N_KEY = "i18_TITLE_KEY";
	/**
	 * Taken from the context once, when the helper is constructed, and used only to translate
	 * titles as tabs are added.
	 */
	private Localizer i18n = Context.getLocalizer();
	private JideTabbedPane tabbedPane;
	private List<ConsoleView> views = Lists.newArrayList();
	private Map<ObjectType, String> type2Name = Maps.newHashMap();

	public TabbedPaneHelper(JideTabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;
	}

	/**
	 * Forgets the tracked views and type mappings only; tabs already in the pane stay there.
	 */
	public void reset() {
		views.clear();

		type2Name.clear();
	}

	public List<ConsoleView> getViews() {
		return views;
	}

	public void addTab(String i18Key, Icon icon, ConsoleView view) {
		view.putClientProperty(CLIENT_PROP_i18N_KEY, i18Key);
		tabbedPane.addTab(i18n.getString(i18Key), icon, view);

		views.add(view);
	}

	public void addTab(String i18Key, Icon icon, ConsoleView view, ObjectType type) {
		addTab(i18Key, icon, view);
		// A type registered twice keeps only the key of the latest tab.
		type2Name.put(type, i18Key);
	}

	/**
	 * Returns the pane index of the first tracked view tagged with the key, which can be -1 if
	 * that view is no longer in the pane; a null or unknown key also gives -1.
	 */
	public int indexOfView(String i18Key) {
		if (i18Key == null) {
			return -1;
		}

		for (ConsoleView view : views) {
			if (i18Key.equals(view.getClientProperty(CLIENT_PROP_i18N_KEY))) {
				return tabbedPane.indexOfComponent(view);
			}
		}

		return -1;
	}

	public ConsoleView findView(String i18Key) {
		int index = indexOfView(i18Key);
		if (index != -1) {
			return (ConsoleView) tabbedPane.getComponentAt(index);
		}

		return null;
	}

	public String getSelectedTitleKey() {
		JComponent c = (JComponent) tabbedPane.getSelectedComponent();

		if (c != null) {
			return (String) c.getClientProperty(CLIENT_PROP_i18N_KEY);
		}

		return null;
	}

	public String getTabName(ObjectType type) {
		return type2Name.get(type);
	}
}
