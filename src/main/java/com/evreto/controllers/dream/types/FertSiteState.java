package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum FertSiteState implements GenericState {
  NOT_ACTIVE, WATER_BEFORE, FERTIGATION, WATER_AFTER;

  /**
   * Any unlisted code decodes as NOT_ACTIVE.
   */
  public static FertSiteState fromIDD(int value) {
    switch (value) {
      case 0: return NOT_ACTIVE;
      case 1: return WATER_BEFORE;
      case 2: return FERTIGATION;
      case 3: return WATER_AFTER;
      default: return NOT_ACTIVE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NOT_ACTIVE: return 0;
      case WATER_BEFORE: return 1;
      case FERTIGATION: return 2;
      case WATER_AFTER: return 3;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == WATER_BEFORE || this == FERTIGATION || this == WATER_AFTER;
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
