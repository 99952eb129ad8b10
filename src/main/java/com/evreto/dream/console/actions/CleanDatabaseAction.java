package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Drops and recreates the database schema on the server after a confirmation. Returns false
 * without contacting the server when the user declines.
 */
public class CleanDatabaseAction extends SwingWorker<Boolean, Void> implements PropertyChangeListener
{
    private ProgressDialog progressDialog;
    private Logger log = Logger.getLogger(getClass());
    private boolean accepted;

    public CleanDatabaseAction()
    {
        // Declining leaves accepted false and progressDialog null; done() returns before touching
        // the dialog.
        if (!Dialogs.confirm3(Context.getMainWindow(), "msg.common.CONFIRM5"))
            return;

        log.info("re-creating database schema");
        addPropertyChangeListener(this);
        progressDialog = new ProgressDialog();
        accepted = true;
    }

    @Override
    public Boolean doInBackground() throws Exception
    {
        if (!accepted)
            return false;

        // The service call reports no progress of its own, so the bar is set to 50 before the call
        // and 100 after it.
        setProgress(50);
        DreamService service = Context.getService();
        service.recreateDatabase(Context.getSid());

        setProgress(100);
        log.info("done");
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // The dialog is only shown once the worker has actually started.
        if ("state".equals(event.getPropertyName()) && StateValue.STARTED == event.getNewValue())
        {
            progressDialog.actionLabel.setText("Dropping tables and recreating schema");
            progressDialog.setVisible(true);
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

        try
        {
            progressDialog.setVisible(false);
            progressDialog.dispose();
            get();
            log.info("database is recreated");
            OptionPane.showMessageDialog(null, "Database schema is re-created successfully", "Action completed", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        {
            ExceptionRenderer.display(e);
        }
    }
}
