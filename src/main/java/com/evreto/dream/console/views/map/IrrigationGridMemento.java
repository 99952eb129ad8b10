package com.evreto.dream.console.views.map;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.utils.IMemento;

import edu.umd.cs.piccolo.PNode;

import java.awt.geom.Point2D;
import java.util.Map;
import java.util.Set;

/**
 * A snapshot of an irrigation grid: its vertices and the edges between them. The grid model
 * builds one to undo, redo and save, and rebuilds the grid from one.
 */
public class IrrigationGridMemento {
	private Set<Vertex> vertices;
	private Set<Edge> edges;

	public IrrigationGridMemento() {
		this(Sets.<Vertex>newHashSet(), Sets.<Edge>newHashSet());
	}

	public IrrigationGridMemento(Set<Vertex> vertices, Set<Edge> edges) {
		this.vertices = vertices;
		this.edges = edges;
	}

	public Set<Vertex> getVertices() {
		return vertices;
	}

	public Set<Edge> getEdges() {
		return edges;
	}

	/**
	 * A free grid vertex keeps its center, in the grid's coordinates, and its width. A vertex that
	 * is a map node keeps only its grid id, by which the node is found again.
	 */
	public static Vertex buildVertex(String gridId, PNode node) {
		if (node instanceof IrrigationGridVertex) {
			IrrigationGridVertex vertex = (IrrigationGridVertex) node;
			Point2D center = vertex.getTransform().transform(vertex.getBounds().getCenter2D(), null);
			return new Vertex(gridId, center, vertex.getVertexWidth());
		}
		return new Vertex(gridId, null, 0f);
	}

	public void save(IMemento parent) {
		IMemento grid = parent.createChild("grid");
		for (Vertex vertex : vertices) {
			IMemento child = grid.createChild("vertex");
			child.putString("id", vertex.getGridId());
			if (vertex.getPoint() != null) {
				child.putFloat("x", (float) vertex.getPoint().getX());
				child.putFloat("y", (float) vertex.getPoint().getY());
				child.putFloat("width", vertex.getWidth());
			}
		}
		for (Edge edge : edges) {
			IMemento child = grid.createChild("edge");
			child.putString("source", edge.getSource().getGridId());
			child.putString("target", edge.getTarget().getGridId());
			child.putFloat("width", edge.getStrokeWidth());
		}
	}

	/**
	 * Reads what save wrote; an edge naming a vertex that is not there is dropped.
	 */
	public void load(IMemento parent) {
		vertices.clear();
		edges.clear();
		IMemento grid = parent.getChild("grid");
		if (grid == null) {
			return;
		}
		Map<String, Vertex> byId = Maps.newHashMap();
		for (IMemento child : grid.getChildren("vertex")) {
			Float x = child.getFloat("x");
			Float y = child.getFloat("y");
			Point2D point = (x != null && y != null) ? new Point2D.Double(x, y) : null;
			Float width = child.getFloat("width");
			Vertex vertex = new Vertex(child.getString("id"), point, width != null ? width : 0f);
			byId.put(vertex.getGridId(), vertex);
			vertices.add(vertex);
		}
		for (IMemento child : grid.getChildren("edge")) {
			Vertex source = byId.get(child.getString("source"));
			Vertex target = byId.get(child.getString("target"));
			if (source != null && target != null) {
				edges.add(new Edge(source, target, child.getFloat("width")));
			}
		}
	}

	public static class Vertex {
		private String gridId;
		private Point2D point;
		private float width;

		public Vertex(String gridId, Point2D point, float width) {
			this.gridId = gridId;
			this.point = point;
			this.width = width;
		}

		public String getGridId() {
			return gridId;
		}

		/**
		 * Null for a vertex that is a map node.
		 */
		public Point2D getPoint() {
			return point;
		}

		public float getWidth() {
			return width;
		}
	}

	public static class Edge {
		private Vertex source;
		private Vertex target;
		private float strokeWidth;

		public Edge(Vertex source, Vertex target, float strokeWidth) {
			this.source = source;
			this.target = target;
			this.strokeWidth = strokeWidth;
		}

		public Vertex getSource() {
			return source;
		}

		public Vertex getTarget() {
			return target;
		}

		public float getStrokeWidth() {
			return strokeWidth;
		}
	}
}
