/*
 * Keeps an undirected simple graph of pipe vertices (wrappers around PNodes) and
 * IrrigationGridEdge pipes, and mirrors each structural change into an IrrigationGridView. Edit
 * methods change the graph and view together, then most of them call processGraphState. That
 * method runs IrrigationGridAlgorithm over the whole graph and passes the per-PipeState sets of
 * edges and nodes to view.animate. A name provider gives each vertex an integer id, which is
 * stamped into the node's "vertexId" attribute. createMemento and setMemento use these ids to save
 * and rebuild the grid. Dream nodes in the graph get a "parent" listener, so removing such a node
 * from its parent disconnects it from the grid.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.PipeState;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.map.IrrigationGridMemento.Edge;
import com.evreto.dream.console.views.map.IrrigationGridMemento.Vertex;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jgrapht.UndirectedGraph;
import org.jgrapht.ext.VertexNameProvider;
import org.jgrapht.graph.SimpleGraph;
import org.jgrapht.graph.Subgraph;
import org.jgrapht.graph.UndirectedSubgraph;

public class IrrigationGridModel {
    /**
     * A SimpleGraph, so loops and parallel edges between the same pair of vertices are not
     * allowed; edge objects always come from the view.
     */
    private UndirectedGraph<GridModelVertex, IrrigationGridEdge> graph;
    private Logger log = Logger.getLogger(getClass());

    /**
     * Every visual change goes through this interface. The model wraps the nodes and edges it
     * returns and inserts them into the graph. At each call here, the float passed to createVertex
     * is a width derived from a stroke width.
     */
    public static interface IrrigationGridView {
        void removeEdge(IrrigationGridEdge edge);
        void removeVertex(PNode vertexNode);
        PNode createVertex(Point2D splitPoint, float f);
        PNode createVertex(Point2D point);
        IrrigationGridEdge createEdge(PNode source, PNode target,
                                      float strokeWidth);
        IrrigationGridEdge createEdge(PNode source, PNode target);
        void animate(Map<PipeState, Pair<Set<IrrigationGridEdge>, Set<PNode>>> edgesMap);
        void clearAll();
        PCamera getCamera();
    }

    private IrrigationGridView view;
    /**
     * Replaced as a whole in setMemento, so that restored ids carry on from the memento's ids.
     */
    private CustomNameProvider<GridModelVertex> dispenser = new CustomNameProvider<GridModelVertex>();

    /**
     * Ids are keyed by the vertex's equals/hashCode, so two equal wrappers of one node share an
     * id.
     */
    class CustomNameProvider<V> implements VertexNameProvider<V> {
        private int nextID = 1;
        private final Map<V, Integer> idMap = Maps.newHashMap();

        public CustomNameProvider() {
        }

        /**
         * The counter starts one past the largest seeded id, so new ids never collide with
         * restored ones. For example, {a→3, b→7} leaves nextID at 8.
         */
        public CustomNameProvider(Map<V, Integer> initialMap) {
            for(Map.Entry<V, Integer> entry : initialMap.entrySet()) {
                V key = entry.getKey();
                Integer value = entry.getValue();
                idMap.put(key, value);
                if(value >= nextID) { // Update the counter
                    nextID = value + 1;
                }
            }
        }

        public void clear() {
            nextID = 1;
            idMap.clear();
        }

        /**
         * Allocates an id the first time a vertex is asked for. On a fresh provider, A gets "1", B
         * gets "2", and A again returns "1". Even a lookup-style call therefore assigns ids to
         * vertices that had none.
         */
        public String getVertexName(V vertex) {
            Integer id = idMap.get(vertex);
            if (id == null) {
                id = nextID++;
                idMap.put(vertex, id);
            }
            return id.toString();
        }
    }

    public IrrigationGridModel(IrrigationGridView view) {
        this.view = view;
        graph = new SimpleGraph<GridModelVertex, IrrigationGridEdge>(IrrigationGridEdge.class);
    }

    /**
     * The state is recomputed only when forced or when at least one dream-node vertex has its ID
     * in ids, and at most once because of the break. With an empty list and no force, nothing
     * happens.
     */
    public void updateGridState(List<ID> ids, boolean forceUpdate) {
        if(forceUpdate) {
            processGraphState(false);
        } else {
            for(GridModelVertex v: graph.vertexSet()) {
                if(! NodeHelper.isDreamNode(v.getNode())) continue;
                PNode node = NodeHelper.getDreamNode(v.getNode());
                ID id = NodeHelper.getID(node);
                if(ids.contains(id)) {
                    processGraphState(false);
                    break;
                }
            }
        }
    }

    /**
     * Listeners come off before the view and graph are emptied. The edge and vertex sets are
     * copied first because the live sets change while JGraphT removes their members.
     */
    public void clearAll() {
        for(GridModelVertex v: graph.vertexSet()) {
            if(NodeHelper.isDreamNode(v.getNode())) {
                unregisterModelListener(v.getNode());
            }
        }
        view.clearAll();
        graph.removeAllEdges(Sets.newHashSet(graph.edgeSet()));
        graph.removeAllVertices(Sets.newHashSet(graph.vertexSet()));
    }

    /**
     * edgesOf rejects a vertex that is not in the graph with an IllegalArgumentException, so the
     * node must already be a grid vertex.
     */
    public Set<IrrigationGridEdge> getEdges(PNode node) {
        return graph.edgesOf(getVertex(node));
    }

    /**
     * Returns only edges whose two ends are both in the subset, for example only A-B for nodes {A,
     * B} on a path A-B-C. The result is a copy, so changing it leaves the graph alone.
     */
    public Set<IrrigationGridEdge> getEdges(Set<PNode> vertexNodeSubset) {
        Set<GridModelVertex> vertices = Sets.newHashSet();
        for(PNode node: vertexNodeSubset) {
            vertices.add(getVertex(node));
        }
        Subgraph<GridModelVertex, IrrigationGridEdge, UndirectedGraph<GridModelVertex, IrrigationGridEdge>> sub =
                new Subgraph<GridModelVertex, IrrigationGridEdge, UndirectedGraph<GridModelVertex, IrrigationGridEdge>>(graph, vertices);
        return Sets.newHashSet(sub.edgeSet());
    }

    /**
     * Exactly one argument may be an edge: that edge is split and the other node is joined to the
     * new vertex. If both are edges an IllegalArgumentException is thrown, and if neither is, the
     * two nodes are joined directly.
     */
    public void createConnection(PNode node1, PNode node2, Point2D bendPoint) {
        if (node1 instanceof IrrigationGridEdge ||
            node2 instanceof IrrigationGridEdge ){
            IrrigationGridEdge edge;
            if(node1 instanceof IrrigationGridEdge && !(node2 instanceof IrrigationGridEdge)) {
                edge = (IrrigationGridEdge) node1;
            } else if(node2 instanceof IrrigationGridEdge && !(node1 instanceof IrrigationGridEdge)) {
                edge = (IrrigationGridEdge) node2;
            } else {
                throw new IllegalArgumentException("expected connection between a node and edge");
            }
            // current point is attached to the closest edge
            Point2D p1 = edge.getPoint(0, null);
            Point2D p2 = edge.getPoint(1, null);
            Point2D closest = MapUtils.getClosestPointOnLine(bendPoint.getX(), bendPoint.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY());
            if (closest != null) {
                bendPoint = closest;
            }
            PNode vertexNode = splitEdgeImpl(edge, bendPoint);
            // A reference comparison picks the argument that is not the edge.
            addEdge(edge == node1 ? node2 : node1, vertexNode); // connect the dragged node to the split node
        } else {
            // both vertices are existing leaves... just add an edge between them
            addEdge(node1, node2);
        }
        processGraphState(false);
    }

    /**
     * The edge leaves the graph first, so the degree checks below see the remaining edges, and an
     * endpoint left with none is removed rather than kept as an isolated vertex.
     */
    public void removeConnection(IrrigationGridEdge edge) {
        GridModelVertex source = graph.getEdgeSource(edge);
        GridModelVertex target = graph.getEdgeTarget(edge);
        graph.removeEdge(edge);
        view.removeEdge(edge);
        if(graph.edgesOf(source).size() == 0) { // delete source if no edges are connected to it anymore
            removeVertex(source);
        }
        if(graph.edgesOf(target).size() == 0) { // delete target if no edges are connected to it anymore
            removeVertex(target);
        }
        processGraphState(false);
    }

    /**
     * After the split, the branch vertex is placed 50 units along the perpendicular that
     * MapUtils.findPerpendicular computes from the split point and the edge's first point. The
     * branch edge keeps the old stroke width, and the vertex gets 1.5 times that width, for
     * example 6 for width 4.
     */
    public void forkEdge(IrrigationGridEdge edge, Point2D splitPoint) {
        // split edge into 3
        PNode splitVertexNode = splitEdgeImpl(edge, splitPoint);
        GridModelVertex splitVertex = getVertex(splitVertexNode);
        Point2D perpendicular = MapUtils.findPerpendicular(splitPoint, edge.getPoint(0, null), 50.0);
        float edgeWidth = edge.getStrokeWidth();
        PNode vertexNode = view.createVertex(perpendicular, edgeWidth * 1.5f);
        GridModelVertex vertex = createNewVertex(vertexNode);
        IrrigationGridEdge newEdge = view.createEdge(splitVertex.getNode(), vertexNode, edgeWidth);
        graph.addEdge(splitVertex, vertex, newEdge);
        processGraphState(false);
    }

    /**
     * splitEdgeImpl does not recompute the state, so this public entry adds that step.
     */
    public PNode splitEdge(IrrigationGridEdge edge, Point2D splitPoint) {
        PNode result = splitEdgeImpl(edge, splitPoint);
        processGraphState(false);
        return result;
    }

    /**
     * Copying the edge set matters because each removeEdge changes edgesOf(vertex) during the
     * loop. Each neighbor is removed if it becomes isolated, and possibly straightened if two
     * edges remain; the vertex itself is removed last. straighten recomputes the state itself, so
     * one call can animate several times.
     */
    public void disconnect(PNode vertexNode) {
        GridModelVertex vertex = getVertex(vertexNode);
        Set<IrrigationGridEdge> edges = Sets.newHashSet(graph.edgesOf(vertex)); // clone edges, otherwise we get concurrent modification set
        for(IrrigationGridEdge edge : edges) {
            GridModelVertex target = getTarget(edge, vertex);
            graph.removeEdge(edge);
            view.removeEdge(edge);
            Set<IrrigationGridEdge> targetEdges = graph.edgesOf(target);
            if(targetEdges.size() == 0) {
                removeVertex(target);
                continue;
            }
            if(targetEdges.size() == 2) { // straighten only in case of two passing lines
                Iterator<IrrigationGridEdge> it = targetEdges.iterator();
                IrrigationGridEdge e1 = it.next();
                IrrigationGridEdge e2 = it.next();
                GridModelVertex e1Vertex = getTarget(e1, target);
                GridModelVertex e2Vertex = getTarget(e2, target);
                Point2D targetPoint = MapUtils.getNodeCenterGlobal(target.getNode());
                Point2D e1Point = MapUtils.getNodeCenterGlobal(e1Vertex.getNode());
                Point2D e2Point = MapUtils.getNodeCenterGlobal(e2Vertex.getNode());
                // Straightening happens only when MapUtils.linesParallel reports the two segments
                // meeting at the neighbor as parallel.
                if(MapUtils.linesParallel(e1Point, targetPoint, targetPoint, e2Point)) {
                    straighten(target.getNode());
                }
            }
        }
        removeVertex(vertex);
        processGraphState(false);
    }

    /**
     * Acts only at degree exactly 2 and otherwise returns without recomputing. The two edges are
     * merged into one between the far endpoints with the wider stroke, so widths 3 and 5 give 5.
     */
    public void straighten(PNode vertexNode) {
        GridModelVertex vertex = getVertex(vertexNode);
        Set<IrrigationGridEdge> edges = graph.edgesOf(vertex);
        if(edges.size() != 2) return;
        Iterator<IrrigationGridEdge> it = edges.iterator();
        IrrigationGridEdge firstEdge = it.next();
        GridModelVertex source = getTarget(firstEdge, vertex);
        IrrigationGridEdge secondEdge = it.next();
        GridModelVertex target = getTarget(secondEdge, vertex);
        // Removing the vertex also drops both its edges from the graph, which is why the next two
        // lines remove them only from the view.
        removeVertex(vertex);
        view.removeEdge(firstEdge);
        view.removeEdge(secondEdge);
        IrrigationGridEdge newEdge = view.createEdge(source.getNode(), target.getNode(),
                Math.max(firstEdge.getStrokeWidth(), secondEdge.getStrokeWidth()));
        graph.addEdge(source, target, newEdge);
        processGraphState(false);
    }

    /**
     * The component of the edge's source always holds both endpoints. The order follows set
     * iteration.
     */
    public List<PNode> getConnectedNodes(IrrigationGridEdge edge) {
        IrrigationGridAlgorithm alg = new IrrigationGridAlgorithm(graph, false);
        GridModelVertex source = graph.getEdgeSource(edge);
        Set<GridModelVertex> vertices = alg.getConnectedComponent(source);
        List<PNode> nodes = Lists.newArrayList();
        for(GridModelVertex v: vertices) {
            nodes.add(v.getNode());
        }
        return nodes;
    }

    /**
     * Each endpoint is cloned once through clonedVertices, so shared endpoints stay shared. For a
     * selected path A-B-C this yields A', B', C' joined by A'-B' and B'-C'. Vertices with no
     * edges, and ends that are not IrrigationGridVertex, are not copied.
     */
    public Set<PNode> duplicate(Set<IrrigationGridVertex> vertices) {
        Map<GridModelVertex, GridModelVertex> clonedVertices = Maps.newHashMap();
        Set<PNode> nodes = Sets.newLinkedHashSet();
        Set<IrrigationGridEdge> edgeSet = buildConnectedGraphs(vertices);
        // We have all the connected subgraphs... we now need to clone each vertex...
        // re-connect the vertex clones to complete the duplication graph to paste
        for(IrrigationGridEdge e: edgeSet) {
            GridModelVertex sourceVertex = graph.getEdgeSource(e);
            GridModelVertex targetVertex = graph.getEdgeTarget(e);
            if(!(sourceVertex.getNode() instanceof IrrigationGridVertex) ||
               !(targetVertex.getNode() instanceof IrrigationGridVertex)) continue; // we allow only connections between vertices
            // clone and add the vertices:
            GridModelVertex sourceClone = clonedVertices.get(sourceVertex);
            if(sourceClone == null) {
                sourceClone = copyVertex(sourceVertex);
                clonedVertices.put(sourceVertex, sourceClone);
            }
            GridModelVertex targetClone = clonedVertices.get(targetVertex);
            if(targetClone == null) {
                targetClone = copyVertex(targetVertex);
                clonedVertices.put(targetVertex, targetClone);
            }
            // reconnect the clones
            IrrigationGridEdge edgeClone = view.createEdge(sourceClone.getNode(), targetClone.getNode(), e.getStrokeWidth());
            graph.addEdge(sourceClone, targetClone, edgeClone);
            nodes.add(sourceClone.getNode());
            nodes.add(targetClone.getNode());
        }
        processGraphState(false);
        return nodes;
    }

    /**
     * Collecting into one set means that choosing two vertices of the same component adds its
     * edges only once.
     */
    private Set<IrrigationGridEdge> buildConnectedGraphs(Set<IrrigationGridVertex> vertices) {
        IrrigationGridAlgorithm alg = new IrrigationGridAlgorithm(graph, false);
        Set<IrrigationGridEdge> edgeSet = Sets.newHashSet();
        // First step: determine connected subgraphs and place the edges in a single set: this will eliminate repetitive edge paths
        for(IrrigationGridVertex v: vertices) {
            Set<GridModelVertex> connected = alg.getConnectedComponent(getVertex(v));
            // A null edge subset makes the subgraph take every edge whose two ends lie in the
            // component.
            UndirectedSubgraph<GridModelVertex, IrrigationGridEdge> subgraph = new UndirectedSubgraph<>(graph, connected, null);
            edgeSet.addAll(subgraph.edgeSet());
        }
        return edgeSet;
    }

    /**
     * The node's bounds centre is mapped through its own transform, so the clone lands at the same
     * spot with the same vertex width. The cast fails on other node types, which duplicate filters
     * out first.
     */
    private GridModelVertex copyVertex(GridModelVertex other) {
        // NOTE: currently only IrrigationGridVertex are supported.
        IrrigationGridVertex vertex = (IrrigationGridVertex) other.getNode();
        Point2D center = vertex.getBounds().getCenter2D();
        Point2D translatedCenter = vertex.getTransform().transform(center, null);
        PNode cloneNode = view.createVertex(translatedCenter, vertex.getVertexWidth());
        return createNewVertex(cloneNode);
    }

    /**
     * Replaces source-target with source-new and new-target, both at the old width, keeping the
     * original orientation. The new vertex is 1.5 times that width wide. The state is not
     * recomputed here.
     */
    private PNode splitEdgeImpl(IrrigationGridEdge edge, Point2D splitPoint) {
        GridModelVertex source = graph.getEdgeSource(edge);
        GridModelVertex target = graph.getEdgeTarget(edge);
        float width = edge.getStrokeWidth();
        PNode vertexNode = view.createVertex(splitPoint, width * 1.5f);
        GridModelVertex vertex = createNewVertex(vertexNode);

        graph.removeEdge(edge);
        view.removeEdge(edge);

        IrrigationGridEdge edge1 = view.createEdge(source.getNode(), vertexNode, width);
        graph.addEdge(source, vertex, edge1);
        IrrigationGridEdge edge2 = view.createEdge(vertexNode, target.getNode(), width);
        graph.addEdge(vertex, target, edge2);
        return vertex.getNode();
    }

    /**
     * Returns the endpoint opposite the given one; the graph is undirected, so source and target
     * are only the stored order.
     */
    private GridModelVertex getTarget(IrrigationGridEdge edge, GridModelVertex source) {
        GridModelVertex vertex = graph.getEdgeSource(edge);
        if(source.equals(vertex)) {
            vertex = graph.getEdgeTarget(edge);
        }
        return vertex;
    }

    /**
     * Works for nodes already in the graph too, because createNewVertex leaves an existing equal
     * vertex in place.
     */
    private void addEdge(PNode node1, PNode node2) {
        GridModelVertex v1 = createNewVertex(node1);
        GridModelVertex v2 = createNewVertex(node2);
        IrrigationGridEdge line = view.createEdge(node1, node2);
        graph.addEdge(v1, v2, line);
    }

    /**
     * The node is normalized to its dream node before wrapping. The listener is registered only
     * when graph.addVertex actually added the vertex, so re-adding an existing node does not
     * register a second time.
     */
    private GridModelVertex createNewVertex(PNode node) {
        node = NodeHelper.getDreamNode(node);
        GridModelVertex result = new GridModelVertex(node);
        node.addAttribute("vertexId", dispenser.getVertexName(result));
        if(graph.addVertex(result) && NodeHelper.isDreamNode(node)) {
            registerModelListener(node);
        }
        return result;
    }

    /**
     * Linear scan that returns null when no vertex has the id. Because getVertexName allocates,
     * any unnamed vertex gets an id along the way.
     */
    public PNode getVertexNodeById(String id) {
        for(GridModelVertex v: graph.vertexSet()) {
            if(id.equals(dispenser.getVertexName(v))) {
                return v.getNode();
            }
        }
        return null;
    }


    /**
     * A null edge means "all vertices": every vertex node in the graph is returned.
     */
    public List<PNode> getVertices(IrrigationGridEdge edge) {
        if(edge != null) {
            GridModelVertex source = graph.getEdgeSource(edge);
            GridModelVertex target = graph.getEdgeTarget(edge);
            return Lists.newArrayList(source.getNode(), target.getNode());
        } else {
            List<PNode> nodes = Lists.newArrayList();
            for(GridModelVertex v: graph.vertexSet()) {
                nodes.add(v.getNode());
            }
            return nodes;
        }
    }

    public boolean isConnected(PNode node1, PNode node2) {
        return graph.containsEdge(getVertex(node1), getVertex(node2));
    }

    /**
     * This matches the degree straighten requires, so a true result means straighten will act.
     */
    public boolean canStraighten(PNode vertexNode) {
        GridModelVertex vertex = getVertex(vertexNode);
        Set<IrrigationGridEdge> edges = graph.edgesOf(vertex);
        return edges.size() == 2;
    }

    /**
     * Requires at least two edges on the vertex.
     */
    public boolean canDisconnect(PNode vertexNode) {
        GridModelVertex vertex = getVertex(vertexNode);
        Set<IrrigationGridEdge> edges = graph.edgesOf(vertex);
        return edges.size() >= 2;
    }

    /**
     * Null arguments and already-joined pairs are refused. A node paired with an edge is refused
     * when it is already one of that edge's endpoints, since splitting would link it to itself.
     */
    public boolean canCreateConnection(PNode node1, PNode node2) {
        if(node1 == null || node2 == null) return false;
        if(isConnected(node1, node2)) {
            return false;
        }
        if(node1 instanceof IrrigationGridEdge && !(node2 instanceof IrrigationGridEdge)) {
            List<PNode> vertices = getVertices((IrrigationGridEdge) node1);
            return vertices.contains(node2) == false;
        } else if (node2 instanceof IrrigationGridEdge && !(node1 instanceof  IrrigationGridEdge)) {
            List<PNode> vertices = getVertices((IrrigationGridEdge) node2);
            return vertices.contains(node1) == false;
        }
        return true;
    }

    public boolean containsVertex(PNode vertexNode) {
        GridModelVertex vertex = getVertex(vertexNode);
        return graph.containsVertex(vertex);
    }

    /**
     * Memento edges refer to memento vertices through vertexMap, so each vertex is built before
     * the edges. Each vertex keeps its dispenser id and each edge its stroke width.
     */
    public IrrigationGridMemento createMemento() {
        Set<Vertex> vertices = Sets.newHashSet();
        Set<Edge> edges = Sets.newHashSet();
        Map<GridModelVertex, Vertex> vertexMap = Maps.newHashMap();
        for(GridModelVertex source: graph.vertexSet()) {
            Vertex v = IrrigationGridMemento.buildVertex(dispenser.getVertexName(source), source.getNode());
            vertices.add(v);
            vertexMap.put(source, v);
        }
        for(IrrigationGridEdge sourceEdge: graph.edgeSet()) {
            GridModelVertex sourceVertex = graph.getEdgeSource(sourceEdge);
            GridModelVertex targetVertex = graph.getEdgeTarget(sourceEdge);
            Edge edge = new Edge(vertexMap.get(sourceVertex), vertexMap.get(targetVertex), sourceEdge.getStrokeWidth());
            edges.add(edge);
        }
        return new IrrigationGridMemento(vertices, edges);
    }

    /**
     * Builds a fresh wrapper instead of looking one up; graph operations find the stored vertex
     * through equals/hashCode.
     */
    private GridModelVertex getVertex(PNode node) {
        return new GridModelVertex(node);
    }

    /**
     * Order matters. The grid is cleared, vertices are rebuilt, the dispenser is reseeded from the
     * memento ids, ids are stamped and listeners registered, edges are added, and finally the
     * state is processed with warnings logged.
     */
    public void setMemento(IrrigationGridMemento memento) {
        clearAll();

        VertexProcessor processor = new VertexProcessor();
        for(Vertex mVertex : memento.getVertices()) {
            processor.process(mVertex);
        }

        dispenser = new CustomNameProvider<GridModelVertex>(processor.getDispenserMap());

        // ensure all vertices have their id marked:
        for(GridModelVertex v: graph.vertexSet()) {
            v.getNode().addAttribute("vertexId", dispenser.getVertexName(v));
            // VertexProcessor adds vertices straight to the graph without createNewVertex, so
            // listeners are registered here instead.
            if(NodeHelper.isDreamNode(v.getNode())) {
                registerModelListener(v.getNode());
            }
        }

        // create edges
        for(Edge mEdge : memento.getEdges()) {
            GridModelVertex sourceVertex = processor.getVertexMap().get(mEdge.getSource());
            GridModelVertex targetVertex = processor.getVertexMap().get(mEdge.getTarget());
            // An edge is skipped silently when either endpoint could not be restored.
            if(sourceVertex != null && targetVertex != null) {
                IrrigationGridEdge line = view.createEdge(sourceVertex.getNode(), targetVertex.getNode(), mEdge.getStrokeWidth());
                graph.addEdge(sourceVertex, targetVertex, line);
            }
        }

        // done, build the state
        processGraphState(true);
    }

    /**
     * Any change of a dream node's parent fires this. Only a change to no parent disconnects the
     * node, removing its edges and its vertex; a move to another parent is ignored.
     */
    private PropertyChangeListener parentListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            PNode node = NodeHelper.getDreamNode((PNode)evt.getSource());
            if(node.getParent() == null) {
                log.debug("node was removed:" + Helper.id2dispay(NodeHelper.getID(node), true));
                disconnect(node);
            }
        }
    };

    /**
     * Both register and unregister normalize to the dream node, so they work whichever node of the
     * pair is passed.
     */
    private void registerModelListener(PNode node) {
        PNode dream = NodeHelper.getDreamNode(node);
        dream.addPropertyChangeListener("parent", parentListener);
    }

    private void unregisterModelListener(PNode node) {
        PNode dream = NodeHelper.getDreamNode(node);
        dream.removePropertyChangeListener("parent", parentListener);
    }

    /**
     * The whole graph is recomputed on every call. Model vertices are turned into their nodes per
     * PipeState, and the edge sets are passed on unchanged.
     */
    private void processGraphState(boolean logWarnings) {
        log.debug("processing graph state");
        IrrigationGridAlgorithm alg = new IrrigationGridAlgorithm(graph, logWarnings);
        Map<PipeState, Pair<Set<IrrigationGridEdge>, Set<GridModelVertex>>> modelMap = alg.getStatesMap();
        Map<PipeState, Pair<Set<IrrigationGridEdge>, Set<PNode>>> edgesMap = Maps.newHashMap();
        for(Map.Entry<PipeState, Pair<Set<IrrigationGridEdge>, Set<GridModelVertex>>> entry: modelMap.entrySet()) {
            Set<PNode> nodes = Sets.newHashSet();
            for(GridModelVertex v: entry.getValue().getSecond()) {
                nodes.add(v.getNode());
            }
            edgesMap.put(entry.getKey(), new Pair<Set<IrrigationGridEdge>, Set<PNode>>(entry.getValue().getFirst(), nodes));
        }
        view.animate(edgesMap);
        log.debug("graph state was processed");
    }

    /**
     * The vertexId attribute is cleared, but the dispenser keeps its entry. graph.removeVertex
     * also drops incident edges from the graph, though not from the view.
     */
    private void removeVertex(GridModelVertex vertex) {
        if(NodeHelper.isDreamNode(vertex.getNode())) {
            unregisterModelListener(vertex.getNode());
        }
        PNode node = NodeHelper.getDreamNode(vertex.getNode());
        node.addAttribute("vertexId", null);
        view.removeVertex(vertex.getNode());
        graph.removeVertex(vertex);
    }

    /**
     * Rebuilds memento vertices. It collects a memento-to-model map for edge creation and a
     * model-to-id map for seeding the dispenser.
     */
    class VertexProcessor {

        private Map<Vertex, GridModelVertex> vertexMap = Maps.newHashMap();
        private Map<GridModelVertex, Integer> dispenserMap = Maps.newHashMap();

        public Map<Vertex, GridModelVertex> getVertexMap() {
            return vertexMap;
        }

        public Map<GridModelVertex, Integer> getDispenserMap() {
            return dispenserMap;
        }

        /**
         * A vertex with a point becomes a new free vertex. Otherwise an existing node is looked up
         * by its vertexId in the node layer. If none is found, the vertex is skipped with a
         * warning, and edges to it are dropped later.
         */
        public void process(Vertex mVertex) {
            PNode vertexNode = null;
            if(mVertex.getPoint() != null) {
                // vertex was not linked to any other vertex (including camera)
                vertexNode = view.createVertex(mVertex.getPoint(), mVertex.getWidth());
            } else {
                // see if we can find a dream node with the specified vertex id
                PCamera camera = view.getCamera();
                vertexNode = MapUtils.findNodeByAttribute(camera.getLayer(MapConsts.MAP_LAYER_NODES), "vertexId", mVertex.getGridId());
                if(vertexNode == null) {
                    log.warn(String.format("Node with '%s' grid id was not found", mVertex.getGridId()));
                    return;
                }
            }

            // complete processing of the vertex:
            GridModelVertex vertex = getVertex(vertexNode);
            completeVisit(mVertex, vertex);
        }

        private void completeVisit(Vertex mVertex, GridModelVertex vertex) {
            vertexMap.put(mVertex, vertex);
            // The memento's grid id becomes the vertex's integer id in the seed map.
            dispenserMap.put(vertex, Integer.valueOf(mVertex.getGridId()));
            // The vertex is added without stamping an id or registering a listener; setMemento
            // does both afterwards.
            graph.addVertex(vertex);
        }
    }
}
