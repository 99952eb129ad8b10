package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

/**
 * Whitelist of container and index pairs; every pair not listed here is rejected.
 */
public class ImageSatelliteFieldsFilter implements ImageFieldsFilter
{

	@Override
	public boolean accept(ImageField field) {
		// A null field is rejected rather than raising an exception.
		if (field == null)
			return false;
		
		return accept(field.getContainer(), field.getIndex());
	}
	
	/**
	 * Unlisted containers fall to the default and are rejected. Adding a container needs a case
	 * here and its own index helper.
	 */
	public boolean accept(int container, int index)
	{
		switch (container) {
		case 28: return acceptSATTELITE(index);
		case 35: return acceptCONTACT(index);
		case 26: return acceptCARD(index);
		case 45: return acceptRTU(index);
		case 27: return acceptCONDITION(index);
		case 37: return acceptBATTERY(index);
		case 25: return acceptVWM(index);
		case 6: return acceptWM(index);
		case 17: return acceptFERT(index);
		case 16: return acceptFERTSITE(index);
		case 21: return acceptECPH(index);
		case 12: return acceptFILTERSITE(index);
		case 47: return acceptDRAINAGESITE(index);
		case 15: return acceptDP(index);
		case 8: return acceptPUMP(index);
		case 22: return acceptPM(index);
		case 5: return acceptMV(index);
		case 11: return acceptVALVE(index);
		case 7: return acceptSRC(index);
		case 32: return acceptPROGRAM(index);
		default: return false;
		}
	}
	
	private boolean acceptSATTELITE(int index)
	{
		switch(index) {
		case 100:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptCONTACT(int index)
	{
		switch(index) {
		case 100:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptCARD(int index)
	{
		switch(index) {
		case 104:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptRTU(int index)
	{
		switch(index) {
		case 103:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptCONDITION(int index)
	{
		switch(index) {
		case 106:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptBATTERY(int index)
	{
		switch(index) {
		case 100:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptVWM(int index)
	{
		switch(index) {
		case 108:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Accepts 103 and 105 only; 104 is rejected.
	 */
	private boolean acceptWM(int index)
	{
		switch(index) {
		case 103:
		case 105:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptFERT(int index)
	{
		switch(index) {
		case 100:
		case 105:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptFERTSITE(int index)
	{
		switch(index) {
		case 103:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * The widest list: 109, 110, 112 to 115, 118 and 119. 111, 116 and 117 are rejected.
	 */
	private boolean acceptECPH(int index)
	{
		switch(index) {
		case 109:
		case 110:
		case 112:
		case 113:
		case 114:
		case 115:
		case 118:
		case 119:
			return true;
		default:
			return false;
		}
	}

	private boolean acceptFILTERSITE(int index)
	{
		switch(index) {
		case 112:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptDRAINAGESITE(int index)
	{
		switch(index) {
		case 109:
		case 111:
		case 112:
			return true;
		default:
			return false;
		}
	}

	private boolean acceptDP(int index)
	{
		switch(index) {
		case 100:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptPUMP(int index)
	{
		switch(index) {
		case 100:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptPM(int index)
	{
		switch(index) {
		case 100:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptMV(int index)
	{
		switch(index) {
		case 103:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptVALVE(int index)
	{
		switch(index) {
		case 114:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptSRC(int index)
	{
		switch(index) {
		case 107:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Same container 32 as ProgramDuplicateFieldsFilter, but none of these indexes appear in that
	 * filter's list.
	 */
	private boolean acceptPROGRAM(int index)
	{
		switch(index) {
		case 115:
		case 135:
		case 136:
			return true;
		default:
			return false;
		}
	}
}
