/*
 * Shows a closed polygon on a Piccolo map whose fill follows the state of the IDs bound to it.
 * Vertices are not kept in a field: every point accessor reads them back from the path's move-to
 * and line-to segments, and every edit rebuilds the path with setPathToPolyline followed by
 * closePath. The bound IDs live in a PolygonNodeModel attached through NodeHelper and are saved as
 * a comma-separated "binding" string. Model callbacks run updateObjectState, and animate then
 * either sets the fill or schedules a colour activity on the root.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.IMemento;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.PRoot;
import edu.umd.cs.piccolo.activities.PActivity;
import edu.umd.cs.piccolo.activities.PColorActivity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A special node for area presentation. Basically it is a polygon with fill + border colors, filled according to the
 * state of its bound objects.
 */
public class PolygonNode extends PathNode {

	/**
	 * Both fields are transient, so after deserialization they stay null until the next state
	 * callback fills them in.
	 */
	private transient StateAnimationVO		stateAnimation;
	private transient PActivity				activity;

	public static PolygonNode createBasicPolygon() {
		PolygonNode result = new PolygonNode();

		// Corners are listed in drawing order, and closePath joins the last one to the first, so
		// four points are enough for the square.
		final Point2D[] points = { new Point2D.Double(0, 0), new Point2D.Double(100, 0), new Point2D.Double(100, 100),
				new Point2D.Double(0, 100) };
		result.setPathToPolyline(points);
		result.closePath();

		return result;
	}

	public static PolygonNode createPolygon(List<Point2D> points) {
		PolygonNode result = new PolygonNode();

		result.setPathToPolyline(points.toArray(new Point2D[0]));
		result.closePath();

		return result;
	}

	public PolygonNode() {
		// Node style attribute
		addAttribute("nodeStyle", "polygon");

		// Default style
		setPaint(null);
		setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		setStrokePaint(Color.BLACK);
		
		// This constructor attaches the model, which is why containsId, load and save can cast it
		// to PolygonNodeModel.
		final PolygonNodeModel model = new PolygonNodeModel();
		NodeHelper.setDreamNodeModel(this, model);
		
		initListeners();
	}
	
	public boolean containsId(ID id) {
		return ((PolygonNodeModel) NodeHelper.getDreamNodeModel(this)).containsId(id); 
	}
	
	@Override
	public void load(IMemento parent) {
		super.load(parent);
		final List<ID> ids = Lists.newArrayList();
		// StringUtils.split returns null when the key is absent, and the method then keeps the
		// current IDs. An empty string gives an empty array, which clears them. For example, "a,b"
		// becomes two IDs.
		final String[] items = StringUtils.split(parent.getString("binding"), ",");
		if (items == null) {
			return;
		}
		for (String item : items) {
			ids.add(IDUtils.fromString(item));
		}
		PolygonNodeModel model = (PolygonNodeModel) NodeHelper.getDreamNodeModel(this);
		model.setIds(ids);
	}
	
	@Override
	public void save(IMemento parent) {
		final IMemento nodeMemento = createMememto(parent);
		final PolygonNodeModel model = (PolygonNodeModel) NodeHelper.getDreamNodeModel(this);
		final Collection<ID> ids = model.getAssociatedObjects();
		final List<String> strings = Lists.newArrayList();
		for (ID id : ids) {
			// Null IDs are skipped so that no empty entries appear in the joined string.
			if (id == null) {
				continue;
			}
			strings.add(IDUtils.toString(id));
		}
		nodeMemento.putString("binding", StringUtils.join(strings, ","));
	}
	
	/**
	 * Only move-to and line-to segments are counted, so the basic square reports 4.
	 */
	public int getPointCount() {
		return getPoints().size();
	}
	
	/**
	 * getPoints builds a fresh list, so appending the first point again does not change the path.
	 * The square then yields five points ending at (0,0). This fails on an empty path.
	 */
	public List<Point2D> getPoints(final boolean closeSegment) {
		final List<Point2D> points = getPoints();
		if (closeSegment) {
			final Point2D first = points.get(0);
			points.add(new Point2D.Double(first.getX(), first.getY()));
		}
		return points;
	}
	
	/**
	 * Each point is converted in place, first from this node's local space to global space and
	 * then into the reference node's local space.
	 */
	public List<Point2D> getPointsInNodeCoordinates(final PNode referenceNode, final boolean closeSegment) {
		final List<Point2D> copy = getPoints(closeSegment);
		for (Point2D p : copy) {
			localToGlobal(p);
			referenceNode.globalToLocal(p);
		}
		return copy;
	}
	
