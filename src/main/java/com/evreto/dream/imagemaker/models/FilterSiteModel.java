/*
 * Models one filter site: a list of filter IOs plus optional downstream-valve and DP IOs, flagged
 * as central or line-local. setNofFilters changes the filter count by appending new added filters
 * or dropping existing ones. The presence setters create or drop the optional IOs.
 */
package com.evreto.dream.imagemaker.models;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ObjectType;

import java.util.List;

public class FilterSiteModel {
	private boolean central;
	private boolean added;
	private IOModel ds;
	private IOModel dp;
	private List<IOModel> filters = Lists.newArrayList();
	
	public boolean isCentral() {
		return central;
	}
	public void setCentral(boolean central) {
		this.central = central;
	}
	
	public int getNofFilters() {
		return filters.size();
	}
	public void setNofFilters(int nof) {
		List<IOModel> list = Lists.newArrayList();
		int nofFilters = getNofFilters();
		if (nof == nofFilters)
			return;
		
		// Growing from 2 to 5 appends 3 new filters, each flagged as added.
		if (nof > nofFilters)
			for (int i=0; i<nof-nofFilters; i++) {
				IOModel io = new IOModel(ObjectType.FILTER, true);
				filters.add(io);
			} 
		else {
			// Shrinking removes the first entries flagged as added, up to the difference. Entries
			// without the flag are skipped, so fewer than requested may be removed.
			for (IOModel filter : filters) {
				if (filter.isAdded())
					list.add(filter);
				if (list.size() >= nofFilters - nof)
					break;
			}
			filters.removeAll(list);			
		}
	}	
	
	/**
	 * As with the other presence setters, only an added IO is dropped, and a new one is created
	 * only when none exists.
	 */
	public void setDs(boolean present) {
		if (ds != null && ds.isAdded() && !present)
			ds = null;
		else if (ds == null && present)
			ds = new IOModel(ObjectType.DOWNSTREAMVALVE, true);
	}
	
	public boolean hasDs() {
		return ds != null;
	}
	
	public void setDp(boolean present) {
		if (dp != null && dp.isAdded() && !present)
			dp = null;
		else if (dp == null && present)
			dp = new IOModel(ObjectType.DP, true);
	}

	public boolean isAdded() {
		return added;
	}
	public void setAdded(boolean added) {
		this.added = added;
	}
	public IOModel getDs() {
		return ds;
	}
	public void setDs(IOModel ds) {
		this.ds = ds;
	}
	public IOModel getDp() {
		return dp;
	}
	public void setDp(IOModel dp) {
		this.dp = dp;
	}
	public List<IOModel> getFilters() {
		return filters;
	}
	public void setFilters(List<IOModel> filters) {
		this.filters = filters;
	}	
}
