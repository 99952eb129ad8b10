package com.evreto.dream.console.viewstate;

import com.google.common.collect.Maps;
import com.jidesoft.swing.JideSplitPane;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;

import javax.swing.CellRendererPane;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;

import org.apache.log4j.Logger;

/**
 * Keeps the state of the named components of a window or view (toggle buttons, combo boxes and
 * split panes) between its displays, and across runs through LocalStorage. A component is
 * identified by the class of the root it was saved from and the names on its path from that root;
 * unnamed components are skipped.
 */
public class SessionStorage {

	private static final Logger log = Logger.getLogger(SessionStorage.class);

	private LocalStorage storage = new LocalStorage();
	private Map<String, ComponentState> states;

	public SessionStorage() {
		try {
			states = storage.load(getClass());
		} catch (Exception e) {
			log.warn("failed loading stored component states: " + e.getMessage());
		}
		if (states == null) {
			states = Maps.newHashMap();
		}
	}

	/**
	 * Records the state of the root's named components and stores all states.
	 */
	public void save(Component root) {
		if (root == null) {
			return;
		}
		collect(root, root.getClass().getName());
		try {
			storage.save(states, getClass());
		} catch (Exception e) {
			log.warn("failed storing component states: " + e.getMessage());
		}
	}

	/**
	 * Applies the recorded states to the root's named components.
	 */
	public void restore(Component root) {
		if (root == null) {
			return;
		}
		apply(root, root.getClass().getName());
	}

	private void collect(Component c, String path) {
		String key = key(c, path);
		PropertySupport support = support(c);
		if (key != null && support != null) {
			states.put(key, support.getSessionState(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, key != null ? key : path);
			}
		}
	}

	private void apply(Component c, String path) {
		String key = key(c, path);
		PropertySupport support = support(c);
		if (key != null && support != null && states.containsKey(key)) {
			try {
				support.setSessionState(c, states.get(key));
			} catch (Exception e) {
				// A state saved from another kind of component or an index no longer offered.
				log.debug(String.format("state of '%s' not restored: %s", key, e.getMessage()));
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				apply(child, key != null ? key : path);
			}
		}
	}

	private static String key(Component c, String path) {
		return c.getName() != null ? path + "/" + c.getName() : null;
	}

	private static PropertySupport support(Component c) {
		// Renderers (parked in a CellRendererPane) are no state of their own.
		if (c.getParent() instanceof CellRendererPane) {
			return null;
		} else if (c instanceof JToggleButton) {
			return new ButtonProperty();
		} else if (c instanceof JComboBox) {
			return new ComboBoxProperty();
		} else if (c instanceof JideSplitPane) {
			return new JideSplitPaneProperty();
		}
		return null;
	}
}
