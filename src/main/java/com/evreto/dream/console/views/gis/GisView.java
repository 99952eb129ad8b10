/*
 * Shows the current target's objects on a map beside a checkbox tree, keeps the two in step, and
 * lets the user place, rename, delete and save object locations. Locations come from
 * GetLocationsCommand into locationModel. Tree checks and locationModel filter events keep the
 * checked nodes and the shown markers aligned, and the tree listener is silenced whenever the code
 * sets checks itself. Edits collect in geoManager until Save sends them with SetLocationCommand or
 * Undo sends RemoveLocationCommand and reloads. buildTree must run before any handler that touches
 * imageModel or treeSelectionListener; activate calls it whenever the current target differs from
 * lastTarget.
 */
package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.tree.TreeUtils;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SiteType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.models.CountModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.models.PolygonStates;
import com.evreto.dream.console.prefs.AnalysisPreferencesDialog;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Menus;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.TransferableList;
import com.evreto.dream.console.views.map.MapTransferable;
import com.evreto.dream.console.views.map.StateAnimationDialog;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.data.ObjectLocation;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactory;

/**
 * Map viewer implementation
 *
 */
public class GisView extends ConsoleView {
    private Logger log = Logger.getLogger(getClass());

    private GisTreeModel imageModel;
    /**
     * Per-ID counts. The same instance is handed to every GisTreeModel that buildTree creates, so
     * it outlives tree rebuilds, and updateCounts refills it from locationModel.
     */
    private CountModel<ID> countable = new CountModel<ID>();

    private MapPanel2 mapPanel;

    /**
     * Starts true, so drops and the polygon context menu are refused until the lock button is
     * toggled off; targetChanged sets it back to true.
     */
    private boolean locked = true;

    private GeoManager geoManager = new GeoManager();
    private GisTreeSelectionListener treeSelectionListener;
    /**
     * Target the tree and locations were last built for; activate compares it with the context
     * target to decide between a full rebuild and reactivating the existing model.
     */
    private ID lastTarget;

    private LocationModel locationModel;
    /**
     * Object to centre on, set by handleNavigationContext; it stays set, so every later
     * auto-centering loadLocations tries it first.
     */
    private ID context;

