package com.evreto.controllers.dream.types;

public enum WaitReason {
  NONE, CONFLICT, PRESSURE, CONDITION, FILL, PRIORITY;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static WaitReason fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return CONFLICT;
      case 2: return PRESSURE;
      case 3: return CONDITION;
      case 4: return FILL;
      case 5: return PRIORITY;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case CONFLICT: return 1;
      case PRESSURE: return 2;
      case CONDITION: return 3;
      case FILL: return 4;
      case PRIORITY: return 5;
      default: return 0;
    }
  }
}
