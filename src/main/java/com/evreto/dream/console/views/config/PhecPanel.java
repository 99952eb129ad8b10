/*
 * Builds a split view with the fertilizer table from PhecFertilizersModel on the left and, on the
 * right, a property sheet for the EcphUnit behind the selected row. The constructor registers
 * converters and combo-box editors for the two enums. prepareToDisplay then builds the components
 * once and activates the model; later calls only reactivate. Activation selects row 0, and each
 * settled selection change rebuilds the property list through displayPhecProperties, which stores
 * the unit in the shared ecphUnit field. Each PhecProperty and the reset button read and write
 * that field directly, so edits go straight into the unit.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.swing.JideSplitPane;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.EcphUnit;
import com.evreto.controllers.dream.types.EcphAlarmMode;
import com.evreto.controllers.dream.types.EcphBasis;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.EnumConverter;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tables;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * PHEC console
 */
public class PhecPanel extends ConsoleView {

	public PhecPanel(PhecFertilizersModel model) {

		// One converter instance serves both enums and their combo editors, so a value is shown
		// the same way in the cell and in the drop-down.
		EnumConverter enumConverter = new EnumConverter();
		ObjectConverterManager.registerConverter(EcphAlarmMode.class, enumConverter);
		ObjectConverterManager.registerConverter(EcphBasis.class, enumConverter);

		CellEditorFactory factory = new CellEditorFactory() {
			public CellEditor create() {
				// A fresh editor is created for each request, listing every EcphBasis value.
				ListComboBoxCellEditor editor = new ListComboBoxCellEditor(EcphBasis.values(), EcphBasis[].class);
				editor.setConverter(enumConverter);
				return editor;
			}
		};

		// The context name matches basisEditor below, so properties returning that context get
		// this combo editor; modeEditor reaches the EcphAlarmMode editor the same way.
		CellEditorManager.registerEditor(EcphBasis.class, factory, new EditorContext("EcphBasis"));

		factory = new CellEditorFactory() {
			public CellEditor create() {
				ListComboBoxCellEditor editor = new ListComboBoxCellEditor(EcphAlarmMode.values(), EcphAlarmMode[].class);
				editor.setConverter(enumConverter);
				return editor;
			}
		};

		CellEditorManager.registerEditor(EcphAlarmMode.class,  factory, new EditorContext("EcphAlarmMode"));

		this.model = model;

		// Construction ends with the view built and the model active.
		prepareToDisplay();
	}

