/*
 * Names time granularities and turns each into millisecond spans. Each rate has a fixed step, plus
 * a REST range limit and left and right edge margins computed as a day count read through
 * Environment.getLong times one day. None and Custom have no step, and Custom gets 0 from every
 * method.
 */
package com.evreto.commons.types;

import com.evreto.commons.utils.Environment;

public enum Rate 
{
	None,
	Hourly,
	Daily,
	Weekly,
	Monthly,
	Yearly,
	Custom;	

	public long getStep()
	{
		switch (this)
		{
			case Hourly: return 60 * 60 * 1000;
			case Daily: return 24 * 60 * 60 * 1000;
			case Weekly: return 7 * 24 * 60 * 60 * 1000;
			// 30L forces long arithmetic: 30 days is 2,592,000,000 ms, beyond int's 2,147,483,647,
			// while the shorter steps above fit in int.
			case Monthly: return 30L * 24 * 60 * 60 * 1000;
			// Twelve 31-day months, which is 372 days or 32,140,800,000 ms rather than a calendar
			// year.
			case Yearly: return 12L * 31 * 24 * 60 * 60 * 1000;
			default: return 0;
		}
	}
	
	public long getRestLimit()
	{
		// DAY is an int, but its product with the long from getLong is computed in long. Daily
		// with 31 passed as default gives 2,678,400,000 ms without overflow.
		int DAY = 24 * 60 * 60 * 1000;
		
		switch (this)
		{
		case Hourly: return DAY * Environment.getLong("com.evreto.server.web.rest.rateHourlyRangeLimit", 7);
		case Daily: return DAY * Environment.getLong("com.evreto.server.web.rest.rateDailyRangeLimit", 31);
		case Weekly: return DAY * Environment.getLong("com.evreto.server.web.rest.rateWeeklyRangeLimit", 184);
		case Monthly: return DAY * Environment.getLong("com.evreto.server.web.rest.rateMonthlyRangeLimit", 366);
		case Yearly: return DAY * Environment.getLong("com.evreto.server.web.rest.rateYearlyRangeLimit", 731);
		case None: return DAY * Environment.getLong("com.evreto.server.web.rest.rateNoneRangeLimit", 92);
		default: return 0;
		}
	}
	
	public long getLeftEdgeRange()
	{
		int DAY = 24 * 60 * 60 * 1000;
		
		switch (this)
		{
		// Every edge margin passes 0 as its default day count.
		case Hourly: return DAY * Environment.getLong("com.evreto.datalog.rateHourlyLeftRange", 0);
		case Daily: return DAY * Environment.getLong("com.evreto.datalog.rateDailyLeftRange", 0);
		case Weekly: return DAY * Environment.getLong("com.evreto.datalog.rateWeeklyLeftRange", 0);
		case Monthly: return DAY * Environment.getLong("com.evreto.datalog.rateMonthlyLeftRange", 0);
		case Yearly: return DAY * Environment.getLong("com.evreto.datalog.rateYearlyLeftRange", 0);
		case None: return DAY * Environment.getLong("com.evreto.datalog.rateNoneLeftRange", 0);
		default: return 0;
		}
	}
	
	public long getRightEdgeRange()
	{
		int DAY = 24 * 60 * 60 * 1000;
		
		switch (this)
		{
		case Hourly: return DAY * Environment.getLong("com.evreto.datalog.rateHourlyRightRange", 0);
		case Daily: return DAY * Environment.getLong("com.evreto.datalog.rateDailyRightRange", 0);
		case Weekly: return DAY * Environment.getLong("com.evreto.datalog.rateWeeklyRightRange", 0);
		case Monthly: return DAY * Environment.getLong("com.evreto.datalog.rateMonthlyRightRange", 0);
		case Yearly: return DAY * Environment.getLong("com.evreto.datalog.rateYearlyRightRange", 0);
		case None: return DAY * Environment.getLong("com.evreto.datalog.rateNoneRightRange", 0);
		default: return 0;
		}
	}
}
