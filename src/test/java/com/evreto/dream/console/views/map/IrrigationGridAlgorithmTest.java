package com.evreto.dream.console.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.PipeState;
import com.evreto.commons.utils.Pair;
import com.evreto.server.core.GenericState;

import edu.umd.cs.piccolo.PNode;

import java.util.Map;
import java.util.Set;

import org.jgrapht.graph.SimpleGraph;
import org.junit.Test;

public class IrrigationGridAlgorithmTest {
	private SimpleGraph<GridModelVertex, IrrigationGridEdge> graph =
			new SimpleGraph<GridModelVertex, IrrigationGridEdge>(IrrigationGridEdge.class);
	private Map<PNode, Boolean> opened = Maps.newHashMap();
	private ID device = new ID(1L);

	private GridModelVertex object(int container, int index, boolean isOpened) {
		DreamNode node = new DreamNode();
		NodeHelper.setID(node, new ID(device, container, index));
		opened.put(node, isOpened);
		GridModelVertex v = new GridModelVertex(node);
		graph.addVertex(v);
		return v;
	}

	private GridModelVertex joint() {
		GridModelVertex v = new GridModelVertex(new IrrigationGridVertex());
		graph.addVertex(v);
		return v;
	}

	private IrrigationGridEdge pipe(GridModelVertex a, GridModelVertex b) {
		IrrigationGridEdge e = new IrrigationGridEdge();
		graph.addEdge(a, b, e);
		return e;
	}

	private Map<PipeState, Pair<Set<IrrigationGridEdge>, Set<GridModelVertex>>> states() {
		return new IrrigationGridAlgorithm(graph, false) {
			@Override
			protected GenericState getState(final PNode dreamNode) {
				return new GenericState() {
					public boolean isConnected() { return true; }
					public boolean isEnabled() { return true; }
					public boolean isError() { return false; }
					public boolean isOpened() { return opened.get(dreamNode); }
					public boolean canOpen() { return true; }
					public boolean canClose() { return true; }
				};
			}
		}.getStatesMap();
	}

	private Set<IrrigationGridEdge> edges(PipeState state) {
		Pair<Set<IrrigationGridEdge>, Set<GridModelVertex>> pair = states().get(state);
		return pair == null ? Sets.<IrrigationGridEdge>newHashSet() : pair.getFirst();
	}

	@Test
	public void waterFlowsOnlyFromAnOpenSourceToAnOpenValve() {
		int ws = ObjectType.WATERSOURCE.toIDD(), valve = ObjectType.VALVE.toIDD();
		GridModelVertex source = object(ws, 1, true);
		GridModelVertex open = object(valve, 1, true);
		GridModelVertex closed = object(valve, 2, false);
		GridModelVertex j = joint();
		IrrigationGridEdge main = pipe(source, j);
		IrrigationGridEdge toOpen = pipe(j, open);
		IrrigationGridEdge toClosed = pipe(j, closed);

		assertEquals(Sets.newHashSet(main, toOpen), edges(PipeState.IRRIGATING));
		assertEquals(Sets.newHashSet(toClosed), edges(PipeState.IDLE));

		opened.put(open.getNode(), false);
		assertEquals(Sets.newHashSet(main, toOpen, toClosed), edges(PipeState.IDLE));
	}

	@Test
	public void fertilizerOnThePathFertigatesAndWithoutFlowLeaks() {
		GridModelVertex source = object(ObjectType.WATERSOURCE.toIDD(), 1, true);
		GridModelVertex fert = object(ObjectType.FERTSITE.toIDD(), 1, true);
		GridModelVertex valve = object(ObjectType.VALVE.toIDD(), 1, true);
		IrrigationGridEdge first = pipe(source, fert);
		IrrigationGridEdge second = pipe(fert, valve);
		GridModelVertex otherValve = object(ObjectType.VALVE.toIDD(), 2, true);
		IrrigationGridEdge bypass = pipe(source, otherValve);

		assertEquals(Sets.newHashSet(first, second), edges(PipeState.FERTIGATING));
		assertEquals(Sets.newHashSet(bypass), edges(PipeState.IRRIGATING));

		opened.put(source.getNode(), false);
		assertEquals(Sets.newHashSet(first, second, bypass), edges(PipeState.FERT_LEAK));
		assertFalse(states().containsKey(PipeState.IRRIGATING));
	}
}
