/*
 * Contract for per-key reference counting: raise one or many keys, lower many, read one count, or
 * clear all.
 */
package com.evreto.dream.console.models;

import java.util.Collection;

public interface Countable<T> {

	public void count(T id);
	public void count(Collection<T> ids);
	public void discount(Collection<T> ids);
	public int getCount(T id);
	public void reset();
}
