// Stand-in for com.jidesoft.pane.CollapsiblePane (JIDE's commercial components, which no registry serves).
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

/** A titled pane whose content hides and shows again on a click on its title bar. */
public class CollapsiblePane extends JPanel {
	private final JPanel titleBar = new JPanel(new BorderLayout());
	private final JLabel titleLabel = new JLabel();
	private final JLabel expandButton = new JLabel();
	private JComponent titleComponent;
	private JComponent contentPane = new JPanel();
	private String title;
	private boolean collapsed, collapsible = true;

	public CollapsiblePane() {
		this(null);
	}

	public CollapsiblePane(String title) {
		super(new BorderLayout());
		this.title = title;
		titleLabel.setText(title);
		titleComponent = titleLabel;
		titleBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		titleBar.add(titleLabel, BorderLayout.CENTER);
		titleBar.add(expandButton, BorderLayout.EAST);
		titleBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		titleBar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (collapsible)
					setCollapsed(!collapsed);
			}
		});
		updateExpandIcon();
		add(titleBar, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		titleLabel.setText(title);
	}

	public Icon getTitleIcon() {
		return titleLabel.getIcon();
	}

	public void setTitleIcon(Icon icon) {
		titleLabel.setIcon(icon);
	}

	/** Replaces the title label (and its expand mark) by the given component. */
	public void setTitleComponent(JComponent component) {
		titleBar.remove(titleComponent);
		titleComponent = component;
		titleBar.add(component, BorderLayout.CENTER);
		titleBar.revalidate();
	}

	public JComponent getContentPane() {
		return contentPane;
	}

	public void setContentPane(JComponent content) {
		remove(contentPane);
		contentPane = content;
		add(content, BorderLayout.CENTER);
		content.setVisible(!collapsed);
		revalidate();
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapse) {
		if (collapse == collapsed)
			return;
		CollapsiblePaneEvent event = new CollapsiblePaneEvent(this);
		for (CollapsiblePaneListener l : listenerList.getListeners(CollapsiblePaneListener.class))
			if (collapse)
				l.paneCollapsing(event);
			else
				l.paneExpanding(event);
		collapsed = collapse;
		contentPane.setVisible(!collapse);
		updateExpandIcon();
		revalidate();
		repaint();
		for (CollapsiblePaneListener l : listenerList.getListeners(CollapsiblePaneListener.class))
			if (collapse)
				l.paneCollapsed(event);
			else
				l.paneExpanded(event);
	}

	private void updateExpandIcon() {
		expandButton.setIcon(UIManager.getIcon(collapsed ? "Tree.collapsedIcon" : "Tree.expandedIcon"));
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		titleBar.setCursor(Cursor.getPredefinedCursor(collapsible ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public void setShowExpandButton(boolean show) {
		expandButton.setVisible(show);
	}

	public void setShowTitleBar(boolean show) {
		titleBar.setVisible(show);
	}

	/** Emphasized panes draw their title bold on a darker bar. */
	public void setEmphasized(boolean emphasized) {
		titleLabel.setFont(titleLabel.getFont().deriveFont(emphasized ? Font.BOLD : Font.PLAIN));
		titleBar.setBackground(emphasized ? UIManager.getColor("controlShadow") : UIManager.getColor("Panel.background"));
	}

	/** Whether the focused pane paints a focus mark; it paints none. */
	public void setFocusPainted(boolean painted) {
	}

	/** The look of the title bar: 0 plain, any other value a line under the bar. */
	public void setStyle(int style) {
		titleBar.setBorder(style == 0 ? BorderFactory.createEmptyBorder(3, 5, 3, 5)
				: BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY), BorderFactory.createEmptyBorder(3, 5, 3, 5)));
	}

	public void addCollapsiblePaneListener(CollapsiblePaneListener l) {
		listenerList.add(CollapsiblePaneListener.class, l);
	}

	public void removeCollapsiblePaneListener(CollapsiblePaneListener l) {
		listenerList.remove(CollapsiblePaneListener.class, l);
	}
}
