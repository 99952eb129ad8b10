package com.evreto.controllers.dream.types;

public enum EcphBasis {
  ACID, BASE;

  /**
   * Any unlisted code decodes as ACID.
   */
  public static EcphBasis fromIDD(int value) {
    switch (value) {
      case 0: return ACID;
      case 1: return BASE;
      default: return ACID;
    }
  }

  public long toIDD() {
    switch (this) {
      case ACID: return 0;
      case BASE: return 1;
      default: return 0;
    }
  }
}
