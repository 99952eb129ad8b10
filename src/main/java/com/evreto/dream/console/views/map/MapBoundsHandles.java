/*
 * Provides the Piccolo handles used to edit map nodes: bounds handles at the eight compass
 * positions that resize a node either freely or with its aspect ratio kept, point handles that
 * move single points of lines and polygons, and handles that move irrigation grid vertices. Each
 * kind has static add and remove helpers. The add helpers attach the handles as children of the
 * edited node and register listeners that rescale each handle against the camera zoom, so its
 * on-screen size stays steady. The remove helpers must be used to detach the handles again,
 * because they also take those listeners off the camera and the node. A locked handle ignores
 * drags. Bounds and grid handles pulse resize start and end events on the bus, and bounds handles
 * also pulse a bounds-change event on each drag step. Line and polygon handles instead add an
 * undoable edit to the camera's undo manager when a drag ends.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.events.BusEvents;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PDimension;
import edu.umd.cs.piccolo.util.PPickPath;
import edu.umd.cs.piccolox.handles.PBoundsHandle;
import edu.umd.cs.piccolox.handles.PHandle;
import edu.umd.cs.piccolox.util.PBoundsLocator;
import edu.umd.cs.piccolox.util.PLocator;
import edu.umd.cs.piccolox.util.PNodeLocator;

import java.awt.Cursor;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.undo.UndoManager;

/**
 * Handles for resizing and moving nodes around on the map canvas.
 * 
 */
public class MapBoundsHandles {

    public MapBoundsHandles() {
    }

