/*
 * Sends a set of image fields for one device to the server in a background worker, showing a
 * progress dialog driven by its own state and progress events. Fields come from a collection or a
 * single field, optionally without those lacking a value, or from a device object's editable
 * fields. The device defaults to the current target unless one is given. In done, an invalid-index
 * refusal from the controller offers a resync. Any other outcome goes to the command listener, or
 * to an error display when there is none.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.RC;
import com.evreto.dream.console.commands.CommandListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.ControllerNackException;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class SaveFieldsAction extends SwingWorker<Exception, String> implements PropertyChangeListener {

  /**
   * The collection constructor sets this from Context.getCurrentTarget(), and the constructors
   * taking an ID overwrite it after delegating.
   */
  private ID deviceID;
  /**
   * Kept as a new HashSet, so duplicates are sent once and later changes to the caller's
   * collection do not alter what is saved.
   */
  private Set<ImageField> fields;

  private ProgressDialog progressDialog;
  private CommandListener listener;

  private Logger log = Logger.getLogger(getClass());

  public SaveFieldsAction(Collection<ImageField> fields, CommandListener listener) {
    this(fields, false, listener);
  }

  public SaveFieldsAction(ImageField field, CommandListener listener) {
    this(Sets.newHashSet(field), false, listener);
  }

  public SaveFieldsAction(ImageField field, ID deviceID, CommandListener listener) {
    this(Sets.newHashSet(field), false, listener);
    this.deviceID = deviceID;
  }

  public SaveFieldsAction(Collection<ImageField> fields, ID deviceID, CommandListener listener) {
    this(fields, false, listener);
    this.deviceID = deviceID;
  }

  public SaveFieldsAction(Collection<ImageField> fields, boolean trimZeros, CommandListener listener) {
    this.deviceID = Context.getCurrentTarget();
    this.fields = Sets.newHashSet(fields);
    this.listener = listener;

    // Registering itself lets propertyChange open the progress dialog when the worker's state
    // becomes STARTED.
    this.addPropertyChangeListener(this);
    progressDialog = new ProgressDialog();

    // Fields whose hasValue() is false are collected first and removed afterwards, because
    // removing while iterating the set would throw ConcurrentModificationException.
    if (trimZeros) {

      List<ImageField> trimmed = Lists.newArrayList();
      for (ImageField field : this.fields) {
        if (!field.hasValue()) {
          trimmed.add(field);
        }
      }

      this.fields.removeAll(trimmed);
    }
  }

  public SaveFieldsAction(DeviceObject object, CommandListener listener) {

    this.listener = listener;
    this.deviceID = object.getDeviceID();
    this.fields = Sets.newHashSet();
    progressDialog = new ProgressDialog();

    for (ImageField field : object.getFields().values()) {
      if (field.isEditable()) {
        this.fields.add(field);
      }
    }
    this.addPropertyChangeListener(this);
  }

  @Override
  public Exception doInBackground() {

    try {

      // An empty set, such as when every field was trimmed, skips the server call, and done then
      // reports success.
      if (fields.isEmpty()) {
        return null;
      }

      log.info(String.format("sending %s to %s", fields, Helper.id2name(deviceID)));
      DreamService service = Context.getService();
      service.saveFields(Context.getSid(), deviceID, fields);

      return null;

    } catch (Exception e) {
      return e;
    }
  }

  public void propertyChange(PropertyChangeEvent event) {
    if ("state".equals(event.getPropertyName()) && StateValue.STARTED == event.getNewValue()) {
      progressDialog.actionLabel.setText(Context.getLocalizer().getString("msg.common.WAIT"));
      progressDialog.setVisible(true);
    } else if ("progress".equals(event.getPropertyName())) {
      progressDialog.progressBar.setValue((Integer)event.getNewValue());
    }
  }

  protected void done() {
    progressDialog.setVisible(false);
    progressDialog.dispose();

    Exception exception;
    try {
      exception = get();

    } catch (Exception e) {
      // If get itself throws, done returns without telling the listener or showing anything.
      return;
    }

    if (exception != null && exception instanceof ControllerNackException) {
      ControllerNackException nac = (ControllerNackException) exception;

      // For INVALID_INDEX the user may choose a resync through SyncTargetAction. Either way the
      // listener is not called.
      if (nac.getRc() == RC.INVALID_INDEX) {
        if (Dialogs.confirm31(Context.getMainWindow(), "msg.common.resync", JOptionPane.ERROR_MESSAGE)) {
          new SyncTargetAction(deviceID).run();
        }
        return;
      }
    }

    if (listener != null) {
      if (exception != null) {
        listener.commandFailed(exception);
      } else {
        listener.commandHandled();
      }
    } else {
      Helper.displayException(exception);
    }
  }
}
