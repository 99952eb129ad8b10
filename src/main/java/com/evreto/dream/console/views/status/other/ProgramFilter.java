package com.evreto.dream.console.views.status.other;

/**
 * The different types of filters available. When a filter is applied, it means that only programs
 * which adhere to those filtering criteria will be displayed in that column. Column indexes are
 * translated to filters here, while the column names come from the localized properties.
 */
public enum ProgramFilter {

  NORMAL, WITH_LEFTS, WITH_PROBLEMS, FOR_TODAY, FOR_ANOTHER_DAY, BY_CONDITION, FROZEN, INCOMPLETE, UNKNWON;
  
  /**
   * Maps column indexes 0-7 to the first eight constants in declaration order, so each constant's
   * ordinal equals its column. UNKNWON has no column, and any other index returns null.
   */
  public static ProgramFilter fromColumn(int col) {
   switch(col) {
   case 0: return NORMAL;
   case 1: return WITH_LEFTS;
   case 2: return WITH_PROBLEMS;
   case 3: return FOR_TODAY;
   case 4: return FOR_ANOTHER_DAY;
   case 5: return BY_CONDITION;
   case 6: return FROZEN;
   case 7: return INCOMPLETE;   
   default: return null;
   }
  }
}
