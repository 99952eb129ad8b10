package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.annotation.ChartLabel;
import com.jidesoft.chart.axis.IntegerTickCalculator;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.axis.TimeAxis;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartPointND;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.model.Highlightable;
import com.jidesoft.chart.render.RectangularPointRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.icons.JideIconsFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Shows a berth program chart. Each bar of the chart is filled with a gradient in the color of its highlight
 * and carries a label with the details of the berth program.
 */
public class ProgramLogChart extends JPanel {
	private SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy HH:mm", Locale.ENGLISH); // To read dates from strings
	private final static int A_MINUTE = 60 * 1000;           // One minute in millis
	private final static int AN_HOUR = 60 * A_MINUTE;        // and an hour too
	
	private final static Highlight silverHighlight = new Highlight("silver");
	private final static Highlight greenHighlight = new Highlight("green");
	private final static Highlight blueHighlight = new Highlight("blue");
	
	private Font labelFont = UIManager.getFont("Label.font").deriveFont(Font.PLAIN, 10);
	private FontMetrics labelFontMetrics = getFontMetrics(labelFont);
	private Color silver = new Color(216, 216, 216, 150);

	public ProgramLogChart(){
		super(new BorderLayout());

		// Create the chart containers
		Chart chart = new Chart();		
		chart.setAnimateOnShow(false);

		// Create and configure the axes
		Date from = createDate("12-Sep-11 12:00");
		Date to = createDate("16-Sep-11 08:00");

		// Time runs along the vertical axis and the numeric range 10 to 61 along the horizontal
		// one. Point x values and widths have to stay within that range to be fully visible.
		TimeAxis yAxis = new TimeAxis(from.getTime(), to.getTime());
		NumericAxis xAxis = new NumericAxis(10, 61);
		xAxis.setTickCalculator(new IntegerTickCalculator());
		chart.setXAxis(xAxis);

		chart.setYAxis(yAxis);
		add(chart, BorderLayout.CENTER);
		
		// Set the border to be a line border in the given color.
		chart.setChartBorder(new LineBorder(Color.gray));
		// the following statement makes the chart has some border around plot area so you will have 
		// space to display the text without clipping.
		chart.setBorder(new EmptyBorder(10, 10, 10, 10));

		GradientPointRenderer pointRenderer = new GradientPointRenderer();
		pointRenderer.setAlwaysShowOutlines(true);
		pointRenderer.setOutlineWidth(1.0f);
		pointRenderer.setOutlineColor(Color.black);
		chart.setPointRenderer(pointRenderer);

		// add a default model and style to the chart.
		chart.addModel(createModel(), new ChartStyle(Color.lightGray).withPoints());
		// Customize styles for different highlights of this model.
		chart.setHighlightStyle(silverHighlight, new ChartStyle(silver).withPoints());
		chart.setHighlightStyle(greenHighlight, new ChartStyle(Color.green).withPoints());
		chart.setHighlightStyle(blueHighlight, new ChartStyle(Color.cyan).withPoints());

		chart.setShadowVisible(true);

	}

	// Creates the model data, adding values and their annotations to be displayed on the chart. 
	// In this implementation we just hard code them.
	private DefaultChartModel createModel() {
		// Create the model to be visualized
		DefaultChartModel model = new DefaultChartModel();

		// A height of 60L * AN_HOUR is 216,000,000 ms, or 60 hours. 13-Sep-11 14:00 plus 60 hours
		// is 16-Sep-11 02:00, which is still inside the axis end. The ETA and ETD lines are only
		// label text and do not place the bar.
		addPoint(model, silverHighlight, 16, createDate("13-Sep-11 14:00").getTime(), 8, 60L * AN_HOUR,
				"JONNI RITSCHER", " 11 2/3", "ETA 12/03/08 - 14:00","ETD 14/03/08 - 21:00","0 moves");
		addPoint(model, silverHighlight, 38.5, createDate("12-Sep-11 18:00").getTime(), 6, 5L * AN_HOUR,
				"THEA B", "    1/3", "ETA 12/03/08 - 14:00");
		addPoint(model, silverHighlight, 44, createDate("13-Sep-11 07:00").getTime(), 7, 14L * AN_HOUR, 
				"OOCL SINT PETE", " 41 1/3", "ETA 13/03/08 - 1:00");
		addPoint(model, silverHighlight, 54, createDate("13-Sep-11 01:00").getTime(), 7, 10L * AN_HOUR, 
				"OPDR TANGER", "   51", "ETA 12/03/08 - 19:00");
		addPoint(model, blueHighlight, 17, createDate("15-Sep-11 20:30").getTime(), 10, 16L * AN_HOUR, 
				"NEW ORLEANS EXPRESS", " 11 2/3", "ETA 15/03/08 - 13:30");
		addPoint(model, greenHighlight, 31, createDate("15-Sep-11 19:30").getTime(), 12, 14L * AN_HOUR, 
				"NYK NEBULA", " 11 2/3", "ETA 15/03/08 - 13:30");
		
		return model;
	}

