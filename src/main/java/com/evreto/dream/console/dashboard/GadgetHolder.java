/*
 * Wraps a GadgetView as a dashboard gadget component inside a collapsible pane. The title bar
 * shows the gadget's name and icon and a close button, and the view fills the content pane.
 * Settings and getGadgetConfig go through the view's GadgetConfig, and activate toggles the view
 * and shows the title bar only while inactive. Expanding or collapsing shifts the enclosing
 * split-pane divider, and hideGadget removes a component through its manager or dashboard.
 */
package com.evreto.dream.console.dashboard;

import com.jidesoft.dashboard.Dashboard;
import com.jidesoft.dashboard.Gadget;
import com.jidesoft.dashboard.GadgetComponent;
import com.jidesoft.dashboard.GadgetManager;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePaneTitleButton;
import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;
import com.jidesoft.swing.JideSplitPane;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Images;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class GadgetHolder extends CollapsiblePane implements GadgetComponent {

	private Gadget gadget;
	private GadgetView view;
	private RolloverTitlePane titlePane;
	private CollapsiblePaneTitleButton maximizeButton;
	private CollapsiblePaneTitleButton restoreButton;

	public GadgetHolder(final Gadget gadget, GadgetView view) {
		// gadget must not be null, since its name is read before any field is set.
		super(gadget.getName());
		this.gadget = gadget;
		this.view = view;
		setTitleIcon(gadget.getIcon());
		setFocusable(true);
		setRequestFocusEnabled(true);
		setFocusPainted(false);
		setEmphasized(true);
		setCollapsible(false);
		setShowExpandButton(false);
		setShowTitleBar(true);

		// The rollover title pane gets the close button first and only then becomes the title
		// component.
		titlePane = new RolloverTitlePane(this);
		this.addCollapsiblePaneListener(new CollapsiblePaneListener() {
			public void paneExpanding(CollapsiblePaneEvent event) {
			}

			public void paneExpanded(CollapsiblePaneEvent event) {
				refreshDividerLocationIfNecessary();
			}

			public void paneCollapsing(CollapsiblePaneEvent event) {
			}

			public void paneCollapsed(CollapsiblePaneEvent event) {
				refreshDividerLocationIfNecessary();
			}
		});

		Images images = Context.getImages();
		Icon icon = images.getImageIcon("/fonts/fa-close.16.90.90.90", 12, Colors.ICON_PROBLEM);
		CollapsiblePaneTitleButton closeButton = new CollapsiblePaneTitleButton(this, icon);
		closeButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		closeButton.addActionListener(new AbstractAction() {

			private static final long serialVersionUID = 7214349428761246735L;

			@Override
			public void actionPerformed(ActionEvent e) {
				GadgetHolder.hideGadget(GadgetHolder.this);
			}
		});
		titlePane.addButton(closeButton);

		titlePane.showButtons();
		setTitleComponent(titlePane);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		// The view must be a JComponent, or this cast fails.
		getContentPane().add((JComponent) view);
	}

	@Override
	public String toString() {
		return gadget.getName();
	}

	@Override
	public Gadget getGadget() {
		return gadget;
	}

	/**
	 * @return the current settings in a form of string map
	 */
	@Override
	public Map<String, String> getSettings() {
		// Returns the map held by the view's config, so changes to it change the config.
		return view.getGadgetConfig().getParams();
	}

	/**
	 * Sets the settings in a form of a string map
	 */
	@Override
	public void setSettings(Map<String, String> map) {
		view.getGadgetConfig().setParams(map);
	}
	
	public GadgetView getView() {
		return view;
	}

	public void activate(boolean active) {
		// Exceptions from the view are ignored, so the title bar is still toggled.
		try {
			view.activate(active);
		} catch (Exception e) {
		}
		// The title bar is visible only while the gadget is inactive.
		setShowTitleBar(!active);
	}

	public GadgetConfig getGadgetConfig() {
		// Width and height are copied only when positive, meaning laid out; otherwise the config
		// keeps its earlier values. The view's own config object is updated and returned.
		GadgetConfig config = view.getGadgetConfig();
		if (getWidth() > 0)
			config.setWidth(getWidth());
		if (getHeight() > 0)
			config.setHeigth(getHeight());
		return config;
	}

	private void refreshDividerLocationIfNecessary() {
		JideSplitPane splitPane = findSplitPane(getParent());
		if (splitPane != null) {
			// The divider after this pane moves by the change between actual and preferred height.
			// For example, a pane 200 px tall whose preferred height is 120 moves its divider up
			// by 80. The last pane is skipped.
			int oldHeight = getSize().height;
			setPreferredSize(null);
			int height = getPreferredSize().height;
			int d = splitPane.indexOfPane(this);
			int p = splitPane.getDividerLocation(d);
			if (d != splitPane.getPaneCount() - 1) {
				splitPane.setDividerLocation(d, p + (height - oldHeight));
			}
		}
	}

	/**
	 * Walks up the parent chain to the nearest JideSplitPane, or returns null.
	 */
	private JideSplitPane findSplitPane(Container c) {
		if (c == null)
			return null;
		if (c instanceof JideSplitPane)
			return (JideSplitPane) c;
		return findSplitPane(c.getParent());
	}

	/**
	 * These methods forward to the rollover title pane.
	 */
	public void setMessage(String message) {
		titlePane.setMessage(message);
	}

	public void addButton(AbstractButton button) {
		titlePane.addButton(button);
	}

	public void addButton(AbstractButton button, int index) {
		titlePane.addButton(button, index);
	}

	public void removeButton(AbstractButton button) {
		titlePane.removeButton(button);
	}

	public void removeButton(int index) {
		titlePane.removeButton(index);
	}

	/**
	 * Hide a gadget component. The gadget component can be grouped by a GadgetManager, Dashboard or just from any panel. This method will find the parent and carry out the right action. For example, if a gadget component is stored in a dashboard, the method will restore it, put it back to the gadget manager and hide it
	 * 
	 * @param gadgetComponent
	 *            the gadget component to be hidden
	 */
	public static void hideGadget(GadgetComponent gadgetComponent) {
		// keep looking up in case the groupComponent contains in other GroupComponent
		GadgetComponent parentGadgetComponent = (GadgetComponent) SwingUtilities.getAncestorOfClass(GadgetComponent.class, (Component) gadgetComponent);
		// Climbs to the outermost GadgetComponent ancestor, so a nested component hides its whole
		// group.
		while (parentGadgetComponent != null) {
			gadgetComponent = parentGadgetComponent;
			parentGadgetComponent = (GadgetComponent) SwingUtilities.getAncestorOfClass(GadgetComponent.class, (Component) gadgetComponent);
		}

		GadgetManager gadgetManager = gadgetComponent.getGadget().getGadgetManager();
		// The gadget's manager handles hiding when it has one. Otherwise the component is removed
		// from its Dashboard by hand, and nothing happens if it is not inside one.
		if (gadgetManager != null) {
			gadgetManager.hideGadgetComponent(gadgetComponent);
		} else {
			Container container = SwingUtilities.getAncestorOfClass(Dashboard.class, (Component) gadgetComponent);
			if (container == null)
				return;
			Dashboard dashboard = (Dashboard) container;

			// in case it's in maximized mode
			dashboard.restoreGadgetComponent();

			Container parent = ((Component) gadgetComponent).getParent();
			if (parent != null) {
				parent.remove((Component) gadgetComponent);
				((Component) gadgetComponent).setVisible(false);
				parent.doLayout();
			}

			// The gadget disposes of the component only after it has been removed from its parent.
			Gadget gadget = gadgetComponent.getGadget();
			if (gadget != null)
				gadget.disposeGadgetComponent(gadgetComponent);
		}
	}

	void setMaximized(boolean maximized) {
		if (maximizeButton != null)
			maximizeButton.setVisible(!maximized);
		if (restoreButton != null)
			restoreButton.setVisible(maximized);
	}

}
