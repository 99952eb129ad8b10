package com.evreto.controllers.dream.types;

public enum ValveSpecialty {
  NONE, DRAIN, FLUSH, COOLING;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static ValveSpecialty fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return DRAIN;
      case 2: return FLUSH;
      case 3: return COOLING;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case DRAIN: return 1;
      case FLUSH: return 2;
      case COOLING: return 3;
      default: return 0;
    }
  }
}
