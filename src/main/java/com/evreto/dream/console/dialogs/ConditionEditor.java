/*
 * Modal dialog that edits a cloned Condition by choosing a condition type, its target object, an
 * optional analog threshold, a reaction time and an event-producer flag. The constructor fills the
 * template combo with the condition types whose related objects exist in the current device image,
 * then restores the clone's saved values. Selecting a template rebuilds the target list and shows
 * or hides the value and duration rows. The OK handler copies the widgets into the clone and saves
 * it through SaveFieldsAction; only on success is the clone added to the device image and the
 * dialog closed. The `initialized` flag keeps the combo handlers inert while the constructor is
 * still building the form.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.TimeFormat;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.Satellite;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.types.ConditionType;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.editors.TimeField;
import com.evreto.dream.console.renderers.ConditionTemplateRenderer;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Callers read isAccepted() and getEdited() after the modal dialog closes; the original Condition
 * passed in is never modified here.
 */
public class ConditionEditor extends JDialog
{
   /**
    * Set to true only in the save-success callback; cancel and closing without a save leave it
    * false.
    */
   private boolean accepted;

   /**
    * Guards the template and duration handlers, which fire while the constructor is still adding
    * items and selecting indexes.
    */
   private boolean initialized;

   /**
    * Working copy; every widget change is written here, and the original object is untouched until
    * the save succeeds.
    */
   private Condition condition;

   /**
    * Device owning the original condition; its image supplies the target IDs and receives the
    * saved condition.
    */
   private Device device;
   
   /**
    * Recreated by updateDurationField each time the duration row is shown, so this reference
    * changes over the dialog's lifetime.
    */
   private TimeField durationField;

   private Localizer i18n = Context.getBean(Localizer.class);

	public ConditionEditor(Condition c, Window owner)
	{
	   super(owner);
	   
	   // The device is resolved from the original condition before cloning.
	   device = Context.getDevice(c);
	   condition = c.clone();
	   initComponents();

	   templateCombo.setRenderer(new ConditionTemplateRenderer());
	   targetCombo.setRenderer(new ObjectListRenderer(ObjectListRenderer.SHOW_BOTH, true));
	   targetCombo.setMaximumRowCount(20);
	   
	   // add all condition templates
      DeviceImage image = Context.getImage();
      // With no image the constructor returns before `initialized` is set, so the template and
      // duration handlers stay inert and no saved values are restored.
      if (image == null)
         return;
      
      // A type is offered only if every object kind it relates to exists in the image; for
      // example, a sensor type is skipped when the image has no Sensor objects.
      for (ConditionType type : ConditionType.values())
      {
         // skip undefined type
         if (type.equals(ConditionType.UNDEFINED))
            continue;
         
         // check if contains apropriate objects: contacts, satellites, sensors etc
         if ((!type.isRelatedTo(ObjectType.CONTACT) || image.contains(Contact.class))
          && (!type.isRelatedTo(ObjectType.SATELLITE) || image.contains(Satellite.class))
          && (!type.isRelatedTo(ObjectType.SENSOR) || image.contains(Sensor.class))
          && (!type.isRelatedTo(ObjectType.WATERMETER) || image.contains(WaterMeter.class))
          && (!type.isRelatedTo(ObjectType.VIRTWATERMETER) || image.contains(VirtualWaterMeter.class))
          && (!type.isRelatedTo(ObjectType.PROGRAM) || image.contains(Program.class)))
         {
           // Types carrying an expression are offered only for conditions that belong to a DREAM
           // device.
           if (!type.hasExpression() || condition.isPartOf(DeviceType.DREAM))
               templateCombo.addItem(type);
         }
      }
      
      durationCombo.addItem(i18n.getString("web.cond.anytime"));
      durationCombo.addItem(i18n.getString("web.cond.sometime"));
      // A reaction time of 0 maps to the first entry ("anytime"); any other value, e.g. 30,
      // selects the second entry and shows the duration field holding 30.
      durationCombo.setSelectedIndex(condition.getReactionTime() == 0 ? 0 : 1);
      // Called directly because durationComboActionPerformed ignores the event while `initialized`
      // is still false.
      updateDurationField(condition.getReactionTime() > 0L);
      
      eventProducer.setSelected(condition.isEventProducer());
      // Kept hidden until a template is chosen; templateComboActionPerformed makes it visible
      // again.
      eventProducer.setVisible(false);
      eventProducer.setToolTipText(i18n.getFieldDesc(IDD.CONTAINER_CONDITION, IDD.COND_PRODUCE_EVENTS));

  	   // init finish
      initialized = true;
	   
	   // restore fields state
      if (ConditionType.UNDEFINED != condition.getType())
         templateCombo.setSelectedItem(condition.getType());
      else
         templateCombo.setSelectedIndex(-1);
      // The combo never holds more entries than there are enum values, so the whole list opens
      // without scrolling.
      templateCombo.setMaximumRowCount(ConditionType.values().length);
   
      targetCombo.setEnabled(true);
      // This has to run after the template selection above, because that selection's handler
      // clears and refills targetCombo with IDs of the matching object kind.
      targetCombo.setSelectedItem(condition.getTarget());
	   // Also has to follow the template selection, since the value-bearing cases in the handler
	   // blank valueField.
	   valueField.setText("" + condition.getAnalogValue());
	}

