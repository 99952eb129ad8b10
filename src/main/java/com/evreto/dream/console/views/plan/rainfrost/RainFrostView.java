package com.evreto.dream.console.views.plan.rainfrost;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideTabbedPane;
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
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.views.config.ConstantsPanel;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * A view to display and edit Davis rainfrost units.
 * 
 */
public class RainFrostView extends ConsoleView
{
	//
	//// members
	//
    
	/** a logger */
	private Logger log = Logger.getLogger(getClass());
	
	// edited IDD fields set 
	private Set<ImageField> changes;

    /** views within this tab */
    private List<ConsoleView> views = Lists.newArrayList();

    /** the help balloon */
	private HelpBalloon helpBalloon;

	/** CLASSPATH resource path to the HelpBalloon's content */
	private static final String HELP_BALLOON_HTML = "rainfrost.html";

    //
    //// ConsoleView
    //

    /**
     * @see com.evreto.dream.console.ConsoleView#prepareToDisplay()
     */
    @Override
    public void prepareToDisplay()
    {
		// After the first call, a later display only rebuilds the tabs from the current image.
		if (prepared)
	    {
			populate();
	    	return;
	    }
		
		// The buttons and tab pane must exist before the icons, the help balloon and the tab
		// settings below use them.
		initComponents();
		initIcons();

		// init the help balloon
		helpBalloon = new HelpBalloon(helpButton, HELP_BALLOON_HTML);

		// self register
		AnnotationProcessor.process(this);
		
		// reset state
		changes = Sets.newHashSet(); 

		
		tabbedPane.setTabPlacement(SwingConstants.TOP);
		tabbedPane.setTabShape(7);
		tabbedPane.setTabResizeMode(2);
		tabbedPane.setUseDefaultShowIconsOnTab(false);
		tabbedPane.setShowIconsOnTab(true);
		tabbedPane.setBoldActiveTab(true);

		// early populate
		populate();
		
		// ready to have buttons noticed
		AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, 
											Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(), 
											null, 
											true);
		
