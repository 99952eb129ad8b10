package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum ConditionState implements GenericState {
  FALSE, TRUE, DISABLED;

  /**
   * Any unlisted code decodes as FALSE.
   */
  public static ConditionState fromIDD(int value) {
    switch (value) {
      case 0: return FALSE;
      case 1: return TRUE;
      case 2: return DISABLED;
      default: return FALSE;
    }
  }

  public long toIDD() {
    switch (this) {
      case FALSE: return 0;
      case TRUE: return 1;
      case DISABLED: return 2;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == TRUE;
  }

  public boolean isError() {
    return false;
  }

  public boolean isConnected() {
    return true;
  }

  public boolean isEnabled() {
    return this != DISABLED;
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
