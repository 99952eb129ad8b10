/*
 * Decides whether an image field passes a fixed whitelist of container and index pairs.
 * accept(ImageField) takes the field's container and index and hands them to accept(int, int).
 * That method switches on the container and calls one private helper per container. Each helper
 * switches on the index and returns true only for the IDD constants it lists. The class holds no
 * fields, so calls never affect one another and the result depends only on the two ints.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;
import com.evreto.controllers.dream.idd.IDD;

/**
 * Whitelist of container and index pairs; every pair not listed here is rejected.
 */
public class ImageSatelliteFieldsFilter implements ImageFieldsFilter
{

	/**
	 * Implements the ImageFieldsFilter contract, while the int overload holds all the whitelist
	 * logic, so both entry points give the same answer for the same pair.
	 */
	@Override
	public boolean accept(ImageField field) {
		// A null field is rejected rather than raising an exception.
		if (field == null)
			return false;
		
		// Only container and index are consulted; any other data the field carries has no effect
		// on the result.
		return accept(field.getContainer(), field.getIndex());
	}
	
	/**
	 * Unlisted containers fall to the default and are rejected. Adding a container needs a case
	 * here and its own index helper.
	 */
	public boolean accept(int container, int index)
	{
		// Case labels must be distinct compile-time constants, so two containers sharing a value
		// would not compile and each container reaches exactly one helper.
		switch (container) {
		case IDD.CONTAINER_SATTELITE: return acceptSATTELITE(index);
		case IDD.CONTAINER_CONTACT: return acceptCONTACT(index);
		case IDD.CONTAINER_CARD: return acceptCARD(index);
		case IDD.CONTAINER_RTU: return acceptRTU(index);
		case IDD.CONTAINER_CONDITION: return acceptCONDITION(index);
		case IDD.CONTAINER_BATTERY: return acceptBATTERY(index);
		case IDD.CONTAINER_VWM: return acceptVWM(index);
		case IDD.CONTAINER_WM: return acceptWM(index);
		case IDD.CONTAINER_FERT: return acceptFERT(index);
		case IDD.CONTAINER_FERTSITE: return acceptFERTSITE(index);
		case IDD.CONTAINER_ECPH: return acceptECPH(index);
		case IDD.CONTAINER_FILTERSITE: return acceptFILTERSITE(index);
		case IDD.CONTAINER_DRAINAGESITE: return acceptDRAINAGESITE(index);
		case IDD.CONTAINER_DP: return acceptDP(index);
		case IDD.CONTAINER_PUMP: return acceptPUMP(index);
		case IDD.CONTAINER_PM: return acceptPM(index);
		case IDD.CONTAINER_MV: return acceptMV(index);
		case IDD.CONTAINER_VALVE: return acceptVALVE(index);
		case IDD.CONTAINER_SRC: return acceptSRC(index);
		case IDD.CONTAINER_PROGRAM: return acceptPROGRAM(index);
		default: return false;
		}
	}
	
	private boolean acceptSATTELITE(int index)
	{
		// Most helpers accept a single index. An index that equals some other container's accepted
		// constant is still rejected here, because only the labels in this switch return true.
		switch(index) {
		case IDD.SAT_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptCONTACT(int index)
	{
		switch(index) {
		case IDD.CONTACT_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptCARD(int index)
	{
		switch(index) {
		case IDD.CARD_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptRTU(int index)
	{
		switch(index) {
		case IDD.RTU_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptCONDITION(int index)
	{
		switch(index) {
		case IDD.COND_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptBATTERY(int index)
	{
		switch(index) {
		case IDD.BATTERY_VOLTAGE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptVWM(int index)
	{
		switch(index) {
		case IDD.VWM_FLOW:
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
		// Stacked case labels fall through to one return, so accepting another index only needs
		// one more case line above the return.
		switch(index) {
		case IDD.WM_STATE:
		case IDD.WM_FLOW:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptFERT(int index)
	{
		switch(index) {
		case IDD.FERT_STATE:
		case IDD.FERT_FLOW:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptFERTSITE(int index)
	{
		switch(index) {
		case IDD.FERTSITE_STATE:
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
		// Eight stacked labels share one return; each must be a distinct constant, or the switch
		// fails to compile.
		switch(index) {
		case IDD.ECPH_TARGET_EC:
		case IDD.ECPH_TARGET_PH:
		case IDD.ECPH_CURRENT_EC:
		case IDD.ECPH_AVERAGE_EC:
		case IDD.ECPH_CURRENT_PH:
		case IDD.ECPH_AVERAGE_PH:
		case IDD.ECPH_STATE_EC:
		case IDD.ECPH_STATE_PH:
			return true;
		default:
			return false;
		}
	}

	private boolean acceptFILTERSITE(int index)
	{
		switch(index) {
		case IDD.FILTERSITE_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptDRAINAGESITE(int index)
	{
		// Three drainage indexes are accepted, and every other index of this container is
		// rejected.
		switch(index) {
		case IDD.DRAINAGESITE_PERCENT:
		case IDD.DRAINAGESITE_DAY_PERCENT:
		case IDD.DRAINAGESITE_DAY_WATER_ACC_CALC:
			return true;
		default:
			return false;
		}
	}

	private boolean acceptDP(int index)
	{
		switch(index) {
		case IDD.DP_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptPUMP(int index)
	{
		switch(index) {
		case IDD.PUMP_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptPM(int index)
	{
		switch(index) {
		case IDD.PM_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptMV(int index)
	{
		switch(index) {
		case IDD.MV_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptVALVE(int index)
	{
		switch(index) {
		case IDD.VALVE_STATE:
			return true;
		default:
			return false;
		}
	}
	
	private boolean acceptSRC(int index)
	{
		switch(index) {
		// The one index accepted for the source container is WS_STATE, so a search for
		// SRC-prefixed constants will not find this pair.
		case IDD.WS_STATE:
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
		// Three indexes are whitelisted; a program field with any other index is rejected here,
		// even if another filter accepts it.
		switch(index) {
		case IDD.PROGRAM_STATE:
		case IDD.PROGRAM_RAD_THRESHOLD:
		case IDD.PROGRAM_EC_CALC:
			return true;
		default:
			return false;
		}
	}
}
