/*
 * Translates between object kinds and the numeric codes each device family uses for them, and
 * parses short text names into kinds. toIDD() gives the DREAM code, toIDD(DeviceType) picks a
 * per-family table, and fromIDD reverses these tables. Because of this, one number can mean
 * different kinds: 5 is MAINVALVE for DREAM, VALVE for OASIS and WATERMETER for AGROTAL.
 * fromString and fromModbusString map words or letters to constants, and the lookups answer
 * UNKNOWN or -1 when nothing matches.
 */
package com.evreto.commons.types;

/**
 * The tables below map constants by name in switch statements, so order is not used. A new
 * constant needs a case in toIDD and fromIDD, and in fromString if it should be parsed; otherwise
 * it maps to -1 and UNKNOWN.
 */
public enum ObjectType 
{
	/**
	 * Returned by every parser here when the input matches nothing; it has no code, so toIDD gives
	 * -1 for it.
	 */
	UNKNOWN,
	DEVICE,					// 1 (DREAM)
	BATTERY,				// 37 (DREAM)
	WATERSOURCE,			// 7 (DREAM)
	PUMP,					// 8 (DREAM)
	LINE,					// 4 (DREAM)
	VALVE, 					// 11 (DREAM), 5 (OASIS)
	/**
	 * CROP, PLOT, SENSORSITE, FERTRECIPE, PIPE, POLYGON, MODEM and BAG take codes 1000 to 1007,
	 * which are above every family code.
	 */
	CROP,					// SW
	PLOT, 					// SW
	MAINVALVE, 				// 5 (DREAM), 2 (OASIS)
	FERTSITE, 				// 16 (DREAM)
	FILTERSITE, 			// 12 (DREAM), 3 (FILTRON)
	DOWNSTREAMVALVE,		// 14 (DREAM)
	FERT,					// 17 (DREAM), 3 (OASIS)
	FERTMETER,				// 18 (DREAM)
	FERTSET,				// 23 (DREAM)
	ECPH,					// 21 (DREAM)
	FILTER,					// 13 (DREAM), 4 (OASIS)
	BOOSTER,				// 19 (DREAM)
	INTERFACE,				// 26 (DREAM)
	RTU,					// 45 (DREAM), 7 (OASIS)
	PROGRAM,				// 32 (DREAM), 8 (AGROTAL)
	SATELLITE, 				// 28 (DREAM)
	SENSOR,					// 31 (DREAM)
	SENSORSITE,				// 1002 (SW)
	FERTRECIPE,
	CONTACT,				// 35 (DREAM)
	PM, 					// 22 (DREAM)
	DP, 					// 15 (DREAM)
	VALVEGROUP,				// 24 (DREAM), 4 (AGROTAL)
	WATERMETER,				// 6 (DREAM), 5 (AGROTAL)
	VIRTWATERMETER,			// 25 (DREAM)
	AOUT,					// 29 (DREAM)
	CONDITION,				// 27 (DREAM)
	AGITATOR,				// 20 (DREAM)
	DAVIS,					// 34 (DREAM)
	WSPROG,					// 9 (DREAM)
	EVENT,					// 30 (DREAM)
	USER,					// 36 (DREAM)
	PIPE,					// 1004 (SW)
	POLYGON,				// 1005 (SW)
	MODEM,					// 1006 (SW)
	BAG,					// 1007 (SW)
	RADIATIONSET,			// 43 (DREAM)
	/**
	 * Exists only in the OASIS table, as code 6; toIDD() without a family returns -1 for it.
	 */
	OUTPUT,					// 6 (OASIS)
	ALARM,					// 46 (DREAM)
	DRAINAGESITE,			// 47 (DREAM)
	INFLUENCE,				// 48 (DREAM)
	PLUGIN,					// 51 (DREAM)
	/**
	 * WATERJOB and FERTJOB appear in no code table and have no text alias, so toIDD returns -1 and
	 * none of the parsers here ever yields them.
	 */
	WATERJOB,				// TBD
	FERTJOB,				// TBD
	AVALUE,					// 49 (DREAM)
	MODBUS,					// 50 (DREAM)
	MODBUSDEV;				// 52 (DREAM)
	
