/*
 * Shows observations as a table with one row per observation. Column 0 holds the formatted time,
 * and each later column stands for one ID in the header list and reads the observation value at
 * the same offset.
 */
package com.evreto.dream.console.models;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.data.TObservation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TransposedObservationsModel extends AbstractTableModel
{

	private List<TObservation> data = new ArrayList<TObservation>();
	private List<ID> header = new ArrayList<ID>();

	public void setData(List<ID> header, List<TObservation> data)
	{
		this.header = header;
		this.data = data;
	}

	@Override
	public int getColumnCount()
	{
		// The extra column is the time column at index 0.
		return header.size() + 1;
	}

	@Override
	public String getColumnName(int col)
	{
		if (col == 0)
			return "Time";
		return Helper.id2dispay(header.get(col - 1), true);
	}

	@Override
	public int getRowCount()
	{
		return data.size();
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		// A row past the end gives an empty cell instead of throwing.
		if (row >= data.size())
			return "";
		TObservation obs = data.get(row);
		if (col == 0)
			return Utils.time2string("DD-MM-YYYY hh:mm:ss", obs.getTime(), Context.getDeviceTimeZone());
		// Column col reads value index col - 1, in step with header.get(col - 1) in getColumnName.
		// A NaN value shows as an empty cell.
		float val = obs.getValue(col - 1);
		if (Float.isNaN(val))
			return "";
		return FloatConverter.toString(val);
	}
}
