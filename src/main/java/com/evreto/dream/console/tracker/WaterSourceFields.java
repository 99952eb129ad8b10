/*
 * Registers the water source container's fields and the one-way converter that shows a source's
 * pump mask as text. registerFields installs that converter globally under the "WSMask" context
 * name, then adds the read-only mode and state and five editable settings. registerDynamicFields
 * adds the mask field once per object, with a context that has the same name and carries that
 * water source's ID. The converter reads the ID from that context to find the source whose pumps
 * it lists.
 */
package com.evreto.dream.console.tracker;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.WaterSourceMode;
import com.evreto.controllers.dream.types.WaterSourceState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;

import java.util.List;

public class WaterSourceFields implements FieldContainer {

	public void registerDynamicFields(FieldRegistry registry, ID oid) {
		registry.registerField(IDD.CONTAINER_SRC, IDD.WS_MASK,new ConverterContext("WSMask", oid), null, Integer.class, true);
	}

	public void registerFields(FieldRegistry registry, ID did) {
		// The converter is registered by context name alone; the per-object contexts made in
		// registerDynamicFields share the name "WSMask" and add the ID as user object, which
		// toString needs.
		ObjectConverterManager.registerConverter(int.class, new WaterSourceMaskConverter(),	new ConverterContext("WSMask"));
		
		// register statuses
		registry.registerReadOnlyField(IDD.CONTAINER_SRC, IDD.WS_MODE, WaterSourceMode.class, new WaterSourceModeHandler());
		registry.registerReadOnlyField(IDD.CONTAINER_SRC, IDD.WS_STATE, WaterSourceState.class, new WaterSourceStateHandler());
		
		// register settings
		registry.registerField(IDD.CONTAINER_SRC, IDD.WS_POWER, Float.class);
		registry.registerField(IDD.CONTAINER_SRC, IDD.WS_NOF_PUMPS, Integer.class);
		registry.registerField(IDD.CONTAINER_SRC, IDD.WS_WM, Integer.class);
		registry.registerField(IDD.CONTAINER_SRC, IDD.WS_DELAY, Long.class);
		registry.registerField(IDD.CONTAINER_SRC, IDD.WS_PROGRAM, Integer.class);
	}
	
	class WaterSourceModeHandler extends ReadOnlyValueHandler {
		public Object getValue(ImageField field) {
			return WaterSourceMode.fromIDD(field.getIntValue());
		}
	};
	
	class WaterSourceStateHandler extends ReadOnlyValueHandler {
		public Object getValue(ImageField field) {
			return WaterSourceState.fromIDD(field.getIntValue());
		}
	};
	
	/**
	 * Display only: the value passed in is not read at all, and the enabled pumps are taken from
	 * the WaterSource looked up by ID, so the text always reflects the source's current state.
	 */
	class WaterSourceMaskConverter extends OneWayConverter {
		/**
		 * expect user object to be the water source id
		 */
		@Override
		public String toString(Object object, ConverterContext context) {
			// Throws IllegalArgumentException when the context carries no ID, as with the bare
			// "WSMask" context used at registration.
			if (context.getUserObject() == null
					|| !(context.getUserObject() instanceof ID)) {
				throw new IllegalArgumentException("water source ID is requred");
			}
			WaterSource ws = (WaterSource) Context.getObject((ID) context
					.getUserObject());
			// An ID that Context does not resolve renders as an empty string rather than failing.
			if (ws == null) {
				return "";
			}
			List<? extends WaterPump> pumps = ws.getPumps();
			List<String> enabled = Lists.newArrayList();
			// Each index is both the position in getPumps and the argument to isPumpEnabled; with
			// three pumps where only 0 and 2 are enabled, the result is the display IDs of pumps 0
			// and 2 joined by " , ".
			for (int idx = 0; idx < pumps.size(); idx++) {
				if (ws.isPumpEnabled(idx)) {
					enabled.add(Helper.id2dispay(pumps.get(idx).getId(), false));
				}
			}
			return Joiner.on(" , ").join(enabled);
		}
	}

}
