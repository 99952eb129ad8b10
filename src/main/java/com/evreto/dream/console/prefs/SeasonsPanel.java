/*
 * A preferences panel that shows one device's seasons in a sortable table and lets the user add,
 * remove or clear them through the toolbar buttons. The constructor builds the widgets, sets their
 * icons, attaches a SeasonsModel and configures the table; setTarget then loads a device into that
 * model. Each button handler asks the user through OptionPane dialogs before changing the model.
 * The remove and clear buttons are enabled only while there is something to act on, and no button
 * is enabled while the context is read-only.
 */
package com.evreto.dream.console.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.swing.StyledLabel;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.IconizedTableHeaderRenderer;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.TableClipboard;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SeasonsPanel extends JPanel {

	/**
	 * The last device passed to setTarget; it is kept here and forwarded to the model.
	 */
	private ID deviceID;
	private SeasonsModel model;
	private Localizer i18n = Context.getBean(Localizer.class);
	/**
	 * Used by initIcons; field initializers run before the constructor body, so this is set before
	 * initIcons is called.
	 */
	private Images images = Context.getImages();

	public SeasonsPanel() {
		// Widgets must exist before icons, table settings and listeners are applied to them, so
		// initComponents runs first.
		initComponents();
		initIcons();

		model = new SeasonsModel();

		// Cell editing starts on a double click, so a single click only selects a row.
		table.setClickCountToStart(2);
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setNonContiguousCellSelection(false);
		// Rows are twice the font size; with a 12 point font each row is 24 pixels high.
		table.setRowHeight(table.getFont().getSize() * 2);
		// Gives the header the same height as a row, across the full width of the columns.
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));

		table.setModel(model);
		// Ends any open cell edit when the table loses focus, so a half-typed value is not left in
		// the editor.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				// Remove is allowed only while at least one row is selected and the context is
				// writable.
				removeSeasons.setEnabled(table.getSelectedRows().length > 0 && !Context.isReadOnly());
			}			
		});
		
		Images images = Context.getImages();

		Icon editIcon = images.getIcon("/fonts/fa-pencil.16.90.90.90", 10);
		IconizedTableHeaderRenderer hr = new IconizedTableHeaderRenderer(editIcon);

		// Marks the headers of the first three columns with the small pencil icon.
		table.getColumnModel().getColumn(0).setHeaderRenderer(hr);
		table.getColumnModel().getColumn(1).setHeaderRenderer(hr);
		table.getColumnModel().getColumn(2).setHeaderRenderer(hr);

		// Enable copying to the clipboard
		new TableClipboard(table);

		// In read-only mode every button stays disabled; the selection listener and setTarget also
		// check read-only before enabling anything.
		if (Context.isReadOnly()) {
			addSeason.setEnabled(false);
			removeSeasons.setEnabled(false);
			clearSeasons.setEnabled(false);
			removeSeasons.setEnabled(false);
		}
	}

	/**
	 * Reloads the model for a new device, enables clear only if the device has seasons and the
	 * context is writable, then sorts on column 1.
	 */
	public void setTarget(ID id) {
		deviceID = id;
		model.setTarget(deviceID);
		clearSeasons.setEnabled(model.getRowCount() > 0 && !Context.isReadOnly());
		table.sortColumn(1, true, true);
	}

	private void addSeasonActionPerformed(ActionEvent e) {
		// Keeps prompting until the user gives an unused name or cancels; for example, typing a
		// name that is already listed shows a warning and asks again.
		for (;;) {
			String response = OptionPane.showInputDialog("Season name:", "Season");
			// A null response ends the loop without adding anything.
			if (response == null) break;
			if (!model.contains(response.toString())) {
				// The new season is created with the name and the current time passed for both
				// time arguments.
				model.addSeason(response.toString(), System.currentTimeMillis(), System.currentTimeMillis());
				// The model now has at least one row, so clear becomes available.
				clearSeasons.setEnabled(true);
				break;
			}
			OptionPane.showMessageDialog(this, "This name is already in use, please try another name.", "Wrong name", JOptionPane.WARNING_MESSAGE);
		}		
	}

	private void removeSeasonsActionPerformed(ActionEvent e) {
		// Without a selection there is nothing to remove, so the confirmation dialog is not shown
		// at all.
		if (table.getSelectedRows().length == 0) return;
		int res = OptionPane.showConfirmDialog(null, "<html><p>Removing seasons will affect collections associated with them</p><b>This is a permanent change and can not be undone</b><br><br>Proceede?</html>", "Please confirm", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Any answer other than yes leaves the seasons untouched.
		if (res != JOptionPane.YES_OPTION) return;
		int[] rows = table.getSelectedRows();
		// Converts view rows to model rows, because sorting reorders the view; after a sort, view
		// row 0 may be model row 2, and passing it unconverted would delete the wrong season.
		for (int i = 0; i < rows.length; i++) rows[i] = table.getActualRowAt(rows[i]);
		model.removeSeasons(rows);
		// Disables clear once the last season has been removed.
		clearSeasons.setEnabled(model.getRowCount() > 0);
	}

	/**
	 * Removes every season, whatever is selected, after the same confirmation as remove.
	 */
	private void clearSeasonsActionPerformed(ActionEvent e) {
		int res = OptionPane.showConfirmDialog(null, "<html><p>Removing seasons will affect collections associated with them</p><b>This is a permanent change and can not be undone</b><br><br>Proceede?</html>", "Please confirm", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (res != JOptionPane.YES_OPTION) return;
		model.clear();
		clearSeasons.setEnabled(false);
	}

	/**
	 * Each button gets both a normal and a disabled icon, so its disabled state is visible.
	 */
	private void initIcons() {
		addSeason.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		addSeason.setDisabledIcon(images.getDisabledIcon("/fonts/fa-plus.16.90.90.90"));
		removeSeasons.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeSeasons.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));
		clearSeasons.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		clearSeasons.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));
	}

	/**
	 * Lays the panel out in rows: the title in row 2, the description and buttons in row 4, the
	 * growing table in row 6 and the footer in row 8, with gaps in between.
	 */
	private void initComponents() {
		titleLabel = new JLabel();
		buttonPanel = new JPanel();
		descriptionLabel = new StyledLabel();
		addSeason = new JButton();
		removeSeasons = new JButton();
		clearSeasons = new JButton();
		tablePanel = new JPanel();
		scrollPane = new JScrollPane();
		table = new SortableTable();
		footerPanel = new JPanel();

		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"$lgap, default, $rgap, default, $lgap, fill:default:grow, $lgap, default, $rgap"));

		//---- titleLabel ----
		titleLabel.setFont(new Font("Dialog", Font.PLAIN, 18));
		add(titleLabel, cc.xy(2, 2));

		//======== buttonPanel ========
		{
			// The glue column pushes the three 28 pixel button columns (5, 6 and 7) to the right,
			// while the description sits in column 1.
			buttonPanel.setLayout(new FormLayout(
				"default, $lcgap, $glue, $lcgap, 3*(28px)",
				"fill:default:grow"));

			//---- descriptionLabel ----
			descriptionLabel.setLineWrap(true);
			buttonPanel.add(descriptionLabel, cc.xy(1, 1));

			//---- addSeason ----
			addSeason.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addSeasonActionPerformed(e);
				}
			});
			buttonPanel.add(addSeason, cc.xy(5, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- removeSeasons ----
			removeSeasons.setEnabled(false);
			removeSeasons.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeSeasonsActionPerformed(e);
				}
			});
			buttonPanel.add(removeSeasons, cc.xy(6, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- clearSeasons ----
			clearSeasons.setEnabled(false);
			clearSeasons.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					clearSeasonsActionPerformed(e);
				}
			});
			buttonPanel.add(clearSeasons, cc.xy(7, 1, CellConstraints.DEFAULT, CellConstraints.TOP));
		}
		add(buttonPanel, cc.xy(2, 4));

		//======== tablePanel ========
		{
			// A 5dlu spacer row sits above the table, and the scroll pane fills the growing row
			// below it.
			tablePanel.setLayout(new FormLayout(
				"default:grow",
				"5dlu, fill:default:grow"));

			//======== scrollPane ========
			{

				//---- table ----
				scrollPane.setViewportView(table);
			}
			tablePanel.add(scrollPane, cc.xy(1, 2));
		}
		add(tablePanel, cc.xy(2, 6));

		//======== footerPanel ========
		{
			footerPanel.setLayout(new FormLayout(
				"default, $glue, default",
				"default"));
		}
		add(footerPanel, cc.xy(2, 8));

		// Texts are applied only after every label and button has been created.
		initComponentsI18n();
	}

	/**
	 * Fills the title, description and button tooltips from the localized bundle.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		titleLabel.setText(bundle.getString("SeasonsPanel.label2.text"));
		descriptionLabel.setText(bundle.getString("SeasonsPanel.label1.text"));
		addSeason.setToolTipText(bundle.getString("SeasonsPanel.addSeason.toolTipText"));
		removeSeasons.setToolTipText(bundle.getString("SeasonsPanel.removeSeasons.toolTipText"));
		clearSeasons.setToolTipText(bundle.getString("SeasonsPanel.clearSeasons.toolTipText"));
	}

	/**
	 * These widgets are created by initComponents, which the constructor calls before using any of
	 * them.
	 */
	private JLabel titleLabel;
	private JPanel buttonPanel;
	private StyledLabel descriptionLabel;
	private JButton addSeason;
	private JButton removeSeasons;
	private JButton clearSeasons;
	private JPanel tablePanel;
	private JScrollPane scrollPane;
	private SortableTable table;
	private JPanel footerPanel;
}
