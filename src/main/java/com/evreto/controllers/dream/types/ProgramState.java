package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum ProgramState implements GenericState {
  NOT_READY,
  WAIT,
  WAIT_CONDITION,
  READY_CONDITION,
  WAIT_PRESSURE,
  RUNNING,
  RUNNING_WITH_PROBLEMS,
  BETWEEN_CYCLES,
  CYCLING_ERROR,
  FINISHED,
  FINISHED_WITH_LEFT,
  FINISHED_WITH_PROBELMS,
  INCOMPLETE,
  FROZEN,
  RUNNING_BEFORE_RESET,
  WAITING_BEFORE_RESET,
  SCHEDULED,
  SCHEDULED_TODAY;

  /**
   * Any unlisted code decodes as NOT_READY.
   */
  public static ProgramState fromIDD(int value) {
    switch (value) {
      case 0: return NOT_READY;
      case 1: return WAIT;
      case 2: return WAIT_CONDITION;
      case 3: return READY_CONDITION;
      case 4: return WAIT_PRESSURE;
      case 5: return RUNNING;
      case 6: return RUNNING_WITH_PROBLEMS;
      case 7: return BETWEEN_CYCLES;
      case 8: return CYCLING_ERROR;
      case 9: return FINISHED;
      case 10: return FINISHED_WITH_LEFT;
      case 11: return FINISHED_WITH_PROBELMS;
      case 12: return INCOMPLETE;
      case 13: return FROZEN;
      case 14: return RUNNING_BEFORE_RESET;
      case 15: return WAITING_BEFORE_RESET;
      case 16: return SCHEDULED;
      case 17: return SCHEDULED_TODAY;
      default: return NOT_READY;
    }
  }

  public long toIDD() {
    switch (this) {
      case NOT_READY: return 0;
      case WAIT: return 1;
      case WAIT_CONDITION: return 2;
      case READY_CONDITION: return 3;
      case WAIT_PRESSURE: return 4;
      case RUNNING: return 5;
      case RUNNING_WITH_PROBLEMS: return 6;
      case BETWEEN_CYCLES: return 7;
      case CYCLING_ERROR: return 8;
      case FINISHED: return 9;
      case FINISHED_WITH_LEFT: return 10;
      case FINISHED_WITH_PROBELMS: return 11;
      case INCOMPLETE: return 12;
      case FROZEN: return 13;
      case RUNNING_BEFORE_RESET: return 14;
      case WAITING_BEFORE_RESET: return 15;
      case SCHEDULED: return 16;
      case SCHEDULED_TODAY: return 17;
      default: return 0;
    }
  }

  public boolean isOpened() {
    return this == RUNNING || this == RUNNING_WITH_PROBLEMS || this == RUNNING_BEFORE_RESET;
  }

  public boolean isError() {
    return this == RUNNING_WITH_PROBLEMS || this == CYCLING_ERROR || this == FINISHED_WITH_PROBELMS || this == INCOMPLETE;
  }

  public boolean isConnected() {
    return true;
  }

  public boolean isEnabled() {
    return this != FROZEN;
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

  /** Running, with or without problems. */
  public boolean isIrrigating() {
    return this == RUNNING || this == RUNNING_WITH_PROBLEMS || this == RUNNING_BEFORE_RESET;
  }

  /** Started and waiting for its turn, a condition, pressure or the day's reset. */
  public boolean isWaiting() {
    return this == WAIT || this == WAIT_CONDITION || this == READY_CONDITION || this == WAIT_PRESSURE
        || this == WAITING_BEFORE_RESET;
  }

  /** Between two cycles of one start, regular or failed. */
  public boolean isCycling() {
    return this == BETWEEN_CYCLES || this == CYCLING_ERROR;
  }

  public boolean isProblem() {
    return isError();
  }

  /** An active program (irrigating, waiting or cycling) may be stopped, not started again. */
  public boolean canStart() {
    return !canStop() && this != FROZEN;
  }

  public boolean canStop() {
    return isIrrigating() || isWaiting() || isCycling();
  }

  /** Only an irrigating program can skip to its next unit. */
  public boolean canSkip() {
    return isIrrigating();
  }

  public boolean canFreeze() {
    return this != FROZEN;
  }

  public boolean canUnFreeze() {
    return this == FROZEN;
  }
}
