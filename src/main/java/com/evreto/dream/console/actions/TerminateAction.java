/*
 * Terminates an Initializable in a background worker and then either exits the application or
 * initializes it again. With exit set, done exits whatever the outcome. Otherwise an error from
 * terminate or initialize is displayed and the application also exits.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.server.core.Initializable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TerminateAction extends SwingWorker<Exception, String> implements PropertyChangeListener {

  private Initializable initializable;
  private boolean exit;

  public TerminateAction(Initializable initializable, boolean exit) {
    addPropertyChangeListener(this);
    this.initializable = initializable;
    this.exit = exit;
  }

  @Override
  public Exception doInBackground() {
    try {
      Context.MDC();

      setProgress(50);
      initializable.terminate();
      // A 200 ms pause separates terminate from the following initialize or from done.
      Thread.sleep(200);
      
      if (!exit) {
        initializable.initialize();
      }
      return null;

    } catch (Exception e) {
      return e;
    }
  }

  public void propertyChange(PropertyChangeEvent event) {}

  protected void done() {

    try {
      Exception error = get();
      
      if (exit) {
        System.exit(0);
      }
      if (error != null) {
        ExceptionRenderer.display(error);
        System.exit(0);
      }
    } catch (Exception ex) {}
  }
}
