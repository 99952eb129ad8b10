package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.commands.CommandListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ImageVersionDialog;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.Target;

import java.io.File;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Downloads a target's image (the current one, version 0, or a restore point) into a file. A
 * failure is returned as the result and goes either to a listener or to an error dialog.
 */
public class DownloadImageAction extends SwingWorker<Exception, Void>
{
    private Logger log = Logger.getLogger(getClass());
    private Target target;
    private File file;
    private long version;
    private CommandListener caller;
    private SpinningDialWaitIndicator waiter;
    private boolean accepted;

    /**
     * Interactive form: asks for the version and the file. Cancelling either leaves accepted false.
     */
    public DownloadImageAction(Device device, CommandListener listener)
    {
        Localizer i18n = Context.getLocalizer();
        target = Context.getTarget(device.getId());
        caller = listener;

        ImageVersionDialog versionDialog = new ImageVersionDialog((JFrame) Context.getMainWindow(), target, true);
        versionDialog.setVisible(true);
        Long selected = versionDialog.getSelectedVersion();
        if (!versionDialog.isAccepted() || selected == null)
            return;

        file = Dialogs.chooseWritableFileForOutput(i18n.getString("msg.input.DEVICE_IMAGE_FILES"), "img",
                String.format("%s.img", target), true);
        if (file == null)
            return;

        version = selected;
        accepted = true;
        waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
    }

    /**
     * Programmatic form: always accepted. The wait indicator covers the given parent.
     */
    public DownloadImageAction(Target target, File file, long version, JComponent parent, CommandListener listener)
    {
        this.target = target;
        this.file = file;
        this.version = version;
        caller = listener;
        accepted = true;
        waiter = new SpinningDialWaitIndicator(parent);
    }

    @Override
    public Exception doInBackground()
    {
        if (!accepted)
            return null;

        log.info(String.format("downloading image %d of '%s' to %s", version, target, file));
        DreamService service = Context.getService();
        try (InputStream is = service.downloadTargetImage(Context.getSid(), target.getDeviceID(), version))
        {
            FileUtils.copyInputStreamToFile(is, file);
            return null;
        }
        catch (Exception e)
        {
            return e;
        }
    }

    @Override
    protected void done()
    {
        if (!accepted)
            return;

        waiter.setVisible(false);
        waiter.dispose();

        Exception exception;
        try
        {
            exception = get();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            return;
        }

        if (caller != null)
        {
            if (exception != null)
                caller.commandFailed(exception);
            else
                caller.commandHandled();
        }
        else if (exception != null)
        {
            log.error(exception.getMessage(), exception);
            Helper.displayException(exception);
        }
        else
        {
            Dialogs.ack();
        }
    }
}
