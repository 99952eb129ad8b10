package com.evreto.controllers.dream.types;

public enum ModbusAssociatedType {
  UNKNOWN, SENSOR, CONTACT, SATELLITE, ANALOG_VALUE;

  /**
   * Any unlisted code decodes as UNKNOWN.
   */
  public static ModbusAssociatedType fromIDD(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return SENSOR;
      case 2: return CONTACT;
      case 3: return SATELLITE;
      case 4: return ANALOG_VALUE;
      default: return UNKNOWN;
    }
  }

  public long toIDD() {
    switch (this) {
      case UNKNOWN: return 0;
      case SENSOR: return 1;
      case CONTACT: return 2;
      case SATELLITE: return 3;
      case ANALOG_VALUE: return 4;
      default: return 0;
    }
  }
}
