package com.evreto.controllers.dream.types;

public enum Modification {
  NONE, NEW, MODIFIED, RESTRUCTURED, IMPORTED, DELETED;
}
