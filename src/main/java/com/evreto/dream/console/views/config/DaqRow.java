/*
 * Wraps one device object with its DAQ category and maps table columns 0-4 to display values. Rate
 * reads and writes go to the getter and setter that the category selects.
 */
package com.evreto.dream.console.views.config;

import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.Loggable;

public class DaqRow {
	private DaqCategory category;
	private DeviceObject object;
	private Localizer i18n = Context.getLocalizer();

	public DaqRow(DaqCategory category, DeviceObject object) {
		this.category = category;
		this.object = object;
	}
	
	
	public Object getValue(int col) {
		// A row without an object shows empty in every column.
		if (object == null) return null;
		switch (col) {
			case 0: return category;
			case 1: 
				// Sensors, virtual water meters and the Dream device show their device id; other
				// objects show a localized location.
				if ((object instanceof Sensor) || (object instanceof VirtualWaterMeter) || (object instanceof Dream))
					return Helper.id2dispay(object.getDeviceID(), true);
				else
					return i18n.getLocation(object);
			case 2: 
				if (category.equals(DaqCategory.BATTERY))
					return i18n.denum(ObjectType.BATTERY);
				else
					return Helper.id2dispay(object.getId(), false);
			case 3: 
				if (category.equals(DaqCategory.BATTERY))
					return null;
				else
					return object.getName();
			case 4: 
				// The category decides the cast. Measuring categories expect a Loggable, while
				// BATTERY and ACCUM expect the Dream device, which DaqModel passes for those rows;
				// any other object throws ClassCastException.
				switch (category) {
					case SENSORS:
					case WMF:
					case VWMF: 
					case FF:
					case ECPH: return ((Loggable)object).getDaqRate();
					case BATTERY: return ((Dream)object).getBatteryLogRate();
					case ACCUM: return ((Dream)object).getAccumulationsLogRate();
				}
		}
		return null;
	}

	
	public void setRate(DaqRate rate) {
		// Uses the same category-to-field mapping as column 4 of getValue, so a value read from a
		// row is written back to the same rate.
		switch (category) {
			case SENSORS:
			case WMF:
			case VWMF: 
			case FF:
			case ECPH: ((Loggable)object).setDaqRate(rate); break;
			case BATTERY: ((Dream)object).setBatteryLogRate(rate); break;
			case ACCUM: ((Dream)object).setAccumulationsLogRate(rate); break;
		}
		
	}

	
	public DeviceObject getObject() {
		return object;
	}
	
	
	public boolean isAccumulations() {
		return category == DaqCategory.ACCUM;
	}

}
