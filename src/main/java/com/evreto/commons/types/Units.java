/*
 * Enumerates physical units and converts them to and from two integer code schemes. The first is a
 * water accounting code that depends on a US flag. The second is a sensor code from 0 to 57, where
 * unknown codes and unmapped units fall back to NONE or 0. The analog methods delegate to the
 * sensor ones, so both share codes and the pick list.
 */
package com.evreto.commons.types;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * This Enum describes some of the physical units which can be encountered in the system.
 *
 */
public enum Units
{
	/**
	 * Declaration order fixes ordinal(); the trailing numbers on the first entries match their
	 * ordinals, so inserting a constant above them shifts both.
	 */
	NONE,						//0
	LP,							//1					
	M3P,						//2
	LH,							//3		
	CCL,						//4
	CCH,						//5
	CC,							//6
	DAY,						//7
	PULSE,						//8	
	M3,							//9	
	L,							//10
	MIN,						//11
	SEC,						//12
	PERC,						//13			
	MSEC,						//14		
	GM,							//15
	GP,							//16				
	THGM,						//17		
	THG,						//18
	ACRE_FEET,					//19
	ACRE_INCH,					//20
	THGH,						//21
	THGP,						//22
	G,							//23
	POUND,						//24


	KG,


	THG_DUNAM,
	THG_HECTARE,
	THG_ACRE,
	THG_ACREFEET,
	M3_DUNAM,
	M3_HECTARE,
	M3_ACRE,
	M3_ACREFEET,
	G_DUNAM,
	G_HECTARE,
	G_ACRE,
	G_ACREFEET,
	L_DUNAM,
	L_HECTARE,
	L_ACRE,
	L_ACREFEET,
	//barometric
	HG,
	HGMM,
	HPA,
	MILLIBAR,
	KPA,
	//humidity
	PERCENT,
	//temperature
	GRADC,
	GRADF,
	//precipitation
	INCH,
	MM,
	//wind direction is GRAD
	MPH,
	KMH,
	MS,
	KT,
	GRAD,
	WM2,
	UV,
	MED,
	//precipitation
	INCHH,
	MMH,
	//uv index
	INDEX,
	//soil moist and temp
	CENTIBAR,
	MH2O,
	PSI,
	ATM,
	PAR,
	//conductivity 
	ME,
	//solar radiation
	LUX,
	MSIMENSCM,
	METERSEC,
	KILOMETERMH,
	FTS,
	//stream flow
	M3H,
	GPM,
	MSM,
	//water quality
	PH,
	MA,
	V,
	MMOL,
	MICRO,
	//other
	RPM,
	FEET,
	HOUR,
	BAR,
	M,
	GH,
	VIC,
	PPM,
	KW,
	MGL,
	PPT,
	MV,
	MUSIMENSCM,
	HZ;
	
	
	// ----------------------------------
	// special methods
	// ----------------------------------
	
	public boolean isTime()
	{
		// Only the five listed constants count as time units; any other constant, NONE included,
		// returns false.
		switch(this)
		{
		case DAY:
		case HOUR:
		case MIN:
		case SEC:
		case MSEC:
			return true;
		default:
			return false;
					
		}
	}
	
	// ----------------------------------
	// water accounting units
	// ----------------------------------
	
	public static List<Units> toWaterAccUnits(boolean us)
	{
		List<Units> list = Lists.newArrayList();
		// The US choice offers three units in this order; otherwise the list holds only M3. A new
		// list is built on each call.
		if(us)
		{
			list.add(THG);
			list.add(ACRE_FEET);
			list.add(ACRE_INCH);
		}
		else
			list.add(M3);
		
		return list;
	}
	
	public static Units fromWaterAccUnitsIDD(int value, boolean usa)
	{
		// Outside the US the code is ignored and M3 is always returned.
		if(!usa)
			return M3;
		
		// US codes: 1 is ACRE_FEET, 2 is ACRE_INCH, and 0 or any other value falls back to THG.
		switch(value)
		{
		case 1:
			return ACRE_FEET;
		case 2:
			return ACRE_INCH;
		default:
			return THG;	
		}
	}
	
	public int toWaterAccUnitsIDD()
	{
		// Inverse of fromWaterAccUnitsIDD for the US case; THG, M3 and every other unit give 0, so
		// with usa true a 0 reads back as THG.
		switch(this)
		{
		case ACRE_FEET:
			return 1;
		case ACRE_INCH:
			return 2;
		default:
			return 0;	
		}
	}
	
