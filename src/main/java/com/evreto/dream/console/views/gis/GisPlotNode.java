package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.models.PolygonStates;
import com.evreto.dream.console.views.map.StateAnimationMap;
import com.evreto.dream.console.views.map.StateAnimationType;
import com.evreto.dream.console.views.map.StateAnimationVO;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.data.ObjectLocation;

import edu.umd.cs.piccolo.nodes.PPath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.List;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * A plot on the GIS map: a closed polygon over its pixel points, one per geo position, filled in
 * the colour of the state of the objects the plot holds.
 */
public class GisPlotNode extends PPath implements GisObject {
	private ObjectLocation location;
	private List<Point2D> points;
	private List<GeoPosition> positions;

	public GisPlotNode(ObjectLocation location, List<Point2D> points, List<GeoPosition> positions) {
		this.location = location;
		this.positions = Lists.newArrayList(positions);
		setStroke(new BasicStroke(2));
		setStrokePaint(Color.DARK_GRAY);
		updateOffset(points);
	}

	@Override
	public ID getOid() {
		return location.getOid();
	}

	@Override
	public ObjectLocation getLocation() {
		return location;
	}

	public int getPointCount() {
		return points.size();
	}

	/**
	 * A copy of the point.
	 */
	public Point2D getPoint(int index) {
		return (Point2D) points.get(index).clone();
	}

	/**
	 * Copies of the points; closed adds the first point again at the end, so that every side is
	 * a pair of neighbours.
	 */
	public List<Point2D> getPoints(boolean closed) {
		List<Point2D> list = Lists.newArrayList();
		for (Point2D p : points) {
			list.add((Point2D) p.clone());
		}
		if (closed && !list.isEmpty()) {
			list.add((Point2D) points.get(0).clone());
		}
		return list;
	}

	public void setPoint(int index, Point2D point, GeoPosition position) {
		points.set(index, point);
		positions.set(index, position);
		updatePath();
	}

	public void addPoint(int index, Point2D point, GeoPosition position) {
		points.add(index, point);
		positions.add(index, position);
		updatePath();
		writeLocation();
	}

	public void removePoint(int index) {
		points.remove(index);
		positions.remove(index);
		updatePath();
		writeLocation();
	}

	@Override
	public List<GeoPosition> getGeoPosition() {
		return Lists.newArrayList(positions);
	}

	@Override
	public void setGeoPosition(List<GeoPosition> positions) {
		this.positions = Lists.newArrayList(positions);
		writeLocation();
	}

	@Override
	public void updateOffset(List<Point2D> points) {
		this.points = Lists.newArrayList(points);
		updatePath();
	}

	@Override
	public boolean isReadonly() {
		return false;
	}

	/**
	 * The state of the plot's objects, as the map's polygon projection sees them.
	 */
	public GenericState getGenericState() {
		PolygonStates.Projection projection = getRoot() != null ? GeoUtils.getPolygonProjection(this) : null;
		return PolygonStates.getState(location.getIDsProperty("objects"),
				projection != null ? projection : PolygonStates.Projection.IRRIGATION);
	}

	@Override
	public void refresh() {
		StateAnimationVO animation = StateAnimationMap.getInstance().getStateAnimation(ObjectType.POLYGON, getGenericState());
		if (animation == null || animation.getType() == StateAnimationType.NONE) {
			setPaint(null);
		} else {
			Color c = animation.getColor1();
			// Translucent, so the map stays visible under the plot.
			setPaint(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
		}
	}

	private void updatePath() {
		setPathToPolyline(points.toArray(new Point2D[points.size()]));
		closePath();
	}

	private void writeLocation() {
		location.getCoordinates().clear();
		for (GeoPosition gp : positions) {
			location.addPoint(gp.getLongitude(), gp.getLatitude());
		}
	}
}
