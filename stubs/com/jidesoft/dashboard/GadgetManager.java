// Stand-in for GadgetManager of the JIDE dashboard library (commercial, not served here).
package com.jidesoft.dashboard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import com.jidesoft.swing.JideSplitPane;

/**
 * Keeps the gadgets that can be placed, the dashboards by key and which one is active, and tells
 * its listeners when a gadget component is shown or hidden.
 */
public class GadgetManager {

	private final List<Gadget> gadgets = new ArrayList<Gadget>();
	private final Map<String, Dashboard> dashboards = new LinkedHashMap<String, Dashboard>();
	private final List<GadgetListener> listeners = new ArrayList<GadgetListener>();
	private String activeDashboardKey;

	public void addGadget(Gadget gadget) {
		gadget.setGadgetManager(this);
		gadgets.add(gadget);
	}

	List<Gadget> getGadgets() {
		return gadgets;
	}

	/** Called by a dashboard when its key is set: it is kept under that key. */
	void addDashboard(String oldKey, Dashboard dashboard) {
		if (oldKey != null && dashboards.get(oldKey) == dashboard)
			dashboards.remove(oldKey);
		if (dashboard.getKey() != null)
			dashboards.put(dashboard.getKey(), dashboard);
	}

	public boolean removeDashboard(String key) {
		return key != null && dashboards.remove(key) != null;
	}

	public int getDashboardCount() {
		return dashboards.size();
	}

	public Dashboard getDashboard(int index) {
		return new ArrayList<Dashboard>(dashboards.values()).get(index);
	}

	public Dashboard getDashboard(String key) {
		return key == null ? null : dashboards.get(key);
	}

	public String[] getDashboards() {
		return dashboards.keySet().toArray(new String[0]);
	}

	public String getActiveDashboardKey() {
		return activeDashboardKey;
	}

	public void setActiveDashboardKey(String key) {
		activeDashboardKey = key;
	}

	public void addGadgetListener(GadgetListener listener) {
		listeners.add(listener);
	}

	void fireGadgetEvent(GadgetComponent component, int id) {
		GadgetEvent event = new GadgetEvent(component, id);
		for (GadgetListener listener : new ArrayList<GadgetListener>(listeners))
			listener.eventHappened(event);
	}

	/** Takes the component off its dashboard and disposes of it. */
	public void hideGadgetComponent(GadgetComponent component) {
		Component c = (Component) component;
		Container parent = c.getParent();
		if (parent != null) {
			parent.remove(c);
			parent.revalidate();
			parent.repaint();
		}
		c.setVisible(false);
		if (component.getGadget() != null)
			component.getGadget().disposeGadgetComponent(component);
		fireGadgetEvent(component, GadgetEvent.GADGET_COMPONENT_HIDDEN);
	}

	/**
	 * Lets the user drag the component to another place on its dashboard: it is dropped into
	 * the column under the mouse, before the gadget it is released over.
	 */
	public void installListeners(GadgetComponent component) {
		final Component c = (Component) component;
		MouseAdapter mover = new MouseAdapter() {
			private boolean dragged;

			@Override
			public void mouseDragged(MouseEvent e) {
				dragged = true;
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (!dragged)
					return;
				dragged = false;
				Dashboard dashboard = (Dashboard) SwingUtilities.getAncestorOfClass(Dashboard.class, c);
				if (dashboard == null)
					return;
				Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), dashboard);
				for (int i = 0; i < dashboard.getColumnCount(); i++) {
					Container column = dashboard.getGadgetContainer(i);
					Point q = SwingUtilities.convertPoint(dashboard, p, column);
					if (!column.contains(q))
						continue;
					// The place among the column's gadgets (a column also holds its dividers).
					int index = 0;
					for (Component other : column.getComponents()) {
						if (other instanceof GadgetComponent && other != c) {
							if (q.y < other.getY() + other.getHeight() / 2)
								break;
							index++;
						}
					}
					Container from = c.getParent();
					from.remove(c);
					if (column instanceof JideSplitPane)
						((JideSplitPane) column).insertPane(c, index);
					else
						column.add(c, index);
					from.revalidate();
					column.revalidate();
					dashboard.repaint();
					return;
				}
			}
		};
		addMover(c, mover);
	}

	// The title bar and the content cover the component, so every part of it listens.
	private static void addMover(Component c, MouseAdapter mover) {
		c.addMouseListener(mover);
		c.addMouseMotionListener(mover);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents())
				addMover(child, mover);
		}
	}
}