	/***
	 * This method returns the multiplier that converts a water accounting value to this unit
	 */
	public float toWaterAccMultiplier()
	{
		// Only the two acre units scale; e.g. 1000 becomes 1000 × 0.036826987 ≈ 36.83 for
		// ACRE_INCH and about 3.07 for ACRE_FEET, while every other unit multiplies by 1.
		switch(this)
		{
		case ACRE_FEET:
			return 0.0030689156f;
		case ACRE_INCH:
			return 0.036826987f;
		default:
			return 1;	
		}
	}
	
	
	// ----------------------------------
	// sensor units
	// ----------------------------------
	
	
	public static Units fromSensorUnitsIDD(int type)
	{
		// The two switches form inverse tables, so a code changed here must change in
		// toSensorUnitsIDD too; e.g. 48 maps to LH and LH back to 48. Negative or unknown codes
		// give NONE.
		switch(type)
		{
		   case  0: return NONE;
		   case  1: return HG;
		   case  2: return HGMM;
		   case  3: return HPA;
		   case  4: return MILLIBAR;
		   case  5: return KPA;
		   case  6: return PERCENT;
		   case  7: return GRADC;
		   case  8: return GRADF;
		   case  9: return INCH;
		   case 10: return MM;
		   case 11: return MPH;
		   case 12: return KMH;
		   case 13: return MS;
		   case 14: return KT;
		   case 15: return GRAD;
		   case 16: return WM2;
		   case 17: return UV;
		   case 18: return MED;
		   case 19: return INCHH;
		   case 20: return MMH;
		   case 21: return INDEX;
		   case 22: return CENTIBAR;
		   case 23: return MH2O;
		   case 24: return PSI;
		   case 25: return ATM;
		   case 26: return PAR;
		   case 27: return ME;
		   case 28: return LUX;
		   case 29: return MSIMENSCM;
		   case 30: return METERSEC;
		   case 31:	return KILOMETERMH;
		   case 32: return FTS;
		   case 33: return M3H;
		   case 34: return GPM;
		   case 35: return MSM;
		   case 36: return PH;
		   case 37: return MA;
		   case 38:	return V;
		   case 39: return MMOL;
		   case 40: return MICRO;
		   case 41: return RPM;
		   case 42: return FEET;
		   case 43: return HOUR;
		   case 44: return BAR;
		   case 45: return M;
		   case 46: return GH;
		   case 47: return VIC;
		   case 48: return LH;
		   case 49: return PPM;
		   case 50: return KW;
		   case 51: return MGL;
		   case 52: return M3; 
		   case 53: return L;
		   case 54: return PPT;
		   case 55: return MV;
		   case 56: return MUSIMENSCM;
		   case 57: return HZ; 
		   default: return NONE;		   		   		   		
		}	
	}
	
	public long toSensorUnitsIDD()
	{
		// Units with no sensor code, such as DAY or THG, fall to the default and return 0, the
		// same code as NONE, so they read back as NONE.
		switch(this)
		{
		case NONE: return 0L;
		case HG: return 1L;
		case HGMM: return 2L;
		case HPA: return 3L;
		case MILLIBAR: return 4L;
		case KPA: return 5L;
		case PERCENT: return 6L;
		case GRADC: return 7L;
		case GRADF: return 8L;
		case INCH: return 9L;
		case MM: return 10L;
		case MPH: return 11L;
		case KMH: return 12L;
		case MS: return 13L;
		case KT: return 14L;
		case GRAD: return 15L;
		case WM2: return 16L;
		case UV: return 17L;
		case MED: return 18L;
		case INCHH: return 19L;
		case MMH: return 20L;
		case INDEX: return 21L;
		case CENTIBAR: return 22L;
		case MH2O: return 23L;
		case PSI: return 24L;
		case ATM: return 25L;
		case PAR: return 26L;
		case ME: return 27L;
		case LUX: return 28L;
		case MSIMENSCM: return 29L;
		case METERSEC: return 30L;
		case KILOMETERMH:	return 31L;
		case FTS: return 32L;
		case M3H: return 33L;
		case GPM: return 34L;
		case MSM: return 35L;
		case PH: return 36L;
		case MA: return 37L;
		case V:	return 38L;
		case MMOL: return 39L;
		case MICRO: return 40L;
		case RPM: return 41L;
		case FEET: return 42L;
		case HOUR: return 43L;
		case BAR: return 44L;
		case M: return 45L;
		case GH: return 46L;
		case VIC: return 47L;
		case LH: return 48L;
		case PPM: return 49L;
		case KW: return 50L;
		case MGL: return 51L;
		case M3: return 52L; 
		case L: return 53L;
		case PPT: return 54L;
		case MV: return 55L;
		case MUSIMENSCM: return 56L;
		case HZ: return 57L; 
		default: return 0L;
		}	
	}
	
	/***
	 * Returns the supported sensor units sorted by name, with NONE first
	 */
	public static List<Units> getSensorUnits()
	{
	
		// NONE is left out here and prepended after sorting so that it stays first whatever its
		// name.
		List<Units> list = Lists.newArrayList( 
				HG,HGMM,HPA,MILLIBAR,KPA,PERCENT,GRADC,GRADF,INCH,MM,	
				MPH,KMH,MS,KT,GRAD,WM2,UV,MED, INCHH, MMH,	INDEX, CENTIBAR,
				MH2O, PSI, ATM,	PAR, ME, LUX, MSIMENSCM, METERSEC,KILOMETERMH,
				FTS,M3H ,GPM, MSM, PH, MA, V, MMOL, MICRO, RPM, FEET, HOUR,
				BAR, M, GH, VIC, PPM, KW, MGL, M3, L, PPT, MV,MUSIMENSCM,HZ);
		
		Collections.sort(list, new Comparator<Units>() {
            @Override
            public int compare(Units s1, Units s2) {
                // Orders by name() with String ordering, which goes by character code, so e.g. M
                // sorts before M3, M3 before M3H, and M3H before MA.
                return ComparisonChain.start()
                        .compare(s1.name(), s2.name())                        
                        .result();
            }
        });
		
		list.add(0, NONE);
		return list;
		
	}
	
	// ----------------------------------
	// analog units
	// ----------------------------------
        public static List<Units> getAnalogValueUnits()
        {
            // Analog values share the sensor list and codes, so a newly sorted list is returned on
            // each call.
            return getSensorUnits();
        }
        
        public static Units fromAnalogValueUnitsIDD(int type)
        {
            return fromSensorUnitsIDD(type);
        }
        
        public long toAnalogValueUnitsIDD()
        {
            return toSensorUnitsIDD();
        }
	
	
}
