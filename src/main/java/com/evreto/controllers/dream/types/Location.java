package com.evreto.controllers.dream.types;

public enum Location {
  FREE, LINE, SOURCE, CENTRAL, LOCAL, CFERTS, LFERTS, CFILTERS, LFILTERS, VIRT;
}
