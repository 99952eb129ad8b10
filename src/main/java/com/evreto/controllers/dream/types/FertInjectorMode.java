package com.evreto.controllers.dream.types;

public enum FertInjectorMode {
  REGULAR, EC, PH;

  /**
   * Any unlisted code decodes as REGULAR.
   */
  public static FertInjectorMode fromIDD(int value) {
    switch (value) {
      case 0: return REGULAR;
      case 1: return EC;
      case 2: return PH;
      default: return REGULAR;
    }
  }

  public long toIDD() {
    switch (this) {
      case REGULAR: return 0;
      case EC: return 1;
      case PH: return 2;
      default: return 0;
    }
  }
}
