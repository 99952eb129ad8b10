package com.evreto.server.core.data;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ArtefactType;

import java.io.Serializable;
import java.util.List;

/**
 * A stored document (a map, for example) with the serials of the targets it belongs to. The
 * server sets the ID, creator and update time when the content is stored.
 */
public class Artefact implements Serializable {

	private String id;
	private String name;
	private ArtefactType type;
	private String contentType;
	private String creator;
	private List<Integer> serials = Lists.newArrayList();
	private long updateTime;

	public Artefact(String id, String name, ArtefactType type, String creator) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.creator = creator;
	}

	/**
	 * The copy has its own list of serials.
	 */
	@Override
	public Artefact clone() {
		Artefact a = new Artefact(id, name, type, creator);
		a.contentType = contentType;
		a.serials = Lists.newArrayList(serials);
		a.updateTime = updateTime;
		return a;
	}

	@Override
	public String toString() {
		return name;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public ArtefactType getType() { return type; }
	public void setType(ArtefactType type) { this.type = type; }

	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }

	public String getCreator() { return creator; }
	public void setCreator(String creator) { this.creator = creator; }

	public List<Integer> getSerials() { return serials; }
	public void setSerials(List<Integer> serials) { this.serials = serials; }

	public long getUpdateTime() { return updateTime; }
	public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
}
