package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum WaterSourceState implements GenericState {
  CLOSED, WORKING;

  /**
   * Any unlisted code decodes as CLOSED.
   */
  public static WaterSourceState fromIDD(int value) {
    switch (value) {
      case 0: return CLOSED;
      case 1: return WORKING;
      default: return CLOSED;
    }
  }

  public long toIDD() {
    switch (this) {
      case CLOSED: return 0;
      case WORKING: return 1;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == WORKING;
  }

  public boolean isError() {
    return false;
  }

  public boolean isConnected() {
    return true;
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
