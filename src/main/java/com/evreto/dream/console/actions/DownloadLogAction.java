package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;

import java.io.File;
import java.io.InputStream;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Saves a target's log into a file the user picks, on a worker thread.
 */
public class DownloadLogAction extends SwingWorker<Void, Void>
{
    private Logger log = Logger.getLogger(getClass());
    private SpinningDialWaitIndicator waiter;
    private Device device;
    private File file;

    public DownloadLogAction(Device device)
    {
        this.device = device;
        file = Dialogs.chooseWritableFileForOutput("Log files", "log", String.format("%s.log", device.getName()), true);

        // A cancelled chooser leaves file and waiter null; nothing runs then.
        if (file == null)
            return;

        waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
    }

    @Override
    protected Void doInBackground() throws Exception
    {
        if (file == null)
            return null;

        log.info(String.format("downloading log of '%s' to %s", device, file));
        DreamService service = Context.getService();
        try (InputStream is = service.getTargetLog(Context.getSid(), device.getId()))
        {
            FileUtils.copyInputStreamToFile(is, file);
        }
        return null;
    }

    @Override
    protected void done()
    {
        if (file == null)
            return;

        waiter.setVisible(false);
        waiter.dispose();

        try
        {
            get();
            Dialogs.ack();
        }
        catch (Exception e)
        {
            Helper.displayException(e);
        }
    }
}
