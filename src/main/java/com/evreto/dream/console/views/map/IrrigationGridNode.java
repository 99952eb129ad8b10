/*
 * Draws an irrigation pipe grid as round vertices joined by line edges, and acts as the view for
 * the IrrigationGridModel it creates, passing most public calls on to that model. The model calls
 * back into createVertex, createEdge, removeVertex, removeEdge, clearAll and animate to build,
 * clear and color the scene. Each vertex gets a bounds listener, so moving or resizing it
 * re-places every edge attached to it. Loading takes two steps: load reads the memento and blocks
 * state updates until completeLoad hands it to the model. Pipe states are shown by color
 * activities kept in activityMap, one per state.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.PipeState;
import com.evreto.commons.utils.IMemento;
import com.evreto.commons.utils.Pair;
import com.evreto.server.core.Memento;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.PRoot;
import edu.umd.cs.piccolo.activities.PColorActivity;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class IrrigationGridNode extends PNode implements Memento, IrrigationGridModel.IrrigationGridView {
	/**
	 * Piccolo fires this property when a node's full bounds change, so the listener sees both
	 * moves and resizes of a vertex.
	 */
	private static final String VERTEX_LISTENER_PROPERTY = "fullBounds";
	/**
	 * Holds the running color activity for each pipe state; a value is null once its activity has
	 * been stopped, and resetAnimation empties the whole map.
	 */
	private Map<PipeState, PColorActivity> activityMap = Maps.newHashMap();
	/**
	 * Nodes that already carry vertexListener, stored after the getConnectingNode mapping, so a
	 * vertex shared by several edges gets the listener only once.
	 */
	private Set<PNode> registeredNodes = Sets.newHashSet();
	private IrrigationGridModel model;
	/**
	 * Memento read by load and kept until completeLoad passes it to the model; isLoading is true
	 * in between.
	 */
	private IrrigationGridMemento loadingMemento;
	private boolean isLoading;
	/**
	 * Stroke width for new edges; new vertices use this width times MapConsts.VERTEX_EDGE_RATIO.
	 */
	private float defaultEdgeWidth = 15f;
	private PropertyChangeListener vertexListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The listener sits on the connecting node (a DreamNode's image), so the source is
			// mapped back to its dream node before the model is asked for its edges.
			final PNode sourceNode = NodeHelper.getDreamNode((PNode) evt.getSource());
			final Set<IrrigationGridEdge> edges = model.getEdges(sourceNode);
			for (IrrigationGridEdge edge : edges) {
				final List<PNode> vertices = model.getVertices(edge);
				// Only the first two vertices the model returns are used, as the edge's two ends.
				updateEdge(edge, vertices.get(0), vertices.get(1));
			}
		}
	};

	public static IrrigationGridNode createEmptyGrid() {
		return new IrrigationGridNode();
	}

	/**
	 * Builds one 100-unit horizontal edge and runs the first forced state update later on the
	 * Swing event thread, not during construction.
	 */
	public static IrrigationGridNode createBasicGrid() {
		IrrigationGridNode grid = new IrrigationGridNode();
		grid.createBasicEdge(null);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				grid.updateGridState(null, true);
			}
		});

		return grid;
	}

	/**
	 * The model gets this node as its view, which is how the model's creation and removal
	 * callbacks reach this class.
	 */
	public IrrigationGridNode() {
		model = new IrrigationGridModel(this);
		addAttribute("nodeStyle", "irrGrid");
		addAttribute("dreamId", "");
	}

	public void deactivate() {
		model.clearAll();
	}

	public float getDefaultEdgeWidth() {
		return defaultEdgeWidth;
	}

	public void setDefaultEdgeWidth(float edgeWidth) {
		defaultEdgeWidth = edgeWidth;
	}

	/**
	 * Vertices start at local (0,0) and (100,0); when a point is given, it is converted with
	 * globalToLocal and both vertices are shifted by it, so a local point of (50,20) puts them at
	 * (50,20) and (150,20).
	 */
	public void createBasicEdge(Point2D localToView) {
		PNode n1 = createVertex(new Point2D.Double(0, 0));
		PNode n2 = createVertex(new Point2D.Double(100, 0));
		model.createConnection(n1, n2, null);
		if (localToView != null) {
			final Point2D p = globalToLocal(localToView);
			n1.offset(p.getX(), p.getY());
			n2.offset(p.getX(), p.getY());
		}
	}

	public boolean nodeBelongsToGrid(PNode node) {
		return model.containsVertex(node);
	}

	public PNode getVertexNodeById(String id) {
		return model.getVertexNodeById(id);
	}

	/**
	 * Sets the width of every edge touching the given vertices, then sizes each
	 * IrrigationGridVertex among them to 1.5 times its widest edge, so edges of 10 and 16 give a
	 * vertex of 24. Returns true if any edge or grid vertex was touched, even when its width did
	 * not change.
	 */
	public boolean setEdgesStrokeWidth(Set<PNode> vertices, float strokeWidth) {
		boolean isDirty = false;
		final Set<IrrigationGridEdge> edges = model.getEdges(vertices);
		for (IrrigationGridEdge edge : edges) {
			edge.setStrokeWidth(strokeWidth);
			isDirty = true;
		}

		for (PNode vertex : vertices) {
			if (vertex instanceof IrrigationGridVertex) {
				// A vertex with no edges gets a width of 0, because getMaxStrokeWidth returns 0
				// for an empty set.
				final float width = getMaxStrokeWidth(model.getEdges(vertex)) * 1.5f;
				((IrrigationGridVertex) vertex).setVertexWidth(width);
				isDirty = true;
			}
		}

		// update all edges related to the nodes whose width changed to reposition them
		// this is important to reposition edges where the width change affected their tips
		for (IrrigationGridEdge edge : edges) {
			final List<PNode> nodes = getVertices(edge);
			updateEdge(edge, nodes.get(0), nodes.get(1));
		}

		return isDirty;
	}

	private float getMaxStrokeWidth(Set<IrrigationGridEdge> edges) {
		float maxWidth = 0f;
		for (IrrigationGridEdge edge : edges) {
			final float edgeWidth = edge.getStrokeWidth();
			if (edgeWidth > maxWidth) {
				maxWidth = edgeWidth;
			}
		}

		return maxWidth;
	}

	public IrrigationGridMemento createMemento() {
		return model.createMemento();
	}

	public void setMemento(IrrigationGridMemento memento) {
		model.setMemento(memento);
	}

	@Override
	public void load(final IMemento parent) {
		// Set first, so any updateGridState call that comes in during loading is ignored until
		// completeLoad.
		isLoading = true;
		NodeHelper.loadNode(this, parent);
		loadingMemento = new IrrigationGridMemento();
		loadingMemento.load(parent);
	}

	@Override
	public void save(IMemento parent) {
		// Node properties go into a child memento named "node", and the model's grid memento is
		// written into that same child.
		final IMemento gridMemento = NodeHelper.saveNode(this, parent, "node");
		final IrrigationGridMemento memento = model.createMemento();
		memento.save(gridMemento);
	}

	/**
	 * Must come after load; the model rebuilds the grid through this view's callbacks, and state
	 * updates are only allowed again afterwards.
	 */
	public void completeLoad() {
		model.setMemento(loadingMemento);
		isLoading = false;
	}

	/**
	 * While loading, the request is dropped, not queued.
	 */
	public void updateGridState(List<ID> ids, boolean forceUpdate) {
		if (!isLoading) {
			model.updateGridState(ids, forceUpdate);
		}
	}

	public List<PNode> getVertices(IrrigationGridEdge edge) {
		return model.getVertices(edge);
	}

	public boolean canStraighten(PNode vertexNode) {
		return model.canStraighten(vertexNode);
	}

	public boolean canDisconnect(PNode vertexNode) {
		return model.canDisconnect(vertexNode);
	}

	public boolean canCreateConnection(PNode node1, PNode node2) {
		return model.canCreateConnection(node1, node2);
	}

	public void createConnection(PNode node1, PNode node2, Point2D bendPoint) {
		model.createConnection(node1, node2, bendPoint);
	}

	public void forkEdge(IrrigationGridEdge edge, Point2D splitPoint) {
		model.forkEdge(edge, splitPoint);
	}

	public PNode splitEdge(IrrigationGridEdge edge, Point2D splitPoint) {
		return model.splitEdge(edge, splitPoint);
	}

	/**
	 * A vertex loses its connections, an edge is removed, and any other node type is ignored.
	 */
	public void disconnect(PNode node) {
		if (node instanceof IrrigationGridVertex) {
			model.disconnect(node);
		} else if (node instanceof IrrigationGridEdge) {
			model.removeConnection((IrrigationGridEdge) node);
		}
	}

	public void straighten(PNode vertexNode) {
		model.straighten(vertexNode);
	}

	public List<PNode> getConnectedNodes(IrrigationGridEdge edge) {
		return model.getConnectedNodes(edge);
	}

	public Set<PNode> duplicate(Set<IrrigationGridVertex> vertices) {
		return model.duplicate(vertices);
	}

	private void registerVertexListener(PNode vertexNode) {
		vertexNode = getConnectingNode(vertexNode);
		// Set.add returns false for a node already present, which stops a second listener from
		// being added.
		if (registeredNodes.add(vertexNode)) {
			vertexNode.addPropertyChangeListener(VERTEX_LISTENER_PROPERTY, vertexListener);
		}
	}

	/**
	 * Maps the node through getConnectingNode the same way as registration, so the listener is
	 * removed from the same object it was added to.
	 */
	private void unregisterVertexListener(PNode vertexNode) {
		vertexNode = getConnectingNode(vertexNode);
		vertexNode.removePropertyChangeListener(VERTEX_LISTENER_PROPERTY, vertexListener);
		registeredNodes.remove(vertexNode);
	}

	private void updateEdge(IrrigationGridEdge link, PNode firstNode, PNode secondNode) {
		firstNode = getConnectingNode(firstNode);
		secondNode = getConnectingNode(secondNode);
		// MapUtils.findConnection works out the two tip points from the end nodes and the stroke
		// width; if either point is null, the edge keeps its old points.
		final Pair<Point2D, Point2D> pair =
				MapUtils.findConnection(getConnectingNode(firstNode), getConnectingNode(secondNode), link, link
						.getStrokeWidth());
		if (pair.getFirst() == null || pair.getSecond() == null) {
			return;
		}

		link.setPoint(0, pair.getFirst().getX(), pair.getFirst().getY());
		link.setPoint(1, pair.getSecond().getX(), pair.getSecond().getY());
	}

	/**
	 * A dream node becomes its DreamNode's image, or the dream node itself if it is not a
	 * DreamNode; any other node, such as a grid vertex, is returned unchanged.
	 */
	private PNode getConnectingNode(PNode vertexNode) {
		if (NodeHelper.isDreamNode(vertexNode)) {
			vertexNode = NodeHelper.getDreamNode(vertexNode);
			if (vertexNode instanceof DreamNode) {
				vertexNode = ((DreamNode) NodeHelper.getDreamNode(vertexNode)).getImage();
			}
		}

		return vertexNode;
	}

	@Override
	public void clearAll() {
		// Unregisters the vertices the model returns for a null edge, then clears the registry and
		// removes all children, edges included.
		for (PNode node : model.getVertices(null)) {
			unregisterVertexListener(node);
		}

		registeredNodes.clear();
		removeAllChildren();
	}

	@Override
	public void animate(Map<PipeState, Pair<Set<IrrigationGridEdge>, Set<PNode>>> edgeMap) {
		// Every call first stops all activities and paints everything in the idle color, so states
		// missing from edgeMap end up idle.
		resetAnimation();
		for (Map.Entry<PipeState, Pair<Set<IrrigationGridEdge>, Set<PNode>>> entry : edgeMap.entrySet()) {
			animate(entry.getValue().getFirst(), entry.getValue().getSecond(), entry.getKey());
		}
	}

	@Override
	public void removeEdge(IrrigationGridEdge edge) {
		removeChild(edge);
	}

	@Override
	public PNode createVertex(Point2D point) {
		return createVertex(point, defaultEdgeWidth * MapConsts.VERTEX_EDGE_RATIO);
	}

	@Override
	public PNode createVertex(Point2D point, float width) {
		final IrrigationGridVertex pointNode = new IrrigationGridVertex();
		addChild(pointNode);
		registerVertexListener(pointNode);
		// Centered before resizing; setVertexWidth keeps the center, so the vertex stays on the
		// given point.
		pointNode.centerBoundsOnPoint(point.getX(), point.getY());
		pointNode.setVertexWidth(width);
		return pointNode;
	}

	@Override
	public IrrigationGridEdge createEdge(PNode n1, PNode n2) {
		return createEdge(n1, n2, defaultEdgeWidth);
	}

	@Override
	public IrrigationGridEdge createEdge(PNode n1, PNode n2, float width) {
		final IrrigationGridEdge line = new IrrigationGridEdge();
		if (line.getStrokeWidth() != width) {
			line.setStrokeWidth(width);
		}

		// the edge is added as the first child so it is drawn beneath the vertices
		addChild(0, line);
		registerVertexListener(n1);
		registerVertexListener(n2);
		updateEdge(line, n1, n2);
		return line;
	}

	@Override
	public PCamera getCamera() {
		return MapUtils.findCamera(this);
	}

	@Override
	public void removeVertex(PNode node) {
		unregisterVertexListener(node);
		// A dream node used as a vertex only loses its listener and is not removed from the scene.
		if (!NodeHelper.isDreamNode(node)) {
			removeChild(node);
		}
	}

	private void resetAnimation() {
		final StateAnimationVO idleAnimation =
				StateAnimationMap.getInstance().getStateAnimation(ObjectType.PIPE, PipeState.IDLE);
		for (PColorActivity activity : activityMap.values()) {
			// Skips activities that never reached a scheduler.
			if (activity != null && activity.getActivityScheduler() != null) {
				activity.getActivityScheduler().removeActivity(activity);
			}
		}
		activityMap.clear();
		// Edges get the idle color as their stroke; vertices get it as both stroke and fill.
		for (Iterator<?> i = getChildrenIterator(); i.hasNext();) {
			final PNode each = (PNode) i.next();
			if (each instanceof IrrigationGridEdge) {
				((IrrigationGridEdge) each).setStrokePaint(idleAnimation.getColor1());
			} else if (each instanceof IrrigationGridVertex) {
				((IrrigationGridVertex) each).setStrokePaint(idleAnimation.getColor1());
				((IrrigationGridVertex) each).setPaint(idleAnimation.getColor1());
			}
		}
	}

	private void animate(Set<IrrigationGridEdge> edges, Set<PNode> vertexNodes, PipeState pipeState) {
		final StateAnimationVO stateAnimation =
				StateAnimationMap.getInstance().getStateAnimation(ObjectType.PIPE, pipeState);

		// Turn off the previous activity
		PColorActivity activity = activityMap.get(pipeState);
		if (activity != null && activity.getActivityScheduler() != null) {
			activity.getActivityScheduler().removeActivity(activity);
			activityMap.put(pipeState, null);
		}

		// With no edges, nothing is painted, so the vertices keep the idle color set by
		// resetAnimation.
		if (edges.isEmpty()) {
			return;
		}

		final Set<IrrigationGridVertex> vertices = Sets.newHashSet();
		for (PNode vertex : vertexNodes) {
			if (vertex instanceof IrrigationGridVertex) {
				vertices.add((IrrigationGridVertex) vertex);
			}
		}

		// NONE clears the edges' stroke paint and leaves the vertices alone; STEADY_BG paints
		// color1; FLASH_BG and GLOW_BG start from the start color and hand off to a repeating
		// activity.
		switch (stateAnimation.getType()) {
		case NONE:
			for (IrrigationGridEdge node : edges) {
				node.setStrokePaint(null);
			}
			break;
		case STEADY_BG:
			for (IrrigationGridEdge node : edges) {
				node.setStrokePaint(stateAnimation.getColor1());
			}
			for (IrrigationGridVertex vertex : vertices) {
				vertex.setStrokePaint(stateAnimation.getColor1());
				vertex.setPaint(stateAnimation.getColor1());
			}
			break;
		case FLASH_BG:
		case GLOW_BG:
			for (IrrigationGridEdge node : edges) {
				node.setStrokePaint(MapConsts.ANIMATION_START_COLOR);
			}
			for (IrrigationGridVertex vertex : vertices) {
				vertex.setStrokePaint(MapConsts.ANIMATION_START_COLOR);
				vertex.setPaint(MapConsts.ANIMATION_START_COLOR);
			}
			// A loop count of Integer.MAX_VALUE keeps the activity cycling toward color1 until it
			// is removed by resetAnimation or by the next animate for the same state.
			activity = new PColorActivity(stateAnimation.getDuration(), stateAnimation.getStep(), Integer.MAX_VALUE,
					stateAnimation.getMode(), new ThisTarget(edges, vertices, stateAnimation),
					stateAnimation.getColor1());
			activityMap.put(pipeState, activity);
			final PRoot root = getRoot();
			// With no root, the activity is stored but not scheduled, and resetAnimation later
			// skips it.
			if (root != null) {
				root.getActivityScheduler().addActivity(activity);
			}
		}
	}

	/**
	 * Receives the colors PColorActivity interpolates and applies them to the stored edges and
	 * vertices; getColor gives the color the cycle starts from: color2 for GLOW_BG,
	 * MapConsts.ANIMATION_START_COLOR for anything else.
	 */
	class ThisTarget implements PColorActivity.Target {
		private Set<IrrigationGridEdge> nodes;
		private StateAnimationVO stateAnimation;
		private Set<IrrigationGridVertex> vertices;

		public ThisTarget(Set<IrrigationGridEdge> nodes, Set<IrrigationGridVertex> vertices,
				StateAnimationVO stateAnimation) {
			this.nodes = nodes;
			this.vertices = vertices;
			this.stateAnimation = stateAnimation;
		}

		public Color getColor() {
			if (stateAnimation.getType() == StateAnimationType.GLOW_BG) {
				return stateAnimation.getColor2();
			}

			return MapConsts.ANIMATION_START_COLOR;
		}

		public void setColor(Color color) {
			for (IrrigationGridEdge edge : nodes) {
				setEdgeColor(edge, color);
			}
			for (IrrigationGridVertex vertex : vertices) {
				vertex.setStrokePaint(color);
				vertex.setPaint(color);
			}
		}

		private void setEdgeColor(IrrigationGridEdge edge, Color color) {
			final String highlightString = (String) edge.getAttribute("highlight");
			// Boolean.valueOf is true only for "true" in any case, so a missing (null) attribute
			// counts as not highlighted.
			boolean highlight = Boolean.valueOf(highlightString);
			if (highlight) {
				edge.setStrokePaint(MapUtils.getBrighterColor(color));
			} else {
				edge.setStrokePaint(color);
			}
		}
	}
}
