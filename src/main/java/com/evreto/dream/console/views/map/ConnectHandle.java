package com.evreto.dream.console.views.map;

import static com.evreto.dream.console.views.map.MapConsts.*;

import com.google.common.collect.Lists;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PDimension;
import edu.umd.cs.piccolox.handles.PHandle;
import edu.umd.cs.piccolox.nodes.PLine;

import java.awt.BasicStroke;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Represents a handle used to create a link between two nodes.
 * 
 */
class ConnectHandle extends PHandle {

	private static Logger log = Logger.getLogger(ConnectHandle.class);

	/** The line that connects the two nodes. */
	private PLine line;

	/** Indicates if the connection is being created. */
	private boolean active;

	/** The camera. */
	private PCamera camera;

	/** The view transform listener. */
	private transient PropertyChangeListener viewTransformListener;
	
	/**
	 * Called when a drag ends. It may be null, in which case ending the drag only removes the
	 * line.
	 */
	private ConnectionCallback callback;

	/**
	 * Add directional handles to the given node.
	 * 
	 * @param node
	 *            The node.
	 */
	public static void addHandlesTo(PNode node, ConnectionCallback callback, PCamera camera) {
		node.addChild(new ConnectHandle(new ConnectLocator(node, SwingConstants.EAST), callback, camera));
		node.addChild(new ConnectHandle(new ConnectLocator(node, SwingConstants.WEST), callback, camera));
		node.addChild(new ConnectHandle(new ConnectLocator(node, SwingConstants.NORTH), callback, camera));
		node.addChild(new ConnectHandle(new ConnectLocator(node, SwingConstants.SOUTH), callback, camera));
	}

	/**
	 * Add directional sticky handles to the given node.
	 * 
	 * @param node
	 *            The node.
	 */
	public static void addStickyHandlesTo(PNode node, ConnectionCallback callback, PCamera camera) {
		ConnectHandle handle = null;

		handle = new ConnectHandle(new ConnectLocator(node, SwingConstants.EAST), callback,  camera);
		node.addChild(handle);
		// Sticky handles rescale themselves on every camera zoom, so they keep a constant size on
		// screen.
		handle.registerStickyListener();

		handle = new ConnectHandle(new ConnectLocator(node, SwingConstants.WEST), callback, camera);
		node.addChild(handle);
		handle.registerStickyListener();

		handle = new ConnectHandle(new ConnectLocator(node, SwingConstants.NORTH), callback, camera);
		node.addChild(handle);
		handle.registerStickyListener();

		handle = new ConnectHandle(new ConnectLocator(node, SwingConstants.SOUTH), callback, camera);
		node.addChild(handle);
		handle.registerStickyListener();
	}

	/**
	 * Remove all handles from the given node.
	 * 
	 * @param node
	 *            The node.
	 */
	public static void removeHandlesFrom(PNode node) {
		List<PNode> handles = Lists.newArrayList();
		// Handles are collected first and removed after the loop, so the child list is never
		// changed while it is being iterated.
		for (Iterator<?> i = node.getChildrenIterator(); i.hasNext();) {
			PNode each = (PNode) i.next();
			if (each instanceof ConnectHandle) {
				handles.add(each);
				ConnectHandle h = (ConnectHandle) each;
				h.unregisterStickyListener();
				// A handle removed in the middle of a drag must first clear its line and the
				// cursor it pushed, or both would outlive it.
				if (h.getHandleDraggerHandler().isDragging()) {
					if (h.isActive()) {
						h.deactivate();
					}
				}
			}
		}
		node.removeChildren(handles);
	}

	/**
	 * Constructs a new handle with the given locator
	 * 
	 * @param locator
	 *            The locator.
	 * @param callback
	 *            The callback notified when the link is completed.
	 */
	public ConnectHandle(ConnectLocator locator, ConnectionCallback callback, PCamera camera) {
		super(locator);
		this.camera = camera;
		this.callback = callback;
		// Triangle 20 wide with its apex at 10, pointing away from the node,
		// CONNECT_HANDLE_ALTITUDE deep.
		Point2D[] points = getShapePoints(locator.getSide());
		setPathToPolyline(points);
		closePath();
		setPaint(CONNECT_HANDLE_COLOR);
		setStrokePaint(CONNECT_HANDLE_COLOR);
	}

	/**
	 * Check if the link creation action is active.
	 * 
	 * @return True if the link creation action is active, false if not.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Starts dragging the handle.
	 * 
	 * @param aLocalPoint
	 *            The mouse position.
	 * @param aEvent
	 *            The input event.
	 */
	public void startHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
		line = new PLine();
		// Not pickable, so mouse events reach the nodes under the line while the connection
		// handler looks for a target.
		line.setPickable(false);
		line.setStrokePaint(CONNECTOR_LINE_COLOR);
		line.setStroke(CONNECTOR_STROKE);
		// Needs a camera with at least three layers.
		camera.getLayer(MAP_LAYER_NODES).addChild(line);
		// Creates the two point slots that updateLink later overwrites with setPoint(0) and
		// setPoint(1).
		line.addPoint(0, 0.0, 0.0);
		line.addPoint(1, 0.0, 0.0);

