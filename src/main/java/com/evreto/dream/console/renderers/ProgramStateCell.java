/*
 * A table cell panel that shows a program's state as a colored LED beside the localized state
 * name. initComponents builds the LED and the label in a form layout that centers them with glue
 * columns and rows. updateData then matches the background to the row's selection and picks the
 * LED and text colors from the state. The constructor runs initComponents first, because
 * updateData uses the LED and label created there.
 */
package com.evreto.dream.console.renderers;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import eu.hansolo.steelseries.extras.Led;
import eu.hansolo.steelseries.tools.LedColor;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class ProgramStateCell extends JPanel {
	
	/**
	 * The localizer is taken from the context when the cell is created.
	 */
	Localizer i18n = Context.getLocalizer();
	
	// ===========================================================
	// Construction
	// ===========================================================
	
	public ProgramStateCell() {
		initComponents();
	}
	
	// ===========================================================
	// Public
	// ===========================================================
	
	public void updateData(ProgramState progState, boolean isSelected, JTable table) {
		
		// The panel, LED and label all take the selection or normal table background, so the cell
		// blends with its row.
		Color bg = isSelected? table.getSelectionBackground() : table.getBackground();
		
		setBackground(bg);
		led.setBackground(bg);
		label.setBackground(bg);
		// The text color is reset to black on every call, so a color set for an earlier state does
		// not carry over when the cell is reused.
		label.setForeground(Color.black);
		label.setText(i18n.getState(progState.name()));
		
		// A state not listed here keeps the LED color from the previous call, or the initial gray
		// set in initComponents.
		switch (progState) {
			
			case FINISHED_WITH_LEFT: 
			case BETWEEN_CYCLES: 
			case WAIT_CONDITION:
			case READY_CONDITION:
			case WAIT_PRESSURE: 
			case WAIT: 
			case RUNNING_BEFORE_RESET: 
			case WAITING_BEFORE_RESET:
				led.setLedColor(LedColor.YELLOW_LED);
				led.setLedOn(true);
				break;
			
			case FINISHED: 
				led.setLedColor(LedColor.GREEN);
				led.setLedOn(true);
				break;
			
			// NOT_READY uses LedColor.YELLOW rather than YELLOW_LED, and gray text.
			case NOT_READY:
				led.setLedColor(LedColor.YELLOW);
				led.setLedOn(true);
				label.setForeground(Color.GRAY);
				break;
				
			case INCOMPLETE: 
				led.setLedColor(LedColor.YELLOW_LED);
				led.setLedOn(true);
				break;
			
			case FINISHED_WITH_PROBELMS: 
				led.setLedColor(LedColor.ORANGE_LED);
				led.setLedOn(true);
				break;
			
			case RUNNING: 
				led.setLedColor(LedColor.BLUE_LED);
				led.setLedOn(true);
				label.setForeground(Color.BLUE);
				break;
			
			case SCHEDULED_TODAY:
			case SCHEDULED:
				led.setLedColor(LedColor.MAGENTA);
				led.setLedOn(true);
				break;
			
			case FROZEN:
				led.setLedColor(LedColor.CYAN);
				led.setLedOn(true);
				label.setForeground(Color.GRAY);
				break;
				
			// Problem states get a red LED and red text.
			case RUNNING_WITH_PROBLEMS: 
			case CYCLING_ERROR: 
				led.setLedColor(LedColor.RED_LED);
				led.setLedOn(true);			
				label.setForeground(Color.RED);
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
	}
	
	// ===========================================================
	// JGoodies
	// ===========================================================
	
	private Led led;
	private JLabel label;

	private void initComponents() { 
		
		led = new Led();
		label = new JLabel();
		
		CellConstraints cc = new CellConstraints();
		
		setBackground(Color.white);
		// The columns are glue, gap, a 20px LED, a 200px label, gap and glue. The glue rows center
		// a 20px line vertically.
		setLayout(new FormLayout(
				"$glue, $lcgap, 20px, 200px, $lcgap, $glue",
				"default, $glue, fill:20px, $glue, default"));
		
		// A neutral gray custom LED is shown until a state sets its color.
		led.setLedColor(LedColor.CUSTOM);
		led.setCustomLedColor(new Color(204, 204, 204));
		led.setForeground(Color.white);
		led.setLedOn(true);
		add(led, cc.xywh(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		
		label.setText("RUNNING_WITH_PROBLEMS");
		label.setBackground(Color.white);
		add(label, cc.xy(4, 3));

	}
}
