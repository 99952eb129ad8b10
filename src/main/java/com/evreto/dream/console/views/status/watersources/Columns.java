/*
 * An enum of the water-source table columns in display order. The ordinals of SOURCE through
 * VALVES equal column indexes 0 to 9, which PumpStatesModel uses for spans and for its column
 * count. toColumns maps an index back to a constant, and toString gives an English label for each.
 */
package com.evreto.dream.console.views.status.watersources;

public enum Columns {
   SOURCE,
   PUMP,
   STATE,
   OVERLOAD,
   ALARM,
   ONOFF,
   PRESSURE,
   FLOW,
   TOTAL_FLOW,
   VALVES,
   /**
    * Must stay last: PumpStatesModel counts columns as values().length - 1, which leaves it out.
    */
   UNKNWON;

   static Columns toColumns(int column) {
      switch(column) {
         case 0: return SOURCE;
         case 1: return PUMP;
         case 2: return STATE;
         case 3: return OVERLOAD;
         case 4: return ALARM;
         case 5: return ONOFF;
         case 6: return PRESSURE;
         case 7: return FLOW;
         case 8: return TOTAL_FLOW;
         case 9: return VALVES;
      }
      // Any index outside 0 to 9, such as -1 or 10, maps here.
      return UNKNWON;
   }

   public String toString() {
      switch (this) {
         case SOURCE: return "Source";
         case PUMP: return "Pump";
         case STATE: return "State";
         case OVERLOAD: return "Overload";
         case ALARM: return "Alarm";
         case ONOFF: return "OnOff";
         case PRESSURE: return "Pressure";
         case FLOW: return "Flow";
         case TOTAL_FLOW: return "Total flow";
         case VALVES: return "Valves";
      }
      // UNKNWON has no label and gives an empty string.
      return "";
   }
}
