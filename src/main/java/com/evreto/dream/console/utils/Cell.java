package com.evreto.dream.console.utils;

import java.io.Serializable;

/**
 * A copied table cell: its value and its row and column offset within the copied block.
 */
@SuppressWarnings("serial")
public class Cell implements Serializable {

	private int row;
	private int col;
	private Object object;

	public Cell(int row, int col, Object object) {
		this.row = row;
		this.col = col;
		this.object = object;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public Object getObject() {
		return object;
	}
}
