/*
 * Swing actions and listeners for the map editor. Most workspace-wide actions extend
 * WorkspaceAction, which either follows the workspace's active map or stays bound to one fixed
 * map. Workspace-bound actions refresh their enabled and selected state when the workspace reports
 * one of four property changes. Editing actions change the Piccolo nodes of the active map first,
 * then push an undoable edit holding before and after values onto the UndoManager that MapUtils
 * finds for the map's camera. Geometry actions built for a context menu convert the clicked
 * position into the target node's local coordinates when they are created, not when they run.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jidesoft.combobox.FontComboBox;
import com.jidesoft.combobox.JideColorSplitButton;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.FontChooserDialog;
import com.evreto.dream.console.dialogs.ObjectTreeDialog;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PHtmlView;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PAffineTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

/**
 * Only a holder for static nested classes; it keeps no state of its own, so every action gets what
 * it needs through its constructor or the workspace.
 */
public class MapActions {
	
	/**
	 * Base for actions that act on a map, working in one of two modes. Workspace mode always
	 * resolves the map that is active now; map mode stays pinned to one map. The base constructors
	 * never call updateState, so each subclass calls it last in its own constructor, after its own
	 * fields such as an initial colour are set.
	 */
	@SuppressWarnings("unchecked")
	public static abstract class WorkspaceAction extends AbstractAction {
		/**
		 * Each constructor sets exactly one of these two fields and leaves the other null:
		 * workspace in workspace mode, map in map mode.
		 */
		Workspace workspace;
		WorkspaceUnit map;
		
		public WorkspaceAction(WorkspaceUnit map) {
			this(map, null, null);
		}
		
		public WorkspaceAction(Workspace workspace) {
			this(workspace, null, null);
		}
		
