/*
 * Hardware wizard page that lists the image's interface cards in a table backed by ModelCards,
 * with buttons to add a card of a supported interface type, remove the selected cards, or remove
 * all cards. Each button handler changes the editor's image model, reloads the table model with
 * the dirty flag set, and re-checks canAddCards to enable or disable the add button. Opening the
 * page reloads the table and enables navigation; closing it commits any edit in progress.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.imagemaker.models.CardModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

public class PanelCards extends PanelBase {
	private ModelCards viewModel;

	/**
	 * initComponents must run first, because it creates the table and buttons that the rest of the
	 * constructor and initIcons use.
	 */
	public PanelCards() {
		initComponents();
		initIcons();
		
		viewModel = new ModelCards();
		table.setModel(viewModel);
		
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setNonContiguousCellSelection(false);
		table.getTableHeader().setReorderingAllowed(false);
		
		// Rows and the header are twice the font size tall, for example 24 pixels for a 12-point
		// font.
		table.setRowHeight(table.getFont().getSize() * 2);
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));

		// Editing starts on a double-click, and moving focus out of the table ends the edit.
		table.setClickCountToStart(2);
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// The auto-filter header replaces the default one, with filtering turned off; its height
		// is set again because it is a new header object.
		final AutoFilterTableHeader header = new AutoFilterTableHeader(table);
		header.setShowFilterIcon(true);
		header.setAllowMultipleValues(false);
		header.setAutoFilterEnabled(false);
		header.setReorderingAllowed(false);
		table.setTableHeader(header);
		header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		
		// Preferred height is based on the row count at construction: all rows plus two extra row
		// heights, for example 3 cards at 24 px give 120 px.
		int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
		setPreferredSize(new Dimension(10, height));
		packColumns();
		
		new TableClipboard(table);
	}

	private void packColumns() {
		// pack columns
		TableColumnModel columnsModel = table.getColumnModel();
		// Column 0 is fixed at 100 pixels before the remaining columns are packed.
		columnsModel.getColumn(0).setMaxWidth(100);
		columnsModel.getColumn(0).setMinWidth(100);
		
		// now pack
		Tables.packTable(table, 2);
	}
	
	@Override
	public String getTitle() {
		return "Hardware";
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
		// On opening, the table is refreshed from the current image without marking it dirty, and
		// the add button follows canAddCards.
		if (event.getID() == PageEvent.PAGE_OPENED) {
			if (viewModel != null) {
				page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
				page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
				
				viewModel.reload(false);
				add.setEnabled(editor.getModel().canAddCards());
				
				log.info(String.format("current page is '%s'", getTitle()));
			}
		} else if (event.getID() == PageEvent.PAGE_CLOSED) {
			// Closing stops any active cell edit, so its value is committed to the model before
			// the page is left.
			CellEditor cellEditor = table.getCellEditor();
			if (cellEditor != null)
				cellEditor.stopCellEditing();
		}
	}
	
	private void addActionPerformed(ActionEvent e) {
		// Builds one menu item per supported interface type; choosing an item creates a card of
		// that type and refreshes the table and the add button.
		JPopupMenu menu = new JPopupMenu();
		
		for (final InterfaceType type: editor.getModel().getSupportedInterfaces()) {
			JMenuItem item = new JMenuItem(type.name());
			item.setIcon(images.getIconFor(ObjectType.INTERFACE));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					editor.getModel().newCard(type);
					viewModel.reload(true);
					add.setEnabled(editor.getModel().canAddCards());
				}
			});
			menu.add(item);
		}
		
		// The menu opens just below the button that was pressed.
		menu.show((JComponent)e.getSource(), 0, ((JComponent)e.getSource()).getHeight());
	}
	
	private void removeActionPerformed(ActionEvent e) {
		// Selected rows are mapped to cards before any card is removed, and the table reloads only
		// once, after all removals.
		for (CardModel card: viewModel.getCards(table.getSelectedRows()))
			editor.getModel().removeCard(card);
		
		viewModel.reload(true);
		add.setEnabled(editor.getModel().canAddCards());
	}
	
	private void removeAllActionPerformed(ActionEvent e) {
		// Every listed card is removed from the image, then the table reloads once and marks the
		// image dirty.
		for (CardModel card: viewModel.getCards())
			editor.getModel().removeCard(card);
		
		viewModel.reload(true);
		add.setEnabled(editor.getModel().canAddCards());
	}


	private void initIcons() {
		add.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		remove.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeAll.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
	}
	
	private void initComponents() {
		panel1 = new JPanel();
		add = new JButton();
		remove = new JButton();
		removeAll = new JButton();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		// The panel has a button-bar row above a table row that takes all extra height.
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"$rgap, default, $lgap, fill:default:grow, $rgap"));

		//======== panel1 ========
		{
			// The glue column pushes the three buttons to the right edge.
			panel1.setLayout(new FormLayout(
				"$glue, $lcgap, 3*(default)",
				"default"));

			//---- add ----
			add.setText("Add Interface");
			add.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addActionPerformed(e);
				}
			});
			panel1.add(add, cc.xy(3, 1));

			//---- remove ----
			remove.setText("Remove");
			remove.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeActionPerformed(e);
				}
			});
			panel1.add(remove, cc.xy(4, 1));

			//---- removeAll ----
			removeAll.setText("Remove All");
			removeAll.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeAllActionPerformed(e);
				}
			});
			panel1.add(removeAll, cc.xy(5, 1));
		}
		add(panel1, cc.xy(2, 2));

		//======== scrollPane1 ========
		{
			scrollPane1.setViewportView(table);
		}
		add(scrollPane1, cc.xy(2, 4));
	}
	private JPanel panel1;
	private JButton add;
	private JButton remove;
	private JButton removeAll;
	private JScrollPane scrollPane1;
	private CellSpanTable table;
}
