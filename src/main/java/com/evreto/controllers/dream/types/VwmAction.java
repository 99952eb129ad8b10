package com.evreto.controllers.dream.types;

public enum VwmAction {
  NONE, ALARM, CLOSE_OUTPUT, OPEN_OUTPUT;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static VwmAction fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return ALARM;
      case 2: return CLOSE_OUTPUT;
      case 3: return OPEN_OUTPUT;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case ALARM: return 1;
      case CLOSE_OUTPUT: return 2;
      case OPEN_OUTPUT: return 3;
      default: return 0;
    }
  }
}
