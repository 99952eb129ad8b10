package com.evreto.controllers.dream.types;

public enum CyclingMode {
  REGULAR, RADIATION;

  /**
   * Any unlisted code decodes as REGULAR.
   */
  public static CyclingMode fromIDD(int value) {
    switch (value) {
      case 0: return REGULAR;
      case 1: return RADIATION;
      default: return REGULAR;
    }
  }

  public long toIDD() {
    switch (this) {
      case REGULAR: return 0;
      case RADIATION: return 1;
      default: return 0;
    }
  }

  public boolean isRegular() {
    return this == REGULAR;
  }

  public boolean isRadiation() {
    return this == RADIATION;
  }
}
