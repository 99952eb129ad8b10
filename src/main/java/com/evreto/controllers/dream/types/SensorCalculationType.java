/*
 * Defines the kinds of sensor calculation and converts each to and from an integer code that
 * equals its declaration position, 0 to 9. For each kind it also gives a minimum and maximum
 * integer, whether the kind is unique, and which SensorType values may feed it. Codes that no kind
 * uses decode to STRING.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;

import java.util.List;

public enum SensorCalculationType {
  STRING, DAILY_ACC, DEW_POINT, DIFF, AVERAGE, SATELLITE, OVER_AVERAGE, ET, CHILL_ACC, RAINFALL;
  
  /**
   * Any code outside 0–9, including negatives, returns STRING, so a bad code is indistinguishable
   * from 0. Every kind round-trips: fromIDD((int) k.toIDD()) == k.
   */
  public static SensorCalculationType fromIDD(int value) {
    switch (value) {
      case 0: return STRING;
      case 1: return DAILY_ACC;
      case 2: return DEW_POINT;
      case 3: return DIFF;
      case 4: return AVERAGE;
      case 5: return SATELLITE;
      case 6: return OVER_AVERAGE;
      case 7: return ET;
      case 8: return CHILL_ACC;
      case 9: return RAINFALL;
      default: return STRING;
    }
  }
  
  /**
   * Gives the same numbers fromIDD accepts, but as a long, so callers must cast before decoding.
   * The default branch is never reached because every constant has a case.
   */
  public long toIDD() {
    switch (this) {
      case STRING: return 0;
      case DAILY_ACC: return 1;
      case DEW_POINT: return 2;
      case DIFF: return 3;
      case AVERAGE: return 4;
      case SATELLITE: return 5;
      case OVER_AVERAGE: return 6;
      case ET: return 7;
      case CHILL_ACC: return 8;
      case RAINFALL: return 9;
      default: return 0;
    }
  }

  public boolean isString() {
    return this == STRING;
  }

  public boolean isSatellite() {
    return this == SATELLITE;
  }

  /**
   * getMin and getMax agree for every kind except AVERAGE, which spans 1 to 8. STRING and
   * SATELLITE give 0 for both, and ET gives 5 for both.
   */
  public int getMin() {
    switch (this) {
      case STRING : return 0; 
      case DAILY_ACC: return 1;
      case DEW_POINT : return 2;
      case DIFF: return 2;
      case AVERAGE : return 1;
      case SATELLITE: return 0;
      case OVER_AVERAGE: return 1;
      case ET: return 5;
      case CHILL_ACC: return 1; 
      case RAINFALL: return 1; 
      default: return 0;
    }
  }

  public int getMax() {
    switch (this) {
      case STRING : return 0; 
      case DAILY_ACC: return 1;
      case DEW_POINT : return 2;
      case DIFF: return 2;
      case AVERAGE : return 8;
      case SATELLITE: return 0;
      case OVER_AVERAGE: return 1;
      case ET: return 5;
      case CHILL_ACC: return 1;
      case RAINFALL: return 1; 
      default: return 0;
    }
  }
  
  /**
   * Only DEW_POINT and ET return true. Every other kind, including future ones without a case,
   * gets false.
   */
  public boolean isUnique() {
    switch (this) {
      case DEW_POINT : return true; 
      case ET: return true;
      default: return false;
    }
  }
  
  /**
   * Builds a new mutable list on each call, so callers may change it without affecting later
   * calls. DEW_POINT, ET, CHILL_ACC and RAINFALL get fixed lists in a fixed order. For example, ET
   * yields five entries, matching its getMin and getMax of 5.
   */
  public List<SensorType> getSensorTypes() {
    List<SensorType> ret = Lists.newArrayList();
    switch(this) {
      case DEW_POINT: { 
        ret.add(SensorType.TEMPERATURE); 
        ret.add(SensorType.HUMIDITY); 
        return ret; 
      }
      case ET: { 
        ret.add(SensorType.TEMPERATURE);
        ret.add(SensorType.RADIATION); 
        ret.add(SensorType.ATM_PRESSURE); 
        ret.add(SensorType.WIND_SPEED); 
        ret.add(SensorType.HUMIDITY);  
        return ret; 
      }
      case CHILL_ACC: {
        ret.add(SensorType.TEMPERATURE); 
        return ret; 
      }
      case RAINFALL: {
        ret.add(SensorType.PRECIPITATION);
        ret.add(SensorType.RAIN_RATE); 
        return ret; 
      }
      // Any kind without its own case, such as AVERAGE or STRING, accepts every SensorType,
      // UNKNOWN included, in declaration order.
      default: return Lists.newArrayList(SensorType.values());
    }
  }
}
