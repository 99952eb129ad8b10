/*
 * Piccolo input handlers for the GIS map view. PanHandler pans only when a press lands on an empty
 * camera or layer. SelectionHandler decorates, drags, nudges and deletes selected GIS nodes and
 * writes their new geo positions to the geo manager. PlotDrawHandler collects clicked vertices
 * into a preview polygon and submits it as a new plot. PlotHandle and PlotLocator put a draggable,
 * constant-size handle on each plot vertex. Pixel-to-geo conversions all go through the camera's
 * GIS map layer.
 */
package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.dream.console.views.map.MapBoundsHandles;
import com.evreto.dream.console.views.map.MapConsts;
import com.evreto.dream.console.views.map.MapHandlers;
import com.evreto.dream.console.views.map.MapUtils;
import com.evreto.dream.console.views.map.SelectionEventHandler;
import com.evreto.server.core.data.ObjectLocation;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PPanEventHandler;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PDimension;
import edu.umd.cs.piccolox.handles.PHandle;
import edu.umd.cs.piccolox.util.PLocator;
import edu.umd.cs.piccolox.util.PNodeLocator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.jxmapviewer.viewer.GeoPosition;

public class GisMapHandlers
{
	public static interface EventFilter
	{
		/**
		 * Extra gate checked before SelectionHandler's own acceptance test; returning false keeps
		 * the event from that handler.
		 */
		boolean acceptsEvent(PInputEvent event, int type);
	}
	
	//----------------------------------------------------------------------
	
	public static class PanHandler
	extends PPanEventHandler
	{
		@Override
		public boolean acceptsEvent(PInputEvent event, int type)
		{
			// Key events are always accepted; mouse events only when the picked node is the camera
			// or a layer and Shift is up, which leaves drags on map objects and Shift-drags to
			// other handlers.
			if (event.isKeyEvent())
				return true;
			if (event.isFocusEvent())
				return super.acceptsEvent(event, type);
			PNode node = event.getPath().getPickedNode();
			if (!(node instanceof PCamera) && !(node instanceof PLayer))
				return false;
			return super.acceptsEvent(event, type) && !event.isShiftDown();
		}
		
		@Override
		protected void startDrag(PInputEvent event)
		{
			super.startDrag(event);
			// The drag cursor is pushed here and popped in endDrag, keeping the cursor stack
			// balanced.
			event.pushCursor(MapConsts.dragCursor);
		}
		
		@Override
		protected void endDrag(PInputEvent event)
		{
			super.endDrag(event);
			event.popCursor();
		}
		
		//----------------------------------------------------------------------
		
		@Override
		public void keyPressed(PInputEvent e)
		{
			// Keys already consumed by another handler are ignored.
			if (e.isHandled())
				return;
			
			super.keyPressed(e);
			
			// Ctrl+W with a canvas source fits the camera to the whole content.
			if (e.getKeyCode() == KeyEvent.VK_W && e.isControlDown())
			{
				if (e.getSourceSwingEvent().getSource() instanceof PCanvas)
				{
					PCanvas canvas = (PCanvas)e.getSourceSwingEvent().getSource();
					PCamera camera = canvas.getCamera();
					MapUtils.cameraFitAll(camera, true, true);
				}
			}
		}
	}
	
	//----------------------------------------------------------------------
	
