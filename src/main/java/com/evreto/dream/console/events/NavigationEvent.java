/*
 * Pairs a target Perspective with an optional context object, published on the NAVIGATION topic.
 */
package com.evreto.dream.console.events;

import com.evreto.dream.console.Perspective;

public class NavigationEvent {

	private Perspective perspective;
	private Object context;

	public NavigationEvent(Perspective perspective, Object context) {
		this.perspective = perspective;
		this.context = context;
	}

	/**
	 * Leaves context null, so getContext returns null for this form.
	 */
	public NavigationEvent(Perspective perspective) {
		this.perspective = perspective;
	}

	public Perspective getPerspective() {
		return perspective;
	}

	public Object getContext() {
		return context;
	}

}
