package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Developer tool: writes one field of the current target as typed, "container:object.field=value"
 * (for example "32:1.115=2"), with no check beyond the field's existence. The value is taken as
 * users enter it, in user units.
 */
public class ForceFieldValueAction extends SwingWorker<Void, Void>
{
    private static final Pattern INPUT = Pattern.compile("\\s*(\\d+)\\s*:\\s*(\\d+)\\s*\\.\\s*(\\d+)\\s*=(.*)");

    private Logger log = Logger.getLogger(getClass());
    private SpinningDialWaitIndicator waiter;
    private ID deviceID;
    private ImageField field;

    public ForceFieldValueAction()
    {
        deviceID = Context.getCurrentTarget();
        DeviceImage image = Context.getImage();
        if (deviceID == null || image == null)
            return;

        String input = OptionPane.showInputDialog(Context.getMainWindow(), "container:object.field=value", "");
        if (input == null)
            return;

        Matcher m = INPUT.matcher(input);
        DeviceObject object = m.matches() ? image.getObject(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))) : null;
        ImageField found = object != null ? object.getField(Integer.parseInt(m.group(3))) : null;
        if (found == null)
        {
            Dialogs.nack("msg.common.BADINPUT");
            return;
        }

        // The object's own field changes only once the target has taken the value.
        ImageField copy = found.clone();
        try
        {
            copy.setUserValue(m.group(4).trim());
        }
        catch (RuntimeException e)
        {
            Dialogs.nack("msg.common.BADINPUT");
            return;
        }

        field = copy;
        waiter = new SpinningDialWaitIndicator((JFrame) Context.getMainWindow());
    }

    @Override
    protected Void doInBackground() throws Exception
    {
        if (field == null)
            return null;

        log.info(String.format("forcing field %s to %s", field.getSignature(), field.getValue()));
        Context.getService().saveFields(Context.getSid(), deviceID, Lists.newArrayList(field));
        return null;
    }

    @Override
    protected void done()
    {
        if (field == null)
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
