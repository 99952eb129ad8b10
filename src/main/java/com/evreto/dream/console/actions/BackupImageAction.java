package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Backs up a device image on a worker thread after the user confirms. The constructor only asks;
 * the caller still has to start the worker.
 */
public class BackupImageAction extends SwingWorker<Void, Void>
{
    private Logger log = Logger.getLogger(getClass());
    private SpinningDialWaitIndicator waiter;
    private boolean accepted;
    private Device device;

    public BackupImageAction(Device device)
    {
        this.device = device;

        // If the user declines, accepted stays false and waiter stays null, so doInBackground and
        // done both return before using them.
        if (!Dialogs.confirm())
            return;

        accepted = true;
        waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
    }

    @Override
    protected Void doInBackground() throws Exception
    {
        if (!accepted)
            return null;

        DreamService service = Context.getService();
        log.info(String.format("backing up target '%s'", device, true));
        service.backupImage(Context.getSid(), device.getId());

        return null;
    }

    @Override
    protected void done()
    {
        if (!accepted)
            return;

        waiter.setVisible(false);
        waiter.dispose();

        // get() rethrows a failure raised by backupImage, so it reaches the user here.
        try
        {
            get();
        }
        catch (Exception e)
        {
            Helper.displayException(e);
        }
    }
}
