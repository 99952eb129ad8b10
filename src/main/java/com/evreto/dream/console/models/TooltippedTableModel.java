/*
 * Lets a table model supply tooltip text for a cell given its row and column.
 */
package com.evreto.dream.console.models;

public interface TooltippedTableModel
{
	String getTooltip(int row, int col);
	
}