	public Point2D getPoint(final int index) {
		return getPoints().get(index);
	}
	
	public void setPoint(final int index, final Point2D point) {
		// If the index is invalid, the list operation throws before the path is rebuilt, so the
		// shape is left unchanged.
		final List<Point2D> points = getPoints();
		points.set(index, point);
		setPathToPolyline(points.toArray(new Point2D[0]));
		closePath();
	}
	
	public void addPoint(final int index, final Point2D point) {
		// An index equal to getPointCount() appends the new point after the current last vertex.
		final List<Point2D> points = getPoints();
		points.add(index, point);
		setPathToPolyline(points.toArray(new Point2D[0]));
		closePath();
	}
	
	public void removePoint(final int index) {
		final List<Point2D> points = getPoints();
		points.remove(index);
		setPathToPolyline(points.toArray(new Point2D[0]));
		closePath();
	}
	
	private List<Point2D> getPoints() {
		final List<Point2D> points = Lists.newArrayList();
		
		// Six doubles is the largest amount PathIterator writes, which happens for cubic segments.
		// The identity transform keeps the coordinates in node space. Curve and close segments are
		// ignored.
		double[] buffer = new double[6]; 
		PathIterator it = getPathReference().getPathIterator(new AffineTransform());
		while (!it.isDone()) {
			switch (it.currentSegment(buffer)) {
			 	case PathIterator.SEG_MOVETO:
			 	case PathIterator.SEG_LINETO:
			 		points.add(new Point2D.Double(buffer[0], buffer[1]));
			 		break;
			 	default:
			 		break;
			}
			it.next();
		}
		
		return points;
	}

	private void updateObjectState() {
		stateAnimation = NodeHelper.getDreamNodeModel(this).getStateAnimation();

		animate();
	}

	private void initListeners() {
		// Refresh the state animation on model changes
		final NodeHelper.MapStateListener listener = new NodeHelper.MapStateListener() {
			@Override
			public void objectStateChanged() {
				updateObjectState();
			}
			
			@Override
			public void sensorConfigChanged() {
				updateSensorConfiguration();
			}
			
			@Override
			public void constsChanged() { }			
		};

		NodeHelper.registerDreamModelListener(this, listener);
	}

	// Make sure to keep listeners when deserializing
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		initListeners();
	}

	private void animate() {
		// The previous activity is removed first so that repeated state changes do not leave
		// several activities running.
		if (activity != null) {
			PRoot currentRoot = getRoot();
			if (currentRoot != null) {
				currentRoot.getActivityScheduler().removeActivity(activity);
			}
		}

		// If there is no animation, the fill is left as it is.
		if (stateAnimation == null) {
			return;
		}

		switch (stateAnimation.getType()) {
			case NONE:
				setPaint(null);
				break;
			case STEADY_BG:
				setPaint(stateAnimation.getColor1());
				break;
			case FLASH_BG:
			case GLOW_BG:
				// For FLASH_BG, ThisTarget.getColor returns this transparent paint, so the
				// activity starts from it.
				setPaint(new Color(255, 255, 255, 0));

				activity = new ColorActivity();

				// When the node has no root yet, the activity is created but not scheduled.
				PRoot root = getRoot();
				if (root != null) {
					root.getActivityScheduler().addActivity(activity);
				}
				break;
			default:
				break;
		}
	}

	class ColorActivity extends PColorActivity {
		public ColorActivity() {
			// The loop count is Integer.MAX_VALUE, so the animation keeps repeating. Duration,
			// step, mode and target colour are taken from the current stateAnimation.
			super(stateAnimation.getDuration(), stateAnimation.getStep(), Integer.MAX_VALUE, stateAnimation.getMode(),
					new ThisTarget(), stateAnimation.getColor1());
		}
	}

	class ThisTarget implements PColorActivity.Target {

		@Override
		public Color getColor() {
			// GLOW_BG starts from color2, while other types start from whatever paint is currently
			// set.
			if (stateAnimation.getType() == StateAnimationType.GLOW_BG) {
				return stateAnimation.getColor2();
			}
			return (Color) getPaint();
		}

		@Override
		public void setColor(Color color) {
			setPaint(color);
		}

	}

	private void updateSensorConfiguration() {
		updateObjectState();
	}
}
