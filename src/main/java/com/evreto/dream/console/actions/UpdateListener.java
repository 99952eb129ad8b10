package com.evreto.dream.console.actions;

/**
 * Receives one callback per update outcome, and only failed carries an exception.
 */
public interface UpdateListener {

  public void failed(Exception error);
  public void canceled();
  public void current();
  public void notEligable();
  public void installing();
}
