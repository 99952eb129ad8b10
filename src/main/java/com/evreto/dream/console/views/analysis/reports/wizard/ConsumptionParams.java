/*
 * Swing panel for a consumption report's settings: an object type, a rate, option flags, and a
 * selection of objects of the chosen type. The constructor builds one selection pane per type up
 * front: a valve grid, plus check-box lists for groups, meters, crops and plots. It then loads the
 * report's stored parameters. Changing the type makes selectReportType swap the matching pane into
 * elementsContainer. setParams reads only the current type's pane and writes the type, rate and
 * flags back into an OptionsBag.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.swing.CheckBoxList;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.Rate;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.ImageFilter;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.renderers.LocalizedListRenderer;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.analysis.reports.ReportUtils;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The water volume and water time checkboxes enable each other so that at least one stays checked.
 * A checkbox that is the only one checked is disabled, so it cannot be cleared.
 */
public class ConsumptionParams extends JPanel implements ReportParams {
	private ValvesModel valvesModel;
	private CellStyleTable valvesTable;
	private CellStyleTable linesTable;
	private JComponent valvesPane;
	private JComponent cropsPane;
	private JComponent plotsPane;
	private JComponent metersPane;
	private JComponent groupsPane;
	private CheckBoxList cropsList;
	private CheckBoxList plotsList;
	private CheckBoxList metersList;
	private CheckBoxList groupsList;
	private ID target;
	private Report report;
	private Localizer i18n = Context.getLocalizer();

	/**
	 * Order matters here. initComponents creates the widgets that the rest of the constructor
	 * fills. valvesModel must exist before buildValvesPane. Every pane must be built before
	 * setReportData, because selecting a type fires the combo's action listener, which runs
	 * selectReportType and reads these panes.
	 */
	public ConsumptionParams(Report report) {
		this.report = report;
		initComponents();

		ObjectType[] data = { ObjectType.VALVE, ObjectType.VALVEGROUP, ObjectType.WATERMETER, ObjectType.CROP,
				ObjectType.PLOT };
		typeComboBox.setModel(new DefaultComboBoxModel<ObjectType>(data));
		typeComboBox.setRenderer(new LocalizedListRenderer());
		rateComboBox.setModel(
				new DefaultComboBoxModel<Rate>(new Rate[] { Rate.Hourly, Rate.Daily, Rate.Weekly, Rate.Monthly, Rate.Yearly }));
		rateComboBox.setRenderer(new LocalizedListRenderer());
		// The report's target ID scopes every list and the valve model to one device.
		target = ReportUtils.getTargetId(report);
		valvesModel = new ValvesModel(target);
		cropsPane = buildCropsOrPlotPane(target, true);
		plotsPane = buildCropsOrPlotPane(target, false);
		valvesPane = buildValvesPane();
		metersPane = buildMetersPane(target);
		groupsPane = buildGroupsPane(target);
		setReportData();
		// Set after setReportData, so the option further limits the enabled state that the water
		// checkbox handlers computed there.
		waterTimeCheckBox.setEnabled(Helper.isOptionEnabled(target, IDD.DREAM_TIME_ACC_ENABLED) && waterVolumeCheckBox.isSelected());
	}

	@Override
	public void setParams(OptionsBag params) {
		// Only the pane of the currently chosen type is read. Checks left in other panes are
		// ignored.
		List<String> objects = getSelection((ObjectType) typeComboBox.getSelectedItem());
		if (!objects.isEmpty()) {
			// getSelection returns IDs as strings via IDUtils.toString, so they are turned back
			// into ID objects here.
			params.setIds(OptionsBag.Key.ids, AnalysisHelper.deserializeIdList(objects));
		} else {
			params.remove(OptionsBag.Key.ids);
		}
		params.setObject(OptionsBag.Key.objectType, (ObjectType) typeComboBox.getSelectedItem());
		params.setObject(OptionsBag.Key.rate, rateComboBox.getSelectedItem());
		setBoolean(params, OptionsBag.Key.npk, npkCheckBox.isSelected());
		setBoolean(params, OptionsBag.Key.totals, showTotalCheckBox.isSelected());
		setBoolean(params, OptionsBag.Key.perArea, perAreaCheckBox.isSelected());
		setBoolean(params, OptionsBag.Key.waterTime, waterTimeCheckBox.isSelected());
		setBoolean(params, OptionsBag.Key.waterVolume, waterVolumeCheckBox.isSelected());
	}

