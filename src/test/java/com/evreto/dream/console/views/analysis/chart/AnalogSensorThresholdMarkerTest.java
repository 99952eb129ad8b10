package com.evreto.dream.console.views.analysis.chart;

import static org.junit.Assert.assertTrue;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.axis.NumericAxis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JViewport;

import org.junit.Test;

public class AnalogSensorThresholdMarkerTest {

	/** In a viewport scrolled down, the label is still drawn just above its line. */
	@Test
	public void labelStaysAtItsLineWhenScrolled() {
		Chart chart = new Chart();
		chart.setXAxis(new NumericAxis(0, 10));
		NumericAxis axis = new NumericAxis(0, 100);
		chart.setYAxis(axis);
		chart.setSize(400, 600);
		chart.setPreferredSize(chart.getSize());
		JViewport viewport = new JViewport();
		viewport.setView(chart);
		viewport.setSize(400, 200);
		viewport.setViewPosition(new Point(0, 100));

		AnalogSensorThresholdMarker marker = new AnalogSensorThresholdMarker(chart, 50, Color.BLUE, "Max", null, axis);
		marker.setLabelColor(Color.RED);
		BufferedImage image = new BufferedImage(400, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		marker.draw(g);
		g.dispose();

		int lineY = chart.calculatePixelPoint(new Point2D.Double(0, 50), axis).y;
		int labelBottom = -1;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) == Color.RED.getRGB())
					labelBottom = y;
		assertTrue("label bottom " + labelBottom + ", line " + lineY, labelBottom <= lineY && labelBottom > lineY - 20);
	}
}
