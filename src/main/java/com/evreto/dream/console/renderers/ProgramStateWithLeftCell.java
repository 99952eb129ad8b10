/*
 * Shows a program's state in a table cell as a coloured LED beside a localized label. The
 * constructor builds the LED and label, which must exist before updateData runs. updateData first
 * paints the whole panel in the row's selection or normal background, then sets black text with
 * the state name, and then a switch per state picks the LED colour and, for some states, a
 * different label colour. BETWEEN_CYCLES and CYCLING_ERROR also append the remaining time as
 * hh:mm:ss.
 */
package com.evreto.dream.console.renderers;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import eu.hansolo.steelseries.extras.Led;
import eu.hansolo.steelseries.tools.LedColor;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class ProgramStateWithLeftCell extends JPanel {
	Localizer i18n = Context.getLocalizer();
	private Led led;
	private JLabel label;

	public ProgramStateWithLeftCell() {
		initComponents();
	}

	/**
	 * Called once for each render of a row, on a panel that may already hold another program's
	 * colours, so every visual property it relies on is set again here.
	 */
	public void updateData(Program program, boolean isSelected, JTable table) {
		Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();

		setBackground(bg);
		led.setBackground(bg);
		label.setBackground(bg);

		// Black is restored before the switch because the panel is reused: without it, a row that
		// was RUNNING_WITH_PROBLEMS would keep red text after changing to FINISHED.
		label.setForeground(Color.black);
		label.setText(i18n.getState(program.getState().name()));

		switch (program.getState()) {
		case RUNNING:
			led.setLedColor(LedColor.BLUE_LED);
			led.setLedOn(true);
			label.setForeground(Color.BLUE);
			break;
		case NOT_READY:
			led.setLedColor(LedColor.YELLOW);
			led.setLedOn(true);
			label.setForeground(Color.GRAY);
			break;
		case INCOMPLETE:
			led.setLedColor(LedColor.YELLOW_LED);
			led.setLedOn(true);
			break;
		case FINISHED:
			led.setLedColor(LedColor.GREEN);
			led.setLedOn(true);
			break;
		case FROZEN:
			led.setLedColor(LedColor.CYAN);
			led.setLedOn(true);
			label.setForeground(Color.GRAY);
			break;
		case RUNNING_WITH_PROBLEMS:
			led.setLedColor(LedColor.RED_LED);
			led.setLedOn(true);
			label.setForeground(Color.RED);
			break;
		case FINISHED_WITH_PROBELMS:
			led.setLedColor(LedColor.ORANGE_LED);
			led.setLedOn(true);
			break;
		case FINISHED_WITH_LEFT:
		case WAIT_CONDITION:
		case READY_CONDITION:
		case WAIT_PRESSURE:
		case WAIT:
		case RUNNING_BEFORE_RESET:
		case WAITING_BEFORE_RESET:
			led.setLedColor(LedColor.YELLOW_LED);
			led.setLedOn(true);
			break;
		case BETWEEN_CYCLES: {
			led.setLedColor(LedColor.YELLOW_LED);
			led.setLedOn(true);

			// The value is treated as seconds and turned into milliseconds, so 3725 gives 3725000
			// ms and the text 01:02:05; as an int product it holds up to 2,147,483 seconds.
			int time = program.getLeftBetweenCycles() * 1000;
			String left = String.format("%02d:%02d:%02d", time / 3600000, (time / 60000) % 60, (time / 1000) % 60);

			// Replaces the plain state text set before the switch with the state plus the
			// remaining time.
			label.setText(String.format("%s (%s)", i18n.getState(program.getState()), left));

			break;
		}
		case CYCLING_ERROR: {
			led.setLedColor(LedColor.RED_LED);
			led.setLedOn(true);

			// Same time formatting as BETWEEN_CYCLES, with red text added afterwards.
			int time = program.getLeftBetweenCycles() * 1000;
			String left = String.format("%02d:%02d:%02d", time / 3600000, (time / 60000) % 60, (time / 1000) % 60);

			label.setText(String.format("%s (%s)", i18n.getState(program.getState()), left));
			label.setForeground(Color.RED);

			break;
		}
		case SCHEDULED_TODAY:
		case SCHEDULED:
			led.setLedColor(LedColor.MAGENTA);
			led.setLedOn(true);
			break;
		// States not listed leave the LED colour and on flag as the last update of this panel set
		// them.
		default:
			break;
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		led = new Led();
		label = new JLabel();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setBackground(Color.white);
		// Glue columns and rows on both sides centre a 20px LED column and a 200px label column
		// inside one 20px-high fill row.
		setLayout(new FormLayout("$glue, $lcgap, 20px, 200px, $lcgap, $glue", "default, $glue, fill:20px, $glue, default"));

		// ---- led ----
		led.setLedColor(LedColor.CUSTOM);
		// Neutral grey that stays until the first updateData picks a state colour.
		led.setCustomLedColor(new Color(204, 204, 204));
		led.setForeground(Color.white);
		led.setLedOn(true);
		add(led, cc.xywh(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

		// ---- label ----
		label.setText("RUNNING_WITH_PROBLEMS");
		label.setBackground(Color.white);
		add(label, cc.xy(4, 3));
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}
}
