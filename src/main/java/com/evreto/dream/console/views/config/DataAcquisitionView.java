/*
 * Screen for editing data-acquisition rates that hosts a DaqModel inside a ConstantsPanel and
 * keeps the set of fields changed since the last save or undo. Edits arrive as DEALER_DEF_CHANGED
 * events, which fill the set and enable the save and undo buttons. Save hands the set to
 * SaveFieldsAction and undo to ReadFieldsAction, and each clears the set when the action
 * completes. Target changes, image reloads and connectivity events for the current target drop
 * pending changes and reactivate the panel. Components are built on the first prepareToDisplay.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class DataAcquisitionView extends ConsoleView {
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Pending changes, kept as a set so editing the same field twice records it once; null until
	 * prepareToDisplay.
	 */
	private Set<ImageField> changes;
	
	private ConstantsPanel daqPanel;
	

	private JPanel panel1;
	private JButton saveButton;
	private JButton undoButton;
	private JPanel containerPanel;


	public DataAcquisitionView() {
		// Subscriptions are registered at construction, before any component exists, which is why
		// the handlers check prepared.
		AnnotationProcessor.process(this);				
	}

	@Override
	public void activate(boolean activate) {
		daqPanel.activate(activate);
	}
	

	@Override
	public boolean isDirty() {
		return ! changes.isEmpty();
	}
	
	
	
	@Override
	public void saveAndYield(Perspective perspective, boolean save) {
		// A null perspective does nothing. Otherwise the perspective becomes the event source so
		// the completion callbacks can navigate to it after saving or reverting.
		if (perspective == null) return;
		if (save) 
			saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
		else
			undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
	}


	@Override
	public void prepareToDisplay() {
		// Later displays skip building and only reactivate the panel, which keeps the existing
		// change set.
		if (prepared) {
			activate(true);
			return;
		}


		initComponents();
		initIcons();

		model = new DaqModel();
		
		// Sorting stays off so rows keep the grouped order and column spans that DaqModel builds.
		daqPanel = new ConstantsPanel(model, true, true);
		daqPanel.setSortingEnabled(false);
		
		CellConstraints cc = new CellConstraints();
		containerPanel.add(daqPanel, cc.xy(1, 1));
		
		changes = Sets.newHashSet();

		AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, images.getImage("/icons/leak-red.png").getImage(), null, true);

		prepared = true;
		
		activate(true);
	}

	
	@Override @EventTopicSubscriber(topic="CHANGE_LOCALE") 
	public void handleLocaleChange(String topic, Locale locale) {
		// Texts and panel are refreshed only once components exist; reactivating lets the panel
		// pick up strings for the new locale.
		if (!prepared) return;
		initComponentsI18n();
		daqPanel.handleLocaleChange(topic, locale);
		daqPanel.activate(true);
	}

	
	@EventTopicSubscriber(topic="DEALER_DEF_CHANGED")
	public void handleFieldChange(String topic, ImageField field) {
		if (field == null || !prepared) return;
		log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
		// Each reported field is kept for the save or undo action and makes isDirty true.
		changes.add(field);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	
	@EventTopicSubscriber(topic="TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Events for other devices are ignored.
		if (! event.isFor(Context.getCurrentTarget())) return;
		resetChangesAndActivate();
	}


	@EventTopicPatternSubscriber(topicPattern="CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetChange(String topic, ID id) {
		// CHANGE_TARGET always resets and discards the change set; IMAGE_RELOADED resets only for
		// the current target.
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) return;
		resetChangesAndActivate();
	}


	private void resetChangesAndActivate() {
		if (!prepared) return;
		changes.clear();
		saveButton.setEnabled(false);
		undoButton.setEnabled(false);
		daqPanel.activate(true);
	}


	private void saveButtonActionPerformed(final ActionEvent event) {
		log.info("saving constants to target");
		// The set is passed to the action and cleared only in its completion callback, so the view
		// stays dirty until the action reports completion.
		new SaveFieldsAction(changes, new CommandListenerAdapter() { 
			public void commandHandled() { 
				changes.clear(); 
				daqPanel.activate(true); 
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("dealer definitions saved");
				BusEvents.pulse(Topics.DEALER_DEF_SAVED);
				// Navigation happens only when saveAndYield started the save, because button
				// clicks carry the button as source.
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective)event.getSource());
				}
			} 
		} ).execute(); 
	}


	private void undoButtonActionPerformed(final ActionEvent event) {
		log.info("undoing changes");
		// Hands the changed fields to ReadFieldsAction rather than restoring values locally. On
		// completion the set is cleared and the panel reactivated so the table shows the current
		// values.
		new ReadFieldsAction(changes, new CommandListenerAdapter() { 
			public void commandHandled() { 
				changes.clear(); 
				daqPanel.activate(true);
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("changes reverted");
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective)event.getSource());
				}
			} 
		} ).execute(); 
	}

	
	private void initIcons() {
		
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
		
	}


	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		panel1 = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		containerPanel = new JPanel();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"$lgap, default, $lgap, fill:default:grow, $rgap"));

		//======== panel1 ========
		{
			// Save and undo are created disabled below and are enabled only by handleFieldChange.
			panel1.setLayout(new FormLayout(
				"default, $lcgap, default, $glue",
				"default"));

			//---- saveButton ----
			saveButton.setEnabled(false);
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			panel1.add(saveButton, cc.xy(1, 1));

			//---- undoButton ----
			undoButton.setEnabled(false);
			undoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					undoButtonActionPerformed(e);
				}
			});
			panel1.add(undoButton, cc.xy(3, 1));
		}
		add(panel1, cc.xy(2, 2));

		//======== containerPanel ========
		{
			containerPanel.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));
		}
		add(containerPanel, cc.xy(2, 4));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	
		initComponentsI18n();
	}
	

	/**
	 * Called from initComponents and again from handleLocaleChange, so the button texts follow
	 * locale changes.
	 */
	private void initComponentsI18n() {
		// JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initI18n
		ResourceBundle bundle = i18n.getBundle();
		saveButton.setText(bundle.getString("DataAcquisitionView.saveButton.text"));
		undoButton.setText(bundle.getString("DataAcquisitionView.undoButton.text"));
		// JFormDesigner - End of component i18n initialization  //GEN-END:initI18n
	}


}
