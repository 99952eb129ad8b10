// Stand-in for DefaultGanttEntryRenderer of the JIDE gantt library (commercial, not served here).
package com.jidesoft.gantt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

/**
 * Renders an entry of a gantt chart as a {@link TaskBar}. The column is -1 for the bar of a whole
 * row and the index of the sub entry for the bars of its sub entries.
 */
public class DefaultGanttEntryRenderer extends TaskBar {

	public Component getGanttEntryRendererComponent(GanttChart<?, ?> chart, GanttEntry<?> entry, boolean isSelected, boolean hasFocus,
			int row, int column, Insets insets) {
		setEntry(entry, insets);
		setForeground(isSelected ? new Color(0x3875D7) : new Color(0x5B8BD0));
		setToolTipText(entry.getName());
		return this;
	}
}
