package com.evreto.dream.console;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Creates console views.
 * Keeps only one instance of the class. It (re)-initializes the class only if it doesn't have one.
 *
 */
public class ConsoleViewFactory {
	private ConsoleView dummyView;
	private Map<String,String> classes;
	private Map<Perspective,ConsoleView> perspectives = Maps.newHashMap();

	/**
	 * Returns the specified console view.
	 * @param perspective Which perspective to return.
	 * @return Specified console;
	 */
	public ConsoleView getView(Perspective perspective) {
		// Without a class map no view can be built, so this returns null here rather than the
		// dummy view.
		if (perspective == null || classes == null)
			return null;
		ConsoleView view = perspectives.get(perspective);
		if (view != null)
			return view;
		// Create a new view.
		try {
			// Any failure falls back to the uncached dummy view, so the next call retries
			// creation. Failures include a perspective name with no mapped class
			// (Class.forName(null) throws), a missing class, no public no-arg constructor, or a
			// type that is not a ConsoleView.
			Class<?> clazz = Class.forName(classes.get(perspective.name()));
			view = (ConsoleView) clazz.getConstructor().newInstance();
			perspectives.put(perspective, view);
		} catch(Throwable e) {
			e.printStackTrace();
			view = dummyView;
		}
		// View is initialized but not prepared.
		return view;
	}
	
	/**
	 * Set the perspective-to-class-name mapping.
	 * @param classes Mapping.
	 */
	public void setClasses(Map<String,String> classes) {
	    this.classes = classes;
	}
	
	/**
	 * Returns the dummy-view.
	 * @return Dummy-view.
	 */
	public ConsoleView getDummyView() {
	    return dummyView;
	}
	
	/**
	 * Set the dummy-view.
	 * @param dummyView Dummy view.
	 */
	public void setDummyView(ConsoleView dummyView) {
	    this.dummyView = dummyView;
	}

	/**
	 * Returns true only if the view was already initialized (and an object was already created).
	 * @param perspective Which perspective/view (if any).
	 * @return Is the perspective/view initialized?
	 */
	public boolean isViewInitialized(Perspective perspective) {
		// Stays false after a failed creation, because the dummy view is never stored.
		return perspectives.get(perspective) != null;
	}
}
