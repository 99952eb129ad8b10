package com.evreto.controllers.dream.types;

public enum ContactType {
  ONOFF, ALARM, OVERLOAD;

  /**
   * Any unlisted code decodes as ONOFF.
   */
  public static ContactType fromIDD(int value) {
    switch (value) {
      case 0: return ONOFF;
      case 1: return ALARM;
      case 2: return OVERLOAD;
      default: return ONOFF;
    }
  }

  public long toIDD() {
    switch (this) {
      case ONOFF: return 0;
      case ALARM: return 1;
      case OVERLOAD: return 2;
      default: return 0;
    }
  }
}
