/*
 * Models a remote terminal unit on an interface card and holds its plugins in a map keyed by
 * plugin position. setCard stores the card's position plus one in the RTU's card field, and
 * setPlugin links each plugin back so that it copies the RTU's card index and position.
 * getConnectedObjects finds the IO objects in the device image that carry this card's IDD index
 * and this RTU's position. getAssociatedLines unions the lines of those objects. State changes
 * raise a communication event, and remove detaches the RTU from its card first.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.StateType;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.RtuState;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RTU extends DeviceObject implements Serializable {
	private Interface card;
	private Map<Integer,Plugin> plugins;
	
	public RTU(ID id) {
		super(id);
		plugins = Maps.newTreeMap();
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// Runs after super.setFields so the new RTU index is used; index 2 gives the short id
		// "RTU2".
		id.setSid(String.format("RTU%d", getPosition()));
	}
	
	@Override
	public int getPosition() {
		ImageField field = fields.getField(IDD.RTU_INDEX);
		return field != null ? field.getIntValue() : 0;
	}

	@Override
	public void setPosition(int index) {
		ImageField field = fields.getField(IDD.RTU_INDEX);
		if( field != null ) 
			field.setValue(index);
	}
	
	@Override
	public DeviceObject getLocation() {
		return getCard();
	}
	
	@Override
	public String getName() {
		return id.getSid();
	}
	
	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	@Override
	public Collection<ID> getAssociatedLines() {
		// A set, so a line shared by several connected IOs is listed once.
		Set<ID> set = Sets.newHashSet();
		DeviceImage image = device.getImage();
		for( ID oid : getConnectedObjects() ) {
			DeviceObject object = image.getObject(oid);
			// Ids that no longer resolve in the image are skipped.
			if( object == null ) continue;
			set.addAll(object.getAssociatedLines());
		}
		return set;
	}

	public List<Plugin> getPlugins() {
		return Lists.newArrayList(plugins.values());
	}
	
	public Plugin getPlugin(int pos) {
		return plugins.get(pos);
	}
	
	public void setPlugin(Plugin plugin) {
		if( plugin == null ) return;
		// Keyed by the plugin's own position, so a plugin with the same position replaces the
		// earlier entry.
		plugins.put(plugin.getPosition(), plugin);
		plugin.setRtu(this);
	}
	
	@Override
	public JsonBag save(PassFilter filter) {
		if( filter != null && !filter.auth(this) ) 
			return new JsonBag();
		JsonBag bag = super.save(filter)
							.append("type", getIntValue(IDD.RTU_TYPE))
							.append("card", getCardAddress())
							.append("rtu", getPosition())
							.append("plugins", getPlugins());
		return bag;
	}
	
	@Override
	public String getPath(Object... priorities) {
		// The index comes from the card's own ordering of its RTUs, giving a path such as "<card
		// path>.rtus[1]".
		return card != null ? String.format("%s.rtus[%d]", card.getPath(), card.getIndexOf(this)) : null;
	}

	@Override
	public void remove() {
		// Detaches from the card before the base removal, so the card stops listing this RTU.
		if( card != null )
			card.unsetRTU(this);
		super.remove();
	}
	
	@Override
	public void postProcessUpdate(StateUpdateEvent evt) throws DreamException {
		switch( evt.getFieldIndex() ) {
		case IDD.RTU_STATE: // RTU status changed
			Events.pulse(new DeviceStateEvent(id, StateType.COMM));
			break;
		}
	}

	public int getCardIndex() {
		ImageField field = fields.getField(IDD.RTU_CARD);
		return field != null ? field.getIntValue() : 0;
	}
	
	public void setCardIndex(int index) {
		ImageField field = fields.getField(IDD.RTU_CARD);
		if( field != null )
			field.setValue(index);
	}

	public RtuState getState() {
		ImageField field = fields.getField(IDD.RTU_STATE);
		if( field == null ) return RtuState.UNUSED;
		return RtuState.fromIDD(field.getIntValue());
	}

	public int getCardAddress() {
		return card == null ? 0 : card.getAddress();
	}

	public Interface getCard() {
		return card;
	}

	public void setCard(Interface card) {
		this.card = card;
		if( card != null ) 
			setCardIndex(card.getPosition()+1);
	}

	public List<ID> getConnectedObjects() {
		List<ID> ios = Lists.newArrayList();
		// Without a device or a card there is nothing to match, and an empty list is returned.
		if( device == null || card == null ) return ios;
		int cid = card.getId().getIddIndex();
		int pos = getPosition();
		for( IO io : device.getImage().getIterable(IO.class) )
			if( io.getInterfaceNumber() == cid && io.getRtuNumber() == pos ) 
				ios.add(io.getId());
		return ios;
	}
}
