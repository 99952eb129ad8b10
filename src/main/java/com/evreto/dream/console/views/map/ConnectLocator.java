package com.evreto.dream.console.views.map;

import static com.evreto.dream.console.views.map.MapConsts.*;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolox.util.PNodeLocator;

import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;

/**
 * A locator that locates a handle at the cardinal directions.
 * 
 */
public class ConnectLocator extends PNodeLocator  {
	
	private int side; 
	
	/**
	 * Constructs a new locator.
	 * @param node The node.
	 * @param side The side (see SwingConstants).
	 */
	public ConnectLocator(PNode node, int side) {
		super(node);
		this.side = side;
	}

	/**
	 * @return the side
	 */
	public int getSide() {
		return side;
	}	
	
	/**
	 * Locate X.
	 * @return The X value.
	 */
	@Override
	public double locateX() {
		Rectangle2D bounds = node.getBoundsReference();
		// A constant screen gap. With an offset of 10, zoom 2 and node scale 1, the gap is 5 local
		// units, which shows as 10 pixels.
		double offset = getOffset() / node.getScale();
		switch (side) {
		case SwingConstants.EAST:
			return bounds.getX() + bounds.getWidth() + offset;
		case SwingConstants.NORTH:
		case SwingConstants.SOUTH:
			// North and south handles are centred horizontally, and east and west handles
			// vertically.
			return bounds.getX() + bounds.getWidth() / 2;
		case SwingConstants.WEST:
			return bounds.getX() - offset;
		default:
			throw new IllegalArgumentException("invalid side");
		}
	}

	/**
	 * Locate Y.
	 * @return The Y value.
	 */
	@Override
	public double locateY() {
		Rectangle2D bounds = node.getBoundsReference();
		double offset = getOffset() / node.getScale();
		switch (side) {
		case SwingConstants.EAST:
		case SwingConstants.WEST:
			return bounds.getY() + bounds.getHeight() / 2;
		case SwingConstants.NORTH:
			return bounds.getY() - offset;
		case SwingConstants.SOUTH:
			return bounds.getY() + bounds.getHeight() + offset;
		default:
			throw new IllegalArgumentException("invalid side");
		}
	}
	
	private double getOffset() {
		// With no camera found, the offset is used without any zoom correction.
		PCamera camera = MapUtils.findCamera(node);
		if (camera == null)
			return CONNECT_LOCATOR_OFFSET;
		else
			return CONNECT_LOCATOR_OFFSET / camera.getViewScale();
	}
}
