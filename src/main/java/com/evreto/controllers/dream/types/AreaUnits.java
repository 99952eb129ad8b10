package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;

import java.util.List;

public enum AreaUnits {
  DUNAM, HECTARE, ACRE, HSF;

  /**
   * Any unlisted code decodes as DUNAM.
   */
  public static AreaUnits fromIDD(int value) {
    switch (value) {
      case 0: return DUNAM;
      case 1: return HECTARE;
      case 2: return ACRE;
      case 3: return HSF;
      default: return DUNAM;
    }
  }

  public long toIDD() {
    switch (this) {
      case DUNAM: return 0;
      case HECTARE: return 1;
      case ACRE: return 2;
      case HSF: return 3;
      default: return 0;
    }
  }

  /** Acres and hundreds of square feet are the USA units. */
  public boolean isUsa() {
    return this == ACRE || this == HSF;
  }

  /** The units offered for the given unit system. */
  public static List<AreaUnits> toList(boolean usa) {
    List<AreaUnits> ret = Lists.newArrayList();
    for (AreaUnits units : values()) {
      if (units.isUsa() == usa) ret.add(units);
    }
    return ret;
  }
}
