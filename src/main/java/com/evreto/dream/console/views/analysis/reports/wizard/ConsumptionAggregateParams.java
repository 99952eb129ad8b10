/*
 * Wizard panel that chooses the reports an aggregated consumption report combines. It has five
 * tabs, one per object type (valve, valve group, water meter, crop, plot), and each tab holds a
 * check-box list of the store's non-aggregated consumption reports of that type. The constructor
 * builds the tabs, fills the lists and re-checks the reports already saved in the edited report's
 * parameters. A shared SelectionHandler keeps checks in one list at a time, and setParams writes
 * the object type of the checked list and the IDs of the checked reports into an OptionsBag.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxListSelectionModel;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.OptionsBag.Key;
import com.evreto.commons.types.ReportType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.dream.console.views.analysis.reports.ReportStore;
import com.evreto.server.core.Report;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

public class ConsumptionAggregateParams extends JPanel implements ReportParams {
	/**
	 * The report being edited: its own ID is left out of the lists, and its parameters give the
	 * starting selection.
	 */
	private Report report;
	private ReportStore store;
	private Localizer i18n = Context.getLocalizer();
	
	/**
	 * The tabs are added in the order valve, group, water meter, crop, plot; initComponentsI18n
	 * sets titles by index and relies on this order.
	 */
	private void initComponents() {
		ResourceBundle bundle = i18n.getBundle();
		tabbedPane = new JideTabbedPane();
		valveScrollPane = new JScrollPane();
		valveReportsList = new CheckBoxList();
		groupScrollPane = new JScrollPane();
		groupReportsList = new CheckBoxList();
		wmScrollPane = new JScrollPane();
		wmReportsList = new CheckBoxList();
		cropScrollPane = new JScrollPane();
		cropReportsList = new CheckBoxList();
		plotScrollPane = new JScrollPane();
		plotReportsList = new CheckBoxList();
		CellConstraints cc = new CellConstraints();
		
		//======== this ========
		setLayout(new FormLayout(
			"default, default:grow",
			"fill:default:grow"));
		
		//======== valveScrollPane ========
		valveReportsList.setClickInCheckBoxOnly(false);
		valveScrollPane.setViewportView(valveReportsList);
		
		tabbedPane.addTab(bundle.getString("ConsumptionAggregateParams.valveScrollPane.tab.title"), 
			new ImageIcon(getClass().getResource("/icons/plugin.gif")), valveScrollPane);
		
		//======== groupScrollPane ========
		groupReportsList.setClickInCheckBoxOnly(false);
		groupScrollPane.setViewportView(groupReportsList);
		
		tabbedPane.addTab(bundle.getString("ConsumptionAggregateParams.groupScrollPane.tab.title"), 
			new ImageIcon(getClass().getResource("/icons/plugins.gif")), groupScrollPane);
		
		//======== wmScrollPane ========
		wmReportsList.setClickInCheckBoxOnly(false);
		wmScrollPane.setViewportView(wmReportsList);
		
		tabbedPane.addTab(bundle.getString("ConsumptionAggregateParams.wmScrollPane.tab.title"), 
			new ImageIcon(getClass().getResource("/icons/clock.gif")), wmScrollPane);
		
		//======== cropScrollPane ========
		cropReportsList.setClickInCheckBoxOnly(false);
		cropScrollPane.setViewportView(cropReportsList);
		
		tabbedPane.addTab(bundle.getString("ConsumptionAggregateParams.cropScrollPane.tab.title"), 
			new ImageIcon(getClass().getResource("/icons/crop.png")), cropScrollPane);
		
		//======== plotScrollPane ========
		plotReportsList.setClickInCheckBoxOnly(false);
		plotScrollPane.setViewportView(plotReportsList);
		
		tabbedPane.addTab(bundle.getString("ConsumptionAggregateParams.plotScrollPane.tab.title"), 
			new ImageIcon(getClass().getResource("/icons/plot.png")), plotScrollPane);
		
		// The tabbed pane spans both layout columns of the single row.
		add(tabbedPane, cc.xywh(1, 1, 2, 1));

		// Runs after all five tabs exist, since setTitleAt with an index that has no tab would
		// throw.
		initComponentsI18n();
	}
	
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		tabbedPane.setTitleAt(0, bundle.getString("ConsumptionAggregateParams.valveScrollPane.tab.title"));
		tabbedPane.setTitleAt(1, bundle.getString("ConsumptionAggregateParams.groupScrollPane.tab.title"));
		tabbedPane.setTitleAt(2, bundle.getString("ConsumptionAggregateParams.wmScrollPane.tab.title"));
		tabbedPane.setTitleAt(3, bundle.getString("ConsumptionAggregateParams.cropScrollPane.tab.title"));
		tabbedPane.setTitleAt(4, bundle.getString("ConsumptionAggregateParams.plotScrollPane.tab.title"));
	}

	private JideTabbedPane tabbedPane;
	private JScrollPane valveScrollPane;
	private CheckBoxList valveReportsList;
	private JScrollPane groupScrollPane;
	private CheckBoxList groupReportsList;
	private JScrollPane wmScrollPane;
	private CheckBoxList wmReportsList;
	private JScrollPane cropScrollPane;
	private CheckBoxList cropReportsList;
	private JScrollPane plotScrollPane;
	private CheckBoxList plotReportsList;
	
	/**
	 * Order matters: initComponents creates the lists, populate gives them models and listeners,
	 * and setSelection can only check reports once they are in a model.
	 */
	public ConsumptionAggregateParams(Report report, ReportStore store) {
		this.report = report;
		this.store = store;
		initComponents();
		populate();
		setSelection();
	}
	
	@Override
	public void setParams(OptionsBag params) {
		// The type comes from the first list with checks. For example, if only the crop list has
		// checks, objectType becomes CROP and ids gets those reports' IDs. With nothing checked
		// the type is VALVE and Key.ids is removed, so no earlier ID list is left behind.
		ObjectType type = getObjectType();
		params.setObject(Key.objectType, type);
		
		List<String> selection = getReportSelection(type);
		if (!selection.isEmpty()) {
			params.setStrings(Key.ids, selection);
		} else 
			params.remove(Key.ids);
	}
	
	private void populate() {
		// One fresh list model per object type; each candidate report is placed by its stored
		// objectType.
		ImmutableMap<ObjectType, DefaultListModel<Report>> map = ImmutableMap.of(
			ObjectType.VALVE, new DefaultListModel<>(),
			ObjectType.VALVEGROUP, new DefaultListModel<>(),
			ObjectType.CROP, new DefaultListModel<>(),
			ObjectType.PLOT, new DefaultListModel<>(),
			ObjectType.WATERMETER, new DefaultListModel<>()
		);
		
		for (Report r : store.getReports()) {
			// Candidates are non-aggregated consumption reports other than the one being edited,
			// so an aggregate cannot list itself or another aggregate.
			if (r.getType().equals(ReportType.CONSUMPTIONS) && !r.isAggregated() && !r.getId().equals(report.getId())) {
				ObjectType type = ObjectType.valueOf(r.getParams().getString(Key.objectType, null));
				map.get(type).addElement(r);
			}
		}
		
		groupReportsList.setModel(map.get(ObjectType.VALVEGROUP));
		valveReportsList.setModel(map.get(ObjectType.VALVE));
		wmReportsList.setModel(map.get(ObjectType.WATERMETER));
		cropReportsList.setModel(map.get(ObjectType.CROP));
		plotReportsList.setModel(map.get(ObjectType.PLOT));
		
		// Every list gets its own SelectionHandler, and each handler holds the same list of all
		// five lists so it can clear the others.
		List<CheckBoxList> lists = Lists.newArrayList(valveReportsList, groupReportsList, wmReportsList, cropReportsList, plotReportsList);
		for (CheckBoxList list : lists) {
			list.setCellRenderer(new ReportRenderer());
			list.getCheckBoxListSelectionModel().addListSelectionListener(new SelectionHandler(lists));
		}
	}
	
	/**
	 * Picks the list for the stored objectType, turns the stored ID strings into Report objects
	 * through the store, and passes them to setSelectedObjects.
	 */
	private void setSelection() {
		CheckBoxList list = getList();
		List<String> ids = report.getParams().getStrings(Key.ids);
		Collection<Report> reports = store.getReports(ids);
		list.setSelectedObjects(reports.toArray());
	}
	
	private CheckBoxList getList() {
		// A report with no objectType parameter opens on the valve list.
		ObjectType type = ObjectType.valueOf(report.getParams().getString(Key.objectType, ObjectType.VALVE.name()));
		return getList(type);
	}
	
	private CheckBoxList getList(ObjectType type) {
		switch (type) {
			case VALVE: return valveReportsList;
			case VALVEGROUP: return groupReportsList;
			case WATERMETER: return wmReportsList;
			case CROP: return cropReportsList;
			case PLOT: return plotReportsList;
		}
		throw new IllegalArgumentException();
	}
	
	private List<String> getReportSelection(ObjectType type) {
		return getReportSelection(getList(type));
	}
	
	/**
	 * Lists are checked in a fixed order: valve, group, water meter, crop, plot. Because
	 * SelectionHandler leaves checks in at most one list, usually only one can match.
	 */
	private ObjectType getObjectType() {
		if (valveReportsList.getCheckBoxListSelectedValues().length != 0) return ObjectType.VALVE;
		if (groupReportsList.getCheckBoxListSelectedValues().length != 0) return ObjectType.VALVEGROUP;
		if (wmReportsList.getCheckBoxListSelectedValues().length != 0) return ObjectType.WATERMETER;
		if (cropReportsList.getCheckBoxListSelectedValues().length != 0) return ObjectType.CROP;
		if (plotReportsList.getCheckBoxListSelectedValues().length != 0) return ObjectType.PLOT;
		return ObjectType.VALVE;
	}
	
	/**
	 * Returns the checked reports' IDs as strings, in the order the list gives them.
	 */
	private List<String> getReportSelection(CheckBoxList list) {
		List<String> ids = Lists.newArrayList();
		Object[] selection = list.getCheckBoxListSelectedValues();
		for (Object o : selection) ids.add(((Report)o).getId().toString());
		return ids;
	}

	/** Keeps the check box selection in a single list: checking in one list clears all the others. */
	class SelectionHandler implements ListSelectionListener {
		
		private List<CheckBoxList> lists;
		
		public SelectionHandler(List<CheckBoxList> lists) {
			this.lists = lists;
		}

		/**
		 * Events while the selection is still adjusting are skipped. Events that leave a list
		 * empty do nothing, so clearing the other lists, which fires their own empty-selection
		 * events, does not start a chain of clears.
		 */
		@Override public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) return;
			if (!((CheckBoxListSelectionModel)e.getSource()).isSelectionEmpty()) {
				for (CheckBoxList list : lists) {
					if (list.getCheckBoxListSelectionModel() != e.getSource()) 
						list.clearCheckBoxListSelection();
				}
			}
		}
	}

	/**
	 * Each Report is shown as "name (device)". Its tooltip holds the report's usual tooltips plus
	 * an "Objects" line, and every row gets the same icon.
	 */
	class ReportRenderer extends DefaultListCellRenderer {
		
		private Images images = Context.getImages();
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label; 
			if (value instanceof Report) {
				Report report = (Report) value;
				label = (JLabel) super.getListCellRendererComponent(list, String.format("%s (%s)", report.getName(), Helper.id2dispay(report.getDeviceID(), true)), index, isSelected, cellHasFocus);
				List<Tooltip> tips = Tooltips.getTooltips(report);
				// The object list is cut by StringUtils.abbreviate to at most 80 characters,
				// ellipsis included.
				tips.add(new Tooltip("Objects", StringUtils.abbreviate(Helper.ids2DisplayCsv(report.getParams().getIDs(Key.ids), true), 80)));
				label.setToolTipText(Tooltips.tooltips2html(tips));
			} else {
				label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
			// The icon is set for non-Report values as well, so every row looks the same.
			label.setIcon(images.getIcon("/fonts/fa-file-zip-o.16.90.90.90"));
			
			return label;
		}
	}

}
