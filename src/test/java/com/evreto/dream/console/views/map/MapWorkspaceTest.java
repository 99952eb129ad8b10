package com.evreto.dream.console.views.map;

import static org.junit.Assert.assertFalse;

import com.evreto.commons.types.ArtefactType;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.models.CountModel;
import com.evreto.server.core.data.Artefact;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.undo.AbstractUndoableEdit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapWorkspaceTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** A save that fails (the bundle holds a file that is gone, so it cannot be zipped) does not run the caller's callback. */
	@Test(timeout = 60000)
	public void aFailedSaveSkipsTheCallback() throws Exception {
		boolean[] called = new boolean[1];
		Path dir = Files.createTempDirectory("map-bundle");
		Files.createSymbolicLink(dir.resolve("map"), dir.resolve("gone"));
		SwingUtilities.invokeAndWait(() -> {
			MapWorkspace workspace = new MapWorkspace(null, new CountModel<>(), null);
			Artefact art = new Artefact(null, "Field", ArtefactType.MAP, null);
			MapModel model = new MapModel(new MapBundle(dir.toString(), art), false);
			MapUtils.getUndoManager(model.getScenegraph()).addEdit(new AbstractUndoableEdit());
			MapFrame frame = new MapFrame(new MapStoreItem(art, null));
			frame.setModel(model);
			workspace.add(frame);
			workspace.saveAll(false, e -> called[0] = true);
		});
		// the error dialog of the failed save
		ConsoleSession.answer(JButton.class, button -> SwingUtilities.getWindowAncestor(button).dispose());
		for (int i = 0; i < 20 && !called[0]; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
			});
		}
		assertFalse(called[0]);
	}
}
