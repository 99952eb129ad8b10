package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.RealPosition;
import com.jidesoft.range.Positionable;
import com.evreto.server.core.data.Bookmark;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A point that holds information about a bookmark.
 */
public class AnalysisBookmarkPoint extends ChartPoint {

	Bookmark bookmark;
	Chart chart;


	private static final int Y_OFFSET_IN_PIXELS = 5;

	public AnalysisBookmarkPoint(Bookmark bm, Chart chart) {
		// The y value passed here is never read, because getY() is overridden below.
		super(bm.getTime(), 1.0);
		setBookmark(bm);
		this.chart = chart;
	}

	/**
	 * The caller computes the x position, for example one already offset by
	 * createConsumptionBookmark.
	 */
	public AnalysisBookmarkPoint(Bookmark bm, double position, Chart chart) {
		super(position, 1.0);
		setBookmark(bm);
		this.chart = chart;
	}

	@Override
	public Positionable getY() {
		// The stored y is ignored. The point is always placed five pixels before the chart's Y
		// start edge in pixel coordinates, so it stays at a fixed screen height under zoom and
		// pan.
		Point2D userPoint = chart.calculateUserPoint(new Point(0, chart.getYStart() - Y_OFFSET_IN_PIXELS));
		return new RealPosition(userPoint.getY());
	}

	public Bookmark getBookmark() {
		return bookmark;
	}

	public void setBookmark(Bookmark bookmark) {
		this.bookmark = bookmark;
	}

	/**
	 * Return a bookmark that was configured to be drawn according to consumption model.
	 * @param bm A bookmark.
	 * @param position X position on the chart. (double, as time needed)
	 * @param chart Pointer to the chart.
	 * @param isComparedMode true if two models are compared.
	 * @param isComparedModel true if the bookmark belongs to the compared model.
	 * @param modelCount Number of models shown.
	 * @param modelIdx Index of the bookmark's model.
	 * @return A bookmark.
	 */
	public static AnalysisBookmarkPoint createConsumptionBookmark(Bookmark bm, double position, Chart chart, boolean isComparedMode, boolean isComparedModel, int modelCount, int modelIdx) {
		// Calculate the offset.
		if (modelCount > 1) {
			// This centres the bookmark in its model's slot of width 1/modelCount inside the unit
			// around position. For 2 models the offsets are -0.25 and +0.25; for 3 they are -1/3,
			// 0 and +1/3.
			position = (position - 0.5) + (((double) (2*modelIdx + 1)) / ((double) (2*modelCount)));
		}

		// If two models are shown - allow for an offset by a quarter.
		if (isComparedMode) {
			// This shift is added on top of any per-model offset above.
			position += isComparedModel ? 0.25 : -0.25;
		}
        // Generate a new AnalysisBookmarkPoint.
		return new AnalysisBookmarkPoint(bm, position, chart);
	}

}
