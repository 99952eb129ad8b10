// Stand-in for ScaleAreaUI of the JIDE gantt/scale library (commercial, not served here).
package com.jidesoft.plaf;

import com.jidesoft.scale.Period;
import com.jidesoft.scale.ScaleArea;
import com.jidesoft.scale.ScaleModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * Paints a {@link ScaleArea}: a row of cells per visible period, the smallest period at the
 * bottom, each cell framed and labelled with its period text.
 */
public class ScaleAreaUI extends ComponentUI {

	private static final int PAD = 6;

	private ScaleArea<?> area;

	@Override
	public void installUI(JComponent c) {
		area = (ScaleArea<?>) c;
	}

	/** The size a cell of the period needs for its text, measured at the area's start. */
	public Dimension getPreferredPeriodSize(Period period) {
		FontMetrics fm = area.getFontMetrics(area.getFont() != null ? area.getFont() : UIManager.getFont("Label.font"));
		Dimension size = new Dimension(PAD * 2, fm.getHeight() + PAD);
		if (area.getShownStart() != null && area.getScaleModel() != null)
			size.width += fm.stringWidth(text(area, period, area.getShownStart(), false));
		return size;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String text(ScaleArea area, Period period, Object start, boolean longForm) {
		return area.getPeriodText(period, start, longForm);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void paint(Graphics g, JComponent c) {
		ScaleArea area = (ScaleArea) c;
		ScaleModel model = area.getScaleModel();
		Object start = area.getShownStart(), end = area.getShownEnd();
		if (model == null || start == null || end == null)
			return;
		List<Period> periods = area.getVisiblePeriods();
		int rowHeight = c.getHeight() / Math.max(1, periods.size());
		FontMetrics fm = g.getFontMetrics();
		Color line = UIManager.getColor("controlShadow") != null ? UIManager.getColor("controlShadow") : Color.GRAY;
		for (int i = 0; i < periods.size(); i++) {
			Period period = periods.get(i);
			int top = c.getHeight() - (i + 1) * rowHeight;
			List<Object> bounds = model.getPeriodBoundaries(period, start, end);
			for (int k = 0; k + 1 < bounds.size(); k++) {
				int x1 = area.getScreenPosition(bounds.get(k)), x2 = area.getScreenPosition(bounds.get(k + 1));
				g.setColor(line);
				g.drawRect(x1, top, x2 - x1, rowHeight - 1);
				String label = text(area, period, bounds.get(k), false);
				int width = fm.stringWidth(label);
				if (width < x2 - x1 - 2) {
					g.setColor(c.getForeground());
					g.drawString(label, x1 + (x2 - x1 - width) / 2, top + (rowHeight + fm.getAscent() - fm.getDescent()) / 2);
				}
			}
		}
	}

	/** The long text of the cell under the point. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String getToolTipText(ScaleArea area, Point p) {
		List<Period> periods = area.getVisiblePeriods();
		if (area.getScaleModel() == null || area.getShownStart() == null || periods.isEmpty())
			return null;
		int row = (area.getHeight() - p.y) * periods.size() / Math.max(1, area.getHeight());
		Period period = periods.get(Math.max(0, Math.min(periods.size() - 1, row)));
		Object instant = area.getInstantAt(p.x);
		return text(area, period, area.getScaleModel().getPeriodStart(period, instant), true);
	}
}