		// mark as prepared
		prepared = true;
    }
    
    /**
     * @see com.evreto.dream.console.ConsoleView#activate(boolean)
     */
    @Override
    public void activate(boolean activate)
    {
    	// (de)activate the tab models
    	for (ConsoleView view : views)
    	{
    		// Tab models follow this view's lifecycle and receive events only while it is active.
    		view.getModel().activate(activate);
    	}

    	if (activate)
		{
    		AnnotationProcessor.process(this);
		}
		else
		{
			AnnotationProcessor.unprocess(this);
		}
    }
    
	/**
	 * @see com.evreto.dream.console.ConsoleView#isDirty()
	 */
	@Override
    public boolean isDirty()
    {
	    // The view is dirty while at least one edited field has been neither saved nor reverted.
	    return !changes.isEmpty();
    }
	
	/**
	 * @see com.evreto.dream.console.ConsoleView#saveAndYield(com.evreto.dream.console.Perspective, boolean)
	 */
	@Override
    public void saveAndYield(Perspective perspective, boolean save)
    {
		// Without a perspective, nothing is saved or reverted and pending changes stay. The
		// perspective travels as the event source, and the command callbacks navigate to it only
		// after the save or revert is handled.
		if (perspective == null) return;
		
		// save or revert the changes, then navigate to the given perspective
		if (save) saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
		else undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
    }

    /************************************
     * private members
     ************************************/

    /**
     * Populate this view and the underlying console models out of the current {@link DeviceImage}.
     */
    private void populate()
    {
    	// deactivate the models while rebuilding
    	activate(false);

    	// Models were deactivated first, so the old ones stop receiving events before being
    	// dropped. Without an image, this returns with the models still inactive and the old tabs
    	// in place.
    	DeviceImage image = Context.getImage();
    	if (image == null)
    	{
    		AnnotationProcessor.process(this);
    		return;
    	}

    	// clear stale data
		views.clear();
    	// Every populate builds new model instances, and the old tabs and views are discarded.
    	tabbedPane.removeAll();

		// Tab order is rain then frost, so a tab's index depends on which units are enabled.
		if (Helper.isRainEnabled())
		{
			// build rain tab
			ConsoleView view = new ConstantsPanel(new RainModel(), true, false);

			// register tab
			tabbedPane.addTab(i18n.getString("tabs.RAIN"), images.getIcon("/fonts/ion4-md-rainy.16.90.90.90"), view);
			views.add(view);
		}

		if (Helper.isFrostEnabled())
		{
			// build frost tab
			ConsoleView view = new ConstantsPanel(new FrostModel(), true, false);

			// register tab
			tabbedPane.addTab(i18n.getString("tabs.FROST"), images.getIcon("/fonts/fa-snowflake-o.16.90.90.90"), view);
			views.add(view);
		}

		// restore last selected tab
    	int selectedTab = ClientPrefs.getInteger("RainFrostView.selectedTab", 0);
    	// The saved index is used only if it fits the current tab count, which shrinks when a unit
    	// is disabled. Otherwise the pane keeps its default selection.
    	if ((tabbedPane.getTabCount() > selectedTab) && (selectedTab >= 0))
    		tabbedPane.setSelectedIndex(selectedTab);
    	
    	// reactivate the models
    	activate(true);
    }

    //
	//// events
	//
	
    @Override
    @EventTopicSubscriber(topic="CHANGE_LOCALE") 
	public void handleLocaleChange(String topic, Locale locale)
	{
	}
	
	/**
	 * Changes are kept as a set, so editing the same field twice records it once. Both buttons are
	 * enabled from the first change on.
	 */
	@EventTopicSubscriber(topic="RAINFROST_CHANGED")
	public void handleFieldChange(String topic, ImageField field)
	{
		if (field == null) return;
		
		log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
		changes.add(field);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	@EventTopicSubscriber(topic="TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent cevent)
	{
		// Events for other targets are ignored. Any connectivity event for the current target
		// discards pending edits and repopulates.
		if (!cevent.isFor(Context.getCurrentTarget())) return;
		
		clearChanges();
	}
	
	/**
	 * CHANGE_TARGET always clears, and IMAGE_RELOADED clears only when the reloaded image belongs
	 * to the current target.
	 */
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetChange(String topic, ID oid)
	{
		// only clear the changes if this a real target change (rather than a broadcast from some other device)
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(oid)) return;
		
		clearChanges();
	}
	
	/**
	 * This drops the recorded changes without writing to or reading from the device, then rebuilds
	 * the tabs from the cached image.
	 */
	private void clearChanges()
	{
		// clear state
		changes.clear();
		
		// disable buttons
		this.saveButton.setEnabled(false);
		this.undoButton.setEnabled(false);
		
		// populate the view from the cache
		populate();
	}
	
	//
	//// buttons
	//
	
	private void saveButtonActionPerformed(final ActionEvent event)
	{
		// Cleanup happens only in commandHandled, so if that callback does not run, the changes
		// and the enabled buttons remain.
		log.info("saving constants to target");

		// attempt to save cached changes in-place
		new SaveFieldsAction(changes, new CommandListenerAdapter()
										{
											// Navigation follows only when the event came from
											// saveAndYield. A button click has the button as its
											// source, so the view stays.
											@Override
											public void commandHandled()
											{
												// clear cache
												changes.clear();
												
												// repopulate
												populate();
												
												// disable buttons
												saveButton.setEnabled(false);
												undoButton.setEnabled(false);

												log.info("rain and frost parameters saved");
												
												// yield to sender event 
												if (event.getSource() instanceof Perspective)
													Context.getNavigator().navigate((Perspective) event.getSource());
											}
										})
		.execute();
	}

	private void undoButtonActionPerformed(final ActionEvent event)
	{
		// Undo reads the edited fields back from the device instead of restoring local copies, and
		// as with saving, state is cleared only in commandHandled.
		log.info("undoing changes");

		// read from the device to undo changes
		new ReadFieldsAction(changes, new CommandListenerAdapter()
									{
										@Override
										public void commandHandled()
										{
											// clear cache
											changes.clear();
											
											// repopulate
											populate();
											
											// disable buttons
											saveButton.setEnabled(false);
											undoButton.setEnabled(false);

											log.info("changes reverted");
											
											// yield to sender event 
											if (event.getSource() instanceof Perspective)
												Context.getNavigator().navigate((Perspective) event.getSource());
										}
									})
				.execute();
	}

	/**
	 * Each click shows or hides the balloon in turn.
	 */
	private void helpButtonActionPerformed(ActionEvent e) { helpBalloon.toggleDisplay(); }

	/**
	 * Save and undo need disabled icons because they start disabled until a change is recorded.
	 */
	private void initIcons()
	{
		// buttons
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
		helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
		helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
	}
	
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        panel1 = new JPanel();
        saveButton = new JButton();
        undoButton = new JButton();
        helpButton = new JButton();
        tabbedPane = new JideTabbedPane();

        //======== this ========
        CellConstraints cc = new CellConstraints();
        // Outer column 2 grows horizontally, and row 4, the tab pane, takes the extra height.
        setLayout(new FormLayout(
            "$rgap, default:grow, $rgap",
            "$lgap, default, $lgap, fill:default:grow, $rgap"));

        //======== panel1 ========
        {
            // The $glue column pushes the help button to the far right, away from save and undo.
            panel1.setLayout(new FormLayout(
                "default, $lcgap, default, $glue, default",
                "default"));

            //---- saveButton ----
            saveButton.setEnabled(false);
            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saveButtonActionPerformed(e);
                }
            });
            panel1.add(saveButton, cc.xy(1, 1));

            //---- undoButton ----
            undoButton.setEnabled(false);
            undoButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    undoButtonActionPerformed(e);
                }
            });
            panel1.add(undoButton, cc.xy(3, 1));

            //---- helpButton ----
            helpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    helpButtonActionPerformed(e);
                }
            });
            panel1.add(helpButton, cc.xy(5, 1));
        }
        add(panel1, cc.xy(2, 2));

        //======== tabbedPane ========
        {
            tabbedPane.setBoldActiveTab(true);
        }
        add(tabbedPane, cc.xy(2, 4));
        // JFormDesigner - End of component initialization  //GEN-END:initComponents    
    
    	// I18n
    	initComponentsI18n();
    }

    private void initComponentsI18n()
    {
        ResourceBundle bundle = i18n.getBundle();
    	
        // ResourceBundle.getString throws MissingResourceException for an absent key, so all three
        // keys must exist in the bundle.
        saveButton.setText(bundle.getString("RainFrostView.saveButton.text"));
        undoButton.setText(bundle.getString("RainFrostView.undoButton.text"));
        helpButton.setText(bundle.getString("RainFrostView.helpButton.text"));
    }
    
    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel panel1;
    private JButton saveButton;
    private JButton undoButton;
    private JButton helpButton;
    private JideTabbedPane tabbedPane;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