	///////////////////////////////////
	
	public int toIDD()
	{
		// Each code returned here has a matching case in the isDreamOrSapir branch of fromIDD or
		// in its 1007 shortcut, so taking that branch gives the constant back, e.g. VALVE to 11 to
		// VALVE.
		switch (this)
		{
			case DEVICE: return 1;
			case BATTERY: return 37;
			case WATERSOURCE: return 7;
			case PUMP: return 8;
			case LINE: return 4;
			case VALVE: return 11;
			case MAINVALVE: return 5;
			case FERTSITE: return 16;
			case FILTERSITE: return 12;
			case DOWNSTREAMVALVE: return 14;
			case FERT: return 17;
			case FERTSET: return 23;
			case ECPH: return 21;
			case FILTER: return 13;
			case BOOSTER: return 19;
			case INTERFACE: return 26;
			case PROGRAM: return 32;
			case SATELLITE: return 28;
			case SENSOR: return 31;
			case DP: return 15;
			case PM: return 22;
			case CONTACT: return 35;
			case VALVEGROUP: return 24;
			case WATERMETER: return 6;
			case VIRTWATERMETER: return 25;
			case FERTMETER: return 18;
			case AOUT: return 29;
			case CONDITION: return 27;
			case AGITATOR: return 20;
			case DAVIS: return 34;
			case WSPROG: return 9;
			case RADIATIONSET: return 43;
			case RTU: return 45; 
			case ALARM: return 46;
			case DRAINAGESITE: return 47;
			case INFLUENCE: return 48;
			case AVALUE: return 49;
			case MODBUS: return 50;
			case PLUGIN: return 51;
			case MODBUSDEV: return 52;
			case CROP: return 1000;
			case PLOT: return 1001;
			case SENSORSITE: return 1002;
			case FERTRECIPE: return 1003;
			case EVENT: return 30;
			case USER: return 36;
			case PIPE: return 1004;
			case POLYGON: return 1005;
			case MODEM: return 1006;
			case BAG: return 1007;
			
			// UNKNOWN, OUTPUT, WATERJOB and FERTJOB reach this default and end at -1.
			default: break;
		}
		
		// invalid
		return -1;
	}
	
	/**
	 * Only DREAM, OASIS, AGROTAL, F110 and BTF1 are recognised, each compared with equals on the
	 * DeviceType constant. Any other family, or null (equals(null) is false), yields -1, as does a
	 * constant missing from the chosen table, e.g. FERT for AGROTAL; DREAM alone delegates to
	 * toIDD().
	 */
	public int toIDD(DeviceType type)
	{
		if (DeviceType.DREAM.equals(type))
		{
			return toIDD();
		}
		else if (DeviceType.OASIS.equals(type))
		{
			// OASIS covers six kinds, and VALVE becomes 5 here rather than DREAM's 11.
			switch (this)
			{
				case VALVE : return 5;
				case MAINVALVE : return 2;
				case FERT : return 3;
				case FILTER : return 4;
				case RTU : return 7;
				case OUTPUT : return 6;
				
				default : break;
			}
		}
		else if (DeviceType.AGROTAL.equals(type))
		{
			switch (this)
			{
				case DEVICE : return 1;
				case MAINVALVE : return 2;
				// no FERT
				case VALVE : return 3;
				case VALVEGROUP : return 4;
				case WATERMETER : return 5;
				case FERTSITE : return 6;
				case FILTERSITE : return 7;
				case PROGRAM : return 8;
				
				default : break;
			}
		}
		else if (DeviceType.F110.equals(type) || DeviceType.BTF1.equals(type))
		{
			// F110 and BTF1 share one table, with the same three codes as the isFiltron branch of
			// fromIDD.
			switch (this)
			{
				case DEVICE : return 1;
				case INTERFACE : return 2;
				case FILTERSITE : return 3;
				
				default : break;
			}		
		}
	
		// invalid	
		return -1;
	}
	
