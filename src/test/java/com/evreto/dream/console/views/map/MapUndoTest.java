package com.evreto.dream.console.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.PipeState;
import com.evreto.commons.utils.IMemento;
import com.evreto.commons.utils.Pair;
import com.evreto.commons.utils.XMLMemento;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;

import java.awt.geom.Point2D;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

import org.junit.Test;

public class MapUndoTest {

	/** A grid view that only keeps its nodes, as the grid node would. */
	static class FakeView extends PNode implements IrrigationGridModel.IrrigationGridView {
		public void removeEdge(IrrigationGridEdge edge) { removeChild(edge); }
		public void removeVertex(PNode vertexNode) { removeChild(vertexNode); }
		public PNode createVertex(Point2D point, float width) {
			IrrigationGridVertex v = new IrrigationGridVertex();
			addChild(v);
			v.centerBoundsOnPoint(point.getX(), point.getY());
			v.setVertexWidth(width);
			return v;
		}
		public PNode createVertex(Point2D point) { return createVertex(point, 22.5f); }
		public IrrigationGridEdge createEdge(PNode source, PNode target, float strokeWidth) {
			IrrigationGridEdge e = new IrrigationGridEdge();
			e.setStrokeWidth(strokeWidth);
			addChild(e);
			return e;
		}
		public IrrigationGridEdge createEdge(PNode source, PNode target) { return createEdge(source, target, 15f); }
		public void animate(Map<PipeState, Pair<Set<IrrigationGridEdge>, Set<PNode>>> edgesMap) { }
		public void clearAll() { removeAllChildren(); }
		public PCamera getCamera() { return null; }
	}

	@Test
	public void lineEditsUndoAndRedo() {
		ExtendedLine line = new ExtendedLine();
		line.addPoint(0, 0, 0);
		line.addPoint(1, 10, 0);
		UndoableLineTransform move = new UndoableLineTransform(line, 1, new Point2D.Double(10, 0), new Point2D.Double(20, 5));
		line.setPoint(1, 20, 5);
		move.undo();
		assertEquals(new Point2D.Double(10, 0), line.getPoint(1, null));
		move.redo();
		assertEquals(new Point2D.Double(20, 5), line.getPoint(1, null));

		UndoableLineBend bend = new UndoableLineBend(line, 1, new Point2D.Double(5, 5), new PCamera(), true);
		line.addPoint(1, 5, 5);
		bend.undo();
		assertEquals(2, line.getPointCount());
		bend.redo();
		assertEquals(3, line.getPointCount());
		assertEquals(new Point2D.Double(5, 5), line.getPoint(1, null));
	}

	@Test
	public void gridMementoUndoesAndRedoesASplit() throws Exception {
		FakeView view = new FakeView();
		IrrigationGridModel model = new IrrigationGridModel(view);
		PNode a = view.createVertex(new Point2D.Double(0, 0));
		PNode b = view.createVertex(new Point2D.Double(100, 0));
		model.createConnection(a, b, null);
		IrrigationGridEdge edge = model.getEdges(a).iterator().next();

		IrrigationGridMemento before = model.createMemento();
		model.splitEdge(edge, new Point2D.Double(50, 0));
		IrrigationGridMemento after = model.createMemento();
		assertEquals(3, model.getVertices(null).size());

		model.setMemento(before);
		assertEquals(2, model.getVertices(null).size());
		assertEquals(1, before.getEdges().size());
		model.setMemento(after);
		assertEquals(3, model.getVertices(null).size());

		// The snapshot survives being written and read back, vertex points included.
		XMLMemento root = XMLMemento.createWriteRoot("node");
		after.save(root);
		StringWriter out = new StringWriter();
		root.save(out);
		IrrigationGridMemento loaded = new IrrigationGridMemento();
		loaded.load(XMLMemento.createReadRoot(new StringReader(out.toString())));
		assertEquals(3, loaded.getVertices().size());
		assertEquals(2, loaded.getEdges().size());
		model.setMemento(loaded);
		assertEquals(2, model.getEdges(model.getVertexNodeById(vertexIdAt(loaded, 50))).size());
	}

	@Test
	public void gridMementoWithoutGridLoadsEmpty() throws Exception {
		IrrigationGridMemento memento = new IrrigationGridMemento();
		IMemento root = XMLMemento.createWriteRoot("node");
		memento.load(root);
		assertEquals(0, memento.getVertices().size());
	}

	@Test
	public void labelNodeLoadsWhatItSaved() throws Exception {
		LabelNode label = new LabelNode();
		label.init("Pump house");
		XMLMemento layer = XMLMemento.createWriteRoot("layer");
		label.save(layer);
		StringWriter out = new StringWriter();
		layer.save(out);
		LabelNode loaded = new LabelNode();
		loaded.load(XMLMemento.createReadRoot(new StringReader(out.toString())).getChild("node"));
		assertEquals("Pump house", loaded.getText());
		assertEquals(label.getFont(), loaded.getFont());
	}

	@Test
	public void editAfterUndoingPastTheSaveLeavesTheMapDirty() {
		MapModel model = new MapModel(null, false);
		UndoManager undo = MapUtils.getUndoManager(model.getScenegraph());
		undo.addEdit(new AbstractUndoableEdit());
		model.setSaved();
		model.undo();
		undo.addEdit(new AbstractUndoableEdit());
		assertTrue(model.isDirty());
		model.activate(false);
	}

	private static String vertexIdAt(IrrigationGridMemento memento, double x) {
		for (IrrigationGridMemento.Vertex v : memento.getVertices()) {
			if (v.getPoint() != null && Math.abs(v.getPoint().getX() - x) < 0.01) {
				return v.getGridId();
			}
		}
		return null;
	}
}
