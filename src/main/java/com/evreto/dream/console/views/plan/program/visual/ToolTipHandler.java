/*
 * Keeps an HTML tooltip node on the camera that describes the sequence cell under the mouse. When
 * the mouse enters a node, the text is built from that node's SequenceCell, which is found on the
 * node itself or on its parent, via Tooltips. Mouse moves and drags only reposition the node next
 * to the cursor, flipping it left or up when it would leave the camera's view bounds. The tooltip
 * node is not pickable, so picking reaches the cells beneath it.
 */
package com.evreto.dream.console.views.plan.program.visual;

import com.google.common.base.Predicate;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.dream.console.views.map.HtmlView;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Shows tooltips for the sequence cells under the mouse.
 */
public class ToolTipHandler extends PBasicInputEventHandler {

	private HtmlView tooltipNode;
	
    Localizer i18n = Context.getLocalizer();
    
	public ToolTipHandler(PCamera camera) {
		// Because the node is a camera child, it lives in camera coordinates and is unaffected by
		// zooming or panning the view.
		tooltipNode = new HtmlView();
		tooltipNode.setPickable(false);
		camera.addChild(tooltipNode);
	}
	
	public void mouseMoved(PInputEvent event) {
		updateToolTip(event);// keep the tooltip next to the cursor
	}
	
	public void mouseDragged(PInputEvent event) {
		updateToolTip(event);
	}
	
	public void mouseEntered(PInputEvent event) {
		// For a node that is not a cell, and whose parent is not one, the text set here is null.
		String tt = getToolTip(event.getPickedNode());
		tooltipNode.setText(tt);
	}

	private SequenceCell getCell(PNode node) {
		
		if (node instanceof SequenceCellNode) {
			return ((SequenceCellNode)node).getSequenceCell();
		} 
		// A root node has a null parent, and instanceof is false for it, so this check needs no
		// separate null test.
		if (node.getParent() instanceof SequenceCellNode) {
			// the picked node may be a child of the cell node
			return ((SequenceCellNode)node.getParent()).getSequenceCell();
		}
		return null;
	}

	private String getToolTip(PNode node) {
		
		SequenceCell cell = getCell(node);
		if (cell != null) {
			return buildTooltip(cell);
		}

		return null;
	}
	
	/**
	 * Accepts a tooltip when its name appears in the given list. The lookup is List.contains, so
	 * matching is by equals and takes linear time.
	 */
	class TooltipPredicate implements Predicate<Tooltip> {
		
		private List<String> names;
		public TooltipPredicate(List<String> names) {
			this.names = names;
		}
		
		@Override
		public boolean apply(Tooltip tooltip) {
			return names.contains(tooltip.getName());
		}
		
	}
	
	private String buildTooltip(SequenceCell cell) {
		
		// The program is looked up in the context by the cell's program ID and cast, and is passed
		// together with the unit and valve to select the tooltips.
		Program program = (Program)Context.getObject(cell.getProgramID());
		
		SequenceUnit unit = cell.getSequenceUnit();
		SequenceValve valve = cell.getSequenceValve();
		
		List<Tooltip> tips = Tooltips.getTooltips(program,unit,valve);
		
		return Tooltips.tooltips2html(tips);
	}

	/**
	 * Moves the tooltip according to the current mouse position, keeping it inside the camera view.
	 *
	 * @param event the mouse event
	 */
	private void updateToolTip(PInputEvent event) {
		Point2D p = event.getCanvasPosition();
		// Converts p in place from canvas coordinates into the camera's local coordinates, the
		// space the tooltip node is positioned in.
		event.getPath().canvasToLocal(p, event.getCamera());
		
		double xOffset = 10;
		double yOffset = 10;
		
		// The cursor is also taken into view coordinates, so it can be compared with the camera's
		// view bounds.
		Point2D cameraViewPoint = event.getCamera().localToView(event.getCanvasPosition());
		PBounds cameraViewBounds = event.getCamera().getViewBounds();
		PBounds nodeBounds = tooltipNode.getBounds();

		// The node's width is in camera pixels, so dividing by the view scale converts it to view
		// units. Example: view x 0..500, scale 2, width 100 gives a threshold of 450, past which
		// the tooltip is placed left of the cursor.
		if (cameraViewPoint.getX() > (cameraViewBounds.getWidth() + cameraViewBounds.getX() - nodeBounds.getWidth() / event.getCamera().getViewTransform().getScale())) {
		    xOffset = -nodeBounds.getWidth();
		}
		
		// if view point is too low to contain its node. Its offset should be 
		// in relation to viewBoundsY (cameraViewPoint.getY() - cameraViewBounds.getY())
		// or nodeHeight+buffer (5.0)
		if (cameraViewPoint.getY() > (cameraViewBounds.getHeight() + cameraViewBounds.getY() - nodeBounds.getHeight() / event.getCamera().getViewTransform().getScale())) {
			// Example at scale 1: view y 0..300, node height 50, cursor y 280. That is past 250,
			// so the overshoot is 280+50-300+5=35, the distance from the top is 280, and the
			// smaller value, 35, is used.
			double toolTipHeightInCameraViewPoint = cameraViewPoint.getY() + nodeBounds.getHeight() / event.getCamera().getViewTransform().getScale() - cameraViewBounds.getMaxY() + 5.0;
			double toolTipHeightToReachViewBottom = (cameraViewPoint.getY() - cameraViewBounds.getY());
			// Taking the minimum keeps the upward shift from lifting the tooltip above the top of
			// the view. Multiplying by the scale converts the view units back to camera pixels.
			yOffset = -Math.min(toolTipHeightToReachViewBottom,toolTipHeightInCameraViewPoint) * event.getCamera().getViewTransform().getScale();
		}
		
		tooltipNode.setOffset(p.getX() + xOffset, p.getY() + yOffset);
	}
}
