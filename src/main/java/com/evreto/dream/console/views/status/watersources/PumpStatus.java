/*
 * Wraps one WaterPump for a table row and reads every value through the pump on each call, so the
 * table shows current state without a rebuild.
 */
package com.evreto.dream.console.views.status.watersources;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.types.ContactType;
import com.evreto.server.core.GenericState;

public class PumpStatus {
   private WaterPump pump;

   public PumpStatus(ID deviceID, WaterPump pump) {
      this.pump=pump;
   }

   /**
    * Source ID, total flow and valves come from the pump's water source, so all pumps of one
    * source show the same value, matching the spanned columns.
    */
   public ID getWaterSource() { return pump.getWaterSource().getId(); }
   public WaterPump getWaterPump() { return pump; }
   public String getState() { return pump.getState().toString(); }
   /**
    * Contact states are looked up on the pump by ContactType.
    */
   public GenericState getOverload() { return pump.getContactState(ContactType.OVERLOAD); }
   public GenericState getAlarm() { return pump.getContactState(ContactType.ALARM); }
   public GenericState getOnoff() { return pump.getContactState(ContactType.ONOFF); }
   public float getFlow() { return pump.getFlow(); }
   public float getTotalFlow() { return pump.getWaterSource().getFlow(); }
   public float getPressure() { return pump.getPressure(); }
   public String getValves() { return pump.getWaterSource().getConsumingValvesCsv(); }
}
