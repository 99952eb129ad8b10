/*
 * Draws a faint, thick rectangular frame around a parent node to mark it as the hovered connection
 * source; ConnectionHandler adds it beneath the node's other children and removes it when the node
 * is undecorated.
 */
package com.evreto.dream.console.views.map;

import static com.evreto.dream.console.views.map.MapConsts.*;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolox.handles.PHandle;
import edu.umd.cs.piccolox.util.PLocator;

import java.awt.BasicStroke;

class ConnectStubHandle extends PHandle {

	public ConnectStubHandle(PLocator aLocator, ConnectionHandler handler, PCamera camera, PNode parent) {
		super(aLocator);
		PBounds bounds = parent.getBounds();
		// Frames the parent 10 units out on each side with a 20-wide, almost transparent stroke.
		bounds.inset(-10, -10);
		setPathToRectangle((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(),
				(float) bounds.getHeight());
		// With no fill, only the stroke is painted, so the parent stays visible inside the frame.
		setPaint(null);
		setStrokePaint(CONNECT_STUB_COLOR);
		setStroke(new BasicStroke(20));
		setTransparency(CONNECT_STUB_ALPHA);
	}

}
