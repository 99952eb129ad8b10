package com.evreto.controllers.dream.types;

public enum VwmMode {
  LINE, SOURCE, NETWORK;

  /**
   * Code 0 (no mode) and any unlisted code decode as null.
   */
  public static VwmMode fromIDD(int value) {
    switch (value) {
      case 1: return LINE;
      case 2: return SOURCE;
      case 3: return NETWORK;
      default: return null;
    }
  }

  public long toIDD() {
    switch (this) {
      case LINE: return 1;
      case SOURCE: return 2;
      case NETWORK: return 3;
      default: return 0;
    }
  }
}