	@Override
   public Dimension getPreferredSize()
   {
      // Fixed size; pack() in initComponents sizes the window from this value.
      return new Dimension(520, 300);
   }

   public boolean isAccepted()
   {
      return accepted;
   }

   public Condition getEdited()
   {
      return condition;
   }

   /**
    * Each case picks the object kind to list, relabels the target row and shows the value row only
    * for flow and sensor thresholds. It then stores the type in the clone and enables OK.
    */
   private void templateComboActionPerformed(ActionEvent e)
   {
      // skip events during initialisation
      if (!initialized)
         return;
      
      // get current condition
      ConditionType type = (ConditionType) templateCombo.getSelectedItem();
      // A null selection resets the form to its empty state and marks the clone UNDEFINED, so OK
      // stays disabled until a type is picked.
      if (type == null)
      {
         templateCombo.setSelectedIndex(-1);
         targetLabel.setVisible(false);
         targetCombo.removeAllItems();
         targetCombo.setVisible(false);
         durationCombo.setVisible(false);
         updateDurationField(false);
         valueLabel.setVisible(false);
         valueLabel.setText("");
         valueField.setVisible(false);
         valueField.setText("");
         okButton.setEnabled(false);
         
         condition.setType(ConditionType.UNDEFINED);
         eventProducer.setVisible(false);
         return;
      }

      // suggest the right value for condition and remove unnnecessary fields
      switch (type)
      {
      case PROGRAM_RUNNING :
      case PROGRAM_NOT_RUNNING :
      case PROGRAM_STARTING :
      case PROGRAM_ENDING :
         {
            targetCombo.setVisible(true);
            targetLabel.setVisible(true);
            targetLabel.setText(i18n.denum(ObjectType.PROGRAM));
            valueLabel.setVisible(false);
            valueLabel.setText("");
            valueField.setVisible(false);
            valueField.setText("");
            targetCombo.removeAllItems();
            // The target list is rebuilt from the device image on every template change, and the
            // first ID is preselected when any exist.
            Collection<ID> ids = device.getImage().getObjectIDs(ObjectType.PROGRAM);
            for (ID id : ids)
               targetCombo.addItem(id);
            targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);
         }
         break;
   
      case CONTACT_OPENED :
      case CONTACT_CLOSED :
      case CONTACT_OPENING :
      case CONTACT_CLOSING :
         {
            targetCombo.setVisible(true);
            targetLabel.setVisible(true);
            targetLabel.setText(i18n.denum(ObjectType.CONTACT));
            valueLabel.setVisible(false);
            valueLabel.setText("");
            valueField.setVisible(false);
            valueField.setText("");
            targetCombo.removeAllItems();
            Collection<ID> ids = device.getImage().getObjectIDs(ObjectType.CONTACT);
            for (ID id : ids)
               targetCombo.addItem(id);
            targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);
         }
         break;
         
