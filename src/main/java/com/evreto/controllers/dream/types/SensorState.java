package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum SensorState implements GenericState {
  NOT_CONNECTED, NORMAL, BELOW_THRESHOLD, ABOVE_THRESHOLD, MEASUREMENT_ERROR, COMM_ERROR;

  /**
   * Any unlisted code decodes as NOT_CONNECTED.
   */
  public static SensorState fromIDD(int value) {
    switch (value) {
      case 0: return NOT_CONNECTED;
      case 1: return NORMAL;
      case 2: return BELOW_THRESHOLD;
      case 3: return ABOVE_THRESHOLD;
      case 4: return MEASUREMENT_ERROR;
      case 5: return COMM_ERROR;
      default: return NOT_CONNECTED;
    }
  }

  public long toIDD() {
    switch (this) {
      case NOT_CONNECTED: return 0;
      case NORMAL: return 1;
      case BELOW_THRESHOLD: return 2;
      case ABOVE_THRESHOLD: return 3;
      case MEASUREMENT_ERROR: return 4;
      case COMM_ERROR: return 5;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return false;
  }

  public boolean isError() {
    return this == MEASUREMENT_ERROR || this == COMM_ERROR;
  }

  public boolean isConnected() {
    return this != NOT_CONNECTED;
  }

  public boolean isEnabled() {
    return true;
  }

  /** A connected, closed and healthy object may be opened by hand. */
  public boolean canOpen() {
    return isConnected() && isEnabled() && !isOpened() && !isError();
  }

  public boolean canClose() {
    return isOpened();
  }

  /** Every state of this kind, as a new mutable list. */
  public List<GenericState> list() {
    return Lists.<GenericState>newArrayList(values());
  }
}
