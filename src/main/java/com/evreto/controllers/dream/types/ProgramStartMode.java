package com.evreto.controllers.dream.types;

public enum ProgramStartMode {
  NORMAL, LEFTS, NOFERT, SINGLE;

  /**
   * Any unlisted code decodes as NORMAL.
   */
  public static ProgramStartMode fromIDD(int value) {
    switch (value) {
      case 0: return NORMAL;
      case 1: return LEFTS;
      case 2: return NOFERT;
      case 3: return SINGLE;
      default: return NORMAL;
    }
  }

  public long toIDD() {
    switch (this) {
      case NORMAL: return 0;
      case LEFTS: return 1;
      case NOFERT: return 2;
      case SINGLE: return 3;
      default: return 0;
    }
  }
}
