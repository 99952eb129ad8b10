/*
 * Draws a vertical flow axis as a Piccolo path: a line the height of the given bounds, an
 * arrowhead above it, a tick and formatted label for each tick value of the FlowAxis, and a
 * rotated title to the left of the labels. FlowAxis supplies the tick values, their label format
 * and the flow-to-pixel mapping, so its ticks must be set before this node is built.
 */
package com.evreto.dream.console.views.plan.program.visual;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.map.HtmlView;
import com.evreto.dream.console.views.map.MapUtils;

import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.BasicStroke;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

public class FlowAxisNode extends PPath {

	private FlowAxis flowAxis;
	
	@SuppressWarnings("static-access")
	public FlowAxisNode(FlowAxis flowAxis, PBounds bounds) {
		super();
		this.flowAxis = flowAxis;
		this.buildAxis(bounds);
		this.setStroke(new BasicStroke(2.0f));
	}
	
	@SuppressWarnings("static-access")
	private void buildAxis(PBounds bounds) {
		this.reset();
		this.moveTo(0, 0);
		this.lineTo(0, (float)bounds.getHeight());
		this.moveTo(0, -30);
		this.lineTo(0, 0);
		PPath triangle = MapUtils.buildTriangle(true, SequenceDiagramSettings.AXIS_ARROW_COLOR, 7);
		this.addChild(triangle);
		triangle.offset(0, -37);
		DecimalFormat format = this.flowAxis.getTickLabelFormat();
		float maxLabelWidth = 0.0f;
		for (Float tick : flowAxis.getTicks()) {
			float position = flowAxis.getPosition(tick);
			// Flips the position because y grows downward: flow 0 lands on the bottom edge, at the
			// bounds height.
			float yPosition = (float)bounds.getHeight() - position;
			this.moveTo(-5.0f, yPosition);
			this.lineTo(5.0f, yPosition);
			HtmlView label = new HtmlView(format.format(tick), 
					SequenceDiagramSettings.DEFAULT_SCALE_FONT, HtmlView.DEFAULT_TEXT_COLOR);
			this.addChild(label);
			// Centering at -(width/2 + 15) puts the label's right edge 15 left of the axis, 10
			// beyond the tick's end at -5.
			float tickLabelOffset = (float) (label.getBounds().getWidth() / 2.0 + 10.0 + 5.0);
			label.centerBoundsOnPoint(-tickLabelOffset, yPosition);
			if(label.getBounds().getWidth() > maxLabelWidth)
				maxLabelWidth = (float) label.getBounds().getWidth();
		}
		HtmlView title = new HtmlView(String.format(
				Context.getLocalizer().getString("FlowAxisNode.AxisTitle"), Helper.getFlowUnits(true)), 
				SequenceDiagramSettings.DEFAULT_SCALE_FONT, HtmlView.DEFAULT_TEXT_COLOR);
		this.addChild(title);
		// The title goes left of the widest label, then turns a quarter turn counterclockwise
		// about its center so it runs up the axis.
		final double titleOffsetX = -maxLabelWidth - 10.0f - title.getBounds().getHeight();
		final double titleOffsetY = bounds.getHeight() / 2.0;
		title.centerBoundsOnPoint(titleOffsetX, titleOffsetY);
		title.rotateAboutPoint(-java.lang.StrictMath.PI/2.0,
				new Point2D.Double(titleOffsetX, titleOffsetY));
	}
}
