package com.evreto.server.core.events;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.Modification;

import java.io.Serializable;
import java.util.Collection;

/**
 * A program was added, restructured or deleted by the session with the given sid. New and
 * restructured programs carry their fields.
 */
public class SequenceEvent implements Serializable {

	private String sid;
	private ID programID;
	private Modification modification;
	private Collection<ImageField> fields;

	public SequenceEvent(String sid, ID programID, Modification modification, Collection<ImageField> fields) {
		this.sid = sid;
		this.programID = programID;
		this.modification = modification;
		this.fields = fields;
	}

	public String getSid() { return sid; }

	public ID getProgramID() { return programID; }

	public Modification getModification() { return modification; }

	public Collection<ImageField> getFields() { return fields; }

	@Override
	public String toString() {
		return String.format("%s %s", programID, modification);
	}
}
