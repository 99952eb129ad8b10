package com.evreto.dream.console.models;

import java.util.Collection;

/**
 * Marks a model as filterable and names the columns that can be filtered.
 */
public interface FilterableModel {
	
	/**
	 * Returns the column indexes this model allows filtering on.
	 */
	public Collection<Integer> getFiltrerableColumns();
}