		log.debug("active");
		active = true;
		// Hides the handle itself while its line is being dragged.
		setTransparency(0);
		updateLink(line, getParent(), aLocalPoint);

		// Popped again in endHandleDrag, or in deactivate if the handle is removed mid-drag.
		aEvent.pushCursor(moveCursor);
	}

	/**
	 * Drag the handle.
	 * 
	 * @param aLocalDimension
	 *            The local dimension.
	 * @param event
	 *            The event.
	 */
	public void dragHandle(PDimension aLocalDimension, PInputEvent event) {
		Point2D position = event.getPosition();
		// updateLink expects a point in this handle's local coordinates.
		globalToLocal(position);

		if (getParent() != null) {
			updateLink(line, getParent(), position);
		}
	}

	/**
	 * Stops dragging the handle.
	 * 
	 * @param aLocalPoint
	 *            The mouse position.
	 * @param aEvent
	 *            The input event.
	 */
	public void endHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
		active = false;
		log.debug("not active");
		setPaint(null);

		if (callback != null) {
			// Runs while the line is still shown, before it is removed below.
			callback.completeLink(aEvent);
		}

		line.removeFromParent();
		aEvent.popCursor();
	}

	/**
	 * Update the given connector.
	 * 
	 * @param link
	 *            The connector line.
	 * @param firstNode
	 *            The source node.
	 * @param point
	 *            The target position.
	 */
	private void updateLink(PLine link, PNode firstNode, Point2D point) {
		// Changes point in place. It goes from handle-local to global to node-local for the border
		// intersection, then to global and into the line's coordinates.
		localToGlobal(point);
		firstNode.globalToLocal(point);
		PBounds bound1 = firstNode.getBounds();
		// CONNECTOR_STROKE must stay a BasicStroke, or this cast throws.
		Point2D p1 = MapUtils.findIntesection(bound1, point, firstNode, ((BasicStroke) link.getStroke()).getLineWidth());
		// With no intersection the line keeps its previous points.
		if (p1 == null) {
			return;
		}
		firstNode.localToGlobal(p1);
		firstNode.localToGlobal(point);
		line.globalToLocal(p1);
		line.globalToLocal(point);
		link.setPoint(0, p1.getX(), p1.getY());
		link.setPoint(1, point.getX(), point.getY());
	}

	/**
	 * Register a sticky listener.
	 */
	private void registerStickyListener() {
		// The old listener is removed first, so the camera never holds two listeners for one
		// handle.
		if (viewTransformListener != null) {
			unregisterStickyListener();
		}

		viewTransformListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Cancels camera zoom and node scale: view scale 2 with node scale 0.5 gives 1 / 2
				// / 0.5 = 1.
				setScale(1 / camera.getViewScale() / ((ConnectLocator) getLocator()).getNode().getScale());
			}
		};

		camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
		// Applied once now so the handle is sized correctly before the first zoom.
		setScale(1 / camera.getViewScale() / ((ConnectLocator) getLocator()).getNode().getScale());
	}

	/**
	 * Unregister a sticky listener.
	 */
	private void unregisterStickyListener() {
		if (camera != null) {
			camera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
		}
		viewTransformListener = null;
	}

	/**
	 * Get the shape points for the handle.
	 * 
	 * @param side
	 *            The side.
	 * @return The shape points for the handle.
	 */
	private Point2D[] getShapePoints(int side) {
		switch (side) {
		case SwingConstants.NORTH:
			return new Point2D[] { new Point2D.Double(0, CONNECT_HANDLE_ALTITUDE), new Point2D.Double(10, 0),
					new Point2D.Double(CONNECT_HANDLE_EDGE, CONNECT_HANDLE_ALTITUDE) };
		case SwingConstants.EAST:
			return new Point2D[] { new Point2D.Double(0, 0), new Point2D.Double(0, CONNECT_HANDLE_EDGE),
					new Point2D.Double(CONNECT_HANDLE_ALTITUDE, 10) };
		case SwingConstants.SOUTH:
			return new Point2D[] { new Point2D.Double(0, 0), new Point2D.Double(CONNECT_HANDLE_EDGE, 0),
					new Point2D.Double(10, CONNECT_HANDLE_ALTITUDE) };
		case SwingConstants.WEST:
			return new Point2D[] { new Point2D.Double(CONNECT_HANDLE_ALTITUDE, 0),
					new Point2D.Double(CONNECT_HANDLE_ALTITUDE, CONNECT_HANDLE_EDGE), new Point2D.Double(0, 10) };
		default:
			// Only the four compass sides are valid; ConnectLocator rejects the same values.
			throw new IllegalArgumentException("invalid side");
		}
	}

	/**
	 * Deactivates the connection.
	 */
	private void deactivate() {
		active = false;
		log.debug("deactivate");
		setPaint(null);
		line.removeFromParent();
		// There is no input event here, so the cursor is popped through the camera's component.
		camera.getComponent().popCursor();
	}

}
