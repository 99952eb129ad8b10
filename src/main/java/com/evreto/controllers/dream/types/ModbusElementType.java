package com.evreto.controllers.dream.types;

public enum ModbusElementType {
  UNKNOWN, COIL, DISCRETE_INPUT, INPUT_REGISTER, HOLDING_REGISTER;

  /**
   * Any unlisted code decodes as UNKNOWN.
   */
  public static ModbusElementType fromIDD(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return COIL;
      case 2: return DISCRETE_INPUT;
      case 3: return INPUT_REGISTER;
      case 4: return HOLDING_REGISTER;
      default: return UNKNOWN;
    }
  }

  public long toIDD() {
    switch (this) {
      case UNKNOWN: return 0;
      case COIL: return 1;
      case DISCRETE_INPUT: return 2;
      case INPUT_REGISTER: return 3;
      case HOLDING_REGISTER: return 4;
      default: return 0;
    }
  }
}
