package com.evreto.server.core.data;

import java.io.Serializable;

/**
 * Amounts of nitrogen, phosphorus and potassium in a dose of fertilizer.
 */
public class NPK implements Serializable {

	private float n;
	private float p;
	private float k;

	public NPK(float n, float p, float k) {
		this.n = n;
		this.p = p;
		this.k = k;
	}

	public float getN() { return n; }

	public float getP() { return p; }

	public float getK() { return k; }
}
