/*
 * Builds a console view for editing a per-target library of programs: a toolbar of action buttons
 * above a split pane holding a list panel and an editor panel. All library state lives in a
 * ProglibManager taken from the context. Each toolbar handler calls one manager operation, asks
 * the list panel to force a selection when the list may have changed, and then refreshes button
 * enablement from the manager's can-methods. prepareToDisplay must run before activate, because it
 * creates the manager reference and both panels that activate uses. Event-bus handlers for locale
 * change, library update and selection are subscribed only while the view is active.
 */
package com.evreto.dream.console.views.plan.proglib;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideSplitPane;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.OptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * The toolbar buttons act on the manager's current program, which the list panel sets by
 * publishing a selection event.
 */
public class ProglibView extends ConsoleView {
    /**
     * Created once in prepareToDisplay and re-added to the split pane whenever the layout changes.
     */
    private LibraryEditorPanel bottomPanel;
    private LibraryListPanel topPanel;
    private ProglibManager programManager;

    @Override
    public void prepareToDisplay() {
        // On later displays the components already exist, so the view is only reactivated instead
        // of being rebuilt.
        if (prepared) {
            activate(true);
            return;
        }

        // Components must exist before icons are set and before the split pane or buttons are
        // touched below.
        initComponents();
        initIcons();

        // The manager is fetched and pointed at the current target before the button states are
        // computed, since updateButtonStates queries it.
        programManager = Context.getBean(ProglibManager.class);
        programManager.prepareFor(Context.getCurrentTarget());
        bottomPanel = new LibraryEditorPanel();
        topPanel = new LibraryListPanel();
        splitPane.setOrientation(JideSplitPane.VERTICAL_SPLIT);
        splitPane.setInitiallyEven(false);
        splitPane.setProportionalLayout(true);
        // Applies the list-above-editor layout directly; the handler ignores its event, so null is
        // fine. setSelected then marks the matching toggle without firing its action listener.
        layout1ActionPerformed(null);
        layout1.setSelected(true);
        updateButtonStates();
        // Besides propagating the active state, this subscribes the annotated event handlers.
        activate(true);

        // Set only after the full first-time setup, so a failure above leaves the view to be
        // rebuilt on the next display.
        prepared = true;
    }

    @Override
    public void activate(boolean activate) {
        // Manager and panels come from prepareToDisplay, so this must not run before it.
        programManager.activate(activate);
        topPanel.activate(activate);
        bottomPanel.activate(activate);
        updateButtonStates();

        // Subscribing only while active keeps a hidden view from reacting to library and locale
        // events.
        if (activate) {
            AnnotationProcessor.process(this);
        } else {
            AnnotationProcessor.unprocess(this);
        }
    }

    @Override
    public boolean isDirty() {
        // Dirty exactly when the manager would allow a save.
        return programManager.canSave();
    }

    @Override
    public void saveAndYield(Perspective perspective, boolean save) {
        // With no perspective to move to, nothing is saved or discarded.
        if (perspective == null) {
            return;
        }

        if (save) {
            // The perspective is sent as the event source so the save or undo handler navigates to
            // it when done; a failed save leaves the view in place.
            saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
        } else {
            undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
        }
    }

    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {
        // Reapplies button texts and tooltips only; icons and the current layout are unchanged.
        initComponentsI18n();
    }

    @EventTopicSubscriber(topic = "LIBRARY_VIEW_UPDATE")
    public void handleViewUpdate(String topic, Program program) {
        updateButtonStates();
    }

    @EventTopicSubscriber(topic = "LIBRARY_SELECTED")
    public void handleSelection(String topic, Program program) {
        // The list panel's selection becomes the manager's current program before the buttons are
        // re-evaluated.
        programManager.setCurrentProgram(program);
        updateButtonStates();
    }

    // actions

    private void newButtonActionPerformed(ActionEvent e) {
        programManager.add();
        // The list has changed, so the list panel is asked to force a selection.
        topPanel.forceSelection();
        updateButtonStates();
    }

    private void updateButtonStates() {
        // Each button's enabled flag mirrors one manager predicate; the upload button follows
        // canExport.
        saveButton.setEnabled(programManager.canSave());
        undoButton.setEnabled(programManager.canUndo());
        duplicateButton.setEnabled(programManager.canDuplicate());
        removeButton.setEnabled(programManager.canRemove());
        clearButton.setEnabled(programManager.canClear());
        uploadButton.setEnabled(programManager.canExport());
        newButton.setEnabled(programManager.canCreate());
    }

    private void duplicateButtonActionPerformed(ActionEvent e) {
        String name = programManager.getProgramName();
        // The default offered is the current name with a suffix, e.g. "Zone A" becomes "Zone A
        // (copy)". Cancelling returns null and aborts; an empty answer is passed on to the manager
        // as it is.
        String response = OptionPane.showInputDialog(duplicateButton, "Program name:", name + " (copy)");
        if (response == null) {
            return;
        }

        programManager.duplicate(response);
        topPanel.forceSelection();
        updateButtonStates();
    }

