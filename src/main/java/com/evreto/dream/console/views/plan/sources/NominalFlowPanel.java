/*
 * Builds the editing panel for one water source's nominal flow: a title, a NominalFlowModel table
 * of pump enables and stage flow limits, and two time fields for the source's high and low flow
 * delays. initComponents must run first. The constructor then swaps in a CellSpanTable subclass,
 * binds the model, sizes the table to its rows and adds the delay fields to panel1. Each field
 * writes back to the WaterSource only on focus loss, and like the table model it sets the
 * WATER_SOURCES_CHANGED topic on FieldNotifier before changing the source.
 */
package com.evreto.dream.console.views.plan.sources;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.CellStyle;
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
import java.awt.Component;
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

public class NominalFlowPanel extends JPanel {
	private NominalFlowModel model;
	private TimeField upDelayField;
	private TimeField downDelayField;
	/**
	 * Set by its field initializer before the constructor runs, so initComponentsI18n can read the
	 * bundle during initComponents.
	 */
	private Localizer i18n = Context.getBean(Localizer.class);

	public NominalFlowPanel(final WaterSource source) {
		initComponents();
		String ttxt = String.format("%s %s - %s", i18n.denum(ObjectType.WATERSOURCE),
				source.getId().getSid(), i18n.denum(source.getMode()));
		title.setText(ttxt);

		model = new NominalFlowModel(source);
		model.addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
			}
		});
		// The first row is emphasized; give its editor components the
		// background of the row's cell style.
		table = new CellSpanTable() {
			@Override
			protected void customizeEditorComponent(int row, int column,
					Component editorComp, CellStyle style) {
				super.customizeEditorComponent(row, column, editorComp, style);
				// Column 0 is excluded because cell (0,0) is a non-editable caption, so only the
				// checkbox editors of the pump columns in row 0 are recoloured.
				if (row == 0 && column > 0) {
					editorComp.setBackground(style.getBackground());
				}
			}
		};
		// initComponents already put a plain CellSpanTable in the scroll pane; the viewport must
		// be pointed at this new instance, or the scroll pane would keep showing the earlier
		// table, which never gets the model.
		scrollPane1.setViewportView(table);
		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(false);
		table.setNonContiguousCellSelection(false);
		// Rows are twice the font size, so a 12-point font gives 24-pixel rows, and the header
		// uses that height as well.
		table.setRowHeight(table.getFont().getSize() * 2);
		table.getTableHeader().setPreferredSize(
				new Dimension(table.getColumnModel()
						.getTotalColumnWidth(), table.getRowHeight()));
		TableColumnModel tcm = table.getColumnModel();
		// Each header renderer carries the model's tooltip for its column: the flow caption for
		// column 0 and the pump's tooltip for the others.
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			tcm.getColumn(i).setHeaderRenderer(
					new TooltippedHeaderRenderer(model.getColumnTooltip(i)));
		}
		// Set initial size and prevent vertical scroll (all rows displayed)
		int height = (table.getRowCount() * table.getRowHeight()) + (table.getRowHeight() * 2);
		// For example, 3 rows of 24 pixels give 72 + 48 = 120 pixels of preferred height.
		setPreferredSize(new Dimension(10, height));

		// Packing runs after the model and renderers are set, so widths match the actual pump
		// columns.
		Tables.packTable(table, 2);


		// flow delays
		CellConstraints cc = new CellConstraints();
		downDelayField = new TimeField(
				TimeFormat.MS);
		downDelayField.setBackground(Color.white);
		downDelayField.setBorder(new LineBorder(Color.gray));
		// This field shows and edits the high flow delay, and is placed in panel1 row 5 beside
		// label2.
		downDelayField.setValue(source.getHighFlowDelay());
		downDelayField.addFocusListener(new FocusAdapter() {
			// The fieldText is not updated until the field loses focus
			@Override
			public void focusLost(FocusEvent e) {
				// The source changes only if the value differs when focus leaves, so visiting the
				// field without editing sets no change topic.
				if (downDelayField.getValue() != source.getHighFlowDelay()) {
					FieldNotifier.setTopic(Topics.WATER_SOURCES_CHANGED.name());
					source.setHighFlowDelay(downDelayField.getValue());
				}
			}
		});
		panel1.add(downDelayField, cc.xywh(3, 5, 1, 1,
				CellConstraints.CENTER, CellConstraints.DEFAULT));

		upDelayField = new TimeField(
				TimeFormat.MS);
		upDelayField.setBackground(Color.white);
		upDelayField.setBorder(new LineBorder(Color.gray));
		// This field shows and edits the low flow delay, and is placed in panel1 row 3 beside
		// label1.
		upDelayField.setValue(source.getLowFlowDelay());
		upDelayField.addFocusListener(new FocusAdapter() {
			// The fieldText is not updated until the field loses focus
			@Override
			public void focusLost(FocusEvent e) {
				if (upDelayField.getValue() != source.getLowFlowDelay()) {
					FieldNotifier.setTopic(Topics.WATER_SOURCES_CHANGED.name());
					source.setLowFlowDelay(upDelayField.getValue());
				}
			}
		});
		panel1.add(upDelayField, cc.xywh(3, 3, 1, 1,
				CellConstraints.CENTER, CellConstraints.DEFAULT));
	}

	/**
	 * Lays out the title in row 2, panel1 in row 4, label4 in row 6 and the scrolling table in row
	 * 8, the only row declared to grow vertically, then loads the label texts.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		title = new JLabel();
		panel1 = new JPanel();
		label3 = new JLabel();
		label1 = new JLabel();
		label2 = new JLabel();
		label4 = new JLabel();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout("10px, default:grow, 10px",
				"10dlu, 20dlu, 10dlu, default, 6dlu, default, "
						+ "$lgap, fill:default:grow, $lgap, 10px"));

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
					"default, $lcgap, default:grow", "2*(default, $lgap), default"));
			panel1.add(label3, cc.xywh(1, 1, 3, 1));
			panel1.add(label1, cc.xy(1, 3));
			panel1.add(label2, cc.xy(1, 5));
		}
		add(panel1, cc.xy(2, 4));

		// ---- label4 ----
		add(label4, cc.xy(2, 6));

		// ======== scrollPane1 ========
		{
			scrollPane1.setViewportView(table);
		}
		add(scrollPane1, cc.xy(2, 8));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
		initComponentsI18n();

	}

	private void initComponentsI18n() {
		// The texts come from NominalFlowPanel.* keys, and an absent key makes getString throw
		// MissingResourceException during construction.
		ResourceBundle bundle = i18n.getBundle();
		label3.setText(bundle.getString("NominalFlowPanel.label3.text"));
		label1.setText(bundle.getString("NominalFlowPanel.label1.text"));
		label2.setText(bundle.getString("NominalFlowPanel.label2.text"));
		label4.setText(bundle.getString("NominalFlowPanel.label4.text"));
	}


	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JLabel title;
	private JPanel panel1;
	private JLabel label3;
	private JLabel label1;
	private JLabel label2;
	private JLabel label4;
	private JScrollPane scrollPane1;
	private CellSpanTable table;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
