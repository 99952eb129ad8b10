/*
 * Registers the interface card's fields. Card type and card state are read-only enums decoded from
 * their integer values, and the filter output is a read-only integer. For each object, the
 * error-count field is shown through a one-way converter that renders the interface's per-RTU
 * error counters. registerFields installs that converter under the "ErrorMap" context name.
 * registerDynamicFields then builds a context with the same name that carries the object's ID.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.RTU;
import com.evreto.controllers.dream.types.InterfaceState;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.dream.console.context.Context;

import java.util.List;

public class InterfaceFields implements FieldContainer {

	@Override
	public void registerDynamicFields(final FieldRegistry registry, final ID oid) {
		// The object ID travels as the context's user object so the converter can look up the
		// Interface it renders.
		registry.registerField(IDD.CONTAINER_CARD, IDD.CARD_ERROR_COUNT, new ConverterContext("ErrorMap", oid), null, Long.class,
		        true);
	}

	@Override
	public void registerFields(final FieldRegistry registry, final ID did) {
		ObjectConverterManager.registerConverter(Long.class, new ErrorMapConverter(), new ConverterContext("ErrorMap"));

		registry.registerReadOnlyField(IDD.CONTAINER_CARD, IDD.CARD_TYPE,
				InterfaceType.class, new ReadOnlyValueHandler() {
					@Override
					public Object getValue(ImageField ifield) {
						return InterfaceType.fromIDD(ifield.getIntValue());
					}
				});

		registry.registerReadOnlyField(IDD.CONTAINER_CARD, IDD.CARD_STATE,
				InterfaceState.class, new ReadOnlyValueHandler() {
					@Override
					public Object getValue(ImageField ifield) {
						return InterfaceState.fromIDD(ifield.getIntValue());
					}
				});

		registry.registerReadOnlyField(
				IDD.CONTAINER_FILTER, IDD.FILTER_OUT, Integer.class);
	}

	class ErrorMapConverter extends OneWayConverter {

		@Override
		public String toString(Object object, ConverterContext context) {

			// A context without an ID user object is rejected, including the name-only context
			// used when the converter is registered.
			if (context.getUserObject() == null
					|| !(context.getUserObject() instanceof ID))
				throw new IllegalArgumentException("invalid user object");

			Interface intf = (Interface) Context.getObject((ID) context.getUserObject());

			if (intf == null)
				return "";

			List<Integer> counters = intf.getErrorCounters();
			// Renders an empty string when the interface is missing, is not in error-counting
			// mode, or has no counters.
			if (!intf.isErrorCountingMode() || counters.size() == 0)
				return "";

			StringBuilder sb = new StringBuilder();
			List<RTU> rtus = intf.getRtus();
			for (RTU rtu : rtus) {
				// Counters are indexed by RTU position minus one, so position 1 reads
				// counters.get(0). Values are padded to two digits: counters 3 and 7 give " 03 " +
				// " 07 ", which the trim turns into "03  07".
				sb.append(String.format(" %02d ", counters.get(rtu.getPosition() - 1)));
			}

			return sb.toString().trim();
		}
	}

}
