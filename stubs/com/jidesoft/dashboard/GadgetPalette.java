// Stand-in for GadgetPalette of the JIDE dashboard library (commercial, not served here).
package com.jidesoft.dashboard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A button for each gadget of the manager; pressing one puts a new component of that gadget on
 * the dashboard, in its column with the fewest gadgets. A description panel names the gadget
 * under the mouse.
 */
public class GadgetPalette extends JPanel {

	protected JPanel _gadgetList;
	private final GadgetManager manager;
	private final Dashboard dashboard;

	public GadgetPalette(GadgetManager manager, Dashboard dashboard) {
		super(new BorderLayout(4, 4));
		this.manager = manager;
		this.dashboard = dashboard;
		add(createGadgetButtonContainer(), BorderLayout.CENTER);
		JLabel status = new JLabel(" ");
		JPanel description = createDescriptionPanel(status);
		if (description != null)
			add(description, BorderLayout.SOUTH);
		for (final Gadget gadget : manager.getGadgets()) {
			JButton button = new JButton(gadget.getName(), gadget.getIcon());
			button.addActionListener(e -> place(gadget));
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					status.setText(gadget.getName());
				}

				@Override
				public void mouseExited(MouseEvent e) {
					status.setText(" ");
				}
			});
			_gadgetList.add(button);
		}
	}

	private void place(Gadget gadget) {
		if (dashboard.getColumnCount() == 0)
			return;
		Container target = dashboard.getGadgetContainer(0);
		for (int i = 1; i < dashboard.getColumnCount(); i++) {
			Container column = dashboard.getGadgetContainer(i);
			if (count(column) < count(target))
				target = column;
		}
		GadgetComponent component = gadget.createGadgetComponent();
		target.add((Component) component);
		manager.installListeners(component);
		target.revalidate();
		target.repaint();
		manager.fireGadgetEvent(component, GadgetEvent.GADGET_COMPONENT_SHOWN);
	}

	private static int count(Container column) {
		int n = 0;
		for (Component c : column.getComponents())
			n += c instanceof GadgetComponent ? 1 : 0;
		return n;
	}

	/** Makes the container of the gadget buttons; it sets {@link #_gadgetList}. */
	protected Container createGadgetButtonContainer() {
		_gadgetList = new JPanel(new FlowLayout(FlowLayout.LEFT));
		return _gadgetList;
	}

	/** Wraps the component that names the gadget under the mouse; null shows none. */
	protected JPanel createDescriptionPanel(Component statusComponent) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(statusComponent, BorderLayout.CENTER);
		return panel;
	}

	public void setButtonLayout(LayoutManager layout) {
		_gadgetList.setLayout(layout);
		_gadgetList.revalidate();
	}

	protected void paintBackground(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		paintBackground(g);
	}
}