	@Override
	public void prepareToDisplay() {

		// Components and listeners are created only on the first call; later calls only
		// reactivate, so no second selection listener is added.
		if (prepared) {
			activate(true);
			return;
		}

		initComponents();
		initIcons();

		table.setModel(model);

		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setNonContiguousCellSelection(false);

		// Rows are twice the font size, so a 12-point font gives 24-pixel rows, and the header
		// uses the same height.
		table.setRowHeight(table.getFont().getSize()*2);
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));

		// Two clicks start editing, so a single click only selects the row and refreshes the
		// property pane.
		table.setClickCountToStart(2);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new RowSelectionListener());

		AutoFilterTableHeader header = new AutoFilterTableHeader(table);
		 header.setShowFilterIcon(false);
		 header.setAllowMultipleValues(false);
		 header.setAutoFilterEnabled(false);
		 table.setTableHeader(header);
		 header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));

		 // The preferred height fits all rows plus two spare rows: 4 rows of 24 px give 96 + 48 =
		 // 144. The width of 10 leaves the horizontal size to the layout.
		 int height = table.getRowCount()*table.getRowHeight() + table.getRowHeight()*2;
		 setPreferredSize(new Dimension(10,height));

		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setInitiallyEven(false);
		splitPane.setProportionalLayout(true);
		splitPane.addPane(scrollPane1);
		splitPane.addPane(phecPanel);
		// The table takes three quarters of the width and the property pane the rest.
		splitPane.setProportions(new double[] {0.75d});

		prepared = true;
		activate(true);
	}

	/**
	 * Read the specs from the (mini) device image and refresh the model
	 */
	@Override
	public void activate(boolean activate) {
		// Activating the model reloads the current target before a row is selected.
		model.activate(activate);
		// Selecting row 0 fires RowSelectionListener, which fills the property pane; with no rows
		// nothing is selected and the pane keeps its old content.
		if (model.getRowCount() > 0) 
			table.getSelectionModel().setSelectionInterval(0, 0); // select the first row
	}

	@Override
	public void handleLocaleChange(String topic, Locale locale) {
		// Rebuilding the properties picks up names, descriptions and categories in the new locale.
		displayPhecProperties();
	}

	private void displayPhecProperties() {
		// getSelectedRow returns -1 when nothing is selected; getEcphUnit then gives null and the
		// pane is not rebuilt.
		int row = table.getSelectedRow();
		
		ecphUnit = model.getEcphUnit(row);
		if (ecphUnit == null)
			return;
		
		List<PhecProperty> list = Lists.newArrayList();

		// Most settings are added twice, with ec true and false, giving an (EC) and a (PH) entry
		// in the same category; the basis appears once.
		list.add(new PhecProperty(IDD.ECPH_BASIS, false, "Unit type"));

		list.add(new PhecProperty(123, false, i18n.getString("common.CONC")));
		list.add(new PhecProperty(123, true, i18n.getString("common.CONC")));

		list.add(new PhecProperty(124, false, i18n.getString("common.CONC")));
		list.add(new PhecProperty(124, true, i18n.getString("common.CONC")));

		list.add(new PhecProperty(IDD.ECPH_WATER, false, i18n.getString("common.WATER")));
		list.add(new PhecProperty(IDD.ECPH_WATER, true, i18n.getString("common.WATER")));

		list.add(new PhecProperty(IDD.ECPH_CONTROL, true, i18n.getString("common.CTRL")));
		list.add(new PhecProperty(IDD.ECPH_CONTROL, false, i18n.getString("common.CTRL")));

		list.add(new PhecProperty(101, true, i18n.getString("common.LALARMS")));
		list.add(new PhecProperty(102, true, i18n.getString("common.LALARMS")));
		list.add(new PhecProperty(103, true, i18n.getString("common.LALARMS")));
		list.add(new PhecProperty(101, false, i18n.getString("common.LALARMS")));
		list.add(new PhecProperty(102, false, i18n.getString("common.LALARMS")));
		list.add(new PhecProperty(103, false, i18n.getString("common.LALARMS")));

		list.add(new PhecProperty(104, true, i18n.getString("common.HALARMS")));
		list.add(new PhecProperty(105, true, i18n.getString("common.HALARMS")));
		list.add(new PhecProperty(106, true, i18n.getString("common.HALARMS")));
		list.add(new PhecProperty(104, false, i18n.getString("common.HALARMS")));
		list.add(new PhecProperty(105, false, i18n.getString("common.HALARMS")));
		list.add(new PhecProperty(106, false, i18n.getString("common.HALARMS")));

		// Each selection replaces the old PropertyTableModel with a new one that groups the
		// entries by category.
		PropertyTableModel<PhecProperty> propModel = new PropertyTableModel<PhecProperty>(list);
		propertyPane.getPropertyTable().setModel(propModel);

		// Categories are expanded and the columns packed with a margin of 2, so every value is
		// visible without extra clicks.
		propertyPane.getPropertyTable().expandAll();
		Tables.packTable(propertyPane.getPropertyTable(), 2 /*margin*/);
		// The row's fertilizer is pulsed only after the pane shows its unit.
		model.selectRow(row);
	}

	class PhecProperty extends Property {

		public PhecProperty(int field, boolean ec, String category) {
			// The label is the field name with an (EC) or (PH) suffix; the String type passed here
			// is overridden by getType.
			super(i18n.getFieldName(IDD.CONTAINER_ECPH, field) + (ec ? " (EC)" : " (PH)"),
				  i18n.getFieldDesc(IDD.CONTAINER_ECPH, field),
				  String.class,
				  category  /*no sub category*/);

			this.field = field;
			this.ec = ec;
			this.setEditable(true);
		}

		@Override
		public Object getValue() {
			// Values come from the panel's current ecphUnit rather than a unit captured at
			// construction, so a property always shows the selected row's unit.
			if (ecphUnit == null)
				return null;
			// The field code picks the unit accessor: 101-103 and 123 pass true as the second flag
			// and 104-106 and 124 pass false, while ec picks the variant.
			switch (field) {

			case 101:
				return ecphUnit.getLimit(ec, true);
			case 102:
				return ecphUnit.getDelay(ec, true);
			case 103:
				return ecphUnit.getAlarmMode(ec, true);

			case 104:
				return ecphUnit.getLimit(ec, false);
			case 105:
				return ecphUnit.getDelay(ec, false);
			case 106:
				return ecphUnit.getAlarmMode(ec, false);

			case IDD.ECPH_BASIS:
				return ecphUnit.getBasis();
			case IDD.ECPH_WATER:
				return ecphUnit.getWaterSet(ec);
			case IDD.ECPH_CONTROL:
				return ecphUnit.isProcessControl(ec);

			case 123:
				return ecphUnit.getConcentrationLimit(ec, true);
			case 124:
				return ecphUnit.getConcentrationLimit(ec, false);
			default:
				return null;
			}
		}

		@Override
		public void setValue(Object value) {

			if (ecphUnit == null)
				return;
			// The topic is set before any setter runs, as in the reset button and the table edits.
			FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
			// Casts follow getType, so a value must arrive as that Long, Float, Boolean or enum
			// class, or the cast throws ClassCastException.
			switch (field) {

			case 101:
				ecphUnit.setLimit(ec, true, (Long) value);
				break;
			case 102:
				ecphUnit.setDelay(ec, true, (Long) value);
				break;
			case 103:
				ecphUnit.setAlarmMode(ec, true,(EcphAlarmMode) value);
				break;

			case 104:
				ecphUnit.setLimit(ec, false, (Long) value);
				break;
			case 105:
				ecphUnit.setDelay(ec, false, (Long) value);
				break;
			case 106:
				ecphUnit.setAlarmMode(ec, false,(EcphAlarmMode) value);
				break;

			case IDD.ECPH_BASIS:
				ecphUnit.setBasis((EcphBasis) value);
				break;
			case IDD.ECPH_WATER:
				ecphUnit.setWaterSet(ec, (Float) value);
				break;
			case IDD.ECPH_CONTROL:
				ecphUnit.setProcessControl(ec, (Boolean) value);
				break;

			case 123:
				ecphUnit.setConcentrationLimit(ec, true, (Long) value);
				break;
			case 124:
				ecphUnit.setConcentrationLimit(ec, false, (Long) value);
				break;
			default:
				break;
			}
		}

		@Override
		public Class<?> getType() {
			switch (field) {

			case 101:
				return Long.class;
			case 102:
				return Long.class;
			case 103:
				return EcphAlarmMode.class;

			case 104:
				return Long.class;
			case 105:
				return Long.class;
			case 106:
				return EcphAlarmMode.class;

			case IDD.ECPH_BASIS:
				return EcphBasis.class;
			case IDD.ECPH_WATER:
				return Float.class;
			case IDD.ECPH_CONTROL:
				return Boolean.class;

			case 123:
				return Long.class;
			case 124:
				return Long.class;
			default:
				return null;
			}
		}

		@Override
		public EditorContext getEditorContext() {
			// Enum fields use the combo editors registered in the constructor, and the control
			// flag falls back to the editor for its Boolean type. Every other field, including the
			// Float water setting, uses the Long context.
			switch (field) {
			case IDD.ECPH_BASIS:
				return basisEditor;
			case 103:
				return modeEditor;
			case 106:
				return modeEditor;
			case IDD.ECPH_CONTROL:
				return null;
			default:
				return longEditor;
			}
		}

		@Override
		public ConverterContext getConverterContext() {
			// The converter choice mirrors getEditorContext: the enum converter for enums, none
			// for the control flag and the Long converter otherwise.
			switch (field) {
			case IDD.ECPH_BASIS:
				return EnumConverter.CONTEXT;
			case IDD.ECPH_CONTROL:
				return null;
			case 103:
				return EnumConverter.CONTEXT;
			case 106:
				return EnumConverter.CONTEXT;
			default:
				return longConverter;
			}
		}

		private boolean ec;
		private int field;
	}

	class RowSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events during a drag are skipped, so the pane is rebuilt once per
			// selection.
			if (e.getValueIsAdjusting()) return;
			displayPhecProperties();
		}
	}

	/**
	 * Writes fixed values into both variants of every setting of the selected unit; for example,
	 * the water setting becomes 1.0 with ec true and 7.0 with ec false.
	 */
	private void defaultsButtonActionPerformed(ActionEvent e) {

		// nothing to reset when no ECPH unit is selected
		if (ecphUnit == null)
			return;

		FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
		log.info("resetting ecph settings to default");

		ecphUnit.setBasis(EcphBasis.ACID);

		ecphUnit.setConcentrationLimit(true, true, 25L);
		ecphUnit.setConcentrationLimit(true, false, 25L);

		ecphUnit.setConcentrationLimit(false, true, 25L);
		ecphUnit.setConcentrationLimit(false, false, 25L);

		ecphUnit.setWaterSet(true, 1.0F);
		ecphUnit.setWaterSet(false, 7.0F);

		ecphUnit.setProcessControl(true, true);
		ecphUnit.setProcessControl(false, true);

		ecphUnit.setLimit(true, true, 25L);
		ecphUnit.setLimit(false, true, 15L);

		ecphUnit.setLimit(true, false, 25L);
		ecphUnit.setLimit(false, false, 25L);

		ecphUnit.setDelay(true, true, 300L);
		ecphUnit.setDelay(false, true, 300L);

		ecphUnit.setDelay(true, false, 300L);
		ecphUnit.setDelay(false, false, 300L);

		ecphUnit.setAlarmMode(true, true, EcphAlarmMode.CONCENTRATION);
		ecphUnit.setAlarmMode(false, true, EcphAlarmMode.CONCENTRATION);

		ecphUnit.setAlarmMode(true, false, EcphAlarmMode.CONCENTRATION);
		ecphUnit.setAlarmMode(false, false, EcphAlarmMode.CONCENTRATION);

		// The properties read ecphUnit directly, so a repaint is enough to show the new values.
		propertyPane.getPropertyTable().repaint();
	}

	private void initIcons() {
		defaultsButton.setIcon(images.getIcon("/fonts/ion4-ios-color-wand.16.90.90.90"));
		defaultsButton.setDisabledIcon(images.getDisabledIcon("/fonts/ion4-ios-color-wand.16.90.90.90"));
	}


	private Logger log = Logger.getLogger(getClass());

	private PhecFertilizersModel	model;
	/**
	 * Unit of the selected row, set by displayPhecProperties and shared by every PhecProperty and
	 * the reset button; it stays null until a row with a unit is selected.
	 */
	private EcphUnit		ecphUnit;
	private Localizer		i18n = Context.getBean(Localizer.class);

	/**
	 * PhecProperty returns these contexts; the first two share their names with the editors
	 * registered in the constructor.
	 */
	EditorContext basisEditor = new EditorContext("EcphBasis");
	EditorContext modeEditor = new EditorContext("EcphAlarmMode");
	EditorContext longEditor = new EditorContext("Long");
	ConverterContext longConverter = new ConverterContext("Long");

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		splitPane = new JideSplitPane();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();
		phecPanel = new JPanel();
		panel1 = new JPanel();
		ecphLabel = new JLabel();
		defaultsButton = new JButton();
		propertyPane = new PropertyPane();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
				"5dlu, default:grow, 5dlu",
				"5dlu, fill:default:grow, 10dlu"));

		//======== splitPane ========
		{
			splitPane.setContinuousLayout(true);
			splitPane.setShowGripper(true);
			splitPane.setProportionalLayout(true);
			splitPane.setInitiallyEven(false);
			splitPane.setName("splitPane");
			// The split pane fills the growing centre cell between 5dlu margins.
			add(splitPane, cc.xy(2, 2));

			//======== scrollPane1 ========
			{
				scrollPane1.setViewportView(table);
			}

			//======== phecPanel ========
			{
				// The right side holds a header row with the label and the reset button, then the
				// property pane filling the remaining height.
				phecPanel.setLayout(new FormLayout(
						"4dlu, default:grow, 4dlu",
						"4dlu, top:default, $lgap, fill:default:grow, 4dlu"));

				//======== panel1 ========
				{
					panel1.setLayout(new FormLayout(
							"default:grow, $lcgap, right:default",
							"default"));
					panel1.add(ecphLabel, cc.xy(1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

					//---- defaultsButton ----
					defaultsButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							defaultsButtonActionPerformed(e);
						}
					});
					panel1.add(defaultsButton, cc.xy(3, 1));
				}
				phecPanel.add(panel1, cc.xy(2, 2));

				//---- propertyPane ----
				propertyPane.setPreferredSize(new Dimension(250, 250));
				propertyPane.setShowToolBar(false);
				phecPanel.add(propertyPane, cc.xy(2, 4));
			}
		}

		// Texts are set from the localizer's bundle once the components exist.
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		ecphLabel.setText(bundle.getString("enums.ObjectType.ECPH"));
		defaultsButton.setText(bundle.getString("SensorCustomizationDialog.resetButton.text"));
	}

	private JideSplitPane splitPane;
	private JScrollPane scrollPane1;
	private CellSpanTable table;
	private JPanel phecPanel;
	private JPanel panel1;
	private JLabel ecphLabel;
	private JButton defaultsButton;
	private PropertyPane propertyPane;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
