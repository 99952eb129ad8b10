package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum ValveState implements GenericState {
  NOT_CONNECTED,
  CLOSED,
  OPENED_BY_PROGRAM,
  OPENED_MANUALLY,
  WAIT_CONFLICT,
  LOW_FLOW,
  HIGH_FLOW,
  LOW_PRESSURE,
  FROZEN,
  COMM_ERROR;

  /**
   * Any unlisted code decodes as NOT_CONNECTED.
   */
  public static ValveState fromIDD(int value) {
    switch (value) {
      case 0: return NOT_CONNECTED;
      case 1: return CLOSED;
      case 2: return OPENED_BY_PROGRAM;
      case 3: return OPENED_MANUALLY;
      case 4: return WAIT_CONFLICT;
      case 5: return LOW_FLOW;
      case 6: return HIGH_FLOW;
      case 7: return LOW_PRESSURE;
      case 8: return FROZEN;
      case 9: return COMM_ERROR;
      default: return NOT_CONNECTED;
    }
  }

  public long toIDD() {
    switch (this) {
      case NOT_CONNECTED: return 0;
      case CLOSED: return 1;
      case OPENED_BY_PROGRAM: return 2;
      case OPENED_MANUALLY: return 3;
      case WAIT_CONFLICT: return 4;
      case LOW_FLOW: return 5;
      case HIGH_FLOW: return 6;
      case LOW_PRESSURE: return 7;
      case FROZEN: return 8;
      case COMM_ERROR: return 9;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == OPENED_BY_PROGRAM || this == OPENED_MANUALLY || this == LOW_FLOW || this == HIGH_FLOW || this == LOW_PRESSURE;
  }

  public boolean isError() {
    return this == LOW_FLOW || this == HIGH_FLOW || this == LOW_PRESSURE || this == COMM_ERROR;
  }

  public boolean isConnected() {
    return this != NOT_CONNECTED;
  }

  public boolean isEnabled() {
    return this != FROZEN;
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
