/*
 * Narrows the image tree to one program. The device ID must be the program's own device, lines and
 * valves must take part in the program, and every other ID passes or fails by its type. For
 * example, a FERT ID passes but a FILTER ID does not.
 */
package com.evreto.dream.console.models;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Program;

public class ImageProgramFilter implements ImageFilter {

	private Program program;

	public ImageProgramFilter(Program program) {
		this.program = program;
	}

	@Override
	public boolean accept(ID id) {
		if (id == null)
			return false;
		
		switch (id.getType()) {
		case DEVICE:
				return program.getDeviceID().equals(id);
		// Line and valve IDs skip the type check entirely; participation alone decides.
		case LINE:
			return program.getParticipatingLines().contains(id);
		case VALVE:
			return program.getParticipatingValves().contains(id);
		default:
			return accept(id.getType());
		}
	}

	@Override
	public boolean accept(ObjectType type) {
		// These types are always rejected, so their groups, and their IDs through accept(ID),
		// never appear.
		switch (type) {
		case FERTMETER:
		case FILTER:
		case RTU:
		case CROP:
		case PLOT:
		case INTERFACE:
			return false;
		default:
			return true;
		}
	}

	public Program getProgram() {
		return program;
	}

	@Override
	public String toString() {
		return "ImageProgramFilter [program=" + program + "]";
	}
	
	
}
