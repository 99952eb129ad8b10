/*
 * Shows a checkbox and a clickable label for each of the activation types START, STOP, ENABLE and
 * DISABLE of a program. The constructor resolves each type's stored condition index through
 * Helper, caches the conditions it finds, ticks each box from its condition's enabled flag and
 * paints the label. Ticking a box or clicking a label opens a ConditionEditor, and on accept the
 * edited condition's IDD index is written into the program. Unticking a box clears the label,
 * writes 0 as the index and saves the condition as disabled. While the wizard page is open,
 * PLAN_COND state updates repaint the label of the matching cached condition.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ConditionState;
import com.evreto.controllers.dream.types.ProgramActivationType;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ConditionEditor;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.events.StateUpdateEvent;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * The panel holding the condition's summary.
 * 
 */
public class ConditionsPanelSapir extends JPanel implements PageListener {

  /**
   * The program whose per-type condition indexes are read in the constructor and overwritten by
   * the checkbox and label handlers.
   */
  private Program program;

  /**
   * Filled only by the constructor, and only with the types whose lookup found a condition;
   * updateLabel and the PLAN_COND handler read only this map, so a type absent here is never
   * repainted by them.
   */
  private Map<ProgramActivationType, Condition> conditions = Maps.newHashMap();

  private Localizer i18n = Context.getBean(Localizer.class);

  /**
   * Supplies the logo used as the editor window's icon.
   */
  private Images images = Context.getImages();

  public ConditionsPanelSapir(Program program) {
    
    // Must run first, because getCheckBox and getLabel return the fields created here, and those
    // would still be null in the loop below.
    initComponents();            
    
    this.program = program;

    ID did = program.getDeviceID();
    for (ProgramActivationType type : ProgramActivationType.values()) {
      
      // A null result leaves that row unticked with an empty label.
      Condition condition = Helper.getConditionByIndex(did, program.getCondition(type));
      if (condition != null) {
        conditions.put(type, condition);
        // setSelected fires no ActionEvent, so building the panel does not reach handleCheckbox or
        // open an editor.
        getCheckBox(type).setSelected(condition.isEnabled());
        updateLabel(type);
      }

    }
    
  }

  @Override
  public void pageEventFired(PageEvent pe) {
    // Page event PAGE_OPENED subscribes this panel's annotated handlers and PAGE_CLOSING
    // unsubscribes them, so "PLAN_COND" updates reach the panel only between the two. Any other ID
    // is ignored.
    switch (pe.getID()) {
    case PageEvent.PAGE_OPENED: {
      AnnotationProcessor.process(this);
      break;
    }
    case PageEvent.PAGE_CLOSING: {
      AnnotationProcessor.unprocess(this);
      break;
    }
    }
  }

  /**
   * Runs only while subscribed. For a COND_STATE update whose object ID equals a cached
   * condition's ID, that type's label is redrawn from the cached condition, and the search stops
   * at the first match.
   */
  @EventTopicSubscriber(topic = "PLAN_COND")
  public void handleConditionUpdate(String topic, StateUpdateEvent evt) {
    // only condition state updates are of interest
    if (evt.getFieldIndex() != IDD.COND_STATE) return;
    for (ProgramActivationType type : conditions.keySet()) {
      Condition condition = conditions.get(type);
      if (evt.getObjectID().equals(condition.getId())) {
        updateLabel(type);
        return;
      }
    }
  }

  /**
   * Enable/disable the condition, bring up the condition dialog if needed.
   */
  private void handleCheckbox(ProgramActivationType type) {
    
    // Fetched through Helper from the program for this type, not from the cached map.
    Condition condition = Helper.getSapirCondition(program, type);
    JCheckBox checkBox = getCheckBox(type);
    JLabel label = getLabel(type);    
    // The action fires after Swing has toggled the box, so an unticked box here means the user
    // just cleared it: the label is blanked, 0 is stored as this type's index and the condition,
    // if any, is saved as disabled.
    if (!checkBox.isSelected()) {
      label.setText("");
      program.setCondition(type, 0);
      disableCondition(condition);
      return;
    }
          
    // With nothing to edit, the tick is undone and the program is left unchanged.
    if (condition == null) {
      checkBox.setSelected(false);
      return;
    }
    
    ConditionEditor editor = new ConditionEditor(condition, SwingUtilities.getWindowAncestor(this));
    editor.setLocation(getLocationOnScreen());
    editor.setTitle(checkBox.getText());
    editor.setIconImage(images.getImage("/icons/logo32.png").getImage());
    // The accepted flag is read right after setVisible, so this flow relies on setVisible blocking
    // until the editor is closed.
    editor.setVisible(true);
    
    // A cancelled editor undoes the tick and leaves the program's stored index as it was.
    if (!editor.isAccepted()) {
      checkBox.setSelected(false);
      return;
    }
    // The edited condition replaces the fetched one: its IDD index is what the program stores for
    // this type, and the label shows its display text.
    condition = editor.getEdited();
    label.setText(Helper.condition2display(condition, true));
    program.setCondition(type, condition.getId().getIddIndex());
  }
  
