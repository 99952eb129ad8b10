/*
 * Shows a toolbar with save, undo, remove, clear and help buttons above a table backed by
 * AlarmsModel. Alarm edits made through the model or the causes dialog arrive on the AOUT_CHANGED
 * topic and are collected in a set of fields; that set drives isDirty and enables save and undo.
 * Save writes the collected fields with SaveFieldsAction, while undo, a connection event for the
 * current target and a target change read them back with ReadFieldsAction. Components are built
 * once in prepareToDisplay, and each activate(true) replaces the model with a freshly loaded one.
 */
package com.evreto.dream.console.views.plan.alarms;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.model.AlarmOutput;
import com.evreto.controllers.dream.types.AlarmCause;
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
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class AlarmsView extends ConsoleView {

	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Fields changed since the last save or revert; a non-empty set means the view is dirty. It is
	 * created in prepareToDisplay.
	 */
	private Set<ImageField> changes;
	private AlarmsModel model;
	private HelpBalloon helpBalloon;

	/**
	 * The first call builds the components and subscribes; later calls only reactivate, which
	 * rebuilds the model.
	 */
	@Override
	public void prepareToDisplay() {
		if (prepared) {
			activate(true);
			return;
		}
		initComponents();
		initIcons();
		changes = Sets.newHashSet();

		helpBalloon = new HelpBalloon(helpButton, "alarms.html");
		AnnotationProcessor.process(this);
		
		prepared = true;
		
		AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton,
				Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(), null, true);
		
		activate(true);
	}
	
	/**
	 * The old model is deactivated first so that its bus subscriptions stop before a new model
	 * replaces it.
	 */
	private void repopulate() {
		if (model != null) {
			model.activate(false);
			model = null;
		}
		
		model = new AlarmsModel();
		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		// Rows are twice the font size, for example 24 px for a 12-point font, and the header is
		// given the same height.
		table.setRowHeight(table.getFont().getSize() * 2);
		table.getTableHeader().setPreferredSize(
				new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
        table.setClickCountToStart(2);	// actually 2 for double-click
        // Lets Enter start editing the selected cell.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "startEditing");
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        packColumns();
		
		// In read-only mode clearing and removing are disabled, matching the model's non-editable
		// cells.
		boolean readOnly = Context.isReadOnly();
		clearButton.setEnabled(!readOnly);
		removeButton.setEnabled(!readOnly);
	}
	
	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		initComponentsI18n();
		activate(true);
	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			repopulate();
			model.activate(activate);	
			AnnotationProcessor.process(this);
			// The preferred height fits every row plus two more; for example 5 rows at 24 px gives
			// 5*24 + 48 = 168.
			int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
			setPreferredSize(new Dimension(10, height));
		}
		else {
			AnnotationProcessor.unprocess(this);
			model.activate(activate);			
		}
	}

	@Override
	public boolean isDirty() {
		return !changes.isEmpty();
	}
	
	/**
	 * With a null perspective it does nothing. Otherwise it saves or undoes, and the command's
	 * completion handler navigates to the perspective, because it is passed as the event source.
	 */
	@Override
	public void saveAndYield(Perspective perspective, boolean save) {
		if (perspective == null)
			return;
		if (save)
			saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
		else
			undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
	}

	/**
	 * Columns 0 to 2 get fixed widths by setting min and max equal; Tables.packTable then handles
	 * the layout.
	 */
	private void packColumns() {
		TableColumnModel columnsModel = table.getColumnModel();
		columnsModel.getColumn(0).setMaxWidth(30);
		columnsModel.getColumn(0).setMinWidth(30);
		columnsModel.getColumn(1).setMaxWidth(200);
		columnsModel.getColumn(1).setMinWidth(200);
		columnsModel.getColumn(2).setMaxWidth(150);
		columnsModel.getColumn(2).setMinWidth(150);
		
        Tables.packTable(table, 2);		
	}

	/**
	 * Accepts either a collection of fields or a single field; any other payload only enables save
	 * and undo.
	 */
	@EventTopicSubscriber(topic = "AOUT_CHANGED")
	public void handleFieldChange(String topic, Object o) {
		if (o instanceof Collection<?>) {
			log.info("fields changed");
			changes.addAll((Collection<ImageField>) o);		
		} else if (o instanceof ImageField) {
			ImageField field = (ImageField) o;
			changes.add(field);
			log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), 
					i18n.getFieldName(field), Context.getDeviceName()));
		}
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	/**
	 * Events for other devices are ignored. For the current target, pending changes are read back
	 * and, once that is handled, the set is cleared, styles are reset and the view is rebuilt.
	 */
	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		if (!event.isFor(Context.getCurrentTarget()))
			return;
		log.info(topic + " undoing changes:" + changes);
		new ReadFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				log.info("changes reverted");
				changes.clear();
				model.resetStyles();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				activate(true);
			}
		}).execute();
	}

	/**
	 * CHANGE_TARGET always reverts; IMAGE_RELOADED reverts only when it concerns the current
	 * target.
	 */
	@EventTopicPatternSubscriber(topicPattern="CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetChange(String topic, ID deviceId) {
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(deviceId))
			return;
		log.info(topic + " undoing changes:" + changes);
		// model.getTarget() still names the previously shown device, because the model is rebuilt
		// only by the activate call below.
		new ReadFieldsAction(model.getTarget(), changes, new CommandListenerAdapter() {
			@Override
			public void commandFailed(Exception e) {
				log.error("failed reverting changes", e);
			}
			@Override
			public void commandHandled() {
				log.info("changes reverted");
			}
		}).execute();		
		// The set is cleared and the buttons are disabled right after the read starts, without
		// waiting for its result.
		changes.clear();
		saveButton.setEnabled(false);
		undoButton.setEnabled(false);
		activate(true);
	}	

	/**
	 * On success the changes are cleared and the model is reloaded with fresh styles, which
	 * removes the bold marks. When the event source is a Perspective, as it is from saveAndYield,
	 * the view then navigates there.
	 */
	private void saveButtonActionPerformed(final ActionEvent event) {
		log.info("saving constants to target");
		new SaveFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				changes.clear();
				model.activate(false);
				model.resetStyles();
				model.activate(true);
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("alarms saved");
				if (event.getSource() instanceof Perspective)
					Context.getNavigator().navigate((Perspective) event.getSource());
			}
		}).execute();
	}

	/**
	 * Reads the changed fields back from the target and then resets the view the same way a save
	 * does.
	 */
	private void undoButtonActionPerformed(final ActionEvent event) {
		log.info("undoing " + changes);
		new ReadFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				changes.clear();
				model.activate(false);
				model.resetStyles();
				model.activate(true);
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("changes reverted");		
				if (event.getSource() instanceof Perspective)
					Context.getNavigator().navigate((Perspective) event.getSource());
			}
		}).execute();
	}

	/**
	 * Resets the selected alarm; with no selection it does nothing.
	 */
	private void removeButtonActionPerformed(ActionEvent e) {
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		model.clear(row);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}
	
	/**
	 * After confirmation, row -1 resets every alarm in the model.
	 */
	private void clearButtonActionPerformed(ActionEvent e) {
		if (!Dialogs.confirm2((Component) e.getSource(), i18n.getString("msg.common.CONFIRM3")))
			return;
		model.clear(-1);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	/**
	 * Any click on a row pulses that alarm. Only a double click inside column 3 with a row
	 * selected opens the causes dialog.
	 */
	private void tableMouseClicked(MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		AlarmOutput alarm = model.getAlarm(row);
		if (alarm == null)
			return;
		
		BusEvents.pulse(alarm);
		
		if (e.getClickCount() != 2)
			return;
		
		if (table.getSelectionModel().isSelectionEmpty())
			return;
		
		if (table.columnAtPoint(e.getPoint()) != 3)
			return;
		
		// The dialog is positioned in screen coordinates, so the click point is converted from
		// table coordinates.
		Point pt = new Point(e.getPoint());
		SwingUtilities.convertPointToScreen(pt, table);
		// The topic is set before setCauses so that the causes change is reported under
		// AOUT_CHANGED.
		FieldNotifier.setTopic(Topics.AOUT_CHANGED.name());
		List<AlarmCause> causes = Lists.newArrayList(AlarmCause.values());
		List<AlarmCause> selected = alarm.getCauses();
		ObjectsListDialog<AlarmCause> dlg = new ObjectsListDialog<AlarmCause>(causes, selected);
		dlg.setTitle(i18n.getString("AlarmsView.th.3"));
		dlg.setLocation(pt);
		dlg.setVisible(true);
		if (!dlg.isAccepted())
			return;
		// An accepted dialog replaces the alarm's causes with a copy of the chosen items; the cell
		// is then bolded and save and undo are enabled.
		selected = Lists.newArrayList(dlg.getSelection());
		alarm.setCauses(selected);
		
		model.causeChanged(row);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);		
		table.repaint();
	}

	private void helpButtonActionPerformed(ActionEvent e) {
		helpBalloon.toggleDisplay();
	}

	private void initIcons() {
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
		removeButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));
		clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		clearButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));
		helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
		helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
	}

	/**
	 * The outer layout has 5dlu margins, a toolbar row and a growing table row. In the toolbar,
	 * buttons sit in columns 1, 3, 5 and 7 with gaps between them, and the glue in column 8 pushes
	 * help to the right edge.
	 */
	private void initComponents() {
		panel10 = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		removeButton = new JButton();
		clearButton = new JButton();
		helpButton = new JButton();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();

		CellConstraints cc = new CellConstraints();

		setLayout(new FormLayout("5dlu, default:grow, 5dlu", "5dlu, default, $rgap, fill:default:grow, 5dlu"));

		panel10.setLayout(new FormLayout("3*(default, $lcgap), default, $glue, default", "10px, default"));

		saveButton.setEnabled(false);
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveButtonActionPerformed(e);
			}
		});
		panel10.add(saveButton, cc.xy(1, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

		undoButton.setEnabled(false);
		undoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				undoButtonActionPerformed(e);
			}
		});
		panel10.add(undoButton, cc.xy(3, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeButtonActionPerformed(e);
			}
		});
		panel10.add(removeButton, cc.xy(5, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearButtonActionPerformed(e);
			}
		});
		panel10.add(clearButton, cc.xy(7, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				helpButtonActionPerformed(e);
			}
		});
		panel10.add(helpButton, cc.xy(9, 2));

		add(panel10, cc.xy(2, 2));

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				tableMouseClicked(e);
			}
		});
		scrollPane1.setViewportView(table);
		add(scrollPane1, cc.xy(2, 4));

		initComponentsI18n();
	}

	/**
	 * Reads the button labels from the current bundle; handleLocaleChange calls it again when the
	 * locale changes.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		saveButton.setText(bundle.getString("AlarmsView.saveButton.text"));
		undoButton.setText(bundle.getString("AlarmsView.undoButton.text"));
		removeButton.setText(bundle.getString("AlarmsView.removeButton.text"));
		clearButton.setText(bundle.getString("AlarmsView.clearButton.text"));
		helpButton.setText(bundle.getString("AlarmsView.helpButton.text"));
	}

	private JPanel panel10;
	private JButton saveButton;
	private JButton undoButton;
	private JButton removeButton;
	private JButton clearButton;
	private JButton helpButton;
	private JScrollPane scrollPane1;
	private CellSpanTable table;
}