	/**
	 * A false flag is stored as an absent key, so an unchecked option and a never-set option look
	 * the same in the bag.
	 */
	private void setBoolean(OptionsBag params, OptionsBag.Key key, boolean value) {
		if (value) {
			params.setBoolean(key, value);
		} else {
			params.remove(key);
		}
	}

	/**
	 * Missing stored values fall back to VALVE for the type and Daily for the rate.
	 */
	private void setReportData() {
		ObjectType type = getObjectType(ObjectType.VALVE);
		typeComboBox.setSelectedItem(type);
		setObjectSelection(type, report.getParams().getIDs(OptionsBag.Key.ids));
		npkCheckBox.setSelected(report.getParams().getBoolean(OptionsBag.Key.npk));
		showTotalCheckBox.setSelected(report.getParams().getBoolean(OptionsBag.Key.totals));
		perAreaCheckBox.setSelected(report.getParams().getBoolean(OptionsBag.Key.perArea));
		waterTimeCheckBox.setSelected(report.getParams().getBoolean(OptionsBag.Key.waterTime));
		waterVolumeCheckBox.setSelected(report.getParams().getBoolean(OptionsBag.Key.waterVolume));
		// Forces volume on when neither water measure is stored, so a report always has at least
		// one.
		if (!waterTimeCheckBox.isSelected() && !waterVolumeCheckBox.isSelected()) {
			waterVolumeCheckBox.setSelected(true);
		}
		rateComboBox.setSelectedItem(getRate(Rate.Daily));
		// setSelected does not fire action events, so both handlers are called by hand to sync the
		// enabled states. Example: with only time stored, time is disabled because volume is
		// unchecked, and volume is enabled because time is checked.
		waterVolumeCheckBoxActionPerformed(null);
		waterTimeCheckBoxActionPerformed(null);
	}

