/*
 * Console model that lists field definitions and looks one up by table and field ID.
 */
package com.evreto.dream.console.views.config;

import com.evreto.commons.idd.Fields;
import com.evreto.commons.idd.ImageField;
import com.evreto.dream.console.ConsoleModel;

import java.util.List;

public interface FieldsModel extends ConsoleModel {

	public List<Fields> getFields();
	public ImageField getField(int tableId,int fieldId);
}
