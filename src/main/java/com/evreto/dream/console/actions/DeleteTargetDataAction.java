package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ObjectsListDialog;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;

import java.awt.MouseInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Removes targets data
 */
public class DeleteTargetDataAction extends SwingWorker<Boolean, Void> implements PropertyChangeListener
{
    private ProgressDialog progressDialog;
    private Logger log = Logger.getLogger(getClass());
    private Collection<ID> ids = Lists.newArrayList();
    private boolean accepted;

    public DeleteTargetDataAction()
    {
        // Two gates: a confirmation, then a choice of targets. Declining either one leaves
        // accepted false.
        if (!Dialogs.confirm3(Context.getMainWindow(), "msg.common.CONFIRM6"))
            return;

        ObjectsListDialog<Dream> dialog = new ObjectsListDialog<>(Context.getDevices());
        dialog.setTitle("Which targets data should be dropped?");
        dialog.setLocation(MouseInfo.getPointerInfo().getLocation());
        dialog.setVisible(true);

        // Only the IDs are kept. An empty selection ends the constructor without wiring the
        // listener or the dialog.
        for (Device device: dialog.getSelection())
            ids.add(device.getId());

        if (ids.isEmpty())
            return;

        log.info("removing targets data for: " + ids);
        addPropertyChangeListener(this);
        progressDialog = new ProgressDialog();
        accepted = true;
    }

    @Override
    public Boolean doInBackground() throws Exception
    {
        if (!accepted)
            return false;

        // The service call reports no progress of its own, so the bar shows 50 while it runs and
        // 100 afterwards.
        setProgress(50);
        DreamService service = Context.getService();
        service.removeTargetsData(Context.getSid(), ids);

        setProgress(100);
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // The dialog is shown only when the worker starts, so it never appears for a declined
        // action.
        if ("state".equals(event.getPropertyName()) && StateValue.STARTED == event.getNewValue())
        {
            progressDialog.actionLabel.setText("Removing targets data");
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
        // A declined action has no progress dialog, so done() must return before using it.
        if (!accepted)
            return;

        try
        {
            get();
            progressDialog.setVisible(false);
            progressDialog.dispose();
            log.info("data removed for targets: " + ids);
            OptionPane.showMessageDialog(null, "Data was removed successfully", "Action completed", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        {
            Helper.displayException(e);
        }
    }
}
