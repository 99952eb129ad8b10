package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum FilterSiteState implements GenericState {
  CLOSED, IRRIGATING, FLUSHING, PAUSE, LOOPING;

  /**
   * Any unlisted code decodes as CLOSED.
   */
  public static FilterSiteState fromIDD(int value) {
    switch (value) {
      case 0: return CLOSED;
      case 1: return IRRIGATING;
      case 2: return FLUSHING;
      case 3: return PAUSE;
      case 4: return LOOPING;
      default: return CLOSED;
    }
  }

  public long toIDD() {
    switch (this) {
      case CLOSED: return 0;
      case IRRIGATING: return 1;
      case FLUSHING: return 2;
      case PAUSE: return 3;
      case LOOPING: return 4;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == IRRIGATING || this == FLUSHING || this == PAUSE || this == LOOPING;
  }

  public boolean isError() {
    return this == LOOPING;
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
