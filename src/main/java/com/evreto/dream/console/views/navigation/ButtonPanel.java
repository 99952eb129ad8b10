package com.evreto.dream.console.views.navigation;

import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;

/**
 * <p>
 * Extension of <code>javax.swing.JPanel</code> to layout a 
 * collection of buttons in a compact area.
 * Each new button is added - tail-like - to the bottom of this panel and when
 * its height is maxed out ({@link #setMaxRows(int)}), the next button is added
 * as the top button of a a new column, and so on.
 */
public class ButtonPanel extends JPanel {
	
	/**
	 * currentRow and currentColumn are 1-based and always point at the next free cell.
	 */
	private int maxRows = 15;
	private int currentRow = 1;
	private int currentColumn = 1;
	private CellConstraints cc = new CellConstraints();
	
	/**
	 * CellConstraints only take effect under a FormLayout, which this class never sets. The caller
	 * must supply one with enough rows and columns.
	 */
	public ButtonPanel() {
		setOpaque(false);
	}
	
	/**
	 * @param component a component to add.
	 */
	public void tail(Component component) {
		add(component, cc.xywh(
				currentColumn, currentRow, 1, 1, 
				CellConstraints.DEFAULT, CellConstraints.TOP));
		// With maxRows 15, the 16th component lands at column 2, row 1.
		currentRow++;
		if (currentRow > maxRows) {
			currentColumn++;
			currentRow = 1;
		}
	}
	
	/**
	 * @param components a collection of components to add.
	 */
	public void tail(List<Component> components) {
		for (Component comp : components) {
			tail(comp);
		}
	}
	
	/**
	 * Remove all components from this button panel.
	 */
	@Override
	public void removeAll(){
		super.removeAll();
		// The next tail call starts again at the top-left cell.
		this.currentRow = 1;
		this.currentColumn = 1;
	}
	
	/**
	 * Set the maximal number of buttons in a column before a new column is 
	 * used.
	 * @param maxRows the rows.
	 */
	public void setMaxRows(int maxRows) {
		// Only affects components added afterwards. A value of 0 or less puts every component in
		// its own column at row 1.
		this.maxRows = maxRows;
	}
}
