/*
 * Parameter page for event-log reports, filtering by severity, by facility, and by checked objects
 * of a chosen context type and subcontext type. Construction fills each combo with a localized
 * "any" string at index 0 followed by enum values or object types, then loads the report's saved
 * params into the widgets. Choosing a context or subcontext type fills the matching check-box list
 * with every object ID of that type from the context image. setParams writes the current choices
 * into an OptionsBag, storing a filter only when something other than "any" or an empty check list
 * is chosen.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxList;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.OptionsBag.Key;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.FacilityListRenderer;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.renderers.SeverityListRenderer;
import com.evreto.dream.console.renderers.SystemEventContextRenderer;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EventLogParams extends JPanel implements ReportParams {

	/**
	 * Supplies the "any" entries and the label texts.
	 */
	private Localizer i18n = Context.getBean(Localizer.class);
	private Report report;

	public EventLogParams(Report report) {
		// Components must exist before the combos are filled, and the combos must be filled before
		// setSelection can select saved values in them.
		initComponents();
		this.report = report;
		fillFilterCombos();
		// One renderer instance serves both lists; a click anywhere on a row toggles its check
		// box.
		ObjectListRenderer renderer = new ObjectListRenderer(ObjectListRenderer.SHOW_BOTH, true);
		this.contextList.setCellRenderer(renderer);
		this.contextList.setClickInCheckBoxOnly(false);
		this.subcontextList.setCellRenderer(renderer);
		this.subcontextList.setClickInCheckBoxOnly(false);
		setSelection();
	}

	@Override
	public void setParams(OptionsBag params) {
		// Index 0 is the "any" string, so a value above 0 means a real enum value was chosen and
		// the cast holds; otherwise the key is removed from the report's params.
		if (this.severityCombo.getSelectedIndex() > 0) {
			params.setObject(Key.severity, (SystemEventSeverity) this.severityCombo.getSelectedItem());
		} else {
			this.report.getParams().remove(Key.severity);
		}
		if (this.facilityCombo.getSelectedIndex() > 0) {
			params.setObject(Key.facility, (SystemEventFacility) this.facilityCombo.getSelectedItem());
		} else {
			this.report.getParams().remove(Key.facility);
		}
		// true reads the context list and false the subcontext list; nothing checked means no
		// filter.
		List<ID> context = getContext(true);
		if (!context.isEmpty()) {
			params.setIds(Key.context, context);
		} else {
			this.report.getParams().remove(Key.context);
		}
		List<ID> subcontext = getContext(false);
		if (!subcontext.isEmpty()) {
			params.setIds(Key.subcontext, subcontext);
		} else {
			this.report.getParams().remove(Key.subcontext);
		}
	}

	/**
	 * Replacing the model drops any checks, so a new type starts with nothing checked; the "any"
	 * entry leaves an empty list, which setParams treats as no filter.
	 */
	private void contextComboActionPerformed(ActionEvent e) {
		if (this.contextCombo.getSelectedIndex() > 0) {
			ObjectType type = (ObjectType) this.contextCombo.getSelectedItem();
			Collection<ID> objects = Context.getImage().getObjectIDs(type);
			this.contextList.setModel(new DefaultComboBoxModel(objects.toArray(new ID[0])));
		} else {
			this.contextList.setModel(new DefaultComboBoxModel());
		}
	}

	private void subcontextComboActionPerformed(ActionEvent e) {
		if (this.subcontextCombo.getSelectedIndex() > 0) {
			ObjectType type = (ObjectType) this.subcontextCombo.getSelectedItem();
			Collection<ID> objects = Context.getImage().getObjectIDs(type);
			this.subcontextList.setModel(new DefaultComboBoxModel(objects.toArray(new ID[0])));
		} else {
			this.subcontextList.setModel(new DefaultComboBoxModel());
		}
	}

	/**
	 * Both list models are only ever built from ID arrays or left empty, so each checked value
	 * casts to ID.
	 */
	private List<ID> getContext(boolean context) {
		List<ID> list = Lists.newArrayList();
		Object[] checked = context ? this.contextList.getCheckBoxListSelectedValues()
				: this.subcontextList.getCheckBoxListSelectedValues();
		for (Object o : checked) {
			list.add((ID) o);
		}
		return list;
	}

	private void setContext(final List<ID> ids, final boolean context) {
		CheckBoxList list = context ? this.contextList : this.subcontextList;
		Object[] sel = ids.toArray(new Object[ids.size()]);
		list.setSelectedObjects(sel);
	}

	/**
	 * Loads saved params into the widgets; an unknown severity or facility name makes valueOf
	 * throw IllegalArgumentException, and a missing one selects "any".
	 */
	private void setSelection() {
		OptionsBag params = this.report.getParams();
		String name = params.getString(Key.severity, null);
		if (name != null)
			this.severityCombo.setSelectedItem(SystemEventSeverity.valueOf(name));
		else
			this.severityCombo.setSelectedIndex(0);
		name = params.getString(Key.facility, null);
		if (name != null)
			this.facilityCombo.setSelectedItem(SystemEventFacility.valueOf(name));
		else
			this.facilityCombo.setSelectedIndex(0);
		// The first saved ID's type picks the combo entry, and setSelectedItem fires the combo's
		// action listener, which fills the list before setContext checks the saved IDs. Example:
		// two saved LINE IDs select LINE, list every line, then check those two.
		List<ID> ids = params.getIDs(Key.context);
		if (!ids.isEmpty()) {
			this.contextCombo.setSelectedItem(ids.get(0).getType());
			setContext(ids, true);
		}
		ids = params.getIDs(Key.subcontext);
		if (!ids.isEmpty()) {
			this.subcontextCombo.setSelectedItem(ids.get(0).getType());
			setContext(ids, false);
		}
	}

	/**
	 * Each filter combo starts with a localized "any" string so index 0 means unfiltered, followed
	 * by every enum value; removeAllItems makes each fill start from empty.
	 */
	private void fillFilterCombos() {
		this.severityCombo.removeAllItems();
		SystemEventSeverity severities[] = SystemEventSeverity.values();
		this.severityCombo.addItem(this.i18n.getString("web.sysevents.query.anySeverity"));
		for (SystemEventSeverity severity : severities) {
			this.severityCombo.addItem(severity);
		}
		this.severityCombo.setSelectedIndex(0);
		this.severityCombo.setRenderer(new SeverityListRenderer());

		this.facilityCombo.removeAllItems();
		SystemEventFacility facilities[] = SystemEventFacility.values();
		this.facilityCombo.addItem(this.i18n.getString("web.sysevents.query.anyFacility"));
		for (SystemEventFacility facility : facilities) {
			this.facilityCombo.addItem(facility);
		}
		this.facilityCombo.setSelectedIndex(0);
		this.facilityCombo.setRenderer(new FacilityListRenderer());

		// Context offers a fixed set of five object types and subcontext a fixed set of four, both
		// drawn by SystemEventContextRenderer.
		this.contextCombo.removeAllItems();
		this.contextCombo.addItem(this.i18n.getString("web.sysevents.query.anyObject"));
		this.contextCombo.addItem(ObjectType.PROGRAM);
		this.contextCombo.addItem(ObjectType.LINE);
		this.contextCombo.addItem(ObjectType.FERTSITE);
		this.contextCombo.addItem(ObjectType.FILTERSITE);
		this.contextCombo.addItem(ObjectType.WATERSOURCE);
		this.contextCombo.setRenderer(new SystemEventContextRenderer());

		this.subcontextCombo.removeAllItems();
		this.subcontextCombo.addItem(this.i18n.getString("web.sysevents.query.anyObject"));
		this.subcontextCombo.addItem(ObjectType.VALVE);
		this.subcontextCombo.addItem(ObjectType.FERT);
		this.subcontextCombo.addItem(ObjectType.CONDITION);
		this.subcontextCombo.addItem(ObjectType.WATERMETER);
		this.subcontextCombo.setRenderer(new SystemEventContextRenderer());
	}

	/**
	 * Lays out labels in column 1 and combos in column 3, with each check-box list in a scroll
	 * pane spanning all columns below its combo.
	 */
	private void initComponents() {
		this.label3 = new JLabel();
		this.severityCombo = new JComboBox();
		this.label4 = new JLabel();
		this.facilityCombo = new JComboBox();
		this.label7 = new JLabel();
		this.contextCombo = new JComboBox();
		this.scrollPane1 = new JScrollPane();
		this.contextList = new CheckBoxList();
		this.label8 = new JLabel();
		this.subcontextCombo = new JComboBox();
		this.scrollPane2 = new JScrollPane();
		this.subcontextList = new CheckBoxList();

		CellConstraints cc = new CellConstraints();

		setLayout(new FormLayout("default, $lcgap, default:grow", "5*(default, $lgap), default"));
		add(this.label3, cc.xy(1, 1));
		add(this.severityCombo, cc.xy(3, 1));

		add(this.label4, cc.xy(1, 3));
		add(this.facilityCombo, cc.xy(3, 3));

		add(this.label7, cc.xy(1, 5));

		this.contextCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				EventLogParams.this.contextComboActionPerformed(e);
			}
		});
		add(this.contextCombo, cc.xy(3, 5));

		this.scrollPane1.setViewportView(this.contextList);
		add(this.scrollPane1, cc.xywh(1, 7, 3, 1));

		add(this.label8, cc.xy(1, 9));

		this.subcontextCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				EventLogParams.this.subcontextComboActionPerformed(e);
			}
		});
		add(this.subcontextCombo, cc.xy(3, 9));

		this.scrollPane2.setViewportView(this.subcontextList);
		add(this.scrollPane2, cc.xywh(1, 11, 3, 1));

		initComponentsI18n();
	}

	/**
	 * Label texts come from the localizer's bundle; a missing key throws MissingResourceException.
	 */
	private void initComponentsI18n() {ResourceBundle bundle = this.i18n.getBundle();
	this.label3.setText(bundle.getString("EventLogParams.label3.text"));
	this.label4.setText(bundle.getString("EventLogParams.label4.text"));
	this.label7.setText(bundle.getString("EventLogParams.label7.text"));
	this.label8.setText(bundle.getString("EventLogParams.label8.text"));
}

private JLabel label3;
private JComboBox severityCombo;
private JLabel label4;
private JComboBox facilityCombo;
private JLabel label7;
private JComboBox contextCombo;
private JScrollPane scrollPane1;
/**
 * Holds the object IDs of the type chosen in contextCombo; subcontextList does the same for
 * subcontextCombo.
 */
private CheckBoxList contextList;
private JLabel label8;
private JComboBox subcontextCombo;
private JScrollPane scrollPane2;
private CheckBoxList subcontextList;
}
