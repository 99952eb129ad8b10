/*
 * Point renderer that fills each rectangle with its highlight's point color and outlines it in a
 * darkened line color.
 */
package com.evreto.dream.console.views.analysis.ilog;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.model.Highlightable;
import com.jidesoft.chart.render.RectangularPointRenderer;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Rectangle point.
 */
class RectRenderer extends RectangularPointRenderer
{
	/** Outline stroke for thin lines. */
	private Stroke stroke1 = new BasicStroke(2);
	
	/** Outline stroke for lines wider than 2. */
	private Stroke stroke2 = new BasicStroke(3);
	

	@Override
	public Shape renderPoint(Graphics g, Chart chart, ChartModel m, Chartable point, boolean isSelected,
		boolean hasRollover, boolean hasFocus, int x, int y)
	{
        // Graphics2D version
        Graphics2D g2d = (Graphics2D)g;        
        // The base renderer supplies the shape, and its bounds give the outline size.
        Shape shape = super.renderPoint(g, chart, m, point, isSelected, hasRollover, hasFocus, x, y);
        Rectangle rect = shape.getBounds();
        int w = rect.width;
        int h = rect.height;
        if (point instanceof Highlightable)
        {
            Highlightable highlightable = (Highlightable)point;
            Highlight highlight = highlightable.getHighlight();
            ChartStyle style = chart.getHighlightStyle(highlight);
            g2d.setPaint(style.getPointColor());
            g2d.fill(shape);
            g2d.draw(shape);
            Stroke stroke = g2d.getStroke();
            // Line widths above 2 get the 3 px stroke, and all others get 2 px; the color is
            // darkened twice for contrast.
            g2d.setColor(style.getLineColor().darker().darker());
            g2d.setStroke(style.getLineWidth() > 2 ? stroke2 : stroke1);
            // The outline is centered on the point's pixel position.
            g2d.drawRect(x - w/2, y - h/2, w, h);
            // The caller's stroke is restored so later painting is not affected.
            g2d.setStroke(stroke);
        }
        
        return shape;
	}
}
