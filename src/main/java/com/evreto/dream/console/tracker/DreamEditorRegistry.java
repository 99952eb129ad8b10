/*
 * Installs global cell editors and converters. Constructing it first builds an EditorRegistry,
 * then adds a one-way "CardType" converter for int values that looks up the interface with that
 * index in the device image and shows its localized type.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DeviceImage;

public class DreamEditorRegistry {
	public DreamEditorRegistry() {
		new EditorRegistry();
		// Shows an interface index as the localized type of that card
		ObjectConverterManager.registerConverter(int.class, new OneWayConverter() {
			@Override
			public String toString(Object obj, ConverterContext ctx) {
				if (obj == null) {
					return "";
				}

				// The user object must be a device ID, as the field containers supply through new
				// ConverterContext("CardType", did); anything else throws.
				if (ctx.getUserObject() == null || !(ctx.getUserObject() instanceof ID)) {
					throw new IllegalArgumentException("invalid user object");
				}

				DeviceImage image = Context.getImage((ID)ctx.getUserObject());
				Interface card = (Interface)image.getObject(IDD.CONTAINER_CARD, (Integer)obj);

				// "-" marks an index with no interface in the image.
				return card == null ? "-" : Context.getLocalizer().denum(card.getType());
			}
		}, new ConverterContext("CardType")
		);
	}
}
