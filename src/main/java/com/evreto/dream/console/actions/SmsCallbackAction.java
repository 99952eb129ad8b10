package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.prefs.AppPreferencesDialog;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Asks the current target to send an SMS to the user's phone, after the user confirms or edits
 * that number. init runs every dialog from the constructor, and only a true result sets accepted
 * and creates the spinning dial. The background step sends two commands through the device
 * adapter, and done shows the reply to the second.
 */
public class SmsCallbackAction extends SwingWorker<String, Void> {

  private Target target;
  /**
   * Captured when the action is created; the option dialog and doInBackground take the phone from
   * Context.getUser() instead.
   */
  private User caller = Context.getUser();

  private SpinningDialWaitIndicator waiter;
  private boolean accepted;
  private Logger log = Logger.getLogger(getClass());

  public SmsCallbackAction() {

    if (init()) {
      accepted = true;
      waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
    }
  }

  private boolean init() {

    target = Context.getTarget();

    // With no phone set, the user is warned and sent to preferences page 2, and a cancelled dialog
    // aborts. The phone is checked again afterwards because the dialog can be accepted with it
    // still empty.
    if (StringUtils.isEmpty(caller.getPhone())) {
      Dialogs.warn(Context.getMainWindow(), "web.msg.25", "web.msg.12");

      AppPreferencesDialog dialog = new AppPreferencesDialog(2);
      dialog.setVisible(true);

      if (!dialog.isAccepted()) {
        return false;
      }
    }

    if (StringUtils.isEmpty(caller.getPhone())) {
      return false;
    }

    Localizer i18n = Context.getLocalizer();

    Object[] message = new Object[] {i18n.getString("web.msg.24"),
                                     String.format("%s: %s", i18n.getString("web.prefs.phone"), caller.getPhone())};

    String[] options = {i18n.getString("common.YES"), i18n.getString("common.MODIFY"), i18n.getString("common.CANCEL")};

    int result = OptionPane.showOptionDialog(
            Context.getMainWindow(),
            message,
            i18n.getString("msg.common.CONFIRM"),
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.INFORMATION_MESSAGE,
            null,
            options,
            options[0]);

    // Option 0 proceeds. Option 1 reopens preferences and proceeds only if the dialog is accepted
    // with a non-empty phone. Any other result aborts.
    switch (result) {
      case 0:
        break;

      case 1:
        AppPreferencesDialog dialog = new AppPreferencesDialog(2);
        dialog.setVisible(true);

        if (!dialog.isAccepted()) {
          return false;
        }

        return !StringUtils.isEmpty(Context.getUser().getPhone());

      default:
        return false;
    }
    return true;
  }

  @Override
  protected String doInBackground() throws Exception {
    if (!accepted) {
      return "";
    }

    log.info(String.format("requesting target '%s' sms callback", Helper.id2dispay(target.getDeviceID(), true)));

    DeviceAdapter adapter = Context.getBean(DeviceAdapter.class);

    // The first command carries the user's phone number. Its reply is replaced by the reply to
    // "cmd send sms 1", which is what done shows.
    String command = String.format("cmd smsphone %s", Context.getUser().getPhone());
    String response = adapter.sendAndReceive(target.getDeviceID(), command);

    response = adapter.sendAndReceive(target.getDeviceID(), "cmd send sms 1");
    return response;
  }

  protected void done() {
    if (!accepted) {
      return;
    }

    waiter.setVisible(false);
    waiter.dispose();

    try {
      String response = get();
      Dialogs.ack(response);

    } catch (Exception e) {
      Helper.displayException(e);
    }
  }
}
