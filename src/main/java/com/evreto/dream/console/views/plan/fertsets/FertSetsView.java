/*
 * Shows the fertilizer sites of the current target in a list and the selected site's sets in a
 * span table, keeping track of edited fields until they are saved to the target or reverted.
 * Selecting a site builds a new FertSetsModel; edits there are tied to the FSET_CHANGED topic,
 * whose fields handleFieldChange collects into changes while enabling the save and undo buttons.
 * Save runs SaveFieldsAction and undo runs ReadFieldsAction over the collected fields; when done,
 * both clear changes, rebuild the table and, if a perspective switch asked for them, go on to that
 * perspective. prepareToDisplay builds the components once, and bus subscriptions exist only while
 * the view is active.
 */
package com.evreto.dream.console.views.plan.fertsets;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class FertSetsView  extends ConsoleView {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Fields edited since the last load, save or undo; a non-empty set marks the view dirty, is
	 * handed to the save and read actions, and is passed to each new model to bold those cells.
	 */
	private Set<ImageField> changes;
	/**
	 * Target whose sites are listed, captured on each populate.
	 */
	private ID deviceID;

	private FertSetsModel setsModel;
	/**
	 * Replaced on every populate rather than cleared.
	 */
	private DefaultComboBoxModel sitesModel;
	
    private HelpBalloon helpBalloon;
    
	
//======================================================================================================================
// Lifecycle
//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void prepareToDisplay() {

    	// Later calls skip building and only reactivate, which repopulates and resubscribes.
    	if(prepared) {
			activate(true);
			return;
		}
        
        initComponents();
        initIcons();

        helpBalloon = new HelpBalloon(helpButton, "fertsets.html");
        changes = Sets.newHashSet();
        
    	list.setCellRenderer(new ObjectListRenderer(2, true));
        
        table.getTableHeader().setReorderingAllowed(false);
    	table.setColumnSelectionAllowed(false);
    	table.setRowSelectionAllowed(true);
    	table.setNonContiguousCellSelection(false);
    	table.setRowHeight(table.getFont().getSize() * 2);
        // Editing starts on a double click, or on Enter through the key binding below.
        table.setClickCountToStart(2);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
        // Swing's table ends an edit in progress when focus leaves it, so a typed value isn't left
        // open when a button is clicked.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    	table.getTableHeader().setReorderingAllowed(false);
        
        // Built for its effect on the table; the instance is not kept.
        new TableClipboard(table);
        
        // Set before activation so any later call takes the early reactivate path.
        prepared = true;

        AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(), null, true);

        activate(true);
    }

    /**
     * Must follow table.setModel, which recreates the columns; it packs them, selects the first
     * row and pins column 0 to 50 pixels.
     */
    private void packColumns() {
    	Tables.packTable(table, 2);
    	table.getSelectionModel().setSelectionInterval(0, 0);
        TableColumnModel columnsModel = table.getColumnModel();
        columnsModel.getColumn(0).setMaxWidth(50);
        columnsModel.getColumn(0).setMinWidth(50);
   }

    @Override
    public void activate(boolean activate) {
    	
    	// Registering the annotated handlers and repopulating go together; repopulating drops any
    	// unsaved changes.
    	if(activate) {
    		AnnotationProcessor.process(this);
    		populuate();
    	} else {
    		AnnotationProcessor.unprocess(this);
    	}
    }
    
    @Override
    public boolean isDirty() {
        return !changes.isEmpty();
    }

    @Override
    public void saveAndYield(Perspective perspective, boolean save) {
        // The perspective becomes the event source so the completion callbacks can navigate to it;
        // a null perspective leaves the view as it is.
        if(perspective == null) {
            return;
        }
        if(save) {
            saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
        } else {
            undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
        }
    }
    
    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {
        // Clearing first makes selecting index 0 a real change even if it was already selected, so
        // the table is rebuilt and picks up the new header texts.
        initComponentsI18n();
        list.updateUI();
        list.clearSelection();
        list.setSelectedIndex(0);
    }
    
    @EventTopicSubscriber(topic = "TARGET_CONNECTION")
    public void handleConnectivityEvent(String topic, ConnectivityEvent event) {

        // Connectivity events for other targets are ignored.
        if(!event.isFor(Context.getCurrentTarget())) {
            return;
        }

        populuate();
        
    }

    @EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
    public void handleTargetSelection(String topic, ID id) {
    	
     	// A target change always repopulates, an image reload only when it is for the current
     	// target.
     	if("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) {
     		return;
     	}
    	populuate();
    }
    
    
	private void populuate() {
		
        // Pending edits are discarded here, even when no target is selected.
        changes.clear();
		
    	deviceID = Context.getCurrentTarget();
    	if(deviceID == null) {
    		return;
    	}

    	sitesModel = new DefaultComboBoxModel();
    	List<FertSite> sites = Helper.getFertSites(deviceID);
    	for(FertSite site : sites) {
    		sitesModel.addElement(site);
    	}

		// Setting the model clears the list selection, so selecting index 0 raises a selection
		// event that rebuilds the table; with no sites nothing gets selected and the table keeps
		// its old model.
		list.setModel(sitesModel);
    	list.setSelectedIndex(0);

		// Freshly read data has nothing to save or undo.
		saveButton.setEnabled(false);
		undoButton.setEnabled(false);
        
	}

	@EventTopicSubscriber(topic = "FSET_CHANGED")
    public void handleFieldChange(String topic, ImageField field) {
        // Fields arrive through the bus; a set stores each edited field once, however often it is
        // edited.
        if(field == null) {
            return;
        }
        log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
        changes.add(field);
        saveButton.setEnabled(true);
        undoButton.setEnabled(true);
    }

    private void saveButtonActionPerformed(final ActionEvent event) {
        log.info("saving constants to target");
        // On completion the table is rebuilt from the saved data, so bold markers clear; button
        // clicks have the button as source, so only saveAndYield causes navigation.
        new SaveFieldsAction(changes, new CommandListenerAdapter() {
            @Override
            public void commandHandled() {
                changes.clear();
				handleSiteSelection();
                saveButton.setEnabled(false);
                undoButton.setEnabled(false);
                log.info("fertilizer sets saved");
                if(event.getSource() instanceof Perspective) {
                    Context.getNavigator().navigate(((Perspective) event.getSource()));
                }
            }
        }).execute();
    }

    private void undoButtonActionPerformed(final ActionEvent event) {
        log.info("undoing changes");
        // Reads the changed fields back from the target, then resets the view the same way as a
        // save.
        new ReadFieldsAction(changes, new CommandListenerAdapter() {
            @Override
            public void commandHandled() {
                changes.clear();
				handleSiteSelection();
                saveButton.setEnabled(false);
                undoButton.setEnabled(false);
                log.info("changes reverted");
                if(event.getSource() instanceof Perspective) {
                    Context.getNavigator().navigate(((Perspective) event.getSource()));
                }
            }
        }).execute();
    }

    private void listValueChanged(ListSelectionEvent e) {
        // Adjusting events are skipped so the model is built once per selection.
        if(e.getValueIsAdjusting()) {
            return;
        }
        handleSiteSelection();
    }

	private void handleSiteSelection() {
		FertSite site = (FertSite)list.getSelectedValue();
		if(site == null) {
    		return;
    	}
		BusEvents.pulse(site);
    	// A new model is built on every selection; setChanges carries bold markers over for edits
    	// still pending, so switching sites and back keeps them.
    	setsModel = new FertSetsModel(site);
        setsModel.setChanges(changes);
		table.setModel(setsModel);
		packColumns();
	}

    private void helpButtonActionPerformed(ActionEvent e) {
        helpBalloon.toggleDisplay();
    }

	/**
	 * Shows the site name, or its localized location when the name is blank, centred.
	 */
	class FertSiteListRenderer extends DefaultListCellRenderer {
		
		public FertSiteListRenderer() { }

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
		{
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);

			String name = ((FertSite)value).getName();
			label.setText(StringUtils.isNotBlank(name) ? name : i18n.getLocation((FertSite)value));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setHorizontalTextPosition(SwingConstants.CENTER); 
			return label;
		}

	}

	/**
	 * Icon keys combine a font glyph, size 16 and one grey colour, used for both the normal and
	 * disabled variants.
	 */
	private void initIcons() {

		String fgColor = "90.90.90";

		saveButton.setIcon(images.getIcon("/fonts/fa-save.16." + fgColor));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16." + fgColor));

		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16." + fgColor));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16." + fgColor));

		helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16." + fgColor));
		helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16." + fgColor));
	}
	