    private void removeButtonActionPerformed(ActionEvent e) {
        // Removal needs confirmation; declining leaves the library and the buttons unchanged.
        if (!Dialogs.confirm(removeButton, "This will remove selected program from your library")) {
            return;
        }

        programManager.remove();
        topPanel.forceSelection();
        updateButtonStates();
    }

    private void clearButtonActionPerformed(ActionEvent e) {
        if (!Dialogs.confirm(clearButton, "This will remove all programs from your library")) {
            return;
        }

        programManager.clear();
        topPanel.forceSelection();
        updateButtonStates();
    }

    private void uploadButtonActionPerformed(ActionEvent e) {
        // Export needs confirmation; after exporting, a second prompt offers to switch to the
        // irrigation perspective.
        if (!Dialogs.confirm2(uploadButton, "This will copy the program to your planning list")) {
            return;
        }
        programManager.export();
        updateButtonStates();

        if (Dialogs.confirm2(uploadButton, "Would you like to go to planning list now?")) {
            Context.getNavigator().navigate(Perspective.IRRIGATION);
        }
    }

    private void saveButtonActionPerformed(ActionEvent e) {
        // When the save reports failure, there is no navigation and the button states are left as
        // they were.
        if (!programManager.save()) {
            return;
        }

        // The source is a Perspective only when called from saveAndYield; clicks carry the button
        // as source.
        if (e.getSource() instanceof Perspective) {
            Context.getNavigator().navigate((Perspective) e.getSource());
        }
        updateButtonStates();
    }

    private void undoButtonActionPerformed(ActionEvent e) {
        // Both buttons are disabled directly rather than by asking the manager; the other buttons
        // keep their current state.
        programManager.undo();
        undoButton.setEnabled(false);
        saveButton.setEnabled(false);
        if (e.getSource() instanceof Perspective) {
            Context.getNavigator().navigate((Perspective) e.getSource());
        }
    }

    private void layout1ActionPerformed(ActionEvent e) {
        // Clearing first keeps the panels from being added twice. One proportion for two panes
        // sets the single divider, giving the list about 20% of the height.
        splitPane.removeAll();
        splitPane.addPane(topPanel);
        splitPane.addPane(bottomPanel);
        splitPane.setProportions(new double[]{0.2});
    }

    private void layout2ActionPerformed(ActionEvent e) {
        // A single pane needs no divider, hence the empty proportions array.
        splitPane.removeAll();
        splitPane.addPane(topPanel);
        splitPane.setProportions(new double[]{});
    }

    private void layout3ActionPerformed(ActionEvent e) {
        splitPane.removeAll();
        splitPane.addPane(bottomPanel);
        splitPane.setProportions(new double[]{});
    }

    private void namesCheckBoxActionPerformed(ActionEvent e) {
        bottomPanel.setShowNames(namesCheckBox.isSelected());
    }

