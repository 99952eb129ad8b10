/*
 * Wraps one interface card as a table row and derives what the row shows. It builds a localized
 * state label that carries the summed error counter while counting is on, and it collects the RTU
 * entries, with their states and counters, for the RTU column.
 */
package com.evreto.dream.console.views.status.interfaces;

import com.google.common.collect.Lists;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.RTU;
import com.evreto.controllers.dream.types.InterfaceState;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.util.List;

public class InterfacesRow {
	private Interface card;
	private Localizer i18n = Context.getBean(Localizer.class);
	public InterfacesRow(Interface card) {
		this.card = card;
	}
	public Interface getCard() {
		return card;
	}
	public int getAddress () {
		return card.getAddress();
	}
	public InterfaceState getState() {
		return card.getState();
	}
	public String getStateString() {
		// In counting mode the counters are summed behind the state; for example, counters [2, 0,
		// 5] give "<state> (7)".
		if(card.isErrorCountingMode()) {
			int counter = 0;
			for(int count:card.getErrorCounters()) {
				counter += count;
			}
			return String.format("%s (%d)", i18n.getState(card.getState()), counter);
		}
		else {
			return i18n.getState(card.getState());
		}
	}
	public InterfaceType getType() {
		return card.getType();
	}
	public RtuStates getRtuStates() {
		List<RtuEntry> entries = Lists.newArrayList();
		// A card that cannot carry RTUs gets an empty entry list flagged false.
		if(!card.getType().isRtuable()) {
			return new RtuStates(entries, false, card.isErrorCountingMode());
		}
		List<Integer> counters = card.getErrorCounters();
		// Counters are shown only when counting mode is on and the card reports at least one
		// counter.
		boolean counting = card.isErrorCountingMode() && !counters.isEmpty();
		
		List<RTU> rtus = card.getRtus();
		for(int i = 0; i < rtus.size(); i++) {
			RTU rtu = rtus.get(i);
			
			// A null RTU is skipped, but the index still advances, so counters stay matched to RTU
			// list positions.
			if(rtu != null) {
				
				// Takes the counter at the RTU's list index and falls back to the first counter
				// when the list is shorter; with 3 RTUs and counters [4], every RTU shows 4.
				RtuEntry entry = new RtuEntry(rtu.getPosition(), rtu.getState(), (counting?counters.get(counters.size() > i?i:0):0));
				 entries.add(entry);
			}
		}
		
		return new RtuStates(entries, true, counting);
	}
}
