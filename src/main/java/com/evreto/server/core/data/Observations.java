package com.evreto.server.core.data;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.ObservationType;

import java.io.Serializable;
import java.util.List;

/**
 * The observations of one type recorded for one object, in time order.
 */
public class Observations implements Serializable {

	private ID observed;
	private ObservationType type;
	private List<Observation> dataset;

	/**
	 * An empty dataset of unknown type.
	 */
	public Observations(ID observed) {
		this(observed, ObservationType.UNKNOWN, Lists.<Observation>newArrayList());
	}

	public Observations(ID observed, ObservationType type, List<Observation> dataset) {
		this.observed = observed;
		this.type = type;
		this.dataset = dataset;
	}

	public ID getObserved() { return observed; }

	public ObservationType getType() { return type; }

	public List<Observation> getDataset() { return dataset; }

	/**
	 * Digital datasets hold on/off values (0 or 1).
	 */
	public boolean isDigital() {
		return type == ObservationType.DIGITAL;
	}
}