	/*
	 * Adds a berth point with the given highlight, and a label annotation with the given lines.
	 */
	private void addPoint(DefaultChartModel model, Highlight h, double x, long y, int width, long height, String... lines) {
		// The four values are x, y, the bar's width in x units and its height in milliseconds on
		// the time axis.
		ChartPointND p = new ChartPointND(new double[] { x, y, width, height});
		p.setHighlight(h);
		model.addPoint(p);
		
		// anchor point to bottom center
		ChartLabel annotation = new ChartLabel(x, y + height / 2, createLabel(lines));
		// The pixel offset is one line height of labelFont, so the metrics must come from that
		// same font.
		annotation.setPixelOffset(new Point(0, labelFontMetrics.getHeight()));
		annotation.setFont(labelFont);
		model.addAnnotation(annotation);
	}

	private String createLabel(String... lines) {
		StringBuilder builder = new StringBuilder("<html>");
		for (int i = 0; i < lines.length; i++) {
			if (i == 0) {
				builder.append("<b>").append(lines[i]).append("</b><br/>");
			} else {
				builder.append(lines[i]).append("<br/>");
			}
		}
		builder.append("</html>");
		return builder.toString();
	}

	// This class handles the rendering of the berth programs. It fills the berth with a linear gradient.
	class GradientPointRenderer extends RectangularPointRenderer {
		@Override
		public Shape renderPoint(Graphics g, Chart chart, ChartModel m, Chartable point, boolean isSelected, boolean hasRollover, boolean hasFocus, int x, int y) {
			Graphics2D g2d = (Graphics2D)g;
			// The superclass draws first. The gradient is then painted over the same shape and the
			// black outline is redrawn on top.
			Shape shape = super.renderPoint(g, chart, m, point, isSelected, hasRollover, hasFocus, x, y);
			Rectangle rect = shape.getBounds();
			int w = rect.width;
			Color fillColor = null;

			// Points that are not Highlightable keep the superclass rendering, because fillColor
			// stays null.
			if (point instanceof Highlightable) {
				Highlightable h = (Highlightable)point;
				Highlight highlight = h.getHighlight();
				ChartStyle style = chart.getHighlightStyle(highlight);
				fillColor = style.getPointColor();
			}

			if (fillColor != null) {
				// Create a linear gradient between a color and a white point.
				LinearGradientPaint paint = new LinearGradientPaint(
						rect.x, rect.y + w, rect.x + w, rect.y, new float[]{ 0, 1 }, new Color[]{ fillColor, Color.white }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
				g2d.setPaint(paint);
				g2d.fill(shape);
				g2d.setColor(Color.black);
				g2d.draw(shape);
			}

			return shape;
		}

	}

	/*
	 * Method for creating a date from a String.
	 */
	private Date createDate(String dateString) {
		// Returns null after printing the trace when the string does not parse. Callers here call
		// getTime() on the result at once, so every date string must match the dd-MMM-yy HH:mm
		// pattern in the English locale.
		try {
			return df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * Main method so that we can directly run
	 */
	public static void main(String[] args) throws Exception {
		// This is set before the frame is built so that Label.font, which the field initializers
		// read, comes from the system look and feel.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame("BerthsTrial");
				frame.setIconImage(JideIconsFactory.getImageIcon("jide/jide32.png").getImage());
				frame.setContentPane(new ProgramLogChart());
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setBounds(150, 150, 1000, 800);
				frame.setVisible(true);
			}
		});

	}

}
