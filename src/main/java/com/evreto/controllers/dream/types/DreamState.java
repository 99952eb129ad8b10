package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum DreamState implements GenericState {
  UNKNOWN, IDLE, IDLE_WITH_ALARMS, ACTIVE, ACTIVE_PRB, FROZEN_RAIN, FROZEN_RAIN_PRB;

  /**
   * Any unlisted code decodes as UNKNOWN.
   */
  public static DreamState fromIDD(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return IDLE;
      case 2: return IDLE_WITH_ALARMS;
      case 3: return ACTIVE;
      case 4: return ACTIVE_PRB;
      case 5: return FROZEN_RAIN;
      case 6: return FROZEN_RAIN_PRB;
      default: return UNKNOWN;
    }
  }

  public long toIDD() {
    switch (this) {
      case UNKNOWN: return 0;
      case IDLE: return 1;
      case IDLE_WITH_ALARMS: return 2;
      case ACTIVE: return 3;
      case ACTIVE_PRB: return 4;
      case FROZEN_RAIN: return 5;
      case FROZEN_RAIN_PRB: return 6;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == ACTIVE || this == ACTIVE_PRB;
  }

  public boolean isError() {
    return this == IDLE_WITH_ALARMS || this == ACTIVE_PRB || this == FROZEN_RAIN_PRB;
  }

  public boolean isConnected() {
    return this != UNKNOWN;
  }

  public boolean isEnabled() {
    return this != FROZEN_RAIN && this != FROZEN_RAIN_PRB;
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
