package com.evreto.dream.console.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.actions.RenameTargetAction;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Target;
import com.evreto.server.core.data.ObjectLocation;
import com.evreto.server.web.models.ProjectModel;

import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class DevicesGeneralPanel extends JPanel
{
   /**
    * Holds the device currently shown; it is null after setTarget(null) and before any target is
    * set.
    */
   private Dream               device;
   /**
    * Replaced on every non-null setTarget call; FetchGps.done compares against it to ignore
    * results from older workers.
    */
   private FetchGps            fetchGps;
   private Localizer           i18n     = Context.getBean(Localizer.class);
   private Images              images   = Context.getImages();
   
   public DevicesGeneralPanel()
   {
      initComponents();
      AnnotationProcessor.process(this);
   }
   
   public void setTarget(ID deviceID)
   {
      // A null ID clears only the serial, name and connection fields, while the other fields keep
      // their previous text and no location fetch starts.
      if( deviceID == null )
      {
         device = null;
         serialField.setText("");
         nameField.setText("");
         connectionField.setText("");
         return;
      }
      device = Context.getDevice(deviceID);
      icon.setIcon(images.getIconFor(device, 64));
      serialField.setText(""+deviceID.getIddIndex());
      // When the subtype is unknown, the enum name of the ID's device type is shown instead.
      typeField.setText(device.getSubtype().isUnknown() ? deviceID.getDeviceType().name() : device.getSubtype().toName());
      firmwareField.setText(device.getFirmwareVersion());
      // The zone is applied at the device's current time, so the long name and the offset are the
      // ones in force then. For example, "zZ" prints a short name followed by an offset such as
      // "CET+0100".
      DateTimeZone dtz = DateTimeZone.forTimeZone(device.getTimeZone());
      DateTime     dt  = new DateTime(device.getCurrentTime(),dtz); 
      timezoneField.setText(String.format("%s (%s)", 
                                          dtz.getName(dt.getMillis(),Locale.getDefault()),
                                          DateTimeFormat.forPattern("zZ").print(dt)));
      nameField.setText(device.getName());
      // Rename is disabled while settings are read-only, and is re-evaluated on each setTarget
      // call.
      renameButton.setEnabled(!Context.isSettingsReadOnly()); 
      renameButton.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
      connectionField.setText(Helper.getConnectionString(deviceID));
      Target target = Context.getTarget(device.getDeviceID());
      // When no project model is found, both the project and the affiliate fields show "-".
      ProjectModel pm = Context.getUserContext().getProject( target.getProject() );
      projectField.setText(pm != null ? pm.getName() : "-");
      affiliateField.setText(pm != null ? pm.getAffiliate() : "-");
      // An earlier worker may still be running; its result is ignored because this new instance
      // replaces it in fetchGps.
      fetchGps = new FetchGps();
      fetchGps.execute();
   }
   
   /**
    * The callback reads the device field when the command completes, not when the button was
    * pressed.
    */
   private void renameButtonActionPerformed(ActionEvent e)
   {
      if( device != null )
      {
         new RenameTargetAction(device, new CommandListenerAdapter()
         {
            @Override
            public void commandHandled()
            {
               nameField.setText(device.getName());
            }
         }).execute();
      }
   }

   /**
    * Fetches the location of the device that was current when this worker was created, then
    * updates the coordinates field if this worker is still the newest one.
    */
   class FetchGps extends SwingWorker<ObjectLocation,Void>
   {
      private SpinningDialWaitIndicator waiter; 
      private Logger               log = Logger.getLogger(getClass());
      private final Dream          gpsDevice;
      
      public FetchGps()
      {
         gpsDevice = device;
         // The indicator is disposed in done whether the lookup succeeds or fails.
         waiter = new SpinningDialWaitIndicator((JFrame) Context.getMainWindow());
      }
      
      @Override
      protected ObjectLocation doInBackground() throws Exception
      {
         log.info(String.format("getting coordinates for device %s", gpsDevice.getDeviceID()));
         // Runs on a worker thread and uses the device captured when the worker was created.
         return Context.getLocationService().getLocationOf(gpsDevice.getDeviceID());
      }
      
      @Override
      protected void done()
      {
         try
         {
            // get rethrows any failure from doInBackground, wrapped in an ExecutionException; the
            // catch below logs it and shows it to the user.
            ObjectLocation gps = get();
            log.info("got coordinates ok");
            // A null location, or a stale worker, leaves the field unchanged.
            if( gps != null && fetchGps == this )
            {
               // Prints six decimals per value, for example 48.137154 and 11.576124 become
               // "48.137154, 11.576124".
               coordinatesField.setText(String.format("%.6f, %.6f",
                                                      gps.getLatitude(0),
                                                      gps.getLongitude(0)));
            }
         }
         catch (Exception e)
         {
            Logger.getLogger(getClass()).error("failed to get coordinates", e);
            Helper.displayException(e);
         }
         finally
         {
            // Kept in finally so the indicator goes away even after an exception or a dropped
            // stale result.
            waiter.setVisible(false);
            waiter.dispose();
         }
      }
   }
   
   private void initComponents()
   {
      icon = new JLabel();
      label4 = new JLabel();
      typeField = new JTextField();
      label2 = new JLabel();
      serialField = new JTextField();
      label6 = new JLabel();
      firmwareField = new JTextField();
      label3 = new JLabel();
      nameField = new JTextField();
      renameButton = new JButton();
      label7 = new JLabel();
      affiliateField = new JTextField();
      label8 = new JLabel();
      projectField = new JTextField();
      label9 = new JLabel();
      timezoneField = new JTextField();
      label5 = new JLabel();
      connectionField = new JTextField();
      label10 = new JLabel();
      coordinatesField = new JTextField();
      CellConstraints cc = new CellConstraints();

      // The columns are glue, a right-aligned label column (3), a growing field column (5) and a
      // 28px button column (7). The rows "8*(default, $lgap)" expand to rows 6 to 21, after row 3
      // for the icon and the 10dlu spacer in row 5. This puts the eight field rows on even numbers
      // 6 to 20 and the last one on row 22, which matches the cc.xy calls below.
      setLayout(new FormLayout("$glue, $lcgap, right:default, $lcgap, default:grow, $lcgap, 28px, $glue, 5dlu",
            "$glue, $lgap, default, $lgap, 10dlu, 8*(default, $lgap), default, $glue, 5dlu"));

      add(icon, cc.xy(5, 3));

      add(label4, cc.xy(3, 6));

      typeField.setEditable(false);
      add(typeField, cc.xy(5, 6));

      add(label2, cc.xy(3, 8));

      serialField.setEditable(false);
      add(serialField, cc.xy(5, 8));

      add(label6, cc.xy(3, 10));

      firmwareField.setEditable(false);
      add(firmwareField, cc.xy(5, 10));

      add(label3, cc.xy(3, 12));

      nameField.setEditable(false);
      add(nameField, cc.xy(5, 12));

      renameButton.addActionListener(e -> renameButtonActionPerformed(e));
      // FILL stretches the button vertically to the height of the name row.
      add(renameButton, cc.xy(7, 12, CellConstraints.DEFAULT, CellConstraints.FILL));

      add(label7, cc.xy(3, 14));

      affiliateField.setEditable(false);
      add(affiliateField, cc.xy(5, 14));

      add(label8, cc.xy(3, 16));

      projectField.setEditable(false);
      add(projectField, cc.xy(5, 16));

      add(label9, cc.xy(3,18));

      timezoneField.setEditable(false);
      add(timezoneField, cc.xy(5, 18));

      add(label5, cc.xy(3,20));

      connectionField.setEditable(false);
      add(connectionField, cc.xy(5, 20));

      add(label10, cc.xy(3,22));

      coordinatesField.setEditable(false);
      add(coordinatesField, cc.xy(5, 22));
      // Texts are applied only after every label and the button exist.
      initComponentsI18n();
   }

   /**
    * ResourceBundle.getString throws MissingResourceException if any of these keys is absent.
    */
   private void initComponentsI18n()
   {
      ResourceBundle bundle = i18n.getBundle();
      label4.setText(bundle.getString("common.TYPE"));
      label2.setText(bundle.getString("DevicesGeneralPanel.label2.text"));
      label6.setText(bundle.getString("tooltip.Firmware"));
      label3.setText(bundle.getString("DevicesGeneralPanel.label3.text"));
      renameButton.setToolTipText(bundle.getString("msg.input.NEW_NAME"));
      label7.setText(bundle.getString("DevicesViewModel.AFFILIATE"));
      label8.setText(bundle.getString("DevicesViewModel.PROJECT"));
      label9.setText(bundle.getString("TimeZoneDialog.label1.text"));
      label5.setText(bundle.getString("DevicesGeneralPanel.label5.text"));
      label10.setText(bundle.getString("DevicesGeneralPanel.label10.text"));
   }

   private JLabel   icon;
   private JLabel   label4;
   private JTextField   typeField;
   private JLabel   label2;
   private JTextField   serialField;
   private JLabel   label6;
   private JTextField   firmwareField;
   private JLabel   label3;
   private JTextField   nameField;
   private JButton   renameButton;
   private JLabel   label7;
   private JTextField   affiliateField;
   private JLabel   label8;
   private JTextField   projectField;
   private JLabel   label9;
   private JTextField   timezoneField;
   private JLabel   label5;
   private JTextField   connectionField;
   private JLabel   label10;
   private JTextField   coordinatesField;
}
