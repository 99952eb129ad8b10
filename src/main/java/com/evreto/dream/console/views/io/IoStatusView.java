/*
 * Shows one collapsible pane per online selectable target, each holding an IoMapPane table, inside
 * a scrolling CollapsiblePanes container with a toolbar above it. prepareToDisplay builds the
 * Swing components once and then calls populate. populate deactivates and then reactivates the
 * view, and activation subscribes the annotated handlers to the event bus, rebuilds every pane and
 * activates it. Target, image, connection and project events cause the same rebuild, while a
 * locale event only re-reads the toolbar texts.
 */
package com.evreto.dream.console.views.io;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * 
 * The IO Status view.
 * 
 */
public class IoStatusView extends ConsoleView
{
    /** Flag designating the view is active. */
    private boolean active;

    /** The IO Map panes. */
    private Set<IoMapPane> iopanes = new HashSet<IoMapPane>();

    /** The help popup. */
    private HelpBalloon helpBalloon;

    /** Localizer. */
    private Localizer i18n = Context.getLocalizer();

    /**
     * Builds nothing, since all components are created on the first prepareToDisplay call; fields
     * such as container stay null until then.
     */
    public IoStatusView()
    {
    }

    /*****************************************************************************
     * ConsoleView implementation
     **/

    /**
     * @see com.evreto.dream.console.ConsoleView#prepareToDisplay()
     */
    @Override
    public void prepareToDisplay() {
        // After the first call the components already exist, so the view is only switched back on;
        // activate(true) returns at once if the view is already active.
        if (prepared) {
            activate(true);
            return;
        }
        // initComponents must run first because the help balloon is attached to legendButton and
        // the styling below uses container, and both are created there.
        initComponents();
        initIcons();
        helpBalloon = new HelpBalloon(legendButton, "io.html"); 

        container.setGap(1);
        container.setBackground(Color.WHITE);
        container.setBorder(BorderFactory.createEmptyBorder());

        // prepared is set before populate so that namesCheckBox changes trigger a rebuild from now
        // on; populate then subscribes the view and builds the panes.
        prepared = true;
        populate();
    }

    /**
     * @see com.evreto.dream.console.ConsoleView#activate(boolean)
     */
    @Override
    public void activate(boolean activate)
    {
        // A repeated call with the same state is ignored, so subscribers are not registered twice
        // and the panes are not rebuilt without need.
        if (active == activate) {
            return;
        }

        if (activate) {
            // Registers the annotated handlers with the event bus, so target, project and locale
            // events reach the view only while it is active.
            AnnotationProcessor.process(this);
            // Panes are rebuilt before the loop below, so the loop activates the newly created
            // panes.
            rebuildPanes();
        } else {
            // Deactivation removes the subscriptions but leaves the current panes in the
            // container; the loop below only deactivates them.
            AnnotationProcessor.unprocess(this);
        }

        for (IoMapPane iopane : iopanes) {
            iopane.activate(activate);
        }

        active = activate;
    }

    /**
     * Handle target changes.
     * 
     * @param topic
     *            The topic to listen to.
     * @param object
     *            The event published.
     */
    @EventTopicPatternSubscriber(topicPattern = "ADD_TARGET|REMOVE_TARGET|IMAGE_RELOADED|TARGET_CONNECTION")
    public void handleTargetChanges(String topic, Object object)
    {
        // Any of the four topics matching the pattern leads to a full rebuild, because the set of
        // online targets or their images may have changed.
        populate();
    }

