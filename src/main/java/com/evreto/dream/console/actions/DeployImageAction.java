package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.commands.CommandListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Uploads an image file to a target device. A failure is returned as the result and goes either to
 * a listener or to an error dialog.
 */
public class DeployImageAction extends SwingWorker<Exception, Integer> implements ProgressOperations
{
    private Logger log = Logger.getLogger(getClass());
    private Target target;
    private File file;
    private CommandListener caller;
    private SpinningDialWaitIndicator waiter;
    private boolean accepted;
    private Localizer i18n = Context.getBean(Localizer.class);

    /**
     * Interactive form: asks for an .img file. Closing the chooser without a file leaves accepted
     * false and waiter null.
     */
    public DeployImageAction(Device device, CommandListener listener)
    {
        target = Context.getTarget(device.getId());
        caller = listener;
        file = Dialogs.chooseFileForInput(i18n.getString("msg.input.DEVICE_IMAGE_FILES"), Arrays.asList("img"));

        if (file == null)
            return;

        accepted = true;
        waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
    }

    /**
     * Programmatic form: always accepted. The wait indicator covers the given parent, and the
     * outcome goes to the listener.
     */
    public DeployImageAction(Target target, File file, JComponent parent, CommandListener listener)
    {
        this.target = target;
        this.file = file;
        caller = listener;
        accepted = true;
        waiter = new SpinningDialWaitIndicator(parent);
    }

    @Override
    public void abort()
    {
        cancel(true);
    }

    @Override
    public void hide()
    {
    }

    @Override
    public Exception doInBackground()
    {
        if (!accepted)
            return null;

        try
        {
            log.info(String.format("deploying image to '%s'", target));
            InputStream is = new FileInputStream(file);

            DreamService service = Context.getService();
            service.deployTargetImage(Context.getSid(), target.getDeviceID(), true, is);
            return null;
        }
        catch (Exception e)
        {
            // Returned, not thrown, so done() can pass it to the caller instead of an error
            // dialog.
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

        Exception exception = null;

        try
        {
            // The catch is reached only if the worker was cancelled or did not finish normally.
            // That case is logged and no listener is told.
            exception = get();
        }
        catch (Exception e)
        {
            Logger.getLogger(getClass()).error(e.getMessage(), e);
            return;
        }

        // With a listener, it receives the outcome and no dialog is shown.
        if (caller != null)
        {
            if (exception != null)
                caller.commandFailed(exception);
            else
                caller.commandHandled();
        }
        else
        {
            if (exception != null)
            {
                Logger.getLogger(getClass()).error(exception.getMessage(), exception);
                Helper.displayException(exception);
            }
        }
    }
}
