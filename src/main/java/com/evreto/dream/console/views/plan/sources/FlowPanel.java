/*
 * Builds an editing panel for one water source: a titled header, a table backed by
 * NominalFlowModel showing pump enables and per-stage flow limits, and a single time field for the
 * source's actual flow delay. The constructor runs initComponents first, because every later step
 * uses the components it creates. It then binds the model, sizes the table so every row shows, and
 * adds the delay field to panel1. Edits reach the WaterSource directly, and both the model and the
 * delay field set the WATER_SOURCES_CHANGED topic on FieldNotifier before writing to the source.
 */
package com.evreto.dream.console.views.plan.sources;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.TimeFormat;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.TimeField;
import com.evreto.dream.console.renderers.TooltippedHeaderRenderer;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tables;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

public class FlowPanel extends JPanel {
	private TimeField delayField;
	private NominalFlowModel model;
	/**
	 * Field initializers run before the constructor body, so the Localizer is already set when
	 * initComponents reaches initComponentsI18n and reads its bundle.
	 */
	private Localizer i18n = Context.getBean(Localizer.class);
	
	public FlowPanel(final WaterSource source) {
		initComponents();
		// The title joins the localized water-source type name, the source's sid and its mode
		// through "%s %s - %s", replacing the "Title" placeholder set by initComponents.
		String ttxt = String.format("%s %s - %s", i18n.denum(ObjectType.WATERSOURCE),
				source.getId().getSid(), source.getMode());
		title.setText(ttxt);

		model = new NominalFlowModel(source);
		model.addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
			}
		});
		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(false);
		table.setNonContiguousCellSelection(false);
		// Rows are twice the font size, so a 12-point font gives 24-pixel rows, and the header is
		// given that same height across the total column width.
		table.setRowHeight(table.getFont().getSize() * 2);
		table.getTableHeader().setPreferredSize(
				new Dimension(table.getColumnModel()
						.getTotalColumnWidth(), table.getRowHeight()));
		TableColumnModel tcm = table.getColumnModel();
		// Each column header gets a renderer carrying that column's tooltip from the model: the
		// flow caption for column 0 and the pump's tooltip for every other column.
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			tcm.getColumn(i).setHeaderRenderer(
					new TooltippedHeaderRenderer(model.getColumnTooltip(i)));
		}
		// Set initial size and prevent vertical scroll (all rows displayed)
		int height = (table.getRowCount() * table.getRowHeight()) + (table.getRowHeight() * 2);
		// For example, 4 rows of 24 pixels give 96 + 48 = 144 pixels of preferred height.
		setPreferredSize(new Dimension(10, height));
		
		// Column widths are packed only after the model and header renderers are installed, so
		// they reflect the real pump columns.
		Tables.packTable(table, 2);

		// flow delay
		delayField = new TimeField(
				TimeFormat.MS);
		delayField.setBackground(Color.white);
		delayField.setBorder(new LineBorder(Color.gray));
		// The field starts from the source's actual flow delay, shown in the MS time format.
		delayField.setValue(source.getActualFlowDelay());
		delayField.addFocusListener(new FocusAdapter() {
			// The fieldText is not updated until the field loses focus
			@Override
			public void focusLost(FocusEvent e) {
				// The source is written only when focus leaves the field and the value differs, so
				// passing through the field without a change does not set WATER_SOURCES_CHANGED.
				if (delayField.getValue() != source.getActualFlowDelay()) {
					FieldNotifier.setTopic(Topics.WATER_SOURCES_CHANGED.name());
					source.setActualFlowDelay(delayField.getValue());
				}
			}
		});
		CellConstraints cc = new CellConstraints();
		// Column 3, row 3 of panel1 is beside label1 in column 1, so the label and its field share
		// a row, and column 3 is the one declared to grow.
		panel1.add(delayField, cc.xywh(3, 3, 1, 1,
				CellConstraints.CENTER, CellConstraints.DEFAULT));

	}

	/**
	 * Places the title in row 2, panel1 with its labels in row 4, label2 in row 6 and the
	 * scrolling table in row 8, the only row declared to grow vertically; it ends by loading the
	 * label texts.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		title = new JLabel();
		panel1 = new JPanel();
		label3 = new JLabel();
		label1 = new JLabel();
		label2 = new JLabel();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout("10px, default:grow, 10px", "10dlu, 20dlu, 10dlu, "
				+ "default, 6dlu, default, $lgap, fill:default:grow, 10px"));

		// ---- title ----
		title.setText("Title");
		title.setFont(new Font("Dialog", Font.PLAIN, 18));
		title.setForeground(Color.white);
		title.setHorizontalAlignment(SwingConstants.CENTER);
		title.setBackground(new Color(0x1f4f7e));
		title.setOpaque(true);
		add(title, cc.xywh(2, 2, 1, 1, CellConstraints.DEFAULT,
				CellConstraints.FILL));

		// ======== panel1 ========
		{
			panel1.setLayout(new FormLayout(
					"default, $lcgap, default:grow", "default, $lgap, default"));
			panel1.add(label3, cc.xywh(1, 1, 3, 1));
			panel1.add(label1, cc.xy(1, 3));
		}
		add(panel1, cc.xywh(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

		// ---- label2 ----
		add(label2, cc.xy(2, 6));

		// ======== scrollPane1 ========
		{
			scrollPane1.setViewportView(table);
		}
		add(scrollPane1, cc.xy(2, 8));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
		initComponentsI18n();
	}
	
	private void initComponentsI18n() {
		// The texts come from the Localizer's bundle under FlowPanel.* keys, and
		// ResourceBundle.getString throws MissingResourceException for an absent key, which aborts
		// construction of the panel.
		ResourceBundle bundle = i18n.getBundle();
		label3.setText(bundle.getString("FlowPanel.label3.text"));
		label1.setText(bundle.getString("FlowPanel.label1.text"));
		label2.setText(bundle.getString("FlowPanel.label2.text"));
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JLabel title;
	private JPanel panel1;
	private JLabel label3;
	private JLabel label1;
	private JLabel label2;
	private JScrollPane scrollPane1;
	private CellSpanTable table;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
