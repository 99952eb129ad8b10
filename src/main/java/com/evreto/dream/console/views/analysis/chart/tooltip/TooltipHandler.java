package com.evreto.dream.console.views.analysis.chart.tooltip;

import com.google.common.collect.Lists;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * Shows, as the tooltip of a chart, the values that all its sibling charts hold at the mouse
 * position. The charts share one time axis, so the same cursor point is asked of each.
 */
public class TooltipHandler extends MouseAdapter {
	private AnalysisChart chart;
	private List<AnalysisChart> reporters = Lists.newArrayList();
	private boolean enabled = true;

	/**
	 * Replaces the earlier charts; the handler listens to the chart once.
	 */
	public void register(AnalysisChart chart, List<AnalysisChart> charts) {
		if (this.chart != chart) {
			if (this.chart != null) {
				this.chart.removeMouseMotionListener(this);
			}
			this.chart = chart;
			chart.addMouseMotionListener(this);
		}
		reporters = Lists.newArrayList(charts);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled && chart != null) {
			chart.setToolTipText(null);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (!enabled) {
			return;
		}
		List<Tooltip> tips = Lists.newArrayList();
		for (AnalysisChart reporter : reporters) {
			reporter.createTooltips(e.getPoint(), tips);
		}
		chart.setToolTipText(tips.isEmpty() ? null : Tooltips.tooltips2html(tips));
	}
}
