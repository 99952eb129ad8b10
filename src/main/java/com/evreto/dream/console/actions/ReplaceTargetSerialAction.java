/*
 * Asks the user for a new positive serial number for a device, then has the server replace the
 * device's target serial in a background worker while a spinning dial covers the main window. All
 * user interaction happens in the constructor, and only a valid number sets accepted and creates
 * the waiter. Both doInBackground and done return at once when accepted is false.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;

import java.awt.Component;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class ReplaceTargetSerialAction extends SwingWorker<Exception, Void> {

  private Logger log = Logger.getLogger(getClass());
  private Localizer i18n = Context.getLocalizer();
  private SpinningDialWaitIndicator waiter;
  private boolean accepted;

  private Device device;
  private Integer serial;

  public ReplaceTargetSerialAction(Device device) {

    if (device == null) {
      return;
    }
    this.device = device;

    // A null serial means the user cancelled the prompt, which leaves accepted false and waiter
    // null.
    serial = getInteger(Context.getMainWindow());
    if (serial == null) {
      return;
    }
    accepted = true;

    waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
  }

  public Exception doInBackground() throws Exception {

    if (!accepted) {
      return null;
    }

    try {
      DreamService service = Context.getService();

      log.info(String.format("Replacing '%s' serial to '%s'", device, serial));
      service.replaceTarget(Context.getSid(), device.getSerialNumber(), serial);

      return null;

    } catch (Exception e) {
      // Returning the exception instead of throwing it lets done log the message before displaying
      // it.
      return e;
    }
  }

  protected void done() {

    if (!accepted) {
      return;
    }

    waiter.setVisible(false);
    waiter.dispose();

    try {
      Exception error = get();
      if (error != null) {
        log.error(error.getMessage());
        // Rethrowing a returned server error sends it into the same catch that handles failures of
        // get, so both reach displayException.
        throw error;
      }
    } catch (Exception e) {
      Helper.displayException(e);
    }
  }

  /**
   * Prompts again until the input parses to an integer above zero, or returns null if the user
   * cancels. For example, "0" and "abc" both show the invalid-serial message and ask again, a
   * value beyond the int range fails parsing the same way, and "42" returns 42.
   */
  private Integer getInteger(Component c) {
    do {
      String value = OptionPane.showInputDialog(c, i18n.getString("msg.input.number"), "");
      if (value == null) {
        return null;
      }
      try {
        Integer integerValue = Integer.valueOf(value);
        if (integerValue <= 0) {
          OptionPane.showMessageDialog(c,
                  i18n.getString("msg.common.INVALID_SERIAL_NUMBER"));
          continue;
        }
        return integerValue;
      } catch (NumberFormatException ex) {
        OptionPane.showMessageDialog(c,
                i18n.getString("msg.common.INVALID_SERIAL_NUMBER"));
      }
    } while (true);
  }
}
