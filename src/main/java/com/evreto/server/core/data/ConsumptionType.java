package com.evreto.server.core.data;

/**
 * What a consumption measures: a volume of water or fertilizer, or the amount of one nutrient.
 */
public enum ConsumptionType {
	WATER,
	FERTILIZER,
	RECIPE,
	N,
	P,
	K;

	public boolean isVolume() {
		return this == WATER || this == FERTILIZER || this == RECIPE;
	}

	public boolean isNPK() {
		return this == N || this == P || this == K;
	}
}
