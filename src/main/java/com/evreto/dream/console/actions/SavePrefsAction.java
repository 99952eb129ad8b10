/*
 * Saves the device preferences through the admin service in a background worker, with a progress
 * dialog opened and filled from its own state and progress events. It then announces a preferences
 * change on the event bus. The save runs only while the global flag "dirty.device.prefs" is set;
 * otherwise only the log entry and the announcement happen.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

public class SavePrefsAction extends SwingWorker<Exception, String> implements PropertyChangeListener {

  private Logger log = Logger.getLogger(getClass());
  private ProgressDialog progressDialog;

  public SavePrefsAction() {
    progressDialog = new ProgressDialog();
    addPropertyChangeListener(this);
  }

  @Override
  public Exception doInBackground() {
    try {
      // Setting progress to 100 before saving fills the bar at once through propertyChange.
      setProgress(100);
      if (ClientPrefs.isGlobalVar("dirty.device.prefs")) {
        Context.getAdmin().save(Context.getDevice().getPreferences());
      }
      log.info("preferences saved");
      return null;

    } catch (Exception e) {
      return e;
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    if ("state".equals(event.getPropertyName()) && StateValue.STARTED == event.getNewValue()) {
      progressDialog.actionLabel
              .setText(Context.getLocalizer().getString("msg.common.WAIT"));
      progressDialog.setVisible(true);
    } else if ("progress".equals(event.getPropertyName())) {
      progressDialog.progressBar.setValue((Integer) event.getNewValue());
    }
  }

  protected void done() {
    progressDialog.setVisible(false);
    progressDialog.dispose();

    try {
      Exception exception = get();
      // A returned exception is displayed here, and the preferences-changed pulse still follows.
      // Only a failing get skips the pulse.
      Helper.displayException(exception);
    } catch (Exception e) {
      return;
    }

    BusEvents.pulse(Topics.PREFERENCES_CHANGED);
  }
}
