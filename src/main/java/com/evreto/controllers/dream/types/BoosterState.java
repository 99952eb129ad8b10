package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum BoosterState implements GenericState {
  NOT_CONNECTED, CLOSED, OPENED, OPENED_MANUALLY, COMM_ERROR;

  /**
   * Any unlisted code decodes as NOT_CONNECTED.
   */
  public static BoosterState fromIDD(int value) {
    switch (value) {
      case 0: return NOT_CONNECTED;
      case 1: return CLOSED;
      case 2: return OPENED;
      case 3: return OPENED_MANUALLY;
      case 4: return COMM_ERROR;
      default: return NOT_CONNECTED;
    }
  }

  public long toIDD() {
    switch (this) {
      case NOT_CONNECTED: return 0;
      case CLOSED: return 1;
      case OPENED: return 2;
      case OPENED_MANUALLY: return 3;
      case COMM_ERROR: return 4;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == OPENED || this == OPENED_MANUALLY;
  }

  public boolean isError() {
    return this == COMM_ERROR;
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
