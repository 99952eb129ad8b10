/*
 * Lets the user pick a stored image version for a device's target and asks the server to restore
 * the target to it, with a spinning dial shown during the call. A cancelled dialog or no selected
 * version leaves accepted false, and the worker then does nothing.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ImageVersionDialog;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.Target;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class RestoreImageAction extends SwingWorker<Void, Void> {

  private SpinningDialWaitIndicator waiter;
  private boolean accepted;

  private Target target;
  private Long version;
  private Logger log = Logger.getLogger(getClass());

  public RestoreImageAction(Device device) {

    if (device == null) {
      return;
    }

    target = Context.getTarget(device.getId());

    ImageVersionDialog versionDialog = new ImageVersionDialog((JFrame) Context.getMainWindow(), target, false);
    versionDialog.setVisible(true);
    version = versionDialog.getSelectedVersion();

    // Both checks are needed: the dialog can be accepted without a version chosen.
    if (!versionDialog.isAccepted() || version == null) {
      return;
    }

    accepted = true;

    waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
  }

  protected Void doInBackground() throws Exception {
    if (!accepted) {
      return null;
    }

    DreamService service = Context.getService();

    // The log shows the version both formatted in the target's time zone and as the raw number.
    log.info(String.format("Restoring '%s' image to '%s' (%s)", Helper.id2dispay(target.getDeviceID(), true),
            Utils.time2string("DD MMM YYYY hh:mm", version, target.getTimeZone()), version));
    service.restoreImage(Context.getSid(), target.getDeviceID(), version);

    return null;
  }

  protected void done() {
    if (!accepted) {
      return;
    }

    waiter.setVisible(false);
    waiter.dispose();

    // get rethrows any exception from doInBackground, which is how a failed restore reaches
    // displayException.
    try {
      get();
    } catch (Exception e) {
      Helper.displayException(e);
    }
  }
}