  /**
   * Bring up the condition editor.
   * This is done when the user clicks the label.
   */
  private void handleLabelClick(ProgramActivationType type) {
    
    JCheckBox checkBox = getCheckBox(type);
    JLabel label = getLabel(type);
    
    // Unlike handleCheckbox, this never changes the tick; a missing condition or a cancelled
    // editor returns with the label and program untouched.
    Condition condition = Helper.getSapirCondition(program, type);
    if (condition == null) {
      return;
    }
    
    ConditionEditor editor = new ConditionEditor(condition, SwingUtilities.getWindowAncestor(this));
    editor.setLocation(getLocationOnScreen());
    editor.setTitle(checkBox.getText());
    editor.setIconImage(images.getImage("/icons/logo32.png").getImage());
    editor.setVisible(true);
    
    if (!editor.isAccepted()) {
      return;
    }
    
    // Same write-back as an accepted checkbox edit.
    condition = editor.getEdited();
    label.setText(Helper.condition2display(condition, true));
    program.setCondition(type, condition.getId().getIddIndex());
    
  }

  private void startCheckBoxActionPerformed(ActionEvent e) {
    handleCheckbox(ProgramActivationType.START);
  }

  private void endCheckBoxActionPerformed(ActionEvent e) {
    handleCheckbox(ProgramActivationType.STOP);
  }

  private void enableCheckBoxActionPerformed(ActionEvent e) {
    handleCheckbox(ProgramActivationType.ENABLE);
  }

  private void disableCheckBoxActionPerformed(ActionEvent e) {
    handleCheckbox(ProgramActivationType.DISABLE);
  }

  private void startLabelMouseClicked(MouseEvent e) {
    handleLabelClick(ProgramActivationType.START);
  }

  private void stopLabelMouseClicked(MouseEvent e) {
    handleLabelClick(ProgramActivationType.STOP);
  }

  private void enabledLabelMouseClicked(MouseEvent e) {
    handleLabelClick(ProgramActivationType.ENABLE);
  }

  private void disabledLabelMouseClicked(MouseEvent e) {
    handleLabelClick(ProgramActivationType.DISABLE);
  }

  private JCheckBox getCheckBox(ProgramActivationType type) {
    // STOP maps to endCheckBox, and any type outside the four listed gives null.
    switch (type) {
    case START:
      return startCheckBox;
    case STOP:
      return endCheckBox;
    case ENABLE:
      return enableCheckBox;
    case DISABLE:
      return disableCheckBox;
    default:
      return null;
    }
  }
  
  private StyledLabel getLabel(ProgramActivationType type) {
    // Mirrors getCheckBox; the null for any other type is checked by updateLabel.
    switch (type) {
    case START:
      return startLabel;
    case STOP:
      return stopLabel;
    case ENABLE:
      return enabledLabel;
    case DISABLE:
      return disabledLabel;
    default:
      return null;
    }
  }

  /**
   * Update the condition text label as well as its color (blue vs gray)
   * to indicate if the condition state true or false.
   */
  private void updateLabel(ProgramActivationType type) {

    StyledLabel label = getLabel(type);
    if (label == null) return;
    
    Condition condition = conditions.get(type);
    if (condition == null) return;
    
    // Only ConditionState.TRUE counts as active, and any other state is drawn gray.
    boolean active = condition.getState() == ConditionState.TRUE;
    // A disabled condition shows empty text, the same blank label that unticking leaves.
    label.setText(condition.isEnabled() ? Helper.condition2display(condition, true) : "");
    // The style is bold, in blue when active and gray otherwise.
    label.addStyleRange(new StyleRange(Font.BOLD, active ? Color.BLUE : Color.GRAY, 8, active ? Color.BLUE : Color.GRAY));
    
  }
  
