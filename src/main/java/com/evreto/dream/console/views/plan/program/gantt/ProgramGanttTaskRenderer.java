/*
 * Colors each program bar and gives it an HTML tooltip with the entry name, planned start and
 * estimated duration. Runlist programs take the cell-style background of the bar's day action, and
 * other schedule types take the irrigation style's background. An entry that is not a program
 * task, or one drawn for column -1, gets a fixed blue and no tooltip.
 */
package com.evreto.dream.console.views.plan.program.gantt;

import com.jidesoft.gantt.DefaultGanttEntryRenderer;
import com.jidesoft.gantt.GanttChart;
import com.jidesoft.gantt.GanttEntry;
import com.jidesoft.range.Range;
import com.evreto.commons.utils.HumanTime;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.views.analysis.AnalysisHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Date;

/**
 * The ProgramGanttTaskRenderer implements the appearance of program tasks in the GanttChart: their color and a
 * tooltip with the planned start time and estimated duration.
 *
 * @see DefaultGanttEntryRenderer
 */
@SuppressWarnings("serial")
public class ProgramGanttTaskRenderer extends DefaultGanttEntryRenderer {

	/**
	 * Cell styles are looked up from the application context once, when the renderer is created.
	 */
	private CellStyles styles = Context.getBean(CellStyles.class);

	@Override
	public Component getGanttEntryRendererComponent(GanttChart<?, ?> chart, GanttEntry<?> entry, boolean isSelected, boolean hasFocus, int row, int column,
			Insets insets) {
		Component component = super.getGanttEntryRendererComponent(chart, entry, isSelected, hasFocus, row, column, insets);

		if (column == -1 || !(entry instanceof ProgramGanttTask)) {
			setToolTipText(null);
			setForeground(new Color(0x2E2EE6));
			return component;
		}
		
		ProgramGanttTask pgtask = (ProgramGanttTask) entry;
		Program program = pgtask.getProgram();
		if (program.getScheduleType().isRunlist())
			setForeground(dayAction2color(pgtask.getAction()));
		else
			setForeground(styles.getStyle(ScheduleAction.IRRIGATION, false).getBackground());

		Range<?> range = entry.getRange();
		DateFormat format = AnalysisHelper.getDateFormat("EEE, MMM d HH:mm");

		// The planned duration is in seconds and HumanTime takes milliseconds, so 90 becomes
		// 90000; the start shown is the lower bound of the entry range.
		setToolTipText(String.format("<html><b>%s</b><br>Planned start time: <nobr>%s</nobr><br>Estimated duration: %s</html>", entry.getName(),
				format.format((Date) range.lower()), HumanTime.exactly(1000 * program.getPlannedDuration())));
		return component;
	}

	// Maps the runlist day action to the background color of its cell style
	private Color dayAction2color(ScheduleAction action) {
		// Entries without an action, such as a program's parent row, are drawn gray.
		if (action == null)
			return Color.GRAY;
		
		return styles.getStyle(action, false).getBackground();
	}
}
