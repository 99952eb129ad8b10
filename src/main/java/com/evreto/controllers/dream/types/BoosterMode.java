package com.evreto.controllers.dream.types;

public enum BoosterMode {
  TOGETHER, BEFORE, AFTER;

  /**
   * Any unlisted code decodes as TOGETHER.
   */
  public static BoosterMode fromIDD(int value) {
    switch (value) {
      case 0: return TOGETHER;
      case 1: return BEFORE;
      case 2: return AFTER;
      default: return TOGETHER;
    }
  }

  public long toIDD() {
    switch (this) {
      case TOGETHER: return 0;
      case BEFORE: return 1;
      case AFTER: return 2;
      default: return 0;
    }
  }
}
