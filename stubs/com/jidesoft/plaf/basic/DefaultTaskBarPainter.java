// Stand-in for DefaultTaskBarPainter of the JIDE gantt library (commercial, not served here).
package com.jidesoft.plaf.basic;

import com.jidesoft.gantt.DefaultGanttEntry;
import com.jidesoft.gantt.TaskBar;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Paints task bars: a filled, framed bar whose done part is in the percentage colour, and a
 * diamond for a milestone.
 */
public class DefaultTaskBarPainter {

	public void paintTaskBar(Graphics2D g2d, TaskBar taskBar, Rectangle rect, Insets insets, Color color, Color border, Color percentageColor) {
		g2d.setColor(color);
		g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
		if (taskBar.getEntry() instanceof DefaultGanttEntry) {
			double done = ((DefaultGanttEntry<?>) taskBar.getEntry()).getCompletion();
			g2d.setColor(percentageColor);
			g2d.fillRect(rect.x, rect.y + rect.height / 3, (int) (rect.width * Math.max(0, Math.min(1, done))), rect.height / 3);
		}
		g2d.setColor(border);
		g2d.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
	}

	public void paintMilestone(Graphics2D g2d, TaskBar taskBar, Rectangle rect, Insets insets, Color color, Color border, Color percentageColor) {
		int cx = rect.x + rect.width / 2, cy = rect.y + rect.height / 2, r = rect.height / 2;
		int[] xs = { cx, cx + r, cx, cx - r }, ys = { cy - r, cy, cy + r, cy };
		g2d.setColor(color);
		g2d.fillPolygon(xs, ys, 4);
		g2d.setColor(border);
		g2d.drawPolygon(xs, ys, 4);
	}
}
