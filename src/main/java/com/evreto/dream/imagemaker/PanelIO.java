/*
 * Wizard page that shows the wiring of either inputs or outputs, chosen by the constructor flag,
 * in a table backed by a ModelIOs view model. Row selection drives TableRowSelector, which enables
 * the three batch buttons only when several rows are selected and they span at most one card. Each
 * button opens a popup built from the rows selected at click time, and the popup items call
 * applyCard, applyRtus or applyIos on the model. Opening the page reloads the model and repacks
 * the columns. Closing the page ends any cell edit so the typed value reaches the model.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.imagemaker.models.CardModel;
import com.evreto.dream.imagemaker.models.IOModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class PanelIO extends PanelBase {


	/**
	 * Selects inputs (true) or outputs (false) for the page title, the IO button text and the view
	 * model; it is fixed after construction.
	 */
	private boolean intputs;

	private ModelIOs viewModel;

	public PanelIO(boolean intputs) {

		this.intputs = intputs;

		initComponents();
		initIcons();

		// This is set after initComponents so it replaces the designer text "Apply Output", giving
		// "Apply Inputs" on an inputs page.
		applyIO.setText(String.format("Apply %s", intputs ? "Inputs" : "Outputs"));
		
		viewModel = new ModelIOs(intputs);

		// initialize table
		table.setModel(viewModel);

		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setNonContiguousCellSelection(false);
		table.getTableHeader().setReorderingAllowed(false);

		table.setRowHeight(table.getFont().getSize() * 2);
		// Editing a cell needs a double click, so a single click only changes the row selection
		// that drives the batch buttons.
		table.setClickCountToStart(2);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(new TableRowSelector());
		// This Swing client property makes the table end an edit when it loses focus, for instance
		// when a batch button is pressed.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		AutoFilterTableHeader header = new AutoFilterTableHeader(table);
		header.setShowFilterIcon(true);
		header.setAllowMultipleValues(false);
		header.setAutoFilterEnabled(false);
		header.setReorderingAllowed(false);
		table.setTableHeader(header);

		// size panel to fit the rows
		int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
		// The preferred height is the row count plus two extra rows, read once here. With an 11 pt
		// font the row height is 22, so 20 rows give 20*22 + 44 = 484 pixels. Later reloads do not
		// update it.
		setPreferredSize(new Dimension(10, height));
	
		packColumns();

		new TableClipboard(table);
	}

	/**
	 * Called at construction and on each page open after the reload, so column widths follow the
	 * current contents.
	 */
	private void packColumns() {
		
		// adjust column widths
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		Tables.packTable(table, 2);

	}

	@Override
	public String getTitle() {

		return intputs ? "Wiring of inputs" : "Wiring of outputs";
	}

	@Override
	public String getDescription() {

		return "";
	}

	@Override
	public String getHelp() {

		return "";
	}

	@Override
	public void pageEventFired(PageEvent event) {

		if (event.getID() == PageEvent.PAGE_OPENED && viewModel != null) {

			page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
			page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");

			// The model is reloaded on every open, and columns are repacked after it because
			// reloaded contents can change the widths the columns need.
			viewModel.reload(false);
			packColumns();
			
			log.info(String.format("current page is '%s'", getTitle()));

		} else if (event.getID() == PageEvent.PAGE_CLOSED) {
			
			// Stops an edit in progress when PAGE_CLOSED arrives so the typed value reaches the
			// model.
			CellEditor cellEditor = table.getCellEditor();
			if (cellEditor != null) cellEditor.stopCellEditing();
		}
		
	}


	// *************************************************************
	// TABLE EVENT HANDLERS
	// *************************************************************

	class TableRowSelector implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {

			int[] selected = table.getSelectedRows();
			List<CardModel> cards = viewModel.getCards(selected);
			// The buttons enable only with at least two selected rows and at most one card among
			// them. If getCards reports one card for rows 4 and 5 the buttons enable; a single
			// row, or two or more cards, disables them.
			boolean validSelection = selected.length > 1 && cards.size() <= 1;

			applyCard.setEnabled(validSelection);
			// The RTU and IO buttons also require the model to allow editing of columns 2 and 3,
			// respectively, in the first selected row.
			applyRtu.setEnabled(validSelection && viewModel.isCellEditable(selected[0], 2));
			applyIO.setEnabled(validSelection && viewModel.isCellEditable(selected[0], 3));
		}
	}

	private void applyCardActionPerformed(ActionEvent e) {
		
		// Rows are captured now, so the menu items act on the selection as it was when the menu
		// opened, even if it changes later.
		final int[] rows = table.getSelectedRows();
		
		JPopupMenu menu = new JPopupMenu();
		
		// electrical interfaces (cards)
		for (final CardModel card : viewModel.getPossibleCards()) {

			// There is one item per card the model offers, labelled with type and address: a card
			// of type T at address 3 reads "T (3)".
			JMenuItem item = new JMenuItem(String.format("%s (%d)", card.getType(), card.getAddress()));
			item.setIcon(images.getIconFor(ObjectType.INTERFACE));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewModel.applyCard(rows, card);
				}
			});
			menu.add(item);
		}

		menu.addSeparator();
		// remove interface from selected rows
		JMenuItem item = new JMenuItem("Remove");
		item.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null card clears the interface from the captured rows.
				viewModel.applyCard(rows, null);
			}
		});
		menu.add(item);
	

		// The popup opens just under the pressed button, at x 0 and y equal to the button's
		// height.
		menu.show((JComponent) e.getSource(), 0, ((JComponent) e.getSource()).getHeight());
	}

	private void applyRtuActionPerformed(ActionEvent e) {
		
		final int[] rows = table.getSelectedRows();
		final List<CardModel> cards = viewModel.getCards(rows);
		// This requires exactly one card across the selection. The selector can enable the button
		// when there are no cards, and in that case this returns without a menu.
		if (cards.isEmpty() || cards.size() > 1) return;
		
		IOModel io = viewModel.getModelAt(rows[0] - 1);
		// The suggested number is one more than the RTU number of the model at the row before the
		// first selected one, or 1 if that model is null. For example, RTU 4 there suggests 5.
		final int current = io != null ? io.getRtuNumber() + 1 : 1;
		
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		
		
		//-------------------------------------------------------------------------------------------------------
		

		item = new JMenuItem("Select number..");
		item.setIcon(images.getIcon("/fonts/ion4-ios-radio.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The allowed range is 0 up to the card's possible RTU count for the editor's
				// device type. A negative result ends with no change.
				int number = Dialogs.getInput(applyRtu, "RTU number:", current, 0, cards.get(0).getPossibleRtus(editor.getDeviceType()), -1);
				if (number < 0) return;
			
				// The false flag here and the true flag in the Increment item are the only
				// difference between the two choices.
				viewModel.applyRtus(rows, number, false);
			}
		});
		menu.add(item);

		item = new JMenuItem("Increment from..");
		item.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int number = Dialogs.getInput(applyRtu, "Increment RTU number from:", current, 0, cards.get(0).getPossibleRtus(editor.getDeviceType()), -1);
				if (number < 0) return;
				
				viewModel.applyRtus(rows, number, true);
			}
		});
		menu.add(item);
		
		//-------------------------------------------------------------------------------------------------------
		
		menu.addSeparator();
		item = new JMenuItem("Remove");
		item.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Remove applies number 0 without incrementing.
				viewModel.applyRtus(rows, 0, false);
			}
		});
		menu.add(item);
		
		menu.show((JComponent) e.getSource(), 0, ((JComponent) e.getSource()).getHeight());
	}

	private void applyIOActionPerformed(ActionEvent e) {
		
		final int[] rows = table.getSelectedRows();
		final List<CardModel> cards = viewModel.getCards(rows);
		if (cards.isEmpty() || cards.size() > 1) return;
		final CardModel card = cards.get(0);
		
		JPopupMenu menu = new JPopupMenu();

		JMenuItem item;

		//-------------------------------------------------------------------------------------------------------
		
		item = new JMenuItem("Select number..");
		item.setIcon(images.getIcon("/fonts/ion4-ios-git-compare.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int number = Dialogs.getInput(applyRtu, "IO number:", 1, 0, viewModel.getNofIos(card), -1);
				// The dialog accepts 0, but 0 or less returns here, so only Remove clears IO
				// numbers.
				if (number<=0) return;
				
				viewModel.applyIos(rows, true, number);
			}
		});
		menu.add(item);

		item = new JMenuItem("Increment from 1");
		item.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// For applyIos the second argument is true for a single number and false for
				// incrementing, the opposite sense of the applyRtus flag. This item skips the
				// dialog and starts from 1.
				viewModel.applyIos(rows, false, 1);
			}
		});
		menu.add(item);

		item = new JMenuItem("Increment from..");
		item.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The lower bound is 1 here, so a start of 0 cannot be chosen.
				int from = Dialogs.getInput(applyRtu, "Increment from:", 1, 1, viewModel.getNofIos(card), -1);
				if (from<=0) return;
				
				viewModel.applyIos(rows, false, from);
			}
		});
		menu.add(item);
		
		//-------------------------------------------------------------------------------------------------------
		
		menu.addSeparator();
		// clear selected IO numbers
		item = new JMenuItem("Remove");
		item.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewModel.applyIos(rows, true, 0);
			}
		});
		menu.add(item);
	
		
		menu.show((JComponent) e.getSource(), 0, ((JComponent) e.getSource()).getHeight());
	}

	private void initIcons() {
		
		// This runs after initComponents, so these icons replace the resource icons set there.
		applyCard.setIcon(images.getIcon("/fonts/fa-usb.16.90.90.90"));
		applyRtu.setIcon(images.getIcon("/fonts/ion4-ios-radio.16.90.90.90"));
		applyIO.setIcon(images.getIcon("/fonts/ion4-ios-git-compare.16.90.90.90"));

	}


	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		panel1 = new JPanel();
		label1 = new JLabel();
		applyCard = new JButton();
		applyRtu = new JButton();
		applyIO = new JButton();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		// Row 3 grows and fills, so the scroll pane takes all the height left under the button
		// row.
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"default, $lgap, fill:default:grow, $rgap"));

		//======== panel1 ========
		{
			// This expands to seven columns: glue, gap, default, gap, default, default, default.
			// The label goes in column 3 and the buttons in columns 5, 6 and 7, and the leading
			// glue pushes them to the right.
			panel1.setLayout(new FormLayout(
				"$glue, 2*($lcgap, default), 2*(default)",
				"default"));

			//---- label1 ----
			label1.setText("Batch operations:");
			panel1.add(label1, cc.xy(3, 1));

			//---- applyCard ----
			applyCard.setText("Apply interface");
			applyCard.setIcon(new ImageIcon(getClass().getResource("/icons/pair.gif")));
			applyCard.setEnabled(false);
			applyCard.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					applyCardActionPerformed(e);
				}
			});
			panel1.add(applyCard, cc.xy(5, 1));

			//---- applyRtu ----
			applyRtu.setText("Apply RTU");
			applyRtu.setIcon(new ImageIcon(getClass().getResource("/icons/rtu.png")));
			applyRtu.setEnabled(false);
			applyRtu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					applyRtuActionPerformed(e);
				}
			});
			panel1.add(applyRtu, cc.xy(6, 1));

			//---- applyIO ----
			applyIO.setText("Apply Output");
			applyIO.setIcon(new ImageIcon(getClass().getResource("/icons/plugin.gif")));
			applyIO.setEnabled(false);
			applyIO.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					applyIOActionPerformed(e);
				}
			});
			panel1.add(applyIO, cc.xy(7, 1));
		}
		add(panel1, cc.xy(2, 1));

		//======== scrollPane1 ========
		{
			scrollPane1.setViewportView(table);
		}
		add(scrollPane1, cc.xy(2, 3));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel panel1;
	private JLabel label1;
	private JButton applyCard;
	private JButton applyRtu;
	private JButton applyIO;
	private JScrollPane scrollPane1;
	private CellSpanTable table;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
