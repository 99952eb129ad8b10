package com.evreto.controllers.dream.types;

public enum InterfaceType {
  NONE, AC, DC, AC_FAST, DC_FAST, TWO_WIRE, FOUR_WIRE, RF, RFG5, ANALOG, ECPH;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static InterfaceType fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return AC;
      case 2: return DC;
      case 3: return AC_FAST;
      case 4: return DC_FAST;
      case 5: return TWO_WIRE;
      case 6: return FOUR_WIRE;
      case 7: return RF;
      case 8: return RFG5;
      case 9: return ANALOG;
      case 10: return ECPH;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case AC: return 1;
      case DC: return 2;
      case AC_FAST: return 3;
      case DC_FAST: return 4;
      case TWO_WIRE: return 5;
      case FOUR_WIRE: return 6;
      case RF: return 7;
      case RFG5: return 8;
      case ANALOG: return 9;
      case ECPH: return 10;
      default: return 0;
    }
  }

  public boolean isRadio() {
    return this == RF || this == RFG5;
  }

  /** Cards that drive remote units (RTUs): radio and wired-bus ones. */
  public boolean isRtuable() {
    return isRadio() || this == TWO_WIRE || this == FOUR_WIRE;
  }

  /** Cards that take plugins on their RTUs. */
  public boolean isPluginable() {
    return isRtuable();
  }
}
