// Stand-in for Drawable of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

import java.awt.Graphics;

/** Something a chart paints over its plot, in pixel coordinates. */
public interface Drawable {

	void draw(Graphics g);
}
