/*
 * Table model for a device's contacts, showing the index, the name and an editable contact type
 * chosen from the ContactType values. setTarget loads the contacts from the device repository
 * image, or empties the table when the ID is null. Editing the type copies the contact's
 * preferences into the device preferences and raises the shared "dirty.device.prefs" flag.
 */
package com.evreto.dream.console.prefs;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.controllers.dream.types.ContactType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceRepository;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ContactsModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel
{
	private DeviceRepository repo = Context.getBean(DeviceRepository.class);
	private List<Contact> contacts = Lists.newArrayList();
	private CellStyles styles;
	private Localizer i18n;
	
	
	public ContactsModel()
	{
		styles = Context.getBean(CellStyles.class);
		i18n = Context.getBean(Localizer.class);
	}

	public void setTarget(ID deviceID)
	{
		// A null ID just clears the current list. Otherwise a new list replaces the old one, so
		// rows from the previous device don't stay behind.
		if (deviceID == null)
			contacts.clear();
		else
		{
			contacts = Lists.newArrayList();
			contacts.addAll(repo.getImage(deviceID, false).getObjects(Contact.class));
		}
		fireTableDataChanged();
	}
	
	@Override
	public Class<?> getCellClassAt(int row, int col)
	{
		switch (col)
		{
			case 0: return String.class;
			case 1: return String.class;
			// For column 2 this class goes with the "Enums" converter context and
			// EnumsEditorContext returned below.
			case 2: return Object[].class;
			default:
				return null;
		}
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col)
	{
		return col == 2 ? new ConverterContext("Enums", ContactType.values()) : null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col)
	{
		return col == 2 ? EnumsEditorContext.CONTEXT : null;
	}

	@Override
	public int getRowCount()
	{
		return contacts.size();
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		// In read-only settings mode every cell is locked, including the type column.
		if (Context.isSettingsReadOnly())
			return false;
		return col == 2;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		Contact contact = contacts.get(row);
		switch (col)
		{
			case 0: return contact.getId().getIddIndex();
			case 1: return contact.getName();
			case 2: return contact.getType();
			default:
				return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Null and unchanged values are ignored, so choosing the same type again doesn't mark the
		// preferences dirty.
		if (value == null || value.equals(getValueAt(row, col)))
			return;
		
		if (col == 2)
		{
			Contact contact = contacts.get(row);
			contact.setType((ContactType)value);
			// The preferences are looked up by the contact's own device ID and then given the
			// contact's current prefs.
			DreamPrefs prefs = Context.getDevicePrefs(contact.getDeviceID());
			prefs.setContactPrefs(contact.getPrefs());
			ClientPrefs.setGlobalVar("dirty.device.prefs", true);
		}
	}

	@Override
	public String getColumnName(int col)
	{
		return i18n.getString("ContactsModel.th." + col);
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col)
	{
		// Column 2 always gets the editable style, which marks the only column that can be edited.
		return col == 2 ? styles.getEditableStyle() : styles.getDefaultStyle();
	}

	@Override
	public boolean isCellStyleOn()
	{
		return true;
	}
}