    /**
     * Resize handle with no ratio constraint. It changes the node's bounds directly on each drag
     * step, skips HtmlView nodes, and reports start, change and end on the bus.
     */
    public static class MapBoundsHandle extends MapBoundsHandleBase {
        /**
         * Adds one handle per compass side and corner, eight in all. Each handle registers its
         * scale listeners before it is added as a child. Calling this twice gives the node a
         * second set of eight handles, and removeBoundsHandlesFrom removes every MapBoundsHandle
         * child, whichever call added it.
         */
        public static void addStickyBoundsHandlesTo(PNode node, PCamera camera, boolean locked) {
            MapBoundsHandle handle;

            handle = new MapBoundsHandle(PBoundsLocator.createEastLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new MapBoundsHandle(PBoundsLocator.createWestLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new MapBoundsHandle(PBoundsLocator.createNorthLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new MapBoundsHandle(PBoundsLocator.createSouthLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new MapBoundsHandle(PBoundsLocator.createNorthEastLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new MapBoundsHandle(PBoundsLocator.createNorthWestLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new MapBoundsHandle(PBoundsLocator.createSouthEastLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new MapBoundsHandle(PBoundsLocator.createSouthWestLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);
        }

        public MapBoundsHandle(PBoundsLocator locator, PCamera camera, boolean locked) {
            super(locator, camera, locked);
        }

        @Override
        public void startHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
            // A locked handle still receives the input but changes nothing and pulses no start
            // event, so listeners never see a start without its matching end.
            if (isLocked()) {
                return;
            }
            
            super.startHandleDrag(aLocalPoint, aEvent);
            // Start and end events carry only the node; their bounds and transform are null.
            BusEvents.pulse(Topics.MAP_NODE_RESIZE_START, NodeResizeEvent.createStartEndEvent(((PBoundsLocator) getLocator()).getNode()));
        }

        @Override
        public void dragHandle(PDimension aLocalDimension, PInputEvent aEvent) {
            if (isLocked()) {
                return;
            }
            
            PBoundsLocator l = (PBoundsLocator) getLocator();
            PNode n = l.getNode();
            // This check comes after the start event in startHandleDrag, so an HtmlView still gets
            // start and end events but never a resize event.
            if (n instanceof HtmlView) {
                // Resizing HtmlViews is not supported
                return;
            }
            PBounds b = n.getBounds();

            // Track the original bounds so the resize offset can be reported.
            PBounds originalBounds = n.getBounds();

            // The drag delta arrives in handle-local units. If the handle sits on a camera, the
            // delta is first taken into view space. It then goes handle-local to global to
            // node-local, so dx and dy are in the node's own units. For example, a node drawn at
            // scale 2 turns a 10-unit global drag into 5 local units.
            PNode parent = getParent();
            if ((parent != n) && parent instanceof PCamera) {
                // the camera will take care of the global to local transforms
                ((PCamera) parent).localToView(aLocalDimension);
            }
            localToGlobal(aLocalDimension);
            n.globalToLocal(aLocalDimension);

            double dx = aLocalDimension.getWidth();
            double dy = aLocalDimension.getHeight();

            // Moving a top or left edge shifts the origin by the delta and shrinks the size by the
            // same amount, so the opposite edge stays fixed. Example for NORTH: y=50, h=100,
            // dy=-10 gives y=40, h=110, and the bottom stays at 150.
            switch (l.getSide()) {
                case SwingConstants.NORTH:
                    b.setRect(b.x, b.y + dy, b.width, b.height - dy);
                    break;
                case SwingConstants.NORTH_EAST:
                    b.setRect(b.x, b.y + dy, b.width + dx, b.height - dy);
                    break;
                case SwingConstants.EAST:
                    b.setRect(b.x, b.y, b.width + dx, b.height);
                    break;
                case SwingConstants.SOUTH_EAST:
                    b.setRect(b.x, b.y, b.width + dx, b.height + dy);
                    break;
                case SwingConstants.SOUTH:
                    b.setRect(b.x, b.y, b.width, b.height + dy);
                    break;
                case SwingConstants.SOUTH_WEST:
                    b.setRect(b.x + dx, b.y, b.width - dx, b.height + dy);
                    break;
                case SwingConstants.WEST:
                    b.setRect(b.x + dx, b.y, b.width - dx, b.height);
                    break;
                case SwingConstants.NORTH_WEST:
                    b.setRect(b.x + dx, b.y + dy, b.width - dx, b.height - dy);
                    break;
                default:
                    // The locator factories and the flip logic only ever set the eight compass
                    // sides, so reaching this branch means the locator holds some other value.
                    throw new RuntimeException("Invalid side returned from PBoundsLocator");
            }

            // If Resizing the bounds makes them negative we should flip them
            // into a positive spaces. If this happens we also want to flip the
            // bounds handles that are around this bounds node so that
            // when the user is resizing they are always on the outside corners.
            boolean flipX = false;
            boolean flipY = false;
            // Example for a WEST handle: x=0, w=100, dx=150 gives x=150, w=-50. The flip sets w=50
            // and x=100, so the node spans 100..150, beyond its former right edge, and the handles
            // then trade sides.
            if (b.width < 0) {
                flipX = true;
                b.width = -b.width;
                b.x -= b.width;
            }
            if (b.height < 0) {
                flipY = true;
                b.height = -b.height;
                b.y -= b.height;
            }
            if (flipX || flipY) {
                // This class defines no flipSiblingBoundsHandles, so the call uses the one
                // inherited from PBoundsHandle.
                flipSiblingBoundsHandles(flipX, flipY);
            }

            n.setBounds(b);
            // The offset is original minus new, per component, not the new bounds. Example: an
            // east drag that widens the node from 100 to 120 with x unchanged gives x 0 and width
            // -20.
            PBounds boundsOffset = new PBounds(originalBounds.getX() - b.getX(), originalBounds.getY() - b.getY(), originalBounds.getWidth() - b.getWidth(), originalBounds.getHeight() - b.getHeight());
            // This is pulsed on every drag step, including steps whose offset is all zeros.
            BusEvents.pulse(Topics.MAP_NODE_RESIZE, NodeResizeEvent.createBoundsChangeEvent(n, boundsOffset));
        }

        @Override
        public void endHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
            if (isLocked()) {
                return;
            }
            
            super.endHandleDrag(aLocalPoint, aEvent);
            BusEvents.pulse(Topics.MAP_NODE_RESIZE_END, NodeResizeEvent.createStartEndEvent(((PBoundsLocator) getLocator()).getNode()));
        }

        /**
         * Given the passed in node remove any MapBoundsHandles that are direct
         * children.
         * 
         * @param node
         */
        public static void removeBoundsHandlesFrom(PNode node) {
            // The handles are collected first and removed afterwards, so the child list is not
            // changed while it is being iterated. Each handle's listeners are unregistered first,
            // so the camera and the node stop calling back into a detached handle. Only
            // MapBoundsHandle children are removed; ProportionalBoundsHandle children stay.
            ArrayList handles = new ArrayList();
            Iterator i = node.getChildrenIterator();
            while (i.hasNext()) {
                PNode each = (PNode) i.next();
                if (each instanceof MapBoundsHandle) {
                    handles.add(each);
                    ((MapBoundsHandle) each).unregisterStickyListener();
                }
            }

            node.removeChildren(handles);
        }
    }

    /**
     * Resize handle whose corner handles keep the width-to-height ratio unless Shift is held. Its
     * edge handles resize one dimension freely. It also shows direction-specific resize cursors
     * and has its own flip logic, which only touches handles of its own type.
     */
    public static class ProportionalBoundsHandle extends MapBoundsHandleBase {
        private static final long serialVersionUID = 1L;
        /**
         * This field is set in installHandleEventHandlers, which PHandle invokes while it is being
         * constructed. A field initializer here would overwrite that handler once the super
         * constructor returns. Being transient, it is null after deserialization.
         */
        private transient PBasicInputEventHandler handleCursorHandler;

        /**
         * Same eight-handle layout as MapBoundsHandle.addStickyBoundsHandlesTo, but each handle
         * added is a ProportionalBoundsHandle.
         */
        public static void addStickyBoundsHandlesTo(PNode node, PCamera camera, boolean locked) {
            ProportionalBoundsHandle handle;

            handle = new ProportionalBoundsHandle(PBoundsLocator.createEastLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new ProportionalBoundsHandle(PBoundsLocator.createWestLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new ProportionalBoundsHandle(PBoundsLocator.createNorthLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new ProportionalBoundsHandle(PBoundsLocator.createSouthLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new ProportionalBoundsHandle(PBoundsLocator.createNorthEastLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new ProportionalBoundsHandle(PBoundsLocator.createNorthWestLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new ProportionalBoundsHandle(PBoundsLocator.createSouthEastLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);

            handle = new ProportionalBoundsHandle(PBoundsLocator.createSouthWestLocator(node), camera, locked);
            handle.registerStickyListener();
            node.addChild(handle);
        }

        /**
         * Given the passed in node remove any ProportionalBoundsHandles that
         * are direct children.
         * 
         * @param node
         */
        public static void removeBoundsHandlesFrom(PNode node) {
            // Only ProportionalBoundsHandle children are removed; other handle types on the node
            // are left in place.
            ArrayList handles = new ArrayList();
            Iterator i = node.getChildrenIterator();
            while (i.hasNext()) {
                PNode each = (PNode) i.next();
                if (each instanceof ProportionalBoundsHandle) {
                    handles.add(each);
                    ((ProportionalBoundsHandle) each).unregisterStickyListener();
                }
            }

            node.removeChildren(handles);
        }

        public ProportionalBoundsHandle(PBoundsLocator locator, PCamera camera, boolean locked) {
            super(locator, camera, locked);
        }

        /**
         * The cursor handler is added on top of the inherited drag handlers, so both receive the
         * handle's events.
         */
        protected void installHandleEventHandlers() {
            super.installHandleEventHandlers();
            handleCursorHandler = new MouseCursorUpdateHandler();
            addInputEventListener(handleCursorHandler);
        }

        public PBasicInputEventHandler getHandleCursorEventHandler() {
            return handleCursorHandler;
        }

        @Override
        public void startHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
            if (isLocked()) {
                return;
            }

            PBoundsLocator l = (PBoundsLocator) getLocator();
            // This calls startResizeBounds on the node directly instead of going through
            // super.startHandleDrag, and then pulses the same start event as the free handle.
            l.getNode().startResizeBounds();
            BusEvents.pulse(Topics.MAP_NODE_RESIZE_START, NodeResizeEvent.createStartEndEvent(l.getNode()));
        }

        @Override
        public void dragHandle(PDimension aLocalDimension, PInputEvent aEvent) {
            if (isLocked()) {
                return;
            }

            PBoundsLocator l = (PBoundsLocator) getLocator();
            PNode n = l.getNode();
            PBounds b = n.getBounds();

            // Track the original bounds so the resize offset can be reported.
            PBounds originalBounds = n.getBounds();

            PNode parent = getParent();
            if ((parent != n) && parent instanceof PCamera) {
                // the camera will take care of the global to local transforms
                ((PCamera) parent).localToView(aLocalDimension);
            }
            localToGlobal(aLocalDimension);
            n.globalToLocal(aLocalDimension);

            double dx = aLocalDimension.getWidth();
            double dy = aLocalDimension.getHeight();
            // The ratio is taken from the bounds at each drag step, not from the start of the
            // drag. A Shift-drag therefore changes the ratio that later steps keep. With a zero
            // height the ratio is infinite.
            double ratio = b.getWidth() / b.getHeight();

            // NORTH, EAST, SOUTH and WEST change one dimension only, so the ratio is kept only by
            // the four corners.
            switch (l.getSide()) {
                case SwingConstants.NORTH:
                    b.setRect(b.x, b.y + dy, b.width, b.height - dy);
                    break;
                case SwingConstants.NORTH_EAST:
                    // NORTH_EAST uses dy whenever it is non-zero, so on a diagonal drag dx is
                    // ignored. Example: w=200, h=100, ratio 2, dy=-10 gives y-10, w=220, h=110.
                    // With dy=0 and dx=10: y-5, w=210, h=105, and the bottom edge stays fixed.
                    if (aEvent.isShiftDown()) {
                        // Shift key means change the aspect ratio AND proportion!
                        b.setRect(b.x, b.y + dy, b.width + dx, b.height - dy);
                    } else if (dy != 0) {
                        // non-zero y change means use that to control x change
                        b.setRect(b.x, b.y + dy, b.width - dy * ratio, b.height - dy);                        
                    } else {
                        // Zero y change means use x changes to control y change
                        b.setRect(b.x, b.y - dx / ratio, b.width + dx, b.height + dx / ratio);                        
                    }
                    break;
                case SwingConstants.EAST:
                    b.setRect(b.x, b.y, b.width + dx, b.height);
                    break;
                case SwingConstants.SOUTH_EAST:
                    // SOUTH_EAST prefers dx. Example: w=200, h=100, dx=10 gives w=210, h=105. With
                    // dx=0 and dy=10: w=220, h=110. The origin never moves.
                    if (aEvent.isShiftDown()) {
                        // Shift key means change the aspect ratio AND proportion!
                        b.setRect(b.x, b.y, b.width + dx, b.height + dy);
                    } else if (dx != 0) {
                        // non-zero x change means use that to control y change
                        b.setRect(b.x, b.y, b.width + dx, b.height + dx / ratio);                        
                    } else {
                        // zero x change means use y change to control x change
                        b.setRect(b.x, b.y, b.width + dy * ratio, b.height + dy);                        
                    }
                    break;
                case SwingConstants.SOUTH:
                    b.setRect(b.x, b.y, b.width, b.height + dy);
                    break;
                case SwingConstants.SOUTH_WEST:
                    // SOUTH_WEST prefers dx. Example: w=200, h=100, dx=-10 gives x-10, w=210,
                    // h=105. With dx=0 and dy=10: x-20, w=220, h=110, and the right edge stays
                    // fixed.
                    if (aEvent.isShiftDown()) {
                        // Shift key means change the aspect ratio AND proportion!
                        b.setRect(b.x + dx, b.y, b.width - dx, b.height + dy);
                    } else if (dx != 0) {
                        // non-zero x change means use that to control y change
                        b.setRect(b.x + dx, b.y, b.width - dx, b.height - dx / ratio);                        
                    } else {
                        // zero x change means use y change to control x change
                        b.setRect(b.x - dy * ratio, b.y, b.width + dy * ratio, b.height + dy);                        
                    }
                    break;
                case SwingConstants.WEST:
                    b.setRect(b.x + dx, b.y, b.width - dx, b.height);
                    break;
                case SwingConstants.NORTH_WEST:
                    // NORTH_WEST prefers dy. Example: w=200, h=100, dy=-10 gives x-20, y-10,
                    // w=220, h=110. With dy=0 and dx=-10: x-10, y-5, w=210, h=105. The
                    // bottom-right corner stays fixed in both cases.
                    if (aEvent.isShiftDown()) {
                        // Shift key means change the aspect ratio AND proportion!
                        b.setRect(b.x + dx, b.y + dy, b.width - dx, b.height - dy);
                    } else if (dy != 0) {
                        // non-zero y change means use that to control x change
                        b.setRect(b.x + dy * ratio, b.y + dy, b.width - dy * ratio, b.height - dy);                        
                    } else {
                        // zero y change means use x change to control y change
                        b.setRect(b.x + dx, b.y + dx / ratio, b.width - dx, b.height - dx / ratio);                        
                    }
                    break;
                default:
                    throw new RuntimeException("Invalid side returned from PBoundsLocator");
            }

            // If Resizing the bounds makes them negative we should flip them
            // into a positive spaces. If this happens we also want to flip the
            // bounds handles that are around this bounds node so that
            // when the user is resizing they are always on the outside corners.
            boolean flipX = false;
            boolean flipY = false;
            // The same normalization as in MapBoundsHandle, but the call below goes to this
            // class's override.
            if (b.width < 0) {
                flipX = true;
                b.width = -b.width;
                b.x -= b.width;
            }
            if (b.height < 0) {
                flipY = true;
                b.height = -b.height;
                b.y -= b.height;
            }
            if (flipX || flipY) {
                flipSiblingBoundsHandles(flipX, flipY);
            }

            n.setBounds(b);
            // As with the free handle, the offset is original minus new. A SOUTH_EAST step from
            // 200x100 to 210x105 reports width -10 and height -5.
            PBounds boundsOffset = new PBounds(originalBounds.getX() - b.getX(), originalBounds.getY() - b.getY(), originalBounds.getWidth() - b.getWidth(), originalBounds.getHeight() - b.getHeight());
            BusEvents.pulse(Topics.MAP_NODE_RESIZE, NodeResizeEvent.createBoundsChangeEvent(n, boundsOffset));
        }

        @Override
        public void endHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
            if (isLocked()) {
                return;
            }

            PBoundsLocator l = (PBoundsLocator) getLocator();
            // This calls endResizeBounds on the node directly, matching the direct
            // startResizeBounds call in startHandleDrag.
            l.getNode().endResizeBounds();
            BusEvents.pulse(Topics.MAP_NODE_RESIZE_END, NodeResizeEvent.createStartEndEvent(l.getNode()));
        }

        /**
         * Flip all sibling bounds handles when we reach a new side due to
         * resizing making the bounds negative forcing them to flip into the
         * positive. Only call this method after making sure flipX or flipY is
         * true.
         * 
         * @param flipX
         *            if the width is flipping negative
         * @param flipY
         *            if the height is flipping negative
         */
        public void flipSiblingBoundsHandles(boolean flipX, boolean flipY) {
            // The parent's children include this handle, so it flips itself along with its
            // siblings. The handle must be attached, because the parent is dereferenced here.
            Iterator i = getParent().getChildrenIterator();
            while (i.hasNext()) {
                Object each = i.next();
                if (each instanceof ProportionalBoundsHandle) {
                    ((ProportionalBoundsHandle) each).flipHandleIfNeeded(flipX, flipY);
                }
            }
        }

        /**
         * If the bounds handle is on an edge that was just flipped, relocate
         * it.
         * 
         * @param flipX
         * @param flipY
         */
        public void flipHandleIfNeeded(boolean flipX, boolean flipY) {
            PBoundsLocator l = (PBoundsLocator) getLocator();

            // Nothing flipped, nothing needs to change
            if (!flipX && !flipY) {
                return;
            }

            // Each handle swaps only along the axes that flipped. Edge handles ignore the other
            // axis: NORTH changes on flipY only. For corners, NORTH_EAST becomes NORTH_WEST on
            // flipX alone, SOUTH_EAST on flipY alone, and SOUTH_WEST on both.
            switch (l.getSide()) {
                case SwingConstants.NORTH:
                    if (flipY) {
                        l.setSide(SwingConstants.SOUTH);
                    }
                    break;
                case SwingConstants.NORTH_EAST:
                    if (flipX && flipY) {
                        l.setSide(SwingConstants.SOUTH_WEST);
                    } else if (flipX) {
                        l.setSide(SwingConstants.NORTH_WEST);
                    } else if (flipY) {
                        l.setSide(SwingConstants.SOUTH_EAST);
                    }
                    break;
                case SwingConstants.EAST:
                    if (flipX) {
                        l.setSide(SwingConstants.WEST);
                    }
                    break;
                case SwingConstants.SOUTH_EAST:
                    if (flipX && flipY) {
                        l.setSide(SwingConstants.NORTH_WEST);
                    } else if (flipX) {
                        l.setSide(SwingConstants.SOUTH_WEST);
                    } else if (flipY) {
                        l.setSide(SwingConstants.NORTH_EAST);
                    }
                    break;
                case SwingConstants.SOUTH:
                    if (flipY) {
                        l.setSide(SwingConstants.NORTH);
                    }
                    break;
                case SwingConstants.SOUTH_WEST:
                    if (flipX && flipY) {
                        l.setSide(SwingConstants.NORTH_EAST);
                    } else if (flipX) {
                        l.setSide(SwingConstants.SOUTH_EAST);
                    } else if (flipY) {
                        l.setSide(SwingConstants.NORTH_WEST);
                    }
                    break;
                case SwingConstants.WEST:
                    if (flipX) {
                        l.setSide(SwingConstants.EAST);
                    }
                    break;
                case SwingConstants.NORTH_WEST:
                    if (flipX && flipY) {
                        l.setSide(SwingConstants.SOUTH_EAST);
                    } else if (flipX) {
                        l.setSide(SwingConstants.NORTH_EAST);
                    } else if (flipY) {
                        l.setSide(SwingConstants.SOUTH_WEST);
                    }
                    break;
                default:
                    throw new RuntimeException("Invalid side received from PBoundsLocator");
            }
            // The mutated locator is passed back through setLocator so that the handle takes up
            // its new side.
            setLocator(l);
        }

        /**
         * Maps a compass side to the matching AWT resize cursor. Any other value gives null. A new
         * Cursor is created on each call.
         */
        public Cursor getCursorFor(int side) {
            switch (side) {
                case SwingConstants.NORTH:
                    return new Cursor(Cursor.N_RESIZE_CURSOR);
                case SwingConstants.NORTH_EAST:
                    return new Cursor(Cursor.NE_RESIZE_CURSOR);
                case SwingConstants.EAST:
                    return new Cursor(Cursor.E_RESIZE_CURSOR);
                case SwingConstants.SOUTH_EAST:
                    return new Cursor(Cursor.SE_RESIZE_CURSOR);
                case SwingConstants.SOUTH:
                    return new Cursor(Cursor.S_RESIZE_CURSOR);
                case SwingConstants.SOUTH_WEST:
                    return new Cursor(Cursor.SW_RESIZE_CURSOR);
                case SwingConstants.WEST:
                    return new Cursor(Cursor.W_RESIZE_CURSOR);
                case SwingConstants.NORTH_WEST:
                    return new Cursor(Cursor.NW_RESIZE_CURSOR);
                default:
                    return null;
            }
        }

        /**
         * Pushes the cursor on enter and pops it on exit or release. cursorPushed keeps each push
         * paired with one pop, so repeated enter events do not grow the cursor stack.
         */
        private class MouseCursorUpdateHandler extends PBasicInputEventHandler {
            boolean cursorPushed = false;

            public MouseCursorUpdateHandler() {
                super();
            }

            public void mouseEntered(PInputEvent aEvent) {
                if (!cursorPushed) {
                    // The cursor is read from the current side, so after a flip the next entry
                    // shows the cursor for the new side.
                    aEvent.pushCursor(getCursorFor(((PBoundsLocator) getLocator()).getSide()));
                    cursorPushed = true;
                }
            }

            public void mouseExited(PInputEvent aEvent) {
                if (cursorPushed) {
                    // While a drag holds the mouse focus on this handle, leaving its shape keeps
                    // the cursor. It is popped later, on release.
                    PPickPath focus = aEvent.getInputManager().getMouseFocus();
                    if (focus == null || focus.getPickedNode() != ProportionalBoundsHandle.this) {
                        aEvent.popCursor();
                        cursorPushed = false;
                    }
                }
            }

            public void mouseReleased(PInputEvent event) {
                if (cursorPushed) {
                    event.popCursor();
                    cursorPushed = false;
                }
            }

            /**
             * Zooming should cause the handle to drop focus.
             */
            public void mouseWheelRotated(PInputEvent event) {
                // With the focus cleared, a later exit sees no focused node and pops the cursor.
                event.getInputManager().setMouseFocus(null);
            }
        }
    }

    /**
     * Shared base of both bounds handles. It holds the camera and the lock flag, plus two
     * listeners that keep the handle's on-screen size steady when the camera zooms or when the
     * node itself is scaled.
     */
    public static class MapBoundsHandleBase extends PBoundsHandle {
        /** Listens for view transform and updates scale. */
        private transient PropertyChangeListener viewTransformListener;
        
        /** Listens for node transform and updates scale. */
        private transient PropertyChangeListener nodeTransformListener;
        
        private transient PCamera camera;
        /**
         * Unlike the camera and the listeners, the lock flag is not transient, so it survives
         * serialization.
         */
        private boolean locked;

        /**
         * registerStickyListener dereferences the camera without a null check, so a handle that
         * registers needs a non-null camera.
         */
        public MapBoundsHandleBase(PBoundsLocator locator, PCamera camera, boolean locked) {
            super(locator);
            this.camera = camera;
            this.locked = locked;
        }
        
        public boolean isLocked() {
            return locked;
        }


        /**
         * Each drag callback re-reads the flag. A handle locked between start and end returns
         * early from endHandleDrag, so no end event is pulsed for that drag.
         */
        public void setLocked(boolean locked) {
            this.locked = locked;
        }


        public PCamera getCamera() {
            return camera;
        }
        
        /**
         * Registers a sticky listener.
         */
        protected void registerStickyListener() {
            // Removing any earlier pair first means the camera and the node never hold two
            // listeners from this handle.
            if (this.viewTransformListener != null || this.nodeTransformListener != null) {
                unregisterStickyListener();
            }

            viewTransformListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // The scale undoes both the camera zoom and the node's own scale. Example: a
                    // view scale of 2 and a node scale of 0.5 give (1/2)/0.5 = 1, and a view scale
                    // of 4 with a node scale of 1 gives 0.25.
                    setScale((1 / camera.getViewScale()) / ((PBoundsLocator)getLocator()).getNode().getScale());
                }
            };
            camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
            
            nodeTransformListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    setScale((1 / camera.getViewScale()) / ((PBoundsLocator)getLocator()).getNode().getScale());
                }
            };
            PNode node = ((PBoundsLocator)getLocator()).getNode();
            // A second listener is needed because scaling the node fires on the node, not on the
            // camera.
            node.addPropertyChangeListener(PNode.PROPERTY_TRANSFORM, nodeTransformListener);
            
            // The scale must be changed, because the bounds being displayed
            // might not change when the camera's view is zoomed.
            setScale((1 / camera.getViewScale()) / node.getScale());
        }

        /**
         * Unregisters the "sticky" listener associated with this handle.
         */
        protected void unregisterStickyListener() {
            // The camera and node checks let this run on a handle without a camera or node; the
            // listener fields are cleared afterwards either way.
            if (camera != null) {
                camera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
            }
            
            PNode node = ((PBoundsLocator)getLocator()).getNode();
            if (node != null) {
                node.removePropertyChangeListener(PNode.PROPERTY_TRANSFORM, nodeTransformListener);
            }

            viewTransformListener = null;
            nodeTransformListener = null;
        }
    }

    /**
     * This event should be posted on the bus when a node is being resized around the map.
     */
    public static class NodeResizeEvent {
        /**
         * The start and end events carry only the node.
         */
        public static NodeResizeEvent createStartEndEvent(PNode node) {
            return new NodeResizeEvent(node, null, null);
        }
        
        /**
         * The bounds here is the offset (original minus new) computed in dragHandle, not the
         * node's new bounds.
         */
        public static NodeResizeEvent createBoundsChangeEvent(PNode node, PBounds bounds) {
            return new NodeResizeEvent(node, bounds, null);
        }
        
        public static NodeResizeEvent createTransformChangeEvent(PNode node, Point2D point) {
            return new NodeResizeEvent(node, null, point);
        }
        
        public NodeResizeEvent(PNode node, PBounds bounds, Point2D transform) {
            super();
            this.node = node;
            this.bounds = bounds;
            this.transform = transform;
        }
        
        public PNode getNode() {
            return node;
        }
        public void setNode(PNode node) {
            this.node = node;
        }
        public PBounds getBounds() {
            return bounds;
        }
        public void setBounds(PBounds bounds) {
            this.bounds = bounds;
        }
        public Point2D getTransform() {
            return transform;
        }
        public void setTransform(Point2D transform) {
            this.transform = transform;
        }

        /**
         * All three fields have setters, so a listener that receives an event can change the event
         * in place.
         */
        private PNode node;
        private PBounds bounds;
        private Point2D transform;
    }
    

    /**
     * Handle on an irrigation grid vertex that moves the vertex by the drag delta instead of
     * resizing it. Its scale undoes only the camera zoom, not the node's scale. It also follows
     * the vertex's path changes.
     */
    public static class GridHandle extends PHandle {
        private transient PCamera camera;
        /** Listens for view transform and updates scale. */
        private transient PropertyChangeListener viewTransformListener;
        private boolean locked;
        private transient PropertyChangeListener relocateHandleListener;

        /**
         * The handle is added before it registers. Adding it runs setParent, which registers the
         * path listener on the vertex.
         */
        public static void addStickyHandlesTo(IrrigationGridVertex vertex, PCamera camera, boolean locked) {
            PNodeLocator locator = new PNodeLocator(vertex);
            GridHandle handle = new GridHandle(locator, camera, locked);
            vertex.addChild(handle);
            handle.registerStickyListener();
        }

        /**
         * Need to find the vertices on our parent that are connected to the
         * edge passed in.
         * 
         * @param edge
         * @param camera
         * @param locked
         */
        public static void addStickyHandlesTo(IrrigationGridEdge edge, PCamera camera, boolean locked) {
            // The edge's parent must be an IrrigationGridNode, or the cast throws
            // ClassCastException. Vertices that are not IrrigationGridVertex get no handle.
            IrrigationGridNode grid = (IrrigationGridNode)edge.getParent();
            for (PNode v : grid.getVertices(edge)) {
                if (!(v instanceof IrrigationGridVertex)) {
                    continue;
                }
                
                PNodeLocator locator = new PNodeLocator(v);
                GridHandle handle = new GridHandle(locator, camera, locked);
                v.addChild(handle);
                handle.registerStickyListener();
            }
        }

        public static void addStickyHandlesTo(IrrigationGridNode grid, PCamera camera, boolean locked) {
            // Here the filter is PPath rather than IrrigationGridVertex. removeHandlesFrom uses
            // the same getVertices(null) call and PPath filter.
            for (PNode v : grid.getVertices(null)) {
                if (!(v instanceof PPath)) {
                    continue;
                }
                
                PNodeLocator locator = new PNodeLocator(v);
                GridHandle handle = new GridHandle(locator, camera, locked);
                v.addChild(handle);
                handle.registerStickyListener();
            }
        }

        public static void removeHandlesFrom(IrrigationGridNode grid) {
            // handles is cleared after each vertex, so each vertex's removeChildren receives only
            // the handles collected from that vertex.
            List<PNode> handles = Lists.newArrayList();
            
            for (PNode v : grid.getVertices(null)) {
                if (!(v instanceof PPath)) {
                    continue;
                }
                
                // Each handle's camera listener is removed before the handle is detached. Its path
                // listener is removed through setParent when it is detached.
                for (Iterator<?> i = v.getChildrenIterator(); i.hasNext();) {
                    PNode each = (PNode) i.next();
                    if (each instanceof GridHandle) {
                        handles.add(each);
                        ((GridHandle) each).unregisterStickyListener();
                    }
                }

                v.removeChildren(handles);
                handles.clear();
            }
        }

        public boolean isLocked() {
            return locked;
        }


        public void setLocked(boolean locked) {
            this.locked = locked;
        }


        public GridHandle(PLocator aLocator, PCamera camera, boolean locked) {
            super(aLocator);
            this.camera = camera;
            this.locked = locked;
        }

        public void setParent(final PNode newParent) {
            super.setParent(newParent);
            // A non-null parent registers the path listener and a null parent removes it, so
            // detaching a handle also cleans up that listener.
            registerForLineUpdates(newParent != null);
        }
        
        @Override
        public void startHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
            if (locked) {
                return;
            }

            PNodeLocator l = (PNodeLocator) getLocator();
            // Only start and end events are pulsed; unlike the bounds handles, the drag steps
            // pulse no resize event.
            l.getNode().startResizeBounds();
            BusEvents.pulse(Topics.MAP_NODE_RESIZE_START, NodeResizeEvent.createStartEndEvent(l.getNode()));
        }

        @Override
        public void dragHandle(PDimension aLocalDimension, PInputEvent aEvent) {
            if (locked) {
                return;
            }

            PNodeLocator locator = (PNodeLocator) getLocator();
            PNode node = locator.getNode();
            
            // The same handle-local to global to node-local conversion as in the bounds handles,
            // so the offset below is in the vertex's own units.
            PNode parent = getParent();
            if ((parent != node) && parent instanceof PCamera) {
                // the camera will take care of the global to local transforms
                ((PCamera) parent).localToView(aLocalDimension);
            }
            localToGlobal(aLocalDimension);
            node.globalToLocal(aLocalDimension);

            double dx = aLocalDimension.getWidth();
            double dy = aLocalDimension.getHeight();

            // offset translates the vertex's transform by the local delta. Its bounds keep their
            // size.
            node.offset(dx, dy);
        }

        @Override
        public void endHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
            if (locked) {
                return;
            }

            PNodeLocator l = (PNodeLocator) getLocator();
            l.getNode().endResizeBounds();
            // The event is marked unhandled so that other listeners on the pick path still receive
            // this release.
            aEvent.setHandled(false);
            BusEvents.pulse(Topics.MAP_NODE_RESIZE_END, NodeResizeEvent.createStartEndEvent(l.getNode()));
        }

        /**
         * One listener is created lazily and reused by later registrations; unregistering removes
         * it and clears the field.
         */
        private void registerForLineUpdates(boolean isRegister) {
            PNodeLocator l = (PNodeLocator)getLocator();
            if (isRegister) {
                if (relocateHandleListener == null) {
                    relocateHandleListener = new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            // When the path changes make sure the handle is moved to the same spot.
                            relocateHandle();
                        }
                    };
                }
                // When the located node's path changes, the handle moves back onto it. Without
                // this listener the handle would stay where the vertex used to be.
                l.getNode().addPropertyChangeListener(PPath.PROPERTY_PATH, relocateHandleListener);
            } else {
                l.getNode().removePropertyChangeListener(PPath.PROPERTY_PATH, relocateHandleListener);
                relocateHandleListener = null;
            }
        }
        
        private void registerStickyListener() {
            if (viewTransformListener != null) {
                unregisterStickyListener();
            }

            viewTransformListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Example: a camera zoom of 4 gives the handle a scale of 0.25, so it keeps
                    // its on-screen size.
                    setScale(1 / camera.getViewScale());
                }
            };
            camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
            setScale(1 / camera.getViewScale());
        }

