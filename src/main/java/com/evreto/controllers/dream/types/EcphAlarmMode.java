package com.evreto.controllers.dream.types;

public enum EcphAlarmMode {
  NONE, STOP, CONCENTRATION;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static EcphAlarmMode fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return STOP;
      case 2: return CONCENTRATION;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case STOP: return 1;
      case CONCENTRATION: return 2;
      default: return 0;
    }
  }
}
