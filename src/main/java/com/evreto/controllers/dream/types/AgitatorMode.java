package com.evreto.controllers.dream.types;

public enum AgitatorMode {
  PERIODICAL, SEQUENCIAL, BULK;

  /**
   * Any unlisted code decodes as PERIODICAL.
   */
  public static AgitatorMode fromIDD(int value) {
    switch (value) {
      case 0: return PERIODICAL;
      case 1: return SEQUENCIAL;
      case 2: return BULK;
      default: return PERIODICAL;
    }
  }

  public long toIDD() {
    switch (this) {
      case PERIODICAL: return 0;
      case SEQUENCIAL: return 1;
      case BULK: return 2;
      default: return 0;
    }
  }
}
