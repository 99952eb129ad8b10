package com.evreto.controllers.dream.types;

import com.evreto.commons.types.ObjectType;

public enum ConditionType {
  UNDEFINED,
  PROGRAM_NOT_RUNNING,
  PROGRAM_RUNNING,
  PROGRAM_STARTING,
  PROGRAM_ENDING,
  CONTACT_OPENED,
  CONTACT_CLOSED,
  CONTACT_OPENING,
  CONTACT_CLOSING,
  SATELLITE_OPENED,
  SATELLITE_CLOSED,
  SATELLITE_OPENING,
  SATELLITE_CLOSING,
  WM_FLOW_HIGHER,
  WM_FLOW_LOWER,
  VM_FLOW_HIGHER,
  VM_FLOW_LOWER,
  SENSOR_HIGHER,
  SENSOR_LOWER,
  COMBINED_TRUE,
  COMBINED_FALSE;

  /**
   * Any unlisted code decodes as UNDEFINED.
   */
  public static ConditionType fromIDD(int value) {
    switch (value) {
      case 0: return UNDEFINED;
      case 1: return PROGRAM_NOT_RUNNING;
      case 2: return PROGRAM_RUNNING;
      case 3: return PROGRAM_STARTING;
      case 4: return PROGRAM_ENDING;
      case 5: return CONTACT_OPENED;
      case 6: return CONTACT_CLOSED;
      case 7: return CONTACT_OPENING;
      case 8: return CONTACT_CLOSING;
      case 9: return SATELLITE_OPENED;
      case 10: return SATELLITE_CLOSED;
      case 11: return SATELLITE_OPENING;
      case 12: return SATELLITE_CLOSING;
      case 13: return WM_FLOW_HIGHER;
      case 14: return WM_FLOW_LOWER;
      case 15: return VM_FLOW_HIGHER;
      case 16: return VM_FLOW_LOWER;
      case 17: return SENSOR_HIGHER;
      case 18: return SENSOR_LOWER;
      case 19: return COMBINED_TRUE;
      case 20: return COMBINED_FALSE;
      default: return UNDEFINED;
    }
  }

  public long toIDD() {
    switch (this) {
      case UNDEFINED: return 0;
      case PROGRAM_NOT_RUNNING: return 1;
      case PROGRAM_RUNNING: return 2;
      case PROGRAM_STARTING: return 3;
      case PROGRAM_ENDING: return 4;
      case CONTACT_OPENED: return 5;
      case CONTACT_CLOSED: return 6;
      case CONTACT_OPENING: return 7;
      case CONTACT_CLOSING: return 8;
      case SATELLITE_OPENED: return 9;
      case SATELLITE_CLOSED: return 10;
      case SATELLITE_OPENING: return 11;
      case SATELLITE_CLOSING: return 12;
      case WM_FLOW_HIGHER: return 13;
      case WM_FLOW_LOWER: return 14;
      case VM_FLOW_HIGHER: return 15;
      case VM_FLOW_LOWER: return 16;
      case SENSOR_HIGHER: return 17;
      case SENSOR_LOWER: return 18;
      case COMBINED_TRUE: return 19;
      case COMBINED_FALSE: return 20;
      default: return 0;
    }
  }

  /** The kind of object the condition watches; CONDITION for combined ones, null for UNDEFINED. */
  public ObjectType getRelatedType() {
    switch (this) {
      case PROGRAM_NOT_RUNNING: case PROGRAM_RUNNING: case PROGRAM_STARTING: case PROGRAM_ENDING: return ObjectType.PROGRAM;
      case CONTACT_OPENED: case CONTACT_CLOSED: case CONTACT_OPENING: case CONTACT_CLOSING: return ObjectType.CONTACT;
      case SATELLITE_OPENED: case SATELLITE_CLOSED: case SATELLITE_OPENING: case SATELLITE_CLOSING: return ObjectType.SATELLITE;
      case WM_FLOW_HIGHER: case WM_FLOW_LOWER: return ObjectType.WATERMETER;
      case VM_FLOW_HIGHER: case VM_FLOW_LOWER: return ObjectType.VIRTWATERMETER;
      case SENSOR_HIGHER: case SENSOR_LOWER: return ObjectType.SENSOR;
      case COMBINED_TRUE: case COMBINED_FALSE: return ObjectType.CONDITION;
      default: return null;
    }
  }

  public boolean isRelatedTo(ObjectType type) {
    return getRelatedType() == type;
  }

  /** Starting, ending, opening and closing hold only for a moment, at the change. */
  public boolean isTransient() {
    switch (this) {
      case PROGRAM_STARTING: case PROGRAM_ENDING:
      case CONTACT_OPENING: case CONTACT_CLOSING:
      case SATELLITE_OPENING: case SATELLITE_CLOSING: return true;
      default: return false;
    }
  }

  /** Flow and sensor conditions compare against a value. */
  public boolean hasAnalogValue() {
    switch (this) {
      case WM_FLOW_HIGHER: case WM_FLOW_LOWER:
      case VM_FLOW_HIGHER: case VM_FLOW_LOWER:
      case SENSOR_HIGHER: case SENSOR_LOWER: return true;
      default: return false;
    }
  }

  /** Combined conditions are an expression over other conditions. */
  public boolean hasExpression() {
    return this == COMBINED_TRUE || this == COMBINED_FALSE;
  }
}
