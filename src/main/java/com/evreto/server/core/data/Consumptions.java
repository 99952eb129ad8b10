package com.evreto.server.core.data;

import com.evreto.commons.types.ID;

import java.io.Serializable;
import java.util.List;

/**
 * The consumption buckets of one consumer, in time order.
 */
public class Consumptions implements Serializable {

	private ID consumer;
	private ConsumptionType type;
	private List<Consumption> buckets;

	public Consumptions(ID consumer, ConsumptionType type, List<Consumption> buckets) {
		this.consumer = consumer;
		this.type = type;
		this.buckets = buckets;
	}

	public ID getConsumer() { return consumer; }

	public ConsumptionType getType() { return type; }

	public List<Consumption> getBuckets() { return buckets; }

	/**
	 * Scales the values every bucket reports, for example to turn a volume per area into a
	 * height, or to negate it. Each call replaces the previous factor.
	 */
	public void setMultiplier(float multiplier) {
		for (Consumption bucket : buckets)
			bucket.setMultiplier(multiplier);
	}
}
