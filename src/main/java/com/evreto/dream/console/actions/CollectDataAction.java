package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Collects observations from one device on the server. The result is the count returned by the
 * service.
 */
public class CollectDataAction extends SwingWorker<Integer, Integer> implements ProgressOperations, PropertyChangeListener
{
    private Logger log = Logger.getLogger(getClass());
    private ProgressDialog progressDialog;
    private Device device;
    private boolean accepted;
    private Localizer i18n = Context.getBean(Localizer.class);
    private Action callback;
    private boolean runSilent;

    /**
     * Interactive form: needs a non-null device and a confirmation, otherwise nothing runs and
     * done() returns early.
     */
    public CollectDataAction(Device device)
    {
        if (device == null || !Dialogs.confirm())
            return;

        this.device = device;
        accepted = true;
        log.info("collecting data: " + device);
        addPropertyChangeListener(this);
        progressDialog = new ProgressDialog();
    }

    /**
     * Silent form: no confirmation, takes the device from the context and skips the summary
     * dialog. callback runs once the worker finishes.
     */
    public CollectDataAction(Action callback)
    {
        this.callback = callback;
        this.runSilent = true;
        accepted = true;
        device = Context.getDevice();
        log.info("collecting data for from " + device);
        addPropertyChangeListener(this);
        progressDialog = new ProgressDialog();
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
    public Integer doInBackground() throws Exception
    {
        // device is checked here as well because the silent form takes it from the context without
        // checking it.
        if (!accepted || device == null)
            return null;

        DreamService service = Context.getService();
        List<ID> dids = Lists.newArrayList(device.getId());

        return service.collectData(Context.getSid(), dids);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if ("state".equals(event.getPropertyName()) && StateValue.STARTED == event.getNewValue())
        {
            progressDialog.actionLabel.setText(Context.getLocalizer().getString("msg.common.WAIT"));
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

        progressDialog.setVisible(false);
        progressDialog.dispose();

        // The silent form may have found no device in the context; nothing was collected.
        if (device == null)
        {
            if (callback != null)
                callback.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            return;
        }

        try
        {
            int result = get();
            log.info(String.format("Collected %d observations from %s", result, device));

            // The silent form only logs the count.
            if (!runSilent)
            {
                OptionPane.showMessageDialog(Context.getMainWindow(),
                    String.format(i18n.getString("CollectDataAction.summaryMessage.text"), result),
                    i18n.getString("msg.common.SUCCESS"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch (Exception e)
        {
            log.error("Data collection failed", e);
            Helper.displayException(e);
        }

        // callback runs after both success and failure, but not when the early return above is
        // taken.
        if (callback != null)
            callback.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
    }
}
