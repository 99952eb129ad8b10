/*
 * Captures a screen rectangle into a PNG file the user chooses, in a background worker, then
 * acknowledges success. A cancelled file choice leaves file null, and then doInBackground and done
 * do nothing. abort cancels the worker, and hide has nothing to hide.
 */
package com.evreto.dream.console.actions;

import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ScreenCaptureAction extends SwingWorker<Integer, Integer> implements ProgressOperations {

  private Rectangle rect;
  private File file;

  public ScreenCaptureAction(Rectangle rect) {
    this.rect = rect;

    Localizer i18n = Context.getLocalizer();

    file = Dialogs.chooseWritableFileForOutput(i18n.getString("msg.input.IMAGE_FILES"), "png", "snapshot.png");
    // Appends .png only when the file name itself has no dot.
    if (file != null && !file.getName().contains(".")) {
        file = new File(file.getPath() + ".png");
    }
  }

  public void abort() {
    cancel(true);
  }

  public void hide() {
  }

  @Override
  public Integer doInBackground() throws Exception {

    if (file == null) {
      return null;
    }

    // The capture starts one second after the worker runs. If abort interrupts this wait, the
    // worker ends with an exception that done displays.
    Thread.sleep(1000);

    Robot robot = new Robot();
    BufferedImage screencapture = robot.createScreenCapture(rect);
    ImageIO.write(screencapture, "png", file);
    // This non-null result is what makes done show the acknowledgement. Failures from Robot or
    // ImageIO reach ExceptionRenderer through get instead.
    return 1;
  }

  protected void done() {
    if (file == null) {
      return;
    }

    try {
      Integer found = get();
      if (found != null) {
        Dialogs.ack();
      }
    } catch (Exception e) {
      ExceptionRenderer.display(e);
    }
  }
}
