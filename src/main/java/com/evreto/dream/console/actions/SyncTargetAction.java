/*
 * Has the server reload a target's image in a background worker, with a progress dialog driven by
 * the worker's own state and progress events. The Device constructor asks for confirmation first
 * and does nothing unless it is given. The ID constructor, used by SaveFieldsAction for a resync,
 * starts without asking. Errors come back as the worker's result and are logged. DreamException
 * errors are then shown as a short message, and others in full.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

public class SyncTargetAction extends SwingWorker<Exception, Integer> implements ProgressOperations, PropertyChangeListener {

  private Logger log = Logger.getLogger(getClass());
  private Localizer i18n = Context.getLocalizer();

  private ProgressDialog progressDialog;
  private ID did;
  private boolean accepted;

  public SyncTargetAction(Device device) {

    // Declining leaves accepted false and progressDialog null, which doInBackground and done check
    // before use. No listener is registered either, so the dialog never opens.
    if (!Dialogs.confirm()) {
      return;
    }
    did = device.getId();
    accepted = true;

    log.info("reloading image: " + device);

    addPropertyChangeListener(this);
    progressDialog = new ProgressDialog();
  }

  public SyncTargetAction(ID did) {

    this.did = did;
    accepted = true;

    log.info("reloading image: " + did);

    addPropertyChangeListener(this);
    progressDialog = new ProgressDialog();
  }

  public void abort() {
    cancel(true);
  }

  /**
   * This only conceals the dialog; done still disposes it when the worker ends.
   */
  public void hide() {
    progressDialog.setVisible(false);
  }

  @Override
  public Exception doInBackground() {
    if (!accepted) {
      return null;
    }

    try {
      DreamService service = Context.getService();
      service.reloadTargetImage(Context.getSid(), did);
      return null;

    } catch (Exception e) {
      return e;
    }
  }

  public void propertyChange(PropertyChangeEvent event) {
    if ("state".equals(event.getPropertyName()) && StateValue.STARTED == event.getNewValue()) {
      progressDialog.actionLabel.setText(i18n.getString("msg.common.WAIT"));
      progressDialog.setVisible(true);
    } else if ("progress".equals(event.getPropertyName())) {
      progressDialog.progressBar.setValue((Integer)event.getNewValue());
    }
  }

  protected void done() {

    if (!accepted) {
      return;
    }

    progressDialog.setVisible(false);
    progressDialog.dispose();

    try {
      Exception error = get();
      if (error != null) {
        // Rethrowing a returned error lets one catch log and display it, along with any failure of
        // get.
        throw error;
      }
    } catch (Exception e) {
      log.error(e.getMessage(), e);

      if (e instanceof DreamException) {
        ExceptionRenderer.displaySimple(e.getMessage(), i18n.getString("msg.common.FAILURE"));
      } else {
        ExceptionRenderer.display(e);
      }
    }
  }
}
