package com.evreto.controllers.dream.types;

public enum SequenceUnitType {
  UNKNOWN, WORK_TOGETHER, START_TOGETHER;

  /**
   * Any unlisted code decodes as UNKNOWN.
   */
  public static SequenceUnitType fromIDD(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return WORK_TOGETHER;
      case 2: return START_TOGETHER;
      default: return UNKNOWN;
    }
  }

  public long toIDD() {
    switch (this) {
      case UNKNOWN: return 0;
      case WORK_TOGETHER: return 1;
      case START_TOGETHER: return 2;
      default: return 0;
    }
  }
}
