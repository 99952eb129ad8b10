package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.updates.Installer;
import com.evreto.commons.updates.UpdateInfo;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.ProgressMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.text.StrMatcher;
import org.apache.commons.lang.text.StrTokenizer;
import org.apache.log4j.Logger;

/**
 * Checks for a newer console release, downloads it, launches the installer and shuts the JVM down.
 * listener is run from done().
 */
public class CheckAndUpdateAction extends SwingWorker<UpdateInfo, Integer> implements ProgressOperations, PropertyChangeListener
{
    private Logger log = Logger.getLogger(getClass());
    private ProgressDialog progressDialog;
    private UpdateInfo updateInfo;
    private Localizer i18n = Context.getLocalizer();
    private Runnable listener;
    private String actionLabel = "Downloading software updates, please wait...";
    /**
     * Preference key holding the revision last handed to the installer.
     */
    private String ATTEMPT = "updateAttempted";

    public CheckAndUpdateAction(Runnable listener)
    {
        this.listener = listener;
        addPropertyChangeListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setSize(400, 200);
        progressDialog.actionLabel.setText(actionLabel);
    }

    @Override
    public void abort()
    {
        log.info(String.format("upgrading to %s aborted", updateInfo.getRevision()));
        cancel(true);
    }

    @Override
    public void hide()
    {
        progressDialog.setVisible(false);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if ("progress".equals(event.getPropertyName()))
        {
            int value = (Integer) event.getNewValue();
            progressDialog.progressBar.setValue(value);

            // Once progress passes 10, the dialog controls are hidden for the rest of the
            // download.
            if (value > 10)
                progressDialog.setControlsVisible(false);

            return;
        }
    }

    @Override
    protected void process(List<Integer> chunks)
    {
        // Chunks come from publish(got, progress) in Monitor.worked. Index 0 is bytes received and
        // index 1 the percentage; later pairs in the same batch are ignored.
        String label = String.format("%s %s (%d%%)",
                i18n.getString("msg.updates.PROGRESS"),
                FileUtils.byteCountToDisplaySize(chunks.get(0)),
                chunks.get(1));

        progressDialog.taskLabel.setText(label);
        progressDialog.actionLabel.setText(actionLabel);
    }

    @Override
    public UpdateInfo doInBackground() throws Exception
    {
        try
        {
            // Each null return means no update: checks are switched off, there is no installer
            // response file, no update info, the release is not newer, or it is not eligible.
            if (!ClientPrefs.getBoolean(ClientPrefs.CHECK_UPDATES, true))
                return null;

            // This file is passed to the installer as -varfile; without it no install is
            // attempted.
            File varFile = new File(Environment.getInstallerResponseFileName());

            if (!varFile.exists())
                return null;

            updateInfo = Installer.getInstance().getUpdateInfo("tdc", false);

            if (updateInfo == null)
                return null;

            if (!updateInfo.isNewer())
                return null;

            if (!updateInfo.isEligible())
                return null;

            // If this revision is already recorded as attempted, the install is not retried. The
            // IllegalStateException is shown to the user by done().
            if (ClientPrefs.getProperty(ATTEMPT, "").equals(updateInfo.getRevision().toString()))
                throw new IllegalStateException(String.format("version %s failed to install", updateInfo.getRevision()));

            log.info(String.format("detected newer version: %s, downloading", updateInfo.getRevision()));
            // Built before downloading so that process() shows the version and size while bytes
            // arrive.
            actionLabel = StringUtils.replace(i18n.getString("msg.updates.LABEL"), "${version}", updateInfo.getRevision().toString());
            actionLabel = StringUtils.replace(actionLabel, "${size}", Utils.humanReadableByteCount(updateInfo.getFileSize(), true));
            File file = Installer.getInstance().downloadUpdates(updateInfo, new Monitor());
            String command = createInstallerCommmand(file, varFile);

            // Recorded before exec so that a repeat attempt at the same revision is caught by the
            // check above. done() removes the key again if it runs.
            ClientPrefs.putProperty(ATTEMPT, updateInfo.getRevision().toString());
            log.info(String.format("launching installer: '%s'", command));
            Runtime.getRuntime().exec(createInstallerArgs(file, varFile));
            log.info("exiting jvm");
            Helper.shutdown();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            throw e;
        }

        return null;
    }

    private String createInstallerCommmand(File installer, File vars) throws Exception
    {
        // Default command. An INSTALLER_CMD setting replaces it, with {media} and {varfile} filled
        // in with the canonical paths of the installer and the response file.
        String command = String.format("%s -q -varfile %s -splash 'Upgrading to %s' -wait 10", installer.getCanonicalPath(), vars.getCanonicalPath(), updateInfo.getRevision());
        command = Environment.getString(ClientPrefs.INSTALLER_CMD, command);
        command = StringUtils.replace(command, "{media}", installer.getCanonicalPath());
        command = StringUtils.replace(command, "{varfile}", vars.getCanonicalPath());
        return command;
    }

    private String[] createInstallerArgs(File installer, File vars) throws Exception
    {
        // Same command as above, split into arguments (honouring quotes) before the paths are filled in.
        String command = String.format("{media} -q -varfile {varfile} -splash 'Upgrading to %s' -wait 10", updateInfo.getRevision());
        command = Environment.getString(ClientPrefs.INSTALLER_CMD, command);
        String[] args = new StrTokenizer(command, StrMatcher.splitMatcher(), StrMatcher.quoteMatcher()).getTokenArray();
        for (int i = 0; i < args.length; i++)
        {
            args[i] = StringUtils.replace(args[i], "{media}", installer.getCanonicalPath());
            args[i] = StringUtils.replace(args[i], "{varfile}", vars.getCanonicalPath());
        }
        return args;
    }

    /**
     * Monitors progress and updates progress bar
     */
    class Monitor implements ProgressMonitor
    {
        private int got = 0;
        /**
         * Read when the Monitor is created, so updateInfo must already be set.
         */
        private long fileSize = updateInfo.getFileSize();

        @Override
        public void done()
        {
        }

        @Override
        public void subtask(String name)
        {
            if (isCanceled())
                return;

            progressDialog.setVisible(true);
            // Each subtask restarts the byte count.
            got = 0;
        }

        @Override
        public void worked(int worked)
        {
            got += worked;
            // Example: 5,000,000 of 20,000,000 bytes gives part 0.25 and progress 25. The value is
            // capped at 100 if more bytes arrive than announced.
            float part = (float) got / fileSize;
            final int progress = Math.min(100, Math.round(100 * part));

            SwingUtilities.invokeLater(() ->
            {
                setProgress(progress);
                publish(got, progress);
            });
        }

        @Override
        public boolean isCanceled()
        {
            return CheckAndUpdateAction.this.isCancelled();
        }
    }

    @Override
    protected void done()
    {
        try
        {
            get();
        }
        catch (Exception e)
        {
            // Only a failure whose root cause is an IllegalStateException, such as the
            // repeated-attempt check, is shown. Other failures were only logged in doInBackground.
            Throwable cause = ExceptionUtils.getRootCause(e);

            if (cause instanceof IllegalStateException)
                ExceptionRenderer.displaySimple(i18n.getString("msg.updates.NOTALEGABLE"), cause.getMessage());
        }

        // Clears the attempt marker whenever done() runs, whether or not an update was found.
        ClientPrefs.getNode().remove(ATTEMPT);
        progressDialog.setVisible(false);
        progressDialog.dispose();
        listener.run();
    }
}
