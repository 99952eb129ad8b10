/*
 * Lists the columns of the filter sites table in display order, with UNKNWON as the fallback.
 * toColumns maps a column index to its constant by explicit comparison: 0 gives SITE_ID, 17 gives
 * DP_COUNTER, and 18 or -1 give UNKNWON.
 */
package com.evreto.dream.console.views.status.filters;

/**
 * Enumeration of all table columns for the filter sites table model. 
 */
public enum Columns {
	SITE_ID,
	SITE_NAME,
	NOF_FILTERS,
	LEVEL,
	PREDWELL_PLANNED,
	PREDWELL_LEFT,
	INTERVAL_PLANNED,
	INTERVAL_LEFT,
	TIME_PLANNED,
	TIME_LEFT,
	PAUSE_PLANNED,
	PAUSE_LEFT,
	STATUS_SITE,
	STATUS_FILTER,
	STATUS_DP,
	ACC_TIME,
	ACC_DP,
	DP_COUNTER,
	
	/**
	 * FilterSitesModel subtracts one from the constant count for this entry, so it must stay last.
	 */
	UNKNWON;
	
	/**
	 * The mapping matches the declaration order for 0 to 17, so reordering the constants means
	 * updating these comparisons too.
	 */
	static Columns toColumns(int index) {
		if (index == 0) return SITE_ID;
		if (index == 1) return SITE_NAME;
		if (index == 2) return NOF_FILTERS;
		if (index == 3) return LEVEL;
		if (index == 4) return PREDWELL_PLANNED;
		if (index == 5) return PREDWELL_LEFT;
		if (index == 6) return INTERVAL_PLANNED;
		if (index == 7) return INTERVAL_LEFT;
		if (index == 8) return TIME_PLANNED;
		if (index == 9) return TIME_LEFT;
		if (index == 10) return PAUSE_PLANNED;
		if (index == 11) return PAUSE_LEFT;
		if (index == 12) return STATUS_SITE;
		if (index == 13) return STATUS_FILTER;
		if (index == 14) return STATUS_DP;
		if (index == 15) return ACC_TIME;
		if (index == 16) return ACC_DP;
		if (index == 17) return DP_COUNTER;
		return UNKNWON;
	}
}
