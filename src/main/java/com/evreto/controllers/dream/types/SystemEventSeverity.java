package com.evreto.controllers.dream.types;

public enum SystemEventSeverity {
  INFO, WARNING, ERROR;
}
