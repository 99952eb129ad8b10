package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum ModbusDeviceState implements GenericState {
  UNUSED, OK, COMM_ERROR;

  /**
   * Any unlisted code decodes as UNUSED.
   */
  public static ModbusDeviceState fromIDD(int value) {
    switch (value) {
      case 0: return UNUSED;
      case 1: return OK;
      case 2: return COMM_ERROR;
      default: return UNUSED;
    }
  }

  public long toIDD() {
    switch (this) {
      case UNUSED: return 0;
      case OK: return 1;
      case COMM_ERROR: return 2;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return false;
  }

  public boolean isError() {
    return this == COMM_ERROR;
  }

  public boolean isConnected() {
    return this != UNUSED;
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
