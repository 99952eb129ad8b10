/*
 * Moves chart signals between a left y-axis, one shared right axis and hidden axes. Axis 0 is the
 * left axis; the first visible axis after it is the right axis, and invisible axes after it are
 * hidden axes that give a signal its own scale. Moving a signal and removing the right axis both
 * end with adjustAllSiblings, which keeps right axes in step across sibling charts.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.AxisPlacement;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;

import java.util.List;
import java.util.Map;

public class AxisHelper {

	public static enum Action {
		LEFT, RIGHT, HIDDEN
	}

	/**
	 * RIGHT reuses the visible right axis or creates one, HIDDEN always adds a new invisible axis,
	 * and LEFT keeps index 0. Thresholds that are shown are switched off and on so they are
	 * redrawn for the new axis. Empty hidden axes, such as one the signal just left, are pruned
	 * afterwards.
	 */
	public static void moveSignalToAxis(AnalysisChart chart, AnalysisModel model, Action action) {
		int axisIdx = 0;
		if (action.equals(Action.RIGHT)) {
			axisIdx = getRightAxisIndex(chart);
			if (axisIdx == -1) {
				Axis yAxis2 = cloneAxis(chart.getYAxis(0));
				chart.addYAxis(yAxis2);
				axisIdx = chart.getYAxisCount() - 1;
			}
		} else if (action.equals(Action.HIDDEN)) {
			Axis yAxis2 = cloneAxis(chart.getYAxis(0));
			yAxis2.setVisible(false);
			chart.addYAxis(yAxis2);
			axisIdx = chart.getYAxisCount() - 1;
		}
		chart.setModelAxis(model, chart.getYAxis(axisIdx));
		if (model.getShowThresholds()) {
			chart.showThresholds(false, model);
			chart.showThresholds(model.getShowThresholds(), model);
		}

		chart.rescaleYAsix(chart.getYAxis(axisIdx));
		removeEmptyHiddenAxes(chart);
		adjustAllSiblings(chart.getSiblings());
	}

	public static void resetAllAxes(List<AnalysisChart> charts) {
		for (AnalysisChart chart : charts) {
			chart.setYAxis(chart.getYAxis(0));
		}
	}

	public static boolean canRemoveRightAxis(AnalysisChart chart) {
		return hasRightUsedYAxis(chart);
	}

	/**
	 * LEFT is allowed unless the signal is already on axis 0. RIGHT is allowed when there is no
	 * right axis yet or the signal is on another axis. HIDDEN is allowed only when the signal's
	 * axis is visible, so a hidden signal cannot be hidden again.
	 */
	public static boolean canMoveSignal(AnalysisChart chart, AnalysisModel model, Action action) {
		Axis axis = chart.getAxisForModel(model);
		if (action.equals(Action.LEFT)) {
			return axis != chart.getYAxis(0);
		}
		if (action.equals(Action.RIGHT)) {
			int idx = getRightAxisIndex(chart);
			if (idx == -1) {
				return true;
			}
			return axis != chart.getYAxis(idx);
		}
		return axis.isVisible();
	}

	public static void removeRightAxis(AnalysisChart chart) {
		handleRemoveRightAxis(chart);
		adjustAllSiblings(chart.getSiblings());
	}

	/**
	 * A right axis is needed when any sibling has a visible right axis carrying models. In that
	 * case each sibling without one gets a clone of its axis 0; otherwise each sibling's right
	 * axis is removed.
	 */
	public static void adjustAllSiblings(List<AnalysisChart> charts) {
		boolean needRightAxis = false;
		for (AnalysisChart chart : charts) {
			if (hasRightUsedYAxis(chart)) {
				needRightAxis = true;
			}
		}
		for (AnalysisChart chart : charts) {
			boolean hasRightAxis = hasRightAxis(chart);
			if (needRightAxis && !hasRightAxis) {
				chart.addYAxis(cloneAxis(chart.getYAxis(0)));
			} else if (!needRightAxis && hasRightAxis) {
				handleRemoveRightAxis(chart);
			}
		}
	}

	public static void rescaleYAxis(AnalysisChart chart, boolean left) {
		int idx = left ? 0 : getRightAxisIndex(chart);
		if (idx > -1) {
			chart.rescaleYAsix(chart.getYAxis(idx));
		}
	}

	/**
	 * Returns -1 when no visible axis follows axis 0, which tells callers that a right axis must
	 * be created first.
	 */
	private static int getRightAxisIndex(AnalysisChart chart) {
		for (int idx = 1; idx < chart.getYAxisCount(); idx++) {
			if (chart.getYAxis(idx).isVisible()) {
				return idx;
			}
		}
		return -1;
	}

	private static boolean hasRightAxis(AnalysisChart chart) {
		for (int idx = 1; idx < chart.getYAxisCount(); idx++) {
			if (chart.getYAxis(idx).isVisible()) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasRightUsedYAxis(AnalysisChart chart) {
		for (int idx = 1; idx < chart.getYAxisCount(); idx++) {
			if (chart.getYAxis(idx).isVisible() && chart.getChartObjectModels(chart.getYAxis(idx)).size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only when an empty invisible axis exists is the chart reset to axis 0 and the axes with
	 * models added back in order, with their bindings. In that case axes without models are not
	 * added back, whether visible or not.
	 */
	private static void removeEmptyHiddenAxes(AnalysisChart chart) {
		Map<Axis, List<AnalysisModel>> axes = Maps.newLinkedHashMap();
		boolean foundEmptyAxis = false;
		for (int idx = 1; idx < chart.getYAxisCount(); idx++) {
			Axis axis = chart.getYAxis(idx);
			List<AnalysisModel> models = chart.getChartObjectModels(axis);
			if (models.size() > 0) {
				axes.put(axis, models);
			} else if (!axis.isVisible()) {
				foundEmptyAxis = true;
			}
		}
		if (foundEmptyAxis) {
			chart.setYAxis(chart.getYAxis(0));
			for (Axis axis : axes.keySet()) {
				List<AnalysisModel> models = axes.get(axis);
				chart.addYAxis(axis);
				for (AnalysisModel model : models) {
					chart.setModelAxis(model, axis);
				}
			}
		}
	}

	/**
	 * Signals on visible axes after axis 0 move to axis 0 and have their thresholds redrawn. The
	 * chart is then reset to axis 0, and only hidden axes that carry models are added back,
	 * keeping their bindings.
	 */
	private static void handleRemoveRightAxis(AnalysisChart chart) {
		Map<Axis, List<AnalysisModel>> hidden = Maps.newLinkedHashMap();
		List<AnalysisModel> right = Lists.newArrayList();
		for (int idx = 1; idx < chart.getYAxisCount(); idx++) {
			Axis axis = chart.getYAxis(idx);
			if (axis.isVisible()) {
				right.addAll(chart.getChartObjectModels(axis));
			} else {
				List<AnalysisModel> models = chart.getChartObjectModels(axis);
				if (models.size() > 0) {
					hidden.put(axis, models);
				}
			}
		}
		Axis leftAxis = chart.getYAxis(0);
		for (AnalysisModel model : right) {
			chart.setModelAxis(model, leftAxis);
			if (model.getShowThresholds()) {
				chart.showThresholds(false, model);
				chart.showThresholds(model.getShowThresholds(), model);
			}
		}
		chart.setYAxis(chart.getYAxis(0));
		for (Axis axis : hidden.keySet()) {
			List<AnalysisModel> models = hidden.get(axis);
			chart.addYAxis(axis);
			for (AnalysisModel model : models) {
				chart.setModelAxis(model, axis);
			}
		}
	}

	/**
	 * The clone takes axis 0's current minimum and maximum, its tick calculator and its label
	 * settings, and is placed on the trailing side.
	 */
	private static Axis cloneAxis(Axis axis) {
		Axis y = new Axis(axis.getRange().minimum(), axis.getRange().maximum());
		y.setTickCalculator(axis.getTickCalculator());
		y.setLabelWidth(axis.getLabelWidth());
		y.setLabelVisible(axis.isLabelVisible());
		y.setPlacement(AxisPlacement.TRAILING);
		return y;
	}
}