  /**
   * Does nothing for null. The enabled flag is cleared on the local condition first, then its
   * COND_ENABLED field is sent through SaveFieldsAction; a failure is shown through
   * ExceptionRenderer, and success needs no further step.
   */
  private void disableCondition(Condition condition) {
    if (condition == null) return;
    condition.setEnabled(false);
    SaveFieldsAction saveFields = new SaveFieldsAction(condition.getField(IDD.COND_ENABLED), new CommandListener() {
      @Override
      public void commandFailed(Exception e) {
        ExceptionRenderer.display(e);
      }
      @Override
      public void commandHandled() {}
    });
    saveFields.execute();        
  }
  
  
  /**
   * Auto code by formbuilder.
   */
  private void initComponents() {

    // JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
    startCheckBox = new JCheckBox();
    startLabel = new StyledLabel();
    endCheckBox = new JCheckBox();
    stopLabel = new StyledLabel();
    enableCheckBox = new JCheckBox();
    enabledLabel = new StyledLabel();
    disableCheckBox = new JCheckBox();
    disabledLabel = new StyledLabel();

    // The layout has three columns: box, a 10dlu gap, then a growing label column. The row spec
    // expands to seven rows (content, gap, content, gap, content, gap, content), so the four rows
    // sit at 1, 3, 5 and 7.
    CellConstraints cc = new CellConstraints();

    // ======== this ========
    setLayout(new FormLayout(
      "default, 10dlu, default:grow",
      "default, $rgap, 2*(default, $lgap), default"));

    // ---- startCheckBox ----
    startCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        startCheckBoxActionPerformed(e);
      }
    });
    add(startCheckBox, cc.xy(1, 1));

    // ---- startLabel ----
    startLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // The hand cursor and the click listener make each label act as a link to the editor for its
    // type.
    startLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        startLabelMouseClicked(e);
      }
    });
    add(startLabel, cc.xy(3, 1));

    // ---- endCheckBox ----
    endCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        endCheckBoxActionPerformed(e);
      }
    });
    add(endCheckBox, cc.xy(1, 3));

    // ---- stopLabel ----
    stopLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    stopLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        stopLabelMouseClicked(e);
      }
    });
    add(stopLabel, cc.xy(3, 3));

    // ---- enableCheckBox ----
    enableCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        enableCheckBoxActionPerformed(e);
      }
    });
    add(enableCheckBox, cc.xy(1, 5));

    // ---- enabledLabel ----
    enabledLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    enabledLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        enabledLabelMouseClicked(e);
      }
    });
    add(enabledLabel, cc.xy(3, 5));

    // ---- disableCheckBox ----
    disableCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        disableCheckBoxActionPerformed(e);
      }
    });
    add(disableCheckBox, cc.xy(1, 7));

    // ---- disabledLabel ----
    disabledLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    disabledLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        disabledLabelMouseClicked(e);
      }
    });
    add(disabledLabel, cc.xy(3, 7));
    // JFormDesigner - End of component initialization  //GEN-END:initComponents

    initComponentsI18n();

  }

  /**
   * Only the checkboxes get fixed text, and that same text becomes the editor's title; the labels
   * are filled from conditions.
   */
  private void initComponentsI18n() {

    ResourceBundle i18n = this.i18n.getBundle();

    startCheckBox.setText(i18n.getString("ProgramWizard.ConditionsPanel.startCheckBox.text"));
    endCheckBox.setText(i18n.getString("ProgramWizard.ConditionsPanel.endCheckBox.text"));
    enableCheckBox.setText(i18n.getString("ProgramWizard.ConditionsPanel.enableCheckBox.text"));
    disableCheckBox.setText(i18n.getString("ProgramWizard.ConditionsPanel.disableCheckBox.text"));

  }
  
  // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
  private JCheckBox startCheckBox;
  private StyledLabel startLabel;
  private JCheckBox endCheckBox;
  private StyledLabel stopLabel;
  private JCheckBox enableCheckBox;
  private StyledLabel enabledLabel;
  private JCheckBox disableCheckBox;
  private StyledLabel disabledLabel;
  // JFormDesigner - End of variables declaration  //GEN-END:variables

}
