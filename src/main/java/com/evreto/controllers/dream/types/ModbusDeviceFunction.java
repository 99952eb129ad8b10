package com.evreto.controllers.dream.types;

public enum ModbusDeviceFunction {
  NONE, READ, WRITE, READ_WRITE;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static ModbusDeviceFunction fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return READ;
      case 2: return WRITE;
      case 3: return READ_WRITE;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case READ: return 1;
      case WRITE: return 2;
      case READ_WRITE: return 3;
      default: return 0;
    }
  }
}
