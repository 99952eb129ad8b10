package com.evreto.server.core.events;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ObjectType;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bushe.swing.event.EventBus;

/**
 * Publishes a state update on the bus under the rule's topic when the update matches the rule.
 * A rule made with a pattern matches the whole field signature against it. Otherwise it matches
 * by object type: a type added with no field indexes matches any of its fields, a type given
 * indexes matches only those. addField adds an index to the type added last.
 */
public class NotificationRule {

	private final String topic;
	private final Pattern pattern;
	private final Map<ObjectType, Set<Integer>> types = Maps.newHashMap();
	private ObjectType lastType;

	public NotificationRule(String topic) {
		this.topic = topic;
		this.pattern = null;
	}

	public NotificationRule(String topic, String regex) {
		this.topic = topic;
		this.pattern = Pattern.compile(regex);
	}

	public NotificationRule addType(ObjectType type) {
		return addFields(type);
	}

	public NotificationRule addFields(ObjectType type, int... indexes) {
		Set<Integer> fields = types.get(type);
		if (fields == null) {
			fields = Sets.newHashSet();
			types.put(type, fields);
		}
		for (int index : indexes)
			fields.add(index);
		lastType = type;
		return this;
	}

	public NotificationRule addField(int index) {
		return addFields(lastType, index);
	}

	public boolean matches(StateUpdateEvent event) {
		if (pattern != null)
			return pattern.matcher(event.getFieldSignature()).matches();

		Set<Integer> fields = types.get(event.getObjectID().getType());
		return fields != null && (fields.isEmpty() || fields.contains(event.getFieldIndex()));
	}

	/**
	 * Publishes the event under the topic if it matches.
	 */
	public void apply(StateUpdateEvent event) {
		if (matches(event))
			EventBus.publish(topic, event);
	}
}
