// Stand-in for com.jidesoft.grid.PropertyPane (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/** A {@link PropertyTable} in a scroll pane, under a tool bar that expands or collapses all. */
public class PropertyPane extends JPanel {
	private final PropertyTable table;
	private final JToolBar toolBar = new JToolBar();

	public PropertyPane() {
		this(new PropertyTable());
	}

	public PropertyPane(PropertyTable table) {
		super(new BorderLayout());
		this.table = table;
		JButton expand = new JButton("+"), collapse = new JButton("-");
		expand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PropertyPane.this.table.expandAll();
			}
		});
		collapse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PropertyPane.this.table.collapseAll();
			}
		});
		toolBar.setFloatable(false);
		toolBar.add(expand);
		toolBar.add(collapse);
		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public PropertyTable getPropertyTable() {
		return table;
	}

	public void setShowToolBar(boolean show) {
		toolBar.setVisible(show);
	}
}
