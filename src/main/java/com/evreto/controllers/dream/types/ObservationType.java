package com.evreto.controllers.dream.types;

public enum ObservationType {
  UNKNOWN,
  ANALOG,
  DIGITAL,
  COMM_RROR,
  DISCONTINUITY,
  WATER_ACC,
  WATER_TIME_ACC,
  FERT_ACC,
  RAD_ACC,
  PROGRAM_LOG;
}
