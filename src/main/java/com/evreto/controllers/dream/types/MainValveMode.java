package com.evreto.controllers.dream.types;

public enum MainValveMode {
  NO_DELAY, DELAY_BEFORE, DELAY_AFTER;

  /**
   * Any unlisted code decodes as NO_DELAY.
   */
  public static MainValveMode fromIDD(int value) {
    switch (value) {
      case 0: return NO_DELAY;
      case 1: return DELAY_BEFORE;
      case 2: return DELAY_AFTER;
      default: return NO_DELAY;
    }
  }

  public long toIDD() {
    switch (this) {
      case NO_DELAY: return 0;
      case DELAY_BEFORE: return 1;
      case DELAY_AFTER: return 2;
      default: return 0;
    }
  }
}
