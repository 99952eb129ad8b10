package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum FertilizerState implements GenericState {
  NOT_CONNECTED,
  CLOSED,
  ACTIVE,
  WATER_BEFORE,
  OPENED_MANUALLY,
  NO_PULSES,
  LEACKAGE,
  COMM_ERROR;

  /**
   * Any unlisted code decodes as NOT_CONNECTED.
   */
  public static FertilizerState fromIDD(int value) {
    switch (value) {
      case 0: return NOT_CONNECTED;
      case 1: return CLOSED;
      case 2: return ACTIVE;
      case 3: return WATER_BEFORE;
      case 4: return OPENED_MANUALLY;
      case 5: return NO_PULSES;
      case 6: return LEACKAGE;
      case 7: return COMM_ERROR;
      default: return NOT_CONNECTED;
    }
  }

  public long toIDD() {
    switch (this) {
      case NOT_CONNECTED: return 0;
      case CLOSED: return 1;
      case ACTIVE: return 2;
      case WATER_BEFORE: return 3;
      case OPENED_MANUALLY: return 4;
      case NO_PULSES: return 5;
      case LEACKAGE: return 6;
      case COMM_ERROR: return 7;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == ACTIVE || this == OPENED_MANUALLY;
  }

  public boolean isError() {
    return this == NO_PULSES || this == LEACKAGE || this == COMM_ERROR;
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