	/**
	 * The 1007 test runs before the null check, so BAG comes back even for a null type; otherwise
	 * null gives UNKNOWN. The branches are tried in order and the first predicate that holds picks
	 * the table. An idd absent from that table ends at UNKNOWN, e.g. idd 9 for an OASIS-type
	 * device.
	 */
	public static ObjectType fromIDD(DeviceType type, int idd)
	{
		// bags are mapped the same for every device type
		if (idd == 1007) return ObjectType.BAG;
	
		if (type == null) return ObjectType.UNKNOWN;
		
		// Inverse of toIDD(): holds every code that toIDD() returns except 1007, which is handled
		// above.
		if (type.isDreamOrSapir()) // DREAM SW
		{
			switch (idd)
			{
				case 7 : return ObjectType.WATERSOURCE;
				case 8 : return ObjectType.PUMP;
				case 4 : return ObjectType.LINE;
				case 11 : return ObjectType.VALVE;
				case 5 : return ObjectType.MAINVALVE;
				case 16 : return ObjectType.FERTSITE;
				case 12 : return ObjectType.FILTERSITE;
				case 14 : return ObjectType.DOWNSTREAMVALVE;
				case 17 : return ObjectType.FERT;
				case 18 : return ObjectType.FERTMETER;
				case 23 : return ObjectType.FERTSET;
				case 1000 : return ObjectType.CROP;
				case 1001 : return ObjectType.PLOT;
				case 21 : return ObjectType.ECPH;
				case 13 : return ObjectType.FILTER;
				case 19 : return ObjectType.BOOSTER;
				case 26 : return ObjectType.INTERFACE;
				case 45 : return ObjectType.RTU;
				case 32 : return ObjectType.PROGRAM;
				case 28 : return ObjectType.SATELLITE;
				case 31 : return ObjectType.SENSOR;
				case 1002 : return ObjectType.SENSORSITE;
				case 15 : return ObjectType.DP;
				case 22 : return ObjectType.PM;
				case 35 : return ObjectType.CONTACT;
				case 1 : return ObjectType.DEVICE;
				case 37 : return ObjectType.BATTERY;
				case 30 : return ObjectType.EVENT;
				case 24 : return ObjectType.VALVEGROUP;
				case 6 : return ObjectType.WATERMETER;
				case 25 : return ObjectType.VIRTWATERMETER;
				case 29 : return ObjectType.AOUT;
				case 27 : return ObjectType.CONDITION;
				case 20 : return ObjectType.AGITATOR;
				case 34 : return ObjectType.DAVIS;
				case 9 : return ObjectType.WSPROG;
				case 36 : return ObjectType.USER;
				case 1004 : return ObjectType.PIPE;
				case 43 : return ObjectType.RADIATIONSET;
				case 1005 : return ObjectType.POLYGON;
				case 46 : return ObjectType.ALARM;
				case 1003 : return ObjectType.FERTRECIPE;
				case 1006 : return ObjectType.MODEM;
				case 47 : return ObjectType.DRAINAGESITE;
				case 48 : return ObjectType.INFLUENCE;
				case 49 : return ObjectType.AVALUE;
				case 50 : return ObjectType.MODBUS;
				case 51 : return ObjectType.PLUGIN;
				case 52 : return ObjectType.MODBUSDEV;

				default : break;
			}
		}
		else if (type.isOasis()) // OASIS SW
		{
			// Unlike toIDD(OASIS), this table also maps 1 to DEVICE.
			switch (idd)
			{
				case 1 : return ObjectType.DEVICE;
				case 2 : return ObjectType.MAINVALVE;
				case 3 : return ObjectType.FERT;
				case 4 : return ObjectType.FILTER;
				case 5 : return ObjectType.VALVE;
				case 6 : return ObjectType.OUTPUT;
				case 7 : return ObjectType.RTU;
				
				default : break;
			}
		}
		else if (type.isAgrotal()) // AGROTAL SW
		{
			// Code 3 means VALVE here but FERT for OASIS; AGROTAL has no FERT code.
			switch (idd)
			{
				case 1 : return ObjectType.DEVICE;
				case 2 : return ObjectType.MAINVALVE;
				// no FERT
				case 3 : return ObjectType.VALVE;
				case 4 : return ObjectType.VALVEGROUP;
				case 5 : return ObjectType.WATERMETER;
				case 6 : return ObjectType.FERTSITE;
				case 7 : return ObjectType.FILTERSITE;
				case 8 : return ObjectType.PROGRAM;
				
				default : break;
			}		
		}
		else if (type.isFiltron()) // BTF1 or F110 SW
		{
			switch (idd)
			{
				case 1 : return ObjectType.DEVICE;
				case 2 : return ObjectType.INTERFACE;
				case 3 : return ObjectType.FILTERSITE;
				
				default : break;
			}		
		}
		
		return ObjectType.UNKNOWN;
	}
	
