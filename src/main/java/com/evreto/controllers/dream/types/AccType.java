package com.evreto.controllers.dream.types;

public enum AccType {
  ALL, WATER_VALVE, WATER_WM, FERT_VALVE, FERT_FERT;

  /**
   * Any unlisted code decodes as ALL.
   */
  public static AccType fromIDD(int value) {
    switch (value) {
      case 0: return ALL;
      case 1: return WATER_VALVE;
      case 2: return WATER_WM;
      case 3: return FERT_VALVE;
      case 4: return FERT_FERT;
      default: return ALL;
    }
  }

  public long toIDD() {
    switch (this) {
      case ALL: return 0;
      case WATER_VALVE: return 1;
      case WATER_WM: return 2;
      case FERT_VALVE: return 3;
      case FERT_FERT: return 4;
      default: return 0;
    }
  }
}