    /**
     * Handle locale change.
     * 
     * @param topic
     *            The topic to listen to.
     * @param locale
     *            The new locale.
     */
    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale)
    {
        // Only the toolbar texts are re-read from the bundle; the panes are left as they are.
        initComponentsI18n();
    }

    /**
     * Handle context project change.
     * 
     * @param topic
     *            The topic to listen to.
     * @param object
     *            The event published.
     */
    @EventTopicSubscriber(topic = "CHANGE_CONTEXT_PROJECTS")
    public void handleContexProjectChange(String topic, Object object)
    {
        populate();
    }

    /*****************************************************************************
     * Private Methods
     **/

    /**
     * Populate the status view.
     */
    private void populate()
    {
        // Deactivating first makes activate(true) do its work, because on an already active view
        // it would return without rebuilding. On an inactive view the first call does nothing and
        // the second one subscribes and rebuilds.
        activate(false);
        activate(true);
    }

    /**
     * Rebuild the container and panes.
     */
    private void rebuildPanes() {

        // Old panes are removed from both the container and iopanes, so the later pack and
        // activate loops reach only the panes from this rebuild.
        container.removeAll();
        iopanes.clear();
        for (ID id : Context.getApplication().getUserContext()
                .getSelectableTargetsIds()) {
            // Only targets that Helper.isTargetOnline reports as online get a pane; with none
            // online the container holds just the expansion.
            if (Helper.isTargetOnline(id)) {
                container.add(createTaskPane(id));
            }
        }
        // The expansion is added after the last pane, so it sits below all of them.
        container.addExpansion();
        // Applies the current pack toggle state to the new tables; the event argument is not read,
        // so null is accepted.
        packToggleActionPerformed(null);

        // validate and repaint are needed because children were removed and added while the view
        // may already be on screen.
        validate();
        repaint();
    }

    /**
     * Create a task pane collapsible for a device.
     * 
     * @param deviceID
     *            The device ID.
     * 
     * @return The collapsible pane.
     */
    private CollapsiblePane createTaskPane(ID deviceID)
    {
        String name = Context.getImage(deviceID).getName();
        CollapsiblePane collapsible = new CollapsiblePane(name);
        collapsible.setStyle(3);

        // The names check box state is read only here, when the model is created, which is why
        // changing it rebuilds every pane.
        IoMapPane iomapPane = new IoMapPane(new IoMapModel(deviceID,
                namesCheckBox.isSelected(), false));
        // Registering the pane in iopanes lets activate and the pack toggle reach it later.
        iopanes.add(iomapPane);

        JPanel panel = JideSwingUtilities.createTopPanel(iomapPane);
        collapsible.setContentPane(panel);

        return collapsible;
    }

    /**
     * Expand button action performed.
     */
    private void expandButtonActionPerformed(ActionEvent e) {
        collapse(false);
    }

    /**
     * Collapse button action performed.
     */
    private void collapseButtonActionPerformed(ActionEvent e) {
        collapse(true);
    }

    /**
     * Collapse or expand the panes.
     * 
     * @param collapse
     *            <code>true</code> - collapse, <code>false</code> - expand.
     */
    private void collapse(boolean collapse)
    {
        try {
            Component[] components = container.getComponents();
            for (Component component : components) {
                // The type check skips the expansion and any other child that is not a collapsible
                // pane.
                if (component instanceof CollapsiblePane) {
                    ((CollapsiblePane) component).setCollapsed(collapse);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pack toggle button action performed.
     */
    private void packToggleActionPerformed(ActionEvent e) {
        for (IoMapPane pane : iopanes) {
            // When selected, the columns are stretched to fill the table width; when unselected,
            // auto-resize is off and the columns keep the widths set by packAll.
            if (packToggle.isSelected()) {
                pane.getMainTable().setAutoResizeMode(
                        JTable.AUTO_RESIZE_ALL_COLUMNS);
            } else {
                pane.getMainTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            }
            pane.packAll();
        }
    }

    /**
     * Legend button action performed.
     */
    private void legendButtonActionPerformed(ActionEvent e) {
        helpBalloon.toggleDisplay();
    }

    /**
     * Display names check box action performed.
     */
    private void namesCheckBoxActionPerformed(ActionEvent e) {
        // Before prepareToDisplay completes there are no panes to rebuild, so the change is
        // ignored.
        if (prepared) {
            populate();
        }
    }

    /**
     * Initialize the view's buttons' icons
     */
    private void initIcons()
    {
        expandButton.setIcon(images.getIcon("/fonts/fa-plus-square-o.16.90.90.90"));
        collapseButton.setIcon(images.getIcon("/fonts/fa-minus-square-o.16.90.90.90"));
        packToggle.setIcon(images.getIcon("/fonts/fa-arrows-h.16.90.90.90"));
        legendButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
    }

    /*****************************************************************************
     * Components Initialization
     **/

    /**
     * Initialize components.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY
        // //GEN-BEGIN:initComponents
        panel1 = new JPanel();
        expandButton = new JButton();
        collapseButton = new JButton();
        packToggle = new JToggleButton();
        namesCheckBox = new JCheckBox();
        legendButton = new JButton();
        scrollPane1 = new JScrollPane();
        container = new CollapsiblePanes();
        CellConstraints cc = new CellConstraints();

        // ======== this ========
        setLayout(new FormLayout("5dlu, default:grow, 5dlu", "5dlu, top:default, $lgap, fill:default:grow, 5dlu"));

        // ======== panel1 ========
        {
            // "2*(28px, $lcgap)" expands to four columns, so the toolbar has ten: expand at 1,
            // collapse at 3, pack toggle at 5 and names check box at 7, then a glue column at 8
            // that pushes the legend button in column 10 to the right edge.
            panel1.setLayout(new FormLayout("2*(28px, $lcgap), default, $lcgap, default, $glue, $lcgap, default",
                    "default"));

            // ---- expandButton ----
            expandButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    expandButtonActionPerformed(e);
                }
            });
            panel1.add(expandButton, cc.xy(1, 1));

            // ---- collapseButton ----
            collapseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    collapseButtonActionPerformed(e);
                }
            });
            panel1.add(collapseButton, cc.xy(3, 1));

            // ---- packToggle ----
            packToggle.setName("packToggle");
            packToggle.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    packToggleActionPerformed(e);
                }
            });
            panel1.add(packToggle, cc.xy(5, 1));

            // ---- namesCheckBox ----
            namesCheckBox.setName("namesCheckBox");
            namesCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    namesCheckBoxActionPerformed(e);
                }
            });
            panel1.add(namesCheckBox, cc.xy(7, 1));

            // ---- legendButton ----
            legendButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    legendButtonActionPerformed(e);
                }
            });
            panel1.add(legendButton, cc.xy(10, 1));
        }
        // In the outer layout, row 2 holds the toolbar and row 4, declared fill:default:grow,
        // takes the remaining height; column 2 lies between two 5dlu margins and grows with the
        // view.
        add(panel1, cc.xy(2, 2));

        // ======== scrollPane1 ========
        {
            scrollPane1.setViewportView(container);
        }
        add(scrollPane1, cc.xy(2, 4));

        // Texts are set last, once every component exists, and the same method applies them again
        // on a locale change.
        initComponentsI18n();
        // JFormDesigner - End of component initialization
        // //GEN-END:initComponents
    }

    /**
     * Initialize components I18n.
     */
    private void initComponentsI18n() {
        // ResourceBundle.getString throws MissingResourceException when a key is absent, so all
        // five keys must exist in every bundle used.
        ResourceBundle bundle = i18n.getBundle();
        expandButton.setToolTipText(bundle.getString("IoStatusView.expandButton.toolTipText"));
        collapseButton.setToolTipText(bundle.getString("IoStatusView.collapseButton.toolTipText"));
        packToggle.setText(bundle.getString("IoStatusView.packToggle.text"));
        namesCheckBox.setText(bundle.getString("IoStatusView.namesCheckBox.text"));
        legendButton.setText(bundle.getString("IoStatusView.legendButton.text"));
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY
    // //GEN-BEGIN:variables
    private JPanel panel1;
    private JButton expandButton;
    private JButton collapseButton;
    private JToggleButton packToggle;
    private JCheckBox namesCheckBox;
    private JButton legendButton;
    private JScrollPane scrollPane1;
    /**
     * Holds one CollapsiblePane per online target plus the trailing expansion, and rebuildPanes
     * replaces them all.
     */
    private CollapsiblePanes container;
    // JFormDesigner - End of variables declaration //GEN-END:variables
}
