/*
 * Shows a single large grey welcome label centred in the console view.
 */
package com.evreto.dream.console.views.misc;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.dream.console.ConsoleView;

import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

import javax.swing.JLabel;

public class WelcomeView extends ConsoleView  {
	
	public WelcomeView() {
		
	}
	
	public void prepareToDisplay(){
		
		// The inherited prepared flag makes repeated calls build the components only once.
		if (this.prepared){
			return;
		}
		initComponents();
		this.prepared = true;
	}
	
	public void handleLocaleChange(String topic, Locale loc){
	}
	
	private void initComponents(){
		this.label1 = new JLabel();
		
		CellConstraints cc = new CellConstraints();
		// Column 3 grows and the glue rows absorb the spare height, which centres the label both
		// ways.
		setLayout(new FormLayout("default, $lcgap, default:grow, $lcgap, default", "$glue, $lgap, default, $lgap, $glue"));
		label1.setText("Welcome to EVRETO Dream Console");
		label1.setFont(new Font("Dialog", Font.BOLD, 30));
		label1.setForeground(Color.gray);
		add(label1, cc.xywh(3,3, 1,1, CellConstraints.CENTER, CellConstraints.DEFAULT));
	}
	private JLabel label1;
}
