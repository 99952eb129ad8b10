package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum BatteryState implements GenericState {
  NOT_CONNECTED, OK, LOW;

  /**
   * Any unlisted code decodes as NOT_CONNECTED.
   */
  public static BatteryState fromIDD(int value) {
    switch (value) {
      case 0: return NOT_CONNECTED;
      case 1: return OK;
      case 2: return LOW;
      default: return NOT_CONNECTED;
    }
  }

  public long toIDD() {
    switch (this) {
      case NOT_CONNECTED: return 0;
      case OK: return 1;
      case LOW: return 2;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return false;
  }

  public boolean isError() {
    return this == LOW;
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
