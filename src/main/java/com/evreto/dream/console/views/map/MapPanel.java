/*
 * Shows a map model's Piccolo scenegraph inside a Swing panel and turns mouse, keyboard, selection
 * and drag-and-drop input into edits on that model. setModel is the entry point and must run
 * before the other public methods, since nearly all of them dereference the model and the handlers
 * it installs. It closes any previous model, adopts the new model's camera, installs input
 * handlers and applies the lock state, then fits the view once the panel is on screen. Popup
 * triggers and alt-clicks on the canvas lead to context menus or direct shape edits, chosen from
 * the current selection and the picked node. Selection and font notifications, model changes and
 * lock changes are re-published as property change events on this panel for surrounding views.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.IO;
import com.evreto.dream.console.commands.OutputCommand;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Menus;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.TransferableList;
import com.evreto.server.core.DeviceObject;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.nodes.PHtmlView;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;
import edu.umd.cs.piccolox.event.PNotification;
import edu.umd.cs.piccolox.event.PNotificationCenter;
import edu.umd.cs.piccolox.pswing.PSwing;
import edu.umd.cs.piccolox.pswing.PSwingCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Also acts as its own drop listener, wired up in the constructor, so transfers dropped anywhere
 * on the panel reach drop() below.
 */
public class MapPanel extends JPanel implements DropTargetListener, WorkspaceUnit
{
	/**
	 * Null until setModel is given a non-null model; most methods use it without a null check.
	 */
	private MapModel							model;
	private PCanvas								mapCanvas;
	/**
	 * Created in installHandlers. It owns the current selection that the popup menus, fontChanged
	 * and selectionChanged read, and it posts the notifications this panel listens for.
	 */
	private MapHandlers.SelectionHandler		selectionEventHandler;
	/**
	 * Added to the canvas only while the map is unlocked; see lockUnlockCanvas.
	 */
	private MapHandlers.TextEventHandler		textHandler;
	/**
	 * Attached to the camera only while the model reports tooltips as visible.
	 */
	private MapHandlers.ToolTipHandler			ttHandler;
	private Logger								log;
	private Images								images			= Context.getImages();
	/**
	 * Created lazily by getLockImageNode and reused for every lock toggle.
	 */
	private PImage								lockImageNode;
	/**
	 * Added as a child of the camera, so it stays at a fixed screen position while the view pans
	 * and zooms.
	 */
	private LabelWithIconNode					zoomLabel;
	private Localizer							i18n			= Context.getLocalizer();
	private ConnectionHandler					connectionHandler;
	/**
	 * Created eagerly because both the key dispatcher in installHandlers and EventManager feed it
	 * events.
	 */
	private MapHandlers.CursorUpdateHandler		cursorHandler	= new MapHandlers.CursorUpdateHandler();

	public MapPanel()
	{
		log = Logger.getLogger(getClass());

		// The DropTarget constructor attaches itself to this panel, so the instance does not need
		// to be kept.
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this, true, null);

		// One growing column and one filled row, so the canvas takes the whole panel.
		setLayout(new FormLayout("default:grow", "fill:default:grow"));
		CellConstraints cc = new CellConstraints();

