/*
 * Groups the SequenceBars of one SequenceUnit. The bar list is kept sorted longest range first,
 * and the union of all bar ranges is available as one time span.
 */
package com.evreto.dream.console.views.plan.program.visual;

import com.jidesoft.range.TimeRange;
import com.evreto.controllers.dream.model.SequenceUnit;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SequenceStack {
	private List<SequenceBar> bars;
	private SequenceUnit sequenceUnit;

	public SequenceUnit getSequenceUnit() {
		return sequenceUnit;
	}

	public void setSequenceUnit(SequenceUnit sequenceUnit) {
		this.sequenceUnit = sequenceUnit;
	}

	public List<SequenceBar> getBars() {
		return bars;
	}

	/**
	 * Sorts the caller's list in place and keeps that same list, so the caller sees the new order.
	 */
	public void setBars(List<SequenceBar> bars) {
		Collections.sort(bars, new Comparator<SequenceBar>() {
			@Override
			public int compare(SequenceBar a, SequenceBar b) {
				// Descending by range size, so the longest bar comes first.
				return (int) (b.getRange().size() - a.getRange().size());
			}
		});

		this.bars = bars;
	}

	/**
	 * Starts from a copy of the first bar's range, then widens it with each later one. An empty
	 * bar list yields null.
	 */
	public TimeRange getTimeRange() {
		TimeRange range = null;

		for (SequenceBar barVO : bars) {
			if (range == null) {
				range = new TimeRange(barVO.getRange().lower(), barVO.getRange().upper());
			}
			else {
				range = TimeRange.union(range, barVO.getRange());
			}
		}

		return range;
	}

}
