package com.evreto.commons.utils;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Two values held together, e.g. a before and an after value or a range's low and high end.
 */
public class Pair<F, S> implements Serializable {
	private F first;
	private S second;

	public Pair() {
	}

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public void setFirst(F first) {
		this.first = first;
	}

	public S getSecond() {
		return second;
	}

	public void setSecond(S second) {
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair)) return false;
		Pair<?, ?> other = (Pair<?, ?>) o;
		return Objects.equal(first, other.first) && Objects.equal(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(first, second);
	}

	@Override
	public String toString() {
		return String.format("(%s, %s)", first, second);
	}
}
