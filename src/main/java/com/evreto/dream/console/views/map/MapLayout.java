/*
 * Static helpers that place Piccolo nodes by centring each node's full bounds: one row, stacked
 * rows, or a roughly square grid. defaultLayout stacks the given lines, then puts the remaining
 * nodes on one more row below them. The only exception is a lone ImageNode with no lines, which is
 * centred on the view centre. layoutLines chains layoutLine calls, moving each row below the one
 * before it.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.geom.Point2D;
import java.util.List;

public class MapLayout {

	/**
	 * Used both as the gap between nodes and rows and as the padding added to each grid cell.
	 */
	public static final float DEFAULT_LINE_LAYOUT_OFFSET = 10;

	public static void defaultLayout(List<List<PNode>> lines,
			List<PNode> nodes, Point2D viewPoint, Point2D viewCenter) {

		if (lines.size() == 0 && nodes.size() == 1
				&& nodes.get(0) instanceof ImageNode) {
			nodes.get(0).centerFullBoundsOnPoint(viewCenter.getX(),
					viewCenter.getY());
		} else {
			Point2D nextViewPoint = MapLayout.layoutLines(lines, viewPoint);
			MapLayout.layoutLine(nodes, nextViewPoint);
		}
	}

	public static void layoutTable(List<PNode> nodes, Point2D viewPoint,
			boolean isCenteredAroundPoint) {

		if (nodes.size() == 0) {
			return;
		}

		// The cell size comes from the union of all nodes' full bounds where they currently sit,
		// not from the largest single node; the inset then adds 10 on each side.
		PBounds maxBounds = new PBounds();
		for (PNode node : nodes) {
			maxBounds.add(node.getFullBounds());
		}
		maxBounds.inset(-DEFAULT_LINE_LAYOUT_OFFSET, -DEFAULT_LINE_LAYOUT_OFFSET);

		// Example: 5 nodes give ceil(√5) = 3 columns and ceil(5 / 3) = 2 rows.
		int columns = (int) Math.ceil(Math.sqrt(nodes.size()));
		int rows = (int) Math.ceil(nodes.size() / (double) columns);

		PBounds tableBounds;
		// When centred, the table origin is derived from viewPoint and half the table size;
		// otherwise viewPoint is the top-left corner.
		if (isCenteredAroundPoint) {
			tableBounds = new PBounds(viewPoint, -maxBounds.getWidth() * columns
					/ 2, -maxBounds.getHeight() * rows / 2);
		} else {
			tableBounds = new PBounds(viewPoint.getX(), viewPoint.getY(),
					maxBounds.getWidth() * columns, maxBounds.getHeight() * rows);
		}
		Point2D.Double p = new Point2D.Double();
		int column = 0;
		int row = 0;

		double halfWidth = maxBounds.getWidth() / 2;
		double halfHeight = maxBounds.getHeight() / 2;

		double width = maxBounds.getWidth();
		double height = maxBounds.getHeight();

		double startX = tableBounds.getX();
		double startY = tableBounds.getY();

		// Cells fill row by row: with 3 columns, the fourth node goes to row 1, column 0.
		for (PNode node : nodes) {
			p.setLocation(startX + column * width + halfWidth, startY + row
					* height + halfHeight);
			node.centerFullBoundsOnPoint(p.getX(), p.getY());

			column++;
			if (column == columns) {
				column = 0;
				row++;
			}
		}
	}

	/**
	 * With no lines, or an empty first line, the caller's own point object is returned or moved in
	 * place. For a 40-high row centred at y = 100, the next row centres at 100 + 20 + 20 + 10 =
	 * 150.
	 */
	public static Point2D layoutLines(List<List<PNode>> nodes, Point2D viewPoint) {

		// assume viewPoint is center of first line

		Point2D nextLinePos = viewPoint;

		for (List<PNode> line : nodes) {
			nextLinePos = layoutLine(line, nextLinePos);
			Point2D maxSize = getMaxDimension(line);
			nextLinePos.setLocation(nextLinePos.getX(), nextLinePos.getY()
					+ maxSize.getY()/2 + DEFAULT_LINE_LAYOUT_OFFSET);
		}

		return nextLinePos;
	}

	/**
	 * The first node is centred on viewPoint, and each later one starts 10 past the previous right
	 * edge. Example: widths 20 and 30 at x = 0 give centres 0 and 10 + 10 + 15 = 35. The method
	 * returns the point at the bottom of the row.
	 */
	public static Point2D layoutLine(List<PNode> nodes, Point2D viewPoint) {

		if (nodes.size() == 0) {
			return viewPoint;
		}

		// assume viewPoint is center of first node

		Point2D nextStart = new Point2D.Double(viewPoint.getX()
				- nodes.get(0).getFullBounds().getWidth() / 2, viewPoint.getY());
		double maxHeight = 0;
		for (PNode node : nodes) {
			nextStart.setLocation(
					nextStart.getX() + node.getFullBounds().getWidth() / 2,
					nextStart.getY());
			node.centerFullBoundsOnPoint(nextStart.getX(), nextStart.getY());
			nextStart.setLocation(nextStart.getX()
					+ node.getFullBounds().getWidth()
					/ 2 + DEFAULT_LINE_LAYOUT_OFFSET, nextStart.getY());
			if (maxHeight < node.getFullBounds().getHeight()) {
				maxHeight = node.getFullBounds().getHeight();
			}
		}

		// assume viewPoint is middle of first line

		return new Point2D.Double(viewPoint.getX(), viewPoint.getY()
				+ maxHeight / 2);
	}

	/**
	 * Width and height are maximised separately, so they may come from different nodes; an empty
	 * list gives (0, 0).
	 */
	public static Point2D getMaxDimension(List<PNode> nodes) {

		Point2D maxSize = new Point2D.Double(0, 0);

		for (PNode node : nodes) {
			if (maxSize.getY() < node.getFullBounds().getHeight()) {
				maxSize.setLocation(maxSize.getX(), node.getFullBounds()
						.getHeight());
			}
			if (maxSize.getX() < node.getFullBounds().getWidth()) {
				maxSize.setLocation(node.getFullBounds().getWidth(), maxSize
						.getY());
			}
		}

		return maxSize;
	}
}