    public GisView() {
        initComponents();
        initIcons();

        // The location model must exist before replaceTree and the map panel, because both the
        // panel and each tree model built later are given this instance.
        locationModel = new LocationModel(new ObjectFilterPrefs());

        lockButton.setSelected(locked);
        updateButtons();

        // initComponents already put a plain CheckBoxTree in the scroll pane; this swaps it for
        // the GisTree that the rest of the class works with.
        replaceTree();

        boolean anim = ClientPrefs.getBoolean(ClientPrefs.STATE_ANIMATIONS, true);
        // Clicking a marker on the map only publishes a pulse event for its ID; this class does
        // not change the tree selection here.
        mapPanel = new MapPanel2(true, anim, false, geoManager, locationModel, null, new SelectionCallback() {
            @Override
            public void selected(ID id) {
                BusEvents.pulse(id);
            }
        });
        CellConstraints cc = new CellConstraints();
        mapContainer.add(mapPanel, cc.xy(1, 1));
        mapPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("PROPERTY_ANIMATION")) {
                    // Stores the panel's own animation state, so the preference follows toggles
                    // made inside the map as well as those made from the customize menu.
                    ClientPrefs.putBoolean(ClientPrefs.STATE_ANIMATIONS, mapPanel.isAnimating());
                } else if (evt.getPropertyName().equals("PROPERTY_RELOAD")) {
                    // A reload request from the map is treated as Undo: added locations are
                    // removed on the server, local edits are dropped, and the tree and locations
                    // are rebuilt.
                    handleUndo();
                }
            }
        });

        // These handlers use treeSelectionListener and imageModel, which only buildTree creates,
        // so they assume the view has been activated at least once.
        geoManager.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("PROPERTY_OBJECT_DELETED")) {
                    List<ObjectLocation> list = (List<ObjectLocation>) evt.getNewValue();
                    // Silencing stops the listener from reacting to checks that change as a side
                    // effect of removing the locations; it is switched back on straight after the
                    // counts are rebuilt.
                    treeSelectionListener.setSilent(true);
                    locationModel.remove(list);
                    updateCounts(locationModel.getAllIds());
                    treeSelectionListener.setSilent(false);

                } else if (evt.getPropertyName().equals("PROPERTY_OBJECT_ADDED")) {
                    ObjectLocation location = (ObjectLocation) evt.getNewValue();

                    locationModel.add(location);
                    // The new object's node is checked without firing the listener, because its
                    // location has already been added to the model on the line above.
                    checkTreeObject(location.getOid(), true);

                    TreePath[] paths = imageModel.getTreePaths(Lists.newArrayList(location.getOid()));
                    if (paths.length > 0) {
                        // got to expand first otherwise the marker is not visible, even if explicitly made visible
                        tree.expandPath(paths[0].getParentPath());
                    }

                } else if (evt.getPropertyName().equals("PROPERTY_OBJECT_RENAMED")) {
                    ObjectLocation location = (ObjectLocation) evt.getNewValue();
                    TreePath[] paths = imageModel.getTreePaths(Lists.newArrayList(location.getOid()));
                    if (paths.length > 0) {
                        // Only the first matching path is refreshed, which is enough for the
                        // renderer to repaint the node's label with the new name.
                        imageModel.nodeChanged((TreeNode) paths[0].getLastPathComponent());
                    }
                }
                // Runs after every geoManager event, including unhandled names, so Save and Undo
                // always reflect geoManager.hasChanges.
                updateButtons();
            }
        });

        locationModel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("PROPERTY_FILTER_CHANGED")
                        || evt.getPropertyName().equals("PROPERTY_FILTER_ADD")
                        || evt.getPropertyName().equals("PROPERTY_FILTER_REMOVE")) {
                    log.trace("location model filter changed, setting objects");
                    // Re-applies the checks from the filtered IDs without expanding, so the tree's
                    // open or closed state is kept when the filter changes.
                    updateTree(locationModel.getFilteredIds(), false);
                }
            }
        });

        splitPane.setOrientation(1);
        splitPane.setInitiallyEven(false);
        splitPane.setProportionalLayout(true);

        // Called with a null event, since the handler ignores it; this puts the initial
        // tree-plus-map layout in place and the next line marks its toggle selected.
        layout1ToggleButtonActionPerformed(null);
        layout1ToggleButton.setSelected(true);

        // Makes the map panel an active drop target; DropSupport decides what a drop actually
        // does.
        new DropTarget(mapPanel, DnDConstants.ACTION_COPY_OR_MOVE, new DropSupport(), true, null);
    }

    //---------------------------------------------------------------------------------------------------

    @Override
    public void prepareToDisplay() {
        // The flag is set only on the first call, but both paths end in activate(true), so every
        // display re-registers subscribers and checks for a target change.
        if (prepared) {
            activate(true);
            return;
        }
        prepared = true;

        activate(true);
    }

    @Override
    public void activate(boolean activate) {
        if (activate) {
            // Registers this object's EventTopicSubscriber methods on the event bus; unprocess
            // below removes them, so tile, locale, target and preference events reach the view
            // only while it is active.
            AnnotationProcessor.process(this);
            if (!Context.isCurrentTarget(lastTarget)) {
                lastTarget = Context.getCurrentTarget();
                // The target changed since the last build: rebuild the tree for the new target,
                // then load its locations asynchronously with auto-centering.
                buildTree();
                loadLocations(true);
            } else {
                imageModel.activate(true);
            }
        } else {
            AnnotationProcessor.unprocess(this);
            imageModel.activate(false);
        }
        mapPanel.activate(activate);
    }

    @Override
    public void handleNavigationContext(Object context) {
        // Accepts either an ID or a DeviceObject. Any other context is ignored and the previously
        // stored context is left unchanged.
        if (context instanceof ID) {
            this.context = (ID) context;
        } else if (context instanceof DeviceObject) {
            this.context = ((DeviceObject) context).getId();
        } else {
            return;
        }
        // If the location is not loaded yet, nothing is centered now, but the stored context is
        // still used by the next auto-centering load.
        ObjectLocation location = locationModel.getOne(this.context);
        if (location != null) {
            mapPanel.centerOnGeoPosition(location);

            TreePath[] paths = imageModel.getTreePaths(Lists.newArrayList(this.context));
            if (paths != null && paths.length > 0) {
                // Adds to the existing check selection rather than replacing it, so objects
                // already shown stay checked.
                tree.getCheckBoxTreeSelectionModel().addSelectionPath(paths[0]);
            }
        }
    }

    @Override
    public boolean isDirty() {
        return geoManager.hasChanges();
    }

    @Override
    public void saveAndYield(Perspective perspective, boolean save) {
        // A null perspective means nothing is sent and nothing is undone.
        if (perspective == null) {
            return;
        }
        if (save) {
            // The perspective becomes the source of a synthetic event for the same handlers the
            // toolbar buttons use.
            saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
        } else {
            undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
        }
    }

    @EventTopicSubscriber(topic = "CHANGE_TILES")
    public void handleTileProvider(String topic, TileFactory tileFactory) {
        mapPanel.setTileFactory(tileFactory);
    }

    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {
        initComponentsI18n();
    }
    
    @EventTopicSubscriber(topic = "CHANGE_TARGET")
    public void handleTargetSelection(String topic, ID id) {
        if (isDirty()) {
            Localizer i18n = Context.getLocalizer();
            Object[] message = { i18n.getString("msg.common.DIRTY") };
            String[] options = { i18n.getString("msg.common.SEND"), i18n.getString("msg.common.DISCARD") };
            int result = OptionPane.showOptionDialog(this, message, i18n.getString("msg.common.DIRTY2"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            // Result 0 is options[0], the send choice. Any other result, including -1 when the
            // dialog is closed without a choice, takes the discard branch.
            if (result == 0) {
                // transmit
                new GisCommands.SetLocationCommand(geoManager.getMoved(), geoManager.getDeleted(), new GisCommands.CommandCallbackAdapter<Void>() {
                    @Override
                    public void complete(Void result) {
                        // The target switch waits until the send completes, so the edits go out
                        // while geoManager still holds them.
                        targetChanged();
                    }
                }).execute();
            } else {
                // discard
                targetChanged();
            }
        } else {
            targetChanged();
        }
    }

    private void targetChanged() {
        // Deactivating first unregisters subscribers and the tree model before geoManager.save,
        // which also runs on the discard path.
        activate(false);
        geoManager.save();

        locked = true;
        updateButtons();
        lockButton.setSelected(locked);
        mapPanel.setLocked(locked);

        // If Context now reports a target other than lastTarget, this reactivation rebuilds the
        // tree and reloads locations for it.
        activate(true);
    }

    @EventTopicSubscriber(topic = "ANALYSIS_PREFS_CHANGED")
    public void handleAnalisysPrefs(String topic, Object o) {
        // a sensor changed, rebuild the tree
        if (o instanceof Sensor) {
            buildTree();
            imageModel.activate(true);
            updateTree(locationModel.getFilteredIds(), false);
        }
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Icons set
     */
    private void initIcons() {
        lockButton.setIcon(images.getIcon("/fonts/fa-lock.16.90.90.90"));
        lockButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-lock.16.90.90.90"));

        saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
        saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));

        undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
        undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));

        mylocationButton.setIcon(images.getIcon("/fonts/fa-bullseye.16.90.90.90"));
        mylocationButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-bullseye.16.90.90.90"));

        customizeButton.setIcon(images.getIcon("/fonts/fa-cog.16.90.90.90"));
    }

    private void replaceTree() {
        // The field is typed CheckBoxTree, so GisTree must be one; all later tree, selection and
        // model calls go to this instance.
        tree = new GisTree();
        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
        tree.setDragEnabled(true);
        // Turns off dig-in, so checking a node applies to that node only and is not cascaded to
        // its children.
        tree.setDigIn(false);
        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ALT) {
                    // Alt state is passed to the selection listener, which receives it only while
                    // the tree has keyboard focus.
                    treeSelectionListener.setAltDown(true);
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ALT) {
                    treeSelectionListener.setAltDown(false);
                }
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                treeMouseClicked(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // A right press selects the row under the cursor before the click arrives, so
                // treeMouseClicked opens its menu for that node rather than for an older
                // selection.
                if (SwingUtilities.isRightMouseButton(e)) {
                    int selRow = tree.getRowForLocation(e.getX(), e.getY());
                    TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                    tree.setSelectionPath(selPath);
                    if (selRow > -1) {
                        tree.setSelectionRow(selRow);
                    }
                }
            }
        });

        scrollPane1.setViewportView(tree);
    }

    private void loadLocations(final boolean autoCenter) {
        // Captured once, so the asynchronous result is stored and centered for the target that was
        // current when the load began, even if it changes meanwhile.
        final ID did = Context.getCurrentTarget();

        new GisCommands.GetLocationsCommand(did, new GisCommands.CommandCallbackAdapter<List<ObjectLocation>>() {
            @Override
            public void complete(List<ObjectLocation> result) {
                // Replaces the model contents with the result; the list passed as the second
                // argument holds only the current target's ID.
                locationModel.set(result, Lists.newArrayList(did));

                imageModel.activate(true);
                // Expanding here opens the tree fully and scrolls every checked node into view
                // after a fresh load.
                updateTree(locationModel.getFilteredIds(), true);
                updateCounts(locationModel.getAllIds());

                // Centering order is: the navigation context's location, then the target's own
                // location, then the user's own position, and finally a fixed default position if
                // that lookup fails.
                if (autoCenter) {
                    if (context != null) {
                        ObjectLocation location = locationModel.getOne(context);
                        if (location != null) {
                            log.trace(String.format("center on '%s' location", context));
                            mapPanel.centerOnGeoPosition(location);
                            return;
                        }
                    }

                    ObjectLocation location = locationModel.getOne(did);
                    if (location != null) {
                        log.trace("center on device location");
                        mapPanel.centerOnGeoPosition(location);
                    } else {
                        log.trace("no device location");
                        new GisCommands.GetMyLocationCommand(false, new GisCommands.CommandCallback<ObjectLocation>() {
                            @Override
                            public void complete(ObjectLocation location) {
                                // A successful lookup that returns null leaves the map where it
                                // is; only a failure falls back to the default position.
                                if (location != null) {
                                    // center on my whereabouts
                                    log.trace("center on my location");
                                    mapPanel.centerOnGeoPosition(location);
                                }
                            }

                            @Override
                            public void failed(Throwable error) {
                                log.trace("center on default home location");
                                mapPanel.centerOnGeoPosition(new GeoPosition(32.8773721, 35.0959113));
                            }
                        }).execute();
                    }
                }
            }
        }).execute();
    }

    private void buildTree() {
        // silence
        if (treeSelectionListener != null) {
            // The old listener is silenced and detached before the model is swapped, so replacing
            // the model and expanding cannot reach it.
            treeSelectionListener.setSilent(true);
            tree.getCheckBoxTreeSelectionModel().removeTreeSelectionListener(treeSelectionListener);
        }

        ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);
        if (imageModel != null) {
            imageModel.activate(false);
        }

        ID did = Context.getCurrentTarget();
        // The tree is built through a filter bound to the current target, so it holds only that
        // target's objects.
        ImageNode root = builder.build(new ImageGisFilter(did), true);

        // The model starts with an empty ID list and reads locations from the shared
        // locationModel.
        imageModel = new GisTreeModel(root, Lists.<ID> newArrayList(), locationModel);
        treeSelectionListener = new GisTreeSelectionListener(tree, imageModel, locationModel);
        imageModel.setCountable(countable);

        tree.setModel(imageModel);
        tree.setCellRenderer(new GisTreeRenderer(imageModel));
        // A new TransferSupport is installed on each rebuild; it reads imageModel from the
        // enclosing view, so it always uses the current model.
        tree.setTransferHandler(new TransferSupport());

        TreeUtils.expandAll(tree);

        // and listen for checks
        tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(treeSelectionListener);
    }

    private void updateTree(List<ID> ids, boolean expand) {
        if (expand) {
            // Collapses everything first, so after the checks are set only the paths made visible
            // below, and then expandAll, open the tree.
            TreeUtils.expandAll(tree, false);
        }

        CheckBoxTreeSelectionModel selmodel = tree.getCheckBoxTreeSelectionModel();

        treeSelectionListener.setSilent(true); // so as not to fire the listener
        // Clearing first makes the call a replacement: any node whose ID is not in ids ends up
        // unchecked.
        selmodel.clearSelection();

        TreePath[] paths = imageModel.getTreePaths(ids, true);
        selmodel.setSelectionPaths(paths);

        treeSelectionListener.setSilent(false);

        if (expand) {
            for (TreePath path : paths) {
                tree.makeVisible(path);
            }
            TreeUtils.expandAll(tree);
        }
    }

    private void updateCounts(List<ID> ids) {
        if (countable != null) {
            // Reset before counting, so the counts reflect exactly the given list and nothing from
            // a previous target or load.
            countable.reset();
            countable.count(ids);
        }
    }

    private void updateButtons() {
        // The lock can only be toggled for a writable artifact; Save and Undo are enabled
        // together, only while geoManager reports changes.
        lockButton.setEnabled(!Context.isArtifactReadonly());

        boolean dirty = isDirty();
        saveButton.setEnabled(dirty);
        undoButton.setEnabled(dirty);
    }

    class DropSupport extends DropTargetAdapter {
        @Override
        public void drop(DropTargetDropEvent e) {
            // A locked map refuses every drop and tells the user why, before the transfer data is
            // read.
            if (locked) {
                e.rejectDrop();
                Dialogs.ack("MapFrame.message.canvaslocked");
                return;
            }

            try {
                e.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable transferable = e.getTransferable();
                // Only the first item of the dropped list is placed; any further items are
                // ignored.
                ArrayList<MapTransferable.MapTransferableItem> list = (ArrayList<MapTransferable.MapTransferableItem>) transferable.getTransferData(TransferableList.FLAVOR);
                if (list.isEmpty()) {
                    e.dropComplete(false);
                    return;
                }
                MapTransferable.MapTransferableItem item = list.get(0);
                // Items of any other style are still completed as successful drops but change
                // nothing.
                if ("dreamObject".equals(item.getStyle())) {
                    ID oid = IDUtils.fromString(list.get(0).getDreamId());
                    GeoPosition gp = mapPanel.point2Geo(e.getLocation());
                    // The drop point is converted to a geographic position, and ObjectLocation is
                    // built with longitude before latitude.
                    ObjectLocation location = new ObjectLocation(oid, gp.getLongitude(), gp.getLatitude());
                    // geoManager records the edit first, so updateButtons on the next line sees
                    // unsaved changes and enables Save and Undo.
                    geoManager.move(location);

                    updateButtons();
                    locationModel.add(location);
                    countable.count(oid);

                    // The dropped object's node is checked silently so the tree matches the new
                    // marker.
                    checkTreeObject(oid, true);
                }
                e.dropComplete(true);
            } catch (Exception ex) {
                // Any failure while reading or placing the drop marks it incomplete, logs it and
                // shows the error.
                e.dropComplete(false);
                log.error(ex.getMessage(), ex);
                Helper.displayException(ex);
            }
        }
    }

    class TransferSupport extends TransferHandler {
        @Override
        protected Transferable createTransferable(JComponent c) {
            JTree tree = (JTree) c;

            TreePath[] paths = tree.getSelectionPaths();
            // A sorted set, so IDs selected twice or reached through several group nodes are
            // included once.
            Set<ID> ids = Sets.newTreeSet();
            if (paths != null && paths.length > 0) {
                for (TreePath path : paths) {
                    ImageNode imageNode = (ImageNode) path.getLastPathComponent();

                    ID oid = imageNode.getObjectID();
                    if (oid == null || oid.isTypeOf(ObjectType.LINE)) { // sites dont have oid
                        // A single unusable node aborts the whole drag. For example, selecting a
                        // device together with a line returns null, and nothing is dragged.
                        return null;
                    }

                    // no points on map for lines and already added artifacts 
                    if (imageModel.hasLocation(oid)) {
                        // Objects that already have a map location cannot be dragged again; the
                        // rule applies to every path in the selection.
                        return null;
                    }

                    if (oid.isTypeOf(ObjectType.FERTSITE) 
                     || oid.isTypeOf(ObjectType.FILTERSITE)
                     || oid.isTypeOf(ObjectType.WATERSOURCE)
                     || oid.isTypeOf(ObjectType.DEVICE)
                     || oid.isTypeOf(ObjectType.INTERFACE)) {
                        // main view objects are dragged as themselves
                        ids.add(oid);
                    } else if (oid.isTypeOf(ObjectType.SENSORSITE)) {
                        ObjectSite site = Context.getObject(oid);
                        // A sensor site is draggable only when its type reports false for isPessl;
                        // otherwise the whole drag is cancelled.
                        if (site.getType().isPessl()) {
                            return null;
                        }
                        ids.add(oid); // user site added
                    } else if (oid.isTypeOf(ObjectType.SENSOR)) {
                        Sensor s = (Sensor) Context.getObject(oid);
                        // Only sensors whose site type is USER may be placed; any other sensor
                        // cancels the drag.
                        if (s.getSiteType() != SiteType.USER) {
                            return null;
                        }
                        ids.add(oid); // user sensor added
                    } else {
                        // Any other node, such as a grouping node, contributes the IDs collected
                        // below it instead of its own.
                        imageNode.collectIds(ids); // must find leaves selected by drag attempt
                    }
                }
                return new MapTransferable(ids);
            }
            return null;
        }

        @Override
        public int getSourceActions(JComponent c) {
            // Tree drags are offered only as copies, matching the ACTION_COPY that DropSupport
            // accepts.
            return TransferHandler.COPY;
        }
    }

    private void addAnimStates(JPopupMenu menu, final ID id) {
        // Sensor sites and lines get no animation settings entry.
        if (id.isTypeOf(ObjectType.SENSORSITE) || id.isTypeOf(ObjectType.LINE)) {
            return;
        }
        JMenuItem menuItem = new JMenuItem();
        menuItem.setText(i18n.getString("menu.tools.ANIMATION_SETTINGS"));
        menuItem.setIcon(images.getIcon("/fonts/fa-pencil.16.90.90.90"));

        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                StateAnimationDialog dlg = new StateAnimationDialog(true);
                dlg.setLocationRelativeTo(mapPanel);
                // The dialog opens preset to the clicked object's type; the map is redrawn only
                // when the dialog reports a commit.
                dlg.setSelectedObject(id.getType());
                dlg.setVisible(true);
                if (dlg.isCommitted()) {
                    mapPanel.refresh();
                }
            }
        });

        menu.add(menuItem);
    }

    private void addRefreshAction(JPopupMenu menu) {
        menu.addSeparator();
        JMenuItem menuItem = new JMenuItem();
        menuItem.setText(i18n.getString("web.common.refresh"));
        menuItem.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
        menuItem.addActionListener(event -> {
                // Rebuilds the tree, then reloads locations without re-centering, so the map keeps
                // its current view.
                buildTree();
                loadLocations(false);
        });
        menu.add(menuItem);
    }

    private void treeMouseClicked(MouseEvent e) {
        // The first selected path decides the menu and the double-click action; mousePressed has
        // already selected the row under a right click.
        final TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return;
        }

        final ImageNode node = (ImageNode) paths[0].getLastPathComponent();
        // The location is null for objects without a map position, which suppresses the polygon
        // menu and the double-click centering.
        final ObjectLocation location = locationModel.getOne(node.getObjectID());

        // Any click on a node publishes a pulse for its object, before the menu or centering logic
        // runs.
        BusEvents.pulse(node.getObjectID());

        // right click on tree
        if (SwingUtilities.isRightMouseButton(e) && node.getObjectID() != null) {
            // Non-polygon objects get the shared context menu, plus animation settings and, for
            // devices only, a refresh entry.
            if (!node.getObjectID().isTypeOf(ObjectType.POLYGON)) {
                JPopupMenu menu = Menus.createContextMenu(node.getObjectID());
                addAnimStates(menu, node.getObjectID());
                if (node.getObjectID().isTypeOf(ObjectType.DEVICE)) {
                    addRefreshAction(menu);
                }
                menu.show(e.getComponent(), e.getX(), e.getY());
            } else if (!locked && location != null && node.getObjectID().isTypeOf(ObjectType.POLYGON)) {
                JPopupMenu menu = new JPopupMenu();
                JMenuItem menuItem = new JMenuItem();
                menuItem.setText(i18n.getString("menu.ctx.ASSOCIATE"));
                menuItem.setEnabled(true);
                menuItem.setIcon(images.getIcon("/icons/map/associate.gif"));
                menu.add(menuItem);
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Association is changed by the map panel for this polygon's ID.
                        mapPanel.changeAssociation(location.getOid());
                    }
                });

                menuItem = new JMenuItem();
                menuItem.setText(i18n.getString("web.rename"));
                menuItem.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String newName = OptionPane.showInputDialog(GisView.this.tree, i18n.getString("msg.input.MAP_NAME"), GeoUtils.location2Name(location));
                        // A null answer means the dialog was cancelled, so the name is left
                        // unchanged.
                        if (newName != null) {
                            location.setProperty("name", newName);
                            geoManager.rename(location);
                        }
                    }
                });
                menu.add(menuItem);

                menuItem = new JMenuItem();
                menuItem.setText(i18n.getString("web.delete"));
                menuItem.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The deletion is recorded in geoManager, and Save later sends it via
                        // getDeleted; this handler does not update locationModel itself.
                        geoManager.delete(Lists.newArrayList(location));
                    }
                });
                menu.add(menuItem);

                addAnimStates(menu, node.getObjectID());

                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        if (e.getClickCount() == 2 && node != null && node.getObjectID() != null && location != null) {
            // A double click with any button centers the map on the node's object, provided it has
            // a location.
            mapPanel.centerObject(location, true);
        }
    }

    private void lockButtonActionPerformed(ActionEvent e) {
        // The lock state follows the toggle; besides the map panel, it gates drops and the polygon
        // edit menu.
        locked = lockButton.isSelected();
        mapPanel.setLocked(locked);
    }

    private void saveButtonActionPerformed(ActionEvent e) {
        // Moved and deleted locations are sent together. geoManager.save and the button update run
        // only on completion, so on failure the edits remain pending.
        new GisCommands.SetLocationCommand(geoManager.getMoved(), geoManager.getDeleted(), new GisCommands.CommandCallbackAdapter<Void>() {
            @Override
            public void complete(Void result) {
                geoManager.save();
                updateButtons();
            }
        }).execute();
    }

    private void undoButtonActionPerformed(ActionEvent e) {
        handleUndo();
    }

    private void handleUndo() {
        // Locations added in this session are removed on the server first. Only on completion are
        // local edits dropped and the tree and locations rebuilt without re-centering.
        new GisCommands.RemoveLocationCommand(geoManager.getAdded(), new GisCommands.CommandCallbackAdapter<Void>() {
            @Override
            public void complete(Void result) {
                geoManager.undo();
                buildTree();
                loadLocations(false);
                updateButtons();
            }
        }).execute();
    }

    private void showAllButtonActionPerformed(ActionEvent e) {
        List<ID> ids = locationModel.getAllIds();
        CheckBoxTreeSelectionModel selmodel = tree.getCheckBoxTreeSelectionModel();

        treeSelectionListener.setSilent(true); // so as not to fire the listener
        selmodel.clearSelection();

        // Checks every located object, not only those in the current filter.
        TreePath[] paths = imageModel.getTreePaths(ids, true);
        selmodel.setSelectionPaths(paths);
        
        treeSelectionListener.setSilent(false);
        // The filter is reset with an empty list here, and with every ID in
        // clearAllButtonActionPerformed; the list is the only difference between show-all and
        // hide-all.
        locationModel.filterReset(Context.getCurrentTarget(), Lists.newArrayList());
    }

    private void clearAllButtonActionPerformed(ActionEvent e) {
        treeSelectionListener.setSilent(true);
        tree.getCheckBoxTreeSelectionModel().clearSelection();
        treeSelectionListener.setSilent(false);
        
        // Passes every located ID as the reset list, the reverse of show-all, after every tree
        // check has been cleared silently.
        locationModel.filterReset(Context.getCurrentTarget(), locationModel.getAllIds());
    }

    /**
     * check or uncheck the tree by object in the map
     * @param oid an ID
     * @param check true to check, false to uncheck
     */
    private void checkTreeObject(ID oid, boolean check) {
        // turn object on or off in tree without firing the listener
        treeSelectionListener.setSilent(true);

        // Only the first matching path is checked or unchecked, even if the object appears under
        // several nodes.
        TreePath[] paths = imageModel.getTreePaths(Lists.newArrayList(oid));
        if (paths.length > 0) {
            if (check) {
                tree.getCheckBoxTreeSelectionModel().addSelectionPath(paths[0]);
            } else {
                tree.getCheckBoxTreeSelectionModel().removeSelectionPath(paths[0]);
            }
        }
        treeSelectionListener.setSilent(false);
    }
    
    private void toggleAnimation() {
        // The new state is the inverse of the stored preference, not of the menu item's checkbox,
        // so the preference alone decides each toggle.
        boolean animating = !ClientPrefs.getBoolean(ClientPrefs.STATE_ANIMATIONS, true);
        mapPanel.setAnimating(animating);
        ClientPrefs.putBoolean(ClientPrefs.STATE_ANIMATIONS, animating);
    }
    
    private void customizeStates() {
        StateAnimationDialog dlg = new StateAnimationDialog(true);
        JideSwingUtilities.centerWindow(dlg);
        dlg.setVisible(true);
        if (dlg.isCommitted()) {
            mapPanel.refresh();
        }
    }

    private void customizeThresholds() {
        AnalysisPreferencesDialog dlg = new AnalysisPreferencesDialog(ObjectType.SENSOR);
        JideSwingUtilities.centerWindow(dlg);
        dlg.setVisible(true);
        // The map is refreshed whenever the thresholds dialog returns, committed or not.
        mapPanel.refresh();
    }
    
    private void setPolygonStateProjection(PolygonStates.Projection p) {
        // The projection is stored against the map panel's camera, then the map is redrawn to
        // apply it.
        GeoUtils.setPolygonProjection(mapPanel.getCamera(), p);
        mapPanel.refresh();
    }
    
    private void mylocationButtonActionPerformed(ActionEvent e) {
        // Holding Ctrl while clicking passes resolve as true to the map panel.
        boolean resolve = (e.getModifiers() & InputEvent.CTRL_MASK) > 0;
        mapPanel.gotoMyLocation(resolve);
    }

    private void customizeButtonActionPerformed(ActionEvent e) {
        // show menu here
        JPopupMenu menu = new JPopupMenu();
        
        JCheckBoxMenuItem checkItem = new JCheckBoxMenuItem(i18n.getString("web.gis.settings.animation"));
        checkItem.setIcon(images.getIcon("/fonts/fa-picture-o.16.90.90.90"));
        checkItem.setFont(checkItem.getFont().deriveFont(Font.PLAIN));
        // The checkbox starts from the stored animation preference each time, since the menu is
        // rebuilt on every click.
        checkItem.setSelected(ClientPrefs.getBoolean(ClientPrefs.STATE_ANIMATIONS, true));
        checkItem.addActionListener(event -> toggleAnimation());
        menu.add(checkItem);
        
        JMenuItem item2 = new JMenuItem(i18n.getString("menu.tools.ANIMATION_SETTINGS"));
        item2.setIcon(images.getIcon("/fonts/fa-pencil.16.90.90.90"));
        item2.addActionListener(event -> customizeStates());
        menu.add(item2);
        
        item2 = new JMenuItem(i18n.getString("tabs.ANALYSIS_SETTINGS"));
        item2.setIcon(images.getIconFor(ObjectType.SENSOR));
        item2.addActionListener(event -> customizeThresholds());
        menu.add(item2);

        menu.addSeparator();
        
        // projection 
        PolygonStates.Projection current = GeoUtils.getPolygonProjection(mapPanel.getCamera());
        JMenu submenu = new JMenu(i18n.getString("web.gis.plot.states"));
        // The current projection is marked with a small flag icon. Each item's lambda captures its
        // own loop value, so choosing an item applies that projection.
        for (PolygonStates.Projection p : PolygonStates.Projection.values()) {
            item2 = new JMenuItem(i18n.denum(p));
            item2.setIcon(current.equals(p) ? images.getIcon("/fonts/fa-flag.16.90.90.90", 8, Color.BLUE) : null);
            item2.addActionListener(event -> setPolygonStateProjection(p));
            submenu.add(item2);
        }
        menu.add(submenu);
        
        // Centers the menu under the button. For example, a 28-pixel button and a 120-pixel menu
        // give (28 − 120) / 2 = −46; with the button at y 0 the menu's top is 0 + 28 − 4 = 24,
        // overlapping the button by 4 pixels.
        int shift = (customizeButton.getWidth() - menu.getPreferredSize().width) / 2;
        menu.show(customizeButton, shift, customizeButton.getLocation().y + customizeButton.getHeight() - 4);
    }

    private void layout1ToggleButtonActionPerformed(ActionEvent e) {
        log.info("activate layout 1");
        // The tree panel is placed left of the map, with one proportion value giving the tree 0.2
        // of the width.
        splitPane.removeAll();
        splitPane.addPane(treePanel);
        splitPane.addPane(mapContainer);
        splitPane.setProportions(new double[] {0.2});
    }

    private void layout2ToggleButtonActionPerformed(ActionEvent e) {
        log.info("activate layout 2");
        // The map alone fills the split pane, so no proportions are needed.
        splitPane.removeAll();
        splitPane.addPane(mapContainer);
        splitPane.setProportions(new double[0]);
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        toolbarPanel = new JPanel();
        // The toolbar spec yields 16 columns: six component-and-gap pairs (1–12), a default column
        // 13, glue 14, and two 28px columns 15 and 16. The buttons below take the odd columns 1–13
        // and the layout toggles take 15 and 16.
        lockButton = new JToggleButton();
        saveButton = new JButton();
        undoButton = new JButton();
        showAllButton = new JButton();
        clearAllButton = new JButton();
        mylocationButton = new JButton();
        customizeButton = new JButton();
        layout1ToggleButton = new JToggleButton();
        layout2ToggleButton = new JToggleButton();
        // The outer layout puts the toolbar at column 2, row 2 and the split pane at column 2, row
        // 4, the row that grows.
        splitPane = new JideSplitPane();
        mapContainer = new JPanel();
        treePanel = new JPanel();
        scrollPane1 = new JScrollPane();
        // A placeholder tree that replaceTree replaces with a GisTree right after construction.
        tree = new CheckBoxTree();

        //======== this ========
        setLayout(new FormLayout(
            "5dlu, default:grow, 5dlu",
            "5dlu, default, $rgap, fill:default:grow, 5dlu"));

        CellConstraints cc = new CellConstraints();

        //======== toolbarPanel ========
        {
            toolbarPanel.setLayout(new FormLayout(
                "6*(default, $lcgap), default, $glue, 2*(28px)",
                "fill:28px"));

            //---- lockButton ----
            lockButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    lockButtonActionPerformed(e);
                }
            });
            toolbarPanel.add(lockButton, cc.xy(1, 1));

            //---- saveButton ----
            saveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    saveButtonActionPerformed(e);
                }
            });
            toolbarPanel.add(saveButton, cc.xy(3, 1));

            //---- undoButton ----
            undoButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    undoButtonActionPerformed(e);
                }
            });
            toolbarPanel.add(undoButton, cc.xy(5, 1));

            //---- showAllButton ----
            showAllButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showAllButtonActionPerformed(e);
                }
            });
            toolbarPanel.add(showAllButton, cc.xy(7, 1));

            //---- clearAllButton ----
            clearAllButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    clearAllButtonActionPerformed(e);
                }
            });
            toolbarPanel.add(clearAllButton, cc.xy(9, 1));

            //---- mylocationButton ----
            mylocationButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    mylocationButtonActionPerformed(e);
                }
            });
            toolbarPanel.add(mylocationButton, cc.xy(11, 1));

            //---- customizeButton ----
            customizeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    customizeButtonActionPerformed(e);
                }
            });
            toolbarPanel.add(customizeButton, cc.xy(13, 1));

            //---- layout1ToggleButton ----
            layout1ToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/layout13.png")));
            layout1ToggleButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    layout1ToggleButtonActionPerformed(e);
                }
            });
            toolbarPanel.add(layout1ToggleButton, cc.xy(15, 1));

            //---- layout2ToggleButton ----
            layout2ToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/layout14.png")));
            layout2ToggleButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    layout2ToggleButtonActionPerformed(e);
                }
            });
            toolbarPanel.add(layout2ToggleButton, cc.xy(16, 1));
        }
        add(toolbarPanel, cc.xy(2, 2));
        add(splitPane, cc.xy(2, 4));

        //======== mapContainer ========
        {
            mapContainer.setLayout(new FormLayout(
                "default:grow",
                "fill:default:grow"));
        }

        //======== treePanel ========
        {
            treePanel.setLayout(new FormLayout(
                "default:grow",
                "fill:default:grow"));

            //======== scrollPane1 ========
            {

                //---- tree ----
                tree.setShowsRootHandles(true);
                tree.setRootVisible(false);
                tree.setDragEnabled(true);
                scrollPane1.setViewportView(tree);
            }
            treePanel.add(scrollPane1, cc.xy(1, 1));
        }

        //---- buttonGroup1 ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        // Grouping makes the two layout toggles mutually exclusive.
        buttonGroup1.add(layout1ToggleButton);
        buttonGroup1.add(layout2ToggleButton);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
        initComponentsI18n();
    }

    private void initComponentsI18n() {
        // Runs at construction and again on every CHANGE_LOCALE event. Only these buttons get
        // text; lock, customize and the layout toggles show icons alone.
        ResourceBundle bundle = i18n.getBundle();
        saveButton.setText(bundle.getString("ProglibView.saveButton.text"));
        undoButton.setText(bundle.getString("ProglibView.undoButton.text"));
        showAllButton.setText(bundle.getString("web.sysevents.all"));
        clearAllButton.setText(bundle.getString("web.common.hideAll"));
        mylocationButton.setText(bundle.getString("web.gis.mylocation"));
        mylocationButton.setToolTipText(bundle.getString("tooltip.IP2Location"));
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel toolbarPanel;
    private JToggleButton lockButton;
    private JButton saveButton;
    private JButton undoButton;
    private JButton showAllButton;
    private JButton clearAllButton;
    private JButton mylocationButton;
    private JButton customizeButton;
    private JToggleButton layout1ToggleButton;
    private JToggleButton layout2ToggleButton;
    private JideSplitPane splitPane;
    /**
     * Holds the map panel in its single growing cell; layout handlers move this container in and
     * out of the split pane.
     */
    private JPanel mapContainer;
    private JPanel treePanel;
    private JScrollPane scrollPane1;
    /**
     * Replaced by a GisTree in replaceTree, which is the instance all later tree code uses.
     */
    private CheckBoxTree tree;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
