package com.evreto.controllers.dream.types;

public enum FreezeReason {
  NONE, MANUAL, RAIN, FROST, CONDITION, ALARM;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static FreezeReason fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return MANUAL;
      case 2: return RAIN;
      case 3: return FROST;
      case 4: return CONDITION;
      case 5: return ALARM;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case MANUAL: return 1;
      case RAIN: return 2;
      case FROST: return 3;
      case CONDITION: return 4;
      case ALARM: return 5;
      default: return 0;
    }
  }
}
