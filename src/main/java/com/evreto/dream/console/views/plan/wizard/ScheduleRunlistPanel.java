/*
 * A panel for editing a program's run list. It shows a styled one-row table backed by
 * ScheduleRunlistModel, with one column per day. A right-click on the table opens a popup of four
 * actions that are applied to the selected columns. The "daily" button opens the same popup for
 * every column, and "clear" sets every column to NOTHING. initComponents installs a placeholder
 * table model, and the constructor then replaces it with the real model.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellStyleTable;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.border.DropShadowBorder;

public class ScheduleRunlistPanel extends ProgramWizardPanel {

	private Images images;
	private ScheduleRunlistModel model;
	
	/**
	 * Handles right-clicks on the table. It settles which columns the chosen action applies to,
	 * then opens the popup for them.
	 */
	class TableMouseAdapter extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			int[] cols;
			int clickedCol;
			
			if (!Helper.isRightClick(e))
				return;

			// columnAtPoint returns -1 for a point outside every column.
			clickedCol = table.columnAtPoint(e.getPoint());
			//If clicked outside of range (somewhere in the empty panel), do nothing!
			if (clickedCol == -1)
				return;

			// changeSelection(0, col, false, false) replaces any previous selection with that
			// single cell.
			if (table.getSelectionModel().isSelectionEmpty())
				table.changeSelection(0, clickedCol, false, false);

			// A right-click inside a multi-column selection keeps the whole selection. Otherwise
			// only the clicked column ends up selected: with columns {1,2,4} selected, clicking 2
			// keeps all three, while clicking 3 selects just 3.
			boolean clickedOutsideSelection = true;
			cols = table.getSelectedColumns();
			if (cols.length > 1) {
				for (int i=0; i<cols.length; ++i)
					if (cols[i] == clickedCol) {
						clickedOutsideSelection = false;
						break;
					}
			} else
				table.changeSelection(0, clickedCol, false, false);

			//If clicked outside of selection, select only the clicked column.
			if (clickedOutsideSelection)
				table.changeSelection(0, clickedCol, false, false);
			// The selection is read again because the calls above may have changed it.
			cols = table.getSelectedColumns();
			displayPopupMenu(table, cols, e.getX(), e.getY());
		}
	}	
		
	/**
	 * Does nothing for an empty column array. Each menu item captures the same cols array and
	 * passes it to model.setAction, which updates the table and the program together. Item labels
	 * come from i18n.denum, and icons are looked up by path from Images.
	 */
	private void displayPopupMenu(Component parent, final int[] cols, int x, int y) {
		if (cols.length == 0)
			return;

		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		item = new JMenuItem(i18n.denum(ScheduleAction.FERTIGATION));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				model.setAction(cols, ScheduleAction.FERTIGATION);
			}
		});
		item.setIcon(images.getIcon("/fonts/wi-raindrops.16.0.255.0"));
		menu.add(item);

		item = new JMenuItem(i18n.denum(ScheduleAction.IRRIGATION));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				model.setAction(cols, ScheduleAction.IRRIGATION);
			}
		});
		item.setIcon(images.getIcon("/fonts/fa-tint.16.0.0.255"));
		menu.add(item);

		item = new JMenuItem(i18n.denum(ScheduleAction.SINGLE_ACTIVATION));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				model.setAction(cols, ScheduleAction.SINGLE_ACTIVATION);
			}
		});
		item.setIcon(images.getIcon("/fonts/fa-clock-o.16.90.90.90"));
		menu.add(item);

		item = new JMenuItem(i18n.denum(ScheduleAction.NOTHING));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				model.setAction(cols, ScheduleAction.NOTHING);
			}
		});
		item.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		menu.add(item);

		menu.show(parent, x, y);
	}
	
	/**
	 * images is fetched after initComponents because the buttons it decorates are created there.
	 * The program is used only to build the model.
	 */
	public ScheduleRunlistPanel(Program program) {
		initComponents();
		
		images = Context.getImages();
		daily.setIcon(images.getIcon("/fonts/fa-calendar.16.90.90.90"));
		clear.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		
		model = new ScheduleRunlistModel(program);
		table.setModel(model);
		
		// Column order must match day order, so reordering is disabled. Row and column selection
		// are turned off in favour of non-contiguous cell selection, letting the user pick any set
		// of individual days.
		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(false);
		table.setRowHeight(25);
		table.setNonContiguousCellSelection(true);

		table.addMouseListener(new TableMouseAdapter());
		
		// The header is given a fixed height of 23 and the table's total column width.
		table.getTableHeader().setPreferredSize(
				new Dimension(table.getColumnModel().getTotalColumnWidth(), 23));
	}

	@Override
	public void validate() {
		super.validate();
	}
	
	/**
	 * Targets every column: for 7 columns, cols is {0..6}. The popup is shown on the daily button
	 * at x -20, and y is the button's y-location within its parent plus its height minus 4.
	 */
	private void dailyActionPerformed(ActionEvent e) {
		int[] cols = new int[model.getColumnCount()];
		for (int i=0; i<model.getColumnCount(); ++i)
			cols[i] = i;
		displayPopupMenu(daily, cols, -20, daily.getLocation().y+daily.getHeight() - 4);
	}


	/**
	 * Goes through setAction, so the cleared list is also written back to the program.
	 */
	private void clearActionPerformed(ActionEvent e) {
		int[] cols = new int[model.getColumnCount()];
		for (int i=0; i<model.getColumnCount(); ++i)
			cols[i] = i;
		model.setAction(cols, ScheduleAction.NOTHING);
	}


	private void initComponents() {
		label2 = new JLabel();
		scrollPane1 = new JScrollPane();
		table = new CellStyleTable();
		panel1 = new JPanel();
		daily = new JButton();
		clear = new JButton();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		setBorder(new DropShadowBorder(Color.gray, 10, 0.5f, 12, true, true, true, true));
		// Rows: a 5dlu top gap, the label in row 2, the table in row 4 pinned to a fixed 52px
		// height, and the buttons in row 6.
		setLayout(new FormLayout(
			"$glue, default:grow, $glue",
			"5dlu, default, $lgap, top:52px, $lgap, default"));

		//---- label2 ----
		label2.setIcon(null);
		label2.setForeground(Color.gray);
		label2.setFont(new Font("Tahoma", Font.PLAIN, 12));
		add(label2, cc.xy(2, 2));

		//======== scrollPane1 ========
		{

			//---- table ----
			table.setModel(new DefaultTableModel());
			scrollPane1.setViewportView(table);
		}
		add(scrollPane1, cc.xy(2, 4));

		//======== panel1 ========
		{
			// The glue column pushes daily and clear, at columns 5 and 7, to the right edge.
			panel1.setLayout(new FormLayout(
				"$lcgap, default, $glue, 2*($lcgap, default)",
				"default, 5dlu"));

			//---- daily ----
			daily.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dailyActionPerformed(e);
				}
			});
			panel1.add(daily, cc.xy(5, 1));

			//---- clear ----
			clear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearActionPerformed(e);
				}
			});
			panel1.add(clear, cc.xy(7, 1));
		}
		add(panel1, cc.xy(2, 6));

		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();

		label2.setText(bundle.getString("ProgramWizard.ScheduleRunlistPanel.label2.text"));
		daily.setText(bundle.getString("ProgramWizard.ScheduleRunlistPanel.daily.text"));
		clear.setText(bundle.getString("ProgramWizard.ScheduleRunlistPanel.clear.text"));
	}




	private JLabel label2;
	private JScrollPane scrollPane1;
	private CellStyleTable table;
	private JPanel panel1;
	private JButton daily;
	private JButton clear;
}
