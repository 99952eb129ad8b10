package com.evreto.dream.console.views.plan.program.gantt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jidesoft.gantt.DefaultGanttEntry;
import com.jidesoft.gantt.GanttEntry;
import com.jidesoft.range.TimeRange;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;

import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProgramGanttModelTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** A program watering every 2 days at 06:00 and 08:00 is drawn at those hours on every watering day. */
	@Test(timeout = 60000)
	public void cyclicDaysKeepTheirStartTimes() throws Exception {
		while (Context.getImage() == null) {
			Thread.sleep(200);
		}
		SwingUtilities.invokeAndWait(() -> {
			Program program = Context.getImage().getIterable(Program.class).iterator().next();
			program.setStartTime(360);
			program.addStartTime(480);
			program.setDaysCycle(2);
			program.setLeftCycleDays(0);
			program.setCyclesPerStart(1);
			assertEquals(2, program.getStartTimes().size());

			Calendar day = Helper.getTargetCalendar();
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			Date from = day.getTime();
			day.add(Calendar.DAY_OF_MONTH, 5);
			ProgramGanttModel model = new ProgramGanttModel(new TaskTreeTableModel(), new TimeRange(from, day.getTime()));

			int cycles = 0;
			for (DefaultGanttEntry<Date> row : model.getTreeTableModel().getRows()) {
				if (((ProgramGanttTask) row).getProgram() != program)
					continue;
				for (GanttEntry<Date> cycle : row.getSubEntries()) {
					Calendar start = Helper.getTargetCalendar();
					start.setTime(cycle.getRange().lower());
					int minutes = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
					assertTrue("cycle at " + start.getTime(), minutes == 360 || minutes == 480);
					cycles++;
				}
			}
			assertTrue(cycles >= 4);
		});
	}
}
