/*
 * Swing view for editing radiation sets in a CellSpanTable backed by RsetsModel. Edited fields
 * arrive as RADIATION_CHANGED events and collect in a set of changes. Save validates the model and
 * writes those fields with SaveFieldsAction, and undo re-reads them with ReadFieldsAction; both
 * clear the set when the command completes. activate(true) reloads the model and subscribes to the
 * event bus, activate(false) unsubscribes and deactivates it. Connectivity changes, target changes
 * and reloads of the current target's image discard pending changes.
 */
package com.evreto.dream.console.views.plan.radiation;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.TimeField;
import com.evreto.dream.console.events.PmEvent;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * A view for managing the DREAM's radiation sets (RSET's). 
 */
public class RadiationSetsView extends ConsoleView {

	private Logger log = Logger.getLogger(getClass());
	
	private RsetsModel model;
	private HelpBalloon helpBalloon;
	/**
	 * Fields edited since the last save or undo. Being a set, it records each field once, and
	 * isDirty reports true while it is non-empty.
	 */
	private Set<ImageField> changes = Sets.newHashSet();
	/**
	 * Listens to the model and moves the cell selection one column right after an edit.
	 */
	private FocusAdvancer focusAdvancer = new FocusAdvancer();
	
	
	public RadiationSetsView() {
		prepareToDisplay();
	}
	
	@Override
	public void activate(boolean activate) {
		if (activate) {
			saveButton.setEnabled(false);
			undoButton.setEnabled(false);
			removeButton.setEnabled(!Context.isReadOnly());

			// The listener is detached while the model reloads, so reload events do not move the
			// selection.
			model.removeTableModelListener(focusAdvancer); 
			model.activate(activate);  
			model.addTableModelListener(focusAdvancer); // after model activated so only model changes require focus advance
			
			// Event-bus subscriptions exist only while the view is active. On deactivation they
			// are removed before the model is deactivated.
			AnnotationProcessor.process(this);
		} else {

			AnnotationProcessor.unprocess(this);
			
			model.activate(activate);
		}
	}
	
	@Override 
	public void prepareToDisplay() {
		
		// Components are built once. Later calls only reactivate.
		if (prepared) {
			activate(true);
			return;
		}
		
		initComponents();
		
		// init icons. 
		initIcons();
		
		helpBalloon = new HelpBalloon(helpButton,"radiation.html");

		// Replaces the table created in initComponents with one whose FROM editor is prefilled
		// when the stored value is 0.
		table = new CellSpanTable(){
			@Override
			public Component prepareEditor(TableCellEditor editor, int row, int column) {
				Component c = super.prepareEditor(editor, row, column);
				if (c instanceof TimeField && 
					RsetsModel.Columns.toColumns(column).equals(RsetsModel.Columns.FROM)) {
					long from = (Long)model.getValueAt(row, column);
					
					if (from != 0) { // if not since beginning
						return c;  // do nothing
					}
					// the first range defaults to 60, later ones to the previous row's UNTIL
					int thisIndex = model.getRangeIndex(row);
					// Example: a row whose range index is 0 gets 60. If its range index is 2, it
					// takes the UNTIL value of the table row directly above, e.g. 300.
					if (thisIndex == 0) { // editing first line
						((TimeField)c).setValue(60L);
					} else { // default to last-row's UNTIL
						long previousUntil = (Long)getModel().getValueAt(row-1, RsetsModel.Columns.UNTIL.ordinal());
						((TimeField)c).setValue(previousUntil);			
						// hack for making currently edited row stop editing immediately after focus gained
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (isEditing()) {
									getCellEditor().stopCellEditing();
								}
							}
						});
					}
				}

