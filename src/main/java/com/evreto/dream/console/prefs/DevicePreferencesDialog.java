package com.evreto.dream.console.prefs;

import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import org.apache.log4j.Logger;

public class DevicePreferencesDialog  extends PreferencesDialog
{
   private Logger               log         = Logger.getLogger(getClass());
   private Localizer            i18n        = Context.getBean(Localizer.class);
   private PageList             pages       = new PageList();
   private Images               images      = Context.getImages(); 


   public DevicePreferencesDialog( ID deviceID )
   {
      // The localized pattern receives the device's display string as its single argument.
      setTitle(String.format(i18n.getString("prefs.PREFERENCES.DEVICE"),
                             Helper.id2dispay(deviceID,true))
                             );
      FieldNotifier.setTopic(null);
      setStyle(3);
      // dispose the dialog when closed
      setDefaultCloseOperation(2);

      // Pages appear in the order they are appended, so the general page always comes first.
      pages.append(getGeneralPage(deviceID));
      // For devices outside this type, the dialog has only the general and notifications pages.
      if( deviceID.isPartOf(DeviceType.DREAM) )
      {
         pages.append(getContactsPage(deviceID));
         pages.append(getPumpsPage(deviceID));
      }
      pages.append(new PrefNotificationsPanel(deviceID));
      setPageList(pages);
      pack();
      JideSwingUtilities.globalCenterWindow(this);

      // This runs after every page has been built, so any value set while the panels were being
      // created is overwritten with false.
      ClientPrefs.setGlobalVar("dirty.device.prefs", false);
      // getCurrentPage is only meaningful after setPageList, which is why this log line comes
      // last.
      log.info(String.format("preferences opened on page '%s'",getCurrentPage().getName()));
   }

   /**
    * Each page builder creates its panel, aims it at the device before wrapping it, and gives the
    * page a localized title and a 32-pixel icon.
    */
   private BasicDialogPage getGeneralPage( ID deviceID )
   {
      DevicesGeneralPanel panel= new DevicesGeneralPanel();
      panel.setTarget(deviceID);
      return new BasicDialogPage( panel,
                                  i18n.getString("prefs.PREFERENCES.DEVICE.GENERAL" ),
                                  images.getIcon("/fonts/fa-gears.16.90.90.90",32,Colors.ICON_PLAIN) );
   }

   /**
    * The contacts and pumps pages are built only on the branch for that device type.
    */
   private BasicDialogPage getContactsPage( ID deviceID )
   {
      ContactsPanel panel = new ContactsPanel();
      panel.setTarget(deviceID);
      return new BasicDialogPage( panel,
                                  i18n.getString("prefs.PREFERENCES.DEVICE.CONTACTS" ),
                                  images.getIcon("/fonts/ion4-ios-git-pull-request.16.90.90.90",32,Colors.ICON_PLAIN) );
   }

   private BasicDialogPage getPumpsPage( ID deviceID )
   {
      PumpsPanel panel= new PumpsPanel();
      panel.setTarget(deviceID);
      return new BasicDialogPage( panel,
                                  i18n.getString("prefs.PREFERENCES.DEVICE.PUMPS" ),
                                  images.getIcon("/fonts/fa-sign-out.16.90.90.90",32,Colors.ICON_PLAIN) );
   }
}