	/**
	 * Applies stored IDs to the pane of the given type. A type outside the combo's five values
	 * throws.
	 */
	private void setObjectSelection(ObjectType type, List<ID> objects) {
		typeComboBox.setSelectedItem(type);
		switch (type) {
		case VALVE:
			valvesModel.setSelectedValves(objects);
			break;
		case VALVEGROUP:
			setSelection(groupsList, objects);
			break;
		case CROP:
			setSelection(cropsList, objects);
			break;
		case PLOT:
			setSelection(plotsList, objects);
			break;
		case WATERMETER:
			setSelection(metersList, objects);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	private void setSelection(CheckBoxList list, List<ID> ids) {
		// The list items are ID objects, so checking relies on ID equality with the stored IDs.
		list.setSelectedObjects(ids.toArray());
	}

	/**
	 * Each branch returns string IDs. The valve model already supplies strings, while the
	 * check-box lists are converted by the overload below.
	 */
	private List<String> getSelection(ObjectType type) {
		switch (type) {
		case VALVE:
			return valvesModel.getSelectedValves();
		case VALVEGROUP:
			return getSelection(groupsList);
		case CROP:
			return getSelection(cropsList);
		case PLOT:
			return getSelection(plotsList);
		case WATERMETER:
			return getSelection(metersList);
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns an empty list when nothing is checked, which setParams turns into removing the ids
	 * key. The cast holds because every list is built from ID arrays.
	 */
	private List<String> getSelection(CheckBoxList list) {
		List<String> ids = Lists.newArrayList();
		Object[] selection = list.getCheckBoxListSelectedValues();
		for (Object o : selection) {
			ids.add(IDUtils.toString((ID) o));
		}

		return ids;
	}

	/**
	 * The type is stored by enum name. valueOf throws IllegalArgumentException for a name that is
	 * not an ObjectType constant.
	 */
	private ObjectType getObjectType(ObjectType def) {
		String s = report.getParams().getString(OptionsBag.Key.objectType, null);
		if (s != null) {
			return ObjectType.valueOf(s);
		}

		return def;
	}

	private Rate getRate(Rate def) {
		String s = report.getParams().getString(OptionsBag.Key.rate, null);
		if (s != null) {
			return Rate.valueOf(s);
		}

		return def;
	}

	/**
	 * Shows the pane for the selected type and adjusts the options that depend on it. Water meters
	 * clear and disable the NPK and per-area boxes. Other types re-enable those boxes but do not
	 * restore their earlier checks.
	 */
	private void selectReportType() {
		JComponent pane = null;
		ObjectType type = (ObjectType) typeComboBox.getSelectedItem();
		switch (type) {
		case VALVE:
			pane = valvesPane;
			break;
		case VALVEGROUP:
			pane = groupsPane;
			break;
		case CROP:
			pane = cropsPane;
			break;
		case PLOT:
			pane = plotsPane;
			break;
		case WATERMETER:
			pane = metersPane;
			break;
		default:
			throw new IllegalArgumentException();
		}

		CellConstraints cc = new CellConstraints();
		// Removing first keeps exactly one pane in the container's single cell.
		elementsContainer.removeAll();
		elementsContainer.add(pane, cc.xy(1, 1));
		if (type.equals(ObjectType.VALVE)) {
			// The valve table is repacked each time it is shown.
			Tables.packHeadlessTable(valvesTable, 1);
			Tables.ensureMinimumWidth(valvesTable, 30);
		} else if (type.equals(ObjectType.WATERMETER)) {
			npkCheckBox.setSelected(false);
			perAreaCheckBox.setSelected(false);
		}

		npkCheckBox.setEnabled(!type.equals(ObjectType.WATERMETER));
		perAreaCheckBox.setEnabled(!type.equals(ObjectType.WATERMETER));
		// validate and repaint are needed for the swapped child to be laid out and drawn.
		validate();
		repaint();
	}

	private JComponent buildGroupsPane(ID deviceID) {
		groupsList = initCheckBoxList(getObjectList(deviceID, ObjectType.VALVEGROUP).toArray());
		return new JScrollPane(groupsList);
	}

	private JComponent buildMetersPane(ID deviceID) {
		// Meters are converted to IDs so this list holds the same item type as the others, which
		// getSelection casts to ID.
		List<FlowMeter> meters = Helper.getWaterMeters(deviceID, true, true, Helper.device2Lines(deviceID));
		metersList = initCheckBoxList(Helper.objects2Ids(meters).toArray());
		return new JScrollPane(metersList);
	}

	/**
	 * Builds either the crop pane or the plot pane depending on the flag, and also stores the
	 * matching list field as a side effect.
	 */
	private JComponent buildCropsOrPlotPane(ID deviceID, boolean buildCrop) {
		if (buildCrop) {
			cropsList = initCheckBoxList(getObjectList(deviceID, ObjectType.CROP).toArray());
			return new JScrollPane(cropsList);
		} else {
			plotsList = initCheckBoxList(getObjectList(deviceID, ObjectType.PLOT).toArray());
			return new JScrollPane(plotsList);
		}
	}

	private CheckBoxList initCheckBoxList(Object[] data) {
		CheckBoxList list = new CheckBoxList(data);
		list.setCellRenderer(new ObjectListRenderer(ObjectListRenderer.SHOW_BOTH, true));
		list.setVisibleRowCount(20);
		// With this off, clicking a row's text toggles its check, not only clicking the box
		// itself.
		list.setClickInCheckBoxOnly(false);
		return list;
	}

	/**
	 * Builds an image tree limited by SingleObjectFilter, then walks it in preorder. Only nodes
	 * whose object ID has the requested type are kept, so the device root and other nodes are
	 * skipped. The result follows tree order.
	 */
	private List<ID> getObjectList(final ID deviceID, final ObjectType type) {
		List<ID> ids = Lists.newArrayList();
		ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);
		ImageModel imageModel = new ImageModel(builder.build(new SingleObjectFilter(deviceID, type), true));
		Enumeration<?> en = imageModel.getRoot().preorderEnumeration();
		while (en.hasMoreElements()) {
			ImageNode node = (ImageNode) en.nextElement();
			ID objectID = node.getObjectID();
			if (objectID != null && type.equals(objectID.getType())) {
				ids.add(objectID);
			}
		}

		return ids;
	}

	private void typeComboBoxActionPerformed(ActionEvent e) {
		selectReportType();
	}

	private JComponent buildValvesPane() {
		TableScrollPane pane = new TableScrollPane(valvesModel, false) {
			@Override
			protected JTable createTable(TableModel model, boolean sortable) {
				// changeSelection is a no-op so the table's own click selection does nothing.
				// Valve selection lives in valvesModel and is changed only by the mouse handlers
				// below.
				JTable table = new CellStyleTable(model) {
					@Override
					public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
					}
				};
				table.setTableHeader(null);
				return table;
			}
		};
		valvesTable = (CellStyleTable) pane.getMainTable();
		valvesTable.setColumnSelectionAllowed(true);
		valvesTable.setRowSelectionAllowed(true);
		valvesTable.setNonContiguousCellSelection(true);
		valvesTable.setRowHeight(20);
		valvesTable.setDragEnabled(true);
		valvesTable.setTableHeader(null);
		// The row header table lists the lines. Its own selection is switched off, and clicks on
		// it toggle whole lines through LinesSelectionHandler.
		linesTable = (CellStyleTable) pane.getRowHeaderTable();
		linesTable.setTableHeader(null);
		linesTable.setColumnSelectionAllowed(false);
		linesTable.setRowSelectionAllowed(false);
		linesTable.setNonContiguousCellSelection(false);

		ValvesSelectionHandler handler = new ValvesSelectionHandler();
		valvesTable.addMouseListener(handler);
		valvesTable.addMouseMotionListener(handler);

		LinesSelectionHandler lineHandler = new LinesSelectionHandler();
		linesTable.addMouseListener(lineHandler);
		linesTable.addMouseMotionListener(lineHandler);
		Tables.packHeadlessTable(linesTable, 1);
		return pane;
	}

	private void waterVolumeCheckBoxActionPerformed(ActionEvent e) {
		waterTimeCheckBox.setEnabled(waterVolumeCheckBox.isSelected());
	}

	private void waterTimeCheckBoxActionPerformed(ActionEvent e) {
		waterVolumeCheckBox.setEnabled(waterTimeCheckBox.isSelected());
	}

	/**
	 * A click toggles one whole line. A drag toggles each row it enters once: dragging across rows
	 * 2, 3, 3, 4 toggles 2, 3 and 4. Moving back into row 3 toggles it again.
	 */
	class LinesSelectionHandler extends MouseAdapter {
		private int currentRow = -1;

		@Override
		public void mouseReleased(MouseEvent e) {
			// Resetting on release lets the next drag toggle its first row even if it is the last
			// row touched.
			currentRow = -1;
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			int row = valvesTable.rowAtPoint(e.getPoint());
			if (currentRow != row) {
				currentRow = row;
				valvesModel.toggleLineSelection(row);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			int row = linesTable.rowAtPoint(e.getPoint());
			valvesModel.toggleLineSelection(row);
		}
	}

	/**
	 * Works like LinesSelectionHandler but per cell. A drag toggles a cell only when the row or
	 * column changes, so jitter inside one cell does not flip it back.
	 */
	class ValvesSelectionHandler extends MouseAdapter {
		private int currentRow = -1;
		private int currentColumn = -1;

		@Override
		public void mouseReleased(MouseEvent e) {
			currentRow = -1;
			currentColumn = -1;
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			int row = valvesTable.rowAtPoint(e.getPoint());
			int column = valvesTable.columnAtPoint(e.getPoint());
			if (currentRow != row || currentColumn != column) {
				currentRow = row;
				currentColumn = column;
				valvesModel.toggleValveSelection(row, column);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			int row = valvesTable.rowAtPoint(e.getPoint());
			int column = valvesTable.columnAtPoint(e.getPoint());
			valvesModel.toggleValveSelection(row, column);
		}
	}

	/**
	 * Accepts the target device's own ID and any ID of the single requested type. Null IDs and
	 * other devices are rejected.
	 */
	class SingleObjectFilter implements ImageFilter {
		private ID deviceID;
		private ObjectType objectType;

		public SingleObjectFilter(ID deviceID, ObjectType objectType) {
			this.deviceID = deviceID;
			this.objectType = objectType;
		}

		@Override
		public boolean accept(ID id) {
			if (id == null) {
				return false;
			}
			if (id.getType().equals(ObjectType.DEVICE)) {
				return deviceID.equals(id);
			} else {
				return accept(id.getType());
			}
		}

		@Override
		public boolean accept(ObjectType objectType) {
			return this.objectType == objectType;
		}
	}

	/**
	 * The FormLayout has nine columns, with labels in 2, combos in 4 and checkboxes in 6 to 8. Its
	 * nine rows hold four control rows (1, 3, 5 and 7) separated by gaps. Row 9 is a growing cell
	 * where elementsContainer spans columns 2 to 8.
	 */
	private void initComponents() {
		label2 = new JLabel();
		typeComboBox = new JComboBox<>();
		npkCheckBox = new JCheckBox();
		label1 = new JLabel();
		rateComboBox = new JComboBox<>();
		perAreaCheckBox = new JCheckBox();
		showTotalCheckBox = new JCheckBox();
		waterVolumeCheckBox = new JCheckBox();
		waterTimeCheckBox = new JCheckBox();
		elementsContainer = new JPanel();

		CellConstraints cc = new CellConstraints();

		setBorder(null);
		setLayout(new FormLayout("20dlu, default, $lcgap, default, 20dlu, default, $lcgap, default:grow, 20dlu",
				"3*(default, $lgap), default, $pgap, fill:default:grow"));

		// ---- label2 ----
		add(label2, cc.xy(2, 1));

		// ---- typeComboBox ----
		typeComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				typeComboBoxActionPerformed(e);
			}
		});
		add(typeComboBox, cc.xy(4, 1));

		// ---- npkCheckBox ----
		add(npkCheckBox, cc.xywh(6, 1, 3, 1));

		// ---- label1 ----
		add(label1, cc.xy(2, 3));
		add(rateComboBox, cc.xy(4, 3));

		// ---- perAreaCheckBox ----
		add(perAreaCheckBox, cc.xywh(6, 3, 3, 1));

		// ---- showTotalCheckBox ----
		add(showTotalCheckBox, cc.xywh(6, 5, 3, 1));

		// ---- waterVolumeCheckBox ----
		waterVolumeCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				waterVolumeCheckBoxActionPerformed(e);
			}
		});
		add(waterVolumeCheckBox, cc.xy(6, 7));

		// ---- waterTimeCheckBox ----
		waterTimeCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				waterTimeCheckBoxActionPerformed(e);
			}
		});
		add(waterTimeCheckBox, cc.xy(8, 7));

		// ======== elementsContainer ========
		{
			elementsContainer.setLayout(new FormLayout("default:grow", "fill:default:grow"));
		}
		add(elementsContainer, cc.xywh(2, 9, 7, 1));

		// Texts are set after every widget exists. ResourceBundle.getString throws
		// MissingResourceException for an absent key.
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		final ResourceBundle bundle = i18n.getBundle();

		label2.setText(bundle.getString("ConsumptionParams.label2.text"));

		npkCheckBox.setText(bundle.getString("ConsumptionParams.npkCheckBox.text"));

		label1.setText(bundle.getString("ConsumptionParams.label1.text"));

		perAreaCheckBox.setText(bundle.getString("ConsumptionParams.perAreaCheckBox.text"));

		showTotalCheckBox.setText(bundle.getString("ConsumptionParams.showTotalCheckBox.text"));

		waterVolumeCheckBox.setText(bundle.getString("ConsumptionParams.waterVolumeCheckBox.text"));

		waterTimeCheckBox.setText(bundle.getString("ConsumptionParams.waterTimeCheckBox.text"));
	}

	/**
	 * These fields are assigned only in initComponents, so nothing may use them before the
	 * constructor calls it. The combos are raw types, so getSelectedItem results are cast.
	 */
	private JLabel label2;
	private JComboBox typeComboBox;
	private JCheckBox npkCheckBox;
	private JLabel label1;
	private JComboBox rateComboBox;
	private JCheckBox perAreaCheckBox;
	private JCheckBox showTotalCheckBox;
	private JCheckBox waterVolumeCheckBox;
	private JCheckBox waterTimeCheckBox;
	private JPanel elementsContainer;
}
