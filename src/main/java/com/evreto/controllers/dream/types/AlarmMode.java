package com.evreto.controllers.dream.types;

public enum AlarmMode {
  CONTINUOUS, PULSE;

  /**
   * Any unlisted code decodes as CONTINUOUS.
   */
  public static AlarmMode fromIDD(int value) {
    switch (value) {
      case 0: return CONTINUOUS;
      case 1: return PULSE;
      default: return CONTINUOUS;
    }
  }

  public long toIDD() {
    switch (this) {
      case CONTINUOUS: return 0;
      case PULSE: return 1;
      default: return 0;
    }
  }
}
