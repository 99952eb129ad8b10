package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum SequenceValveState implements GenericState {
  NOT_CONNECTED,
  CLOSED,
  WAITING,
  WATER_BEFORE,
  IRRIGATING,
  FERTIGATING,
  WATER_AFTER,
  FINISHED,
  NO_FERT_PULS,
  LOW_FLOW,
  HIGH_FLOW,
  FERT_FAILURE,
  FERT_LEAKAGE,
  ECPH_ALARM,
  COMM_ERROR;

  /**
   * Any unlisted code decodes as NOT_CONNECTED.
   */
  public static SequenceValveState fromIDD(int value) {
    switch (value) {
      case 0: return NOT_CONNECTED;
      case 1: return CLOSED;
      case 2: return WAITING;
      case 3: return WATER_BEFORE;
      case 4: return IRRIGATING;
      case 5: return FERTIGATING;
      case 6: return WATER_AFTER;
      case 7: return FINISHED;
      case 8: return NO_FERT_PULS;
      case 9: return LOW_FLOW;
      case 10: return HIGH_FLOW;
      case 11: return FERT_FAILURE;
      case 12: return FERT_LEAKAGE;
      case 13: return ECPH_ALARM;
      case 14: return COMM_ERROR;
      default: return NOT_CONNECTED;
    }
  }

  public long toIDD() {
    switch (this) {
      case NOT_CONNECTED: return 0;
      case CLOSED: return 1;
      case WAITING: return 2;
      case WATER_BEFORE: return 3;
      case IRRIGATING: return 4;
      case FERTIGATING: return 5;
      case WATER_AFTER: return 6;
      case FINISHED: return 7;
      case NO_FERT_PULS: return 8;
      case LOW_FLOW: return 9;
      case HIGH_FLOW: return 10;
      case FERT_FAILURE: return 11;
      case FERT_LEAKAGE: return 12;
      case ECPH_ALARM: return 13;
      case COMM_ERROR: return 14;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == WATER_BEFORE || this == IRRIGATING || this == FERTIGATING || this == WATER_AFTER || this == NO_FERT_PULS || this == LOW_FLOW || this == HIGH_FLOW || this == FERT_FAILURE || this == FERT_LEAKAGE || this == ECPH_ALARM;
  }

  public boolean isError() {
    return this == NO_FERT_PULS || this == LOW_FLOW || this == HIGH_FLOW || this == FERT_FAILURE || this == FERT_LEAKAGE || this == ECPH_ALARM || this == COMM_ERROR;
  }

  public boolean isConnected() {
    return this != NOT_CONNECTED;
  }

  public boolean isEnabled() {
    return true;
  }

  /** A connected, closed and healthy object may be opened by hand. */
  public boolean canOpen() {
    return isConnected() && isEnabled() && !isOpened() && !isError();
  }

  public boolean canClose() {
    return isOpened();
  }

  /** Every state of this kind, as a new mutable list. */
  public List<GenericState> list() {
    return Lists.<GenericState>newArrayList(values());
  }

  /** A short code for tight table cells, such as "WB" for water before or "LF" for low flow. */
  public String toShortString() {
    switch (this) {
      case NOT_CONNECTED: return "NC";
      case CLOSED: return "C";
      case WAITING: return "W";
      case WATER_BEFORE: return "WB";
      case IRRIGATING: return "I";
      case FERTIGATING: return "F";
      case WATER_AFTER: return "WA";
      case FINISHED: return "FIN";
      case NO_FERT_PULS: return "NP";
      case LOW_FLOW: return "LF";
      case HIGH_FLOW: return "HF";
      case FERT_FAILURE: return "FF";
      case FERT_LEAKAGE: return "FL";
      case ECPH_ALARM: return "EA";
      default: return "ERR";
    }
  }
}
