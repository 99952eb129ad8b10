/*
 * Backs a read-only user table with name, role and affiliate columns. prepare copies the list and
 * fires a full refresh, and getUser and getRow look rows up in that copy. Column 0 carries a
 * contact icon that differs between online and offline users, and column 2 is reported as the
 * filterable column.
 */
package com.evreto.dream.console.models;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.web.models.UserEntry;

import java.util.Collection;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class UserModel extends AbstractTableModel implements StyleModel, FilterableModel
{
	/**
	 * This stays null until prepare is first called, and getRowCount treats that as zero rows.
	 */
	List<UserEntry> users;

	private Localizer i18n = Context.getLocalizer();
	private CellStyle onlineStyle;
	private CellStyle offlineStyle;
	private CellStyle defaultStyle;

	
	public UserModel()
	{
		Images images = Context.getImages();
		CellStyles styles = Context.getBean(CellStyles.class);
		defaultStyle = styles.cloneStyle(styles.getDefaultStyle());
		defaultStyle.setHorizontalAlignment(SwingConstants.LEFT);

		// Both icon styles are cloned from the left-aligned default, so they keep its alignment
		// and differ only in their icon.
		onlineStyle = styles.cloneStyle(defaultStyle);
		onlineStyle.setIcon(images.getIcon("/fonts/ion4-ios-contact.16.90.90.90"));

		offlineStyle = styles.cloneStyle(defaultStyle);
		offlineStyle.setIcon(images.getIcon("/fonts/ion4-ios-contact.16.180.180.180"));
	}	

	public void prepare(List<UserEntry> users)
	{
		this.users = Lists.newArrayList(users);
		this.fireTableDataChanged();
	}

	public UserEntry getUser(int row)
	{
		if (row >= 0 && row < users.size())
			return users.get(row);
		return null;
	}

	/**
	 * Matches on the user id string, and the first match wins. It returns -1 for a null id or when
	 * no user matches.
	 */
	public int getRow(String id)
	{
		if (id == null)
			return -1;
		for (int i = 0; i < users.size(); i++)
		{
			if (id.equals(users.get(i).getId()))
				return i;
		}
		return -1;
	}

	@Override
	public int getRowCount()
	{
		if (users == null)
			return 0;
		return users.size();
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public String getColumnName(int col)
	{
		return i18n.getString(String.format("UserDialog.th.%d", col));
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		UserEntry user = users.get(rowIndex);
		switch (columnIndex)
		{
			case 0:
				// Concatenating with "" turns a null field into the text "null" instead of a null
				// cell value.
				return "" + user.getUserName();
			case 1:
				return "" + user.getRole().toLowerCase();
			case 2:
				return "" + user.getAffiliate();
			default:
				return "";
		}
	}

	@Override
	public Collection<Integer> getFiltrerableColumns()
	{
		// Only column 2, the affiliate, is offered for filtering.
		return Lists.newArrayList(2);
	}
	
	
	@Override
	public CellStyle getCellStyleAt(int rowIndex, int columnIndex)
	{
		if (columnIndex == 0)
		{
			// The online flag picks between the two icon styles.
			return users.get(rowIndex).isOnline() ? onlineStyle : offlineStyle;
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
