package com.evreto.controllers.dream.types;

import com.evreto.commons.types.TimeFormat;

public enum FertDosageMode {
  NONE, SEC_MIN, MIN_SEC_M3, LITRE_M3, LITRE_MIN, LITRE, BULK_TIME, BULK_LITRE;

  /**
   * Any unlisted code decodes as NONE.
   */
  public static FertDosageMode fromIDD(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return SEC_MIN;
      case 2: return MIN_SEC_M3;
      case 3: return LITRE_M3;
      case 4: return LITRE_MIN;
      case 5: return LITRE;
      case 6: return BULK_TIME;
      case 7: return BULK_LITRE;
      default: return NONE;
    }
  }

  public long toIDD() {
    switch (this) {
      case NONE: return 0;
      case SEC_MIN: return 1;
      case MIN_SEC_M3: return 2;
      case LITRE_M3: return 3;
      case LITRE_MIN: return 4;
      case LITRE: return 5;
      case BULK_TIME: return 6;
      case BULK_LITRE: return 7;
      default: return 0;
    }
  }

  /** Time based modes: seconds per minute, minutes:seconds per m3 and bulk time. */
  public boolean isTimeBased() {
    return this == SEC_MIN || this == MIN_SEC_M3 || this == BULK_TIME;
  }

  /** Continuous modes inject along the whole water run, as a rate. */
  public boolean isContinuous() {
    return this == SEC_MIN || this == MIN_SEC_M3 || this == LITRE_M3 || this == LITRE_MIN;
  }

  /** @return the class of an amount in this mode: seconds (Long) or a quantity (Float) */
  public Class<?> toType() {
    return isTimeBased() ? Long.class : Float.class;
  }

  /**
   * @return how a time based amount is edited: minutes and seconds per m3, or hours, minutes and
   * seconds in bulk; HM, which no dosage editor uses, for the other modes
   */
  public TimeFormat toTimeFormat() {
    switch (this) {
      case MIN_SEC_M3: return TimeFormat.MS;
      case BULK_TIME: return TimeFormat.HMS;
      default: return TimeFormat.HM;
    }
  }
}
