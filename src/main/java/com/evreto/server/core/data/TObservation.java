package com.evreto.server.core.data;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * One row of transposed data: a time and one value per column. A column never set reads NaN,
 * which exports show as an empty cell.
 */
public class TObservation implements Serializable {

	private long time;
	private List<Float> values = Lists.newArrayList();

	public TObservation(long time) {
		this.time = time;
	}

	public long getTime() { return time; }

	public float getValue(int column) {
		return column < values.size() ? values.get(column) : Float.NaN;
	}

	/**
	 * Columns between the last set one and this one are filled with NaN.
	 */
	public void setValue(int column, float value) {
		while (values.size() <= column)
			values.add(Float.NaN);
		values.set(column, value);
	}
}
