package com.evreto.controllers.dream.types;

public enum StartReason {
  NONE, MANUAL, TIME, CYCLE, CONDITION, FROST, REMOTE;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static StartReason fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return MANUAL;
      case 2: return TIME;
      case 3: return CYCLE;
      case 4: return CONDITION;
      case 5: return FROST;
      case 6: return REMOTE;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case MANUAL: return 1;
      case TIME: return 2;
      case CYCLE: return 3;
      case CONDITION: return 4;
      case FROST: return 5;
      case REMOTE: return 6;
      default: return 0;
    }
  }

  public boolean isNone() {
    return this == NONE;
  }
}
