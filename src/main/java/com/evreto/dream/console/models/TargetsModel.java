/*
 * Feeds a read-only, four-column Swing table of targets with localized headers and per-cell
 * styles. prepare replaces the row list with a copy and fires a full data change, and the row
 * lookups by index or by device ID read that same list. Column 0 takes a style from a map keyed by
 * device type and connection state, and the other columns share one left-aligned default style.
 */
package com.evreto.dream.console.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Target;
import com.evreto.server.web.models.TargetModel;

import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class TargetsModel extends AbstractTableModel implements StyleModel
{
	private Localizer i18n = Context.getLocalizer();
	private List<TargetModel> targets = Lists.newArrayList();
	private CellStyle defaultStyle;
	private Map<String, CellStyle> styleMap = Maps.newHashMap();


	public TargetsModel()
	{
		CellStyles styles = Context.getBean(CellStyles.class);
		defaultStyle = styles.cloneStyle(styles.getDefaultStyle());
		defaultStyle.setHorizontalAlignment(SwingConstants.LEFT);
		// CellStyles builds this map with the argument 32, and getCellStyleAt looks up keys of the
		// form "<devicetype>.<state>" in it.
		styleMap = styles.makeTargetStyleMap(32);
	}

	public void prepare(List<TargetModel> targets)
	{
		// Because the list is copied, later changes to the caller's list don't reach the table
		// until prepare is called again.
		this.targets = Lists.newArrayList(targets);
		this.fireTableDataChanged();
	}

	public Target getTarget(int row)
	{
		if (row >= 0 && row < targets.size())
			return targets.get(row).getTarget();
		return null;
	}

	/**
	 * Scans linearly and returns the first row whose target device ID equals did. It returns -1
	 * when did is null or when no row matches.
	 */
	public int getRow(ID did)
	{
		if (did == null)
			return -1;
		for (int i = 0; i < targets.size(); i++)
		{
			if (did.equals(targets.get(i).getTarget().getDeviceID()))
				return i;
		}
		return -1;
	}

	@Override
	public int getRowCount()
	{
		if (targets == null)
			return 0;
		return targets.size();
	}

	@Override
	public int getColumnCount()
	{
		return 4;
	}

	@Override
	public String getColumnName(int col)
	{
		// Header keys run from "TargetsDialog.th.0" to "TargetsDialog.th.3", one for each column.
		return i18n.getString(String.format("TargetsDialog.th.%d", col));
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		TargetModel model = targets.get(rowIndex);
		switch (columnIndex)
		{
			case 0:
				return model.getTarget().getName();
			case 1:
				return Integer.toString(model.getTarget().getSerial());
			case 2:
				return model.getProjectName();
			case 3:
				return model.getAffiliateName();
			default:
				return "";
		}
	}

	@Override
	public CellStyle getCellStyleAt(int rowIndex, int columnIndex)
	{
		if (columnIndex == 0)
		{
			Target target = targets.get(rowIndex).getTarget();
			boolean online = target.isOnline();
			// The firewall is asked only about offline targets, so an online target never gets the
			// blocked style.
			boolean blocked = !online && Context.getFirewall().isBlocked(target.getDeviceID());
			// Online is checked first, then blocked, which gives "error", and anything else is
			// "offline". For example, an offline, blocked target whose type is named ABC gives the
			// key "abc.error".
			String key = String.format("%s.%s", target.getDeviceType().name().toLowerCase(), (online ? "online" : 
					blocked ? "error" : "offline"));
			return styleMap.get(key);
		}
		return defaultStyle;
	}

	@Override
	public boolean isCellStyleOn()
	{
		return true;
	}
	
	@Override
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
	
}