				return c;
			}
			
		};
		// The new table must be put into the scroll pane, which still holds the one built in
		// initComponents.
		tableScrollPane.setViewportView(table);
		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setNonContiguousCellSelection(false);
		table.setRowHeight(table.getFont().getSize()*2);
		// Editing starts on a double-click or Enter. terminateEditOnFocusLost commits or ends an
		// open edit when focus leaves the table.
		table.setClickCountToStart(2);
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"startEditing");
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.getTableHeader().setPreferredSize(
				new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		// The model must exist before activate(true) at the end of this method, which uses it.
		model = new RsetsModel();
		table.setModel(model);

		new TableClipboard(table);

		Tables.packColumnNonResizable(table, 0,5); 
		
		// add an overlay to the SAVE button
		AnimatedOverlayDecorator.decorateAndAutoAnimate(
				saveButton, 
				Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(),
				null,
				true);
	
		// The flag is set before activating, so any later call takes the short path above.
		prepared = true;
		activate(true);
	}

	@Override
	public boolean isDirty() {
		return !changes.isEmpty();
	}
	
	@Override
	public void saveAndYield(Perspective perspective, boolean save) {
		// A null perspective does nothing. Otherwise the perspective becomes the event source, so
		// the completion callback navigates to it.
		if (perspective == null) {
			return;
		}
		if (save) {
			saveButtonActionPerformed(new ActionEvent(perspective,0,null));
		} else {
			undoButtonActionPerformed(new ActionEvent(perspective,0,null));
		}
	}
	
	
	@Override
	public void handleLocaleChange(String topic, Locale locale) {
		initComponentsI18n();
	}
	
	@EventTopicSubscriber(topic= "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// clear changes on connectivity change  
		clearChanges();
	}
	
	@EventTopicPatternSubscriber(topicPattern= "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic,ID id) {
		// CHANGE_TARGET always discards changes. IMAGE_RELOADED does so only for the current
		// target.
		if ("IMAGE_RELOADED".equals(topic) &&
			!Context.isCurrentTarget(id)) {
			return;
		}
		
		clearChanges();
	}

	@EventTopicSubscriber(topic= "RADIATION_CHANGED")
	public void handleFieldChange(String topic, ImageField field) {
		// Null fields are ignored. A field edited again is already in the set, yet the buttons are
		// re-enabled anyway.
		if (field == null) {
			return;
		}
		log.info(String.format("field %s (%s) changed in %s",field.toIddFormat(),i18n.getFieldName(field),Context.getDeviceName()));
		changes.add(field);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	// current program changed
	@EventTopicSubscriber(topic= "PROGRAMS")
	public void handleProgramEvent(@SuppressWarnings("unused") String topic, PmEvent event) {
		Program program = (Program)Context.getObject(event.getPid());
		// Only SELECTED events affect the table selection.
		if (event.getAction() == PmEvent.Action.SELECTED) {
			selectRset(program);
		}
	}

	
	private void selectRset(Program program) {
		// Programs that are null or not in radiation cycling mode select no row. Likewise, a set
		// with no matching row (-1) clears the selection.
		if (program == null || !program.getCyclingMode().isRadiation()) {
			table.clearSelection();
			return;
		}

		int sel = model.getSetRow(program.getRadiationSet());
		if (sel == -1) {
			table.clearSelection();
		} else {		
			table.getSelectionModel().setSelectionInterval(sel, sel);
		}
	}
		
	
	private void saveButtonActionPerformed(final ActionEvent event) {
		
		// The validation errors are joined into the message, e.g. [2, 5] becomes "2,5", and
		// nothing is written.
		Collection<Integer> errors = model.validate();
		if (!errors.isEmpty()) {
			Localizer i18n = Context.getLocalizer();
			String message = String.format(i18n.getString("RadiationSetsModel.save.message"), StringUtils.join(errors,","));
			String title   = i18n.getString("msg.common.FAILURE");
			OptionPane.showMessageDialog(Context.getMainWindow(), message , title, JOptionPane.ERROR_MESSAGE);
			log.info("cannot save due to missing fields in some sets:" + errors);
			return; 
		}	
		log.info("saving radiation sets to target");
		// The changes are cleared only in the callback, after the command is handled. Navigation
		// happens only when the source is a Perspective, as from saveAndYield, and never for a
		// button click.
		new SaveFieldsAction(changes, new CommandListenerAdapter() {
			public void commandHandled() {
				changes.clear();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("radiation sets saved");
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective)event.getSource());
				}
			}
		}).execute();
	}

	private void undoButtonActionPerformed(final ActionEvent event) {
		log.info("undoing changes");
		// After the re-read, clearChanges also calls activate(true), which refreshes the model.
		new ReadFieldsAction(changes, new CommandListenerAdapter() {
			public void commandHandled() {
				clearChanges();
				log.info("changes reverted");
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective)event.getSource());
				}
			}
		}).execute();
	}


	private void removeButtonActionPerformed(ActionEvent e) {
		// Clearing is refused with a message when the model does not allow it for the selected
		// row.
		if (!model.canClear(table.getSelectedRow())) {
			Dialogs.nack("RadiationSetsModel.clear.message");
			return;
		}
		
		model.clearSet(table.getSelectedRow());
		
		// Save and undo are enabled directly, without adding anything to the changes set here.
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	private void helpButtonActionPerformed(ActionEvent e) {
		helpBalloon.toggleDisplay();
	}
	
	/**
	 * Ends with activate(true), which reloads the model and re-subscribes to the event bus.
	 */
	private void clearChanges() {
		changes.clear();
		saveButton.setEnabled(false);
		undoButton.setEnabled(false);	
		activate(true);  
	}


	class FocusAdvancer implements TableModelListener {
	
		@Override
		public void tableChanged(TableModelEvent e) {
			// Events for all rows or all columns (-1) do not move focus.
			if (e.getFirstRow() == -1 || e.getColumn() == -1) {
				return; 
			}
			if (e.getType() == TableModelEvent.UPDATE && 
				e.getColumn() < table.getColumnCount()-2) {  // -2 is to not change column when entering the UNTIL field (since it is the last one)
				table.requestFocus();
				table.setRowSelectionInterval(e.getFirstRow(), e.getFirstRow());
				// Example in a five-column table: an update in column 1 (1 < 3) selects column 2
				// of the same row, while an update in column 3 leaves the selection where it is.
				table.setColumnSelectionInterval(e.getColumn()+1, e.getColumn()+1);
				System.out.println("advanced focus to:" + e.getFirstRow() + ":"  + (e.getColumn() + 1));
			}
		}

	}


	private void initIcons() {
		// Each button gets a normal icon and a disabled icon built from the same resource key.
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
		removeButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));
		helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
		helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
	}


	private void initComponents() {
		toolbarPanel = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		removeButton = new JButton();
		helpButton = new JButton();
		tableScrollPane = new JScrollPane();
		// This table is a placeholder that prepareToDisplay replaces.
		table = new CellSpanTable();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"5dlu, default, $rgap, fill:default:grow, 5dlu"));

		//======== toolbarPanel ========
		{
			// Columns 1, 3 and 5 hold save, undo and remove. The growing column 6 pushes help, in
			// column 8, to the right edge. Row 1 is a 10px spacer.
			toolbarPanel.setLayout(new FormLayout(
				"2*(default, $lcgap), default, default:grow, $lcgap, default",
				"10px, default"));

			//---- saveButton ----
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(saveButton, cc.xy(1, 2));

			//---- undoButton ----
			undoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					undoButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(undoButton, cc.xy(3, 2));

			//---- removeButton ----
			removeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(removeButton, cc.xy(5, 2));

			//---- helpButton ----
			helpButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					helpButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(helpButton, cc.xy(8, 2));
		}
		add(toolbarPanel, cc.xy(2, 2));

		//======== tableScrollPane ========
		{
			tableScrollPane.setViewportView(table);
		}
		add(tableScrollPane, cc.xy(2, 4));
		
		// Texts are set last. The same method runs again on a locale change.
		initComponentsI18n();

	}


	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		//---- saveButton ----
		saveButton.setText(bundle.getString("RadiationSetsView.saveButton.text"));
		//---- undoButton ----
		undoButton.setText(bundle.getString("RadiationSetsView.undoButton.text"));
		//---- removeButton ----
		removeButton.setText(bundle.getString("RadiationSetsView.removeButton.text"));
		//---- helpButton ----
		helpButton.setText(bundle.getString("RadiationSetsView.helpButton.text"));
	}

	// generated GUI objects
	private JPanel toolbarPanel;
	private JButton saveButton;
	private JButton undoButton;
	private JButton removeButton;
	private JButton helpButton;
	private JScrollPane tableScrollPane;
	/**
	 * Reassigned in prepareToDisplay to the subclass that prefills the FROM editor.
	 */
	private CellSpanTable table;
}
