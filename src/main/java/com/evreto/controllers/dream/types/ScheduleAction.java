package com.evreto.controllers.dream.types;

public enum ScheduleAction {
  NOTHING, IRRIGATION, FERTIGATION, SINGLE_ACTIVATION;

  /**
   * Any unlisted code decodes as NOTHING.
   */
  public static ScheduleAction fromIDD(int value) {
    switch (value) {
      case 0: return NOTHING;
      case 1: return IRRIGATION;
      case 2: return FERTIGATION;
      case 3: return SINGLE_ACTIVATION;
      default: return NOTHING;
    }
  }

  public long toIDD() {
    switch (this) {
      case NOTHING: return 0;
      case IRRIGATION: return 1;
      case FERTIGATION: return 2;
      case SINGLE_ACTIVATION: return 3;
      default: return 0;
    }
  }
}
