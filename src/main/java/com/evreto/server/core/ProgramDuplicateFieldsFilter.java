package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

/**
 * Accepts only the listed indexes of containers 32 and 33. Null fields and all other containers
 * are rejected.
 */
public class ProgramDuplicateFieldsFilter implements ImageFieldsFilter
{

	@Override
	public boolean accept(ImageField field) {
		if (field == null)
			return false;
		
		return accept(field.getContainer(), field.getIndex());
	}
	
	public boolean accept(int container, int index)
	{
		// 32: program container, 33: program line container
		if (container == 32) {
			// Unlisted indexes fall out of the switch to the final false.
			switch (index) {
			case 110:
			case 116:
			case 118:
			case 119:
				return true;
			}
		}
		else if (container == 33) {
			switch (index) {
			case 108:
			case 115:
			case 116:
			case 119:
			case 120:
			case 122:
			case 123:
			case 125:
			case 126:
			case 128:
			case 129:
			case 131:
			case 132:
				return true;
			}
		}
		
		return false;
	}
}
