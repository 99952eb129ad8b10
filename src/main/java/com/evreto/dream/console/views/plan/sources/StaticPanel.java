/*
 * Settings panel for a source in static mode. It has a title naming the source and its mode, a
 * one-row StaticModel table of pump checkboxes, and a millisecond TimeField bound to the source's
 * actual flow delay. Pump toggles are written by the model and the delay is written when the field
 * loses focus. Both set FieldNotifier's topic to WATER_SOURCES_CHANGED first, which SourcesView
 * subscribes to in order to collect pending changes.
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

/**
 * Static water sources mode settings.
 * 
 */
public class StaticPanel extends JPanel {

	private TimeField delayField;
	private StaticModel model;
	private Localizer i18n = Context.getBean(Localizer.class);

	public StaticPanel(final WaterSource source) {
		initComponents();
		// Builds a title such as "<localized source type> <sid> - <localized mode>".
		String ttxt = String.format("%s %s - %s", i18n.denum(ObjectType.WATERSOURCE), source.getId()
				.getSid(), i18n.denum(source.getMode()));
		title.setText(ttxt);
		model = new StaticModel(source);
		// The listener does nothing; the model changes the source itself.
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent event) {
				// not needed for now
			}
		});
		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(false);
		table.setNonContiguousCellSelection(false);
		table.setRowHeight(table.getFont().getSize() * 2);
		table.getTableHeader().setPreferredSize(
				new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		TableColumnModel tcm = table.getColumnModel();
		// Each pump column's header shows that pump's tooltips as HTML.
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			tcm.getColumn(i).setHeaderRenderer(new TooltippedHeaderRenderer(model.getColumnTooltip(i)));
		}
		// Height fits the single row plus two more row heights, for example 24-pixel rows give
		// 24+48 = 72.
		int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
		setPreferredSize(new Dimension(10, height));
		Tables.packTable(table, 2);
		// The field starts at the source's current delay and is written back only on focus loss,
		// so typing alone changes nothing.
		delayField = new TimeField(TimeFormat.MS);
		delayField.setBackground(Color.white);
		delayField.setBorder(new LineBorder(Color.gray));
		delayField.setValue(source.getActualFlowDelay());
		delayField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				// The source is written only when the field value differs from the source's delay
				// under this comparison, and the topic is set just before the setter so the change
				// is reported as a water source change.
				if (delayField.getValue() != source.getActualFlowDelay()) {
					FieldNotifier.setTopic(Topics.WATER_SOURCES_CHANGED.name());
					source.setActualFlowDelay(delayField.getValue());
				}
			}
		});
		CellConstraints cc = new CellConstraints();
		// Column 3, row 3 of panel1 puts the field beside label1 in column 1, under label3, which
		// spans all three columns of row 1.
		panel1.add(delayField, cc.xywh(3, 3, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
	}

	// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents @formatter:off

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		title = new JLabel();
		panel1 = new JPanel();
		label3 = new JLabel();
		label1 = new JLabel();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"10px, default:grow, 10px",
			"10dlu, 20dlu, 10dlu, default, $lgap, fill:default:grow, 10px"));

		//---- title ----
		title.setText("Title");
		title.setFont(new Font("Dialog", Font.PLAIN, 18));
		title.setForeground(Color.white);
		title.setHorizontalAlignment(SwingConstants.CENTER);
		title.setBackground(new Color(31, 79, 126));
		title.setOpaque(true);
		add(title, cc.xywh(2, 2, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

		//======== panel1 ========
		{
			panel1.setLayout(new FormLayout(
				"default, $lcgap, default:grow",
				"default, $lgap, default"));

			//---- label3 ----
			panel1.add(label3, cc.xywh(1, 1, 3, 1));

			//---- label1 ----
			panel1.add(label1, cc.xy(1, 3));
		}
		add(panel1, cc.xy(2, 4));

		//======== scrollPane1 ========
		{
			scrollPane1.setViewportView(table);
		}
		add(scrollPane1, cc.xy(2, 6));
		// JFormDesigner - End of component initialization //GEN-END:initComponents
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		// Only the two labels are localized here; the title is set by the constructor from the
		// source.
		ResourceBundle bundle = i18n.getBundle();
		// JFormDesigner - Component i18n initialization - DO NOT MODIFY //GEN-BEGIN:initComponentsI18n
		label3.setText(bundle.getString("StaticPanel.label3.text"));
		label1.setText(bundle.getString("StaticPanel.label1.text"));
		// JFormDesigner - End of component i18n initialization //GEN-END:initComponentsI18n
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JLabel title;
	private JPanel panel1;
	private JLabel label3;
	private JLabel label1;
	private JScrollPane scrollPane1;
	private CellSpanTable table;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
