// Stand-in for DefaultChartModel of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.model;

import com.jidesoft.chart.annotation.ChartLabel;
import com.jidesoft.range.Positionable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A list of points, with labels placed among them. {@link #update()} tells the charts that show
 * the model to repaint it.
 */
public class DefaultChartModel implements ChartModel {

	private String name;
	private boolean cyclical;
	private final List<Chartable> points = new ArrayList<Chartable>();
	private final List<ChartLabel> annotations = new ArrayList<ChartLabel>();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCyclical() {
		return cyclical;
	}

	/** A cyclical model's line runs on from its last point back to its first. */
	public void setCyclical(boolean cyclical) {
		this.cyclical = cyclical;
	}

	public void addPoint(Chartable point) {
		addPoint(point, true);
	}

	public void addPoint(Chartable point, boolean update) {
		points.add(point);
		if (update)
			update();
	}

	public void addPoint(double x, double y) {
		addPoint(new ChartPoint(x, y), true);
	}

	public void addPoint(double x, double y, boolean update) {
		addPoint(new ChartPoint(x, y), update);
	}

	public void addPoint(Positionable x, double y) {
		addPoint(new ChartPoint(x, new RealPosition(y)), true);
	}

	public void removePoint(Chartable point) {
		if (points.remove(point))
			update();
	}

	public void clearPoints() {
		points.clear();
		annotations.clear();
		update();
	}

	@Override
	public int getPointCount() {
		return points.size();
	}

	@Override
	public Chartable getPoint(int index) {
		return points.get(index);
	}

	@Override
	public Iterator<Chartable> iterator() {
		return new ArrayList<Chartable>(points).iterator();
	}

	public void addAnnotation(ChartLabel label) {
		annotations.add(label);
		update();
	}

	public List<ChartLabel> getAnnotations() {
		return annotations;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners (the charts showing this model) that its points changed. */
	public void update() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : new ArrayList<ChangeListener>(listeners))
			listener.stateChanged(event);
	}
}
