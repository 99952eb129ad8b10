package com.evreto.controllers.dream.types;

public enum StopReason {
  NONE, FINISHED, MANUAL, CONDITION, TIME, DAY, ALARM, FREEZE, REMOTE;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static StopReason fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return FINISHED;
      case 2: return MANUAL;
      case 3: return CONDITION;
      case 4: return TIME;
      case 5: return DAY;
      case 6: return ALARM;
      case 7: return FREEZE;
      case 8: return REMOTE;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case FINISHED: return 1;
      case MANUAL: return 2;
      case CONDITION: return 3;
      case TIME: return 4;
      case DAY: return 5;
      case ALARM: return 6;
      case FREEZE: return 7;
      case REMOTE: return 8;
      default: return 0;
    }
  }

  public boolean isNone() {
    return this == NONE;
  }
}
