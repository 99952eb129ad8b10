/*
 * Keeps one lazily created registry of pending actions keyed by ID. Executing an ID runs its
 * action once and then drops it, and unknown IDs are ignored.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Maps;

import java.util.Map;

public class FutureActions {
	
	private static FutureActions instance;
	
	public static FutureActions getInstance() {
		if (instance == null) {
			instance = new FutureActions();
		}
		return instance;
	}
	
	private Map<String, FutureAction> actions = Maps.newHashMap();
	
	public void add(FutureAction action) {
		// Adding an action whose ID is already registered replaces the earlier one.
		actions.put(action.getID(), action);
	}
	
	public void clear() {
		this.actions.clear();
	}
	
	public void execute(String aid) {
		if (!actions.containsKey(aid)) {
			return;
		}
		actions.get(aid).execute();
		// Removal comes after execute, so an action that throws stays registered.
		actions.remove(aid);
	}

}
