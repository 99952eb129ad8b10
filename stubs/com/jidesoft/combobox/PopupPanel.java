// Stand-in for com.jidesoft.combobox.PopupPanel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.awt.ItemSelectable;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

/** The panel a chooser pops up; it tells its item listeners when its selected object changes. */
public class PopupPanel extends JPanel implements ItemSelectable {
	private Object selectedObject;

	public PopupPanel() {
	}

	public PopupPanel(LayoutManager layout) {
		super(layout);
	}

	public Object getSelectedObject() {
		return selectedObject;
	}

	public void setSelectedObject(Object object) {
		Object old = selectedObject;
		if (old == object || (old != null && old.equals(object)))
			return;
		selectedObject = object;
		if (old != null)
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED));
		if (object != null)
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, object, ItemEvent.SELECTED));
	}

	public Object[] getSelectedObjects() {
		return selectedObject == null ? new Object[0] : new Object[] { selectedObject };
	}

	public void addItemListener(ItemListener l) {
		listenerList.add(ItemListener.class, l);
	}

	public void removeItemListener(ItemListener l) {
		listenerList.remove(ItemListener.class, l);
	}

	protected void fireItemStateChanged(ItemEvent e) {
		for (ItemListener l : listenerList.getListeners(ItemListener.class))
			l.itemStateChanged(e);
	}
}
