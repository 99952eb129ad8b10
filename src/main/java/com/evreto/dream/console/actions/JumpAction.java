/*
 * Navigates the console to a given object under a given perspective. doInBackground does no work,
 * so the navigation runs in done on the event dispatch thread with a wait cursor shown. getID
 * gives the action the key "goto." followed by the perspective name.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;

import org.apache.log4j.Logger;

public class JumpAction extends SwingWorker<Boolean, Void> implements FutureAction {

    private Perspective perspective;
    private ID          oid;

    private String      id     = "";
    private Logger      log    = Logger.getLogger(this.getClass());

    public JumpAction(Perspective perspective, ID oid) {
        this.perspective = perspective;
        this.oid = oid;
        this.id = "goto." + perspective.name();
    }

    @Override
    public Boolean doInBackground() {
        return true;
    }

    private boolean handleJump() {

        try {
            // Selects the object's device as the current target before navigating to the object.
            Context.setCurrentTarget(oid.getDeviceID());
            Context.getNavigator().navigate(this.perspective, this.oid);
            log.info(String.format("jumped to %s / %s", perspective, oid));
            return true;
        } catch (final Throwable e) {
            log.error(e.getMessage(), e);
            return false;
        }

    }

    @Override
    protected void done() {
        Helper.mouseCursorWait();
        handleJump();
        Helper.mouseCursorNormal();
    }

    @Override
    public String getID() {
        return id;
    }

}
