/*
 * Converts the water source open-delay mode to and from codes 0–2 in declaration order. Any other
 * code decodes to NO_DELAY.
 */
package com.evreto.controllers.dream.types;

public enum WaterSourceOpenMode {
  NO_DELAY, OPEN_BEFORE, OPEN_AFTER;
  
  /**
   * Codes outside 0–2, such as -1, give NO_DELAY, the same as 0.
   */
  public static WaterSourceOpenMode fromIDD(int value) {
    switch (value) {
      case 0: return NO_DELAY;
      case 1: return OPEN_BEFORE;
      case 2: return OPEN_AFTER;
      default: return NO_DELAY;
    }
  }
  
  public long toIDD() {
    switch (this) {
      case NO_DELAY: return 0;
      case OPEN_BEFORE: return 1;
      case OPEN_AFTER: return 2;
      default: return 0;
    }
  }
  
  public boolean isNoDelay(){
    return this == NO_DELAY;
  }
}
