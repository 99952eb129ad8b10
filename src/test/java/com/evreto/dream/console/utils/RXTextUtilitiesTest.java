package com.evreto.dream.console.utils;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextPane;

import org.junit.Test;

public class RXTextUtilitiesTest {

    @Test
    public void enteredTextIsTheCaretLineWithoutEarlierOutput() {
        JTextPane pane = new JTextPane();
        pane.setText("welcome\nresponse line\n> help");
        pane.setCaretPosition(pane.getDocument().getLength());
        assertEquals("> help", RXTextUtilities.getEnteredText(pane));

        pane.setCaretPosition(3);
        assertEquals("welcome", RXTextUtilities.getEnteredText(pane));
    }
}
