/*
 * Keeps a reference count per key in a hash map and notifies property change listeners under
 * PROPERTY_COUNTS after each change. Counts go up through count and down through discount, never
 * below zero. A key whose count falls to zero stays in the map but reads as 0, and reset empties
 * the map.
 */
package com.evreto.dream.console.models;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CountModel<T> implements Countable<T> {

	public static final String PROPERTY_COUNTS = "Counts";

	//
	// Inner class implementation
	//
	class Reference {
		private int counter;
		
		public void acquire() {
			this.counter = this.counter + 1;
		}
		
		public void release() {
			this.counter = this.counter - 1;
			if(this.counter < 0) this.counter = 0;
		}
	}
	
	//
	// Engine
	//
	private Map<T, Reference> references = new HashMap<T, Reference>();
	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	
	//
	// Countable implementation
	//
	@Override
	public void count(T id) {
		Reference ref = references.get(id);
		if(ref == null) {
			ref = new Reference();
			references.put(id, ref);
		}
		ref.acquire();
		// Passing null for both old and new values makes PropertyChangeSupport always deliver the
		// event, since it only suppresses events whose values are equal and non-null.
		support.firePropertyChange(PROPERTY_COUNTS, null, null);
	}

	@Override
	public void count(Collection<T> ids) {
		for(T id : ids) {
			// One event is fired per element, so counting a list of three ids notifies listeners
			// three times.
			count(id);
		}
	}

	@Override
	public void discount(Collection<T> ids) {
		for(T id : ids) {
			Reference ref = references.get(id);
			// Keys that were never counted are skipped without firing an event.
			if(ref == null) continue;
			ref.release();
			support.firePropertyChange(PROPERTY_COUNTS, null, null);
		}
	}
	
	
	@Override
	public int getCount(T object) {
		Reference ref = references.get(object);
		if(ref == null) return 0;
		return ref.counter;
	}
	
	
	@Override
	public void reset() {
		references.clear();
		support.firePropertyChange(PROPERTY_COUNTS, null, null);
	}
	
	public void addPropertyChangeListener(
			PropertyChangeListener listener) {
		
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(
			PropertyChangeListener listener) {
		
		support.removePropertyChangeListener(listener);
	}
}
