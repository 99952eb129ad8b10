package com.evreto.controllers.dream.types;

public enum ValveDosageMode {
  TIME, VOLUME, AREA_VOLUME, ET;

  /**
   * Any unlisted code decodes as TIME.
   */
  public static ValveDosageMode fromIDD(int value) {
    switch (value) {
      case 0: return TIME;
      case 1: return VOLUME;
      case 2: return AREA_VOLUME;
      case 3: return ET;
      default: return TIME;
    }
  }

  public long toIDD() {
    switch (this) {
      case TIME: return 0;
      case VOLUME: return 1;
      case AREA_VOLUME: return 2;
      case ET: return 3;
      default: return 0;
    }
  }

  public boolean isTimeBased() {
    return this == TIME;
  }

  /** Amounts the controller calculates from area or evapotranspiration. */
  public boolean isCalculated() {
    return this == AREA_VOLUME || this == ET;
  }

  public boolean isEvapoBased() {
    return this == ET;
  }

  /** @return the class of an amount in this mode: seconds (Long) or a volume (Float) */
  public Class<?> toType() {
    return isTimeBased() ? Long.class : Float.class;
  }
}
