/*
 * Selects a fixed set of image fields: four indices in the program container and thirteen in the
 * sequence container; every other field is rejected. The ImageField overload extracts container
 * and index and delegates to the int overload.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;
import com.evreto.controllers.dream.idd.IDD;

public class ProgramDuplicateFieldsFilter implements ImageFieldsFilter
{

	@Override
	public boolean accept(ImageField field) {
		// A null field is rejected before getContainer could be called on it.
		if (field == null)
			return false;
		
		return accept(field.getContainer(), field.getIndex());
	}
	
	public boolean accept(int container, int index)
	{
		// 32: program container, 33: program line container
		if (container == IDD.CONTAINER_PROGRAM) {
			switch (index) {
			case IDD.PROGRAM_LEFT_DAY:
			case IDD.PROGRAM_CURRENT_UNIT:
			case IDD.PROGRAM_LEFT_BETW_CYCLE:
			case IDD.PROGRAM_LEFT_CYCLES:
				return true;
			}
		}
		else if (container == IDD.CONTAINER_SEQUENCE) {
			switch (index) {
			case IDD.SEQ_WATER_LEFT:
			case IDD.SEQ_LF_LEFT:
			case IDD.SEQ_LF_SCALE:
			case IDD.SEQ_CF_LEFT:
			case IDD.SEQ_CF_SCALE:
			case IDD.SEQ_EC_LOCAL_LAST:
			case IDD.SEQ_EC_LOCAL_AVG:
			case IDD.SEQ_PH_LOCAL_LAST:
			case IDD.SEQ_PH_LOCAL_AVG:
			case IDD.SEQ_EC_CENTRAL_LAST:
			case IDD.SEQ_EC_CENTRAL_AVG:
			case IDD.SEQ_PH_CENTRAL_LAST:
			case IDD.SEQ_PH_CENTRAL_AVG:
				return true;
			}
		}
		
		// Reached for any other container, and for a listed container whose index matches no case,
		// since neither switch has a default.
		return false;
	}
}
