/*
 * A Swing view that lists valve groups in a table and lets the user add or remove groups and pick
 * each group's irrigation line and valves. Edits are held as unsaved field changes until the user
 * saves them to the device or reads the old values back. prepareToDisplay builds the components
 * and the table once. activate then subscribes the view to the event bus and switches the model
 * on, and deactivation reverses both. Before changing a group the view sets FieldNotifier's topic
 * to GROUP_CHANGED, and handleFieldChange, subscribed to that topic, records each reported field
 * in the shared changes set. Save and undo hand that set to an action and clear it when the action
 * completes; connection, target and image-reload events discard it.
 */
package com.evreto.dream.console.views.plan.groups;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ObjectsListDialog;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.renderers.IconizedTableHeaderRenderer;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class GroupsView extends ConsoleView {

	private Logger log = Logger.getLogger(getClass());
	private GroupsModel model;
	/**
	 * Fields edited since the last save, undo or reload; the view counts as dirty while this set
	 * is not empty.
	 */
	private Set<ImageField> changes;
	private HelpBalloon helpBalloon;

	public GroupsView() {
		super();
	}

	@Override
	public void prepareToDisplay() {
		// The components and table are built only on the first call; later calls just re-activate.
		if (prepared) {
			activate(true);
			return;
		}

		initComponents();
		initIcons();
		helpBalloon = new HelpBalloon(helpButton, "groups.html");

		AnnotationProcessor.process(this);

		changes = Sets.newHashSet();
		initializeTable();
		updateButtonStates();

		prepared = true;
		
		AnimatedOverlayDecorator.decorateAndAutoAnimate(
				saveButton, 
				Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(), 
				null, 
				true
		);

		activate(true);
	}

	private void initializeTable() {
		model = new GroupsModel();
		table.setModel(model);

		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		// Rows are twice the font size tall, so a 12-point font gives 24-pixel rows.
		table.setRowHeight(table.getFont().getSize() * 2);

		// The header is given the same height as one row.
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		// Editing starts on a double click or on Enter, and the edit is committed if focus leaves
		// the table.
		table.setClickCountToStart(2);
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateButtonStates();
			}
		});

		Icon editIcon = images.getIcon("/fonts/fa-pencil.16.90.90.90");
		
		// Columns 1 to 3 share one header renderer that shows the edit icon.
		IconizedTableHeaderRenderer hr = new IconizedTableHeaderRenderer(editIcon);
		table.getColumnModel().getColumn(1).setHeaderRenderer(hr);
		table.getColumnModel().getColumn(2).setHeaderRenderer(hr);
		table.getColumnModel().getColumn(3).setHeaderRenderer(hr);

		// The preferred height covers all rows plus two extra row heights; for example, 10 rows of
		// 24 pixels give 240 + 48 = 288. The width of 10 is left for the layout to stretch.
		int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
		this.setPreferredSize(new Dimension(10, height));

		packColumns();
	}

	@Override
	public void activate(boolean activate) {
		// Unsubscribing on deactivation stops a hidden view from reacting to bus events;
		// reactivation subscribes again and refreshes column widths and button states.
		if (activate) {
			AnnotationProcessor.process(this);
			model.activate(activate);

			packColumns();
			updateButtonStates();
		} else {
			AnnotationProcessor.unprocess(this);
			model.activate(activate);
		}
	}

	@Override
	public void handleNavigationContext(Object context) {
		// Only ID contexts are handled; the matching row is selected and scrolled into view.
		if (!(context instanceof ID)) {
			return;
		}

		ID oid = (ID) context;
		if (model != null) {
			int row = model.getObjectRow(oid);
			table.getSelectionModel().setSelectionInterval(row, row);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}

	@Override
	public boolean isDirty() {
		return !changes.isEmpty();
	}

	@Override
	public void saveAndYield(Perspective perspective, boolean save) {
		// A null perspective does nothing: pending changes are neither saved nor undone.
		if (perspective == null) {
			return;
		}

		// The perspective is passed as the event source, so the completion callbacks navigate to
		// it once the save or undo has finished.
		if (save) {
			saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
		} else {
			undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
		}
	}

	/**
	 * Remove depends on the selected row, which is -1 when no row is selected; add depends only on
	 * the model.
	 */
	private void updateButtonStates() {
		removeButton.setEnabled(model.canRemove(table.getSelectedRow()));
		addButton.setEnabled(model.canAdd());
	}

	private void packColumns() {
		TableColumnModel columnsModel = table.getColumnModel();

		// Column 0 is fixed at 30 pixels and column 1 at 200 pixels; Tables.packTable sizes the
		// rest.
		columnsModel.getColumn(0).setMaxWidth(30);
		columnsModel.getColumn(0).setMinWidth(30);

		columnsModel.getColumn(1).setMaxWidth(200);
		columnsModel.getColumn(1).setMinWidth(200);

		Tables.packTable(table, 2);
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		// Button labels are reloaded from the new bundle, then activation refreshes the table.
		initComponentsI18n();
		activate(true);
	}

	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Connection events for other targets are ignored.
		if (!event.isFor(Context.getCurrentTarget())) {
			return;
		}

		clearChanges();
	}

	/**
	 * CHANGE_TARGET always clears pending changes; IMAGE_RELOADED clears them only for the current
	 * target.
	 */
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetChange(String topic, ID id) {
		// on IMAGE_RELOADED event we handle the change only if it is for the current target
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) {
			return;
		}

		clearChanges();
	}

	/**
	 * Pending edits are dropped without being sent or read back, and activation re-syncs the
	 * model.
	 */
	private void clearChanges() {
		changes.clear();
		saveButton.setEnabled(false);
		undoButton.setEnabled(false);

		activate(true);
	}

	@EventTopicSubscriber(topic = "GROUP_CHANGED")
	public void handleFieldChange(String topic, ImageField field) {
		if (field == null) {
			return;
		}

		log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
		// Because this is a set, editing the same field twice records it once.
		changes.add(field);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	/**
	 * Sends every changed field; only on completion are the set cleared and the buttons disabled,
	 * and when the save came from saveAndYield the view navigates to the requested perspective.
	 */
	private void saveButtonActionPerformed(final ActionEvent event) {
		log.info("sending groups to target");
		new SaveFieldsAction(changes, new CommandListenerAdapter() {
			public void commandHandled() {
				changes.clear();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("groups saved");
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective) event.getSource());
				}
			}
		}).execute();
	}

	/**
	 * Reads the changed fields back from the target; on completion the model is rebound to the
	 * current target so the table shows the restored values.
	 */
	private void undoButtonActionPerformed(final ActionEvent event) {
		log.info("undoing changes");
		new ReadFieldsAction(changes, new CommandListenerAdapter() {

			public void commandHandled() {
				changes.clear();
				model.setTarget(Context.getCurrentTarget());
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("changes reverted");
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective) event.getSource());
				}
			}
		}).execute();
	}

	/**
	 * Removal is refused if any program uses the group, and the message names the first such
	 * program found.
	 */
	private void removeButtonActionPerformed(ActionEvent e) {
		ValveGroup selectedGroup = model.getValveGroup(table.getSelectedRow());
		if (selectedGroup == null) {
			return;
		}

		// find if this group is in use in any program
		DeviceImage image = Context.getImage();
		Iterable<Program> it = image.getIterable(Program.class);
		
		for(Program program : it) {
			if (programContainValveGroup(program, selectedGroup)) {
				Dialogs.nack2(String.format(i18n.getString("web.msg.26"), program.getName()));
				return;
			}
		}

		model.removeGroup(table.getSelectedRow());
		updateButtonStates();
	}

	/**
	 * Only sequence valves flagged as groups are checked, and they are matched by group ID.
	 */
	private boolean programContainValveGroup(Program program, ValveGroup selectedGroup) {
		for (SequenceValve sv : program.getSequenceValves()) {
			if (sv.isGroup() && selectedGroup.getId().equals(sv.getGroup().getId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Any click on a group row pulses that group on the bus. A double click outside read-only mode
	 * edits the group: column 2 chooses a line and then valves, and column 3 chooses valves on the
	 * current line. A cancelled dialog or an empty choice leaves the group as it was.
	 */
	private void tableMouseClicked(MouseEvent e) {

		int row = table.rowAtPoint(e.getPoint());
		ValveGroup group = model.getValveGroup(row);
		if (group == null) {
			return;
		}

		BusEvents.pulse(group);

		if (e.getClickCount() == 2 && !Context.isReadOnly()) {
			if (table.getSelectionModel().isSelectionEmpty()) {
				return;
			}

			int column = table.columnAtPoint(e.getPoint());
			if (column == 2) {
				
				// edit line
				Line line = selectLine(group);
				if (line == null) {
					return;
				}

				List<Valve> valves = selectValves(group, line.getId());
				if (valves == null) {
					return;
				}

				// The topic is set before the setters run so their changes are reported as
				// GROUP_CHANGED.
				FieldNotifier.setTopic(Topics.GROUP_CHANGED.name());
				group.setLine(line.getId());
				group.setValves(valves);
				saveButton.setEnabled(true);
				undoButton.setEnabled(true);

				table.repaint();
				return;
			}

			if (column == 3) {

				// Valves are chosen from the group's line, so a line must be set first.
				if (group.getLine() == null) {
					OptionPane.showMessageDialog(this, "Please select the irrigation line first", "No line specified", JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				List<Valve> valves = selectValves(group, group.getLine());
				if (valves == null) {
					return;
				}

				FieldNotifier.setTopic(Topics.GROUP_CHANGED.name());
				group.setValves(valves);
				saveButton.setEnabled(true);
				undoButton.setEnabled(true);

				table.repaint();
			}
		}
	}

	/**
	 * Offers the line's valves with the group's current valves preselected. It returns null when
	 * the dialog is cancelled or nothing is selected, so callers never give a group an empty valve
	 * list.
	 */
	@SuppressWarnings("unchecked")
	private List<Valve> selectValves(ValveGroup group, ID lineID) {
		List<Valve> lineValves = Helper.getLineValves(lineID);
		List<Valve> groupValves = Helper.getGroupValves(group);

		ObjectsListDialog<Valve> dlg = new ObjectsListDialog<Valve>(lineValves, groupValves);
		// When the device type reports isSapir, at most 16 valves can be picked; otherwise there
		// is no limit.
		dlg.setMaxObjects(Context.getDeviceType().isSapir() ? 16 : Integer.MAX_VALUE);
		dlg.setTitle(String.format("%s - %s", group.getId().getSid(), i18n.getString("msg.groups.SELECT_VALVES")));
		dlg.setVisible(true);

		if (!dlg.isAccepted()) {
			return null;
		}

		List<Valve> selection = (List) dlg.getSelection();
		if (selection.isEmpty()) {
			return null;
		}

		return selection;
	}

	/**
	 * Returns null when the image has no lines. A single line is returned without asking.
	 * Otherwise a single-choice dialog opens at the mouse pointer with the group's current line
	 * preselected, and it returns null when the dialog is cancelled or nothing is selected.
	 */
	@SuppressWarnings("unchecked")
	private Line selectLine(final ValveGroup group) {
		Collection<Line> lines = Context.getImage().getObjects(Line.class);
		if (lines.isEmpty()) {
			return null;
		}

		if (lines.size() == 1) {
			return lines.iterator().next();
		}

		// get the currently selected
		Line selected = Iterables.find(lines, new Predicate<Line>() {
			public boolean apply(Line l) {
				return l.getId().equals(group.getLine());
			}
		}, null);

		// show selection list
		ObjectsListDialog<Line> dlg = new ObjectsListDialog<Line>(lines, selected != null ? Lists.newArrayList(selected) : Lists.newArrayList());
		dlg.setSingleSelection();
		dlg.setTitle(String.format("%s - %s", group.getId().getSid(), i18n.getString("msg.groups.SELECT_LINE")));
		dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
		dlg.setVisible(true);

		if (!dlg.isAccepted()) {
			return null;
		}

		List<Line> selection = (List) dlg.getSelection();
		if (selection.isEmpty()) {
			return null;
		}

		return selection.get(0);
	}

	/**
	 * Adding needs at least one line in the image. If a vacant group already exists, it is
	 * selected and offered instead of creating another.
	 */
	private void addButtonActionPerformed(ActionEvent e) {
		List<ID> ids = Lists.newArrayList(Context.getImage().getObjectIDs(ObjectType.LINE));
		if (ids.isEmpty()) {
			OptionPane.showMessageDialog(addButton, "No irrigation lines in this image", "Failed", JOptionPane.ERROR_MESSAGE);
			return;
		}

		int emptyRow = model.getEmptyGroupRow();
		if (emptyRow != -1) {
			table.getSelectionModel().setSelectionInterval(emptyRow, emptyRow);
			ValveGroup group = model.getValveGroup(emptyRow);
			OptionPane.showMessageDialog(addButton, "There is already a vacant group, please use it - " + group.getDisplayString(), "Information", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		createValveGroup();
		updateButtonStates();
	}

	/**
	 * A new group reaches the model only after both a line and at least one valve are chosen; its
	 * name is set from its display string after those are set. Any exception is logged and shown
	 * to the user rather than passed on.
	 */
	public void createValveGroup() throws DreamException {
		try {
			// The topic is set first so that changes made to the new group are reported as
			// GROUP_CHANGED.
			FieldNotifier.setTopic(Topics.GROUP_CHANGED.name());
			ValveGroup group = Helper.newValveGroup();
			if (group == null) {
				return;
			}

			Line line = selectLine(group);
			if (line == null) {
				return;
			}

			List<Valve> valves = selectValves(group, line.getId());
			if (valves == null) {
				return;
			}

			group.setLine(line.getId());
			group.setValves(valves);
			group.setName(group.getDisplayString());
			model.addGroup(group);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
		}
	}

	private void helpButtonActionPerformed(ActionEvent e) {
		helpBalloon.toggleDisplay();
	}
	
	
	/**
	 * Each button gets an enabled icon and a matching disabled icon.
	 */
	private void initIcons() {
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		
		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
		
		addButton.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		addButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-plus.16.90.90.90"));
		
		removeButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));
		
		helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
		helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
	}

	private void initComponents() {
		panel10 = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		addButton = new JButton();
		removeButton = new JButton();
		helpButton = new JButton();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();

		CellConstraints cc = new CellConstraints();

		// The outer layout has 5dlu margins, the button bar in row 2, and the table in row 4,
		// which takes the spare height.
		setLayout(new FormLayout("5dlu, default:grow, 5dlu",
				"5dlu, default, $rgap, fill:default:grow, 5dlu"));

		// Columns expand to 1 default, 2 gap, 3 default, 4 gap, 5 default, 6 gap, 7 default, 8
		// glue, 9 default. Save, undo, add and remove sit in columns 1, 3, 5 and 7, and the glue
		// pushes help in column 9 to the right.
		panel10.setLayout(new FormLayout(
				"3*(default, $lcgap), default, $glue, default",
				"10px, default"));

		// Save and undo start disabled and are enabled only when a change is recorded.
		saveButton.setEnabled(false);
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveButtonActionPerformed(e);
			}
		});
		panel10.add(saveButton, cc.xy(1, 2, CellConstraints.DEFAULT,
				CellConstraints.TOP));

		undoButton.setEnabled(false);
		undoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				undoButtonActionPerformed(e);
			}
		});
		panel10.add(undoButton, cc.xy(3, 2, CellConstraints.DEFAULT,
				CellConstraints.TOP));

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButtonActionPerformed(e);
			}
		});
		panel10.add(addButton, cc.xy(5, 2, CellConstraints.DEFAULT,
				CellConstraints.TOP));

		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeButtonActionPerformed(e);
			}
		});
		panel10.add(removeButton, cc.xy(7, 2, CellConstraints.DEFAULT,
				CellConstraints.TOP));

		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				helpButtonActionPerformed(e);
			}
		});
		panel10.add(helpButton, cc.xy(9, 2));

		add(panel10, cc.xy(2, 2));

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				tableMouseClicked(e);
			}
		});

		scrollPane1.setViewportView(table);

		add(scrollPane1, cc.xy(2, 4));

		// Button texts come from the resource bundle; this method also runs again on a locale
		// change.
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();

		saveButton.setText(bundle.getString("GroupsView.saveButton.text"));
		undoButton.setText(bundle.getString("GroupsView.undoButton.text"));
		addButton.setText(bundle.getString("GroupsView.addButton.text"));
		removeButton.setText(bundle.getString("GroupsView.removeButton.text"));
		helpButton.setText(bundle.getString("GroupsView.helpButton.text"));
	}

	private JPanel panel10;
	private JButton saveButton;
	private JButton undoButton;
	private JButton addButton;
	private JButton removeButton;
	private JButton helpButton;
	private JScrollPane scrollPane1;
	/**
	 * A CellSpanTable so that cells can span columns; the model drives its contents.
	 */
	private CellSpanTable table;

}
