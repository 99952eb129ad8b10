/*
 * Shared chart sizing and drawing constants for the analysis charts: axis paddings and label
 * widths in pixels, point and line sizes, the title font, and strokes and colours for thresholds,
 * square waves and single bars. The non-final fields are public statics, so any change applies to
 * every chart that reads them.
 */
package com.evreto.dream.console.views.analysis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;

public class AnalysisSettings {

	public static final int CHART_Y_AXIS_PADDING_TOP = 50;
	public static final int CHART_Y_AXIS_PADDING_BOTTOM = 20;
	public static final int BAR_CHART_Y_AXIS_LABEL_WIDTH = 50;
	public static final int CHART_Y_AXIS_LABEL_WIDTH = 50;
	public static final int POINT_DISTANCE_PIXEL = 10; 
	

	public static final Font TITLE_FONT = new Font("Dialog", Font.BOLD, 16);

	public static int CHART_SELECTION_POINT_SIZE = 10;
	public static int CHART_POINT_SIZE = 6;
	public static int CHART_LINE_WIDTH = 1;
	public static int DIGITAL_CHART_LINE_WIDTH = 2;
	public static int DIGITAL_CHART_SELECTED_LINE_WIDTH = 3;
	/**
	 * A 2-pixel stroke dashed 10 pixels on and 10 off, used for threshold lines.
	 */
	public static Stroke THRESHOLD_STROKE = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {10}, 0);
	
	public static int SQUARE_WAVE_LINE_WIDTH = 4;
	/**
	 * Built once from SQUARE_WAVE_LINE_WIDTH at class load, so later changes to that width do not
	 * change the stroke.
	 */
	public static BasicStroke SQUARE_WAVE_STROKE = new BasicStroke(SQUARE_WAVE_LINE_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	/**
	 * The alpha of 10 out of 255 makes the grey highlight almost transparent.
	 */
	public static Color SQUARE_WAVE_HIGHLIGHT = new Color(192,192,192, 10);
	
	public static int SINGLE_BAR_LINE_WIDTH = 5;
	public static BasicStroke SINGLE_BAR_STROKE = new BasicStroke(SINGLE_BAR_LINE_WIDTH,  BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	
	
}
