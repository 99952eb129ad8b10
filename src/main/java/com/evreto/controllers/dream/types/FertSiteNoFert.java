package com.evreto.controllers.dream.types;

public enum FertSiteNoFert {
  CONTINUE, STOP_FERT, STOP_ALL;

  /**
   * Any unlisted code decodes as CONTINUE.
   */
  public static FertSiteNoFert fromIDD(int value) {
    switch (value) {
      case 0: return CONTINUE;
      case 1: return STOP_FERT;
      case 2: return STOP_ALL;
      default: return CONTINUE;
    }
  }

  public long toIDD() {
    switch (this) {
      case CONTINUE: return 0;
      case STOP_FERT: return 1;
      case STOP_ALL: return 2;
      default: return 0;
    }
  }
}