		mapCanvas = new PSwingCanvas();
		add(mapCanvas, cc.xy(1, 1));
	}

	public PBounds getViewBounds()
	{
		return mapCanvas.getCamera().getViewBounds();
	}

	/**
	 * Does nothing when the same model is passed again. A failure to close the old model is only
	 * logged, so switching still goes ahead. Passing null closes the old model and leaves the
	 * panel without one.
	 */
	public void setModel(MapModel model)
	{
		if (model == this.model)
			return;

		try
		{
			if (this.model != null)
				this.model.close();
		}
		catch (IOException ex)
		{
			log.error("model close failed", ex);
		}

		this.model = model;

		if (this.model == null)
			return;

		// Order matters: installLayers sets the camera and creates zoomLabel, installHandlers
		// builds the handlers on that camera, and lockUnlockCanvas uses zoomLabel, textHandler and
		// the selection and connection handlers.
		installLayers();
		installHandlers();

		lockUnlockCanvas();

		// Popup triggers are checked on both press and release because Swing platforms report the
		// trigger on different events. A plain left-button release with only Alt held goes to the
		// line and polygon edits instead.
		mapCanvas.addInputEventListener(new PBasicInputEventHandler()
		{
			public void mouseReleased(PInputEvent e)
			{
				if (e.isPopupTrigger() && //
						!e.isShiftDown() && //
						!e.isControlDown())
					showGraphPopupMenu(e);
				else if (e.getButton() == MouseEvent.BUTTON1 && //
						!e.isShiftDown() && //
						!e.isControlDown() && //
						e.isAltDown())
					handleLineAction(e);
			}

			public void mousePressed(PInputEvent e)
			{
				if (e.isPopupTrigger() && //
						!e.isShiftDown() && //
						!e.isControlDown())
					showGraphPopupMenu(e);
			}
		});

		// Registered for the whole focused window, so Ctrl+F fits the map even when focus is on
		// another component in the same window.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK, false), "FIT_ALL");

		getActionMap().put("FIT_ALL", new AbstractAction()
		{

			public void actionPerformed(ActionEvent e)
			{
				MapUtils.cameraFitAll(mapCanvas.getCamera(), true, false);
			}
		});

		// Fitting the camera needs real component bounds. If the panel is not yet visible, the fit
		// waits for the showing change, is deferred with invokeLater so layout finishes first, and
		// the listener removes itself so the fit runs only once.
		if (!isShowing())
		{
			log.debug("the frame is not showing, register HierarchyListener for cameraFitAll");

			addHierarchyListener(new HierarchyListener()
			{

				public void hierarchyChanged(HierarchyEvent e)
				{
					if ((HierarchyEvent.SHOWING_CHANGED & e.getChangeFlags()) != 0 && isShowing())
					{
						log.debug("the frame is showing, schedule cameraFitAll and unregister HierarchyListener");

						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								MapUtils.cameraFitAll(mapCanvas.getCamera(), true, false);
							}
						});

						removeHierarchyListener(this);
					}
				}
			});
		}
		else
			MapUtils.cameraFitAll(mapCanvas.getCamera(), true, false);

		// Any model property change is re-fired as a generic "ModelUpdate" with null old and new
		// values. PropertyChangeSupport still delivers an event when both values are null.
		this.model.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				firePropertyChange("ModelUpdate", null, null);
			}
		});

		mapCanvas.requestFocus();
	}

	/**
	 * Emptying the selectable parents stops the selection handler from picking nodes before the
	 * model is closed. Close failures are logged, and the model field is left as it was.
	 */
	public void deactivate()
	{
		if (model == null)
			return;

		selectionEventHandler.setSelectableParents(Lists.newArrayList());

		try
		{
			model.close();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	public Collection<?> getSelectedObjects()
	{
		return selectionEventHandler.getSelection();
	}

	public MapModel getMapModel()
	{
		return model;
	}

	/**
	 * The action event is unused by lockButtonActionPerformed, so null is passed.
	 */
	public void toggleLock()
	{
		lockButtonActionPerformed(null);
	}

	public void toggleGrid()
	{
		model.setGridVisible(!model.isGridVisible());
	}

	public void toggleLabel()
	{
		model.setLabelsVisible(!model.isLabelsVisible());
	}

	/**
	 * Attaching or detaching the listener keeps the camera in line with the flag just flipped, as
	 * installHandlers does for the initial state.
	 */
	public void toggleTooltip()
	{
		model.setTooltipVisible(!model.isTooltipVisible());
		if (model.isTooltipVisible())
			mapCanvas.getCamera().addInputEventListener(ttHandler);
		else
			mapCanvas.getCamera().removeInputEventListener(ttHandler);
	}

	public void toggleAnimation()
	{
		model.setAnimationEnabled(!model.isAnimationEnabled());
	}

	public void fullScreen()
	{
	}

	public boolean isFullScreen()
	{
		return false;
	}

	public PCanvas getMapCanvas()
	{
		return mapCanvas;
	}

	/**
	 * Requires installHandlers to have run, because connectionHandler is created there.
	 */
	public void stopInteraction()
	{
		connectionHandler.reset();
	}

	/**
	 * The model's scenegraph is a camera, which replaces the canvas camera only when it differs.
	 * High-quality rendering is set for the default, interacting and animating states alike.
	 */
	private void installLayers()
	{
		if (mapCanvas.getCamera() != model.getScenegraph())
			mapCanvas.setCamera(model.getScenegraph());

		mapCanvas.setInteractingRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
		mapCanvas.setDefaultRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
		mapCanvas.setAnimatingRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
		zoomLabel = new LabelWithIconNode(Context.getImages().getImage("/icons/map/zoom_small.png").getImage(),
				MapUtils.getZoomString(mapCanvas.getCamera()));

		// Only view-transform and bounds changes can change the zoom text, so all other camera
		// properties are ignored.
		mapCanvas.getCamera().addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (!evt.getPropertyName().equals(PCamera.PROPERTY_VIEW_TRANSFORM) && //
						!evt.getPropertyName().equals(PCamera.PROPERTY_BOUNDS))
					return;

				zoomLabel.setText(MapUtils.getZoomString(mapCanvas.getCamera()));
			}
		});

		// As a camera child the label is drawn in screen coordinates and is not affected by the
		// view transform.
		mapCanvas.getCamera().addChild(zoomLabel);
	}

	/**
	 * The default center calls selectionChanged and fontChanged by name when the selection handler
	 * posts those notifications. Both methods must therefore stay public and take a single
	 * PNotification.
	 */
	private void installHandlers()
	{
		mapCanvas.addInputEventListener(new MapHandlers.MouseZoomHandler());
		mapCanvas.setPanEventHandler(new MapHandlers.PanHandler());
		mapCanvas.setZoomEventHandler(new MapHandlers.ZoomHandler());

		selectionEventHandler = new MapHandlers.SelectionHandler(model.getNodeLayer(), model.getAllParentNodes(), mapCanvas.getCamera());
		PNotificationCenter.defaultCenter().addListener(this, "selectionChanged", "SELECTION_CHANGED_NOTIFICATION",
				selectionEventHandler);
		PNotificationCenter.defaultCenter().addListener(this, "fontChanged", "FONT_CHANGED_NOTIFICATION", selectionEventHandler);

		// When nodes are added to or removed from the node layer, the selectable parents are
		// recomputed so new nodes can be selected.
		model.getNodeLayer().addPropertyChangeListener(PNode.PROPERTY_CHILDREN, new PropertyChangeListener()
		{

			public void propertyChange(PropertyChangeEvent evt)
			{
				selectionEventHandler.setSelectableParents(model.getAllParentNodes());
			}
		});
		textHandler = new MapHandlers.TextEventHandler();

		ttHandler = new MapHandlers.ToolTipHandler(mapCanvas.getCamera());
		if (model.isTooltipVisible())
			mapCanvas.getCamera().addInputEventListener(ttHandler);

		// Making EventManager the root's keyboard focus sends every Piccolo key event through it,
		// and so through the lock check for selection editing.
		mapCanvas.getRoot().getDefaultInputManager().setKeyboardFocus(new EventManager());
		mapCanvas.addInputEventListener(selectionEventHandler);

		connectionHandler = new ConnectionHandler(mapCanvas.getCamera());
		mapCanvas.addInputEventListener(connectionHandler);
		mapCanvas.addInputEventListener(cursorHandler);

		// The dispatcher is registered only while the canvas holds focus. Returning true from it
		// stops the focus manager from dispatching that event further, so ALT is consumed only
		// while the map is focused.
		mapCanvas.addFocusListener(new FocusListener()
		{
			// forwards key events to the cursor handler and swallows the ALT key while the canvas has focus
			private final KeyEventDispatcher	altDisabler	= new KeyEventDispatcher()
															{

																public boolean dispatchKeyEvent(KeyEvent e)
																{
																	PInputEvent event = new PInputEvent(mapCanvas.getRoot()
																			.getDefaultInputManager(), e);

																	cursorHandler.processEvent(event, e.getID());
																	return e.getKeyCode() == KeyEvent.VK_ALT;
																}
															};

			public void focusGained(FocusEvent e)
			{
				KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(altDisabler);
			}

			public void focusLost(FocusEvent e)
			{
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(altDisabler);
			}

		});
	}

	/**
	 * Publishes the font and text color of the first styled text node in the selection, then
	 * stops. If no selected node is styled text, nothing is fired.
	 */
	public void fontChanged(PNotification notfication)
	{
		Iterator<?> selectionEn = selectionEventHandler.getSelection().iterator();

		while (selectionEn.hasNext())
		{
			PNode node = (PNode) selectionEn.next();

			if (MapUtils.isStyledTextNode(node))
			{
				firePropertyChange("SelectedFont", null, MapUtils.getTextFont(node));
				firePropertyChange("SelectedTextColor", null, MapUtils.getTextColor(node));
				break;
			}
		}
	}

	/**
	 * Only a single selected node updates the toolbars. ExtendedLine is tested before PPath, and a
	 * PPath that is also styled text publishes both its line and text styles. The casts expect a
	 * Color stroke paint and a BasicStroke. The width is truncated to int, so a width of 2.7 is
	 * reported as 2.
	 */
	public void selectionChanged(PNotification notfication)
	{
		if (selectionEventHandler.getSelection().size() == 1)
		{
			Iterator<?> it = selectionEventHandler.getSelection().iterator();
			PNode node = (PNode) it.next();
			if (node instanceof ExtendedLine)
			{
				ExtendedLine line = (ExtendedLine) node;
				Color color = (Color) line.getStrokePaint();
				int stroke = (int) ((BasicStroke) line.getStroke()).getLineWidth();
				firePropertyChange("SelectedLineColor", null, color);
				firePropertyChange("SelectedStroke", null, stroke);
			}
			else if (node instanceof PPath)
			{
				PPath path = (PPath) node;
				Color color = (Color) path.getStrokePaint();
				int stroke = (int) ((BasicStroke) path.getStroke()).getLineWidth();
				firePropertyChange("SelectedLineColor", null, color);
				firePropertyChange("SelectedStroke", null, stroke);

				if (MapUtils.isStyledTextNode(node))
				{
					firePropertyChange("SelectedFont", null, MapUtils.getTextFont(node));
					firePropertyChange("SelectedTextColor", null, MapUtils.getTextColor(node));
				}
			}
			else if (MapUtils.isStyledTextNode(node) || node instanceof PHtmlView)
			{
				firePropertyChange("SelectedFont", null, MapUtils.getTextFont(node));
				firePropertyChange("SelectedTextColor", null, MapUtils.getTextColor(node));
			}
		}
	}

	/**
	 * Key events always reach panning and the cursor handler. Selection edits from the keyboard
	 * happen only while the map is unlocked.
	 */
	class EventManager extends PBasicInputEventHandler
	{
		public void keyPressed(PInputEvent event)
		{
			if (!model.isLocked())
				selectionEventHandler.processEvent(event, KeyEvent.KEY_PRESSED);
			mapCanvas.getPanEventHandler().processEvent(event, KeyEvent.KEY_PRESSED);
			cursorHandler.processEvent(event, KeyEvent.KEY_PRESSED);
		}

		public void keyReleased(PInputEvent event)
		{
			if (!model.isLocked())
				selectionEventHandler.processEvent(event, KeyEvent.KEY_RELEASED);
			mapCanvas.getPanEventHandler().processEvent(event, KeyEvent.KEY_RELEASED);
			cursorHandler.processEvent(event, KeyEvent.KEY_RELEASED);
		}

		public void keyTyped(PInputEvent event)
		{
			if (!model.isLocked())
				selectionEventHandler.processEvent(event, KeyEvent.KEY_TYPED);
			mapCanvas.getPanEventHandler().processEvent(event, KeyEvent.KEY_TYPED);
			cursorHandler.processEvent(event, KeyEvent.KEY_TYPED);
		}

	}

	private PImage getLockImageNode()
	{
		if (lockImageNode == null)
			lockImageNode = new PImage(images.getImage("/icons/lock.gif").getImage());
		return lockImageNode;
	}

	/**
	 * The zoom label is always centered vertically on the lock icon's bounds, so the icon is
	 * created even when unlocking. For example, a 16-pixel-high icon and a 10-pixel-high label
	 * give a y offset of 8 - 5 = 3. When locked the label also moves right by the icon's width.
	 */
	private void lockUnlockCanvas()
	{
		boolean locked = model.isLocked();
		if (locked)
		{
			mapCanvas.removeInputEventListener(textHandler);
			mapCanvas.getCamera().addChild(getLockImageNode());
			zoomLabel.setOffset(lockImageNode.getWidth(), lockImageNode.getBounds().getCenterY() - zoomLabel.getFullBounds().getHeight() / 2);
		}
		else
		{
			mapCanvas.addInputEventListener(textHandler);
			mapCanvas.getCamera().removeChild(getLockImageNode());
			zoomLabel.setOffset(0, lockImageNode.getBounds().getCenterY() - zoomLabel.getFullBounds().getHeight() / 2);
		}

		// All three handlers must learn the new state, otherwise dragging, connecting or cursor
		// feedback would still behave as unlocked.
		selectionEventHandler.setLocked(locked);
		connectionHandler.setLocked(locked);
		cursorHandler.setLocked(locked);

		// The old value is always the opposite of the new one, so listeners are notified on every
		// call, including the one from setModel.
		firePropertyChange("SelectedMapLock", !model.isLocked(), model.isLocked());
	}

	private void lockButtonActionPerformed(ActionEvent e)
	{
		model.setLocked(!model.isLocked());
		lockUnlockCanvas();
	}

	/**
	 * Returns true for zero or one objects. Otherwise the first object must be an output IO, and
	 * it fixes the type and the open state, where opened or opened manually both count as open.
	 * Every later object must match that type, be an output and have the same open state. For
	 * example, two valve outputs where one is open and the other is closed give false.
	 */
	private boolean allowActionOnMultipleIO(Set<DeviceObject> objects)
	{
		if (objects.size() <= 1)
			return true;

		ObjectType objectType = ObjectType.UNKNOWN;
		boolean isOpened = false;
		for (DeviceObject object : objects)
		{
			if (objectType == ObjectType.UNKNOWN)
			{
				if (object instanceof IO)
				{
					IO io = (IO) object;
					if (!io.isOutput())
						return false;

					isOpened = io.isOpened() || io.isOpenedManually();
					objectType = object.getId().getType();
					continue;
				}
				else
					return false;
			}

			if (object.getId().getType().equals(objectType))
			{
				// The cast relies on an object of the same type as the first IO also being an IO.
				IO io = (IO) object;
				if (!io.isOutput())
					return false;
				if (isOpened != (io.isOpened() || io.isOpenedManually()))
					return false;
				continue;
			}

			return false;
		}

		return true;
	}

	/**
	 * A single non-dream node in the selection makes the whole result empty rather than partial.
	 * The set also drops duplicate device objects.
	 */
	private Set<DeviceObject> collectSelectedDreamObjects()
	{
		Set<DeviceObject> objects = Sets.newHashSet();

		Iterator<?> selectionEn = selectionEventHandler.getSelection().iterator();

		while (selectionEn.hasNext())
		{
			PNode node = (PNode) selectionEn.next();
			if (!NodeHelper.isDreamNode(node))
				return Sets.newHashSet();
			objects.add(Context.getObject(NodeHelper.getID(node)));
		}

		return objects;
	}

	/**
	 * Succeeds only when the selection holds exactly one polygon and at least one FERT, VALVE or
	 * MAINVALVE node, and nothing else. Any other node or a second polygon returns false at once.
	 * It returns true only after showing the one-item associate menu, which tells the caller to
	 * stop.
	 */
	private boolean doQuickAssociation(Point pt)
	{
		Iterator<?> selectionEn = selectionEventHandler.getSelection().iterator();
		PolygonNode polygon = null;
		List<ID> ids = Lists.newArrayList();

		while (selectionEn.hasNext())
		{
			PNode node = (PNode) selectionEn.next();

			if (node instanceof PolygonNode)
			{
				if (polygon == null)
					polygon = (PolygonNode) node;
				else
					return false;
			}
			else if (!NodeHelper.isDreamNode(node))
				return false;
			else
			{
				ID id = NodeHelper.getID(node);
				if (id.getType() != ObjectType.FERT && id.getType() != ObjectType.VALVE && id.getType() != ObjectType.MAINVALVE)
					return false;
				ids.add(id);
			}
		}

		if (polygon != null && !ids.isEmpty())
		{
			Images images = Context.getImages();
			JPopupMenu menu = new JPopupMenu();
			JMenuItem item = new JMenuItem(i18n.getString("menu.ctx.ASSOCIATE"), images.getIcon("/icons/map/associate.gif"));

			item.addActionListener(new MapActions.PolygonAutoBindAction(polygon, mapCanvas.getCamera(), ids));
			menu.add(item);

			menu.show(mapCanvas, pt.x, pt.y);
			return true;
		}

		return false;
	}

	/**
	 * Shows nothing when Menus has no context menu for this id. Editing items are added only while
	 * unlocked. The animation or sensor entries are added in both states.
	 */
	private void showSingleDreamObjectPopupMenu(final Point pt, final PNode node)
	{
		ID id = NodeHelper.getID(node);
		JPopupMenu menu = Menus.createContextMenu(id);
		if (menu != null)
		{
			if (!model.isLocked())
			{
				menu.addSeparator();

				JCheckBoxMenuItem item = new JCheckBoxMenuItem(i18n.getString("menu.ctx.HIDE_LABEL"));
				// Captured when the menu is built. The checkbox shows the current hidden state,
				// and choosing it applies the opposite state and records an undoable edit for it.
				final boolean shouldHide = !NodeHelper.isNodeLabelHidden(NodeHelper.getDreamNode(node));
				item.setSelected(!shouldHide);
				item.setIcon(images.getIcon("/icons/map_label.png"));

				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						NodeHelper.hideNodeLabel(NodeHelper.getDreamNode(node), shouldHide);
						UndoManager undoManager = MapUtils.getUndoManager(getMapModel().getScenegraph());
						undoManager.addEdit(new UndoableLabelVisibilityEdit(NodeHelper.getDreamNode(node), shouldHide));
					}
				});

				menu.add(item);

				// Only satellites and contacts offer the image choice. The chosen type is applied
				// to the node only if the dialog is accepted.
				if (id.isTypeOf(ObjectType.SATELLITE) || id.isTypeOf(ObjectType.CONTACT))
				{
					menu.addSeparator();

					JMenuItem menuItem = new JMenuItem();
					menuItem.setText(i18n.getString("menu.ctx.SELECT_IMAGE"));
					menuItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent event)
						{
							ImageListDialog dlg = new ImageListDialog(null);

							dlg.setTitle(i18n.getString("menu.ctx.SELECT_IMAGE"));
							dlg.setLocation(pt);
							dlg.setVisible(true);

							if (!dlg.isAccepted())
								return;

							ObjectType type = dlg.getSelectedType();

							DreamNode dreamNode = (DreamNode) NodeHelper.getDreamNode(node);
							dreamNode.setImageAsType(type);
						}
					});
					menu.add(menuItem);
				}

				JMenuItem menuItem = new JMenuItem();
				menuItem.setText(i18n.getString("menu.ctx.SCALE_FACTOR"));
				menuItem.setIcon(images.getIcon("/icons/map/scale.png"));
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						// For an image node, the factor is the drawn width divided by the image's
						// own pixel width. For example, bounds 64 wide at scale 0.5 over a
						// 32-pixel image give 1.0. For a Swing node the width is divided by 200
						// instead.
						MapConfig config = MapUtils.getMapConfig(node);

						if (node instanceof PImage)
						{
							config.setScaleFactor(node.getBounds().getWidth() * node.getScale() /
									((PImage) node).getImage().getWidth(null));
						}
						else if (node instanceof PSwing)
						{
							config.setScaleFactor(node.getBounds().getWidth() * node.getScale() /
									200);
						}
					}
				});
				menu.add(menuItem);
			}

			menu.addSeparator();

			// MENU:STATES_ANIMATION
			if (node instanceof PImage)
			{
				JMenuItem menuItem = new JMenuItem(new MapActions.StateAnimationAction( //
						images.getIcon("/icons/statistics.gif"), //
						Context.getLocalizer().getString("MapView.statesMenuItem.text"), //
						id.getType()));
				menu.add(menuItem);
			}
			else if (node instanceof PSwing)
			{
				JMenuItem menuItem = new JMenuItem(new MapActions.SensorConfigurationAction( //
						images.getIcon("/icons/sensor16.png"), //
						Context.getLocalizer().getString("MapView.sensorsMenuItem.text"), //
						id));
				menu.add(menuItem);
			}

			menu.show(mapCanvas, pt.x, pt.y);
		}
	}

	/**
	 * Returns without a menu when the set is empty or any object's device cannot be operated. The
	 * item states come from whichever object the set yields first. This relies on
	 * allowActionOnMultipleIO having checked that all objects share a type and open state.
	 */
	private void showMultipleIOObjectPopupMenu(final Point pt, Set<DeviceObject> objects)
	{
		if (objects.size() == 0 || !canOperate(objects))
			return;

		Images images = Context.getImages();
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = null;

		// The ids are collected up front so the command listeners act on the whole group, not just
		// the sample object.
		final List<ID> ids = Lists.newArrayList();
		for (DeviceObject obj : objects)
			ids.add(obj.getId());

		DeviceObject object = objects.iterator().next();
		IO io = (IO) object;

		item = new JMenuItem(i18n.getString("menu.ctx.OPENM"));
		// Opening is offered only when the sample is not open and its state allows opening.
		// Closing, below, is offered only when it was opened manually and its state allows
		// closing.
		item.setEnabled(!io.isOpened() && object.getGenericState().canOpen());
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				new OutputCommand(true, ids).execute();
			}
		});
		item.setIcon(images.getIcon("/fonts/fa-arrow-up.16.90.90.90"));
		menu.add(item);

		item = new JMenuItem(i18n.getString("menu.ctx.CLOSEM"));
		item.setEnabled(io.isOpenedManually() && object.getGenericState().canClose());
		item.setIcon(images.getIcon("/fonts/fa-arrow-down.16.90.90.90"));
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				new OutputCommand(false, ids).execute();
			}
		});
		menu.add(item);

		item = new JMenuItem(i18n.getString("menu.ctx.OPENT"));
		item.setEnabled(!io.isOpened() && object.getGenericState().canOpen());
		item.setIcon(images.getIcon("/fonts/fa-clock-o.16.90.90.90"));
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				Dialogs.ack("msg.common.NOIMPL");
			}
		});
		menu.add(item);

		// MENU:STATES_ANIMATION
		menu.addSeparator();

		JMenuItem menuItem = new JMenuItem(new MapActions.StateAnimationAction( //
				images.getIcon("/icons/statistics.gif"), //
				Context.getLocalizer().getString("MapView.statesMenuItem.text"), //
				ObjectType.UNKNOWN));
		menu.add(menuItem);

		menu.show(mapCanvas, pt.x, pt.y);
	}

	/**
	 * Stops at the first object whose device is not operable. An empty set counts as operable.
	 */
	private boolean canOperate(Set<DeviceObject> objects)
	{
		for (DeviceObject o : objects)
			if (!Context.isOperable(o.getDevice()))
				return false;

		return true;
	}

	/**
	 * Runs the matching edit at once without a menu, and only while unlocked. IrrigationGridEdge
	 * is tested before ExtendedLine, so grid edges always get the grid bend. A picked node of any
	 * other kind does nothing.
	 */
	private void handleLineAction(PInputEvent e)
	{
		if (model.isLocked())
			return;

		PNode node = e.getPickedNode();

		if (node instanceof IrrigationGridEdge)
			new MapActions.GridBendAction((IrrigationGridEdge) node, e.getPosition(), mapCanvas.getCamera()).actionPerformed(null);
		else if (node instanceof ExtendedLine)
			new MapActions.BendAction((ExtendedLine) node, e.getPosition(), mapCanvas.getCamera()).actionPerformed(null);
		else if (node instanceof MapBoundsHandles.LineHandle)
			new MapActions.StraightenAction((MapBoundsHandles.LineHandle) node, e.getPosition(), mapCanvas.getCamera()).actionPerformed(null);
		else if (node instanceof PolygonNode)
			new MapActions.PolygonBendAction((PolygonNode) node, e.getPosition(), mapCanvas.getCamera()).actionPerformed(null);
		else if (node instanceof MapBoundsHandles.PolygonHandle)
			new MapActions.RemoveSegmentAction((MapBoundsHandles.PolygonHandle) node, e.getPosition(), mapCanvas.getCamera()).actionPerformed(null);
	}

	/**
	 * The canvas position is truncated to int pixels for the Swing popup. A single dream node in
	 * the selection gets its object menu. A larger selection, unless the click is on a grid edge,
	 * first tries quick association and then the group IO menu. Otherwise an editing menu for the
	 * picked node is built, but only while unlocked.
	 */
	private void showGraphPopupMenu(PInputEvent e)
	{
		Point pt = new Point((int) e.getCanvasPosition().getX(), (int) e.getCanvasPosition().getY());
		PNode node = e.getPickedNode();
		int selectionSize = selectionEventHandler.getSelection().size();

		if (selectionSize == 1)
		{
			PNode selectedNode = (PNode) selectionEventHandler.getSelection().iterator().next();
			if (NodeHelper.isDreamNode(selectedNode))
			{
				showSingleDreamObjectPopupMenu(pt, selectedNode);
				return;
			}
		}
		else if (selectionSize > 1 && !(node instanceof IrrigationGridEdge))
		{
			if (doQuickAssociation(pt))
				return;

			// If any selected node is not a dream node this set is empty, which
			// allowActionOnMultipleIO accepts. The group menu then shows nothing, and the return
			// below also skips the editing menu.
			Set<DeviceObject> objects = collectSelectedDreamObjects();

			if (allowActionOnMultipleIO(objects))
			{
				showMultipleIOObjectPopupMenu(pt, objects);
				return;
			}
		}

		if (model.isLocked())
			return;

		JPopupMenu menu = new JPopupMenu();
		JMenuItem menuItem;

		log.debug("picked:" + node);

		// The edge must sit directly in a grid node. Bend, fork and disconnect act at the click
		// position, and straighten is shown disabled.
		if (node instanceof IrrigationGridEdge && node.getParent() instanceof IrrigationGridNode)
		{
			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.BEND"));
			menuItem.setIcon(images.getIcon("/icons/map/bend.png"));
			menuItem.addActionListener(new MapActions.GridBendAction((IrrigationGridEdge) node, e.getPosition(), mapCanvas.getCamera()));
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.STRAIGHTEN"));
			menuItem.setIcon(images.getIcon("/icons/map/straighten.png"));
			menuItem.setEnabled(false);
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.FORK"));
			menuItem.setIcon(images.getIcon("/icons/map/fork.png"));
			menuItem.addActionListener(new MapActions.GridForkAction((IrrigationGridEdge) node, e.getPosition(), mapCanvas.getCamera()));
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.DISCONNECT"));
			menuItem.setIcon(images.getIcon("/icons/map/disconnect.png"));
			menuItem.addActionListener(new MapActions.GridDisconnectAction(node, e.getPosition(), mapCanvas.getCamera()));
			menu.add(menuItem);

			// MENU:STATES_ANIMATION
			menu.addSeparator();
			menuItem = new JMenuItem(new MapActions.StateAnimationAction( //
					images.getIcon("/icons/statistics.gif"), //
					Context.getLocalizer().getString("MapView.statesMenuItem.text"), //
					ObjectType.PIPE));
			menu.add(menuItem);
		}
		else if (node instanceof MapBoundsHandles.GridHandle || node instanceof IrrigationGridVertex)
		{
			// A grid handle's parent is taken to be its vertex, and the vertex's parent its grid.
			// The grid decides whether straighten and disconnect are enabled for that vertex.
			IrrigationGridVertex vertex = (IrrigationGridVertex) (node instanceof IrrigationGridVertex ? node : node.getParent());
			IrrigationGridNode grid = (IrrigationGridNode) vertex.getParent();

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.BEND"));
			menuItem.setIcon(images.getIcon("/icons/map/bend.png"));
			menuItem.setEnabled(false);
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.STRAIGHTEN"));
			menuItem.setIcon(images.getIcon("/icons/map/straighten.png"));
			menuItem.addActionListener(new MapActions.GridStraightenAction(vertex, e.getPosition(), mapCanvas.getCamera()));
			menuItem.setEnabled(grid.canStraighten(vertex));
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.FORK"));
			menuItem.setIcon(images.getIcon("/icons/map/fork.png"));
			menuItem.setEnabled(false);
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.DISCONNECT"));
			menuItem.setIcon(images.getIcon("/icons/map/disconnect.png"));
			menuItem.addActionListener(new MapActions.GridDisconnectAction(vertex, e.getPosition(), mapCanvas.getCamera()));
			menuItem.setEnabled(grid.canDisconnect(vertex));
			menu.add(menuItem);

			// MENU:STATES_ANIMATION
			menu.addSeparator();
			menuItem = new JMenuItem(new MapActions.StateAnimationAction(ObjectType.PIPE));
			menu.add(menuItem);
		}
		else if (node instanceof ExtendedLine)
		{
			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.BEND"));
			menuItem.setIcon(images.getIcon("/icons/map/bend.png"));
			menuItem.addActionListener(new MapActions.BendAction((ExtendedLine) node, e.getPosition(), mapCanvas.getCamera()));
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.STRAIGHTEN"));
			menuItem.setIcon(images.getIcon("/icons/map/straighten.png"));
			menuItem.setEnabled(false);
			menu.add(menuItem);
		}
		else if (node instanceof MapBoundsHandles.LineHandle)
		{
			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.BEND"));
			menuItem.setIcon(images.getIcon("/icons/map/bend.png"));
			menuItem.setEnabled(false);
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.STRAIGHTEN"));
			menuItem.setIcon(images.getIcon("/icons/map/straighten.png"));
			menuItem.addActionListener(new MapActions.StraightenAction((MapBoundsHandles.LineHandle) node, e.getPosition(), mapCanvas.getCamera()));
			menu.add(menuItem);
		}
		else if (node instanceof PolygonNode)
		{
			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.ASSOCIATE"));
			menuItem.setEnabled(true);
			menuItem.setIcon(images.getIcon("/icons/map/associate.gif"));
			menuItem.addActionListener(new MapActions.PolygonBindAction((PolygonNode) node, mapCanvas.getCamera()));
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.BEND"));
			menuItem.setIcon(images.getIcon("/icons/map/bend.png"));
			menuItem.addActionListener(new MapActions.PolygonBendAction((PolygonNode) node, e.getPosition(), mapCanvas.getCamera()));
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.STRAIGHTEN"));
			menuItem.setIcon(images.getIcon("/icons/map/straighten.png"));
			menuItem.setEnabled(false);
			menu.add(menuItem);

			menu.addSeparator();

			menuItem = new JMenuItem(new MapActions.StateAnimationAction(ObjectType.POLYGON));
			menu.add(menuItem);
		}
		else if (node instanceof MapBoundsHandles.PolygonHandle)
		{
			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.BEND"));
			menuItem.setIcon(images.getIcon("/icons/map/bend.png"));
			menuItem.setEnabled(false);
			menu.add(menuItem);

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.STRAIGHTEN"));
			menuItem.setIcon(images.getIcon("/icons/map/straighten.png"));
			menuItem.addActionListener(new MapActions.RemoveSegmentAction((MapBoundsHandles.PolygonHandle) node, e.getPosition(), mapCanvas.getCamera()));
			menu.add(menuItem);

			menu.addSeparator();

			menuItem = new JMenuItem(new MapActions.StateAnimationAction(ObjectType.POLYGON));
			menu.add(menuItem);
		}
		else if (node instanceof ImageNode)
		{
			JCheckBoxMenuItem item = new JCheckBoxMenuItem();
			item.setAction(new MapActions.PickableAction(node, mapCanvas.getCamera(), images.getIcon("/icons/lock.gif"), i18n.getString("menu.ctx.LOCK_IMAGE")));
			menu.add(item);

			menuItem = new JMenuItem();
			menuItem.setAction(new MapActions.TransparencyAction(selectionEventHandler.getSelection(), mapCanvas.getCamera(), images.getIcon("/icons/opacity.png"),
					i18n.getString("menu.ctx.SET_OPACITY")));
			menu.add(menuItem);
		}
		else if (node instanceof PCamera)
		{
			PNode n = findLockedImage(e);
			if (n != null)
			{
				JCheckBoxMenuItem item = new JCheckBoxMenuItem();
				item.setAction(new MapActions.PickableAction(n, mapCanvas.getCamera(), images.getIcon("/icons/lock.gif"), i18n.getString("menu.ctx.LOCK_IMAGE")));
				menu.add(item);

				menuItem = new JMenuItem();
				menuItem.setAction(new MapActions.TransparencyAction(Lists.newArrayList(n), mapCanvas.getCamera(), images.getIcon("/icons/opacity.png"),
						i18n.getString("menu.ctx.SET_OPACITY")));
				menu.add(menuItem);
			}
		}
		else if (MapUtils.isStyledTextNode(node))
		{
			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.SET_FONT"));
			menuItem.addActionListener(new MapActions.WorkspaceFontAction(this, MapUtils.getTextFont(node)));
			menuItem.setIcon(images.getIcon("/icons/map/format-font.gif"));
			menu.add(menuItem);

			menuItem = new JMenuItem(new MapActions.WorkspaceTextColorAction(this, new ColorIcon( //
					images.getIcon("/icons/map/font-color.gif"), //
					MapUtils.getTextColor(node)), //
					null, //
					MapUtils.getTextColor(node)));

			menuItem.setText(i18n.getString("menu.ctx.SET_FONT_COLOR"));
			menu.add(menuItem);

			// Text boxes also expose their outline and fill colors, read from the node's current
			// stroke paint and paint.
			if (node instanceof TextBoxNode)
			{
				menuItem = new JMenuItem(new MapActions.WorkspaceLineColorAction(this,
						new ColorIcon(images.getIcon("/icons/map/line-color.gif"), (Color) ((TextBoxNode) node).getStrokePaint()), //
						null, //
						(Color) ((TextBoxNode) node).getStrokePaint()));
				menuItem.setText(i18n.getString("menu.ctx.SET_CONTOUR_COLOR"));
				menu.add(menuItem);

				menuItem = new JMenuItem(new MapActions.WorkspaceFillAction(this, //
						new ColorIcon(images.getIcon("/icons/map/fill-color.gif"), (Color) ((TextBoxNode) node).getPaint()),//
						null, //
						(Color) ((TextBoxNode) node).getPaint()));
				menuItem.setText(i18n.getString("menu.ctx.SET_FILL_COLOR"));
				menu.add(menuItem);
			}

		}
		else if (node instanceof EllipseNode || node instanceof RectangleNode)
		{
			menuItem = new JMenuItem(new MapActions.WorkspaceLineColorAction(this, //
					new ColorIcon(images.getIcon("/icons/map/line-color.gif"), (Color) ((PathNode) node).getStrokePaint()),//
					null, //
					(Color) ((PathNode) node).getStrokePaint()));
			menuItem.setText(i18n.getString("menu.ctx.SET_CONTOUR_COLOR"));
			menu.add(menuItem);

			menuItem = new JMenuItem(new MapActions.WorkspaceFillAction(this, //
					new ColorIcon(images.getIcon("/icons/map/fill-color.gif"), (Color) ((PathNode) node).getPaint()), //
					null, //
					(Color) ((PathNode) node).getPaint()));
			menuItem.setText(i18n.getString("menu.ctx.SET_FILL_COLOR"));
			menu.add(menuItem);
		}

		menu.show(mapCanvas, pt.x, pt.y);

	}

	/**
	 * Builds bounds around the click position in view coordinates and returns the first image
	 * node, in the node layer's iteration order, that intersects them and is not pickable. Returns
	 * null when none is found.
	 */
	private PNode findLockedImage(PInputEvent e)
	{
		PBounds b = new PBounds(new Point2D.Double(e.getPosition().getX(), e.getPosition().getY()), -1, -1);
		Iterator<?> it = model.getNodeLayer().getAllNodes().iterator();
		while (it.hasNext())
		{
			PNode node = (PNode) it.next();
			if (node.fullIntersects(b) && node instanceof ImageNode && !node.getPickable())
				return node;
		}

		return null;
	}

	/*
	 * --------------------------
	 * DropTargetListener
	 * ---------------------------
	 */
	public void dragEnter(DropTargetDragEvent event)
	{
	}

	public void dragExit(DropTargetEvent event)
	{
	}

	public void dragOver(DropTargetDragEvent event)
	{
	}

	/**
	 * The lock check comes before the try, so a locked map rejects the drop and shows a message
	 * without touching the cursor.
	 */
	public void drop(DropTargetDropEvent event)
	{
		if (model.isLocked())
		{
			event.rejectDrop();
			Dialogs.ack("MapFrame.message.canvaslocked");
			return;
		}

		boolean accepted = false;
		try
		{
			// This listener is on the panel, so the drop point is converted into the canvas's
			// coordinates before the model places the objects.
			Point pt = SwingUtilities.convertPoint(this, event.getLocation(), mapCanvas);
			Transferable transferable = event.getTransferable();

			if (!transferable.isDataFlavorSupported(TransferableList.FLAVOR))
			{
				event.rejectDrop();
				log.warn("Unsupported objects dropped on a map");
				return;
			}

			// From here on the drop is accepted and must be finished with dropComplete. The flag
			// lets the catch block report failure only while completion is still owed.
			event.acceptDrop(event.getDropAction());
			accepted = true;

			@SuppressWarnings("unchecked")
			ArrayList<MapTransferable.MapTransferableItem> list = (ArrayList<MapTransferable.MapTransferableItem>) transferable
					.getTransferData(TransferableList.FLAVOR);

			List<String> duplicatesList = Lists.newArrayList();
			mapCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// The model fills duplicatesList with entries for items already on the map. The wait
			// cursor is reset in finally, even on failure or the unsupported-flavor return.
			model.addObjects(list, duplicatesList, pt);
			event.dropComplete(true);
			// Cleared after the successful completion, so a failure while showing the duplicates
			// dialog does not call dropComplete a second time.
			accepted = false;

			if (duplicatesList.size() > 0)
			{
				String message;
				// A singular or plural message is chosen by count, and the entries follow on
				// separate lines. For example, two duplicates give the plural message followed by
				// two lines.
				if (duplicatesList.size() > 1)
					message = i18n.getString("MapFrame.message.objectsExistOnMap");
				else
					message = i18n.getString("MapFrame.message.objectExistOnMap");

				OptionPane.showMessageDialog(this, message + "\n" + StringUtils.join(duplicatesList, "\n"));
			}

		}
		catch (Exception e)
		{
			if (accepted)
				event.dropComplete(false);
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
		}
		finally
		{
			mapCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void dropActionChanged(DropTargetDragEvent event)
	{
	}
}