    private void initIcons() {
        // Each button gets a normal and a disabled icon from the same resource key.
        newButton.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
        newButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-plus.16.90.90.90"));
        duplicateButton.setIcon(images.getIcon("/fonts/fa-clone.16.90.90.90"));
        duplicateButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-clone.16.90.90.90"));
        removeButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
        removeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));
        clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
        clearButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));
        uploadButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
        uploadButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-external-link.16.90.90.90"));
        saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
        saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
        undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
        undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
    }

    // @formatter:off
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        panel1 = new JPanel();
        newButton = new JButton();
        duplicateButton = new JButton();
        removeButton = new JButton();
        clearButton = new JButton();
        uploadButton = new JButton();
        saveButton = new JButton();
        undoButton = new JButton();
        namesCheckBox = new JCheckBox();
        layout1 = new JToggleButton();
        layout2 = new JToggleButton();
        layout3 = new JToggleButton();
        splitPane = new JideSplitPane();

        //======== this ========
        CellConstraints cc = new CellConstraints();
        // Columns are 5dlu margins around a growing centre; rows are a top margin, the toolbar, a
        // gap, the growing split pane and a bottom margin.
        setLayout(new FormLayout(
            "5dlu, default:grow, 5dlu",
            "5dlu, top:default, $lgap, fill:default:grow, 5dlu"));

        //======== panel1 ========
        {
            // Column indexes used below: 1-4 are the 28px new, duplicate, remove and clear
            // buttons; 5-8 alternate gap and default, holding upload at 6 and save at 8; undo sits
            // at 9, the check box at 11, and the glue at 12 pushes the three layout toggles to
            // 13-15.
            panel1.setLayout(new FormLayout(
                "4*(28px), 2*($lcgap, default), default, $lcgap, default, $glue, 3*(28px)",
                "fill:default"));

            //---- newButton ----
            newButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    newButtonActionPerformed(e);
                }
            });
            panel1.add(newButton, cc.xy(1, 1));

            //---- duplicateButton ----
            duplicateButton.setEnabled(false);
            duplicateButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    duplicateButtonActionPerformed(e);
                }
            });
            panel1.add(duplicateButton, cc.xy(2, 1));

            //---- removeButton ----
            removeButton.setEnabled(false);
            removeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    removeButtonActionPerformed(e);
                }
            });
            panel1.add(removeButton, cc.xy(3, 1));

            //---- clearButton ----
            clearButton.setEnabled(false);
            clearButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    clearButtonActionPerformed(e);
                }
            });
            panel1.add(clearButton, cc.xy(4, 1));

            //---- uploadButton ----
            uploadButton.setEnabled(false);
            uploadButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    uploadButtonActionPerformed(e);
                }
            });
            panel1.add(uploadButton, cc.xy(6, 1));

            //---- saveButton ----
            saveButton.setEnabled(false);
            saveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    saveButtonActionPerformed(e);
                }
            });
            panel1.add(saveButton, cc.xy(8, 1));

            //---- undoButton ----
            undoButton.setEnabled(false);
            undoButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    undoButtonActionPerformed(e);
                }
            });
            panel1.add(undoButton, cc.xy(9, 1));

            //---- namesCheckBox ----
            namesCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    namesCheckBoxActionPerformed(e);
                }
            });
            panel1.add(namesCheckBox, cc.xy(11, 1));

            //---- layout1 ----
            layout1.setIcon(new ImageIcon(getClass().getResource("/icons/layout10.png")));
            layout1.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    layout1ActionPerformed(e);
                }
            });
            panel1.add(layout1, cc.xy(13, 1));

            //---- layout2 ----
            layout2.setIcon(new ImageIcon(getClass().getResource("/icons/layout11.png")));
            layout2.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    layout2ActionPerformed(e);
                }
            });
            panel1.add(layout2, cc.xy(14, 1));

            //---- layout3 ----
            layout3.setIcon(new ImageIcon(getClass().getResource("/icons/layout12.png")));
            layout3.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    layout3ActionPerformed(e);
                }
            });
            panel1.add(layout3, cc.xy(15, 1));
        }
        // Toolbar goes in row 2, above the split pane in row 4.
        add(panel1, cc.xy(2, 2));

        //======== splitPane ========
        {
            splitPane.setShowGripper(true);
        }
        add(splitPane, cc.xy(2, 4));

        // ---- layoutGroup ----
        ButtonGroup layoutGroup = new ButtonGroup();
        // The group keeps at most one layout toggle selected at a time.
        layoutGroup.add(layout1);
        layoutGroup.add(layout2);
        layoutGroup.add(layout3);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents

        initComponentsI18n();
    }

    /**
     * Runs at build time and again on each locale change; the bundle is fetched on every call
     * rather than kept in a field.
     */
    private void initComponentsI18n() {
        // JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initI18n

        ResourceBundle bundle = i18n.getBundle();
        newButton.setToolTipText(bundle.getString("ProglibView.newButton.toolTipText"));
        duplicateButton.setToolTipText(bundle.getString("ProglibView.duplicateButton.toolTipText"));
        removeButton.setToolTipText(bundle.getString("ProglibView.removeButton.toolTipText"));
        clearButton.setToolTipText(bundle.getString("ProglibView.clearButton.toolTipText"));
        uploadButton.setText(bundle.getString("ProglibView.uploadButton.text"));
        uploadButton.setToolTipText(bundle.getString("ProglibView.uploadButton.toolTipText"));
        saveButton.setText(bundle.getString("ProglibView.saveButton.text"));
        saveButton.setToolTipText(bundle.getString("ProglibView.saveButton.toolTipText"));
        undoButton.setText(bundle.getString("ProglibView.undoButton.text"));
        undoButton.setToolTipText(bundle.getString("ProglibView.undoButton.toolTipText"));
        namesCheckBox.setText(bundle.getString("ProglibView.namesCheckBox.text"));
        layout1.setToolTipText(bundle.getString("ProglibView.layout1.toolTipText"));
        layout2.setToolTipText(bundle.getString("ProglibView.layout2.toolTipText"));
        layout3.setToolTipText(bundle.getString("ProglibView.layout3.toolTipText"));

        // JFormDesigner - End of component i18n initialization  //GEN-END:initI18n
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel panel1;
    /**
     * Enabled states for these buttons are set by updateButtonStates and
     * undoButtonActionPerformed.
     */
    private JButton newButton;
    private JButton duplicateButton;
    private JButton removeButton;
    private JButton clearButton;
    private JButton uploadButton;
    private JButton saveButton;
    private JButton undoButton;
    private JCheckBox namesCheckBox;
    private JToggleButton layout1;
    private JToggleButton layout2;
    private JToggleButton layout3;
    private JideSplitPane splitPane;
    // JFormDesigner - End of variables declaration  //GEN-END:variables

}
