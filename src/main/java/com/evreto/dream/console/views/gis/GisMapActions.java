/*
 * Two action listeners edit the vertex list of a GIS plot polygon: one inserts a vertex on the
 * segment nearest a clicked position, the other deletes the vertex under a handle. Both follow the
 * same order: remove the plot's vertex handles, change the points, attach fresh sticky handles,
 * then pass the plot's location to the geo manager.
 */
package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.evreto.dream.console.views.map.MapBoundsHandles;
import com.evreto.dream.console.views.map.MapUtils;

import edu.umd.cs.piccolo.PCamera;

import java.awt.BasicStroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.List;

public class GisMapActions
{
	public static class PlotBendAction
	implements ActionListener
	{
		private GisPlotNode polygon;
		private Point2D bendPoint;
		private PCamera camera;
		private MapLayer mapLayer;
		
		public PlotBendAction(GisPlotNode polygon, Point2D posistion, PCamera camera)
		{
			this.polygon = polygon;
			// The click position is converted into the polygon's local coordinates once, at
			// construction, so the segment test in actionPerformed works in the polygon's own
			// space.
			this.bendPoint = polygon.globalToLocal(posistion);
			this.camera = camera;
			this.mapLayer = (MapLayer)camera.getLayer(GeoUtils.MAP_LAYER_GIS);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			double bendX = this.bendPoint.getX();
			double bendY = this.bendPoint.getY();
			// Only consecutive pairs in list order are tested; the first segment within tolerance
			// gets the new vertex and the loop stops, so at most one point is inserted.
			List<Point2D> points = Lists.newArrayList(this.polygon.getPoints(true));
			int current = 0;
			int next = 1;
			while (next < points.size())
			{
				Point2D p1 = points.get(current);
				Point2D p2 = points.get(next);
				double defaultDistance = 10;
				if (this.polygon.getStroke() instanceof BasicStroke)
					defaultDistance = Math.max(defaultDistance, ((BasicStroke)this.polygon.getStroke()).getLineWidth());
				// The tolerance is at least 10 or the stroke width in screen pixels, divided by
				// the view scale to get local units: width 4 at scale 2 gives max(10, 4) / 2 = 5.
				defaultDistance = defaultDistance / camera.getViewScale();
				if (MapUtils.isPointInLineSegment(bendX, bendY, p1.getX(), p1.getY(), p2.getX(), p2.getY(), defaultDistance))
				{
					GisMapHandlers.PlotHandle.removeHandlesFrom(this.polygon);
					Point2D closest = MapUtils.getClosestPointOnLine(bendX, bendY, p1.getX(), p1.getY(), p2.getX(), p2.getY());
					// Falls back to the raw click point when no closest point on the segment is
					// returned.
					Point2D p = closest != null ? new Point2D.Double(closest.getX(), closest.getY()) : new Point2D.Double(bendX, bendY);
					// Inserting at index next puts the vertex between p1 and p2; handles were
					// removed first because each one keeps a fixed point index that this insertion
					// shifts.
					this.polygon.addPoint(next, p, this.mapLayer.pixelToGeo(p));
					GisMapHandlers.PlotHandle.addStickyHandlesTo(this.polygon, this.camera, false);
					GeoUtils.getGeoManager(camera).move(this.polygon.getLocation());
					break;
				}
				else
				{
					current++;
					next++;
				}
			}
		}
	}
	
	public static class RemoveSegmentAction
	implements ActionListener
	{
		private PCamera camera;
		private GisMapHandlers.PlotHandle handle;
		
		public RemoveSegmentAction(GisMapHandlers.PlotHandle handle, Point2D posistion, PCamera camera)
		{
			this.camera = camera;
			this.handle = handle;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			MapBoundsHandles.PolygonLocator locator = (MapBoundsHandles.PolygonLocator)handle.getLocator();
			GisPlotNode polygon = (GisPlotNode)handle.getParent();
			int pointIndex = locator.getPointIndex();
			// The first and last points are never removed, so in a three-point plot only the
			// middle vertex can be deleted.
			if ((pointIndex == 0) || (pointIndex == polygon.getPointCount()-1))
				return;
			if (pointIndex != -1)
			{
				GisMapHandlers.PlotHandle.removeHandlesFrom(polygon);
				polygon.removePoint(pointIndex);
				GisMapHandlers.PlotHandle.addStickyHandlesTo(polygon, this.camera, false);
				GeoUtils.getGeoManager(camera).move(polygon.getLocation());
			}
		}
	}
}