	/**
	 * Matching is exact apart from case, with no trimming and no use of constant names. So "
	 * valve" or "DOWNSTREAMVALVE" give UNKNOWN, while "VALVES" and "ds" work. Most kinds accept
	 * singular and plural forms, but a few take one spelling only: "weather" for DAVIS, "battery"
	 * and "bag".
	 */
	public static ObjectType fromString(String s)
	{
		if (s == null || s.isEmpty()) return ObjectType.UNKNOWN;
	
		if ("wms".equalsIgnoreCase(s) || "wm".equalsIgnoreCase(s) || "watermeter".equalsIgnoreCase(s) || "watermeters".equalsIgnoreCase(s)) return ObjectType.WATERMETER;
		else if ("line".equalsIgnoreCase(s) || "lines".equalsIgnoreCase(s)) return ObjectType.LINE;
		else if ("valve".equalsIgnoreCase(s) || "valves".equalsIgnoreCase(s)) return ObjectType.VALVE;
		else if ("pm".equalsIgnoreCase(s) || "pressmeter".equalsIgnoreCase(s) || "pressmeters".equalsIgnoreCase(s)) return ObjectType.PM;
		else if ("program".equalsIgnoreCase(s) || "programs".equalsIgnoreCase(s)) return ObjectType.PROGRAM;
		else if ("mainvalve".equalsIgnoreCase(s) || "mainvalves".equalsIgnoreCase(s)) return ObjectType.MAINVALVE;
		else if ("satellite".equalsIgnoreCase(s) || "satellites".equalsIgnoreCase(s)) return ObjectType.SATELLITE;
		else if ("source".equalsIgnoreCase(s) || "sources".equalsIgnoreCase(s)) return ObjectType.WATERSOURCE;
		else if ("pump".equalsIgnoreCase(s) || "pumps".equalsIgnoreCase(s)) return ObjectType.PUMP;
		else if ("condition".equalsIgnoreCase(s) || "conditions".equalsIgnoreCase(s)) return ObjectType.CONDITION;
		else if ("filtersite".equalsIgnoreCase(s) || "filtersites".equalsIgnoreCase(s)) return ObjectType.FILTERSITE;
		else if ("filter".equalsIgnoreCase(s) || "filters".equalsIgnoreCase(s)) return ObjectType.FILTER;
		else if ("dp".equalsIgnoreCase(s) || "dp".equalsIgnoreCase(s)) return ObjectType.DP;
		else if ("ds".equalsIgnoreCase(s) || "ds".equalsIgnoreCase(s)) return ObjectType.DOWNSTREAMVALVE;
		else if ("fertsite".equalsIgnoreCase(s) || "fertsites".equalsIgnoreCase(s)) return ObjectType.FERTSITE;
		else if ("fert".equalsIgnoreCase(s) || "ferts".equalsIgnoreCase(s)) return ObjectType.FERT;
		else if ("fertmeter".equalsIgnoreCase(s) || "fertmeters".equalsIgnoreCase(s)) return ObjectType.FERTMETER;
		else if ("booster".equalsIgnoreCase(s) || "boosters".equalsIgnoreCase(s)) return ObjectType.BOOSTER;
		else if ("agitator".equalsIgnoreCase(s) || "agitators".equalsIgnoreCase(s)) return ObjectType.AGITATOR;
		else if ("ecph".equalsIgnoreCase(s) || "ecph".equalsIgnoreCase(s)) return ObjectType.ECPH;
		else if ("contacts".equalsIgnoreCase(s) || "contact".equalsIgnoreCase(s)) return ObjectType.CONTACT;
		else if ("sensors".equalsIgnoreCase(s) || "sensor".equalsIgnoreCase(s)) return ObjectType.SENSOR;
		else if ("interfaces".equalsIgnoreCase(s) || "interface".equalsIgnoreCase(s)) return ObjectType.INTERFACE;
		else if ("rtus".equalsIgnoreCase(s) || "rtu".equalsIgnoreCase(s)) return ObjectType.RTU;
		else if ("weather".equalsIgnoreCase(s)) return ObjectType.DAVIS;		
		else if ("battery".equalsIgnoreCase(s)) return ObjectType.BATTERY;
		else if ("vwms".equalsIgnoreCase(s) || "vwm".equalsIgnoreCase(s)) return ObjectType.VIRTWATERMETER;
		else if ("aouts".equalsIgnoreCase(s) || "aout".equalsIgnoreCase(s)) return ObjectType.AOUT;
		else if ("output".equalsIgnoreCase(s) || "outputs".equalsIgnoreCase(s)) return ObjectType.OUTPUT;
		else if ("alarms".equalsIgnoreCase(s) || "alarm".equalsIgnoreCase(s)) return ObjectType.ALARM;
		else if ("groups".equalsIgnoreCase(s) || "group".equalsIgnoreCase(s)) return ObjectType.VALVEGROUP;
		else if ("fertsets".equalsIgnoreCase(s) || "fertset".equalsIgnoreCase(s)) return ObjectType.FERTSET;
		else if ("polygons".equalsIgnoreCase(s) || "polygon".equalsIgnoreCase(s)) return ObjectType.POLYGON;
		else if ("bag".equalsIgnoreCase(s)) return ObjectType.BAG;
		else if ("drainagesites".equalsIgnoreCase(s) || "drainagesite".equalsIgnoreCase(s)) return ObjectType.DRAINAGESITE;
		else if ("influences".equalsIgnoreCase(s) || "influence".equalsIgnoreCase(s)) return ObjectType.INFLUENCE;
		else if ("avalues".equalsIgnoreCase(s) || "avalue".equalsIgnoreCase(s)) return ObjectType.AVALUE;
		else if ("modbuses".equalsIgnoreCase(s) || "modbus".equalsIgnoreCase(s)) return ObjectType.MODBUS;
		else if ("plugins".equalsIgnoreCase(s) || "plugin".equalsIgnoreCase(s)) return ObjectType.PLUGIN;
		else if ("mbus".equalsIgnoreCase(s) || "mbu".equalsIgnoreCase(s) || "modbusdevs".equalsIgnoreCase(s) || "modbusdev".equalsIgnoreCase(s)) return ObjectType.MODBUSDEV;
		else return ObjectType.UNKNOWN;
	}
	
	/**
	 * Recognises "mbu" and the one-letter codes o, i, a and s, ignoring case; any other text, null
	 * or empty gives UNKNOWN.
	 */
	public static ObjectType fromModbusString(String modbusType)
	{
		if (modbusType == null || modbusType.isEmpty()) return ObjectType.UNKNOWN;		
		
		if ("mbu".equalsIgnoreCase(modbusType)) return ObjectType.MODBUSDEV;
		else if ("o".equalsIgnoreCase(modbusType)) return ObjectType.SATELLITE;
		else if ("i".equalsIgnoreCase(modbusType)) return ObjectType.CONTACT;
		else if ("a".equalsIgnoreCase(modbusType)) return ObjectType.AVALUE;
		else if ("s".equalsIgnoreCase(modbusType)) return ObjectType.SENSOR;
		else return ObjectType.UNKNOWN;
	}

	/**
	 * Only MAINVALVE, PUMP and WATERSOURCE answer true. A null argument throws
	 * NullPointerException, because a switch on a null enum does.
	 */
	public static boolean hasModbusFunction(ObjectType objType)
	{
		switch(objType)
		{
			case MAINVALVE:
			case PUMP:
			case WATERSOURCE:
				return true;
			default:
				return false;
		}
	}
}
