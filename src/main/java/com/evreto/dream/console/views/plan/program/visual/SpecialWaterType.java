/*
 * Three kinds of water with an index mapping. fromIndex maps 0, 1 and 2 in order and falls back to
 * NONE for any other index.
 */
package com.evreto.dream.console.views.plan.program.visual;

public enum SpecialWaterType {
	NONE,
	SPECIAL,
	SPECIAL_ADD;

	public boolean isSpecial() {
		return this.equals(SPECIAL);
	}

	public boolean isSpecialAdd() {
		return this.equals(SPECIAL_ADD);
	}

	public static SpecialWaterType fromIndex(int index) {
		switch (index) {
			case 0:
				return NONE;
			case 1:
				return SPECIAL;
			case 2:
				return SPECIAL_ADD;
			default:
				return NONE;
		}
	}
}
