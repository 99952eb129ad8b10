package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.PipeState;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;

import edu.umd.cs.piccolo.PNode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jgrapht.UndirectedGraph;
import org.jgrapht.alg.ConnectivityInspector;
import org.jgrapht.alg.DijkstraShortestPath;

/**
 * Works out the state of each pipe of an irrigation grid from the objects the grid connects.
 * Water flows along the shortest path from each open water source or pump to each open valve of
 * the same network: those pipes irrigate, or fertigate when the path passes an open fertilizer
 * site or fertilizer, or burst when it passes a water meter in burst. A network with an open
 * fertilizer but no flowing path leaks fertilizer. All other pipes are idle.
 */
public class IrrigationGridAlgorithm {
	/** States by rank: a pipe on several paths takes the highest one. */
	private static final List<PipeState> RANK = Lists.newArrayList(PipeState.IDLE, PipeState.IRRIGATING,
			PipeState.FERTIGATING, PipeState.FERT_LEAK, PipeState.WATER_BURST);

	private Logger log = Logger.getLogger(getClass());
	private UndirectedGraph<GridModelVertex, IrrigationGridEdge> graph;
	private boolean logWarnings;
	private ConnectivityInspector<GridModelVertex, IrrigationGridEdge> inspector;

	public IrrigationGridAlgorithm(UndirectedGraph<GridModelVertex, IrrigationGridEdge> graph, boolean logWarnings) {
		this.graph = graph;
		this.logWarnings = logWarnings;
		inspector = new ConnectivityInspector<GridModelVertex, IrrigationGridEdge>(graph);
	}

	public Set<GridModelVertex> getConnectedComponent(GridModelVertex vertex) {
		return inspector.connectedSetOf(vertex);
	}

	/**
	 * Each state present maps to its pipes and to the vertices at their ends.
	 */
	public Map<PipeState, Pair<Set<IrrigationGridEdge>, Set<GridModelVertex>>> getStatesMap() {
		Map<IrrigationGridEdge, PipeState> states = Maps.newHashMap();
		for (IrrigationGridEdge edge : graph.edgeSet()) {
			states.put(edge, PipeState.IDLE);
		}

		for (Set<GridModelVertex> component : inspector.connectedSets()) {
			List<GridModelVertex> sources = Lists.newArrayList();
			List<GridModelVertex> valves = Lists.newArrayList();
			Set<GridModelVertex> ferts = Sets.newHashSet();
			Set<GridModelVertex> bursts = Sets.newHashSet();
			for (GridModelVertex vertex : component) {
				if (!NodeHelper.isDreamNode(vertex.getNode())) {
					continue;
				}
				PNode node = NodeHelper.getDreamNode(vertex.getNode());
				ObjectType type = NodeHelper.getID(node).getType();
				GenericState state = getState(node);
				if (state == null) {
					if (logWarnings) {
						log.warn("no state for grid object " + node.getAttribute("dreamId"));
					}
					continue;
				}
				if ((type == ObjectType.WATERSOURCE || type == ObjectType.PUMP) && state.isOpened()) {
					sources.add(vertex);
				} else if (type == ObjectType.VALVE && state.isOpened()) {
					valves.add(vertex);
				} else if ((type == ObjectType.FERTSITE || type == ObjectType.FERT) && state.isOpened()) {
					ferts.add(vertex);
				} else if (type == ObjectType.WATERMETER && isBurst(node)) {
					bursts.add(vertex);
				}
			}

			boolean flowing = false;
			for (GridModelVertex source : sources) {
				for (GridModelVertex valve : valves) {
					List<IrrigationGridEdge> path = DijkstraShortestPath.findPathBetween(graph, source, valve);
					if (path == null) {
						continue;
					}
					flowing = true;
					Set<GridModelVertex> onPath = Sets.newHashSet();
					for (IrrigationGridEdge edge : path) {
						onPath.add(graph.getEdgeSource(edge));
						onPath.add(graph.getEdgeTarget(edge));
					}
					PipeState state = PipeState.IRRIGATING;
					if (!Sets.intersection(onPath, bursts).isEmpty()) {
						state = PipeState.WATER_BURST;
					} else if (!Sets.intersection(onPath, ferts).isEmpty()) {
						state = PipeState.FERTIGATING;
					}
					for (IrrigationGridEdge edge : path) {
						raise(states, edge, state);
					}
				}
			}

			if (!flowing && !ferts.isEmpty()) {
				for (GridModelVertex vertex : component) {
					for (IrrigationGridEdge edge : graph.edgesOf(vertex)) {
						raise(states, edge, PipeState.FERT_LEAK);
					}
				}
			}
		}

		Map<PipeState, Pair<Set<IrrigationGridEdge>, Set<GridModelVertex>>> result = Maps.newHashMap();
		for (Map.Entry<IrrigationGridEdge, PipeState> entry : states.entrySet()) {
			Pair<Set<IrrigationGridEdge>, Set<GridModelVertex>> pair = result.get(entry.getValue());
			if (pair == null) {
				pair = new Pair<Set<IrrigationGridEdge>, Set<GridModelVertex>>(
						Sets.<IrrigationGridEdge>newHashSet(), Sets.<GridModelVertex>newHashSet());
				result.put(entry.getValue(), pair);
			}
			pair.getFirst().add(entry.getKey());
			pair.getSecond().add(graph.getEdgeSource(entry.getKey()));
			pair.getSecond().add(graph.getEdgeTarget(entry.getKey()));
		}
		return result;
	}

	/**
	 * The state of the object a map node shows; null when the object is not loaded.
	 */
	protected GenericState getState(PNode dreamNode) {
		DeviceObject object = Context.getObject(NodeHelper.getID(dreamNode));
		return object != null ? object.getGenericState() : null;
	}

	private boolean isBurst(PNode dreamNode) {
		DreamNodeModel model = NodeHelper.getDreamNodeModel(dreamNode);
		return model != null && model.getState() == DreamNodeModel.DreamObjectState.BURST;
	}

	private void raise(Map<IrrigationGridEdge, PipeState> states, IrrigationGridEdge edge, PipeState state) {
		if (RANK.indexOf(state) > RANK.indexOf(states.get(edge))) {
			states.put(edge, state);
		}
	}
}
