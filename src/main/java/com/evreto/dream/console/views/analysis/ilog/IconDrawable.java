package com.evreto.dream.console.views.analysis.ilog;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.Drawable;
import com.jidesoft.chart.Frontable;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Drawable that displays an image on a chart offset by a given number of pixels.
 */
class IconDrawable implements Drawable, Frontable
{
	/** Image to display. */
	private Image image;
	
	/** X location of the marker (center). */
	private double x;

	/** Y location of the marker (center). */
	private double y;
	
	/** Width of image displayed. */
	private int w;

	/** Height of image displayed. */
	private int h;
	
	/** X-offset (in pixels) from the marker location. */
	private int xoff;

	/** Y-offset (in pixels) from the marker location. */
	private int yoff;
	
	/** Chart the marker is associated with. */
	private Chart chart;
	
	/** If <code>true</code> the marker will be displayed in the foreground of the chart. */
	private boolean atFront = false;

	
	/**
	 * Creates the icon marker.
	 * @param chart Associate chart.
	 * @param image Image to display.
	 * @param x Related X value.
	 * @param y Related Y value.
	 * @param w Requested width.
	 * @param h Requested height.
	 * @param xoff X offset in pixels.  
	 * @param yoff Y offset in pixels.
	 */
	public IconDrawable(Chart chart, Image image, double x, double y, int w, int h, int xoff, int yoff)
	{
		// x and y are data values; w, h, xoff and yoff are pixels.
		this.chart = chart;
		this.image = image;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.xoff = xoff;
		this.yoff = yoff;
	}

	
	@Override
	public boolean isAtFront()
	{
		return atFront;
	}

	
	@Override
	public void setAtFront(boolean atFront)
	{
		// The Frontable flag only; the chart reads it to choose the drawing layer.
		this.atFront = atFront;
	}
	
	
	/**
	 * The image is centered on the pixel of (x, y) plus the offset; e.g. w = 16 puts the left edge
	 * at center.x + xoff - 8. The chart is the image observer.
	 */
	@Override
    public void draw(Graphics g)
	{
		// Nothing to draw on.
		if (g == null)
			return;
		
		// Get marker point.
        Point center = chart.calculatePixelPoint(new Point2D.Double(x, y));
		
		// Draw.
		g.drawImage(image, center.x + xoff - w / 2, center.y + yoff - h / 2, w, h, chart);
	}
}
