/*
 * Converts the water source close-delay mode to and from codes 0–2, which match declaration order.
 * Unrecognized codes decode to NO_DELAY.
 */
package com.evreto.controllers.dream.types;

public enum WaterSourceCloseMode {
  NO_DELAY, CLOSE_BEFORE, CLOSE_AFTER;
  
  /**
   * Codes such as 3 or -1 give NO_DELAY, the same as 0.
   */
  public static WaterSourceCloseMode fromIDD(int value) {
    switch (value) {
      case 0: return NO_DELAY;
      case 1: return CLOSE_BEFORE;
      case 2: return CLOSE_AFTER;
      default: return NO_DELAY;
    }
  }
  
  public long toIDD() {
    switch (this) {
      case NO_DELAY: return 0;
      case CLOSE_BEFORE: return 1;
      case CLOSE_AFTER: return 2;
      default: return 0;
    }
  }
  
  public boolean isNoDelay() {
    return this == NO_DELAY;
  }
}
