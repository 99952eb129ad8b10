/*
 * Wraps an influence data policy as a device object whose name is kept in its alias image field,
 * and gives it a sid built from its IDD index.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.server.core.DeviceObject;

import java.util.Collection;

/**
 * An influence data policy device object, identified by its IDD index.
 *
 */
public class InfluenceDataPolicy extends DeviceObject {

	public InfluenceDataPolicy(ID id) {
		super(id);
	}
	
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// The sid uses the IDD index, not the position, so index 3 gives "INFL3".
		id.setSid(String.format("INFL%d", id.getIddIndex()));
	}

	@Override
	public String getName() {
		ImageField field = getNameField();
		// Without an alias field the name is null, and setName then does nothing.
		if (null == field) return null;
		return field.getValue().toString();
	}
	
	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.INFLUENCE_ALIAS);
	}
	
	@Override
	public void setName(String name) {
		ImageField field = getNameField();
		if (null == field) return;
		field.setValue(name);
		// Notifying after the value is set lets listeners of the alias field see the new name.
		FieldNotifier.notify(field);
	}
	
	@Override
	public void generateName() {
		// Position 0 yields "Influence 1".
		setName(String.format("Influence %d", getPosition()+1));
	}
	
}
