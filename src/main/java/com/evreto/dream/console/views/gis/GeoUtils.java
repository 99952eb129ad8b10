/*
 * Static helpers for the Piccolo map scene. They keep shared per-scene state (the GeoManager, an
 * animation flag, a polygon projection) as attributes on the root node, so every node of the same
 * scene graph reads the same values. They also convert between ObjectLocation and GeoPosition,
 * find GisObject nodes by id, center a camera on a position or on the current target's device, and
 * run a fade-in highlight.
 */
package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.PolygonStates;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.data.ObjectLocation;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.PRoot;
import edu.umd.cs.piccolo.activities.PInterpolatingActivity;
import edu.umd.cs.piccolo.util.PNodeFilter;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

import org.jxmapviewer.viewer.GeoPosition;

@SuppressWarnings("deprecation")
public class GeoUtils {

	public static final String MAP_GEO_MGT = "GeoManager";
	public static final String MAP_GEO_ANIMATE = "animate";
	public static final String MAP_GEO_POLYGON_PROJ = "polygonProj";

	public static final int MAP_LAYER_GIS = 0;
	public static final int MAP_LAYER_NODES = 1;
	
	public static final int DEFAULT_ZOOM = 2;
	
	/**
	 * Fallback position returned by location2position when no location is given.
	 */
	public static final GeoPosition HOME = new GeoPosition(32.8773721, 35.0959113);
	
	public static String location2Name(ObjectLocation l) {
		// Uses the location's name property, or the display form of its oid when that property is
		// missing.
		return l.getStringProperty("name", Helper.id2dispay(l.getOid(), true));
	}
	
	public static GeoManager getGeoManager(PNode node) {
		PRoot root = node.getRoot();
		return (GeoManager)root.getAttribute(MAP_GEO_MGT);
	}
	
	public static void setGeoManager(PNode node, GeoManager geoManager) {
		node.getRoot().addAttribute(MAP_GEO_MGT, geoManager);
	}

	/**
	 * setAnimating must have run on the same root first; an absent attribute is null and cannot be
	 * unboxed to boolean.
	 */
	public static boolean isAnimating(PNode node) {
		PRoot root = node.getRoot();
		return (Boolean)root.getAttribute(MAP_GEO_ANIMATE);
	}
	
	public static void setAnimating(PNode node, boolean animate) {
		node.getRoot().addAttribute(MAP_GEO_ANIMATE, animate);
	}
	
	public static PolygonStates.Projection getPolygonProjection(PNode node) {
		PRoot root = node.getRoot();
		return (PolygonStates.Projection)root.getAttribute(MAP_GEO_POLYGON_PROJ);
	}
	
	public static void setPolygonProjection(PNode node, PolygonStates.Projection projection) {
		node.getRoot().addAttribute(MAP_GEO_POLYGON_PROJ, projection);
	}
	
	/**
	 * Walks the whole subtree below parent, parent included, and keeps only GisObject nodes; a
	 * null or empty filter keeps every one, otherwise only those whose oid is listed.
	 */
	public static List<PNode> getGisNodes(PNode parent, List<ID> filter) {
		List<PNode> nodes = Lists.newArrayList();
		
		for (Iterator<?> iterator = parent.getAllNodes(new GisObjectFilter(filter), null).iterator(); iterator.hasNext();) {
			nodes.add((PNode)iterator.next());
		}
		
		return nodes;
	}
	
	public static MapLayer getMapLayer(final PCamera camera) {
        return (MapLayer)camera.getLayer(MAP_LAYER_GIS);
	}
	
	/**
	 * Reads point 0 only, so a polygon is represented by its first vertex; unlike
	 * location2position it does not accept null.
	 */
	public static GeoPosition Location2GP(ObjectLocation l) {
		return new GeoPosition(l.getLatitude(0), l.getLongitude(0));
	}
	
	public static void centerOnGeoPosition(final PCamera camera, final GeoPosition gp, final boolean resetZoom) {
		MapLayer mapLayer = GeoUtils.getMapLayer(camera);
		if (resetZoom && mapLayer.getZoom() != GeoUtils.DEFAULT_ZOOM) {
			mapLayer.setZoom(GeoUtils.DEFAULT_ZOOM);
		}
		Point2D pixel = mapLayer.getTileFactory().geoToPixel(gp, mapLayer.getZoom());
		// Shifts the view so the pixel lands in the middle: with an 800x600 view and pixel (1000,
		// 500) the offset is (-600, -200).
		camera.setViewOffset(-pixel.getX() + camera.getViewBounds().getWidth()/2, -pixel.getY() + camera.getViewBounds().getHeight()/2);
	}
	
	public static void centerOnTarget(final PCamera camera, final boolean resetZoom) {
		// Asynchronous: the camera moves only when the device locations of the current target
		// arrive; an empty result leaves it unchanged, and failures are left to the command's own
		// error handling.
		new GisCommands.GetLocationsCommand(Context.getCurrentTarget(), ObjectType.DEVICE, new GisCommands.CommandCallback<List<ObjectLocation>>() {

			public void complete(List<ObjectLocation> result) {
				if (result.isEmpty()) {
					return;
				}
				centerOnGeoPosition(camera, GeoUtils.Location2GP(result.get(0)), resetZoom);
			}
			public void failed(Throwable error) {}
		}).execute();
	}
	
	public static GeoPosition location2position(ObjectLocation location) {
		return location != null ? new GeoPosition(location.getLatitude(0), location.getLongitude(0)) : HOME;
	}

	public static ObjectLocation position2location(GeoPosition position) {
		// ObjectLocation takes longitude before latitude, the reverse of GeoPosition; the new
		// location gets a fresh ID.
		return new ObjectLocation(new ID(), position.getLongitude(), position.getLatitude());
	}

	public static final class GisObjectFilter implements PNodeFilter {
		
		private List<ID> filter;
		
		public GisObjectFilter() {
			this(Lists.<ID>newArrayList());
		}
		public GisObjectFilter(List<ID> filter) {
			this.filter = filter;
		}
        public boolean accept(PNode aNode) {
        	if (!(aNode instanceof GisObject)) {
        		return false;
        	}
        	if ((filter == null) || filter.isEmpty()) {
        		return true;
        	}
        	return filter.contains(((GisObject)aNode).getOid());
        }

        /**
         * Always descends, so GisObject nodes nested under non-matching nodes are still found.
         */
        public boolean acceptChildrenOf(PNode aNode) {
            return true;
        }
	}

	public static void highlight(PNode source) {
		// fade in over 200 ms, two loops
		PInterpolatingActivity activity = new PInterpolatingActivity(200, 0, 2, 1) {
			@Override
			public void setRelativeTargetValue(float zeroToOne) {
				source.setTransparency(zeroToOne);
			}
		};		
		// Brings the node above its siblings so the fade is not hidden behind them.
		source.moveToFront();
		source.addActivity(activity);
	}
}
