package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum AnalogValueType {
  UNKNOWN,
  TEMPERATURE,
  HUMIDITY,
  PRESSURE,
  FLOW,
  LEVEL,
  VOLUME,
  EC,
  PH,
  RADIATION,
  POWER,
  VOLTAGE,
  CURRENT,
  FREQUENCY,
  SPEED,
  PERCENT,
  COUNTER,
  TIME,
  GENERIC;

  /**
   * Any unlisted code decodes as UNKNOWN.
   */
  public static AnalogValueType fromIDD(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return TEMPERATURE;
      case 2: return HUMIDITY;
      case 3: return PRESSURE;
      case 4: return FLOW;
      case 5: return LEVEL;
      case 6: return VOLUME;
      case 7: return EC;
      case 8: return PH;
      case 9: return RADIATION;
      case 10: return POWER;
      case 11: return VOLTAGE;
      case 12: return CURRENT;
      case 13: return FREQUENCY;
      case 14: return SPEED;
      case 15: return PERCENT;
      case 16: return COUNTER;
      case 17: return TIME;
      case 18: return GENERIC;
      default: return UNKNOWN;
    }
  }

  public long toIDD() {
    switch (this) {
      case UNKNOWN: return 0;
      case TEMPERATURE: return 1;
      case HUMIDITY: return 2;
      case PRESSURE: return 3;
      case FLOW: return 4;
      case LEVEL: return 5;
      case VOLUME: return 6;
      case EC: return 7;
      case PH: return 8;
      case RADIATION: return 9;
      case POWER: return 10;
      case VOLTAGE: return 11;
      case CURRENT: return 12;
      case FREQUENCY: return 13;
      case SPEED: return 14;
      case PERCENT: return 15;
      case COUNTER: return 16;
      case TIME: return 17;
      case GENERIC: return 18;
      default: return 0;
    }
  }

  /** Alphabetical by name, with UNKNOWN first. A new mutable list on every call. */
  public static List<AnalogValueType> sortedValues() {
    List<AnalogValueType> list = Lists.newArrayList(values());
    Collections.sort(list, new Comparator<AnalogValueType>() {
      @Override
      public int compare(AnalogValueType t1, AnalogValueType t2) {
        return t1.name().compareTo(t2.name());
      }
    });
    list.remove(UNKNOWN);
    list.add(0, UNKNOWN);
    return list;
  }
}
