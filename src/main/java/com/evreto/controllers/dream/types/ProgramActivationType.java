package com.evreto.controllers.dream.types;

public enum ProgramActivationType {
  START, STOP, ENABLE, DISABLE;
}
