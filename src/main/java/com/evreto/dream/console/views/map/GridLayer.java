/*
 * Draws a background grid of evenly spaced lines behind the map, covering whatever area the
 * attached cameras currently show. The first camera added drives the layer's own bounds through
 * its bounds and view-transform listeners, while painting covers the union of every camera's view
 * bounds. The layer never takes part in picking, so pointer events pass through to the nodes above
 * it.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;
import edu.umd.cs.piccolo.util.PPickPath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The actual grid part of the map. This is a very basic grid with fixed spacing.
 */
@SuppressWarnings("serial")
class GridLayer extends PLayer {

    /**
     * A single line object is reused for every grid line; each loop in paint resets it with
     * setLine before testing and drawing it.
     */
    private Line2D gridLine = new Line2D.Double();
    private Stroke gridStroke = new BasicStroke(1);
    private Color gridPaint = new Color(192, 192, 192);
    private double gridSpacing = 40;
    /**
     * Every camera passed to addCamera, in the order added; paint reads this list to size the
     * grid, so a camera absent from it would leave its view ungridded.
     */
    List<PCamera> cameras = Lists.newArrayList();

    @Override
    public void addCamera(final PCamera camera) {
        super.addCamera(camera);

        cameras.add(camera);

        // Only the first camera registers listeners, so the layer bounds follow that camera's view
        // alone; later cameras affect only the painted area, through the combined bounds.
        if (getCameraCount() == 1) {
            camera.addPropertyChangeListener(PCamera.PROPERTY_BOUNDS, new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    setBounds(camera.getViewBounds());
                }
            });
            camera.addPropertyChangeListener("viewTransform", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    setBounds(camera.getViewBounds());
                }
            });

            // Sets the bounds once right away, since the listeners fire only on later changes.
            setBounds(camera.getViewBounds());
        }
    }

    /**
     * Helper method to combine all cameras' bounds.
     */
    private PBounds getCombindedBounds() {
        // Starts empty and grows by union with each camera's view; with no cameras the result
        // stays empty.
        PBounds bounds = new PBounds();
        for (PCamera camera : cameras) {
            bounds.add(camera.getViewBounds());
        }
        return bounds;
    }

    public Stroke getGridStroke() {
        return gridStroke;
    }

    public void setGridStroke(Stroke gridStroke) {
        this.gridStroke = gridStroke;
    }

    public Color getGridPaint() {
        return gridPaint;
    }

    public void setGridPaint(Color gridPaint) {
        this.gridPaint = gridPaint;
    }

    public double getGridSpacing() {
        return gridSpacing;
    }

    public void setGridSpacing(double gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    @Override
    public boolean fullPick(PPickPath pickPath) {
        // Returning false keeps the grid out of every pick path, so clicks reach the map nodes
        // instead of the background.
        return false;
    }

    // Paint the grid.
    @Override
    protected void paint(PPaintContext paintContext) {
        PBounds bounds = getCombindedBounds();
        // Snaps the start to a multiple of the spacing, then steps one more spacing back so the
        // first line lies before the view edge. With spacing 40, x = 50 gives 50 - 10 - 40 = 0,
        // and x = -50 gives -50 - (-10) - 40 = -80, because Java's remainder keeps the sign of the
        // dividend.
        double bx = bounds.getX() - (bounds.getX() % gridSpacing) - gridSpacing;
        double by = bounds.getY() - (bounds.getY() % gridSpacing) - gridSpacing;
        // The end is pushed one spacing past the far edge so the last line beyond the view is
        // still drawn.
        double rightBorder = bounds.getX() + bounds.getWidth() + gridSpacing;
        double bottomBorder = bounds.getY() + bounds.getHeight() + gridSpacing;
        Graphics2D g2 = paintContext.getGraphics();
        Rectangle2D clip = paintContext.getLocalClip();

        g2.setStroke(gridStroke);
        g2.setPaint(gridPaint);

        for (double x = bx; x < rightBorder; x += gridSpacing) {
            gridLine.setLine(x, by, x, bottomBorder);
            // Lines that miss the clip region are skipped, so only the area being repainted costs
            // drawing calls.
            if (clip.intersectsLine(gridLine)) {
                g2.draw(gridLine);
            }
        }

        for (double y = by; y < bottomBorder; y += gridSpacing) {
            gridLine.setLine(bx, y, rightBorder, y);
            if (clip.intersectsLine(gridLine)) {
                g2.draw(gridLine);
            }
        }
    }
}
