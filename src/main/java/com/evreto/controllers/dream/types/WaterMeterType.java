package com.evreto.controllers.dream.types;

public enum WaterMeterType {
  FREE, LINE, SOURCE;

  /**
   * Any unlisted code decodes as FREE.
   */
  public static WaterMeterType fromIDD(int value) {
    switch (value) {
      case 0: return FREE;
      case 1: return LINE;
      case 2: return SOURCE;
      default: return FREE;
    }
  }

  public long toIDD() {
    switch (this) {
      case FREE: return 0;
      case LINE: return 1;
      case SOURCE: return 2;
      default: return 0;
    }
  }

  public boolean isFree() {
    return this == FREE;
  }

  public boolean isSource() {
    return this == SOURCE;
  }
}
