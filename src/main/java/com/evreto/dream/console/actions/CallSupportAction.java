package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.Revision;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.SupportCallDialog;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.data.SupportRequest;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Sends a support request: either a bug report built from an exception, or user feedback entered
 * in a dialog. doInBackground returns a failure rather than throwing it.
 */
public class CallSupportAction extends SwingWorker<Exception, Integer> implements ProgressOperations, PropertyChangeListener
{
    private Logger log = Logger.getLogger(getClass());
    private ProgressDialog progressDialog;
    private SupportRequest request;
    private boolean accepted;
    private BufferedImage screenShot;
    private Exception error;

    /**
     * Creates a bug report for an error condition
     *
     * @param error error condition
     */
    public static void reportError(Exception error)
    {
        CallSupportAction action = new CallSupportAction();
        action.error = error;
        action.start();
    }

    /**
     * Creates a request for user feedback
     */
    public static void userFeedback()
    {
        CallSupportAction action = new CallSupportAction();
        action.start();
    }

    /**
     * Private so instances come only from reportError and userFeedback, which set error before
     * start() reads it.
     */
    private CallSupportAction()
    {
    }

    private void start()
    {
        addPropertyChangeListener(this);
        BufferedImage tempImage = null;

        // An error report needs no dialog. The request is filled from the exception, always
        // accepted, and never carries a screenshot.
        if (error != null)
        {
            accepted = true;
            request = new SupportRequest();
            request.setApplication("console");
            request.setCurrentTarget(Context.getCurrentTarget());
            request.setRevision(Revision.getRevision().toString());
            // Falls back to the exception class name when the message is null, so the subject is
            // never null.
            request.setSubject(error.getMessage() != null ? error.getMessage() : error.getClass().getName());
            request.setType(SupportRequest.SupportType.BUG);
            request.setPriority(SupportRequest.SupportPriority.HIGH);
            request.setMessage(ExceptionUtils.getFullStackTrace(error));

            progressDialog = new ProgressDialog(this);
            progressDialog.setVisible(true);
            log.info("sending error report");
        }
        else
        {
            // The screen is captured before the dialog opens, so the image shows the screen
            // without the dialog. It is null when capture fails.
            tempImage = getScreenShot();

            SupportCallDialog dlg = new SupportCallDialog();
            dlg.setVisible(true);

            // On cancel, execute() is never called and accepted stays false.
            if (!dlg.isAccepted())
                return;

            accepted = true;

            if (dlg.isScreenShowIncluded())
                screenShot = tempImage;

            request = dlg.getRequest();
            progressDialog = new ProgressDialog(this);
            progressDialog.setVisible(true);
            log.info("sending support request");
        }

        // Reached only after request and progressDialog are set. done() relies on progressDialog
        // existing whenever accepted is true.
        execute();

    }

    public boolean isAccepted()
    {
        return accepted;
    }

    @Override
    public void abort()
    {
        cancel(true);
    }

    @Override
    public void hide()
    {
        progressDialog.setVisible(false);
    }

    @Override
    public Exception doInBackground()
    {
        if (!accepted)
            return null;

        InputStream is = null;
        File attachment = null;

        // A failure is returned, not thrown, so done() can tell a cancelled run from a failed one.
        try
        {
            if (screenShot != null)
            {
                attachment = saveScreenShot(screenShot);
                is = new BufferedInputStream(new FileInputStream(attachment));
            }

            DreamService service = Context.getBean(DreamService.class);
            service.supportCall(Context.getSid(), request, attachment != null ? attachment.getName() : null, is);
            return null;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            return e;
        }
        finally
        {
            // The stream is closed before the temporary file is deleted. Close errors are ignored
            // so the delete still runs.
            try
            {
                if (is != null)
                    is.close();
            }
            catch (Exception e)
            {
            }

            if (attachment != null)
                FileUtils.deleteQuietly(attachment);
        }
    }

    /**
     * Saves the screen shot to disk, and returns a file
     *
     * @param image screen image
     * @return created file
     * @throws Exception if failed to write the file
     */
    private File saveScreenShot(BufferedImage image) throws Exception
    {
        // Always the same file name in the temp directory, so each capture overwrites the previous
        // one.
        File file = new File(String.format("%s%sscreencapture.png", Environment.getTempDirectory(), File.separator));
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Makes the screen capture, returns null on error
     *
     * @return image, or null if image can't be taken
     */
    private BufferedImage getScreenShot()
    {
        try
        {
            Rectangle rect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
            return new Robot().createScreenCapture(rect);
        }
        catch (AWTException e)
        {
            log.error("Failed to make a screen capture", e);
            return null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // The wait message appears once the worker moves to STARTED.
        if ("state".equals(event.getPropertyName()) && StateValue.STARTED == event.getNewValue())
        {
            progressDialog.actionLabel.setText(Context.getLocalizer().getString("msg.common.WAIT"));
            return;
        }

        if ("progress".equals(event.getPropertyName()))
        {
            progressDialog.progressBar.setValue((Integer) event.getNewValue());
            return;
        }
    }

    @Override
    protected void done()
    {
        if (!accepted)
            return;

        progressDialog.setVisible(false);
        progressDialog.dispose();

        // A cancelled run shows neither success nor an error; get() would only throw a
        // CancellationException here.
        if (isCancelled())
            return;

        try
        {
            Exception exception = get();

            if (exception != null)
                throw exception;

            Dialogs.ack("msg.common.SUPPORT");
        }
        catch (Exception e)
        {
            Helper.displayException(e);
        }
    }
}
