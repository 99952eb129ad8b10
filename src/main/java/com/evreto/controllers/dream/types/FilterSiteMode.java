package com.evreto.controllers.dream.types;

public enum FilterSiteMode {
  TIME, DP, TIME_AND_DP, VOLUME;

  /**
   * Any unlisted code decodes as TIME.
   */
  public static FilterSiteMode fromIDD(int value) {
    switch (value) {
      case 0: return TIME;
      case 1: return DP;
      case 2: return TIME_AND_DP;
      case 3: return VOLUME;
      default: return TIME;
    }
  }

  public long toIDD() {
    switch (this) {
      case TIME: return 0;
      case DP: return 1;
      case TIME_AND_DP: return 2;
      case VOLUME: return 3;
      default: return 0;
    }
  }
}
