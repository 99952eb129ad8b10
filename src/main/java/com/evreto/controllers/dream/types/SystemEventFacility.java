package com.evreto.controllers.dream.types;

public enum SystemEventFacility {
  SYSTEM, COMM, IRRIGATION, FERTILIZATION, FILTRATION, LEAKAGE;
}
