package com.evreto.commons.utils;

import com.evreto.commons.idd.ImageField;

import java.util.Collection;

import org.bushe.swing.event.EventBus;

/**
 * Publishes changed image fields on the EventBus. The editor that is about to change fields sets
 * the topic its view listens on; with no topic set, changes are not published.
 */
public class FieldNotifier {
	private static volatile String topic;

	public static void setTopic(String topic) {
		FieldNotifier.topic = topic;
	}

	public static void notify(ImageField field) {
		String current = topic;
		if (current != null && field != null) {
			EventBus.publish(current, field);
		}
	}

	public static void notify(Collection<ImageField> fields) {
		for (ImageField field : fields) {
			notify(field);
		}
	}
}
