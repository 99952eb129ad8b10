/*
 * Draws a gauge's title and unit strings, centred horizontally, onto a translucent image. It uses
 * the image passed in, or creates a new WIDTH×WIDTH image. Both strings get the same colour rule
 * (the theme label colour or the gauge's own label colour) and the same font size scaled to the
 * image width. Only their vertical anchor differs: 30% of the height for the title and 37% for the
 * unit. An empty string is not drawn.
 */
package com.evreto.dream.console.views.map;

import eu.hansolo.steelseries.gauges.AbstractRadial;
import eu.hansolo.steelseries.tools.Util;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A custom helper class to draw TITLE and UNIT labels for radial gauges. 
 */
public class RadialGaugeTitleImageHelper {

	   public static BufferedImage create_TITLE_Image(final AbstractRadial gauge, final int WIDTH, final String TITLE, final String UNIT_STRING, BufferedImage image) {
		   final Util UTIL = Util.INSTANCE;

	        // A non-positive width returns a 1×1 image and ignores any image passed in.
	        if (WIDTH <= 0) {
	            return UTIL.createImage(1, 1, Transparency.TRANSLUCENT);
	        }

	        if (image == null) {
	            image = UTIL.createImage(WIDTH, WIDTH, Transparency.TRANSLUCENT);
	        }

	        Graphics2D G2 = image.createGraphics();
	        G2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	        // The layout uses the actual image size, not WIDTH, so a passed-in image of a
	        // different size sets the placement.
	        int IMAGE_WIDTH = image.getWidth();
	        int IMAGE_HEIGHT = image.getHeight();

	        FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, true, true);

	        // Draw title
	        if (!TITLE.isEmpty()) {
	            if (gauge.isLabelColorFromThemeEnabled()) {
	                G2.setColor(gauge.getBackgroundColor().LABEL_COLOR);
	            } else {
	                G2.setColor(gauge.getLabelColor());
	            }
	            if (gauge.isTitleAndUnitFontEnabled()) {
	                // The font size scales with the width; a 214-pixel image gives
	                // (int)(0.0467…×214) = 10 points.
	                G2.setFont(new Font(gauge.getTitleAndUnitFont().getFamily(), gauge.getTitleAndUnitFont().getStyle(), (int)(0.04672897196261682 * IMAGE_WIDTH)));
	            } else {
	                G2.setFont(new Font("Verdana", Font.PLAIN, (int)(0.04672897196261682 * IMAGE_WIDTH)));
	            }

	            TextLayout TITLE_LAYOUT = new TextLayout(TITLE, G2.getFont(), RENDER_CONTEXT);
	            Rectangle2D TITLE_BOUNDARY = TITLE_LAYOUT.getBounds();

	            // x is (image width − text width)/2; for example, 214 and 60 give 77. The baseline
	            // is 30% of the height plus the ascent minus the descent.
	            G2.drawString(TITLE, (float)((IMAGE_WIDTH - TITLE_BOUNDARY.getWidth()) / 2.0), 0.3f * IMAGE_HEIGHT + TITLE_LAYOUT.getAscent() - TITLE_LAYOUT.getDescent());
	        }

	        // Draw unit
	        if (!UNIT_STRING.isEmpty()) {
	            if (gauge.isLabelColorFromThemeEnabled()) {
	                G2.setColor(gauge.getBackgroundColor().LABEL_COLOR);
	            } else {
	                G2.setColor(gauge.getLabelColor());
	            }
	            if (gauge.isTitleAndUnitFontEnabled()) {
	                G2.setFont(new Font(gauge.getTitleAndUnitFont().getFamily(), gauge.getTitleAndUnitFont().getStyle(), (int)(0.04672897196261682 * IMAGE_WIDTH)));
	            } else {
	                G2.setFont(new Font("Verdana", Font.PLAIN, (int)(0.04672897196261682 * IMAGE_WIDTH)));
	            }

	            TextLayout UNIT_LAYOUT = new TextLayout(UNIT_STRING, G2.getFont(), RENDER_CONTEXT);
	            Rectangle2D UNIT_BOUNDARY = UNIT_LAYOUT.getBounds();

	            G2.drawString(UNIT_STRING, (float)((IMAGE_WIDTH - UNIT_BOUNDARY.getWidth()) / 2.0), 0.37f * IMAGE_HEIGHT + UNIT_LAYOUT.getAscent() - UNIT_LAYOUT.getDescent());
	        }

	        // The graphics context is released before returning; the text stays drawn on the
	        // image.
	        G2.dispose();

	        return image;

	   }
}
