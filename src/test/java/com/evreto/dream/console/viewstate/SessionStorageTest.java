package com.evreto.dream.console.viewstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.junit.Test;

public class SessionStorageTest {

    @Test
    public void namedComponentsGetTheirSavedStateBackAcrossRuns() {
        JPanel view = new JPanel();
        JToggleButton toggle = new JToggleButton();
        toggle.setName("toggle");
        JComboBox<String> combo = new JComboBox<>(new String[] { "a", "b", "c" });
        combo.setName("combo");
        view.add(toggle);
        view.add(combo);

        toggle.setSelected(true);
        combo.setSelectedIndex(2);
        new SessionStorage().save(view);

        toggle.setSelected(false);
        combo.setSelectedIndex(0);
        // A new storage reads what the previous one stored.
        new SessionStorage().restore(view);
        assertTrue(toggle.isSelected());
        assertEquals(2, combo.getSelectedIndex());
    }
}
