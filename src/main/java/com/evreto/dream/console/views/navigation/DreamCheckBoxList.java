package com.evreto.dream.console.views.navigation;

import com.jidesoft.swing.CheckBoxList;

import javax.swing.ListModel;

/**
 * The check box list of the Dream multi-select combo boxes. Its model may start with
 * {@link #ALL_ENTRY}, which checks or clears every entry at once.
 */
public class DreamCheckBoxList extends CheckBoxList {

	public DreamCheckBoxList(ListModel model) {
		super(model);
	}
}
