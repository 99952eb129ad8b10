/*
 * Turns mouse movement over map nodes into grid connections. When the pointer enters a node that
 * can start a link, the handler marks it as the first node by adding a stub handle and four sticky
 * connect handles. While one of those handles is dragging, entering another valid node makes it
 * the highlighted second node. When the drag ends, the handle calls completeLink, which creates
 * the connection and records an undoable edit. The firstNode and secondNode fields are the state
 * shared by all these steps, and reset clears both.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolox.handles.PHandle;
import edu.umd.cs.piccolox.util.PNodeLocator;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.UndoManager;

import org.apache.log4j.Logger;

public class ConnectionHandler extends PBasicInputEventHandler implements ConnectionCallback {
	
	/**
	 * firstNode is the node carrying the connect handles and secondNode the highlighted target;
	 * either may be null.
	 */
	private PNode firstNode, secondNode;
	private PCamera camera;
	/**
	 * While locked, mouseEntered ignores every event, so no node is picked or cleared.
	 */
	private boolean locked;
	private Logger log = Logger.getLogger(getClass());

	public ConnectionHandler(PCamera camera) {
		this.camera = camera;
	}
	
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}



	@Override
	public void createLink(PInputEvent event) {
	}

	@Override
	public void updateLink(PInputEvent event) {
	}

	/**
	 * Only acts when a target was picked and the grid still allows the link. It snapshots the grid
	 * before and after creation so the undo edit can restore either state. Both outcomes reset, so
	 * the next gesture starts with no nodes picked.
	 */
	@Override
	public void completeLink(PInputEvent event) {
		IrrigationGridNode grid = getGridNode();
		if (secondNode != null && grid.canCreateConnection(firstNode, secondNode)) {
			// The bend point is the drop position converted into the target node's local
			// coordinates.
			Point2D bendPoint = secondNode.globalToLocal(event.getPosition());
			IrrigationGridMemento before = grid.createMemento();
			getGridNode().createConnection(firstNode, secondNode, bendPoint);
			UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoableGridEdit(grid, before, grid.createMemento()));
			reset();
		} else {
			reset();
		}
	}

	
	@Override
	public void mouseEntered(PInputEvent event) {
		if (locked)
			return;
		PNode pickedNode = event.getPickedNode();
		// Picks the target while a drag from firstNode is under way. The target must be
		// connectable and a different dream node from firstNode.
		if (isConnectable(pickedNode) && firstNode != null && !sameNodeOrParent(firstNode, pickedNode)
				&& hasActiveHandle(firstNode)) {
			// The previous target is cleared before the grid check, so a target the grid rejects
			// leaves no second node selected.
			if (secondNode != null) {
				undecorate(secondNode);
				secondNode = null;
			}
			if (!getGridNode().canCreateConnection(firstNode, pickedNode))
				return;
			log.debug("picked second node");
			secondNode = pickedNode;
			NodeHelper.highlightNode(NodeHelper.getDreamNode(pickedNode), true);
			return;	
		}
		
		// With no drag active, entering any non-handle node other than firstNode drops the first
		// node. Handles are excluded so that moving onto the first node's own handles keeps it
		// selected.
		if (firstNode != null && !(pickedNode instanceof PHandle)
				&& !sameNodeOrParent(firstNode, pickedNode) && !hasActiveHandle(firstNode)) {
			undecorate(firstNode);
			firstNode = null;
		}
		
		if (secondNode != null && !sameNodeOrParent(firstNode, pickedNode) && !(pickedNode instanceof PHandle)) {
			undecorate(secondNode);
			secondNode = null;
		}
		
		// After the clearing steps above, firstNode may be null. In that case sameNodeOrParent
		// returns false for any non-null node, and the entered node becomes the new first node.
		if (canInitiateConnection(pickedNode) && !sameNodeOrParent(firstNode, pickedNode)) {
			log.debug("picked first node");
			firstNode = pickedNode;
			decorate(firstNode);
		}		
	}

	/**
	 * Lazily adds an empty grid to the nodes layer when the camera has none, so callers always
	 * receive a grid.
	 */
	private IrrigationGridNode getGridNode() {
		IrrigationGridNode grid = MapUtils.findIrrigationGrid(camera);
		if (grid == null) {
			grid = IrrigationGridNode.createEmptyGrid();
			camera.getLayer(MapConsts.MAP_LAYER_NODES).addChild(grid);
		}
		return grid;
	}
	
	public void reset() {
		undecorate(firstNode);
		undecorate(secondNode);
		firstNode = null;
		secondNode = null;
	}
	
	/**
	 * Two nodes match when they are identical, including both null, or when they resolve to the
	 * same dream node. This lets a child of a node count as that node.
	 */
	private boolean sameNodeOrParent(PNode first, PNode second) {
		if (first == second)
			return true;
		if (first == null && second != null)
			return false;
		if (first != null && second == null)
			return false;
		if (NodeHelper.getDreamNode(first) == NodeHelper.getDreamNode(second))
			return true;
		return false;
	}
	
	/**
	 * Grid vertices and edges are always connectable. Other nodes must be dream nodes, must not be
	 * nested directly under a site node, and must not be HTML views.
	 */
	private boolean isConnectable(PNode node) {
		if (node instanceof IrrigationGridVertex || node instanceof IrrigationGridEdge)
			return true;
		if (!NodeHelper.isDreamNode(node))
			return false;		
		if (node.getParent().getParent() instanceof SiteNode)
			return false;
		if (node instanceof HtmlView)
			return false;
		return true;
	}
	
	/**
	 * Edges can be link targets but never sources.
	 */
	private boolean canInitiateConnection(PNode node) {
		if (node instanceof IrrigationGridEdge)
			return false;
		return isConnectable(node);
	}
	
	private void decorate(PNode node) {
		ConnectStubHandle stub = new ConnectStubHandle(new PNodeLocator(node), this, camera, node);
		// Inserting the stub at index 0 makes Piccolo paint it beneath the node's other children.
		node.addChild(0, stub);
		ConnectHandle.addStickyHandlesTo(node, this, camera);
	}
	
	/**
	 * Removes connect handles first, which also unregisters their view listeners and ends any
	 * active drag. It then removes any remaining stub handles and clears the highlight.
	 */
	private void undecorate(PNode node) {
		if (node == null)
			return;
		ConnectHandle.removeHandlesFrom(node);
		List<PNode> handles = Lists.newArrayList();
		for (Iterator<?> i = node.getChildrenIterator(); i.hasNext();) {
			PNode each = (PNode) i.next();
			if (each instanceof ConnectHandle || each instanceof ConnectStubHandle)
				handles.add(each);
		}
		node.removeChildren(handles);
		NodeHelper.highlightNode(NodeHelper.getDreamNode(node), false);
	}
	
	/**
	 * Only direct children are scanned, so handles nested deeper are not seen.
	 */
	private boolean hasActiveHandle(PNode node) {
		for (Iterator<?> i = node.getChildrenIterator(); i.hasNext();) {
			PNode each = (PNode) i.next();
			if (each instanceof ConnectHandle) {
				if (((ConnectHandle)each).isActive())
					return true;
			}
		}
		return false;
	}
}
