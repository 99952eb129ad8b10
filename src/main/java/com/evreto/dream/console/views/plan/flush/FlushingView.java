/*
 * Runs the flushing view: a vertical split with a filter-sites table above and a flushing diagram
 * panel below, joined through the sites table model. Each field reported by a "FLUSHING_CHANGED"
 * event is added to a pending set, which marks the view dirty and enables save and undo. Save
 * hands the set to SaveFieldsAction, undo hands it to ReadFieldsAction, and each clears the set
 * once its command reports handled. A target connection event for the current target, a target
 * change, or an image reload of the current target drops the pending set without any command.
 * prepareToDisplay must run before activate or any event handler, because those use the panels and
 * the set it creates.
 */
package com.evreto.dream.console.views.plan.flush;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.swing.JideSplitPane;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.views.status.filters.FilterSitesPanel;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class FlushingView extends ConsoleView {
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Fields edited since the last save, undo or reset; being a hash set, a field reported again
	 * (equal by equals) is held only once.
	 */
	private Set<ImageField> changes;
	private FilterSitesPanel sitesPanel;
	private FlushingVisualizationPanel visulizationPanel;
	private HelpBalloon helpBalloon;

	@Override
	public void prepareToDisplay() {
		// Only the first call builds components, so later displays keep the same panels and any
		// unsaved edits.
		if (prepared) {
			activate(true);
			return;
		}
		
		initComponents();
		initIcons();
		// isDirty, handleFieldChange and resetChanges all read this set, so they rely on this
		// first preparation.
		changes = Sets.newHashSet();
		helpBalloon = new HelpBalloon(helpButton, "flushing.html");
		sitesPanel = new FilterSitesPanel(Context.getCurrentTarget(), null, true);
		visulizationPanel = new FlushingVisualizationPanel();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setInitiallyEven(false);
		splitPane.setProportionalLayout(true);
		splitPane.addPane(sitesPanel);
		splitPane.addPane(visulizationPanel);
		// One divider at 0.5 gives the sites table and the diagram equal shares of the height.
		splitPane.setProportions(new double[] {0.5});
		
		// Linking the table model makes the diagram rebuild whenever the sites table data changes.
		visulizationPanel.setFilterSitesModel(sitesPanel.getModel());

		prepared = true;
		AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(), null, true);
		activate(true);
	}

	@Override
	public void activate(boolean activate) {
		// Event subscriptions exist only while the view is active, so a hidden view ignores
		// change, target and locale events; both child panels are switched in step.
		if (activate)
			AnnotationProcessor.process(this);
		else
			AnnotationProcessor.unprocess(this);
		visulizationPanel.activate(activate);
		sitesPanel.activate(activate);
	}

	@Override
	public void handleNavigationContext(Object context) {
		sitesPanel.handleNavigationContext(context);
	}
	
	@Override
	public boolean isDirty() {
		// Dirty exactly when at least one field edit has not been saved, reverted or reset.
		return !changes.isEmpty();
	}

	@Override
	public void saveAndYield(Perspective perspective, boolean save) {
		// A null perspective means nothing is saved or reverted and no navigation happens.
		if (perspective == null)
			return;
		// The perspective becomes the event source, so the save or undo callback navigates to it
		// only after the command reports handled.
		if (save)
			saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
		else
			undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
	}
	
	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		// Relabels the buttons, then throws away both child panels and builds new ones so their
		// texts follow the new locale; the pending change set is kept.
		initComponentsI18n();
		// The old panels are deactivated first so they stop receiving events before they are
		// dropped.
		visulizationPanel.activate(false);
		sitesPanel.activate(false);
		splitPane.removeAll();
		sitesPanel = new FilterSitesPanel(Context.getCurrentTarget(), null, true);
		visulizationPanel = new FlushingVisualizationPanel();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setInitiallyEven(false);
		splitPane.setProportionalLayout(true);
		splitPane.addPane(sitesPanel);
		splitPane.addPane(visulizationPanel);
		splitPane.setProportions(new double[] {0.5});
		visulizationPanel.setFilterSitesModel(sitesPanel.getModel());
		visulizationPanel.activate(true);
		sitesPanel.activate(true);
	}

	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Connection events for other targets leave pending edits alone.
		if (!event.isFor(Context.getCurrentTarget()))
			return;
		resetChanges();
	}
	
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID id) {
		// ignore image reloaded events that are not for the current target
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id))
			return;
		// "CHANGE_TARGET" always lands here; "IMAGE_RELOADED" does only for the current target.
		resetChanges();
	}
	
	/**
	 * Discards pending edits locally without sending or reading anything, and returns the table
	 * styles, diagram and selection to their unedited state.
	 */
	private void resetChanges() {
		changes.clear();
		sitesPanel.getModel().resetStyles();
		visulizationPanel.reset();
		sitesPanel.getSelectionModel().clearSelection();
		// disable save and undo buttons
		saveButton.setEnabled(false);
		undoButton.setEnabled(false);
	}

	@EventTopicSubscriber(topic = "FLUSHING_CHANGED")
	public void handleFieldChange(String topic, final ImageField field) {
		// A null field is ignored: nothing is logged, recorded or enabled.
		if (field == null)
			return;
		log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
		// add to changes
		changes.add(field);
		// enable save and undo buttons
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}
	
	/**
	 * The live change set is handed to the command and is cleared only in its commandHandled
	 * callback, so while the command has not reported handled the edits stay pending and both
	 * buttons stay enabled.
	 */
	private void saveButtonActionPerformed(final ActionEvent event) {
		log.info("saving constants to target");
		new SaveFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				changes.clear();
				sitesPanel.getModel().resetStyles();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("flushing changes saved");
				// navigate if event was generated on perspective
				if (event.getSource() instanceof Perspective) 
					Context.getNavigator().navigate((Perspective)event.getSource());
			}
		}).execute();
	}
	
	/**
	 * Passes the same pending set to ReadFieldsAction; as with save, the set, the styles and the
	 * buttons are reset only once the command reports handled.
	 */
	private void undoButtonActionPerformed(final ActionEvent event) {
		log.info("undoing changes");
		new ReadFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				changes.clear();
				sitesPanel.getModel().resetStyles();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("changes reverted");
				// navigate if event was generated on perspective
				if (event.getSource() instanceof Perspective) 
					Context.getNavigator().navigate((Perspective)event.getSource());
			}
		}).execute();
	}
	
	private void helpButtonActionPerformed(ActionEvent e) {
		helpBalloon.toggleDisplay();
	}
	
	private void initIcons() {
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		
		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
		
		helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
		helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
	}

	/**
	 * Lays out a toolbar row on top and the split pane in a row that grows to fill the rest of the
	 * view.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponents
		panel10 = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		helpButton = new JButton();
		splitPane = new JideSplitPane();
		tableScrollPane = new JScrollPane();
		table = new CellSpanTable();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"5dlu, default, $rgap, fill:default:grow, 5dlu"));

		// ======== panel10 ========
		{
			// Save and undo sit at the left; the glue column pushes the help button to the right
			// edge.
			panel10.setLayout(new FormLayout(
				"default, $lcgap, default, $glue, default",
				"10px, default"));

			// ---- saveButton ----
			saveButton.setEnabled(false);
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			panel10.add(saveButton, cc.xy(1, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			// ---- undoButton ----
			undoButton.setEnabled(false);
			undoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					undoButtonActionPerformed(e);
				}
			});
			panel10.add(undoButton, cc.xy(3, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			// ---- helpButton ----
			helpButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					helpButtonActionPerformed(e);
				}
			});
			panel10.add(helpButton, cc.xy(5, 2));
		}
		add(panel10, cc.xy(2, 2));

		// ======== splitPane ========
		{
			splitPane.setShowGripper(true);
		}
		add(splitPane, cc.xy(2, 4));

		// ======== tableScrollPane ========
		{
			tableScrollPane.setViewportView(table);
		}
		// //GEN-END:initComponents
		initComponentsI18n();
	}

	/**
	 * Also called on locale change, so all button texts must come from the bundle here.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		saveButton.setText(bundle.getString("FlushingView.saveButton.text"));
		undoButton.setText(bundle.getString("FlushingView.undoButton.text"));
		helpButton.setText(bundle.getString("FlushingView.helpButton.text"));
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JPanel panel10;
	private JButton saveButton;
	private JButton undoButton;
	private JButton helpButton;
	private JideSplitPane splitPane;
	private JScrollPane tableScrollPane;
	private CellSpanTable table;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
