package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;

import java.util.List;

public enum FrostProgramType {
  NONE, TEMPERATURE_C, TEMPERATURE_F, DEW_POINT_C, DEW_POINT_F, CONTACT;

  /**
   * Code 1 watches the temperature, 2 the dew point, 3 a contact; the temperatures are in the
   * device's units (Fahrenheit for USA units). Any other code decodes as NONE.
   */
  public static FrostProgramType fromIDD(int value, boolean usa) {
    switch (value) {
      case 1: return usa ? TEMPERATURE_F : TEMPERATURE_C;
      case 2: return usa ? DEW_POINT_F : DEW_POINT_C;
      case 3: return CONTACT;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case TEMPERATURE_C: case TEMPERATURE_F: return 1;
      case DEW_POINT_C: case DEW_POINT_F: return 2;
      case CONTACT: return 3;
      default: return 0;
    }
  }

  /** @return the types a device of this unit system offers, as a new list */
  public static List<FrostProgramType> values(boolean usa) {
    List<FrostProgramType> list = Lists.newArrayList();
    for (FrostProgramType type : values()) {
      if (fromIDD((int) type.toIDD(), usa) == type) list.add(type);
    }
    return list;
  }
}
