package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * A named thing of a target that groups objects season by season (a crop, a plot, a fertilizer
 * recipe). Each item puts one object into one season.
 */
public abstract class Seasoned implements Serializable, Cloneable, Identifiable {

	private String id = UUID.randomUUID().toString();
	private int did;
	private String name;
	private ObjectType type;
	private List<SeasonedItem> items = Lists.newArrayList();

	protected Seasoned(int did, String name, ObjectType type) {
		this.did = did;
		this.name = name;
		this.type = type;
	}

	/**
	 * A copy with its own list of items (the items themselves are shared).
	 */
	@Override
	public Seasoned clone() {
		try {
			Seasoned copy = (Seasoned) super.clone();
			copy.items = Lists.newArrayList(items);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getId() { return id; }

	/**
	 * The object ID of this seasoned within its target: its type's container, with the ID
	 * string as sid (the form IDUtils.fromString reads back).
	 */
	public ID makeID() {
		ID oid = new ID(new ID(did), type.toIDD(DeviceType.DREAM), id.hashCode());
		oid.setSid(id);
		return oid;
	}

	/**
	 * The serial of the target.
	 */
	public int getDid() { return did; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public ObjectType getType() { return type; }

	/**
	 * The live list.
	 */
	public List<SeasonedItem> getItems() { return items; }
	public void setItems(List<SeasonedItem> items) { this.items = items; }

	public void clear() {
		items.clear();
	}

	public boolean contains(ID oid, Season season) {
		return find(oid, season) != null;
	}

	public void add(ID oid, Season season) {
		items.add(new SeasonedItem(oid.getUid(), season.getId()));
	}

	public void remove(ID oid, Season season) {
		SeasonedItem item;
		while ((item = find(oid, season)) != null)
			items.remove(item);
	}

	private SeasonedItem find(ID oid, Season season) {
		for (SeasonedItem item : items) {
			if (item.getOid().equals(oid.getUid()) && item.getSeason().equals(season.getId()))
				return item;
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