      case SATELLITE_OPENED :
      case SATELLITE_CLOSED :
      case SATELLITE_OPENING :
      case SATELLITE_CLOSING :
         {
            targetCombo.setVisible(true);
            targetLabel.setVisible(true);
            targetLabel.setText(i18n.denum(ObjectType.SATELLITE));
            valueLabel.setVisible(false);
            valueLabel.setText("");
            valueField.setVisible(false);
            valueField.setText("");
            targetCombo.removeAllItems();
            Collection<ID> ids = device.getImage().getObjectIDs(ObjectType.SATELLITE);
            for (ID id : ids)
               targetCombo.addItem(id);
            targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);
         }
         break;
      
      case WM_FLOW_HIGHER :
      case WM_FLOW_LOWER :
         {
            targetCombo.setVisible(true);
            targetLabel.setVisible(true);
            targetLabel.setText(i18n.denum(ObjectType.WATERMETER));
            valueLabel.setVisible(true);
            valueLabel.setText(i18n.getString("common.FLOW"));
            valueField.setVisible(true);
            valueField.setText("");
            targetCombo.removeAllItems();
            Collection<ID> ids = device.getImage().getObjectIDs(ObjectType.WATERMETER);
            for (ID id : ids)
               targetCombo.addItem(id);
            targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);
         }
         break;
      
      case VM_FLOW_HIGHER :
      case VM_FLOW_LOWER :
         {
            targetCombo.setVisible(true);
            targetLabel.setVisible(true);
            targetLabel.setText(i18n.denum(ObjectType.VIRTWATERMETER));
            valueLabel.setVisible(true);
            valueLabel.setText(i18n.getString("common.FLOW"));
            valueField.setVisible(true);
            valueField.setText("");
            targetCombo.removeAllItems();
            Collection<ID> ids = device.getImage().getObjectIDs(ObjectType.VIRTWATERMETER);
            for (ID id : ids)
               targetCombo.addItem(id);
            targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);
         }
         break;

      case SENSOR_HIGHER :
      case SENSOR_LOWER :
         {
            targetCombo.setVisible(true);
            targetLabel.setVisible(true);
            targetLabel.setText(i18n.denum(ObjectType.SENSOR));
            valueLabel.setVisible(true);
            valueLabel.setText(i18n.getString("common.VALUE"));
            valueField.setVisible(true);
            valueField.setText("");
            targetCombo.removeAllItems();
            Collection<ID> ids = device.getImage().getObjectIDs(ObjectType.SENSOR);
            for (ID id : ids)
               targetCombo.addItem(id);
            targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);
         }
         break;

      // Combined conditions need neither a target nor a value, so both rows are hidden and the
      // target list is emptied.
      case COMBINED_TRUE :
      case COMBINED_FALSE :
            targetCombo.setVisible(false);
            targetLabel.setVisible(false);
            targetLabel.setText("");
            valueLabel.setVisible(false);
            valueField.setVisible(false);
            valueField.setText("");
            targetCombo.removeAllItems();
         break;
      
      default:
         break;
      }

      // do not ask for duration in transient ConditionTypes
      condition.setType(type);
      // Transient types take no duration, so the combo is reset to the first entry and hidden; the
      // OK handler also skips the reaction time for them.
      if (type.isTransient())
         durationCombo.setSelectedIndex(0);
      durationCombo.setVisible(!type.isTransient());
      eventProducer.setVisible(true);
      
      // we can save and apply changes now
      okButton.setEnabled(true);         
   }

   private void targetComboActionPerformed(ActionEvent e)
   {
      okButton.setEnabled(true);
   }

   /**
    * Returns false when no template is selected or the value text fails to convert, e.g. "abc";
    * types without an analog value store 0.0f and always succeed.
    */
   private boolean setAnalogValue()
   {
      // The topic is set before any validation, so it changes even when this method returns false.
      FieldNotifier.setTopic(Topics.CONDITIONS_CHANGED.name());

      ConditionType type = (ConditionType) templateCombo.getSelectedItem();
      if (type == null)
         return false;

      // do not expect an analog value in some of the condition types
      if (!type.hasAnalogValue())
      {
         condition.setAnalogValue(0.0f);
         return true;
      }

      // parse value from value field
      try
      {
         condition.setAnalogValue(FloatConverter.toFloat(valueField.getText()));
         return true;
      }
      catch (NumberFormatException e)
      {
         return false;
      }
   }

   private void valueFieldKeyTyped(KeyEvent e)
   {
      okButton.setEnabled(true);
   }

   /**
    * Steps run in order: type, analog value, target, then reaction time, and each failed check
    * shows a warning and leaves the dialog open. A null target selection (for example on COMBINED
    * types) is stored as is.
    */
   private void okButtonActionPerformed(ActionEvent e)
   {
      // validate condition object
      if (templateCombo.getSelectedItem() == null) {
          Dialogs.warn(this, "rc.110", "common.ERROR");
         return;
      }
      condition.setType((ConditionType) templateCombo.getSelectedItem());

      if (!setAnalogValue()) {
          Dialogs.warn(this, "rc.1106", "common.ERROR");
         return;
      }

      condition.setTarget((ID) targetCombo.getSelectedItem());
      
      // When "anytime" is chosen the reaction time is not written here;
      // durationComboActionPerformed has already zeroed it.
      if (!condition.getType().isTransient() && durationCombo.getSelectedIndex() > 0)
         condition.setReactionTime(durationField.getValue());
      // Saving always leaves the condition enabled, whatever its state was in the clone.
      condition.setEnabled(true);
      
      // no errors, save the changes and exit
      new SaveFieldsAction(condition, new CommandListener()
      {
         @Override
         public void commandHandled()
         {
            // Adding to the image happens only after the save command reports success, so a failed
            // save leaves the image unchanged.
            accepted = true;
            device.getImage().addObject(condition);
            dispose();
         }
         
         @Override
         public void commandFailed(Exception e)
         {
            // On failure the dialog stays open with the user's edits, so the save can be retried.
            ExceptionRenderer.display(e);
         }
      }).execute();
   }

   private void cancelButtonActionPerformed(ActionEvent e)
   {
      accepted = false;
      dispose();
   }

   /**
    * Choosing "anytime" (index 0) clears the reaction time in the clone; any other entry shows the
    * duration field.
    */
   private void durationComboActionPerformed(ActionEvent e)
   {
      if (!initialized)
         return;
      
      // reset duration time when item is selected
      if (durationCombo.getSelectedIndex() == 0)
         condition.setReactionTime(0L);
      updateDurationField(durationCombo.getSelectedIndex() > 0);
   }

   /**
    * Showing always builds a fresh TimeField in column 5 of durationPanel, after removing the
    * previous one, and loads it from the clone's reaction time. Hiding only removes it.
    */
   private void updateDurationField(boolean show)
   {
      if (show)
      {
         CellConstraints cc = new CellConstraints();
         if (null != durationField)
            durationPanel.remove(durationField);
         durationField = new TimeField(TimeFormat.HMS);
         durationField.setBackground(Color.white);
         durationField.setBorder(new LineBorder(Color.gray));
         cc = new CellConstraints();
         durationPanel.add(
            durationField,
            cc.xy(5, 1, CellConstraints.DEFAULT, CellConstraints.BOTTOM));
         
         // restore field value
         durationField.setValue(condition.getReactionTime());
      }
      else if (null != durationField)
         durationPanel.remove(durationField);

      // Needed because components were added or removed after layout, which would otherwise not be
      // redone.
      revalidate();
      repaint();
   }

   private void eventProducerActionPerformed(ActionEvent e)
   {
      condition.setEventProducer(eventProducer.isSelected());
   }

   /**
    * Builds the form: panel2 puts the template, target, value, duration and event-producer
    * controls on rows 3, 5, 7, 9 and 11, with OK and Cancel in a button bar below. Listeners are
    * attached here, before any data is loaded.
    */
   private void initComponents()
   {
      dialogPane = new JPanel();
      contentPanel = new JPanel();
      panel2 = new JPanel();
      label3 = new JLabel();
      templateCombo = new JComboBox<>();
      targetLabel = new JLabel();
      targetCombo = new JComboBox<>();
      valueLabel = new JLabel();
      valueField = new JTextField();
      durationPanel = new JPanel();
      durationCombo = new JComboBox<>();
      eventProducer = new JCheckBox();
      buttonBar = new JPanel();
      okButton = new JButton();
      cancelButton = new JButton();
      CellConstraints cc = new CellConstraints();

      //======== this ========
      setModal(true);
      Container contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());

      //======== dialogPane ========
      {
         dialogPane.setBorder(Borders.DIALOG_BORDER);
         dialogPane.setLayout(new BorderLayout());

         //======== contentPanel ========
         {
            contentPanel.setLayout(new FormLayout(
               "default:grow",
               "fill:default:grow, $lgap, default"));

            //======== panel2 ========
            {
               panel2.setLayout(new FormLayout(
                  "default, $lcgap, default:grow",
                  "10dlu, 2*($lgap, fill:[20dlu,default]), $lgap, " +
                  "fill:20dlu, 6dlu, fill:[20dlu,default], $lgap, " +
                  "default, $lgap, 10dlu"));

               //---- label3 ----
               
               panel2.add(label3, cc.xy(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));

               //---- templateCombo ----
               templateCombo.addActionListener(e -> templateComboActionPerformed(e));
               
               panel2.add(templateCombo, cc.xy(3, 3));

               //---- targetLabel ----
               targetLabel.setText("X");
               
               panel2.add(targetLabel, cc.xy(1, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));

               //---- targetCombo ----
               targetCombo.addActionListener(e -> targetComboActionPerformed(e));
               
               panel2.add(targetCombo, cc.xy(3, 5));

               //---- valueLabel ----
               valueLabel.setText("Y");
               
               panel2.add(valueLabel, cc.xy(1, 7, CellConstraints.RIGHT, CellConstraints.DEFAULT));

               //---- valueField ----
               valueField.addKeyListener(new KeyAdapter() {
                  @Override
                  public void keyTyped(KeyEvent e) {
                     valueFieldKeyTyped(e);
                  }
               });
               
               panel2.add(valueField, cc.xy(3, 7));

               //======== durationPanel ========
               {
                  // The glue column right-aligns the duration combo (column 3) and the TimeField
                  // that updateDurationField places in column 5.
                  durationPanel.setLayout(new FormLayout(
                     "$glue, 2*($lcgap, default)",
                     "fill:[20dlu,default]"));

                  //---- durationCombo ----
                  durationCombo.addActionListener(e -> durationComboActionPerformed(e));
                  
                  durationPanel.add(durationCombo, cc.xy(3, 1));
               }
               panel2.add(durationPanel, cc.xy(3, 9));

               //---- eventProducer ----
               eventProducer.addActionListener(e -> eventProducerActionPerformed(e));
               
               panel2.add(eventProducer, cc.xy(3, 11));
            }
            contentPanel.add(panel2, cc.xy(1, 1));
         }
         dialogPane.add(contentPanel, BorderLayout.CENTER);

         //======== buttonBar ========
         {
            buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
            buttonBar.setLayout(new FormLayout(
               "$glue, $button, $rgap, $button",
               "pref"));

            //---- okButton ----
            okButton.addActionListener(e -> okButtonActionPerformed(e));
            
            buttonBar.add(okButton, cc.xy(2, 1));

            //---- cancelButton ----
            cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
            
            buttonBar.add(cancelButton, cc.xy(4, 1));
         }
         dialogPane.add(buttonBar, BorderLayout.SOUTH);
      }
      contentPane.add(dialogPane, BorderLayout.CENTER);
      
      // Texts are set before pack() so the layout accounts for the localized labels.
      initComponentsI18n();
      
      pack();
      setLocationRelativeTo(getOwner());
   }

   /**
    * Localized texts for the static widgets come straight from the Localizer's resource bundle,
    * keyed by these bundle keys.
    */
   private void initComponentsI18n() {
       ResourceBundle bundle = i18n.getBundle();
       label3.setText(bundle.getString("ConditionsView.label3.text"));
       eventProducer.setText(bundle.getString("ConditionsView.th.8"));
       okButton.setText(bundle.getString("ConditionsView.applyButton.text"));
       cancelButton.setText(bundle.getString("common.CANCEL"));
   }

   private JPanel dialogPane;
   private JPanel contentPanel;
   private JPanel panel2;
   private JLabel label3;
   private JComboBox templateCombo;
   private JLabel targetLabel;
   private JComboBox targetCombo;
   private JLabel valueLabel;
   private JTextField valueField;
   private JPanel durationPanel;
   private JComboBox durationCombo;
   private JCheckBox eventProducer;
   private JPanel buttonBar;
   private JButton okButton;
   private JButton cancelButton;
}
