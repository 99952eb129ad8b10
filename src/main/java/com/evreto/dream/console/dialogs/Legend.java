package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Pale yellow panel showing one centred label inside a 5dlu margin.
 */
public class Legend extends JPanel {
	public Legend(String text) {
		initComponents();
		// The label exists only after initComponents, so the text is set afterwards.
		legendText.setText(text);
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		panel1 = new JPanel();
		legendText = new JLabel();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setBackground(new Color(255, 255, 204));
		// The 5dlu outer rows and columns form the margin; only the middle cell grows.
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"5dlu, fill:default:grow, 5dlu"));

		//======== panel1 ========
		{
			// The inner panel repeats the background colour so no other colour shows around the
			// label.
			panel1.setBackground(new Color(255, 255, 204));
			panel1.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));

			//---- legendText ----
			legendText.setBorder(null);
			panel1.add(legendText, cc.xywh(1, 1, 1, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		}
		add(panel1, cc.xy(2, 2));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel panel1;
	private JLabel legendText;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