//======================================================================================================================
// IDT Generated
//----------------------------------------------------------------------------------------------------------------------

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		panel10 = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		helpButton = new JButton();
		panel1 = new JPanel();
		scrollPane2 = new JScrollPane();
		list = new JList<>();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"5dlu, default, $rgap, fill:default:grow, 5dlu"));

		//======== panel10 ========
		{
			panel10.setLayout(new FormLayout(
				"default, $lcgap, default, $glue, default",
				"10px, default"));

			//---- saveButton ----
			saveButton.setEnabled(false);
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			panel10.add(saveButton, cc.xy(1, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- undoButton ----
			undoButton.setEnabled(false);
			undoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					undoButtonActionPerformed(e);
				}
			});
			panel10.add(undoButton, cc.xy(3, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- helpButton ----
			helpButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					helpButtonActionPerformed(e);
				}
			});
			panel10.add(helpButton, cc.xy(5, 2));
		}
		add(panel10, cc.xy(2, 2));

		//======== panel1 ========
		{
			panel1.setLayout(new FormLayout(
				"[100px,pref], $lcgap, 600px:grow",
				"fill:default:grow"));

			//======== scrollPane2 ========
			{

				//---- list ----
				list.setBorder(new EmptyBorder(5, 10, 5, 5));
				list.addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						listValueChanged(e);
					}
				});
				scrollPane2.setViewportView(list);
			}
			panel1.add(scrollPane2, cc.xy(1, 1));

			//======== scrollPane1 ========
			{

				//---- table ----
				scrollPane1.setViewportView(table);
			}
			panel1.add(scrollPane1, cc.xy(3, 1));
		}
		add(panel1, cc.xy(2, 4));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
        
		initComponentsI18n();
    }

	/**
	 * Runs at build time and again on a locale change to reload the button texts.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		// JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initComponentsI18n
		saveButton.setText(bundle.getString("FertSetsView.saveButton.text"));
		undoButton.setText(bundle.getString("FertSetsView.undoButton.text"));
		helpButton.setText(bundle.getString("FertSetsView.helpButton.text"));
		// JFormDesigner - End of component i18n initialization  //GEN-END:initComponentsI18n
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel panel10;
	private JButton saveButton;
	private JButton undoButton;
	private JButton helpButton;
	private JPanel panel1;
	private JScrollPane scrollPane2;
	private JList list;
	private JScrollPane scrollPane1;
	private CellSpanTable table;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

}