		/**
		 * A null workspace is rejected. The listener reacts only to these four property names,
		 * which cover a change of open frames, of the active frame, of its lock or of its model,
		 * so each of them can change what updateState decides. Events with any other name are
		 * ignored.
		 */
		public WorkspaceAction(Workspace workspace, Icon icon, String tooltip) {
			super();
			this.workspace = workspace;
			if (this.workspace == null) throw new IllegalArgumentException();
			this.workspace.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if ("FrameCount".equals(evt.getPropertyName()) ||
							"ActiveFrameName".equals(evt.getPropertyName()) ||
							"SelectedMapLock".equals(evt.getPropertyName()) ||
							"ModelUpdate".equals(evt.getPropertyName())) updateState();
				}
			});
			init(icon, tooltip);
		}
		
		/**
		 * A null map is rejected. With no listener, the state of a map-bound action is set only
		 * when a subclass calls updateState.
		 */
		public WorkspaceAction(WorkspaceUnit map, Icon icon, String tooltip) {
			super();
			this.map = map;
			if (this.map == null) throw new IllegalArgumentException();
			// don't set listener for map property change events
			init(icon, tooltip);
		}
		
		private void init(Icon icon, String tooltip) {
			if (icon != null) putValue(AbstractAction.SMALL_ICON, icon);
			if (tooltip != null) putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);			
		}

		public abstract void updateState();
		
		/**
		 * Treats "no usable map" as locked, so every updateState that checks only this method
		 * disables its action when no map is open.
		 */
		public boolean isActiveMapLocked() {
			WorkspaceUnit map = getActiveMap();
			if (map == null) return true;
			return map.getMapModel().isLocked();
		}
		
		/**
		 * A pinned map is returned as it is. Otherwise the workspace's active map is returned only
		 * if its model is non-null, so a caller can call getMapModel on any non-null result
		 * without a null check.
		 */
		public WorkspaceUnit getActiveMap() {
			if (map != null) return map;
			WorkspaceUnit map = workspace.getActiveMap();
			if (map != null && map.getMapModel() != null) return map;
			return null;
		}
		
		/**
		 * With no map this returns an immutable empty list, so the selection loops in subclasses
		 * run zero times and do not fail.
		 */
		public Collection getSelectedObjects() {
			WorkspaceUnit map = getActiveMap();
			if (map == null) return Collections.EMPTY_LIST;
			return map.getSelectedObjects();
		}
		
		/**
		 * Returns null when there is no map. Callers pass the camera to MapUtils.getUndoManager,
		 * and alignment checks it for null first.
		 */
		public PCamera getCamera() {
			WorkspaceUnit unit = getActiveMap();
			if (unit == null) return null;
			return unit.getMapModel().getScenegraph();
		}
	}
	
	/**
	 * Base for on/off actions. SELECTED_KEY starts as FALSE, so a toggle button or check-box item
	 * bound to the action starts unchecked until the subclass's updateState sets the real value.
	 */
	public static abstract class WorkspaceToggleAction extends WorkspaceAction {

		public WorkspaceToggleAction(Workspace workspace) {
			super(workspace);
			putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
		}
		
	}
	
	/**
	 * Inserts a bend point into a polyline at the clicked spot and records an undoable bend.
	 */
	public static class BendAction implements ActionListener {
		private ExtendedLine line;
		private Point2D bendPoint;
		private PCamera camera;
		
		/**
		 * The click is turned into line-local coordinates once, here, so the menu action still
		 * uses the spot where the menu was opened.
		 */
		public BendAction(ExtendedLine line, Point2D posistion, PCamera camera) {
			this.line = line;
			bendPoint = line.globalToLocal(posistion);
			this.camera = camera;
		}
		
		/**
		 * Walks the consecutive point pairs (current, next) and acts on the first segment that
		 * lies within the tolerance of the click. If no segment is near enough, nothing changes
		 * and no edit is recorded.
		 */
		public void actionPerformed(ActionEvent e) {
			double bendX = bendPoint.getX();
			double bendY = bendPoint.getY();
			int current = 0, next = 1;
			while (next < line.getPointCount()) {
				Point2D p1 = line.getPoint(current, null);
				Point2D p2 = line.getPoint(next, null);
				// The tolerance is the stroke width for a BasicStroke, for example 3.0 for a
				// 3-pixel line, and 10 for any other stroke. It is in local units and is not
				// scaled by the zoom.
				double defaultDistance = 10.0D;
				if (line.getStroke() instanceof BasicStroke) 
					defaultDistance = ((BasicStroke) line.getStroke()).getLineWidth();
				if (MapUtils.isPointInLineSegment(bendX, bendY, p1.getX(), p1.getY(), p2.getX(), p2.getY(), defaultDistance)) {
					// Handles are removed before the point list changes and added again after it,
					// so the handles are built from the new point count.
					MapBoundsHandles.LineHandle.removeHandlesFrom(line);
					Point2D closest = MapUtils.getClosestPointOnLine(bendX, bendY, p1.getX(), p1.getY(), p2.getX(), p2.getY());
					if (closest != null) {
						// Inserting at index next puts the new point between current and next. For
						// example, points [A,B,C] with a hit on B–C (current 1, next 2) become
						// [A,B,P,C]. The projection onto the segment is used when MapUtils returns
						// one, otherwise the raw click is used.
						line.addPoint(next, closest.getX(), closest.getY());
					} else {
						line.addPoint(next, bendX, bendY);
					}
					MapBoundsHandles.LineHandle.addStickyHandlesTo(line, camera, false);
					UndoManager undoManager = MapUtils.getUndoManager(camera);
					// The edit records the insert index and the raw click point, not the projected
					// point, and passes true where the removal actions pass false.
					undoManager.addEdit(new UndoableLineBend(line, next, new Point2D.Double(bendX, bendY), camera, true));
					// Only one point is ever inserted, even if the click lies near several
					// segments.
					break;
				} else {
					current++;
					next++;
				}
			}
		}

	}
	
	/**
	 * Polygon form of BendAction. It inserts a vertex on the nearest segment of a PolygonNode and
	 * records an UndoablePolygonBend.
	 */
	public static class PolygonBendAction implements ActionListener {
		private PolygonNode polygon;
		private Point2D bendPoint;
		private PCamera camera;
		
		public PolygonBendAction(PolygonNode polygon, Point2D posistion, PCamera camera) {
			this.polygon = polygon;
			bendPoint = polygon.globalToLocal(posistion);
			this.camera = camera;
		}
		
		public void actionPerformed(ActionEvent e) {
			double bendX = bendPoint.getX();
			double bendY = bendPoint.getY();
			// Works on a copy of the points returned by getPoints(true), so adding a point to the
			// polygon inside the loop cannot disturb the list being walked.
			List<Point2D> points = Lists.newArrayList(polygon.getPoints(true));
			int current = 0, next = 1;
			while (next < points.size()) {
				Point2D p1 = points.get(current);
				Point2D p2 = points.get(next);
				double defaultDistance = 10.0D;
				if (polygon.getStroke() instanceof BasicStroke) 
					defaultDistance = Math.max(defaultDistance, ((BasicStroke) polygon.getStroke()).getLineWidth());
				defaultDistance /= camera.getViewScale();
				if (MapUtils.isPointInLineSegment(bendX, bendY, p1.getX(), p1.getY(), p2.getX(), p2.getY(), defaultDistance)) {
					MapBoundsHandles.PolygonHandle.removeHandlesFrom(polygon);
					Point2D closest = MapUtils.getClosestPointOnLine(bendX, bendY, p1.getX(), p1.getY(), p2.getX(), p2.getY());
					if (closest != null) {
						// The new vertex goes in at index next, between the two points that
						// matched. The projected point is used when there is one, otherwise the
						// raw click.
						polygon.addPoint(next, new Point2D.Double(closest.getX(), closest.getY()));
					} else {
						polygon.addPoint(next, new Point2D.Double(bendX, bendY));
					}
					MapBoundsHandles.PolygonHandle.addStickyHandlesTo(polygon, camera, false);
					UndoManager undoManager = MapUtils.getUndoManager(camera);
					undoManager.addEdit(new UndoablePolygonBend(polygon, next, new Point2D.Double(bendX, bendY), camera, true));
					break;
				} else {
					current++;
					next++;
				}
			}
		}

	}	
	
	/**
	 * Splits a two-point edge of an irrigation grid at the clicked spot. The change is delegated
	 * to the grid, and the undo edit holds grid mementos from before and after.
	 */
	public static class GridBendAction implements ActionListener {
		private IrrigationGridEdge line;
		private Point2D bendPoint;
		private PCamera camera;
		
		public GridBendAction(IrrigationGridEdge line, Point2D posistion, PCamera camera) {
			// Only edges with exactly two points are accepted, because actionPerformed reads
			// points 0 and 1 as the whole segment.
			if (line.getPointCount() != 2) throw new IllegalArgumentException("line segment exceed 2 points");
			this.line = line;
			bendPoint = line.globalToLocal(posistion);
			this.camera = camera;
		}
		
		public void actionPerformed(ActionEvent e) {
			double bendX = bendPoint.getX();
			double bendY = bendPoint.getY();
			// The edge's parent is cast to IrrigationGridNode, so the edge must still be attached
			// to its grid when the action runs.
			IrrigationGridNode grid = (IrrigationGridNode) line.getParent();			
			Point2D p1 = line.getPoint(0, null);
			Point2D p2 = line.getPoint(1, null);
			Point2D closest = MapUtils.getClosestPointOnLine(bendX, bendY, p1.getX(), p1.getY(), p2.getX(), p2.getY());
			// If there is no projection, the local click point is used as the split point.
			if (closest == null) closest = bendPoint;
			// The memento is taken right before splitEdge, so the undo edit covers exactly that
			// one grid change.
			IrrigationGridMemento before = grid.createMemento();
			grid.splitEdge(line, closest);
			UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoableGridEdit(grid, before, grid.createMemento()));
		}

	}
	
	/**
	 * Forks a two-point grid edge at the clicked spot through grid.forkEdge. It follows the same
	 * memento-before, change, memento-after pattern as GridBendAction.
	 */
	public static class GridForkAction implements ActionListener {
		private IrrigationGridEdge line;
		private Point2D bendPoint;
		private PCamera camera;
		
		public GridForkAction(IrrigationGridEdge line, Point2D posistion, PCamera camera) {
			if (line.getPointCount() != 2) throw new IllegalArgumentException("line segment exceed 2 points");
			this.line = line;
			bendPoint = line.globalToLocal(posistion);
			this.camera = camera;
		}
		
		public void actionPerformed(ActionEvent e) {
			double bendX = bendPoint.getX();
			double bendY = bendPoint.getY();
			IrrigationGridNode grid = (IrrigationGridNode) line.getParent();
			IrrigationGridMemento before = grid.createMemento();
			Point2D p1 = line.getPoint(0, null);
			Point2D p2 = line.getPoint(1, null);
			// A projected point on the edge is used when there is one, otherwise the local click
			// point.
			Point2D closest = MapUtils.getClosestPointOnLine(bendX, bendY, p1.getX(), p1.getY(), p2.getX(), p2.getY());
			if (closest != null) {
				grid.forkEdge(line, closest);				
			} else {
				grid.forkEdge(line, bendPoint);
			}
			UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoableGridEdit(grid, before, grid.createMemento()));
		}

	}		
	
	/**
	 * Asks the owning grid to straighten at a vertex. The whole grid state is captured before and
	 * after, so undo restores the grid as a whole.
	 */
	public static class GridStraightenAction implements ActionListener {
		private PCamera camera;
		private IrrigationGridVertex vertex;
		
		public GridStraightenAction(IrrigationGridVertex vertex, Point2D posistion, PCamera camera) {
			this.camera = camera;
			this.vertex = vertex;
		}
		
		public void actionPerformed(ActionEvent e) {
			IrrigationGridNode grid = (IrrigationGridNode) vertex.getParent();
			IrrigationGridMemento before = grid.createMemento();
			grid.straighten(vertex);
			UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoableGridEdit(grid, before, grid.createMemento()));
		}

	}	
	
	/**
	 * Disconnects a node from its parent irrigation grid and records the change as a grid memento
	 * edit. The node must be a direct child of the grid.
	 */
	public static class GridDisconnectAction implements ActionListener {
		private PCamera camera;
		private PNode node;
		
		public GridDisconnectAction(PNode node, Point2D posistion, PCamera camera) {
			this.camera = camera;
			this.node = node;
		}
		
		public void actionPerformed(ActionEvent e) {
			IrrigationGridNode grid = (IrrigationGridNode) node.getParent();
			IrrigationGridMemento before = grid.createMemento();
			grid.disconnect(node);
			UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoableGridEdit(grid, before, grid.createMemento()));
		}

	}	
	
	/**
	 * Removes the interior line point that a handle stands for, which makes the line straight
	 * across that spot, and records it as an undoable edit.
	 */
	public static class StraightenAction implements ActionListener {
		private PCamera camera;
		private MapBoundsHandles.LineHandle handle;
		
		public StraightenAction(MapBoundsHandles.LineHandle handle, Point2D posistion, PCamera camera) {
			this.camera = camera;
			this.handle = handle;
		}
		
		public void actionPerformed(ActionEvent e) {
			// The point index comes from the handle's LineLocator, and the line is the handle's
			// parent, so the handle must still be attached to its line.
			MapBoundsHandles.LineLocator locator = (MapBoundsHandles.LineLocator) handle.getLocator();
			ExtendedLine line = (ExtendedLine) handle.getParent();
			int pointIndex = locator.getPointIndex();
			Point2D point = line.getPoint(pointIndex, null);
			// The first and last points are never removed, because they are the endpoints of the
			// line. Example: with 4 points, only indices 1 and 2 can be removed.
			if (pointIndex == 0 || pointIndex == line.getPointCount() - 1) return;
			// An index of -1 means the locator has no point, and then nothing is changed.
			if (pointIndex != -1) {
				MapBoundsHandles.LineHandle.removeHandlesFrom(line);
				line.removePoints(pointIndex, 1);
				MapBoundsHandles.LineHandle.addStickyHandlesTo(line, camera, false);
				UndoManager undoManager = MapUtils.getUndoManager(camera);
				// The edit gets the removed point and its index, with false where BendAction
				// passes true.
				undoManager.addEdit(new UndoableLineBend(line, pointIndex, point, camera, false));
			}
		}

	}
	
	/**
	 * Polygon form of StraightenAction. It removes the vertex under a PolygonHandle, except the
	 * first and last in the polygon's point order.
	 */
	public static class RemoveSegmentAction implements ActionListener {
		private PCamera camera;
		private MapBoundsHandles.PolygonHandle handle;
		
		public RemoveSegmentAction(MapBoundsHandles.PolygonHandle handle, Point2D posistion, PCamera camera) {
			this.camera = camera;
			this.handle = handle;
		}
		
		public void actionPerformed(ActionEvent e) {
			MapBoundsHandles.PolygonLocator locator = (MapBoundsHandles.PolygonLocator) handle.getLocator();
			PolygonNode polygon = (PolygonNode) handle.getParent();
			int pointIndex = locator.getPointIndex();
			Point2D point = polygon.getPoint(pointIndex);
			if (pointIndex == 0 || pointIndex == polygon.getPointCount() - 1) return;
			if (pointIndex != -1) {
				MapBoundsHandles.PolygonHandle.removeHandlesFrom(polygon);
				// Handles are removed before and added again after the vertex is removed, as in
				// the bend actions, so the handles follow the new vertex list.
				polygon.removePoint(pointIndex);
				MapBoundsHandles.PolygonHandle.addStickyHandlesTo(polygon, camera, false);
				UndoManager undoManager = MapUtils.getUndoManager(camera);
				undoManager.addEdit(new UndoablePolygonBend(polygon, pointIndex, point, camera, false));
			}
		}

	}	
	
	/**
	 * Empties the active map's model after the user confirms. It records no undo edit and is
	 * disabled while the map is locked or when there is no map.
	 */
	public static class WorkspaceClearMapAction extends WorkspaceAction {
		
		public WorkspaceClearMapAction(Workspace workspace, 
				Icon icon, String tooltip) {
			super(workspace, icon, tooltip);
			updateState();
		}
		
		public void actionPerformed(ActionEvent e) {
			if (getActiveMap() == null) return;
			// The event source is cast to Component and used as the parent of the confirmation
			// dialog, so the action must be fired by a component.
			if (Dialogs.confirm((Component) e.getSource())) {
				getActiveMap().getMapModel().removeAll();
			}
		}

		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		}

	}
	
	/**
	 * Sets the text colour of the selected text nodes and records old and new colours per node for
	 * undo.
	 */
	public static class WorkspaceTextColorAction extends WorkspaceAction {
		/**
		 * Used as the starting colour of the chooser dialog when the action is not fired from a
		 * colour split button.
		 */
		private Color initialColor;
		
		public WorkspaceTextColorAction(Workspace workspace, Icon icon,
				String tooltip, Color initialColor) {
			super(workspace, icon, tooltip);
			this.initialColor = initialColor;
			updateState();
		}
		
		public WorkspaceTextColorAction(WorkspaceUnit map, Icon icon,
				String tooltip, Color initialColor) {
			super(map, icon, tooltip);
			this.initialColor = initialColor;
			updateState();
		}

		/**
		 * The enabled flag and the JideSplitButtonEnabled value are always set together to the
		 * same value, so anything reading either one sees the same state.
		 */
		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
				putValue("JideSplitButtonEnabled", Boolean.FALSE);
			} else {
				this.setEnabled(true);
				putValue("JideSplitButtonEnabled", Boolean.TRUE);
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			Map<PNode, Pair<Color, Color>> nodes = Maps.newHashMap();
			Color color = getSelectedColor(e);
			// A null colour means the chooser was cancelled, and then nothing is changed and no
			// edit is recorded.
			if (color == null) return;
			Iterator selectionEn = getSelectedObjects().iterator();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				// The old colour is read before the type check, but it is kept only for nodes that
				// are actually recoloured.
				Color oldColor = MapUtils.getTextColor(node);
				if (node instanceof PHtmlView) {
					MapUtils.setTextColor((PHtmlView) node, color);
				} else if (MapUtils.isStyledTextNode(node)) {
					MapUtils.setTextColor(MapUtils.getStyledTextNode(node), color);
				} else {
					// Nodes that are neither an HTML view nor styled text are skipped and left out
					// of the undo map.
					continue;
				}
				nodes.put(node, new Pair<Color, Color>(oldColor, color));
			}
			// An edit is added even if no node was recoloured, in which case its map is empty.
			UndoManager undoManager = MapUtils.getUndoManager(getCamera());
			undoManager.addEdit(new UndoableColorText(nodes));
		}
		
		/**
		 * A colour split button gives its last picked colour directly. Any other source opens a
		 * JColorChooser on the main window, which returns null if the user cancels.
		 */
		private Color getSelectedColor(ActionEvent e) {
			if (e.getSource() instanceof JideColorSplitButton) {
				return ((JideColorSplitButton) e.getSource()).getLastSelectedColor();
			}
			return JColorChooser.showDialog((Frame) Context.getMainWindow(), "", initialColor);
		}

	}	
	
	/**
	 * Sets the stroke colour of selected ExtendedLine and PathNode nodes and records old and new
	 * colours for undo.
	 */
	public static class WorkspaceLineColorAction extends WorkspaceAction {
		private Color initialColor;
		
		public WorkspaceLineColorAction(Workspace workspace, Icon icon,
				String tooltip, Color initialColor) {
			super(workspace, icon, tooltip);
			this.initialColor = initialColor;
			updateState();
		}
		
		public WorkspaceLineColorAction(WorkspaceUnit map, Icon icon,
				String tooltip, Color initialColor) {
			super(map, icon, tooltip);
			this.initialColor = initialColor;
			updateState();
		}

		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
				putValue("JideSplitButtonEnabled", Boolean.FALSE);
			} else {
				this.setEnabled(true);
				putValue("JideSplitButtonEnabled", Boolean.TRUE);
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			Map<PNode, Pair<Color, Color>> nodes = Maps.newHashMap();
			Color color = getSelectedColor(e);
			// Unlike the text colour action, a null colour is not a cancel here: it becomes fully
			// transparent black, so lines are made invisible rather than left unchanged.
			if (color == null) color = new Color(0, 0, 0, 0);
			Iterator selectionEn = getSelectedObjects().iterator();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				Color oldColor = null;
				if (node instanceof ExtendedLine) {
					ExtendedLine line = (ExtendedLine) node;
					// The old stroke paint is cast to Color, so a node whose stroke paint is some
					// other Paint would fail here.
					oldColor = (Color) line.getStrokePaint();
					line.setStrokePaint(color);
				} else if (node instanceof PathNode) {
					PathNode path = (PathNode) node;
					oldColor = (Color) path.getStrokePaint();
					path.setStrokePaint(color);
				} else {
					continue;
				}
				nodes.put(node, new Pair<Color, Color>(oldColor, color));
			}
			UndoManager undoManager = MapUtils.getUndoManager(getCamera());
			undoManager.addEdit(new UndoableColorStroke(nodes));
		}
		
		private Color getSelectedColor(ActionEvent e) {
			if (e.getSource() instanceof JideColorSplitButton) {
				return ((JideColorSplitButton) e.getSource()).getLastSelectedColor();
			}
			return JColorChooser.showDialog((Frame) Context.getMainWindow(), "", initialColor);
		}

	}
	
	/**
	 * Fills the selected path nodes, or paints the camera background when nothing is selected.
	 */
	public static class WorkspaceFillAction extends WorkspaceAction {
		private Color initialColor;
		
		public WorkspaceFillAction(Workspace workspace, Icon icon,
				String tooltip, Color initialColor) {
			super(workspace, icon, tooltip);
			this.initialColor = initialColor;
			updateState();
		}
		
		public WorkspaceFillAction(WorkspaceUnit map, Icon icon,
				String tooltip, Color initialColor) {
			super(map, icon, tooltip);
			this.initialColor = initialColor;
			updateState();
		}

		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
				putValue("JideSplitButtonEnabled", Boolean.FALSE);
			} else {
				this.setEnabled(true);			
				putValue("JideSplitButtonEnabled", Boolean.TRUE);
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			// Besides the enabled state, the action checks for a missing or locked map again here,
			// so calls that skip the enabled check still change nothing.
			if (getActiveMap() == null) return;
			if (getActiveMap().getMapModel().isLocked()) return;
			Color color = getSelectedColor(e);
			// As with the line colour, a null colour becomes fully transparent, which removes the
			// fill or background.
			if (color == null) color = new Color(0, 0, 0, 0);
			// An empty selection changes the camera background instead of any node, and records a
			// camera colour edit with the colour from before.
			if (getSelectedObjects().size() == 0) {				
				Color before = MapUtils.getCameraBackgroundColor(getCamera());				
				MapUtils.setCameraBackgroundColor(getCamera(), color);
				UndoManager undoManager = MapUtils.getUndoManager(getCamera());
				undoManager.addEdit(new UndoableCameraColorEdit(getCamera(), before, color));
			} else {
				Map<PNode, Pair<Color, Color>> nodes = Maps.newHashMap();
				Iterator selectionEn = getSelectedObjects().iterator();
				while (selectionEn.hasNext()) {
					PNode node = (PNode) selectionEn.next();
					// Only PathNode instances are filled. Other selected nodes are ignored and
					// left out of the undo map.
					if (node instanceof PathNode) {
						PathNode path = (PathNode) node;
						Color oldColor = (Color) path.getPaint();
						path.setPaint(color);
						nodes.put(node, new Pair<Color, Color>(oldColor, color));
					}
				}
				UndoManager undoManager = MapUtils.getUndoManager(getCamera());
				undoManager.addEdit(new UndoableColorFill(nodes));
			}		
		}
		
		private Color getSelectedColor(ActionEvent e) {
			if (e.getSource() instanceof JideColorSplitButton) {
				return ((JideColorSplitButton) e.getSource()).getLastSelectedColor();
			}
			return JColorChooser.showDialog((Frame) Context.getMainWindow(), "", initialColor);
		}

	}	
	
	/**
	 * Applies a font to the selected HTML and styled text nodes and records old and new fonts per
	 * node for undo.
	 */
	public static class WorkspaceFontAction extends WorkspaceAction {
		private Font initalFont;
		
		public WorkspaceFontAction(WorkspaceUnit map, Font initalFont) {
			super(map);
			this.initalFont = initalFont;
			updateState();
		}
		
		public WorkspaceFontAction(Workspace workspace, Font initalFont) {
			super(workspace);
			this.initalFont = initalFont;
			updateState();
		}
		
		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}			
		}
		
		public void actionPerformed(ActionEvent e) {			
			Map<PNode, Pair<Font, Font>> nodes = Maps.newHashMap();
			// A FontComboBox source gives its selected font. Any other source opens a
			// FontChooserDialog seeded with the initial font, and a null result stops the action.
			Font font = getSelectedFont(e);
			if (font == null) return;
			Iterator selectionEn = getSelectedObjects().iterator();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				// The old font comes from MapUtils for any node type. It is stored only when the
				// node is actually changed.
				Font oldFont = MapUtils.getTextFont(node);
				if (node instanceof PHtmlView) {					
					((PHtmlView) node).setFont(font);
				} else if (MapUtils.isStyledTextNode(node)) {
					MapUtils.setTextFont(MapUtils.getStyledTextNode(node), font);
				} else {
					continue;
				}
				nodes.put(node, new Pair<Font, Font>(oldFont, font));
			}
			UndoManager undoManager = MapUtils.getUndoManager(getCamera());
			undoManager.addEdit(new UndoableFontEdit(nodes));		
		}
		
		private Font getSelectedFont(ActionEvent e) {
			if (e.getSource() instanceof FontComboBox) {
				return ((FontComboBox) e.getSource()).getSelectedFont();
			}
			return FontChooserDialog.showDialog((Frame) Context.getMainWindow(), initalFont);
		}
		
	}	
	
	/**
	 * Sets the stroke width of the selected lines and paths, and of grid edges, in one undoable
	 * step. The action must be fired by a StrokeSplitButton.
	 */
	public static class WorkspaceStrokeAction extends WorkspaceAction {

		public WorkspaceStrokeAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace, icon, tooltip);
			updateState();
		}

		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
				putValue("JideSplitButtonEnabled", Boolean.FALSE);
			} else {
				this.setEnabled(true);			
				putValue("JideSplitButtonEnabled", Boolean.TRUE);
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			float strokeWidth = ((StrokeSplitButton) e.getSource()).getSelectedStroke();
			// Widths below 1 are ignored, so picking 0.5 does nothing and records no edit.
			if (strokeWidth < 1.0F) return;
			Set<PNode> vertices = Sets.newHashSet();
			Map<PNode, Pair<Float, Float>> nodes = Maps.newHashMap();
			IrrigationGridNode grid = MapUtils.findIrrigationGrid(getCamera());
			Iterator selectionEn = getSelectedObjects().iterator();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next(); 
				// A selected node is first mapped to its dream parent. If that parent belongs to
				// the map's irrigation grid, it is only collected and is resized later through the
				// grid rather than directly.
				PNode child = NodeHelper.getDreamParent(node);
				if (grid != null && grid.nodeBelongsToGrid(child)) { 
					vertices.add(child);
				} else if (node instanceof ExtendedLine) {
					ExtendedLine line = (ExtendedLine) node;
					// The old width is read by casting the current stroke to BasicStroke before
					// the stroke is replaced.
					nodes.put(node, new Pair<Float, Float>(
							((BasicStroke) line.getStroke()).getLineWidth(), strokeWidth));
					// Lines get round caps and joins at the new width. Other PPath nodes get a
					// plain BasicStroke with default caps and joins.
					line.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				} else if (node instanceof PPath) {
					PPath path = (PPath) node;
					nodes.put(node, new Pair<Float, Float>(
							((BasicStroke) path.getStroke()).getLineWidth(), strokeWidth));
					path.setStroke(new BasicStroke(strokeWidth));
				}
			}
			// The grid memento is taken after the direct line changes but before any grid change,
			// so it holds the grid as it was.
			IrrigationGridMemento before = grid != null? grid.createMemento() : null;
			// Only when setEdgesStrokeWidth reports a change is the grid memento pair stored in
			// the edit. Otherwise the edit covers only the directly changed nodes, and the before
			// memento is dropped.
			if (grid != null && grid.setEdgesStrokeWidth(vertices, strokeWidth)) {
				// set default edge width for next grid edges
				grid.setDefaultEdgeWidth(strokeWidth);
				UndoManager undoManager = MapUtils.getUndoManager(getCamera());
				undoManager.addEdit(new UndoableStrokeWidth(nodes, grid, before, 
						grid.createMemento()));
			} else {
				UndoManager undoManager = MapUtils.getUndoManager(getCamera());
				undoManager.addEdit(new UndoableStrokeWidth(nodes));
			}
		}
		
	}

	/**
	 * Opens the label format dialog for the active map and stores an accepted format in the map
	 * config as an undoable edit.
	 */
	public static class WorkspaceLabelConfigAction extends WorkspaceAction {
		
		public WorkspaceLabelConfigAction(Workspace workspace, Icon icon, String text, String tooltip) {
			super(workspace, icon, tooltip);
			putValue(AbstractAction.NAME, text);
			updateState();
		}
		
		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			if (getActiveMap() == null) return;
			MapConfig config = MapUtils.getMapConfig(getCamera());
			LabelConfigurationDialog dlg = new LabelConfigurationDialog(config.getLabelFormat());
			JideSwingUtilities.centerWindow(dlg);
			dlg.setVisible(true);
			if (dlg.isAccepted()) {
				// The previous format is read before setLabelFormat, so the edit holds the real
				// before and after values. A cancelled dialog leaves the config unchanged.
				LabelFormat before = config.getLabelFormat();
				LabelFormat after = dlg.getLabelFormat();
				config.setLabelFormat(after);
				UndoManager undoManager = MapUtils.getUndoManager(getCamera());
				undoManager.addEdit(new UndoableLabelFormatEdit(config, before, after));
			}			
		}

	}
	
	/**
	 * Shows the active map full screen. It depends only on a map being present, not on its lock.
	 */
	public static class WorkspaceFullScreenMapAction extends WorkspaceAction {
		
		public WorkspaceFullScreenMapAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace, icon, tooltip);
			updateState();
		}
		
		public void updateState() {
			WorkspaceUnit map = getActiveMap();
			if (map == null) {
				setEnabled(false);
			} else {
				setEnabled(true);
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			if (getActiveMap() == null) return;
			getActiveMap().fullScreen();
		}

	}
	
	/**
	 * Toggles the lock of the active map. Its selected state mirrors isActiveMapLocked, and no
	 * undo edit is recorded.
	 */
	public static class WorkspaceLockAction extends WorkspaceToggleAction {
		
		public WorkspaceLockAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace);
			putValue(AbstractAction.SMALL_ICON, icon);
			putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);
			updateState();
		}
		
		public void updateState() {
			// A read-only artifact or a missing map shows the toggle unchecked and disabled,
			// whatever the stored lock is.
			if (Context.isArtifactReadonly() || getActiveMap() == null) {
				putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
				setEnabled(false);
			} else {
				setEnabled(true);
				putValue(AbstractAction.SELECTED_KEY, isActiveMapLocked());
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			WorkspaceUnit map = getActiveMap();
			if (map == null) return;
			map.toggleLock();
		}

	}
	
	/**
	 * Toggles grid visibility on the active map. Its checked state mirrors isGridVisible, and the
	 * toggle is recorded as an undoable edit.
	 */
	public static class WorkspaceGridAction extends WorkspaceToggleAction {
		
		public WorkspaceGridAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace);
			putValue(AbstractAction.SMALL_ICON, icon);
			putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);
			updateState();
		}
		
		public void updateState() {
			WorkspaceUnit map = getActiveMap();
			if (map == null) {
				putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
				setEnabled(false);
			} else {
				setEnabled(true);
				putValue(AbstractAction.SELECTED_KEY, map.getMapModel().isGridVisible());
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			WorkspaceUnit map = getActiveMap();
			if (map == null) return;
			map.toggleGrid();
			UndoManager undoManager = MapUtils.getUndoManager(getCamera());
			// The edit gets only the map and no before/after values, unlike the other edits in
			// this class.
			undoManager.addEdit(new UndoableGridVisibilityEdit(map));
		}

	}
	
	/**
	 * Toggles label visibility of the active map and mirrors isLabelsVisible. No undo edit is
	 * recorded.
	 */
	public static class WorkspaceLabelAction extends WorkspaceToggleAction {
		
		public WorkspaceLabelAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace);
			putValue(AbstractAction.SMALL_ICON, icon);
			putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);
			updateState();
		}
		
		public void updateState() {
			WorkspaceUnit map = getActiveMap();
			if (map == null) {
				putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
				setEnabled(false);
			} else {
				setEnabled(true);
				putValue(AbstractAction.SELECTED_KEY, map.getMapModel().isLabelsVisible());
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			WorkspaceUnit map = getActiveMap();
			if (map == null) return;
			map.toggleLabel();
		}

	}	
	
	/**
	 * Toggles tooltips of the active map and mirrors isTooltipVisible. No undo edit is recorded.
	 */
	public static class WorkspaceTooltipAction extends WorkspaceToggleAction {
		
		public WorkspaceTooltipAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace);
			putValue(AbstractAction.SMALL_ICON, icon);
			putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);
			updateState();
		}
		
		public void updateState() {
			WorkspaceUnit map = getActiveMap();
			if (map == null) {
				setEnabled(false);
				putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
			} else {
				setEnabled(true);
				putValue(AbstractAction.SELECTED_KEY, map.getMapModel().isTooltipVisible());
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			WorkspaceUnit map = getActiveMap();
			if (map == null) return;
			map.toggleTooltip();
		}

	}
	
	/**
	 * Changes the z-order of the selected nodes inside the nodes layer. The source must be an
	 * ArrangeSplitButton.
	 */
	public static class WorkspaceArrangeAction extends WorkspaceAction {
		
		public WorkspaceArrangeAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace, icon, tooltip);
			updateState();
		}
		
		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
				putValue("JideSplitButtonEnabled", Boolean.FALSE);
			} else {
				this.setEnabled(true);
				putValue("JideSplitButtonEnabled", Boolean.TRUE);
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			// With an empty selection it returns before the snapshot, so no edit is recorded.
			if (getSelectedObjects().isEmpty()) return;
			PCamera camera = getCamera();
			PLayer nodesLayer = camera.getLayer(MapConsts.MAP_LAYER_NODES);
			// A copy of the layer's child order, taken before any move, is what the arrangement
			// edit gets as the state from before.
			List<PNode> original = Lists.newArrayList(nodesLayer.getChildrenReference());
			ArrangeSplitButton.Arrangement arrangementOption = ((ArrangeSplitButton) e.getSource()).getSelectedArrangement();
			switch (arrangementOption) {
				case Front:
					arrangeFront();
					break;
				case Forward:
					arrangeForward();
					break;
				case Back:
					arrangeBack();
					break;
				case Backward:
					arrangeBackward();
					break;
				default:
					throw new IllegalArgumentException();
			}
			UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoableArrangementEdit(nodesLayer, original));			
		}

		/**
		 * A node that belongs to the irrigation grid moves the whole grid, because grid members
		 * are not reordered on their own. Other nodes move their dream node.
		 */
		private void arrangeFront() {
			for (Iterator selectionEn = getSelectedObjects().iterator(); selectionEn.hasNext();) {
				PNode n = (PNode) selectionEn.next();
				if (MapUtils.nodeBelongsToGrid(n)) {
					MapUtils.findIrrigationGrid(getCamera()).moveToFront();
				} else {
					NodeHelper.getDreamNode(n).moveToFront();
				}
			}
		}
		
		private void arrangeForward() {
			for (Iterator selectionEn = getSelectedObjects().iterator(); selectionEn.hasNext();) {
				PNode n = (PNode) selectionEn.next();
				if (MapUtils.nodeBelongsToGrid(n)) {
					bringNodeForward(MapUtils.findIrrigationGrid(getCamera()));
				} else {
					bringNodeForward(NodeHelper.getDreamNode(n));
				}
			}
		}
		
		private void arrangeBack() {
			for (Iterator selectionEn = getSelectedObjects().iterator(); selectionEn.hasNext();) {
				PNode n = (PNode) selectionEn.next();
				if (MapUtils.nodeBelongsToGrid(n)) {
					MapUtils.findIrrigationGrid(getCamera()).moveToBack();
				} else {
					NodeHelper.getDreamNode(n).moveToBack();
				}
			}
			// After sending nodes to the back, MapUtils.fixBackgroundImages is called. The two
			// backward variants call it, and the forward ones do not.
			MapUtils.fixBackgroundImages(getCamera());
		}
		
		private void arrangeBackward() {
			for (Iterator selectionEn = getSelectedObjects().iterator(); selectionEn.hasNext();) {
				PNode n = (PNode) selectionEn.next();
				if (MapUtils.nodeBelongsToGrid(n)) {
					bringNodeBackward(MapUtils.findIrrigationGrid(getCamera()));
				} else {
					bringNodeBackward(NodeHelper.getDreamNode(n));
				}
			}
			MapUtils.fixBackgroundImages(getCamera());
		}
		
		/**
		 * Moves a node one place up among its siblings. Example: children [a,b,c,d,e] with c at
		 * index 2 gives index 3. Removing c leaves [a,b,d,e], and inserting at 3 gives
		 * [a,b,d,c,e]. A node that is already last keeps its index and goes back into the same
		 * place.
		 */
		private void bringNodeForward(PNode node) {
			PNode parent = node.getParent();
			int index = parent.indexOfChild(node);
			if (index < parent.getChildrenCount() - 1) {
				index++;
			}
			parent.removeChild(node);
			parent.addChild(index, node);
		}

		/**
		 * Moves a node one place down. Example: [a,b,c,d,e] with c at index 2 gives index 1, which
		 * results in [a,c,b,d,e]. A node at index 0 stays first.
		 */
		private void bringNodeBackward(PNode node) {
			PNode parent = node.getParent();
			int index = parent.indexOfChild(node);
			if (index > 0) index--;
			parent.removeChild(node);
			parent.addChild(index, node);
		}
	}
	
	/**
	 * Aligns or evenly spaces the selected nodes with animated moves. The source must be an
	 * AlignSplitButton, and every move is stored as an offset for one alignment undo edit.
	 */
	public static class WorkspaceAlignAction extends WorkspaceAction {
		
		public WorkspaceAlignAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace, icon, tooltip);
			updateState();
		}
		
		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
				putValue("JideSplitButtonEnabled", Boolean.FALSE);
			} else {
				this.setEnabled(true);
				putValue("JideSplitButtonEnabled", Boolean.TRUE);
			}
		}
		
		/**
		 * Picks one of the eight alignment routines by the option selected on the button. Any
		 * other option throws IllegalArgumentException.
		 */
		@SuppressWarnings("unchecked")
		public void actionPerformed(ActionEvent e) {
			AlignSplitButton.AlignmentOption alignmentOption = ((AlignSplitButton) e.getSource()).getSelectedAlignment();
			switch (alignmentOption) {
				case Bottom:
					alignBottom();
					break;
				case Center:
					alignCenter();
					break;
				case Left:
					alignLeft();
					break;
				case Middle:
					alignMiddle();
					break;
				case Right:
					alignRight();
					break;
				case Top:
					alignTop();
					break;
				case SpaceH:
					spaceH();
					break;
				case SpaceV:
					spaceV();
					break;
				default:
					throw new IllegalArgumentException();
			}
		}

		/**
		 * The first node that the selection iterator returns is the reference. It does not move
		 * and is not recorded. Every other node is shifted so that its global top matches it.
		 * Example: reference top 100 and a node at 140 give yOffset -40.
		 */
		private void alignTop() {
			Iterator selectionEn = getSelectedObjects().iterator();
			double referenceY = Double.NaN;
			Map<PNode, Point2D> undoableNodes = Maps.newHashMap();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				if (Double.isNaN(referenceY)) {
					referenceY = node.getGlobalBounds().getY();
				} else {
					double y = node.getGlobalBounds().getY();
					double yOffset = referenceY - y;
					// The offset is applied as a translation of a copy of the node's transform and
					// then animated over 750 ms. The undo map stores only the offset, not the end
					// position.
					PAffineTransform at = new PAffineTransform(node.getTransformReference(true));
					at.translate(0, yOffset);				
					node.animateToTransform(at, 750);
					undoableNodes.put(node, new Point2D.Double(0.0D, yOffset));
				}
			}
			registerUndoableAlignment(undoableNodes);
		}
		
		private void alignBottom() {
			Iterator selectionEn = getSelectedObjects().iterator();
			double referenceY = Double.NaN;
			Map<PNode, Point2D> undoableNodes = Maps.newHashMap();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				if (Double.isNaN(referenceY)) {
					// The bottom is the global top plus the height of the node's local bounds.
					referenceY = node.getGlobalBounds().getY() + node.getBounds().getHeight();
				} else {
					double y = node.getGlobalBounds().getY() + node.getBounds().getHeight();
					double yOffset = referenceY - y;
					PAffineTransform at = new PAffineTransform(node.getTransformReference(true));
					at.translate(0, yOffset);				
					node.animateToTransform(at, 750);
					undoableNodes.put(node, new Point2D.Double(0.0D, yOffset));
				}
			}
			registerUndoableAlignment(undoableNodes);
		}	
		
		private void alignLeft() {
			Iterator selectionEn = getSelectedObjects().iterator();
			double referenceX = Double.NaN;
			Map<PNode, Point2D> undoableNodes = Maps.newHashMap();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				if (Double.isNaN(referenceX)) {
					referenceX = node.getGlobalBounds().getX();
				} else {
					double x = node.getGlobalBounds().getX();
					double xOffset = referenceX - x;
					PAffineTransform at = new PAffineTransform(node.getTransformReference(true));
					at.translate(xOffset, 0);				
					node.animateToTransform(at, 750);
					undoableNodes.put(node, new Point2D.Double(xOffset, 0.0D));
				}
			}
			registerUndoableAlignment(undoableNodes);
		}	
		
		private void alignRight() {
			Iterator selectionEn = getSelectedObjects().iterator();
			double referenceX = Double.NaN;
			Map<PNode, Point2D> undoableNodes = Maps.newHashMap();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				if (Double.isNaN(referenceX)) {
					// The right edge is the global left plus the width of the node's local bounds.
					referenceX = node.getGlobalBounds().getX() + node.getBounds().getWidth();
				} else {
					double x = node.getGlobalBounds().getX() + node.getBounds().getWidth();
					double xOffset = referenceX - x;
					PAffineTransform at = new PAffineTransform(node.getTransformReference(true));
					at.translate(xOffset, 0);				
					node.animateToTransform(at, 750);
					undoableNodes.put(node, new Point2D.Double(xOffset, 0.0D));
				}
			}
			registerUndoableAlignment(undoableNodes);
		}
		
		private void alignCenter() {
			Iterator selectionEn = getSelectedObjects().iterator();
			double referenceX = Double.NaN;
			Map<PNode, Point2D> undoableNodes = Maps.newHashMap();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				if (Double.isNaN(referenceX)) {
					// Centre alignment matches the global horizontal centres. Middle alignment
					// below matches the vertical centres.
					referenceX = node.getGlobalBounds().getCenterX();
				} else {
					double x = node.getGlobalBounds().getCenterX();
					double xOffset = referenceX - x;
					PAffineTransform at = new PAffineTransform(node.getTransformReference(true));
					at.translate(xOffset, 0);				
					node.animateToTransform(at, 750);
					undoableNodes.put(node, new Point2D.Double(xOffset, 0.0D));
				}
			}
			registerUndoableAlignment(undoableNodes);
		}		

		private void alignMiddle() {
			Iterator selectionEn = getSelectedObjects().iterator();
			double referenceY = Double.NaN;
			Map<PNode, Point2D> undoableNodes = Maps.newHashMap();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				if (Double.isNaN(referenceY)) {
					referenceY = node.getGlobalBounds().getCenterY();
				} else {
					double y = node.getGlobalBounds().getCenterY();
					double yOffset = referenceY - y;
					PAffineTransform at = new PAffineTransform(node.getTransformReference(true));
					at.translate(0, yOffset);				
					node.animateToTransform(at, 750);
					undoableNodes.put(node, new Point2D.Double(0.0D, yOffset));
				}
			}
			registerUndoableAlignment(undoableNodes);
		}

		/**
		 * Spreads the non-label nodes evenly by horizontal centre between the leftmost and
		 * rightmost, which stay where they are. Labels move with their owners.
		 */
		private void spaceH() {
			Iterator selectionEn = getSelectedObjects().iterator();
			Map<PNode, Point2D> undoableNodes = Maps.newHashMap();
			List<PNode> nodes = Lists.newArrayList();
			Map<PNode, PNode> map = Maps.newHashMap();
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				// An HtmlView that is a dream node's label is set aside, keyed by its dream node,
				// rather than spaced on its own. It then gets the same offset as its owner.
				if (node instanceof HtmlView && NodeHelper.isDreamNode(node)) {
					map.put(NodeHelper.getDreamNode(node), node);
				} else {
					nodes.add(node);
				}
			}
			// At least three spaced nodes are needed, because the two outer ones never move.
			if (nodes.size() < 3) return;
			Collections.sort(nodes, new Comparator<PNode>() {
				public int compare(PNode a, PNode b) {
					double centerA = a.getGlobalBounds().getCenterX();
					double centerB = b.getGlobalBounds().getCenterX();
					if (centerA < centerB) {
						return -1;
					} else if (centerA > centerB) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			double centerPrev = 0.0D;
			// The gap is the span divided by the number of intervals. Example: sorted centres 0,
			// 30 and 100 give (100-0)/2 = 50, so the middle node gets xOffset 50-30 = 20.
			double distance = (nodes.get(nodes.size() - 1).getGlobalBounds().getCenterX() - 
					nodes.get(0).getGlobalBounds().getCenterX()) / (nodes.size() - 1);
			for (int idx=0; idx<nodes.size(); idx++) {
				PNode node = nodes.get(idx);
				double center = node.getGlobalBounds().getCenterX();
				// The first node sets the running centre that the inner nodes count from. The last
				// node is only skipped and is never moved.
				if (idx == 0 || idx == nodes.size() - 1) {
					// set reference point
					centerPrev = center;
					continue;
				}
				centerPrev += distance;
				double xOffset = centerPrev - center;
				PAffineTransform at = new PAffineTransform(node.getTransformReference(true));
				at.translate(xOffset, 0);				
				node.animateToTransform(at, 750);
				undoableNodes.put(node, new Point2D.Double(xOffset, 0.0D));						
				// Only nodes that are dream nodes look up a label, and a found label is shifted
				// and recorded like its owner.
				if (NodeHelper.isDreamNode(node)) {
					PNode label = map.get(NodeHelper.getDreamNode(node));
					if (label != null) {
						PAffineTransform labelT = new PAffineTransform(label.getTransformReference(true));
						labelT.translate(xOffset, 0);				
						label.animateToTransform(labelT, 750);
						undoableNodes.put(label, new Point2D.Double(xOffset, 0.0D));
					}
				}
			}
			registerUndoableAlignment(undoableNodes);
		}

		/**
		 * Vertical form of spaceH: it orders nodes by vertical centre and spreads the inner ones
		 * evenly between the topmost and bottommost, moving set-aside labels with their owners.
		 */
		private void spaceV() {
			Iterator selectionEn = getSelectedObjects().iterator();
			Map<PNode, Point2D> undoableNodes = Maps.newHashMap();
			List<PNode> nodes = Lists.newArrayList();
			Map<PNode, PNode> map = Maps.newHashMap();			
			while (selectionEn.hasNext()) {
				PNode node = (PNode) selectionEn.next();
				if (node instanceof HtmlView && NodeHelper.isDreamNode(node)) {
					map.put(NodeHelper.getDreamNode(node), node);
				} else {
					nodes.add(node);
				}
			}
			if (nodes.size() < 3) return;
			Collections.sort(nodes, new Comparator<PNode>() {
				public int compare(PNode a, PNode b) {
					double centerA = a.getGlobalBounds().getCenterY();
					double centerB = b.getGlobalBounds().getCenterY();
					if (centerA < centerB) {
						return -1;
					} else if (centerA > centerB) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			double centerPrev = 0.0D;
			double distance = (nodes.get(nodes.size() - 1).getGlobalBounds().getCenterY() - 
					nodes.get(0).getGlobalBounds().getCenterY()) / (nodes.size() - 1);
			for (int idx=0; idx<nodes.size(); idx++) {
				PNode node = nodes.get(idx);
				double center = node.getGlobalBounds().getCenterY();
				if (idx == 0 || idx == nodes.size() - 1) {
					// set reference point
					centerPrev = center;
					continue;
				}
				centerPrev += distance;
				double yOffset = centerPrev - center;
				PAffineTransform at = new PAffineTransform(node.getTransformReference(true));
				at.translate(0, yOffset);				
				node.animateToTransform(at, 750);		
				undoableNodes.put(node, new Point2D.Double(0.0D, yOffset));				
				if (NodeHelper.isDreamNode(node)) {
					PNode label = map.get(NodeHelper.getDreamNode(node));
					if (label != null) {
						PAffineTransform labelT = new PAffineTransform(label.getTransformReference(true));
						labelT.translate(0, yOffset);				
						label.animateToTransform(labelT, 750);
						undoableNodes.put(label, new Point2D.Double(0.0D, yOffset));
					}
				}
			}
			registerUndoableAlignment(undoableNodes);
		}
		
		/**
		 * The edit is added only when a camera exists. Otherwise the animated moves stay but
		 * cannot be undone.
		 */
		private void registerUndoableAlignment(Map<PNode, Point2D> undoableNodes) {
			PCamera camera = getCamera();
			if (camera != null) {
				UndoManager undoManager = MapUtils.getUndoManager(camera);
				undoManager.addEdit(new UndoableAlignment(undoableNodes));
			}
		}
		
	}
	
	/**
	 * Undoes through the workspace. It is enabled only when the active map is unlocked and its
	 * undo manager can undo.
	 */
	public static class WorkspaceUndoAction extends WorkspaceAction {
		
		/**
		 * This constructor skips updateState, so the action keeps AbstractAction's default enabled
		 * state until the first matching workspace property event.
		 */
		public WorkspaceUndoAction(Workspace workspace) {
			super(workspace);
		}
		
		public WorkspaceUndoAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace, icon, tooltip);
			updateState();
		}
		
		public void actionPerformed(ActionEvent e) {
			workspace.undo();
		}

		/**
		 * When the map is not locked, getCamera is non-null here, because isActiveMapLocked treats
		 * a missing map as locked.
		 */
		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
			} else {
				UndoManager undoManager = MapUtils.getUndoManager(getCamera());
				this.setEnabled(undoManager.canUndo());
			}
		}
	
	}
	
	/**
	 * Redoes through the workspace and mirrors canRedo of the active map's undo manager, with the
	 * same lock rule and constructors as the undo action.
	 */
	public static class WorkspaceRedoAction extends WorkspaceAction {
		
		public WorkspaceRedoAction(Workspace workspace) {
			super(workspace);
		}
		
		public WorkspaceRedoAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace, icon, tooltip);
			updateState();
		}
		
		public void actionPerformed(ActionEvent e) {
			workspace.redo();
		}

		public void updateState() {
			if (isActiveMapLocked()) {
				this.setEnabled(false);
			} else {
				UndoManager undoManager = MapUtils.getUndoManager(getCamera());
				this.setEnabled(undoManager.canRedo());
			}
		}
	
	}
	
	/**
	 * Sets the same transparency on a fixed set of nodes, entered as a percentage, and records old
	 * and new values per node.
	 */
	public static class TransparencyAction extends AbstractAction {
		/**
		 * The nodes are copied from the given collection when the action is built, so later
		 * changes to that collection do not affect it.
		 */
		private List<PNode> nodes = Lists.newArrayList();
		private Localizer i18n = Context.getLocalizer();
		private PCamera camera;
		
		public TransparencyAction(Collection<PNode> c, PCamera camera, Icon icon, String text) {
			super();
			nodes.addAll(c);
			this.camera = camera;
			putValue(AbstractAction.SMALL_ICON, icon);
			putValue(AbstractAction.NAME, text);
		}
		
		public void actionPerformed(ActionEvent e) {
			Float value = getFloat((Component)e.getSource());
			if (value == null) return;
			Map<PNode, Pair<Float, Float>> nodesOpacityMap = Maps.newHashMap();
			// The percentage becomes a fraction. For example, an input of 40 gives 0.4.
			float transparency = value / 100.0F;
			for (PNode node : nodes) {
				float oldTransparency = node.getTransparency();
				node.setTransparency(transparency);
				nodesOpacityMap.put(node, new Pair<Float, Float>(oldTransparency, transparency));
			}
			UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoableTransparency(nodesOpacityMap));
		}

		/**
		 * Keeps asking until the user enters a positive number or cancels. Cancelling returns
		 * null, a value of zero or less shows a positive-number message, and text that is not a
		 * number shows a number message.
		 */
		private Float getFloat(Component c) {
			String value;
			while (true) {
				value = OptionPane.showInputDialog(c, 
						i18n.getString("MapActions.TransparencyAction.message.opacity"), "");
				if (value == null) return null;
				try {
					Float floatValue = Float.valueOf(value);
					if (floatValue <= 0.0F) {
						OptionPane.showMessageDialog(c, i18n.getString("msg.input.positiveNumber"));
						continue;
					}
					return floatValue;
				} catch (NumberFormatException ex) {
					OptionPane.showMessageDialog(c, i18n.getString("msg.input.number"));
				}
			}		
		}

	}
	
	/**
	 * Switches whether one node can be picked, and records that as an undoable lock edit.
	 */
	public static class PickableAction extends AbstractAction {
		private PNode node;
		private PCamera camera;
		
		public PickableAction(PNode node, PCamera camera, Icon icon, String text) {
			super();
			this.node = node;
			this.camera = camera;
			putValue(AbstractAction.SMALL_ICON, icon);
			putValue(AbstractAction.NAME, text);
			// The checked state is the opposite of pickable, so a checked item means the node
			// cannot be picked.
			putValue(AbstractAction.SELECTED_KEY, !node.getPickable());
		}
		
		public void actionPerformed(ActionEvent e) {
			// The new pickable value is the negation of the current one. Despite the variable
			// name, true means the node becomes pickable again.
			boolean lock = !node.getPickable();
			node.setPickable(lock);
			// a node that is no longer pickable goes to the back
			if (!lock) {
				node.moveToBack();
			}
			UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoableLock(node, lock));
		}

	}
	
	/**
	 * Opens a popup menu under the button that fired it. It is enabled only while the workspace
	 * has content.
	 */
	public static class WorkspaceTileAction extends WorkspaceAction {
		private JPopupMenu menu;
		
		public WorkspaceTileAction(Workspace workspace, Icon icon,
				String tooltip, JPopupMenu menu) {
			super(workspace, icon, tooltip);
			this.menu = menu;
			updateState();
		}

		public void actionPerformed(ActionEvent e) {
			// The menu is shown at x 0 and y equal to the source's height, which places it right
			// under the source component.
			menu.show((JComponent) e.getSource(), 0, ((JComponent) e.getSource()).getHeight());
		}

		public void updateState() {
			if (workspace.isEmpty()) {
				setEnabled(false);
			} else {
				setEnabled(true);
			}			
		}
	}
	
	/**
	 * Opens a popup menu under the button that fired it. It is enabled unless the current artifact
	 * is read-only.
	 */
	public static class WorkspaceCustomizeAction extends WorkspaceAction {
		private JPopupMenu menu;
		
		public WorkspaceCustomizeAction(Workspace workspace, Icon icon,
				String text, String tooltip, JPopupMenu menu) {
			super(workspace, icon, tooltip);
			this.menu = menu;
			putValue(AbstractAction.NAME, text);
			updateState();
		}

		public void actionPerformed(ActionEvent e) {
			menu.show((JComponent) e.getSource(), 0, ((JComponent) e.getSource()).getHeight());
		}

		public void updateState() {
			setEnabled(!Context.isArtifactReadonly());			
		}
	}	
	
	/**
	 * Saves the active map through the workspace. It is enabled only while the active map's model
	 * is dirty.
	 */
	public static class SaveAction extends WorkspaceAction {
		
		public SaveAction(Workspace workspace, Icon icon, String tooltip) {
			super(workspace, icon, tooltip);
			updateState();
		}
		
		public void actionPerformed(ActionEvent e) {
			// The callback runs updateState again once a save succeeds, because the dirty flag
			// decides whether Save stays enabled. After a failed save the map stays dirty and Save
			// stays enabled without it.
			workspace.saveActiveMap(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateState();
				}
			});
		}

		public void updateState() {
			WorkspaceUnit map = getActiveMap(); 
			if (map == null) {
				setEnabled(false);
			} else {
				setEnabled(map.getMapModel().isDirty());
			}
		}

	}
	
	/**
	 * Lets the user pick the objects bound to a polygon in an object tree dialog and records old
	 * and new IDs for undo.
	 */
	public static class PolygonBindAction implements ActionListener {
		private PolygonNode polygon;
		private PCamera camera;
		
		public PolygonBindAction(PolygonNode polygon, PCamera camera) {
			this.polygon = polygon;
			this.camera = camera;
		}
		
		public void actionPerformed(ActionEvent e) {
			PolygonNodeModel model = (PolygonNodeModel) NodeHelper.getDreamNodeModel(polygon);
			// The IDs are copied into new lists before and after the change, so the edit keeps
			// them as they were, whatever later happens to the collection the model returns.
			Collection<ID> oldIds = Lists.newArrayList(model.getAssociatedObjects());
			ObjectTreeDialog dialog = new ObjectTreeDialog(
					new PolygonImageFilter(Context.getCurrentTarget()), model.getAssociatedObjects());
			dialog.setTitle(Context.getLocalizer().getString("MapActions.PolygonBindAction.message.selectObjects"));
			dialog.setVisible(true);
			// A dialog that was not accepted leaves the binding unchanged and records no edit.
			if (!dialog.isAccepted()) return;
			model.setIds(dialog.getSelection());
			Collection<ID> newIds = Lists.newArrayList(model.getAssociatedObjects());
			UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoablePolygonBinding(polygon, oldIds, newIds));
		}

	}
	
	/**
	 * Adds a fixed list of IDs to a polygon's current binding without asking the user, and records
	 * old and new IDs for undo.
	 */
	public static class PolygonAutoBindAction implements ActionListener {
		private PolygonNode polygon;
		private PCamera camera;
		private List<ID> ids;
		
		public PolygonAutoBindAction(PolygonNode polygon, PCamera camera, List<ID> ids) {
			this.polygon = polygon;
			this.camera = camera;
			this.ids = ids;
		}
		
		public void actionPerformed(ActionEvent e) {
			PolygonNodeModel model = (PolygonNodeModel) NodeHelper.getDreamNodeModel(polygon);
			Collection<ID> oldIds = Lists.newArrayList(model.getAssociatedObjects());						
			Collection<ID> newIds = Lists.newArrayList(model.getAssociatedObjects());
			// The IDs are appended without a duplicate check, so an ID that is already bound
			// appears twice in the list passed to setIds.
			newIds.addAll(ids);
			model.setIds(newIds);
			UndoManager undoManager = MapUtils.getUndoManager(camera);
			undoManager.addEdit(new UndoablePolygonBinding(polygon, oldIds, newIds));
		}

	}
	
	/**
	 * Opens the state animation dialog with the given object type selected, after leaving full
	 * screen.
	 */
	public static class StateAnimationAction extends AbstractAction {
		private ObjectType type;
		
		public StateAnimationAction(Icon icon, String tooltip, ObjectType type) {
			super();
			this.type = type;
			putValue(AbstractAction.SMALL_ICON, icon);
			putValue(AbstractAction.NAME, tooltip);
		}
		
		/**
		 * Uses no icon and a localized default text as the item name.
		 */
		public StateAnimationAction(ObjectType type) {
			this(null, Context.getLocalizer().getString("MapView.statesMenuItem.text"), type);
		}
		
		public void actionPerformed(ActionEvent e) {
			BusEvents.pulse(Topics.PERSPECTIVE_EXIT_FULL_SCREEN);
			StateAnimationDialog dlg = new StateAnimationDialog(false);
			JideSwingUtilities.centerWindow(dlg);
			dlg.setSelectedObject(type);
			dlg.setVisible(true);
		}
	}
	
	/**
	 * Opens the sensor customization dialog for one ID, after leaving full screen.
	 */
	public static class SensorConfigurationAction extends AbstractAction {
		private ID id;
		
		public SensorConfigurationAction(Icon icon, String tooltip, ID id) {
			super();
			this.id = id;
			putValue(AbstractAction.SMALL_ICON, icon);
			putValue(AbstractAction.NAME, tooltip);
		}
				
		public void actionPerformed(ActionEvent e) {
			BusEvents.pulse(Topics.PERSPECTIVE_EXIT_FULL_SCREEN);
			final SensorCustomizationDialog dlg = new SensorCustomizationDialog(null, id);
			JideSwingUtilities.centerWindow(dlg);
			// setVisible runs on a later turn of the event queue, so actionPerformed returns
			// before the dialog opens.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dlg.setVisible(true);
				}				
			});
		}
	}	
	
}
