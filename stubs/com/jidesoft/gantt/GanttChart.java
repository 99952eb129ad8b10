// Stand-in for GanttChart of the JIDE gantt library (commercial, not served here).
package com.jidesoft.gantt;

import com.jidesoft.grid.TreeTable;
import com.jidesoft.range.Range;
import com.jidesoft.scale.ScaleArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Paints the entries of a gantt model as bars on the time scale of its {@link ScaleArea}, one
 * row per row of the tree table beside it, over the interval markers. In view mode 1 a row with
 * sub entries shows a bar per sub entry instead of one bar for the whole row.
 */
public class GanttChart<T, E extends GanttEntry<T>> extends JComponent implements Scrollable {

	private GanttModel<T, E> model;
	private final ScaleArea<T> scaleArea;
	private final List<IntervalMarker<T>> markers = new ArrayList<IntervalMarker<T>>();
	private final CellRendererPane rendererPane = new CellRendererPane();
	private DefaultGanttEntryRenderer renderer = new DefaultGanttEntryRenderer();
	private TreeTable rows;
	private int rowHeight = 20;
	private int viewMode;

	public GanttChart(GanttModel<T, E> model, ScaleArea<T> scaleArea) {
		this.scaleArea = scaleArea;
		add(rendererPane);
		setOpaque(true);
		setBackground(Color.WHITE);
		setToolTipText("");
		setModel(model);
	}

	public GanttModel<T, E> getModel() {
		return model;
	}

	/** Sets the model; the scale shows its scale model over its range. */
	public void setModel(GanttModel<T, E> model) {
		this.model = model;
		scaleArea.setScaleModel(model.getScaleModel());
		Range<T> range = model.getRange();
		scaleArea.setStart(range == null ? null : range.lower());
		scaleArea.setEnd(range == null ? null : range.upper());
		revalidate();
		repaint();
	}

	public ScaleArea<T> getScaleArea() {
		return scaleArea;
	}

	/** 0 shows one bar per row, 1 the bars of the sub entries of each row. */
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
		repaint();
	}

	public void addPeriodBackgroundPainter(IntervalMarker<T> marker) {
		markers.add(marker);
		repaint();
	}

	public void setDefaultEntryRenderer(DefaultGanttEntryRenderer renderer) {
		this.renderer = renderer;
		repaint();
	}

	/** The table whose rows (sorted as it shows them) are the rows of this chart. */
	void setRowSource(TreeTable table) {
		this.rows = table;
		table.getModel().addTableModelListener(e -> repaint());
		table.addPropertyChangeListener("model", e -> {
			table.getModel().addTableModelListener(ev -> repaint());
			revalidate();
			repaint();
		});
		table.getSelectionModel().addListSelectionListener(e -> repaint());
	}

	void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
		revalidate();
		repaint();
	}

	private int getRowCount() {
		return rows != null ? rows.getRowCount() : model.getTreeTableModel().getRowCount();
	}

	public int rowAtPoint(Point p) {
		int row = p.y / rowHeight;
		return p.y >= 0 && row < getRowCount() ? row : -1;
	}

	public E getEntryAt(int row) {
		if (row < 0 || row >= getRowCount())
			return null;
		int actual = rows != null ? rows.getActualRowAt(row) : row;
		return model.getTreeTableModel().getRowAt(actual);
	}

	/** A bar: the entry, its column (-1 for a whole row) and its place. */
	private class Bar {
		final GanttEntry<?> entry;
		final int row, column;
		final Rectangle bounds;

		Bar(GanttEntry<T> entry, int row, int column) {
			this.entry = entry;
			this.row = row;
			this.column = column;
			int x1 = scaleArea.getScreenPosition(entry.getRange().lower());
			int x2 = scaleArea.getScreenPosition(entry.getRange().upper());
			int width = entry.getRange().size() == 0 ? rowHeight : Math.max(1, x2 - x1);
			int x = entry.getRange().size() == 0 ? x1 - rowHeight / 2 : x1;
			bounds = new Rectangle(x, row * rowHeight, width, rowHeight);
		}

		Component render() {
			boolean selected = rows != null && rows.getSelectionModel().isSelectedIndex(row);
			Insets insets = new Insets(rowHeight / 4, 0, rowHeight / 4, 0);
			return renderer.getGanttEntryRendererComponent(GanttChart.this, entry, selected, false, row, column, insets);
		}
	}

	private List<Bar> bars() {
		List<Bar> bars = new ArrayList<Bar>();
		for (int row = 0; row < getRowCount(); row++) {
			E entry = getEntryAt(row);
			if (entry == null || entry.getRange() == null)
				continue;
			List<GanttEntry<T>> subEntries = entry instanceof DefaultGanttEntry ? ((DefaultGanttEntry<T>) entry).getSubEntries() : null;
			if (viewMode == 1 && subEntries != null && !subEntries.isEmpty()) {
				for (int k = 0; k < subEntries.size(); k++)
					bars.add(new Bar(subEntries.get(k), row, k));
			}
			else {
				bars.add(new Bar(entry, row, -1));
			}
		}
		return bars;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		if (model.getScaleModel() == null || scaleArea.getShownStart() == null)
			return;
		g.setColor(new Color(0xE8E8E8));
		for (int row = 1; row <= getRowCount(); row++)
			g.drawLine(0, row * rowHeight - 1, getWidth(), row * rowHeight - 1);
		for (IntervalMarker<T> marker : markers) {
			if (marker.getStartInstant() == null || marker.getEndInstant() == null)
				continue;
			int x1 = scaleArea.getScreenPosition(marker.getStartInstant());
			int x2 = scaleArea.getScreenPosition(marker.getEndInstant());
			g.setColor(marker.getColor());
			g.fillRect(x1, 0, Math.max(1, x2 - x1), getHeight());
		}
		for (Bar bar : bars()) {
			Rectangle r = bar.bounds;
			rendererPane.paintComponent(g, bar.render(), this, r.x, r.y, r.width, r.height, true);
		}
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		for (Bar bar : bars()) {
			if (bar.bounds.contains(event.getPoint()))
				return ((JComponent) bar.render()).getToolTipText();
		}
		return null;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(scaleArea.getPreferredSize().width, getRowCount() * rowHeight);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL ? rowHeight : 10;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
