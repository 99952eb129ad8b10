/*
 * Converts the water source mode to and from codes 0–2 in declaration order. Unrecognized codes
 * fall back to STATIC.
 */
package com.evreto.controllers.dream.types;

public enum WaterSourceMode {
  STATIC, FLOW, NOMINAL;

  /**
   * Out-of-range values such as 5 return STATIC, just like 0.
   */
  public static WaterSourceMode fromIDD(int value) {
    switch (value) {
      case 0: return STATIC;
      case 1: return FLOW;
      case 2: return NOMINAL;
      default: return STATIC;
    }
  }
  
  public long toIDD() {
    switch (this) {
      case STATIC: return 0;
      case FLOW: return 1;
      case NOMINAL: return 2;
      default: return 0;
    }
  }
  
  public boolean isStatic() {
    return this == STATIC;
  }
}
