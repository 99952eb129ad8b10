package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;

import java.util.List;

/**
 * Programs a user keeps aside for a target, to copy into its image later.
 */
public interface ProgramLibrary {
	List<Program> getPrograms(ID did);
	void savePrograms(ID did, List<Program> programs) throws Exception;
}