	public static class SelectionHandler
	extends SelectionEventHandler
	{
		/**
		 * Receives the oid of each GisNode as it becomes decorated.
		 */
		private SelectionCallback callback;
		private EventFilter eventFilter;
		private PCamera camera;
		/**
		 * When true, the selection cannot be dragged, nudged or deleted, and plot handles are
		 * created locked.
		 */
		private boolean locked;
		/**
		 * Canvas positions at drag start and end; their difference separates a real move from a
		 * click.
		 */
		private Point2D startDragPosition, stopDragPosition;

		public SelectionHandler(PNode marqueeParent, List selectableParents, PCamera camera, SelectionCallback callback, EventFilter eventFilter)
		{
			super(marqueeParent, selectableParents);
			this.camera = camera;
			this.callback = callback;
			this.eventFilter = eventFilter;
			AnnotationProcessor.process(this);
		}
		
		@Override
		public boolean acceptsEvent(PInputEvent event, int type)
		{
			if ((this.eventFilter != null) && !this.eventFilter.acceptsEvent(event, type))
					return false;
			return super.acceptsEvent(event, type);
		}
		
		public boolean isLocked()
		{
			return locked;
		}
		
		public void setLocked(boolean locked)
		{
			// Deselecting and reselecting rebuilds every decoration, so plot handles pick up the
			// new lock state, which they only take at creation.
			this.locked = locked;
			Collection<?> selection = this.getSelection();
			this.unselectAll();
			this.select(selection);
		}
		
		@Override
		public void decorateSelectedNode(PNode node)
		{
			// GisNode gets bounds handles and is reported to the callback; GisPlotNode gets one
			// handle per vertex.
			if (node instanceof GisNode)
			{
				MapBoundsHandles.MapBoundsHandle.addStickyBoundsHandlesTo(node, this.camera, true);
				if (this.callback != null)
					this.callback.selected(((GisNode)node).getOid());
			}
			else if (node instanceof GisPlotNode)
				PlotHandle.addStickyHandlesTo((GisPlotNode)node, this.camera, this.locked);
		}
		
		@Override
		public void undecorateSelectedNode(PNode node)
		{
			if (node instanceof GisNode)
				MapBoundsHandles.MapBoundsHandle.removeBoundsHandlesFrom(node);
			else if (node instanceof GisPlotNode)
				PlotHandle.removeHandlesFrom((GisPlotNode)node);
		}
		
		@Override
		protected void dragStandardSelection(PInputEvent e)
		{
			// Dragging is refused while the handler is locked or any selected object is read-only.
			if (this.locked || this.hasLockedObjects())
				return;
			super.dragStandardSelection(e);
		}
		
		@Override
		protected void startDrag(PInputEvent e)
		{
			super.startDrag(e);
			this.startDragPosition = e.getCanvasPosition();
			this.stopDragPosition = null;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void endDrag(PInputEvent event)
		{
			// A marquee drag only selects, so it writes no positions below.
			boolean isMarqueeSelection = isMarqueeSelection(event);
			super.endDrag(event);
			this.stopDragPosition = event.getCanvasPosition();
			if (this.locked || this.hasLockedObjects())
				return;
			PDimension delta = new PDimension(this.stopDragPosition.getX() - this.startDragPosition.getX(), this.stopDragPosition.getY() - this.startDragPosition.getY());
			// A drag with zero movement changes nothing.
			if ((delta.getHeight() != 0) || (delta.getWidth() != 0))
				if (!isMarqueeSelection)
				{
					List<PNode> nodes = Lists.newArrayList();
					Iterator selectionEn = getSelection().iterator();
					MapLayer mapLayer = (MapLayer)this.camera.getLayer(GeoUtils.MAP_LAYER_GIS);
					while (selectionEn.hasNext())
					{
						PNode node = (PNode)selectionEn.next();
						if (node instanceof GisNode)
						{
							GisNode gisNode = (GisNode)node;
							nodes.add(gisNode);
							Point2D pinOffset = gisNode.getTipOffset();
							Point2D p = gisNode.getOffset();
							// Subtracting the tip offset gives the pixel the pin tip points at:
							// offset (100, 200) with tip (8, 16) converts (92, 184) to a geo
							// position.
							p.setLocation(p.getX()-pinOffset.getX(), p.getY()-pinOffset.getY());
							GeoPosition gp = mapLayer.pixelToGeo(p);
							gisNode.setGeoPosition(Lists.newArrayList(gp));
							GeoUtils.getGeoManager(this.camera).move(gisNode.getLocation());
						}
						else if (node instanceof GisPlotNode)
						{
							GisPlotNode plot = (GisPlotNode)node;
							List<Point2D> points = plot.getPoints(false);
							Point2D offset = node.getOffset();
							List<GeoPosition> gps = Lists.newArrayList();
							for (Point2D p: points)
							{
								// Each point is shifted by the node offset the drag accumulated
								// before converting it to a geo position.
								p.setLocation(p.getX()+offset.getX(), p.getY()+offset.getY());
								gps.add(mapLayer.pixelToGeo(p));
							}
							plot.updateOffset(points);
							plot.setGeoPosition(gps);
							// The offset is cleared once the points include it, so the move is not
							// drawn twice.
							plot.setOffset(0, 0);
							GeoUtils.getGeoManager(this.camera).move(plot.getLocation());
						}
					}
				}
		}
		
		//----------------------------------------------------------------------
		
		@Override
		public void keyPressed(PInputEvent e)
		{
			// Arrow keys, including keypad arrows, nudge each selected node by one unit; any other
			// key only reaches the Ctrl+W and Delete checks.
			double translateX = 0, translateY = 0;
			boolean shouldTranslate = true;
			switch (e.getKeyCode())
			{
			case KeyEvent.VK_UP:
			case KeyEvent.VK_KP_UP:
				translateY = -1;
				break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_KP_DOWN:
				translateY = 1;
				break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_KP_LEFT:
				translateX = -1;
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_KP_RIGHT:
				translateX = 1;
				break;
			default:
				shouldTranslate = false;
			}
			
			if (shouldTranslate && !this.locked && !this.hasLockedObjects())
			{
				Iterator selectionEn = getSelection().iterator();
				while (selectionEn.hasNext())
				{
					PNode node = (PNode)selectionEn.next();
					node.translate(translateX, translateY);
				}
			}
			
			if ((e.getKeyCode() == KeyEvent.VK_W) && e.isControlDown())
			{
				// In this handler Ctrl+W centres on the current target rather than fitting
				// everything.
				if ((e.getSourceSwingEvent().getSource() instanceof PCanvas))
					GeoUtils.centerOnTarget(this.camera, true);
			}
			else if (((e.getKeyCode() == KeyEvent.VK_DELETE) && this.isDeleteKeyActive()))
				this.deleteSelection();
		}
		
		//----------------------------------------------------------------------
		
		public void deleteSelection()
		{
			// Deletion is all or nothing: a single read-only object in the selection blocks it.
			if (this.locked || this.hasLockedObjects())
				return;
			if (getSelection().isEmpty())
				return;
			Iterator<?> selectionEn = getSelection().iterator();
			List<ObjectLocation> locations = Lists.newArrayList();
			while (selectionEn.hasNext())
			{
				PNode node = (PNode)selectionEn.next();
				// Only GisObject nodes contribute a location, but every selected node is
				// undecorated and removed from the scene.
				if (node instanceof GisObject)
					locations.add(((GisObject)node).getLocation());
				this.undecorateSelectedNode(node);
				node.removeFromParent();
			}
			// All locations go to the geo manager in one delete call.
			GeoUtils.getGeoManager(this.camera).delete(locations);
			this.unselectAll();
		}
		
		//----------------------------------------------------------------------
		
		private boolean hasLockedObjects()
		{
			Iterator selectionEn = getSelection().iterator();
			while (selectionEn.hasNext())
			{
				PNode node = (PNode)selectionEn.next();
				// True as soon as one selected GisObject is read-only; an empty selection gives
				// false.
				if ((node instanceof GisObject) && ((GisObject)node).isReadonly())
					return true;
			}
			return false;
		}
	}
	
	//----------------------------------------------------------------------
	
	public static class GisToolTipHandler
	extends MapHandlers.ToolTipHandler
	{
		public GisToolTipHandler(PCamera camera)
		{
			super(camera);
		}
		
		@Override
		public void mouseEntered(PInputEvent event)
		{
			// Tooltips come from the node under the pointer and are shown through the superclass.
			PNode n = event.getPickedNode();
			List<Tooltip> tooltips = Tooltips.getTooltips(n);
			showToolTip(event, tooltips);
		}
	}
	
	//----------------------------------------------------------------------
	
	public static class PlotDrawHandler
	extends PBasicInputEventHandler
	{
		private boolean active = false;
		/**
		 * Translucent preview polygon through the collected vertices.
		 */
		private PPath path = new PPath();
		/**
		 * Dot markers, one per vertex, removed from the layer in stop.
		 */
		private List<PPath> paths = Lists.newArrayList();
		/**
		 * Vertices in camera view coordinates, in click order.
		 */
		private List<Point2D> points = Lists.newArrayList();
		private PCamera camera;
		private GisLayer layer;
		public static float DOT_RADIUS = 4;
		
		public PlotDrawHandler(PCamera camera, GisLayer layer)
		{
			this.camera = camera;
			this.layer = layer;
		}
		
		@Override
		public boolean acceptsEvent(PInputEvent event, int type)
		{
			// An inactive handler ignores every event; activate turns it on and stop turns it off.
			if (!this.active)
				return false;
			return super.acceptsEvent(event, type);
		}
		
		public boolean isActive()
		{
			return this.active;
		}
		
		public void activate(Point2D canvasPosition)
		{
			this.active = true;
			this.paths.clear();
			this.points.clear();
			// The activating canvas position becomes the first vertex, in view coordinates.
			Point2D p = this.camera.localToView(canvasPosition);
			this.path.setTransparency(0.4F);
			this.path.reset();
			Color bg = Color.LIGHT_GRAY;
			Color fg = Color.GRAY;
			float startX = 0;
			float startY = 0;
			float spaceBetweenLines = 5;
			// The gradient repeats every 5 units diagonally with stops 0, 0.1 and 0.1001, so the
			// first tenth of each cycle is gray and then switches sharply to light gray, drawing
			// thin hatch lines.
			this.path.setPaint(new LinearGradientPaint(startX, startY,
					startX + spaceBetweenLines, startY + spaceBetweenLines,
					new float[] { 0.0f, 0.1f, 0.1001f },
					new Color[] { fg, fg, bg },
					MultipleGradientPaint.CycleMethod.REPEAT));
			this.path.setStrokePaint(Color.DARK_GRAY);
			this.path.setStroke(new BasicStroke(2));
			this.layer.addChild(this.path);
			this.addDot(p);
		}
		
		public void stop()
		{
			this.active = false;
			this.layer.removeChild(this.path);
			this.layer.removeChildren(this.paths);
			// With fewer than three vertices the drawing is discarded; the preview and dots are
			// removed either way.
			if (this.points.size() < 3)
				return;
			List<GeoPosition> gps = Lists.newArrayList();
			MapLayer mapLayer = (MapLayer)this.camera.getLayer(GeoUtils.MAP_LAYER_GIS);
			for (Point2D p: this.points)
				gps.add(mapLayer.pixelToGeo(p));
			// The plot node is created and added to the geo manager only when the add command
			// completes, using the location it returns.
			new GisCommands.AddPlotCommand(Context.getCurrentTarget(), gps, new GisCommands.CommandCallback<ObjectLocation>()
			{
				@Override
				public void complete(ObjectLocation result)
				{
					GisPlotNode plot = new GisPlotNode(result, points, gps);
					GeoUtils.getGeoManager(camera).add(plot.getLocation());
				}
				
				@Override
				public void failed(Throwable error)
				{
				}
			}).execute();
		}
		
		@Override
		public void mouseMoved(PInputEvent event)
		{
			// The pointer is appended, the preview is redrawn and the pointer removed again, so
			// the preview stretches to the cursor without recording a vertex.
			Point2D p = camera.localToView(event.getCanvasPosition());
			this.points.add(p);
			this.updatePath();
			this.points.remove(this.points.size()-1);	// Remove the last mouse pointer
		}
		
		private PPath addDot(Point2D p)
		{
			PPath dot = PPath.createEllipse((float)p.getX() - DOT_RADIUS, (float)p.getY() - DOT_RADIUS, DOT_RADIUS * 2, DOT_RADIUS * 2);
			dot.setPaint(Color.DARK_GRAY);
			this.layer.addChild(dot);
			this.paths.add(dot);
			this.points.add(p);
			this.updatePath();
			return dot;
		}
		
		private void updatePath()
		{
			this.path.setPathToPolyline(this.points.toArray(new Point2D[0]));
			// Closing the path makes the preview show the polygon with its closing edge.
			this.path.closePath();	
		}
		
		@Override
		public void mouseClicked(PInputEvent event)
		{
			// A right click finishes the drawing; any other click adds a vertex.
			if (event.isRightMouseButton())
				this.stop();
			else
			{
				Point2D cameraViewPoint = event.getCamera().localToView(event.getCanvasPosition());
				this.addDot(cameraViewPoint);
			}
		}
	}
	
	//----------------------------------------------------------------------
	
	public static class PlotLocator extends PNodeLocator
	{
		/**
		 * The index is fixed while the coordinates are read fresh on each call, so the handle
		 * follows its vertex but targets a different vertex after points are inserted or removed
		 * before it.
		 */
		private int pointIndex;
		
		public PlotLocator(GisPlotNode node, int pointIndex)
		{
			super(node);
			this.pointIndex = pointIndex;
		}
		
		@Override
		public double locateX()
		{
			return ((GisPlotNode)node).getPoint(this.pointIndex).getX();
		}
		
		@Override
		public double locateY()
		{
			return ((GisPlotNode)node).getPoint(this.pointIndex).getY();
		}
		
		public int getPointIndex()
		{
			return this.pointIndex;
		}
	}
	
	//----------------------------------------------------------------------
	
	public static class PlotHandle
	extends PHandle
	{
		private transient PCamera camera;
		private transient MapLayer mapLayer;
		private transient PropertyChangeListener viewTransformListener;
		private boolean locked;
		private transient PropertyChangeListener relocateHandleListener;
		private transient Point2D originalPointLocation;
		
		public static void addStickyHandlesTo(GisPlotNode polygon, PCamera camera, boolean locked)
		{
			// One handle per vertex; the sticky listener is registered after the handle is added
			// to the polygon.
			for (int idx = 0; idx < polygon.getPointCount(); idx++)
			{
				PlotLocator locator = new PlotLocator(polygon, idx);
				PlotHandle handle = new PlotHandle(locator, camera, locked);
				polygon.addChild(handle);
				handle.registerStickyListener();
			}
		}
		
		public static void removeHandlesFrom(GisPlotNode polygon)
		{
			List<PNode> handles = Lists.newArrayList();
			Iterator<?> i = polygon.getChildrenIterator();
			// Handles are collected first and removed afterwards, so the children are not changed
			// during the iteration.
			while (i.hasNext())
			{
				PNode each = (PNode)i.next();
				if (each instanceof PlotHandle)
				{
					handles.add(each);
					((PlotHandle)each).unregisterStickyListener();
				}
			}
			polygon.removeChildren(handles);
		}
		
		public boolean isLocked()
		{
			return this.locked;
		}
		
		public void setLocked(boolean locked)
		{
			this.locked = locked;
		}
		
		public PlotHandle(PLocator aLocator, PCamera camera, boolean locked)
		{
			super(aLocator);
			this.camera = camera;
			this.locked = locked;
			this.mapLayer = (MapLayer)camera.getLayer(GeoUtils.MAP_LAYER_GIS);
		}
		
		@Override
		public void setParent(PNode newParent)
		{
			super.setParent(newParent);
			// Adding the handle to a parent starts listening for path changes; removing it stops.
			registerForLineUpdates(newParent != null);
		}
		
		@Override
		public void startHandleDrag(Point2D aLocalPoint, PInputEvent aEvent)
		{
			// A locked handle ignores the whole drag sequence.
			if (this.locked)
				return;
			PlotLocator l = (PlotLocator)getLocator();
			l.getNode().startResizeBounds();
			this.originalPointLocation = new Point2D.Double(l.locateX(), l.locateY());
			GisPlotNode polygon = (GisPlotNode)l.getNode();
			this.originalPointLocation = polygon.getPoint(l.getPointIndex());
		}

		@Override
		public void dragHandle(PDimension aLocalDimension, PInputEvent aEvent)
		{
			if (this.locked)
				return;
			PlotLocator locator = (PlotLocator)getLocator();
			GisPlotNode polygon = (GisPlotNode)locator.getNode();
			PNode parent = this.getParent();
			// The drag delta is converted from camera to view when the handle sits on a camera,
			// then to global and into the polygon's local space, so dx and dy match its point
			// coordinates.
			if ((parent != polygon) && (parent instanceof PCamera))
				((PCamera)parent).localToView(aLocalDimension);
			localToGlobal(aLocalDimension);
			polygon.globalToLocal(aLocalDimension);
			double dx = aLocalDimension.getWidth();
			double dy = aLocalDimension.getHeight();
			int pointIndex = locator.getPointIndex();
			Point2D point = polygon.getPoint(pointIndex);
			Point2D p = new Point2D.Double(point.getX()+dx, point.getY()+dy);
			// Each drag event moves the vertex by the delta and updates its geo position.
			polygon.setPoint(pointIndex, p, this.mapLayer.pixelToGeo(p));
		}
		
		@Override
		public void endHandleDrag(Point2D aLocalPoint, PInputEvent aEvent)
		{
			if (this.locked)
				return;
			PlotLocator l = (PlotLocator)getLocator();
			l.getNode().endResizeBounds();
			GisPlotNode polygon = (GisPlotNode)l.getNode();
			int pointIndex = l.getPointIndex();
			Point2D p = polygon.getPoint(pointIndex);
			List<GeoPosition> gps = polygon.getGeoPosition();
			// The stored geo list is updated at this vertex and saved, then the geo manager is
			// told of the move once, at drag end.
			gps.set(pointIndex, this.mapLayer.pixelToGeo(p));
			polygon.setGeoPosition(gps);
			GeoUtils.getGeoManager(this.camera).move(polygon.getLocation());
			aEvent.setHandled(false);	// Allow click event
		}
		
		private void registerForLineUpdates(boolean isRegister)
		{
			PNodeLocator l = (PNodeLocator)getLocator();
			if (isRegister)
			{
				if (relocateHandleListener == null)
					relocateHandleListener = new PropertyChangeListener()
					{
						@Override
						public void propertyChange(PropertyChangeEvent evt)
						{
							relocateHandle();
						}
					};
				// Any path change on the plot relocates this handle.
				l.getNode().addPropertyChangeListener(PPath.PROPERTY_PATH, relocateHandleListener);
			}
			else
			{
				l.getNode().removePropertyChangeListener(PPath.PROPERTY_PATH,relocateHandleListener);
				relocateHandleListener = null;
			}
		}
		
		private void registerStickyListener()
		{
			// An existing listener is removed first so the camera never holds two for the same
			// handle.
			if (viewTransformListener != null)
				unregisterStickyListener();
			viewTransformListener = new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					// Scaling by the inverse of the view scale keeps the handle the same size on
					// screen: at view scale 2 the handle is scaled to 0.5.
					setScale(1 / PlotHandle.this.camera.getViewScale());
				}
			};
			camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewTransformListener);
			setScale(1 / camera.getViewScale());
		}
		
		private void unregisterStickyListener()
		{
			// Without a camera there is nothing to detach; the listener reference is cleared
			// regardless.
			if (camera != null)
				camera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM,viewTransformListener);
			viewTransformListener = null;
		}
		
		public Point2D getOriginalPointLocation()
		{
			return this.originalPointLocation;
		}
	}
	
	//----------------------------------------------------------------------
}
