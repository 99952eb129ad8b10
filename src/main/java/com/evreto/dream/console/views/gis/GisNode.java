package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.views.map.StateAnimationMap;
import com.evreto.dream.console.views.map.StateAnimationType;
import com.evreto.dream.console.views.map.StateAnimationVO;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.data.ObjectLocation;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.activities.PColorActivity;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.nodes.PPath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * A map pin for a located object: a round head with the object's symbol, pointing down to the
 * object's position. The head takes the colour of the object's state.
 */
public class GisNode extends PNode implements GisObject {
	private static final float SIZE = MapPanel2.INNER_MARKER_SIZE + 12;
	private ObjectLocation location;
	private GeoPosition position;
	private boolean readonly;
	private PPath pin = new PPath();
	private PColorActivity activity;

	public GisNode(ObjectLocation location, GeoPosition position, Image image, boolean readonly) {
		this.location = location;
		this.position = position;
		this.readonly = readonly;

		// A circle whose lower sides run down to the tip, which lies at (SIZE/2, SIZE*1.5).
		GeneralPath shape = new GeneralPath();
		shape.append(new java.awt.geom.Arc2D.Float(0, 0, SIZE, SIZE, -30, 240, java.awt.geom.Arc2D.OPEN), false);
		shape.lineTo(SIZE / 2, SIZE * 1.5f);
		shape.closePath();
		pin.setPathTo(shape);
		pin.setPaint(Color.WHITE);
		pin.setStrokePaint(Color.DARK_GRAY);
		pin.setStroke(new BasicStroke(1.5f));
		pin.setPickable(false);
		addChild(pin);

		PImage symbol = new PImage(image);
		symbol.setBounds((SIZE - MapPanel2.INNER_MARKER_SIZE) / 2, (SIZE - MapPanel2.INNER_MARKER_SIZE) / 2,
				MapPanel2.INNER_MARKER_SIZE, MapPanel2.INNER_MARKER_SIZE);
		symbol.setPickable(false);
		addChild(symbol);
		setBounds(pin.getBounds());
	}

	@Override
	public ID getOid() {
		return location.getOid();
	}

	@Override
	public ObjectLocation getLocation() {
		return location;
	}

	/**
	 * The node offset minus this is the pixel of the tip.
	 */
	public Point2D getTipOffset() {
		return new Point2D.Double(-SIZE / 2, -SIZE * 1.5);
	}

	/**
	 * Moves the node so that its tip lies on the pixel point.
	 */
	public void positionTip(Point2D p) {
		Point2D tip = getTipOffset();
		setOffset(p.getX() + tip.getX(), p.getY() + tip.getY());
	}

	@Override
	public List<GeoPosition> getGeoPosition() {
		return Lists.newArrayList(position);
	}

	@Override
	public void setGeoPosition(List<GeoPosition> positions) {
		position = positions.get(0);
		location.getCoordinates().clear();
		location.addPoint(position.getLongitude(), position.getLatitude());
	}

	@Override
	public void updateOffset(List<Point2D> points) {
		positionTip(points.get(0));
	}

	@Override
	public boolean isReadonly() {
		return readonly;
	}

	@Override
	public void refresh() {
		if (activity != null && activity.getActivityScheduler() != null) {
			activity.getActivityScheduler().removeActivity(activity);
		}
		activity = null;
		DeviceObject object = Context.getObject(getOid());
		final StateAnimationVO animation = object != null ? StateAnimationMap.getInstance().getStateAnimation(object) : null;
		if (animation == null || animation.getType() == StateAnimationType.NONE) {
			pin.setPaint(Color.WHITE);
			return;
		}
		pin.setPaint(animation.getColor1());
		boolean moving = animation.getType() == StateAnimationType.FLASH_BG || animation.getType() == StateAnimationType.GLOW_BG;
		if (moving && getRoot() != null && GeoUtils.isAnimating(this)) {
			activity = new PColorActivity(animation.getDuration(), animation.getStep(), Integer.MAX_VALUE,
					animation.getMode(), new PColorActivity.Target() {
						public Color getColor() {
							return animation.getType() == StateAnimationType.GLOW_BG ? animation.getColor2() : Color.WHITE;
						}

						public void setColor(Color color) {
							pin.setPaint(color);
						}
					}, animation.getColor1());
			getRoot().getActivityScheduler().addActivity(activity);
		}
	}
}
