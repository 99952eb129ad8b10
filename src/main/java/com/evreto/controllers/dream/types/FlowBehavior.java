package com.evreto.controllers.dream.types;

public enum FlowBehavior {
  NONE, ALARM, CLOSE, CLOSE_LINE;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static FlowBehavior fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return ALARM;
      case 2: return CLOSE;
      case 3: return CLOSE_LINE;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case ALARM: return 1;
      case CLOSE: return 2;
      case CLOSE_LINE: return 3;
      default: return 0;
    }
  }
}
