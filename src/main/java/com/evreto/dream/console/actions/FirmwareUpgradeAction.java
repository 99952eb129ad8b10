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
import org.springframework.util.StringUtils;

/**
 * Asks the server to upgrade a target's firmware after the user confirms, and shows the server's
 * answer.
 */
public class FirmwareUpgradeAction extends SwingWorker<String, Void>
{
    private Logger log = Logger.getLogger(getClass());
    private SpinningDialWaitIndicator waiter;
    private boolean accepted;
    private Device device;

    public FirmwareUpgradeAction(Device device)
    {
        this.device = device;

        if (!Dialogs.confirm())
            return;

        accepted = true;
        waiter = new SpinningDialWaitIndicator((JFrame) Context.getApplication().getMainWindow());
    }

    @Override
    protected String doInBackground() throws Exception
    {
        if (!accepted)
            return null;

        DreamService service = Context.getService();
        log.info(String.format("upgrading firmware of '%s'", device));
        return service.upgradeFirmware(Context.getSid(), device.getId());
    }

    @Override
    protected void done()
    {
        if (!accepted)
            return;

        waiter.setVisible(false);
        waiter.dispose();

        try
        {
            String response = get();
            log.info(String.format("firmware upgrade of '%s': %s", device, response));
            // The server's answer is shown as it is; without one the stock success message.
            if (StringUtils.hasText(response))
                Dialogs.ack(response);
            else
                Dialogs.ack();
        }
        catch (Exception e)
        {
            Helper.displayException(e);
        }
    }
}
