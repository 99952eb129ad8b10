package com.evreto.controllers.dream.types;

public enum SensorBase {
  CURRENT, EXTERNAL, VIRTUAL;

  /**
   * Any unlisted code decodes as CURRENT.
   */
  public static SensorBase fromIDD(int value) {
    switch (value) {
      case 0: return CURRENT;
      case 1: return EXTERNAL;
      case 2: return VIRTUAL;
      default: return CURRENT;
    }
  }

  public long toIDD() {
    switch (this) {
      case CURRENT: return 0;
      case EXTERNAL: return 1;
      case VIRTUAL: return 2;
      default: return 0;
    }
  }

  public boolean isVirtual() {
    return this == VIRTUAL;
  }
}
