package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.dream.console.commands.CommandListener;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DreamService;

import org.apache.log4j.Logger;

/**
 * Developer tool: asks the target to create an alarm object on an object (object-create command
 * for the alarm container, with the origin's ID), so the alarm path can be watched end to end.
 * The outcome goes to the listener; the alarm itself arrives later through the usual service
 * events.
 */
public class FakeAlarmAction extends SwingWorker<Exception, Void>
{
    private Logger log = Logger.getLogger(getClass());
    private ID origin;
    private CommandListener listener;

    public FakeAlarmAction(ID origin, CommandListener listener)
    {
        this.origin = origin;
        this.listener = listener;
    }

    @Override
    protected Exception doInBackground()
    {
        try
        {
            DeviceCommand command = new DeviceCommand(origin.getDeviceID(), IDD.CMD_OBJECT_CREATE);
            command.appendParam(IDD.CONTAINER_ALARM);
            command.appendParam(origin.toString());
            log.info(String.format("sending fake alarm: %s", command));
            DreamService service = Context.getService();
            service.executeCommand(Context.getSid(), command);
            return null;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            return e;
        }
    }

    @Override
    protected void done()
    {
        Exception exception;
        try
        {
            exception = get();
        }
        catch (Exception e)
        {
            exception = e;
        }
        if (exception != null)
            listener.commandFailed(exception);
        else
            listener.commandHandled();
    }
}
