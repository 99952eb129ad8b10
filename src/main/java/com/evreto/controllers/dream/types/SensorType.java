/*
 * Lists sensor kinds and maps each to a numeric code, a default unit and a default value range,
 * and also offers fixed groupings and a name-sorted listing. Codes are not the declaration order.
 * Only 1–39 and 42–50 are used, UNKNOWN encodes as 0, and LEAF_WETNESS takes 29 although it is
 * declared before SOIL_MOISTURE at 24. Because of these gaps and reorderings, ordinal() cannot
 * stand in for the code, and any change must edit fromIDD and toIDD together.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum SensorType {
  UNKNOWN, 
  TEMPERATURE, 
  HUMIDITY,
  TENSIOMETER, 
  WATER_PRESSURE,
  RADIATION,
  EC, 
  PH,
  FLOW,
  PHYTO,
  WIND_SPEED,
  WIND_DIR,
  DEDROMETER,
  ATM_PRESSURE,
  DAILY_RAIN,
  RAIN_RATE,
  UV_RADIATION,
  EVAPOTRANSPIRATION,
  DEW_POINT,
  DIFF_PRESSURE,
  PRESSURE,
  STEM_DIAMETER,
  FRUIT_DIAMETER,
  LEAF_TEMPERATURE,
  LEAF_WETNESS,
  SOIL_MOISTURE,
  VWC_MAS1,
  SOIL_TEMPERATURE,
  DIALECTRIC_PERMITTIVITY,
  PAR,
  HOURS, 
  TACHOMETER, 
  VOLTMETER, 
  OIL_PRESSURE, 
  ENGINE_TEMPERAURE, 
  DISCHARGE_PRESSURE, 
  LEVEL, 
  PRECIPITATION, 
  PLANT_LENGTH, 
  VWC_TERROS10, 
  CO2_LEVEL, 
  POWER, 
  CHARGING, 
  CONCENTRATION, 
  VOLUME, 
  SALINITY, 
  TDS, 
  CHILL_ACC, 
  FREQUENCY;

  /**
   * Codes 0, 40 and 41, and anything below 1 or above 50, return UNKNOWN. Every other constant
   * round-trips through toIDD. For example, 29 gives LEAF_WETNESS, which encodes back to 29.
   */
  public static SensorType fromIDD(int value) {
    switch (value) {
      case  1: return TEMPERATURE;
      case  2: return HUMIDITY;
      case  3: return TENSIOMETER;
      case  4: return WATER_PRESSURE;
      case  5: return RADIATION;
      case  6: return EC;
      case  7: return PH;
      case  8: return FLOW;
      case  9: return PHYTO;
      case 10: return WIND_SPEED;
      case 11: return WIND_DIR;
      case 12: return DEDROMETER;
      case 13: return ATM_PRESSURE;
      case 14: return DAILY_RAIN;
      case 15: return RAIN_RATE;
      case 16: return UV_RADIATION;
      case 17: return EVAPOTRANSPIRATION;
      case 18: return DEW_POINT;
      case 19: return DIFF_PRESSURE;
      case 20: return PRESSURE;
      case 21: return STEM_DIAMETER;
      case 22: return FRUIT_DIAMETER;
      case 23: return LEAF_TEMPERATURE;
      // From here the codes diverge from declaration order. Soil entries take 24–28 and
      // LEAF_WETNESS comes after them at 29.
      case 24: return SOIL_MOISTURE; 
      case 25: return VWC_MAS1; 
      case 26: return SOIL_TEMPERATURE; 
      case 27: return DIALECTRIC_PERMITTIVITY; 
      case 28: return PAR; 
      case 29: return LEAF_WETNESS; 
      case 30: return HOURS; 
      case 31: return TACHOMETER; 
      case 32: return VOLTMETER; 
      case 33: return OIL_PRESSURE; 
      case 34: return ENGINE_TEMPERAURE; 
      case 35: return DISCHARGE_PRESSURE; 
      case 36: return LEVEL; 
      case 37: return PRECIPITATION; 
      case 38: return PLANT_LENGTH; 
      case 39: return VWC_TERROS10; 
      // Codes 40 and 41 have no constant and fall through to UNKNOWN.
      case 42: return CO2_LEVEL; 
      case 43: return POWER; 
      case 44: return CHARGING; 
      case 45: return CONCENTRATION; 
      case 46: return VOLUME; 
      case 47: return SALINITY; 
      case 48: return TDS; 
      case 49: return CHILL_ACC; 
      case 50: return FREQUENCY; 
      default: return UNKNOWN;
    }
  }
  
  /**
   * UNKNOWN is the only constant without a case, so it alone reaches the default and encodes as 0.
   * The result is a long while fromIDD takes an int.
   */
  public long toIDD() {
    switch (this) {
      case TEMPERATURE: return 1;
      case HUMIDITY: return 2;
      case TENSIOMETER: return 3;
      case WATER_PRESSURE: return 4;
      case RADIATION: return 5;
      case EC: return 6;
      case PH: return 7;
      case FLOW: return 8;
      case PHYTO: return 9;
      case WIND_SPEED: return 10;
      case WIND_DIR: return 11;
      case DEDROMETER: return 12;
      case ATM_PRESSURE: return 13;
      case DAILY_RAIN: return 14;
      case RAIN_RATE: return 15;
      case UV_RADIATION: return 16;
      case EVAPOTRANSPIRATION: return 17;
      case DEW_POINT: return 18;
      case DIFF_PRESSURE: return 19;
      case PRESSURE: return 20;
      case STEM_DIAMETER: return 21;
      case FRUIT_DIAMETER: return 22;
      case LEAF_TEMPERATURE: return 23;
      case SOIL_MOISTURE: return 24; 
      case VWC_MAS1: return 25; 
      case SOIL_TEMPERATURE: return 26; 
      case DIALECTRIC_PERMITTIVITY: return 27; 
      case PAR: return 28; 
      case LEAF_WETNESS: return 29; 
      case HOURS: return 30; 
      case TACHOMETER: return 31; 
      case VOLTMETER: return 32; 
      case OIL_PRESSURE: return 33; 
      case ENGINE_TEMPERAURE: return 34; 
      case DISCHARGE_PRESSURE: return 35; 
      case LEVEL: return 36; 
      case PRECIPITATION: return 37; 
      case PLANT_LENGTH: return 38; 
      case VWC_TERROS10: return 39; 
      case CO2_LEVEL: return 42; 
      case POWER: return 43; 
      case CHARGING: return 44; 
      case CONCENTRATION: return 45; 
      case VOLUME: return 46; 
      case SALINITY: return 47; 
      case TDS: return 48; 
      case CHILL_ACC: return 49; 
      case FREQUENCY: return 50; 
      default: return 0;
    }
  }
  
  public boolean isDailyRain() {
    return this == DAILY_RAIN;
  }
  
  /**
   * Returns eleven kinds in a fixed order, in a new mutable list on every call.
   */
  public static List<SensorType> toDavisRelated() {
    List<SensorType> ret = Lists.newArrayList();
    ret.add(ATM_PRESSURE);
    ret.add(TEMPERATURE);
    ret.add(HUMIDITY);
    ret.add(WIND_SPEED);
    ret.add(WIND_DIR);
    ret.add(RADIATION);
    ret.add(DAILY_RAIN);
    ret.add(RAIN_RATE);
    ret.add(UV_RADIATION);
    ret.add(EVAPOTRANSPIRATION);
    ret.add(DEW_POINT);
    return ret;
  }

  /**
   * Appends to the fresh list that toDavisRelated just built. The result therefore has twelve
   * entries with LEAF_WETNESS last, and later toDavisRelated calls are unaffected.
   */
  public static List<SensorType> toWeatherRelated() {
    List<SensorType> ret = toDavisRelated();
    ret.add(LEAF_WETNESS);
    return ret;
  }
  
  /**
   * Several kinds share one unit. Temperature-like kinds get GRADC, and rain totals, diameters,
   * evapotranspiration, precipitation and plant length get MM. Both LEAF_WETNESS and HOURS map to
   * HOUR. Kinds with no case, such as EC, PH, FLOW or UNKNOWN, get Units.NONE.
   */
  public Units toDefaultUnits() {
    switch (this) {
      case TEMPERATURE:
      case ENGINE_TEMPERAURE: return Units.GRADC;
      case HUMIDITY:
      case LEVEL: return Units.PERCENT;
      case RADIATION: return Units.WM2;
      case WIND_SPEED: return Units.KMH;
      case WIND_DIR: return Units.GRAD;
      case ATM_PRESSURE:
      case OIL_PRESSURE: return Units.BAR;
      case DAILY_RAIN: return Units.MM;
      case RAIN_RATE: return Units.MMH;
      case UV_RADIATION: return Units.UV;
      case EVAPOTRANSPIRATION: 
      case STEM_DIAMETER: 
      case FRUIT_DIAMETER: 
      case PRECIPITATION: 
      case PLANT_LENGTH: return Units.MM; 
      case DEW_POINT:return Units.GRADC;
      case LEAF_TEMPERATURE:
      case SOIL_TEMPERATURE: return Units.GRADC;
      case SOIL_MOISTURE: return Units.PERCENT;
      case LEAF_WETNESS:
      case HOURS: return Units.HOUR;
      case TACHOMETER: return Units.RPM;
      case VOLTMETER:
      case CHARGING: return Units.V;
      case CO2_LEVEL : return Units.PPM;
      case POWER: return Units.KW;
      case CONCENTRATION: return Units.MGL;
      case VOLUME: return Units.M3;
      case SALINITY:
      case TDS: return Units.PPT;
      default: return Units.NONE;
    }
  }

  /**
   * Each call returns a new pair whose first value is the lower end, which holds in every listed
   * case. The 0–100 default is built first and returned for kinds with no case, such as EC or
   * SOIL_MOISTURE. HUMIDITY and VWC_MAS1 list the same 0–100 explicitly.
   */
  public Pair<Float, Float> toDefaultRanges() {
    Pair<Float, Float> defaults = new Pair<Float, Float>(0.0f, 100.0f);
    switch (this) {
      case TEMPERATURE: return new Pair<Float, Float>(-50.0f, 100.0f);
      case HUMIDITY: return new Pair<Float, Float>(0.0f, 100.0f);
      case RADIATION: 
      // RADIATION and UV_RADIATION share the 0–2000 range.
      case UV_RADIATION: return new Pair<Float, Float>(0.0f, 2000.0f);
      case WIND_SPEED: return new Pair<Float, Float>(0.0f, 50.0f);
      case WIND_DIR: return new Pair<Float, Float>(0.0f, 359.0f);
      case DEDROMETER: return new Pair<Float, Float>(0.0f, 11.0f); 
      case ATM_PRESSURE: return new Pair<Float, Float>(0.0f, 1150.0f);
      case RAIN_RATE: return new Pair<Float, Float>(0.0f, 200.0f);
      case EVAPOTRANSPIRATION: return new Pair<Float, Float>(0.0f, 20.0f);
      case DEW_POINT: return new Pair<Float, Float>(-10.0f, 30.0f);
      case PRESSURE: return new Pair<Float, Float>(0.0f, 50.0f);
      case VWC_MAS1: return new Pair<Float, Float>(0.0f, 100.0f);
      case SOIL_TEMPERATURE: return new Pair<Float, Float>(-30.0f, 75.0f);
      case DIALECTRIC_PERMITTIVITY: return new Pair<Float, Float>(0.0f, 80.0f);
      case LEAF_WETNESS: return new Pair<Float, Float>(0.0f, 60.0f);
      case PRECIPITATION: return new Pair<Float, Float>(0.0f, 50.0f);
      default: return defaults;
    }
  }
  
  /**
   * Returns a new list sorted by constant name with UNKNOWN forced to the front. The comparison is
   * plain String ordering, so, for example, CHARGING comes before CHILL_ACC, which comes before
   * CO2_LEVEL.
   */
  public static List<SensorType> sortedValues() {
    List<SensorType> list = Lists.newArrayList(values());
    Collections.sort(list, new Comparator<SensorType>() {
      @Override
      public int compare(SensorType s1, SensorType s2) {
        return ComparisonChain.start().compare(s1.name(), s2.name()).result();
      }
    });
    // By name alone, UNKNOWN would land between TENSIOMETER and UV_RADIATION. Removing it and
    // reinserting it at index 0 puts it first regardless.
    list.remove(UNKNOWN);
    list.add(0, UNKNOWN);
    return list;
  }
}
