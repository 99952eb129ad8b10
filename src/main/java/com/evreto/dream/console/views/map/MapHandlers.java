/*
 * Piccolo input handlers for the map view cover Control-drag and wheel zoom, background panning,
 * selection and moving, text editing, cursor feedback and tooltips. SelectionHandler does most of
 * the work. It turns irrigation grid edges into their vertices and attaches resize handles through
 * MapBoundsHandles. It applies group resizes that arrive on bus topics and records moves, resizes,
 * deletes and font changes as undoable edits on the camera's UndoManager. Copy and paste share
 * copyNodes and pasteCount, and a held D key makes a drag clone the selection first.
 * CursorUpdateHandler keeps flags for each cursor it pushed so that key releases and mouse exits
 * pop the matching one.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.utils.Tooltips;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PPanEventHandler;
import edu.umd.cs.piccolo.event.PZoomEventHandler;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PDimension;
import edu.umd.cs.piccolo.util.PPickPath;
import edu.umd.cs.piccolox.event.PNotificationCenter;
import edu.umd.cs.piccolox.nodes.PStyledText;
import edu.umd.cs.piccolox.pswing.PSwing;

import eu.hansolo.steelseries.gauges.AbstractLinear;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.undo.UndoManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class MapHandlers {
	
	/**
	 * Zoom step per wheel notch: MouseZoomHandler scales by 1 - MAP_SCALE * rotation, so one notch
	 * down (rotation 1) gives 0.9 and one notch up (-1) gives 1.1.
	 */
	public static final double MAP_SCALE = 0.1;
	
	/**
	 * Drag zoom that only starts while Control is held and shows the zoom cursor for the length of
	 * the drag.
	 */
	public static class ZoomHandler extends PZoomEventHandler {

		public boolean acceptsEvent(final PInputEvent event, final int type) {
			// Control is required on top of the parent's own checks, so plain drags never zoom.
			return super.acceptsEvent(event, type) && event.isControlDown();
		}

		@Override
		protected void startDrag(final PInputEvent e) {
			super.startDrag(e);
			// Popped again in endDrag; the two must stay paired or the zoom cursor would remain
			// after the drag.
			e.pushCursor(getCursorFor(e));
		}

		@Override
		protected void endDrag(final PInputEvent event) {
			super.endDrag(event);
			event.popCursor();
		}
		
		public Cursor getCursorFor(final PInputEvent e) {
			return MapConsts.zoomCursor;
		}
	}
	
	/**
	 * Pans the camera when the press lands on the background layer or on empty camera or layer
	 * space, and fits the whole map on Ctrl+W.
	 */
	public static class PanHandler extends PPanEventHandler {

		public boolean acceptsEvent(final PInputEvent event, final int type) {
			// Key events are taken unconditionally so Ctrl+W reaches keyPressed, and focus events
			// use the parent's rules.
			if (event.isKeyEvent()) {
				return true;
			} else if (event.isFocusEvent()) {
				return super.acceptsEvent(event, type);
			}
			final PNode node = event.getPath().getPickedNode();
			// Anything picked on the background layer counts as empty map, so pressing there pans
			// instead of selecting.
			if (event.getCamera().getLayer(MapConsts.MAP_LAYER_BACKGROUND) == MapUtils.getLayer(node)) {
				return true;
			} else if (node instanceof PCamera || node instanceof PLayer) {
				// A release during a drag is accepted even if Shift is now down, so the drag can
				// end and its cursor is popped.
				if (type == MouseEvent.MOUSE_RELEASED && isDragging()) {
					return true;
				}
				// With Shift held, mouse events on empty camera or layer space are refused here,
				// which leaves Shift-drags on the camera to SelectionHandler's marquee.
				if (type == MouseEvent.MOUSE_ENTERED && !event.isShiftDown() && node instanceof PCamera) {
					return true;
				}
				return super.acceptsEvent(event, type) && !event.isShiftDown();
			}
			// Nodes on other layers never start a pan.
			return false;
		}
		
		@Override
		protected void startDrag(final PInputEvent e) {
			super.startDrag(e);
			e.pushCursor(MapConsts.dragCursor);
		}
		
		@Override
		protected void endDrag(final PInputEvent event) {
			super.endDrag(event);
			event.popCursor();
		}

		public void keyPressed(final PInputEvent e) {
			// Keys another handler already consumed are ignored.
			if (e.isHandled()) {
				return;
			}
			super.keyPressed(e);
			// The camera to fit comes from the canvas that produced the key event, so nothing
			// happens when the source is not a PCamera's canvas.
			if (e.getKeyCode() == KeyEvent.VK_W && e.isControlDown()) {
				if (e.getSourceSwingEvent().getSource() instanceof PCanvas) {
					final PCanvas canvas = (PCanvas) e.getSourceSwingEvent().getSource();
					final PCamera camera = canvas.getCamera();
					MapUtils.cameraFitAll(camera, true, true);
				}
			}
		}
	}
	
	/**
	 * Selection, moving, D-drag cloning, copy and paste, deletion and font sizing for the nodes
	 * under one camera. The locked flag still allows selecting but stops drag moves and drag-move
	 * undo records, and it is passed to every handle it creates.
	 */
	public static class SelectionHandler extends SelectionEventHandler {
		
		/**
		 * Nodes marked by the last copy, in insertion order. They are held weakly, so a copied
		 * node that has since been collected is skipped at paste time.
		 */
		private Set<WeakReference<PNode>> copyNodes = Sets.newLinkedHashSet();
		/**
		 * Pastes since the last copy; each pasted batch is shifted 20 units further in x and y
		 * (20, then 40, then 60), so copies do not stack.
		 */
		private int pasteCount = 0;
		/**
		 * Camera this handler serves; it finds the undo manager, and resize events from nodes
		 * under other cameras are ignored by comparing against it.
		 */
		private PCamera camera;
		
		private enum DragDirection { unknown, vertical, horizontal }
		/**
		 * Axis chosen on the first Shift-drag step, kept until startDrag resets it to unknown.
		 */
		private DragDirection direction = DragDirection.unknown;
		
		private boolean locked;
		/**
		 * Canvas positions at the start and end of a drag; their difference becomes the move
		 * recorded for undo.
		 */
		private Point2D startDragPosition;
	    private Point2D stopDragPosition;
	    /**
	     * Makes a D-drag copy and paste only once per drag.
	     */
	    private boolean cloneStarted;
	    /**
	     * Bounds of the node whose handle began a resize, taken at resize start so the end handler
	     * can compute the total change.
	     */
	    private PBounds resizeBounds;

		private Logger log = Logger.getLogger(getClass().getName());
		
		public SelectionHandler(final PNode marqueeParent, final List selectableParents, final PCamera camera) {
			super(marqueeParent, selectableParents);
			this.camera = camera;
			// Registers the @EventTopicSubscriber methods below with the event bus; without it the
			// resize topics would never reach this handler.
			AnnotationProcessor.process(this);
		}

		public boolean isLocked() {
			return locked;
		}

		public void setLocked(final boolean locked) {
			this.locked = locked;
			// Unselecting and reselecting the same nodes removes and rebuilds their handles, which
			// are created with the new locked value.
			final Collection<?> selection = getSelection();
			unselectAll();
			select(selection);
		}

		/**
		 * An edge counts as selected when every vertex the grid reports for it is selected,
		 * because select routes edges to their vertices instead of storing them.
		 */
		public boolean isSelected(final PNode node) {
			if (node instanceof IrrigationGridEdge) {
				final IrrigationGridNode grid = (IrrigationGridNode) node.getParent();
				for (final PNode v : grid.getVertices((IrrigationGridEdge) node)) {
					if (!super.isSelected(v)) {
						return false;
					}
				}
				return true;
			} else {
				return super.isSelected(node);
			}
		}
				
		/**
		 * Grid edges are dropped from a bulk selection; for example, selecting [edge, vertexA,
		 * text] selects only vertexA and text.
		 */
		public void select(final Collection items) {
			final List<PNode> nodes = Lists.newArrayList();
			for (Iterator itemIt = items.iterator(); itemIt.hasNext(); ) {
				final PNode node = (PNode) itemIt.next();
				if (!(node instanceof IrrigationGridEdge)) {
					nodes.add(node);
				}
			}
			super.select(nodes);
		}

		/**
		 * Selecting an edge selects the nodes connected by it instead. A DreamNode end is replaced
		 * by the image of its dream node, so the image is what enters the selection.
		 */
		public void select(final PNode node) {
			if (node instanceof IrrigationGridEdge && node.getParent() instanceof IrrigationGridNode) {
				final IrrigationGridNode grid = (IrrigationGridNode) node.getParent();
				for (PNode vertexNode : grid.getConnectedNodes((IrrigationGridEdge) node)) {
					if (vertexNode instanceof DreamNode) {
						vertexNode = ((DreamNode) NodeHelper.getDreamNode(vertexNode)).getImage();
					}
					super.select(vertexNode);
				}
			} else {
				super.select(node);
			}
		}

		/**
		 * Picks the handle type by node class. Grid, polygon and line nodes get point handles.
		 * Images and Swing components other than linear gauges and LCD displays get proportional
		 * bounds handles, and all other nodes get free bounds handles.
		 */
		public void decorateSelectedNode(final PNode node) {
			if (node instanceof IrrigationGridVertex) {
				MapBoundsHandles.GridHandle.addStickyHandlesTo((IrrigationGridVertex) node, camera, locked);
			} else if (node instanceof IrrigationGridEdge) {
				MapBoundsHandles.GridHandle.addStickyHandlesTo((IrrigationGridEdge) node, camera, locked);
			} else if (node instanceof PolygonNode) {
				MapBoundsHandles.PolygonHandle.addStickyHandlesTo((PolygonNode) node, camera, locked);
			} else if (node instanceof ExtendedLine) {
				MapBoundsHandles.LineHandle.addStickyHandlesTo((ExtendedLine) node, camera, locked);
			} else if (node instanceof PImage) {
				MapBoundsHandles.ProportionalBoundsHandle.addStickyBoundsHandlesTo(node, camera, locked);
			} else if (node instanceof PSwing) {
				if (!(((PSwing) node).getComponent() instanceof AbstractLinear) && !(((PSwing) node).getComponent() instanceof DisplayLcd)) {
					MapBoundsHandles.ProportionalBoundsHandle.addStickyBoundsHandlesTo(node, camera, locked);
				} else { 
					MapBoundsHandles.MapBoundsHandle.addStickyBoundsHandlesTo(node, camera, locked);
				}
			} else {
				MapBoundsHandles.MapBoundsHandle.addStickyBoundsHandlesTo(node, camera, locked);
			}
			
			// Selecting a dream node also pulses its id on the bus.
			if (NodeHelper.isDreamNode(node)) {
				BusEvents.pulse(NodeHelper.getID(node));
			}
		}

		/**
		 * Mirrors decorateSelectedNode, except that any child of a grid removes the handles of the
		 * whole grid.
		 */
		public void undecorateSelectedNode(final PNode node) {
			if (node.getParent() instanceof IrrigationGridNode) {
				MapBoundsHandles.GridHandle.removeHandlesFrom((IrrigationGridNode) node.getParent());
			} else if (node instanceof IrrigationGridNode) {
				MapBoundsHandles.GridHandle.removeHandlesFrom((IrrigationGridNode) node);
			} else if (node instanceof PolygonNode) {
				MapBoundsHandles.PolygonHandle.removeHandlesFrom((PolygonNode) node);
			} else if (node instanceof ExtendedLine) {
				MapBoundsHandles.LineHandle.removeHandlesFrom((ExtendedLine) node);
			} else if (node instanceof PImage) {
				MapBoundsHandles.ProportionalBoundsHandle.removeBoundsHandlesFrom(node);
			} else if (node instanceof PSwing) {
				if (!(((PSwing) node).getComponent() instanceof AbstractLinear) && !(((PSwing) node).getComponent() instanceof DisplayLcd)) {
					MapBoundsHandles.ProportionalBoundsHandle.removeBoundsHandlesFrom(node);
				} else { 
					MapBoundsHandles.MapBoundsHandle.removeBoundsHandlesFrom(node);
				}
			} else {
				MapBoundsHandles.MapBoundsHandle.removeBoundsHandlesFrom(node);
			}
		}
				
		/**
		 * On the bare camera a drag is only taken with Shift, leaving plain drags to PanHandler.
		 * Other mouse events follow the parent's rules, and key events are taken unconditionally
		 * for the shortcuts in keyPressed.
		 */
		public boolean acceptsEvent(final PInputEvent event, final int type) {
			if (event.isMouseEvent()) {
				final PNode node = event.getPath().getPickedNode();
				if (node instanceof PCamera) {
					if (event.getSourceSwingEvent().getID() == MouseEvent.MOUSE_DRAGGED) {
						return super.acceptsEvent(event, type) && event.isShiftDown();
					} else {
						return super.acceptsEvent(event, type);
					}
				} else {
					return super.acceptsEvent(event, type);
				}
			} else if (event.isKeyEvent()) {
				return true;
			}
			return super.acceptsEvent(event, type);
		}

		public boolean isOptionSelection(final PInputEvent pie) {
			return pie.isControlDown();
		}

		/**
		 * Clone mode follows the D key state kept by keyPressed and keyReleased, not the event's
		 * modifiers.
		 */
		public boolean isCloneSelection(final PInputEvent pie) {
			return keyDPressed;
		}

		/**
		 * Shift limits a drag to one axis; see dragStandardSelection.
		 */
		public boolean isDirectionSelection(final PInputEvent pie) {
			return pie.isShiftDown();
		}
		
		@EventTopicSubscriber(topic = "MAP_NODE_RESIZE")
		public void handleMultipleNodeResize(final String topic, final MapBoundsHandles.NodeResizeEvent event) {
			if (event == null) {
				return;
			}
			// Events from nodes under another camera are ignored, so each view resizes only its
			// own selection.
			if (MapUtils.findCamera(event.getNode()) != camera) {
				return;
			}
			final PBounds boundsOffset = event.getBounds();
			if (event.getNode() instanceof IrrigationGridVertex) {
				handleGridOffset(event);
				return;
			}
			for (final Iterator it = getSelection().iterator(); it.hasNext(); ) {
				final PNode node = (PNode) it.next();
				if (node == event.getNode() || node instanceof ExtendedLine || node.getParent() instanceof IrrigationGridNode) {
					continue;
				}
				final PBounds bounds = node.getBounds();
				final PBounds newBounds  = new PBounds(bounds.getX() - boundsOffset.getX(), bounds.getY() - boundsOffset.getY(), bounds.getWidth() - boundsOffset.getWidth(),
						bounds.getHeight() - boundsOffset.getHeight());
				node.setBounds(newBounds);
			}
		}

		/**
		 * Moves each other selected vertex by the event transform's x and y, so one dragged vertex
		 * carries the rest of the selected vertices with it.
		 */
		private void handleGridOffset(final MapBoundsHandles.NodeResizeEvent event) {
			for (final Iterator it = getSelection().iterator(); it.hasNext(); ) {
				final PNode node = (PNode) it.next();
				if (node == event.getNode() || !(node instanceof IrrigationGridVertex)) {
					continue;
				}
				node.offset(event.getTransform().getX(), event.getTransform().getY());
			}
		}
		
		@EventTopicSubscriber(topic = "MAP_NODE_RESIZE_START")
		public void handleMultipleNodeResizeStart(final String topic, final MapBoundsHandles.NodeResizeEvent event) {
			if (event == null) {
				return;
			}
			final PNode ogirinatingNode = event.getNode();
			if (MapUtils.findCamera(ogirinatingNode) != camera) {
				return;
			}
			this.resizeBounds = ogirinatingNode.getBounds();
			for (Iterator it = getSelection().iterator(); it.hasNext(); ) {
				final PNode node = (PNode) it.next();
				if (node == ogirinatingNode || node instanceof ExtendedLine) {
					continue;
				}
				node.startResizeBounds();
			}
		}

		@EventTopicSubscriber(topic = "MAP_NODE_RESIZE_END")
		public void handleMultipleNodeResizeEnd(final String topic, final MapBoundsHandles.NodeResizeEvent event) {
			if (event == null) {
				return;
			}
			final PNode ogirinatingNode = event.getNode();
			if (MapUtils.findCamera(ogirinatingNode) != camera) {
				return;
			}
			final PBounds resultBounds = ogirinatingNode.getBounds();
			final PBounds boundsOffset = new PBounds(resizeBounds.getX() - resultBounds.getX(), resizeBounds.getY() - resultBounds.getY(), 
					resizeBounds.getWidth() - resultBounds.getWidth(), resizeBounds.getHeight() - resultBounds.getHeight());
			final List<PNode> nodes = Lists.newArrayList();
			for (final Iterator it = getSelection().iterator(); it.hasNext(); ) {
				final PNode node = (PNode) it.next();
				if (node instanceof ExtendedLine) {
					continue;				
				} 
				nodes.add(node);
				// The originator stays in the undo list but does not get endResizeBounds here.
				if (node == ogirinatingNode) {
					continue;
				}
				node.endResizeBounds();
			}
			
			final UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoableResize(nodes, boundsOffset));
		}
		
		protected void startDrag(final PInputEvent e) {
			// Resets the axis lock and clone flag for the new drag and clears the previous end
			// point before recording the start.
			direction = DragDirection.unknown;
			cloneStarted = false;
	        
			super.startDrag(e);
	        startDragPosition = e.getCanvasPosition();
	        stopDragPosition = null;
	    }

	    protected void endDrag(final PInputEvent event) {
	    	// Taken before super.endDrag runs; a marquee drag selects rather than moves, so no
	    	// move edit is recorded for it.
	    	final boolean isMarqueeSelection = isMarqueeSelection(event);
	    	
	        super.endDrag(event);
	        stopDragPosition = event.getCanvasPosition();
	        if (locked) {
	        	return;
	        }
	        final UndoManager undoManager = MapUtils.getUndoManager(camera);
			final List<PNode> nodes = Lists.newArrayList();
	        for (final Iterator selectionEn = getSelection().iterator(); selectionEn.hasNext(); ) { 
	        	final PNode node = (PNode) selectionEn.next();
	        	// Swing components are recorded by the node NodeHelper.getDreamNode returns for
	        	// them, so undo moves that node.
	        	if (node instanceof PSwing) {
	        		nodes.add(NodeHelper.getDreamNode(node));
	        	} else {
	        		nodes.add(node);
	        	}
	        }
	        // The move is the canvas distance converted to view units by the top camera. For
	        // example, a 40-pixel drag at zoom 2 becomes 20 view units, and a zero delta, as from
	        // a plain click, adds no edit.
	        final PDimension delta = new PDimension(stopDragPosition.getX() - startDragPosition.getX(), stopDragPosition.getY() - startDragPosition.getY());
	        if ((delta.getHeight() != 0 || delta.getWidth() != 0) && !isMarqueeSelection) {
		        event.getTopCamera().localToView(delta);
		        undoManager.addEdit(new UndoableMove(nodes, delta, camera));
	        }
	    }	    
	    
		protected void startStandardSelection(final PInputEvent pie) {
			// A press on a helper-styled node, or on a line, grid or polygon handle, does not
			// start a selection.
			if ("helper".equals(pie.getPickedNode().getAttribute("nodeStyle"))) {
				return;
			} else if (pie.getPickedNode() instanceof MapBoundsHandles.LineHandle || pie.getPickedNode() instanceof MapBoundsHandles.GridHandle || pie.getPickedNode() instanceof MapBoundsHandles.PolygonHandle) {
				return;
			}
			super.startStandardSelection(pie);
		}
		
	    protected void dragStandardSelection(final PInputEvent e) {
	    	// Moves every selected node by each drag step, unless locked.
	    	if (locked) {
	    		return;
	    	}
	    	// On the first step of a D-drag the selection is copied and pasted in place. The
	    	// clones become the selection, so the clones move and the originals stay put.
	    	if (isCloneSelection(e) && !cloneStarted) {
	    		handleCopy();
	    		handlePaste(false);
	    		cloneStarted = true;
	    	}
	        // The canvas step is converted to view units once and then into each node's parent
	        // coordinates, so nodes under scaled parents follow the mouse.
	        final PDimension d = e.getCanvasDelta();
	        e.getTopCamera().localToView(d);
	        final PDimension gDist = new PDimension();
	        for (final Iterator selectionEn = getSelection().iterator(); selectionEn.hasNext(); ) { 
	        	final PNode node = (PNode) selectionEn.next();
	            gDist.setSize(d);
	            node.getParent().globalToLocal(gDist);
	            // With Shift held, the axis with the larger first step is fixed for the rest of
	            // the drag. A first step of (5, -2) locks horizontal, and a tie such as (3, 3)
	            // picks vertical.
	            if (isDirectionSelection(e)) {
					if (direction == DragDirection.unknown) {
						if (Math.abs(gDist.getWidth()) > Math.abs(gDist.getHeight())) {
							direction = DragDirection.horizontal;
							node.offset(gDist.getWidth(), 0);
						} else {
							direction = DragDirection.vertical;
							node.offset(0, gDist.getHeight());
						}
					} else if (direction == DragDirection.horizontal) {
						node.offset(gDist.getWidth(), 0);
					} else if (direction == DragDirection.vertical) {
						node.offset(0, gDist.getHeight());
					}
	            } else {
	            	node.offset(gDist.getWidth(), gDist.getHeight());
	            }
	        }
	    }
		
		/**
		 * True while D is held; keyPressed sets it, keyReleased clears it, and isCloneSelection
		 * reads it.
		 */
		private boolean keyDPressed = false;
		
		public void keyPressed(final PInputEvent e) {
			// Arrow keys nudge each selected node by one unit with translate. Control shortcuts
			// handle fit-all (W), copy (C), paste (V), a larger font ([) and a smaller font (]),
			// and Delete removes the selection when isDeleteKeyActive allows it.
			double translateX = 0.0;
	        double translateY = 0.0;
	        boolean shouldTranslate = true;
	        
	        switch (e.getKeyCode()) {
	        case KeyEvent.VK_LEFT:
	        case KeyEvent.VK_KP_LEFT:
	            translateX = -1.0;
	            break;
	        case KeyEvent.VK_UP:
	        case KeyEvent.VK_KP_UP:
	            translateY = -1.0;
	            break;
	        case KeyEvent.VK_RIGHT:
	        case KeyEvent.VK_KP_RIGHT:
	            translateX = 1.0;
	            break;
	        case KeyEvent.VK_DOWN:
	        case KeyEvent.VK_KP_DOWN:
	            translateY = 1.0;
	            break;
	        default:
	            shouldTranslate = false;
	            break;
	        }

	        if (shouldTranslate) {
		        for (final Iterator selectionEn = getSelection().iterator(); selectionEn.hasNext(); ) { 
		        	final PNode node = (PNode) selectionEn.next();
		        	node.translate(translateX, translateY);
		        }
	        }
			// Same Ctrl+W fit as PanHandler, because this handler takes key events too.
			if (e.getKeyCode() == KeyEvent.VK_W && e.isControlDown()) {
				if (e.getSourceSwingEvent().getSource() instanceof PCanvas) {
					final PCanvas canvas = (PCanvas) e.getSourceSwingEvent().getSource();
					final PCamera camera = canvas.getCamera();
					MapUtils.cameraFitAll(camera, true, true);
				}
			} else if (e.getKeyCode() == KeyEvent.VK_C && e.isControlDown()) {
				handleCopy();
			} else if (e.getKeyCode() == KeyEvent.VK_V && e.isControlDown()) {
				handlePaste(true);
			} else if (e.getKeyCode() == KeyEvent.VK_DELETE && isDeleteKeyActive()) {
				handleDelete();
			} else if (e.getKeyCode() == KeyEvent.VK_OPEN_BRACKET && e.isControlDown()) {
				updateFont(1);
			} else if (e.getKeyCode() == KeyEvent.VK_CLOSE_BRACKET && e.isControlDown()) {
				updateFont(-1);
			} else if (e.getKeyCode() == KeyEvent.VK_D) {
				keyDPressed = true;
			}
		}

		public void keyReleased(final PInputEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_D) {
				keyDPressed = false;
			}
		}		

		/**
		 * Changes the font size of each selected node by increment and stores its old and new
		 * fonts in one UndoableFontEdit. Nodes with no font before or after are left out, and when
		 * none change, neither the edit nor FONT_CHANGED_NOTIFICATION is sent.
		 */
		private void updateFont(final int increment) {
			final Iterator<?> selectionEn = getSelection().iterator();
			final Map<PNode, Pair<Font, Font>> nodes = Maps.newHashMap();			
			while (selectionEn.hasNext()) {
				final PNode node = (PNode) selectionEn.next();
				final Font oldFont = MapUtils.getTextFont(node);
				final Font newFont = MapUtils.updateFontSize(node, increment);
				if (oldFont != null && newFont != null) {
					nodes.put(node, new Pair(oldFont, newFont));
				}
			}
			
			if (!nodes.isEmpty()) {
				final UndoManager undoManager = MapUtils.getUndoManager(camera);			
				undoManager.addEdit(new UndoableFontEdit(nodes));
				PNotificationCenter.defaultCenter().postNotification("FONT_CHANGED_NOTIFICATION", this);
			}
		}
				
		/**
		 * Deletes the selection as one undo edit. Each ordinary node is mapped from its dream
		 * parent to that parent's parent, so undo can reattach it, and a parent shared by several
		 * selected nodes is stored once. Direct grid children are collected separately.
		 */
		private void handleDelete() {
			final Iterator<?> selectionEn = getSelection().iterator();
			final Map<PNode, PNode> nodeMap = Maps.newHashMap();
			final List<PNode> gridParts = Lists.newArrayList();
			boolean foundConnectedGridParts = false;
			while (selectionEn.hasNext()) {
				final PNode node = (PNode) selectionEn.next();
				if (node.getParent() instanceof IrrigationGridNode) {
					gridParts.add(node);
					continue;
				}
				final PNode child = NodeHelper.getDreamParent(node);
				// One removed node tied to the grid is enough to send the whole delete through the
				// grid snapshot path.
				foundConnectedGridParts |= MapUtils.nodeBelongsToGrid(child);
				log.info("delete node, style:" + node.getAttribute("nodeStyle") + " id:" + node.getAttribute("dreamId"));
				if (!nodeMap.containsKey(child)) {
					nodeMap.put(child, child.getParent());
				}
				undecorateSelectedNode(node);
			}
			// No grid involvement: removing the nodes and storing their former parents is enough,
			// and an empty map records no edit.
			if (gridParts.isEmpty() && !foundConnectedGridParts) {
				for (final Iterator<PNode> it = nodeMap.keySet().iterator(); it.hasNext(); ) {					
					it.next().removeFromParent();
				}
				if (!nodeMap.isEmpty()) {
					final UndoManager undoManager = MapUtils.getUndoManager(camera);			
					undoManager.addEdit(new UndoableDelete(nodeMap));
				} 
			} else {
				// Grid case: the mementos taken before and after surround both the node removals
				// and the grid disconnections, so one edit restores both.
				final IrrigationGridNode grid = MapUtils.findIrrigationGrid(camera);
				final IrrigationGridMemento before = grid.createMemento();
				for (final Iterator<PNode> it = nodeMap.keySet().iterator(); it.hasNext(); ) {					
					it.next().removeFromParent();
				}
				for (final Iterator<PNode> it = gridParts.iterator(); it.hasNext(); ) {					
					final PNode node = it.next();
					if (node.getParent() instanceof IrrigationGridNode) {
						grid.disconnect(node);
					}
				}
				final UndoManager undoManager = MapUtils.getUndoManager(camera);			
				undoManager.addEdit(new UndoableDelete(nodeMap, grid, before, grid.createMemento()));
			}
			unselectAll();
		}

		/**
		 * Replaces the copy set with the current selection and resets pasteCount, so the next
		 * paste starts at a 20-unit offset. Grid vertices are kept even when they count as dream
		 * nodes, other dream nodes are skipped, and the linked set keeps selection order without
		 * duplicates.
		 */
		private void handleCopy() {
			final Set<PNode> nodes = Sets.newLinkedHashSet();
			copyNodes.clear();
			pasteCount = 0;
			for (final Iterator it = getSelection().iterator(); it.hasNext(); ) {
				final PNode node = (PNode) it.next();
				if (node instanceof IrrigationGridVertex) {
					nodes.add(node);
					continue;
				} else if (NodeHelper.isDreamNode(node)) {
					continue;
				}
				nodes.add(node);
			}
			for (final PNode node : nodes) {
				copyNodes.add(new WeakReference(node));
			}
		}

		/**
		 * Clones the copied nodes into their sources' parents and selects the clones.
		 * translateCopy is true for Ctrl+V, which shifts by 20 * (pasteCount + 1), and false for
		 * D-drag cloning, which leaves the clones in place.
		 */
		private void handlePaste(final boolean translateCopy) {
			if (copyNodes.size() == 0) {
				return;
			}
			unselectAll();
			List<PNode> clones = new ArrayList<PNode>();
			final Set<IrrigationGridVertex> gridVertices = Sets.newHashSet();
			// First pass removes vertices and edges from the copy set and collects the vertices
			// for one grid duplicate call. A later paste with no new copy therefore holds only the
			// non-grid nodes, while references that were collected stay in the set and are
			// skipped.
			for (final Iterator<WeakReference<PNode>> iter = copyNodes.iterator(); iter.hasNext(); ) {
				final PNode node = iter.next().get();
				if (node == null) {
					continue;
				} else if (node instanceof IrrigationGridVertex) {
					gridVertices.add((IrrigationGridVertex) node);
					iter.remove();
				} else if (node instanceof IrrigationGridEdge) {
					iter.remove();
				}				
			}
			if (!gridVertices.isEmpty()) {
				log.info("paste grid:" + gridVertices.size());
				// The grid is taken from the first vertex's parent, so every copied vertex is
				// handed to that one grid.
				final IrrigationGridNode grid = (IrrigationGridNode) gridVertices.iterator().next().getParent();
				final Set<PNode> vertices = grid.duplicate(gridVertices);
				if (translateCopy) {
					for (final Iterator<PNode> iter = vertices.iterator(); iter.hasNext(); ) {
						final PNode v = iter.next();
						v.translate(20 * (pasteCount + 1), 20 * (pasteCount + 1));
					}
				}
				clones.addAll(vertices);
			}
			for (final Iterator<WeakReference<PNode>> iter = copyNodes.iterator(); iter.hasNext(); ) {
				final PNode node = iter.next().get();
				if (node == null) {
					continue;
				}
				log.info("paste node, style:" + node.getAttribute("nodeStyle") + " id:" + node.getAttribute("dreamId"));
				PNode clone = null;
				clone = (PNode) node.clone();
				// Each clone joins the same parent as its source.
				node.getParent().addChild(clone);
				if (translateCopy) {
					clone.translate(20 * (pasteCount + 1), 20 * (pasteCount + 1));
				}
				clones.add(clone);
				// A clone with a dream model refreshes its object state after being added.
				final DreamNodeModel model = NodeHelper.getDreamNodeModel(clone);
				if (model != null) {
					model.updateObjectState();
				}
			}
			// Incremented after every paste, including D-drag clones, so the next Ctrl+V lands
			// further out: 20, then 40.
			pasteCount ++;
			select(clones);
		}
	}
	
	/**
	 * Zooms with the wheel around the mouse point in view coordinates and marks the event handled.
	 * A rotation of 2 gives a scale of 0.8.
	 */
	public static class MouseZoomHandler extends PBasicInputEventHandler {
		public void mouseWheelRotated(final PInputEvent event) {
			final double s = 1.0 - MAP_SCALE * event.getWheelRotation();
			final Point2D point = event.getPosition();
			final PCamera camera = event.getCamera();
			camera.scaleViewAboutPoint(s, point.getX(), point.getY());
			event.setHandled(true);
		}
	}
	
	/**
	 * Chooses the cursor shown over nodes and while modifier keys are held. Each flag records that
	 * this handler pushed a cursor for that reason, so the matching release or exit pops once and
	 * repeated key-press events do not push again.
	 */
	public static class CursorUpdateHandler extends PBasicInputEventHandler {
		private boolean locked;
		private boolean shiftPushed;
		private boolean altPushed;
		private boolean mousePushed;
		private boolean keyDPressed;

		public boolean isLocked() {
			return locked;
		}

		public void setLocked(final boolean locked) {
			this.locked = locked;
		}

		public void keyPressed(final PInputEvent e) {
			final PPickPath pick = e.getInputManager().getMouseOver();
			// Shift over empty camera space shows the default cursor, D over a clonable node shows
			// the duplicate cursor, and Alt over a polygon or grid edge shows the cross cursor.
			// Only the first matching branch runs per press.
			if (!shiftPushed && e.isShiftDown() && pick != null && pick.getPickedNode() instanceof PCamera) {
				pick.getTopCamera().getComponent().pushCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				shiftPushed = true;
			} else if (!isLocked() && !keyDPressed && e.getKeyCode() == KeyEvent.VK_D && pick != null && isClonableNode(pick.getPickedNode())) {
				pick.getTopCamera().getComponent().pushCursor(MapConsts.dupCursor);
				keyDPressed = true;
			} else if (!isLocked() && !altPushed && e.isAltDown() && pick != null && isBendable(pick.getPickedNode())) {
				pick.getTopCamera().getComponent().pushCursor(MapConsts.crossCursor);
				altPushed = true;
			}
		}

		public void keyReleased(final PInputEvent e) {
			final PPickPath pick = e.getInputManager().getMouseOver();
			// Pops only the cursor whose flag is set, and clears that flag.
			if (e.getKeyCode() == KeyEvent.VK_SHIFT && shiftPushed && pick != null && pick.getPickedNode() instanceof PCamera) {
				pick.getTopCamera().getComponent().popCursor();
				shiftPushed = false;
			} else if (e.getKeyCode() == KeyEvent.VK_D && keyDPressed && pick != null) {					
				keyDPressed = false;
				pick.getTopCamera().getComponent().popCursor();
			} else if (e.getKeyCode() == KeyEvent.VK_ALT && altPushed && pick != null) {
				pick.getTopCamera().getComponent().popCursor();
				altPushed = false;
			}
		}

		public void mouseEntered(final PInputEvent event) {
			// The camera gets the pan cursor even when locked, and mouseExited pops it the same
			// way.
			if (event.getPickedNode() instanceof PCamera) {
				event.pushCursor(MapConsts.panCursor);
				return;
			}
			if (isLocked()) {
				return;
			}
			// Alt with no other modifier over a bendable node shows the cross cursor; otherwise
			// getCursorFor decides, and mousePushed remembers whether anything was pushed.
			if (!altPushed && event.isAltDown() && !event.isShiftDown() && !event.isControlDown() && isBendable(event.getPickedNode())) {
				event.pushCursor(MapConsts.crossCursor);
				altPushed = true;
				return;
			}
			final Cursor c = getCursorFor(event);
			if (c != null) {
				event.pushCursor(c);
				mousePushed = true;
			}
		}

		public void mouseExited(final PInputEvent event) {
			if (event.getPickedNode() instanceof PCamera) {
				event.popCursor();
				return;
			}
			if (isLocked()) {
				return;
			}
			if (altPushed) {
				event.popCursor();
				altPushed = false;
			}
			// A Shift cursor is kept while Shift is still held.
			if (shiftPushed && !event.isShiftDown()) {
				event.popCursor();
				shiftPushed = false;
			}
			if (mousePushed) {
				event.popCursor();
				mousePushed = false;
			}
		}
		
		/**
		 * Checks run in order: the duplicate cursor for D over a clonable node without Shift, then
		 * the move cursor for dream, movable, bendable or point-movable nodes. PolygonNode already
		 * matches as movable, so the Alt cross branch is reached only by grid edges, and null
		 * means no cursor is pushed.
		 */
		public Cursor getCursorFor(final PInputEvent e) {
			final PNode pickedNode = e.getPickedNode();
			if (keyDPressed && !e.isShiftDown() && isClonableNode(pickedNode)) {
				return MapConsts.dupCursor;
			} else if (NodeHelper.isDreamNode(pickedNode)) {
				return MapConsts.moveCursor;
			} else if (isMovableNode(pickedNode)) {
				return MapConsts.moveCursor;
			} else if (isBendable(pickedNode)) {
				if (!e.isShiftDown() && !e.isControlDown() && e.isAltDown()) {
					return MapConsts.crossCursor;
				} else {
					return MapConsts.moveCursor;
				}
			} else if (isPointMovableNode(pickedNode)) {
				return MapConsts.moveCursor;
			} else {
				return null;
			} 
		}

		private boolean isMovableNode(final PNode node) {
			return node instanceof PathNode || node instanceof TextBoxNode || node instanceof StyledLabelNode || node instanceof PolygonNode || node instanceof EllipseNode || node instanceof RectangleNode || node instanceof ConnectHandle;
		}

		private boolean isPointMovableNode(final PNode node) {
			return node instanceof IrrigationGridVertex || node instanceof MapBoundsHandles.GridHandle || node instanceof MapBoundsHandles.PolygonHandle;
		}

		private boolean isClonableNode(final PNode node) {
			return node instanceof PathNode || node instanceof TextBoxNode || node instanceof StyledLabelNode || node instanceof PolygonNode || node instanceof EllipseNode 
					|| node instanceof RectangleNode || node instanceof IrrigationGridEdge;
		}
		
		private boolean isBendable(final PNode node) {
			return node instanceof PolygonNode || node instanceof IrrigationGridEdge;
		}
	}

	/**
	 * Drags one fixed node by the mouse and marks press, drag and release as handled; mouse events
	 * with Control held are not accepted.
	 */
	public static class NodeDragHandler extends PBasicInputEventHandler {
		PNode node;
		
		public NodeDragHandler(final PNode node) {
			this.node = node;
		}

		public boolean acceptsEvent(final PInputEvent event, final int type) {
			if (event.isMouseEvent()) {
				return super.acceptsEvent(event, type) && !event.isControlDown();
			} else {
				return super.acceptsEvent(event, type);
			}
		}

		public void mousePressed(final PInputEvent aEvent) {
			aEvent.setHandled(true);
		}

		public void mouseDragged(final PInputEvent aEvent) {
			// The delta is in the node's own coordinates, which is the space translate works in,
			// so the node follows the mouse at any zoom.
			final Dimension2D delta = aEvent.getDeltaRelativeTo(node);
			node.translate(delta.getWidth(), delta.getHeight());
			aEvent.setHandled(true);
		}

		public void mouseReleased(final PInputEvent aEvent) {
			aEvent.setHandled(true);
		}
	}
	
	public static class TextEventHandler extends PBasicInputEventHandler {

		/**
		 * A left double-click on a styled text node opens the edit dialog; a BadLocationException
		 * from reading the document is logged rather than thrown.
		 */
		public void mouseClicked(final PInputEvent event) {
			if (event.getClickCount() == 2 && event.getButton() == MouseEvent.BUTTON1 && MapUtils.isStyledTextNode(event.getPickedNode())) {
				try {
					handleTextEdit(MapUtils.getStyledTextNode(event.getPickedNode()));
				} catch (BadLocationException e) {
					Logger.getLogger(getClass()).error("getText failed", e);
				}
				return;
			}
		}

		private void handleTextEdit(final PStyledText node) throws BadLocationException {
			// Font and color are read before the document is cleared and put back after the new
			// text is inserted with no attributes, then the node is synced to the document. An
			// undo edit is added only when the text actually changed.
			final String textB4Edit = node.getDocument().getText(0, node.getDocument().getLength());
			final TextInputDialog dialog = new TextInputDialog((JFrame) Context.getMainWindow(), node.getDocument().getText(0, node.getDocument().getLength()));
			dialog.pack();
			dialog.setVisible(true);
			if (dialog.isAccepted()) {
				final Font font = MapUtils.getTextFont(node);
				final Color color = MapUtils.getTextColor(node);
				final DefaultStyledDocument doc = (DefaultStyledDocument) node.getDocument();
				doc.remove(0, doc.getLength());
				doc.insertString(0, dialog.getText(), null);
				MapUtils.setTextColor(node, color);
				MapUtils.setTextFont(node, font);
				node.syncWithDocument();
				final String textAfterEdit = node.getDocument().getText(0, node.getDocument().getLength());
				if (!StringUtils.equals(textB4Edit, textAfterEdit)) {
					final UndoManager undoManager = MapUtils.getUndoManager(MapUtils.findCamera(node));
					undoManager.addEdit(new UndoableTextEdit(node, textB4Edit, textAfterEdit));
				}
			}
		}
	}

	/**
	 * Shows the tooltips of the node under the mouse in an HTML view attached
	 * to the camera and keeps that view next to the mouse position.
	 */
	public static class ToolTipHandler extends PBasicInputEventHandler {
		/**
		 * One HTML node reused for every tooltip, added as a non-pickable child of the camera so
		 * it never catches the mouse itself.
		 */
		private HtmlView tooltipNode;
		/**
		 * Pixel height of one tooltip line, the font height plus FONT_HEIGHT_PADDING, used to cap
		 * how many lines are shown.
		 */
		private int fontHeight;
		private final int FONT_HEIGHT_PADDING = 5;
		private PCamera camera;
		private final int BOTTOM_OFFSET = 10;
		/**
		 * The tooltip may use at most 1/SCREEN_PART of the view height.
		 */
		private final int SCREEN_PART = 2;

		public ToolTipHandler(final PCamera camera) {
			this.camera = camera;
			tooltipNode = new HtmlView();
			tooltipNode.setPickable(false);
			camera.addChild(tooltipNode);
			// The label only supplies FontMetrics for the tooltip font; its text is never shown.
			final JLabel label = new JLabel("TEST");
			FontMetrics fm = label.getFontMetrics(tooltipNode.getFont());
			fontHeight = fm.getHeight() + FONT_HEIGHT_PADDING;
		}

		public void mouseMoved(PInputEvent event) {
			updateToolTip(event);
		}

		public void mouseDragged(PInputEvent event) {
			updateToolTip(event);
		}

		public void mouseEntered(final PInputEvent event) {
			showToolTip(event, MapUtils.getToolTips(event.getPickedNode()));
		}

		//TODO move this to an external Renderer
		public void showToolTip(final PInputEvent event, final List<Tooltip> tooltips) {
			if (tooltips != null && !tooltips.isEmpty()) {
				final PBounds b = camera.getViewBounds();
				// Lines that fit in half the view, in screen pixels. A view 400 units high at
				// scale 1.5 with 20-pixel lines gives 200 * 1.5 / 20 = 15, and a longer list shows
				// its first 14 tooltips plus an ellipsis line, or only the ellipsis when maxLines
				// is 0.
				int maxLines = (int) ((b.getHeight() / SCREEN_PART) * event.getCamera().getViewTransform().getScale() / fontHeight);
				if (maxLines < tooltips.size()) {
					final List<Tooltip> sub = Lists.newArrayList(tooltips.subList(0, Math.max(maxLines - 1, 0)));
					sub.add(Tooltip.makeTooltip("...", "", false));
					tooltipNode.setText(Tooltips.tooltips2html(sub));
				} else {
					tooltipNode.setText(Tooltips.tooltips2html(tooltips));
				}
			} else {
				// An empty or null list clears the tooltip text.
				tooltipNode.setText(null);
			}
		}

		/**
		 * Places the tooltip 10 pixels right of and below the mouse in camera coordinates. It
		 * flips left when it would cross the right edge and moves up when it would cross the
		 * bottom.
		 */
		public void updateToolTip(final PInputEvent event) {
			final Point2D p = event.getCanvasPosition();
			event.getPath().canvasToLocal(p, event.getCamera());
			double xOffset = BOTTOM_OFFSET, yOffset = BOTTOM_OFFSET;
			final Point2D cameraViewPoint = event.getCamera().localToView(event.getCanvasPosition());
			final PBounds cameraViewBounds = event.getCamera().getViewBounds();
			final PBounds nodeBounds = this.tooltipNode.getBounds();
			// Edge tests run in view coordinates, so the tooltip's pixel size is divided by the
			// view scale.
			if (cameraViewPoint.getX() > cameraViewBounds.getWidth()
					+ cameraViewBounds.getX() - nodeBounds.getWidth() / event.getCamera().getViewTransform().getScale()) {
				xOffset = -nodeBounds.getWidth();
			}
			if (cameraViewPoint.getY() > cameraViewBounds.getHeight() 
					+ cameraViewBounds.getY() - nodeBounds.getHeight() / event.getCamera().getViewTransform().getScale()) {
				// Moves up by the smaller of the bottom overflow plus the margin and the mouse's
				// distance from the top. At scale 1, with the view spanning y 0 to 500, the mouse
				// at 480 and a 60-high tooltip, bottom is 50 and top is 480, so the tooltip moves
				// up 50 and ends at 490.
				double bottom = cameraViewPoint.getY() + nodeBounds.getHeight() / 
					event.getCamera().getViewTransform().getScale() - cameraViewBounds.getMaxY() + BOTTOM_OFFSET;
				double top = cameraViewPoint.getY() - cameraViewBounds.getY();
				yOffset = -Math.min(top, bottom) * event.getCamera().getViewTransform().getScale();
			}
			tooltipNode.setOffset(p.getX() + xOffset, p.getY() + yOffset);
		}
	}

}
