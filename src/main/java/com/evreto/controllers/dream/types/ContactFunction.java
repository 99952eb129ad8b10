package com.evreto.controllers.dream.types;

public enum ContactFunction {
  NONE, RAIN, FROST, FLOW, LEVEL, PUMP_ALARM, PUMP_OVERLOAD, PUMP_ONOFF;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static ContactFunction fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return RAIN;
      case 2: return FROST;
      case 3: return FLOW;
      case 4: return LEVEL;
      case 5: return PUMP_ALARM;
      case 6: return PUMP_OVERLOAD;
      case 7: return PUMP_ONOFF;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case RAIN: return 1;
      case FROST: return 2;
      case FLOW: return 3;
      case LEVEL: return 4;
      case PUMP_ALARM: return 5;
      case PUMP_OVERLOAD: return 6;
      case PUMP_ONOFF: return 7;
      default: return 0;
    }
  }
}
