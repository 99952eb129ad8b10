package com.evreto.controllers.dream.types;

public enum AlarmCause {
  NO_POWER,
  IO_COMM,
  SHORT,
  RTU_COMM,
  NO_PRESSURE,
  WATER_BURST,
  FERT_BURST,
  FILTER_LOOP,
  NO_FERT_FLOW,
  WATER_OVERFLOW,
  WATER_LOW_FLOW,
  PUMP_FAILURE;

  /**
   * Any unlisted code decodes as NO_POWER.
   */
  public static AlarmCause fromIDD(int value) {
    switch (value) {
      case 0: return NO_POWER;
      case 1: return IO_COMM;
      case 2: return SHORT;
      case 3: return RTU_COMM;
      case 4: return NO_PRESSURE;
      case 5: return WATER_BURST;
      case 6: return FERT_BURST;
      case 7: return FILTER_LOOP;
      case 8: return NO_FERT_FLOW;
      case 9: return WATER_OVERFLOW;
      case 10: return WATER_LOW_FLOW;
      case 11: return PUMP_FAILURE;
      default: return NO_POWER;
    }
  }

  public long toIDD() {
    switch (this) {
      case NO_POWER: return 0;
      case IO_COMM: return 1;
      case SHORT: return 2;
      case RTU_COMM: return 3;
      case NO_PRESSURE: return 4;
      case WATER_BURST: return 5;
      case FERT_BURST: return 6;
      case FILTER_LOOP: return 7;
      case NO_FERT_FLOW: return 8;
      case WATER_OVERFLOW: return 9;
      case WATER_LOW_FLOW: return 10;
      case PUMP_FAILURE: return 11;
      default: return 0;
    }
  }

  /** Each cause has its own flag field in the alarm output container, from 100 up in this order. */
  public int toFieldIndex() {
    return 100 + ordinal();
  }
}
