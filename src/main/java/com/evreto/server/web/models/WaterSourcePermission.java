package com.evreto.server.web.models;

import java.io.Serializable;

/**
 * The water sources of one target a user may work with, as an expression ("" for all).
 */
public class WaterSourcePermission implements Serializable {

	private int serial;
	private String name;
	private String expression;

	public WaterSourcePermission(int serial, String name, String expression) {
		this.serial = serial;
		this.name = name;
		this.expression = expression;
	}

	public int getSerial() { return serial; }

	public String getName() { return name; }

	public String getExpression() { return expression; }
}