        private void unregisterStickyListener() {
            if (camera != null) {
                camera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
            }

            viewTransformListener = null;
        }
    }
    

    /**
     * Places a handle on one point of an ExtendedLine. The index is fixed at construction, and the
     * point is read fresh on each call, so the handle follows edits to that point.
     */
    public static class LineLocator extends PNodeLocator {
        private int pointIndex;

        public LineLocator(ExtendedLine node, int pointIndex) {
            super(node);
            this.pointIndex = pointIndex;
        }

        public double locateX() {
            return ((ExtendedLine) node).getPoint(pointIndex, null).getX();
        }

        public double locateY() {
            return ((ExtendedLine) node).getPoint(pointIndex, null).getY();
        }

        public int getPointIndex() {
            return pointIndex;
        }
    }
    
    public static class LineHandle extends PHandle {

        private transient PCamera camera;

        /** Listens for view transform and updates scale. */
        private transient PropertyChangeListener viewTransformListener;

        private boolean locked;

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        /**
         * The point count is read once. Handles are made for indices 0 to count-1, so points added
         * later get no handle until the handles are added again.
         */
        public static void addStickyHandlesTo(ExtendedLine line, PCamera camera, boolean locked) {
            final int pointCount = line.getPointCount();
            for (int idx = 0; idx < pointCount; ++idx) {
                LineLocator locator = new LineLocator(line, idx);
                LineHandle handle = new LineHandle(locator, camera, locked);
                line.addChild(handle);
                handle.registerStickyListener();
            }
        }

        /**
         * Collects the handles before removing them, and takes each one's camera listener off
         * first; as in GridHandle, detaching through setParent removes the path listener.
         */
        public static void removeHandlesFrom(ExtendedLine line) {
            List<PNode> handles = Lists.newArrayList();
            
            for (Iterator<?> i = line.getChildrenIterator(); i.hasNext();) {
                PNode each = (PNode) i.next();
                if (each instanceof LineHandle) {
                    handles.add(each);
                    ((LineHandle) each).unregisterStickyListener();
                }
            }

            line.removeChildren(handles);
        }
        
        public LineHandle(PLocator aLocator, PCamera camera, boolean locked) {
            super(aLocator);
            this.camera = camera;
            this.locked = locked;
        }

        private transient PropertyChangeListener relocateHandleListener;

        /**
         * Attaching registers the path listener on the line and detaching removes it, so a handle
         * moves with its point when the line changes.
         */
        public void setParent(final PNode newParent) {
            super.setParent(newParent);
            registerForLineUpdates(newParent != null);
        }
        
        /**
         * This holds the point as it was when the drag started; endHandleDrag pairs it with the
         * final point in the undo edit. It is transient, so it is null after deserialization.
         */
        private transient Point2D originalPointLocation;
        @Override
        public void startHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
            if (locked) {
                return;
            }

            LineLocator l = (LineLocator) getLocator();
            l.getNode().startResizeBounds();
            originalPointLocation = new Point2D.Double(l.locateX(), l.locateY());
            ExtendedLine line = (ExtendedLine) l.getNode();
            // The stored start point comes from getPoint, the same source endHandleDrag reads the
            // final point from.
            originalPointLocation = line.getPoint(l.getPointIndex(), null);
        }

        @Override
        public void dragHandle(PDimension aLocalDimension, PInputEvent aEvent) {
            if (locked) {
                return;
            }

            LineLocator locator = (LineLocator) getLocator();
            ExtendedLine line = (ExtendedLine) locator.getNode();
            
            PNode parent = getParent();
            if ((parent != line) && parent instanceof PCamera) {
                // the camera will take care of the global to local transforms
                ((PCamera) parent).localToView(aLocalDimension);
            }
            localToGlobal(aLocalDimension);
            line.globalToLocal(aLocalDimension);

            double dx = aLocalDimension.getWidth();
            double dy = aLocalDimension.getHeight();

            // Each step adds its own local delta to the current point, so the total movement is
            // the sum of the steps. Example: a point at (10,20) with dx=3 and dy=-2 becomes
            // (13,18).
            int pointIndex = locator.getPointIndex();
            
            // Add the new offsets to the old point
            Point2D point = line.getPoint(pointIndex, null);
            line.setPoint(pointIndex, point.getX()+dx, point.getY()+dy);
        }

        @Override
        public void endHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
            if (locked) {
                return;
            }

            LineLocator l = (LineLocator) getLocator();
            l.getNode().endResizeBounds();
            
            ExtendedLine line = (ExtendedLine) l.getNode();
            int pointIndex = l.getPointIndex();
            Point2D point = line.getPoint(pointIndex, null);
            // The undo manager is looked up through the camera. The edit records the start and end
            // points, so undoing it puts the point back where the drag began.
            UndoManager undoManager = MapUtils.getUndoManager(camera);
            undoManager.addEdit(new UndoableLineTransform(line, pointIndex, originalPointLocation, point));
            // The release is left unhandled so that other listeners on the pick path still receive
            // it. Line handles pulse no bus events.
            aEvent.setHandled(false);
        }

        
        /**
         * Same lazy create, reuse and clear pattern as in GridHandle, here listening to the line's
         * path property.
         */
        private void registerForLineUpdates(boolean isRegister) {
            LineLocator l = (LineLocator)getLocator();
            if (isRegister) {
                if (relocateHandleListener == null) {
                    relocateHandleListener = new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            // When the line changes make sure the handle is moved to the same spot.
                            relocateHandle();
                        }
                    };
                }
                l.getNode().addPropertyChangeListener(PPath.PROPERTY_PATH, relocateHandleListener);
            } else {
                l.getNode().removePropertyChangeListener(PPath.PROPERTY_PATH, relocateHandleListener);
                relocateHandleListener = null;
            }
        }
        
        private void registerStickyListener() {
            if (viewTransformListener != null) {
                unregisterStickyListener();
            }

            viewTransformListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // The scale undoes only the camera zoom: a view scale of 2 gives 0.5.
                    setScale(1 / camera.getViewScale());
                }
            };
            camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
            setScale(1 / camera.getViewScale());
        }
        
        private void unregisterStickyListener() {
            if (camera != null) {
                camera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
            }

            viewTransformListener = null;
        }
         
        /**
         * A circle of diameter 20 whose bounding box starts at the origin. The field is public and
         * not final, so any code can replace it.
         */
        public static Shape DEFAULT_LINE_HANDLE_SHAPE = new Ellipse2D.Float(0, 0, 20, 20);
    }
    

    /**
     * Places a handle on one polygon point. The index is fixed at construction and the point is
     * read on each call, so the handle follows edits to that point.
     */
    public static class PolygonLocator extends PNodeLocator {
        private int pointIndex;

        public PolygonLocator(PolygonNode node, int pointIndex) {
            super(node);
            this.pointIndex = pointIndex;
        }

        public double locateX() {
            return ((PolygonNode) node).getPoint(pointIndex).getX();
        }

        public double locateY() {
            return ((PolygonNode) node).getPoint(pointIndex).getY();
        }

        public int getPointIndex() {
            return pointIndex;
        }
    }
    
    public static class PolygonHandle extends PHandle {

        private transient PCamera camera;

        /** Listens for view transform and updates scale. */
        private transient PropertyChangeListener viewTransformListener;

        private boolean locked;

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public static void addStickyHandlesTo(PolygonNode polygon, PCamera camera, boolean locked) {
            // Unlike LineHandle, this re-reads the point count on every pass of the loop.
            for (int idx = 0; idx < polygon.getPointCount(); ++idx) {
                PolygonLocator locator = new PolygonLocator(polygon, idx);
                PolygonHandle handle = new PolygonHandle(locator, camera, locked);
                polygon.addChild(handle);
                handle.registerStickyListener();
            }
        }

        /**
         * Collects the PolygonHandle children before removing them, taking each camera listener
         * off first.
         */
        public static void removeHandlesFrom(PolygonNode polygon) {
            List<PNode> handles = Lists.newArrayList();
            
            for (Iterator<?> i = polygon.getChildrenIterator(); i.hasNext();) {
                PNode each = (PNode) i.next();
                if (each instanceof PolygonHandle) {
                    handles.add(each);
                    ((PolygonHandle) each).unregisterStickyListener();
                }
            }

            polygon.removeChildren(handles);
        }
        
        public PolygonHandle(PLocator aLocator, PCamera camera, boolean locked) {
            super(aLocator);
            this.camera = camera;
            this.locked = locked;
        }

        private transient PropertyChangeListener relocateHandleListener;

        public void setParent(final PNode newParent) {
            super.setParent(newParent);
            registerForLineUpdates(newParent != null);
        }
        
        /**
         * The polygon point at drag start, kept for the undo edit that endHandleDrag creates. It
         * is transient.
         */
        private transient Point2D originalPointLocation;
        @Override
        public void startHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
            if (locked) {
                return;
            }

            PolygonLocator l = (PolygonLocator) getLocator();
            l.getNode().startResizeBounds();
            originalPointLocation = new Point2D.Double(l.locateX(), l.locateY());
            PolygonNode polygon = (PolygonNode) l.getNode();
            // The stored start point comes from polygon.getPoint, the same call endHandleDrag uses
            // to read the final point.
            originalPointLocation = polygon.getPoint(l.getPointIndex());
        }

        @Override
        public void dragHandle(PDimension aLocalDimension, PInputEvent aEvent) {
            if (locked) {
                return;
            }

            PolygonLocator locator = (PolygonLocator) getLocator();
            PolygonNode polygon = (PolygonNode) locator.getNode();
            
            PNode parent = getParent();
            if ((parent != polygon) && parent instanceof PCamera) {
                // the camera will take care of the global to local transforms
                ((PCamera) parent).localToView(aLocalDimension);
            }
            localToGlobal(aLocalDimension);
            polygon.globalToLocal(aLocalDimension);

            double dx = aLocalDimension.getWidth();
            double dy = aLocalDimension.getHeight();

            int pointIndex = locator.getPointIndex();
            
            // Add the new offsets to the old point
            Point2D point = polygon.getPoint(pointIndex);
            // A new Point2D is passed to setPoint, built from the current point plus this step's
            // delta; with several steps the delta accumulates.
            polygon.setPoint(pointIndex, new Point2D.Double(point.getX()+dx, point.getY()+dy));
        }

        @Override
        public void endHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
            if (locked) {
                return;
            }

            PolygonLocator l = (PolygonLocator) getLocator();
            l.getNode().endResizeBounds();
            
            PolygonNode polygon = (PolygonNode) l.getNode();
            int pointIndex = l.getPointIndex();
            Point2D point = polygon.getPoint(pointIndex);
            UndoManager undoManager = MapUtils.getUndoManager(camera);
            // The edit records the start and end points, so undoing it puts the point back where
            // the drag began; the release is then left unhandled for other listeners.
            undoManager.addEdit(new UndoablePolygonTransform(polygon, pointIndex, originalPointLocation, point));
            aEvent.setHandled(false);
        }

        
        private void registerForLineUpdates(boolean isRegister) {
            PNodeLocator l = (PNodeLocator)getLocator();
            if (isRegister) {
                if (relocateHandleListener == null) {
                    relocateHandleListener = new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            // When the polygon changes make sure the handle is moved to the same spot.
                            relocateHandle();
                        }
                    };
                }
                // When the polygon's path property changes, each handle moves back onto its own
                // point.
                l.getNode().addPropertyChangeListener(PPath.PROPERTY_PATH, relocateHandleListener);
            } else {
                l.getNode().removePropertyChangeListener(PPath.PROPERTY_PATH, relocateHandleListener);
                relocateHandleListener = null;
            }
        }
        
        private void registerStickyListener() {
            if (viewTransformListener != null) {
                unregisterStickyListener();
            }

            viewTransformListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // The scale undoes only the camera zoom: a view scale of 4 gives 0.25.
                    setScale(1 / camera.getViewScale());
                }
            };
            camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
            setScale(1 / camera.getViewScale());
        }
        
        private void unregisterStickyListener() {
            if (camera != null) {
                camera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
            }

            viewTransformListener = null;
        }
    }
 

}
