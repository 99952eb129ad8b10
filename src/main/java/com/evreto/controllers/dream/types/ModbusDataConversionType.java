package com.evreto.controllers.dream.types;

public enum ModbusDataConversionType {
  UNSIGNED, SIGNED, FLOAT, SWAPPED_FLOAT;

  /**
   * Any unlisted code decodes as UNSIGNED.
   */
  public static ModbusDataConversionType fromIDD(int value) {
    switch (value) {
      case 0: return UNSIGNED;
      case 1: return SIGNED;
      case 2: return FLOAT;
      case 3: return SWAPPED_FLOAT;
      default: return UNSIGNED;
    }
  }

  public long toIDD() {
    switch (this) {
      case UNSIGNED: return 0;
      case SIGNED: return 1;
      case FLOAT: return 2;
      case SWAPPED_FLOAT: return 3;
      default: return 0;
    }
  }
}
