package com.evreto.dream.console.views.plan.program;

import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.PmEvent;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProgramEditorPanelTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** A program's marked edits come back after several programs were selected in between. */
	@Test
	public void editsSurviveAMultipleSelection() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ID pid = ((Program) Context.getDevice(new ID(1001)).getImage().getObject(IDD.CONTAINER_PROGRAM, 1)).getId();
			ProgramEditorPanel panel = new ProgramEditorPanel();
			panel.handleProgramEvent("PROGRAMS", new PmEvent(pid, PmEvent.Action.SELECTED));
			model(panel).getChanges().put(0, 1, true);

			PmEvent several = new PmEvent(pid, PmEvent.Action.SELECTED);
			several.setMultiple(true);
			panel.handleProgramEvent("PROGRAMS", several);
			panel.handleProgramEvent("PROGRAMS", new PmEvent(pid, PmEvent.Action.SELECTED));

			assertTrue(model(panel).getChanges().hasValue(0, 1));
			panel.activate(false);
		});
	}

	private static ProgramEditorModel model(ProgramEditorPanel panel) {
		CellStyleTable table = ConsoleSession.find(panel, CellStyleTable.class);
		return (ProgramEditorModel) TableModelWrapperUtils.getActualTableModel(table.getModel());
	}
}
