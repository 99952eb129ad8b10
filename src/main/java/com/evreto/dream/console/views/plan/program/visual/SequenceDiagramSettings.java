/*
 * Holds shared sizes, fonts and colours for the sequence diagram as static constants, plus a
 * lazily built hatched paint for water-before and water-after strips. SequenceCellNode reads the
 * stroke, padding, segment settings and fertilizer colours from here, and uses
 * getSequenceCellColor as both the cell fill and the texture background.
 */
package com.evreto.dream.console.views.plan.program.visual;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

public class SequenceDiagramSettings {

	/**
	 * SequenceCellNode insets cell shapes by half of this width on each affected side.
	 */
	public static final float BAR_STROKE_WIDTH = 2;
	public static final float FERT_BAR_X_PADDING = 0;
	public static final float FERT_BAR_Y_PADDING = 10;
	public static final float FERT_BAR_HEIGHT = 50;
	public static final float MIN_FERT_BAR_HEIGHT = 3;

	public static final float TITLE_Y_OFFSET = 10;
	public static final float BAR_TITLE_Y_OFFSET = 10;

	/**
	 * Declared as a float because it serves both as a divisor for segment widths and as the loop
	 * bound for segment count in SequenceCellNode.
	 */
	public static final float FERT_BY_CONCENTRATION_CELL_NUMBER = 3;
	public static final float FERT_BY_CONCENTRATION_CELL_OFFSET = 10;

	public static final Font DEFAULT_SCALE_FONT = new Font("Dialog", Font.PLAIN, 22);
	public static final Font TITLE_FONT = new Font("Dialog", Font.PLAIN, 34);
	public static final Font BAR_TITLE_FONT = new Font("Dialog", Font.PLAIN, 20);
	public static final int BAR_TITLE_MIN_FONT_SIZE = 16;
	public static final Color TITLE_COLOR = Color.BLACK;
	public static final Color ACTIVE_UNIT_TITLE_COLOR = Color.BLUE;
	public static final Color BAR_TITLE_COLOR = Color.WHITE;
	public static final Color ACTIVE_BAR_TITLE_COLOR = Color.WHITE;

	public static final float AXIS_ARROW_EXTENSION = 30;
	public static final float AXIS_ARROW_SIZE = 7;
	public static final Color AXIS_ARROW_COLOR = Color.BLACK;
	public static final float AXIS_TICK_SIZE = 5;
	public static final float AXIS_LABEL_OFFSET = 10;

	public static final Color WATER_COLOR = new Color(51, 102, 255);
	public static final Color LOCAL_FERT_COLOR = new Color(0, 255, 0);
	public static final Color CENTRAL_FERT_COLOR = new Color(255, 204, 153);

	/**
	 * Cached on first use and shared by every later caller.
	 */
	private static TexturePaint waterSpecialPaint = null;

	/**
	 * The paint is built only on the first call, from that call's colours. Later calls return the
	 * cached paint whatever colours they pass.
	 */
	public static TexturePaint getTexturePaint(Color bgColor, Color fgColor) {
		if (waterSpecialPaint == null) {
			int[][] pattern = new int[][] {
					{ 0, 0, 0, 0, 1 },
					{ 0, 0, 0, 1, 0 },
					{ 0, 0, 1, 0, 0 },
					{ 0, 1, 0, 0, 0 },
					{ 1, 0, 0, 0, 0 } };

			// The image size is taken from the grid, columns as width and rows as height, so one
			// grid entry maps to one pixel.
			BufferedImage bi =
					new BufferedImage(pattern[0].length, pattern.length, BufferedImage.TYPE_INT_RGB);
			Graphics2D big = bi.createGraphics();

			big.setColor(bgColor);
			big.fillRect(0, 0, pattern[0].length, pattern.length);

			big.setColor(fgColor);

			for (int i = 0; i < pattern.length; i++) {
				for (int j = 0; j < pattern[i].length; j++) {
					// Each non-zero entry paints a single foreground pixel at column j, row i over
					// the filled background.
					if (pattern[i][j] != 0) {
						big.fill(new Rectangle(j, i, 1, 1));
					}
				}
			}

			// An anchor of the same size as the image makes the tile repeat at one image pixel per
			// unit.
			Rectangle r = new Rectangle(0, 0, pattern[0].length, pattern.length);
			waterSpecialPaint = new TexturePaint(bi, r);
		}

		return waterSpecialPaint;
	}

	public static Color getSequenceCellColor() {
		return WATER_COLOR;
	}

	public static Color getLocalFertColor() {
		return LOCAL_FERT_COLOR;
	}

	public static Color getCentralFertColor() {
		return CENTRAL_FERT_COLOR;
	}

}
