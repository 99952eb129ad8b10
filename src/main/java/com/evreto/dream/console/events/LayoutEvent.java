/*
 * Carries two layout flags, toolbar and workspace border visibility, published on UPDATE_LAYOUT.
 */
package com.evreto.dream.console.events;

public class LayoutEvent {

	private boolean showToolbar;
	private boolean showWorkspaceBorder;

	public LayoutEvent(boolean showToolbar, boolean showWorkspaceBorder) {
		this.showToolbar = showToolbar;
		this.showWorkspaceBorder = showWorkspaceBorder;
	}

	public boolean isShowToolbar() {
		return showToolbar;
	}

	public boolean isShowWorkspaceBorder() {
		return showWorkspaceBorder;
	}

}
