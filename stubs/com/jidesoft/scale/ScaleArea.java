// Stand-in for ScaleArea of the JIDE gantt/scale library (commercial, not served here).
package com.jidesoft.scale;

import com.jidesoft.plaf.ScaleAreaUI;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The header of a time scale: one row of period cells for each visible period, the smallest at
 * the bottom, from the start to the end instant. Each cell of the smallest period is
 * {@link #getPreferredPeriodSize()} wide; instants map to x linearly.
 */
public class ScaleArea<T> extends JComponent {

	private ScaleModel<T> scaleModel;
	private T start, end;
	private List<Period> visiblePeriods = new ArrayList<Period>();
	private Dimension preferredPeriodSize = new Dimension(40, 20);
	private int periodMargin = 10;
	private final Map<Period, DatePeriodConverter> converters = new HashMap<Period, DatePeriodConverter>();

	public ScaleArea() {
		setUI(new ScaleAreaUI());
		setToolTipText("");
	}

	public ScaleAreaUI getUI() {
		return (ScaleAreaUI) ui;
	}

	public ScaleModel<T> getScaleModel() {
		return scaleModel;
	}

	/** Sets the model and shows all its periods. */
	public void setScaleModel(ScaleModel<T> scaleModel) {
		this.scaleModel = scaleModel;
		setVisiblePeriods(scaleModel == null ? new ArrayList<Period>() : scaleModel.getPeriods());
	}

	public T getStart() {
		return start;
	}

	public void setStart(T start) {
		this.start = start;
		revalidate();
		repaint();
	}

	public T getEnd() {
		return end;
	}

	public void setEnd(T end) {
		this.end = end;
		revalidate();
		repaint();
	}

	/** The start, or the model's default start while none is set. */
	@SuppressWarnings("unchecked")
	public T getShownStart() {
		if (start == null && scaleModel instanceof AbstractScaleModel)
			return ((AbstractScaleModel<T>) scaleModel).getDefaultStart();
		return start;
	}

	@SuppressWarnings("unchecked")
	public T getShownEnd() {
		if (end == null && scaleModel instanceof AbstractScaleModel)
			return ((AbstractScaleModel<T>) scaleModel).getDefaultEnd();
		return end;
	}

	public List<Period> getVisiblePeriods() {
		return visiblePeriods;
	}

	public void setVisiblePeriods(List<? extends Period> visiblePeriods) {
		setVisiblePeriods(visiblePeriods, true);
	}

	/**
	 * @param setPreferredTierCount whether the height follows the number of rows at once (else it
	 *            does on the next layout)
	 */
	public void setVisiblePeriods(List<? extends Period> visiblePeriods, boolean setPreferredTierCount) {
		this.visiblePeriods = new ArrayList<Period>(visiblePeriods);
		if (setPreferredTierCount)
			revalidate();
		repaint();
	}

	/** The visible period that comes first among the model's periods. */
	public Period getSmallestVisiblePeriod() {
		Period smallest = null;
		for (Period p : visiblePeriods) {
			if (smallest == null || scaleModel.getPeriods().indexOf(p) < scaleModel.getPeriods().indexOf(smallest))
				smallest = p;
		}
		return smallest;
	}

	/** The size of one cell of the smallest visible period; a copy. */
	public Dimension getPreferredPeriodSize() {
		return new Dimension(preferredPeriodSize);
	}

	public void setPreferredPeriodSize(Dimension size) {
		preferredPeriodSize = new Dimension(size);
		revalidate();
		repaint();
	}

	public int getPeriodMargin() {
		return periodMargin;
	}

	public void setPeriodMargin(int periodMargin) {
		this.periodMargin = periodMargin;
		revalidate();
		repaint();
	}

	public void setPeriodConverter(Period period, DatePeriodConverter converter) {
		converters.put(period, converter);
		repaint();
	}

	/** The text of the cell of the period that starts at the instant; the long form for tooltips. */
	public String getPeriodText(Period period, T periodStart, boolean longForm) {
		DatePeriodConverter converter = converters.get(period);
		if (converter != null && periodStart instanceof Date)
			return longForm ? converter.toLongString((Date) periodStart) : converter.toString((Date) periodStart);
		return String.valueOf(periodStart);
	}

	/**
	 * Shows from start to end and picks the smallest period whose cells, at the preferred width,
	 * fit the whole span into the width; it and the larger visible periods are shown.
	 */
	public void setVisiblePeriodsToFit(T start, T end, int availableWidth) {
		if (scaleModel == null)
			return;
		setStart(start);
		setEnd(end);
		List<Period> periods = scaleModel.getPeriods();
		int fit = periods.size() - 1;
		for (int i = periods.size() - 1; i >= 0; i--) {
			int cells = scaleModel.getPeriodBoundaries(periods.get(i), start, end).size() - 1;
			if (cells * preferredPeriodSize.width > availableWidth - 2 * periodMargin)
				break;
			fit = i;
		}
		List<Period> visible = new ArrayList<Period>();
		for (Period p : periods) {
			if (periods.indexOf(p) >= fit && (p == periods.get(fit) || visiblePeriods.contains(p)))
				visible.add(p);
		}
		setVisiblePeriods(visible);
	}

	/** Scale units per pixel: the smallest visible period at the start spans one cell. */
	private double unitsPerPixel() {
		Period smallest = getSmallestVisiblePeriod();
		T from = getShownStart();
		if (smallest == null || from == null)
			return 1;
		T periodStart = scaleModel.getPeriodStart(smallest, from);
		long length = scaleModel.getPosition(scaleModel.getPeriodEnd(smallest, periodStart)) - scaleModel.getPosition(periodStart);
		return (double) length / Math.max(1, preferredPeriodSize.width);
	}

	/** The x of the instant; the start of the smallest period holding the start is at the margin. */
	public int getScreenPosition(T instant) {
		Period smallest = getSmallestVisiblePeriod();
		T from = getShownStart();
		if (scaleModel == null || from == null)
			return periodMargin;
		long origin = scaleModel.getPosition(smallest == null ? from : scaleModel.getPeriodStart(smallest, from));
		return periodMargin + (int) Math.round((scaleModel.getPosition(instant) - origin) / unitsPerPixel());
	}

	public T getInstantAt(int x) {
		Period smallest = getSmallestVisiblePeriod();
		T from = getShownStart();
		long origin = scaleModel.getPosition(smallest == null ? from : scaleModel.getPeriodStart(smallest, from));
		return scaleModel.getInstantAt(origin + Math.round((x - periodMargin) * unitsPerPixel()));
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		int width = 2 * periodMargin;
		if (scaleModel != null && getShownEnd() != null)
			width = getScreenPosition(getShownEnd()) + periodMargin;
		return new Dimension(width, Math.max(1, visiblePeriods.size()) * getPreferredPeriodSize().height);
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		return getUI().getToolTipText(this, event.getPoint());
	}
}
