package com.evreto.dream.console.utils;

import javax.swing.JOptionPane;

/**
 * The console's option pane. Callers use the static show...Dialog methods exactly as on
 * JOptionPane, so one place can change how every console prompt looks.
 */
@SuppressWarnings("serial")
public class OptionPane extends JOptionPane {

}
