/*
 * Edits one device's seasoned items of a single ObjectType (fertilizer recipe, crop or plot) and
 * the season entries attached to the selected item. The left list holds the AnalysisLibrary items
 * for the current device, filtered by type. Selecting one loads its entries into the right table
 * through SeasonedIrrigationModel. Each add, rename, remove or association change is written to
 * the library at once and then mirrored in the list or table model. setTarget reloads the list
 * whenever the device changes, and in read-only mode the editing controls stay disabled.
 */
package com.evreto.dream.console.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.swing.StyledLabel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.FertilizerTypeDialog;
import com.evreto.dream.console.dialogs.SeasonedSelectionDialog;
import com.evreto.dream.console.renderers.IconizedTableHeaderRenderer;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.Crop;
import com.evreto.server.core.FertRecipe;
import com.evreto.server.core.Plot;
import com.evreto.server.core.Seasoned;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SeasonedIrrigationPanel extends JPanel {

	/**
	 * Device whose items are shown. It is assigned only by setTarget, so it is null until the
	 * constructor's last step.
	 */
	private ID deviceID;
	/**
	 * Kind of item this panel manages. It chooses the title, the add action and the filter in
	 * setTarget. Any value other than FERTRECIPE, CROP or PLOT makes setup, and so the
	 * constructor, throw IllegalArgumentException.
	 */
	private ObjectType type;
	
	private AnalysisLibrary             library   = Context.getAnalysisLibrary();
	/**
	 * Holds only items of this panel's type for the current device. isUniqueName checks new names
	 * against it.
	 */
	private DefaultComboBoxModel        listModel = new DefaultComboBoxModel<>();
	/**
	 * Backs the right-hand table with the entries of the item selected in the list.
	 */
	private SeasonedIrrigationModel     tableModel;
	private Localizer                       i18n = Context.getLocalizer();
	private Images                       images = Context.getImages();

	
	/**
	 * Components are created first because setup and initIcons set text and icons on them. The
	 * device is assigned last through setTarget, after the models and renderers are installed, so
	 * the first load fills a fully configured list.
	 */
	public SeasonedIrrigationPanel(ID deviceID, ObjectType type) {
		
		this.type = type;
		initComponents();
		initIcons();
		setup(type);
		
		list.setCellRenderer(new ObjectListRenderer(
				ObjectListRenderer.SHOW_ID, 
				true));
		list.setModel(listModel);
		list.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		
		tableModel = new SeasonedIrrigationModel();
		table.setModel(tableModel);
		// Table cells start editing only on a double-click.
		table.setClickCountToStart(2);
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setNonContiguousCellSelection(false);
		table.getTableHeader().setReorderingAllowed(false);
		// Rows are twice the font size tall; for example, a 12-point font gives 24-pixel rows, and
		// the header below takes the same height.
		table.setRowHeight(table.getFont().getSize()*2);
		
		// The header is as wide as the summed column widths and as tall as one row.
		table.getTableHeader().setPreferredSize(
        new Dimension(
            table.getColumnModel().getTotalColumnWidth(), 
            table.getRowHeight())
    );

// Set information edit dialog icon to header
    Images      images = Context.getImages();
    Icon editIcon = images.getIcon("/fonts/fa-pencil.16.90.90.90", 10);

    IconizedTableHeaderRenderer hr = new IconizedTableHeaderRenderer(editIcon);
    // The fourth column (index 3) gets a header that shows the edit icon.
    table.getColumnModel().getColumn(3).setHeaderRenderer(hr);

		new TableClipboard(table);

		// editButton is not listed here because it starts disabled, and listValueChanged returns
		// before enabling anything in read-only mode.
		if ( Context.isReadOnly() ) {
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
			clearButton.setEnabled(false);
			addSeasoned.setEnabled(false);
			removeSeasoned.setEnabled(false);			
			clearSeasoned.setEnabled(false);						
		}

		setTarget(deviceID);
	}
	
	/**
	 * Replaces the list contents with the library's items for the device whose type matches this
	 * panel. The clear button is enabled only when at least one item was loaded and the console is
	 * writable.
	 */
	public void setTarget(ID deviceID) {
		this.deviceID = deviceID;
		listModel.removeAllElements();
		for (Seasoned s : library.getSeasoned(deviceID)) 
			if ( s.getType().equals(type) ) listModel.addElement(s);
		clearButton.setEnabled(listModel.getSize()>0 && !Context.isReadOnly() );
	}
	
	/**
	 * Prompts for a crop name until the dialog is cancelled (null) or left empty. A name already
	 * in the list shows a warning and asks again. A new name creates the Crop in the library, then
	 * adds and selects the returned object and opens the season association dialog for it at once.
	 */
	private void addCropActionPerformed(ActionEvent e) {
		String  response;
		Seasoned  crop;
		while ((response = 
				OptionPane.showInputDialog(i18n.getString("msg.input.CROP_NAME"), "Crop")) != null) {
			if (response.isEmpty()) return;
			if (isUniqueName(response)) {
				// The list stores the object returned by addSeasoned rather than the one passed
				// in.
				crop = library.addSeasoned(new Crop(deviceID.getIddIndex(), response));
				listModel.addElement(crop);
				// Selecting fires listValueChanged, which loads the table and enables the item
				// buttons before the association dialog opens.
				list.setSelectedValue(crop, true);
				clearButton.setEnabled(listModel.getSize()>0);
				addSeasonedActionPerformed(null);
				return;
			}
			OptionPane.showMessageDialog(this, 
					i18n.getString("msg.common.EXISTS"), 
					i18n.getString("msg.common.BADINPUT"), 
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Follows the same prompt loop as addCropActionPerformed but creates a Plot.
	 */
	private void addPlotActionPerformed(ActionEvent e) {
		String  response;
		Seasoned  plot;
		while ((response = 
				OptionPane.showInputDialog(i18n.getString("msg.input.PLOT_NAME"), "Plot")) != null) {
			if (response.isEmpty()) return;
			if (isUniqueName(response)) {
				plot = library.addSeasoned(new Plot(deviceID.getIddIndex(), response));
				listModel.addElement(plot);
				list.setSelectedValue(plot, true);
				clearButton.setEnabled(listModel.getSize()>0);
				addSeasonedActionPerformed(null);
				return;
			}
			OptionPane.showMessageDialog(this, 
					i18n.getString("msg.common.EXISTS"), 
					i18n.getString("msg.common.BADINPUT"), 
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * The recipe reaches the library only if the fertilizer dialog is accepted. Cancelling
	 * discards it and leaves the library untouched.
	 */
	private void addRecipeActionPerformed(ActionEvent e) {
		FertRecipe recipe = new FertRecipe(deviceID.getIddIndex(), "Fertilizer");
		
		FertilizerTypeDialog dlg = new FertilizerTypeDialog(recipe);
		dlg.setVisible(true);
		if ( ! dlg.isAccepted() ) return;

		recipe = (FertRecipe) library.addSeasoned(recipe);
		listModel.addElement(recipe);
		list.setSelectedValue(recipe, true);
		clearButton.setEnabled(listModel.getSize()>0);
		addSeasonedActionPerformed(null);
	}
	
	/**
	 * Compares exactly and case-sensitively with the names in listModel; for example, an existing
	 * "Corn" does not block "corn".
	 */
	private boolean isUniqueName(String name) {
		Seasoned  seasoned;
		for (int i=0; i<listModel.getSize(); ++i) {
			seasoned = (Seasoned) listModel.getElementAt(i);
			if ( seasoned.getName().equals(name) ) 
				return false;
		}
		return true;
	}

	/**
	 * Asks for confirmation, deletes the selected item from the library by its id string, then
	 * moves the selection to the previous row. For example, removing row 3 selects row 2, and
	 * removing row 0 selects the new row 0.
	 */
	private void removeButtonActionPerformed(ActionEvent e) {
		int sel = list.getSelectedIndex();
		if (sel == -1) return;
		
		Seasoned  seasoned = (Seasoned)list.getSelectedValue();
		int res = OptionPane.showConfirmDialog(
				null, 
				"<html><p>Remove " + seasoned + "?</p><b>This is a permanent change and can not be undone</b><br><br>Proceede?</html>", 
				"Please confirm", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.WARNING_MESSAGE);
		
		if ( res != JOptionPane.YES_OPTION ) 
			return;

		library.remove(seasoned.getId().toString());
		listModel.removeElementAt(sel);
		list.setSelectedIndex(sel == 0 ? 0 : sel-1);
		clearButton.setEnabled(listModel.getSize()>0);
	}

	/**
	 * Deletes each listed item from the library one at a time before emptying the list, so only
	 * this type's items for the current device are removed.
	 */
	private void clearButtonActionPerformed(ActionEvent e) {
		
		int res = OptionPane.showConfirmDialog(
				null, 
				"<html><p>Remove all seasoned collections?</p><b>This is a permanent change and can not be undone</b><br><br>Proceede?</html>", 
				"Please confirm", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.WARNING_MESSAGE);
		
		if ( res != JOptionPane.YES_OPTION ) 
			return;

		Seasoned  seasoned;
	
		for (int idx=0; idx<listModel.getSize(); ++idx) {
			seasoned = (Seasoned)listModel.getElementAt(idx);
			library.remove(seasoned.getId().toString());
		}
		listModel.removeAllElements();
		clearButton.setEnabled(listModel.getSize()>0);
	}

	/**
	 * Needs at least one season for the device and a selected item. The dialog works on a clone,
	 * so cancelling leaves the listed item unchanged. On accept, only the items are copied back,
	 * then persisted and shown in the table.
	 */
	private void addSeasonedActionPerformed(ActionEvent e) {
		if ( library.getSeasons(deviceID).isEmpty() ) {
			OptionPane.showMessageDialog(
					this, 
					"Please create at least one season for association", 
					"No seasons defined", 
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		Seasoned              seasoned = (Seasoned)list.getSelectedValue();
		if ( seasoned == null ) return;

		SeasonedSelectionDialog  dlg = new SeasonedSelectionDialog(deviceID, seasoned.clone());
		
		dlg.setVisible(true);
		if (dlg.isAccepted()) {
			seasoned.setItems(dlg.getSeasoned().getItems());
			library.update(seasoned);
			tableModel.setSeasoned(seasoned);
		}
	}

	/**
	 * Removes the selected table rows through the table model, then writes the selected list item
	 * back to the library.
	 */
	private void removeSeasonedActionPerformed(ActionEvent e) {
		Seasoned seasoned = (Seasoned)list.getSelectedValue();

		tableModel.removeItems(table.getSelectedRows());
		library.update(seasoned);
	}

	/**
	 * Empties the table model, then writes the selected list item back to the library.
	 */
	private void clearSeasonedActionPerformed(ActionEvent e) {
		Seasoned seasoned = (Seasoned)list.getSelectedValue();
		
		tableModel.clear();
		library.update(seasoned);
	}

	/**
	 * Runs on every selection change, including programmatic ones from the add and remove
	 * handlers. The table always follows the selection, but the buttons are enabled only when the
	 * console is writable and then track whether anything is selected.
	 */
	private void listValueChanged(ListSelectionEvent e) {
		Seasoned seasoned = (Seasoned)list.getSelectedValue();
		tableModel.setSeasoned(seasoned);
		
		if ( Context.isReadOnly() ) return;
		
		removeButton.setEnabled(seasoned != null);
		removeSeasoned.setEnabled(seasoned != null);
		clearSeasoned.setEnabled(seasoned != null);

		clearButton.setEnabled(seasoned != null);
		addSeasoned.setEnabled(seasoned != null);
		editButton.setEnabled(seasoned != null);
	}

	/**
	 * A double-click acts like the edit button; it is ignored in read-only mode.
	 */
	private void listMouseClicked(MouseEvent e) {
		if ( Context.isReadOnly() ) return;

		if ( e.getClickCount() == 2 ) {
			editButtonActionPerformed(null);
			return;
		}
	}

	/**
	 * Recipes open the fertilizer dialog on the recipe object itself and are saved only when
	 * accepted. Other items are renamed with the same prompt loop used for adding. Because
	 * isUniqueName also checks the selected item, re-entering its current name counts as a
	 * duplicate and prompts again.
	 */
	private void editButtonActionPerformed(ActionEvent e) {
		Seasoned seasoned = (Seasoned)list.getSelectedValue();

		if (seasoned == null) return;
		
		if ( seasoned instanceof FertRecipe ) {
			FertRecipe recipe = (FertRecipe)seasoned;
			
			FertilizerTypeDialog dlg = new FertilizerTypeDialog(recipe);
			dlg.setVisible(true);
			if ( dlg.isAccepted() )
				library.update(recipe);
			return;
		}
		
		String  response;
		while ((response = 
				OptionPane.showInputDialog("Rename to:", seasoned.getName())) != null) {
			if (response.isEmpty()) return;
			if (isUniqueName(response)) {
				seasoned.setName(response);
				library.update(seasoned);
				list.repaint();
				return;
			}
			OptionPane.showMessageDialog(this, 
					i18n.getString("msg.common.EXISTS"), 
					i18n.getString("msg.common.BADINPUT"), 
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Routes the add button to the creator for this panel's type; any other type throws
	 * IllegalArgumentException.
	 */
	private void addButtonActionPerformed(ActionEvent e) {
		switch (type) {
		case FERTRECIPE	: addRecipeActionPerformed(e);  break;
		case CROP				: addCropActionPerformed(e);    break;
		case PLOT				: addPlotActionPerformed(e);    break;
		default: throw new IllegalArgumentException();
		}
	}

	/**
	 * Sets the title and the add-button tooltip for the panel's type. It runs after initComponents
	 * because both components must already exist.
	 */
	private void setup(ObjectType type) {
		switch (type) {
		case FERTRECIPE	: 
			titleLabel.setText(i18n.getString("prefs.PREFERENCES.ANALYSIS.FERTILIZERS"));
			addButton.setToolTipText(i18n.getString("SeasonedIrrigationPanel.addRecipe.toolTipText"));
			break;
		case CROP				:
			titleLabel.setText(i18n.getString("prefs.PREFERENCES.ANALYSIS.CROPS"));
			addButton.setToolTipText(i18n.getString("SeasonedIrrigationPanel.addCrop.toolTipText"));
			break;
		case PLOT				:
			titleLabel.setText(i18n.getString("prefs.PREFERENCES.ANALYSIS.PLOTS"));
			addButton.setToolTipText(i18n.getString("SeasonedIrrigationPanel.addPlot.toolTipText"));
			break;
		default: throw new IllegalArgumentException();
		}
	}

	/**
	 * Each button gets a normal icon and a disabled icon from the same resource key, so a disabled
	 * button shows the disabled variant of its own glyph.
	 */
	private void initIcons() {
		addButton.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		addButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-plus.16.90.90.90"));
		
		editButton.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
		editButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-edit.16.90.90.90"));

		removeButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));
		
		clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		clearButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));
		
		addSeasoned.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		addSeasoned.setDisabledIcon(images.getDisabledIcon("/fonts/fa-plus.16.90.90.90"));

		removeSeasoned.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeSeasoned.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));

		clearSeasoned.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		clearSeasoned.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));
	}
	
	/**
	 * Builds a title row above a toolbar and a split area. The item list is fixed at 150 px on the
	 * left, and the table grows to the right. Item buttons start disabled until a selection
	 * enables them.
	 */
	private void initComponents() {
		titleLabel = new JLabel();
		panel1 = new JPanel();
		panel2 = new JPanel();
		panel4 = new JPanel();
		addButton = new JButton();
		editButton = new JButton();
		removeButton = new JButton();
		clearButton = new JButton();
		label1 = new StyledLabel();
		addSeasoned = new JButton();
		removeSeasoned = new JButton();
		clearSeasoned = new JButton();
		panel3 = new JPanel();
		scrollPane1 = new JScrollPane();
		list = new JList();
		scrollPane2 = new JScrollPane();
		table = new CellSpanTable();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"default, 5dlu, fill:default:grow, 5dlu"));

		//---- titleLabel ----
		titleLabel.setText("Title");
		titleLabel.setFont(new Font("Dialog", Font.PLAIN, 18));
		add(titleLabel, cc.xy(2, 1));

		//======== panel1 ========
		{
			panel1.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));

			//======== panel2 ========
			{
				panel2.setLayout(new FormLayout(
					"default:grow",
					"default, $lgap, fill:default:grow"));

				//======== panel4 ========
				{
					// Four 28-pixel columns sit on each side of a growing label column. The
					// right-hand buttons occupy columns 8 to 10.
					panel4.setLayout(new FormLayout(
						"4*(28px), $glue, default:grow, 4*(28px)",
						"28px"));

					//---- addButton ----
					addButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							addButtonActionPerformed(e);
						}
					});
					panel4.add(addButton, cc.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

					//---- editButton ----
					editButton.setEnabled(false);
					editButton.setToolTipText("Rename selected");
					editButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							editButtonActionPerformed(e);
						}
					});
					panel4.add(editButton, cc.xy(2, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

					//---- removeButton ----
					removeButton.setEnabled(false);
					removeButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							removeButtonActionPerformed(e);
						}
					});
					panel4.add(removeButton, cc.xy(3, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

					//---- clearButton ----
					clearButton.setEnabled(false);
					clearButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							clearButtonActionPerformed(e);
						}
					});
					panel4.add(clearButton, cc.xy(4, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

					//---- label1 ----
					label1.setLineWrap(true);
					panel4.add(label1, cc.xy(6, 1, CellConstraints.FILL, CellConstraints.FILL));

					//---- addSeasoned ----
					addSeasoned.setEnabled(false);
					addSeasoned.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							addSeasonedActionPerformed(e);
						}
					});
					panel4.add(addSeasoned, cc.xy(8, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

					//---- removeSeasoned ----
					removeSeasoned.setEnabled(false);
					removeSeasoned.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							removeSeasonedActionPerformed(e);
						}
					});
					panel4.add(removeSeasoned, cc.xy(9, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

					//---- clearSeasoned ----
					clearSeasoned.setEnabled(false);
					clearSeasoned.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							clearSeasonedActionPerformed(e);
						}
					});
					panel4.add(clearSeasoned, cc.xy(10, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
				}
				panel2.add(panel4, cc.xy(1, 1));

				//======== panel3 ========
				{
					panel3.setLayout(new FormLayout(
						"150px, $lcgap, default:grow",
						"fill:default:grow"));

					//======== scrollPane1 ========
					{

						//---- list ----
						list.addListSelectionListener(new ListSelectionListener() {
							@Override
							public void valueChanged(ListSelectionEvent e) {
								listValueChanged(e);
							}
						});
						list.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseClicked(MouseEvent e) {
								listMouseClicked(e);
							}
						});
						scrollPane1.setViewportView(list);
					}
					panel3.add(scrollPane1, cc.xy(1, 1));

					//======== scrollPane2 ========
					{
						scrollPane2.setViewportView(table);
					}
					panel3.add(scrollPane2, cc.xy(3, 1));
				}
				panel2.add(panel3, cc.xy(1, 3));
			}
			panel1.add(panel2, cc.xy(1, 1));
		}
		add(panel1, cc.xy(2, 3));
		// Loads tooltips and label text from the resource bundle. addButton's tooltip is set later
		// in setup because it depends on the type.
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle  bundle = i18n.getBundle();
		removeButton.setToolTipText(bundle.getString("SeasonedIrrigationPanel.removeButton.toolTipText"));
		clearButton.setToolTipText(bundle.getString("SeasonedIrrigationPanel.clearButton.toolTipText"));
		label1.setText(bundle.getString("SeasonedIrrigationPanel.label1.text"));
		addSeasoned.setToolTipText(bundle.getString("SeasonedIrrigationPanel.addSeasoned.toolTipText"));
		removeSeasoned.setToolTipText(bundle.getString("SeasonedIrrigationPanel.removeSeasoned.toolTipText"));
		clearSeasoned.setToolTipText(bundle.getString("SeasonedIrrigationPanel.clearSeasoned.toolTipText"));
	}

	private JLabel titleLabel;
	private JPanel panel1;
	private JPanel panel2;
	private JPanel panel4;
	private JButton addButton;
	private JButton editButton;
	private JButton removeButton;
	private JButton clearButton;
	private StyledLabel label1;
	private JButton addSeasoned;
	private JButton removeSeasoned;
	private JButton clearSeasoned;
	private JPanel panel3;
	private JScrollPane scrollPane1;
	private JList list;
	private JScrollPane scrollPane2;
	private CellSpanTable table;
}
