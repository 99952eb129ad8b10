package com.evreto.controllers.dream.types;

public enum PluginType {
  NONE, A24, SDI, IO48, MODBUS, ECPH, WSD;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static PluginType fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return A24;
      case 2: return SDI;
      case 3: return IO48;
      case 4: return MODBUS;
      case 5: return ECPH;
      case 6: return WSD;
      default: return NONE;
    }
  }

  public int toIDD() {
    switch (this) {
      case NONE: return 0;
      case A24: return 1;
      case SDI: return 2;
      case IO48: return 3;
      case MODBUS: return 4;
      case ECPH: return 5;
      case WSD: return 6;
      default: return 0;
    }
  }

  public boolean isECPH() {
    return this == ECPH;
  }

  /** A weather station (Davis) plugin. */
  public boolean isWSD() {
    return this == WSD;
  }

  /** Parses a name as shown by toString; an unknown name gives NONE. */
  public static PluginType fromString(String value) {
    for (PluginType type : values()) {
      if (type.toString().equals(value)) return type;
    }
    return NONE;
  }
}
