/*
 * A panel that shows the sensors of the target device in a cell-styled table backed by
 * SensorsModel. setTarget forwards the device to the model. selectObject highlights the whole row
 * of a given sensor and scrolls it into view.
 */
package com.evreto.dream.console.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellStyleTable;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.SelectableObject;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.IconizedTableHeaderRenderer;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.TableClipboard;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

public class SensorsPanel extends JPanel implements SelectableObject {

	private SensorsModel model;
	private Localizer i18n = Context.getBean(Localizer.class);

	public SensorsPanel() {
		initComponents();

		model = new SensorsModel();

		// The model is set before the column model is used, so that the nine columns exist when
		// header renderers and widths are applied below.
		table.setModel(model);
		table.setClickCountToStart(2);
		table.getTableHeader().setReorderingAllowed(false);
		// Row and column selection are both on, which gives cell selection; selectObject therefore
		// selects all columns to highlight a whole row.
		table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(true);
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setRowHeight(table.getFont().getSize() * 2);

		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));

		Images images = Context.getImages();

		Icon editIcon = images.getIcon("/fonts/fa-pencil.16.90.90.90", 10);
		IconizedTableHeaderRenderer hr = new IconizedTableHeaderRenderer(editIcon);

		TableColumnModel columns = table.getColumnModel();
		// The pencil icon marks columns 4 to 8, the range the model can make editable.
		columns.getColumn(4).setHeaderRenderer(hr);
		columns.getColumn(5).setHeaderRenderer(hr);
		columns.getColumn(6).setHeaderRenderer(hr);
		columns.getColumn(7).setHeaderRenderer(hr);
		columns.getColumn(8).setHeaderRenderer(hr);

		// Keep the first column (sensor index) narrow
		columns.getColumn(0).setMaxWidth(30);
		columns.getColumn(0).setMinWidth(30);

		// Enable copying to the clipboard
		new TableClipboard(table);
	}

	/**
	 * Does nothing when the sensor is not in the model. Otherwise it selects that row across
	 * columns 0 to 8 and scrolls the row's first cell into view.
	 */
	@Override
	public void selectObject(ID oid) {
		int row = model.findRow(oid);
		if (row >= 0) {
			table.setRowSelectionInterval(row, row);
			table.addColumnSelectionInterval(0, 8);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}

	/**
	 * A null ID empties the table.
	 */
	public void setTarget(ID deviceID) {
		model.setTarget(deviceID);
	}

	/**
	 * The title sits above a growing scroll pane that holds the table, inside a content panel with
	 * gaps on all sides.
	 */
	private void initComponents() {
		contentPanel = new JPanel();
		titleLabel = new JLabel();
		scrollPane = new JScrollPane();
		table = new CellStyleTable();

		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"$rgap, fill:default:grow, $rgap"));

		//======== contentPanel ========
		{
			contentPanel.setLayout(new FormLayout(
				"default:grow",
				"default, $lgap, fill:default:grow"));

			//---- titleLabel ----
			titleLabel.setFont(new Font("Dialog", Font.PLAIN, 18));
			contentPanel.add(titleLabel, cc.xy(1, 1));

			//======== scrollPane ========
			{

				//---- table ----
				scrollPane.setViewportView(table);
			}
			contentPanel.add(scrollPane, cc.xy(1, 3));
		}
		add(contentPanel, cc.xy(2, 2));

		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		titleLabel.setText(bundle.getString("SensorsPanel.label1.text"));
	}

	private JPanel contentPanel;
	private JLabel titleLabel;
	private JScrollPane scrollPane;
	private CellStyleTable table;
}
