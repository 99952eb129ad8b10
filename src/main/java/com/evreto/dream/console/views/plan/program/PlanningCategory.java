/*
 * Enumerates planning categories; every one except STATUS and DOSAGE can use fertsets.
 */
package com.evreto.dream.console.views.plan.program;

public enum PlanningCategory {
	STATUS,
	DOSAGE,
	LOCAL_ECPH,
	CENTRAL_ECPH,
	LOCAL_FERTILIZATION,
	CENTRAL_FERTILIZATION,
	EC,
	PH;

	public boolean canUseFertsets() {
		return this != STATUS && this != DOSAGE;
	}
}
