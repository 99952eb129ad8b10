/*
 * Draws a time axis as one Piccolo path: a baseline along the bottom edge of the given bounds, an
 * arrow segment capped by a triangle child, one tick and text label per date supplied by the
 * TimeAxis, and a caption below. Overlapping tick labels are thinned before being attached. The
 * caption combines a localized title, the duration passed through a registered Long converter, and
 * the volume with its units. All geometry is built once, in the constructor.
 */
package com.evreto.dream.console.views.plan.program.visual;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ObjectConverterManager;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.map.HtmlView;
import com.evreto.dream.console.views.map.MapUtils;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.BasicStroke;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * A node depicting the time axis. 
 */
public class TimeAxisNode extends PPath {
	
	private TimeAxis timeAxis; 
	private float volume;
	private int duration;
	
	
	/**
	 * Fields are assigned before buildAxis because it reads timeAxis, duration and volume.
	 */
	public TimeAxisNode(TimeAxis axis, PBounds timeRangeBounds, int duration, float volume) {
		
		timeAxis = axis;
		this.duration = duration;
		this.volume = volume;
		buildAxis(timeRangeBounds);
		setStroke(new BasicStroke(2));
	}

	private void buildAxis(PBounds timeRangeBounds) {
		
		// Clears any existing path segments so the axis geometry is not drawn on top of an earlier
		// build.
		reset();
		
		// The axis sits on the bottom edge of the bounds, e.g. y=20 and height=100 give base=120.
		float base = (float)(timeRangeBounds.getY() + timeRangeBounds.getHeight());
		moveTo(0,base);									// move to the left end of the axis
		lineTo((float)timeRangeBounds.getWidth(), base);// draw the axis itself
		// draw the arrowhead
		lineTo((float)timeRangeBounds.getWidth() + 30.0f,base);
		// The triangle is a separate child node, so it is positioned with an offset: at the end of
		// the 30-unit extension and shifted up 3.5.
		PPath triangle = MapUtils.buildTriangle(false, SequenceDiagramSettings.AXIS_ARROW_COLOR, 7.0f);
		addChild(triangle);
		triangle.offset((float)timeRangeBounds.getWidth() + 30.0f,base-3.5f);
		
		// draw axis ticks
		float lineLen = 2.5f; 
		DateFormat formatter = timeAxis.getTickLabelFormat();
		
		List<PNode> labels = Lists.newArrayList();
		for (java.util.Date tick : timeAxis.getTicks()) {
			
			float x = timeAxis.getPosition(tick);
			// Each tick runs from 2.5 above the base to 5 below it.
			moveTo(x,base-lineLen);
			lineTo(x,base+5.0f);
			HtmlView label = new HtmlView(formatter.format(tick), 
					SequenceDiagramSettings.DEFAULT_SCALE_FONT,
					HtmlView.DEFAULT_TEXT_COLOR);
			labels.add(label);
			// Labels are centred 15 below the base, which is 10 below the tick's lower end.
			label.centerBoundsOnPoint(x, base+5.0f+10.0f);
		}
		
		// drop tick labels that overlap the previously kept label; the last
		// label is always kept and replaces an overlapping previous label
		// unless that one is the first label
		int maxIndex = labels.size()-1;
		PNode prevNode = null;
		List<PNode> okNodes = Lists.newArrayList();
		
		// Worked example with labels A, B, C where B overlaps A: B is skipped and prev stays A. C
		// is last, so it is added even if it overlaps A, and A survives because it is the first
		// label. With a single label, i==0 is also maxIndex, and the first branch adds it once.
		// With no ticks, the loop does nothing.
		for (int i=0; i<labels.size(); i++) {
			PNode node = labels.get(i);
			
			if (i==0) {
				prevNode = node;
				okNodes.add(node);
			} else if (i==maxIndex){
				// The identity check against labels.get(0) keeps the first label even when the
				// last one overlaps it.
				if (prevNode.getBounds().intersects(node.getBounds()) && prevNode != labels.get(0)) {
					// omit the before last node
					okNodes.remove(prevNode); 
				}
				okNodes.add(node); // always add last
			} else if (!prevNode.getBounds().intersects(node.getBounds())) {
				okNodes.add(node);
				prevNode = node;
			}
		}
		
		// Only the kept labels become children. The dropped HtmlView instances are never attached.
		addChildren(okNodes);
		
		// build info string
		
		final String infoMsg = String.format("%s (%s, %.02f %s)",
				Context.getLocalizer().getString("TimeAxisNode.AxisTitle"),
				ObjectConverterManager
					.getConverter(Long.class,HourMinuteSecConverter.CONTEXT)
					.toString(duration, null),
				volume,
				Helper.getVolumeUnits(true));
		HtmlView timeVolumeLabel = new HtmlView(infoMsg, 
				SequenceDiagramSettings.DEFAULT_SCALE_FONT,
				HtmlView.DEFAULT_TEXT_COLOR);
		addChild(timeVolumeLabel);
		double labelX = timeRangeBounds.getWidth()/2;
		// The caption goes one caption height below the tick-label row, so the two rows do not
		// collide.
		double labelY = base+5.0f+10.0f + timeVolumeLabel.getBounds().getHeight();
		timeVolumeLabel.centerBoundsOnPoint(labelX, labelY);
		
		
	}
	
}
