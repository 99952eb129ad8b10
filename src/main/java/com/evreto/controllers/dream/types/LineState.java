package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum LineState implements GenericState {
  UNKNOWN, IDLE, IRRIGATING, FROZEN, ALARM;

  /**
   * Any unlisted code decodes as UNKNOWN.
   */
  public static LineState fromIDD(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return IDLE;
      case 2: return IRRIGATING;
      case 3: return FROZEN;
      case 4: return ALARM;
      default: return UNKNOWN;
    }
  }

  public long toIDD() {
    switch (this) {
      case UNKNOWN: return 0;
      case IDLE: return 1;
      case IRRIGATING: return 2;
      case FROZEN: return 3;
      case ALARM: return 4;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == IRRIGATING;
  }

  public boolean isError() {
    return this == ALARM;
  }

  public boolean isConnected() {
    return this != UNKNOWN;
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
