// Stand-in for TaskBar of the JIDE gantt library (commercial, not served here).
package com.jidesoft.gantt;

import com.jidesoft.plaf.basic.DefaultTaskBarPainter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The bar of one gantt entry, in its foreground colour, painted by the "TaskBar.painter" of the
 * UIManager (a {@link DefaultTaskBarPainter}); an entry with an empty range is a milestone.
 */
public class TaskBar extends JComponent {

	private GanttEntry<?> entry;
	private Insets barInsets = new Insets(0, 0, 0, 0);

	public GanttEntry<?> getEntry() {
		return entry;
	}

	void setEntry(GanttEntry<?> entry, Insets insets) {
		this.entry = entry;
		this.barInsets = insets == null ? new Insets(0, 0, 0, 0) : insets;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (entry == null || entry.getRange() == null)
			return;
		Object p = UIManager.get("TaskBar.painter");
		DefaultTaskBarPainter painter = p instanceof DefaultTaskBarPainter ? (DefaultTaskBarPainter) p : new DefaultTaskBarPainter();
		Rectangle rect = new Rectangle(barInsets.left, barInsets.top, getWidth() - barInsets.left - barInsets.right,
				getHeight() - barInsets.top - barInsets.bottom);
		Graphics2D g2d = (Graphics2D) g;
		if (entry.getRange().size() == 0)
			painter.paintMilestone(g2d, this, rect, barInsets, getForeground(), getForeground().darker(), getForeground().brighter());
		else
			painter.paintTaskBar(g2d, this, rect, barInsets, getForeground(), getForeground().darker(), getForeground().brighter());
	}
}
