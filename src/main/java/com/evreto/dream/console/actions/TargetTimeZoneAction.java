/*
 * Lets the user choose a new time zone for a device, sends it to the server in a background
 * worker, and then updates the locally held target and device to match. The constructor runs the
 * dialog and marks the action accepted only when the chosen zone differs from the device's current
 * one. When the changed device is the current target, done announces the change on the event bus.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.TimeZoneDialog;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.Target;

import java.util.TimeZone;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class TargetTimeZoneAction extends SwingWorker<Void, Void> {

  private Logger log = Logger.getLogger(getClass());

  private SpinningDialWaitIndicator waiter;
  private boolean accepted;

  private TimeZone timeZone;
  private Device device;

  public TargetTimeZoneAction(Device device) {

    this.device = device;
    if (device == null) {
      return;
    }

    TimeZoneDialog tzDialog = new TimeZoneDialog((JFrame) Context.getMainWindow(), device.getTimeZone());
    tzDialog.setVisible(true);

    if (!tzDialog.isAccepted()) {
      return;
    }

    timeZone = tzDialog.getSelectedTimeZone();

    // Picking the zone the device already has is only logged, so no server call or event follows.
    if (device.getTimeZone().equals(timeZone)) {
      log.info(String.format("Target '%s' already has selected timezone '%s'",
              Helper.id2dispay(device.getId(), true), timeZone.getID()));
      return;
    }

    accepted = true;

    waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
  }

  public Void doInBackground() throws Exception {
    if (!accepted) {
      return null;
    }

    DreamService service = Context.getService();

    log.info(String.format("Changing target '%s' timezone from '%s' to '%s'",
            Helper.id2dispay(device.getId(), true), device.getTimeZone().getID(), timeZone.getID()));
    service.setTargetTimeZone(Context.getSid(), device.getId(), timeZone);

    // Local copies change only after setTargetTimeZone returns, so a failed server call leaves the
    // target and device with their old zone.
    Target t = Context.getTarget(device.getId());
    t.setTimeZone(timeZone);
    device.setTimeZone(timeZone);

    return null;
  }

  protected void done() {
    if (!accepted) {
      return;
    }

    waiter.setVisible(false);
    waiter.dispose();

    try {
      get();
      // get comes first, so a failed change throws before the event is published.
      if (device.getId().equals(Context.getCurrentTarget())) {
        BusEvents.pulse(Topics.CHANGE_CURRENT_TARGET_TIMEZONE);
      }
    } catch (Exception e) {
      Helper.displayException(e);
    }
  }
}
