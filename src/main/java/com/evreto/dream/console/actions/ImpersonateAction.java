/*
 * Switches the console session to act as another user, whom the user picks in a dialog. The
 * constructor records the choice and prepares a wait indicator; doInBackground logs the user's
 * details and calls the application's impersonate. done closes the indicator and shows any
 * failure. When no user is chosen, accepted stays false and both later steps do nothing.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.UserDialog;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.web.models.UserEntry;

import java.awt.Component;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class ImpersonateAction extends SwingWorker<Void, Integer> {

    private Logger               log    = Logger.getLogger(this.getClass());

    private SpinningDialWaitIndicator waiter;

    private UserEntry            user;
    private boolean              accepted;

    public ImpersonateAction(Component owner) {

        UserDialog dialog = new UserDialog((JFrame) Context.getMainWindow());
        dialog.setVisible(true);

        this.user = dialog.getSelectedUser();
        if (this.user == null) {
            return;
        }

        this.accepted = true;

        // If the current session has no targets, the target-preload preference is turned off
        // before switching.
        if (Context.getApplication().getUserContext().getAllTargetsIds().isEmpty()) {
            ClientPrefs.putProperty(ClientPrefs.SHOW_TARGET_PRELOAD, "false");
        }

        this.waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());

    }

    @Override
    public Void doInBackground() throws Exception {

        if (!accepted) {
            return null;
        }

        // Logs name, role, access and affiliate so the log records which identity the session now
        // takes on.
        log.info("impersonating: " + String.format("%s (%s, %s) %s", user.getUserName(), user.getRole(), user.getAccess(), user.getAffiliate()));
        Context.getApplication().impersonate(user.getUserName());

        return null;

    }

    @Override
    protected void done() {

        if (!this.accepted) {
            return;
        }

        waiter.setVisible(false);
        waiter.dispose();

        try {
            get();
        } catch (Exception e) {
            Helper.displayException(e);
        }

    }

}
