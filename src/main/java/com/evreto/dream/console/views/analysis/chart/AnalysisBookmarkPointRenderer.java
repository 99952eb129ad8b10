package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.render.DefaultPointRenderer;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

/**
 * A point renderer that paints a nice bookmark icon.
 */
public class AnalysisBookmarkPointRenderer extends DefaultPointRenderer {

    /**
     * The icon is loaded once per renderer and shared by every point it paints.
     */
    ImageIcon bmImage;

    /**
     * Construct the renderer.
     */
    public AnalysisBookmarkPointRenderer() {
        super();
        // The icon is looked up on the classpath relative to the root, not relative to this
        // package.
        bmImage = new ImageIcon(getClass().getResource("/icons/bookmark.png"));
    }

    /**
     * Render a bookmark with a nice icon.
     *
     * @param g Graphics object
     * @param chart         The chart that has our model
     * @param model         Our data set
     * @param point         The point to draw
     * @param isSelected    true if the point should be drawn as a selected point
     * @param hasRollover   true if should draw the point as a mouse over point
     * @param hasFocus      true if drawing the point that has focus
     * @param xPixelPoint   pixel location of the point's x position
     * @param yPixelPoint   pixel location of the points y position
     * @return a shape that bookmark was rendered on.
     */
      @Override
      public Shape renderPoint(Graphics g, Chart chart, ChartModel model,
                               Chartable point, boolean isSelected, boolean hasRollover,
                               boolean hasFocus, final int xPixelPoint, final int yPixelPoint) {
          // The chart is passed as image observer. Size and painting both use the icon's actual
          // pixel dimensions.
          int width = bmImage.getImage().getWidth(chart);
          int height = bmImage.getImage().getHeight(chart);

          // This centres the icon on the point and truncates toward zero. For x = 100 and width
          // 16, left = (int) 92.5 = 92.
          double left = (int) (xPixelPoint - (width - 1) / 2.0);
          double top = (int) (yPixelPoint - (height - 1) / 2.0);

          g.drawImage(bmImage.getImage(), (int) left, (int) top, chart);

        // The returned shape is used as the point's area; it is one pixel smaller than the icon in
        // each direction.
        return new Rectangle2D.Double(left, top, width-1, height-1);
      }
}
