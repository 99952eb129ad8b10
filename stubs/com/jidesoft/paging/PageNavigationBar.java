// Stand-in for com.jidesoft.paging.PageNavigationBar (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.paging;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import com.jidesoft.grid.TableModelWrapperUtils;

/** First/previous/next/last buttons and a "page n / m" label for the paged model of a table. */
public class PageNavigationBar extends JPanel implements TableModelListener {
	private final JTable table;
	private final JLabel label = new JLabel();
	private final JButton first = new JButton("|<"), prev = new JButton("<"), next = new JButton(">"), last = new JButton(">|");
	private TableModel listened;

	public PageNavigationBar(JTable table) {
		super(new FlowLayout(FlowLayout.CENTER, 4, 2));
		this.table = table;
		add(first);
		add(prev);
		add(label);
		add(next);
		add(last);
		ActionListener go = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PageNavigationSupport p = support();
				if (p == null)
					return;
				Object s = e.getSource();
				int page = s == first ? 0 : s == prev ? p.getCurrentPage() - 1 : s == next ? p.getCurrentPage() + 1 : p.getPageCount() - 1;
				if (page >= 0 && page < p.getPageCount())
					p.setCurrentPage(page);
			}
		};
		for (JButton b : new JButton[] { first, prev, next, last })
			b.addActionListener(go);
		table.addPropertyChangeListener("model", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				listen();
			}
		});
		listen();
	}

	private PageNavigationSupport support() {
		return (PageNavigationSupport) TableModelWrapperUtils.getActualTableModel(table.getModel(), PageNavigationSupport.class);
	}

	private void listen() {
		if (listened != null)
			listened.removeTableModelListener(this);
		listened = table.getModel();
		listened.addTableModelListener(this);
		update();
	}

	public void tableChanged(TableModelEvent e) {
		update();
	}

	private void update() {
		PageNavigationSupport p = support();
		int page = p == null ? 0 : p.getCurrentPage(), count = p == null ? 1 : p.getPageCount();
		label.setText((page + 1) + " / " + count);
		first.setEnabled(page > 0);
		prev.setEnabled(page > 0);
		next.setEnabled(page < count - 1);
		last.setEnabled(page < count - 1);
	}
}
