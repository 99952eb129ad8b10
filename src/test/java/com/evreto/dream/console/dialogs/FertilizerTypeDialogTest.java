package com.evreto.dream.console.dialogs;

import static org.junit.Assert.assertEquals;

import com.evreto.dream.console.ConsoleSession;
import com.evreto.server.core.FertRecipe;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FertilizerTypeDialogTest {

	/** OK with a good gravity and a non-numeric K coefficient leaves the recipe's gravity as it was. */
	@Test
	public void aBadFieldLeavesTheRecipeUntouched() throws Exception {
		FertRecipe recipe = new FertRecipe(0, "Fertilizer");
		recipe.setGravity(1f);
		SwingUtilities.invokeLater(() -> {
			FertilizerTypeDialog dlg = new FertilizerTypeDialog(recipe);
			List<JTextField> fields = fields(dlg, new ArrayList<>());
			fields.get(1).setText("2");
			fields.get(8).setText("abc");
			ConsoleSession.find(dlg, JButton.class).doClick();
		});
		ConsoleSession.answer(JOptionPane.class, pane -> pane.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(1f, recipe.getGravity(), 0f);
	}

	private static List<JTextField> fields(Component c, List<JTextField> found) {
		if (c instanceof JTextField)
			found.add((JTextField) c);
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				fields(child, found);
		return found;
	}
}
