// Stand-in for Dashboard of the JIDE dashboard library (commercial, not served here).
package com.jidesoft.dashboard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import com.jidesoft.swing.JideSplitPane;

/**
 * A page of gadget components laid out in columns side by side; the columns sit in a split pane,
 * so their widths can be dragged. The dashboard is known to its manager by its key.
 */
public class Dashboard extends JPanel {

	private final GadgetManager gadgetManager;
	private final JideSplitPane columns = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
	private String key;
	private String title;
	private boolean rowResizable, columnResizable = true, showGripper;

	public Dashboard(GadgetManager gadgetManager) {
		super(new BorderLayout());
		this.gadgetManager = gadgetManager;
		columns.setContinuousLayout(true);
		add(columns, BorderLayout.CENTER);
	}

	public GadgetManager getGadgetManager() {
		return gadgetManager;
	}

	public String getKey() {
		return key;
	}

	/** Sets the key and files this dashboard with its manager under it. */
	public void setKey(String key) {
		String oldKey = this.key;
		this.key = key;
		if (gadgetManager != null)
			gadgetManager.addDashboard(oldKey, this);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getColumnCount() {
		return columns.getPaneCount();
	}

	/** Replaces all columns with the given number of empty ones; the old gadgets are disposed. */
	public void setColumnCount(int count) {
		for (GadgetComponent c : getGadgetComponents()) {
			if (c.getGadget() != null)
				c.getGadget().disposeGadgetComponent(c);
		}
		columns.removeAll();
		for (int i = 0; i < count; i++)
			columns.addPane(createSubpanel());
		applyDividers();
		revalidate();
		repaint();
	}

	public Container getGadgetContainer(int column) {
		return (Container) columns.getPaneAt(column);
	}

	/** Makes the container of one column. */
	protected JPanel createSubpanel() {
		return new ResizableGadgetContainer();
	}

	public GadgetComponent[] getGadgetComponents() {
		List<GadgetComponent> list = new ArrayList<GadgetComponent>();
		for (int i = 0; i < getColumnCount(); i++) {
			for (Component c : getGadgetContainer(i).getComponents()) {
				if (c instanceof GadgetComponent)
					list.add((GadgetComponent) c);
			}
		}
		return list.toArray(new GadgetComponent[list.size()]);
	}

	public void setRowResizable(boolean rowResizable) {
		this.rowResizable = rowResizable;
		applyDividers();
	}

	public void setColumnResizable(boolean columnResizable) {
		this.columnResizable = columnResizable;
		applyDividers();
	}

	/** Shows the grips on the dividers between the columns. */
	public void setShowGripper(boolean showGripper) {
		this.showGripper = showGripper;
		applyDividers();
	}

	private void applyDividers() {
		columns.setShowGripper(showGripper);
		columns.setDragResizable(columnResizable);
		for (int i = 0; i < getColumnCount(); i++) {
			if (getGadgetContainer(i) instanceof JideSplitPane)
				((JideSplitPane) getGadgetContainer(i)).setDragResizable(rowResizable);
		}
	}

	/** Gadgets are never maximized here, so there is nothing to restore. */
	public void restoreGadgetComponent() {
	}
}
