package com.evreto.controllers.dream.types;

public enum ModbusIOType {
  UNKNOWN, INPUT, OUTPUT, ANALOG_INPUT, ANALOG_OUTPUT;

  /**
   * Any unlisted code decodes as UNKNOWN.
   */
  public static ModbusIOType fromIDD(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return INPUT;
      case 2: return OUTPUT;
      case 3: return ANALOG_INPUT;
      case 4: return ANALOG_OUTPUT;
      default: return UNKNOWN;
    }
  }

  public long toIDD() {
    switch (this) {
      case UNKNOWN: return 0;
      case INPUT: return 1;
      case OUTPUT: return 2;
      case ANALOG_INPUT: return 3;
      case ANALOG_OUTPUT: return 4;
      default: return 0;
    }
  }
}
