/*
 * Holds the Piccolo scenegraph of one map together with the map bundle it came from, and keeps the
 * dream, site, polygon and irrigation grid nodes in step with live object state. A constructor
 * loads or builds the camera and then calls init, which subscribes to event bus topics, fills the
 * node cache, starts a two-second Swing timer and puts a MapUndoManager on the scenegraph root.
 * Event handlers either refresh at once or queue object IDs that handleTimerUpdate drains on each
 * tick. addObjects and removeAll change the nodes layer and record undo edits, and MapUndoManager
 * counts those edits to decide whether the map is dirty. close must run when the map is dropped:
 * it stops the timer, unsubscribes, deactivates nodes and releases the bundle.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.CountModel;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.StateUpdateEvent;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class MapModel implements ConsoleModel {

    /**
     * Fired with null old and new values; PropertyChangeSupport still delivers such events,
     * because it only suppresses them when both values are equal and non-null.
     */
    public static final String PROPERTY_MODEL_UPDATE = "ModelUpdate";
    /**
     * Period of updateTimer in milliseconds.
     */
    public static final int MODEL_REFRESH_RATE = 2000; // 2 seconds

    private Logger log = Logger.getLogger(getClass());

    /**
     * Set to true by init for maps loaded through the file constructor and to false for maps built
     * by the topographic constructor; setLocked changes it afterwards.
     */
    private boolean locked;
    private boolean tooltipVisible;
    private PCamera camera;
    private CountModel<ID> countable;
    /**
     * Number of dream IDs last handed to countable; updateCounts recounts only when the current
     * number differs from this.
     */
    private int nodeLayerNodesCount;
    /**
     * True only while addObjects adds its batch, so the children listener's updateCounts calls
     * return early instead of recounting once per child.
     */
    private boolean bulkAdd = false;

    /**
     * Fetched lazily from the camera by getNodeLayer and then reused.
     */
    private PLayer nodeLayer;
    private NodesCache nodeCache;

    private MapBundle bundle;
    private PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Kept in a field so rebuildNodesLayer can detach and reattach the same instance.
     */
    private PropertyChangeListener childListener;
    /**
     * Set only in handleImageReload, when nodes are removed outside the undo history; isDirty()
     * reports true once it is set.
     */
    private boolean isDirty;

    private Timer updateTimer;
    /**
     * IDs from state update events waiting for the next timer tick; being a set, repeated events
     * for one object count once.
     */
    private Set<ID> ids2Refresh = Sets.newHashSet();

    /**
     * Deserializes the scenegraph when the bundle's map file exists and otherwise builds a default
     * one, but both paths go through init(false), so the map starts locked and refreshed.
     */
    public MapModel(MapBundle bundle, PCamera scenegraph) throws FileNotFoundException {
        this.bundle = bundle;

        File file = bundle.getMapFile();
        if (file.exists()) {
            camera = MapSerializer.deserialize(bundle, scenegraph);
        } else {
            camera = MapUtils.buildDefaultScenegraph();
        }
        init(false);
    }

    /**
     * Builds a fresh topographic or default scenegraph; init(true) leaves it unlocked and skips
     * the initial refresh.
     */
    public MapModel(MapBundle bundle, boolean topographicMap) {
        this.bundle = bundle;
        camera = topographicMap ? MapUtils.buildTopographicScenegraph() : MapUtils.buildDefaultScenegraph();
        init(true);
    }

    /**
     * The order matters: NodesCache reads the nodes layer in its constructor, and refresh looks up
     * nodes through nodeCache, so the cache has to exist before the refresh runs.
     */
    private void init(boolean isNew) {
        locked = !isNew; // lock existing maps
        tooltipVisible = true;

        // Registers the @EventTopicSubscriber and @EventTopicPatternSubscriber methods below with
        // the event bus; activate(false) unregisters them and activate(true) registers them again.
        AnnotationProcessor.process(this);

        nodeCache = new NodesCache();

        if (!isNew) {
            // An existing map may contain an irrigation grid, which is told to finish loading
            // before node states are refreshed.
            IrrigationGridNode grid = MapUtils.findIrrigationGrid(camera);
            if (grid != null) {
                grid.completeLoad();
            }
            refresh();
        }

        // Baseline for updateCounts, taken before the children listener is attached.
        nodeLayerNodesCount = getDreamList().size();

        // Any change to the nodes layer's children can add, remove or replace dream nodes, so the
        // whole cache is dropped; NodesCache.get refills it on demand.
        childListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                nodeCache.clear();
                updateCounts();
            }
        };

        getNodeLayer().addPropertyChangeListener(PNode.PROPERTY_CHILDREN, childListener);

        // The undo, redo, save and dirty methods fetch this manager through
        // MapUtils.getUndoManager(camera), and setSaved and isDirty cast it to MapUndoManager.
        camera.getRoot().addAttribute("undoManager", new MapUndoManager());

        // The Swing timer fires on the event dispatch thread every MODEL_REFRESH_RATE ms, so
        // queued IDs are handled at most once per two seconds.
        updateTimer = new Timer(MODEL_REFRESH_RATE, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleTimerUpdate();
            }
        });
        updateTimer.start();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public MapBundle getBundle() {
        return bundle;
    }

    /**
     * Removes and re-adds every child in the same order with the children listener detached, so
     * the cache is not cleared and no recount happens.
     */
    public void rebuildNodesLayer() {
        PLayer nodesLayer = getNodeLayer();
        List<PNode> copy = new ArrayList<>();
        // The children are copied first, because getChildrenReference returns the live list that
        // removeAllChildren empties.
        copy.addAll(nodesLayer.getChildrenReference());
        getNodeLayer().removePropertyChangeListener(PNode.PROPERTY_CHILDREN, childListener);

        nodesLayer.removeAllChildren();
        nodesLayer.addChildren(copy);
        getNodeLayer().addPropertyChangeListener(PNode.PROPERTY_CHILDREN, childListener);
    }

    /**
     * Closes model resources, prepares it for garbage collection
     *
     * @throws IOException
     */
    public void close() throws IOException {

        // Teardown order: stop updates, deactivate nodes, empty the scenegraph and cache, then
        // close the bundle.
        log.debug("closing model resources");

        // Unsubscribes from the event bus, drops scheduled Piccolo activities and stops the timer,
        // so no handler runs against the half-torn-down graph.
        activate(false); // cancel all scheduled update activities         

        IrrigationGridNode grid = MapUtils.findIrrigationGrid(camera);
        if (grid != null) {
            grid.deactivate();
        }

        PNode nodeLayer = getNodeLayer();
        // iterate objects in layers searching for images & dream nodes        
        ListIterator<?> it = nodeLayer.getChildrenIterator();
        while (it.hasNext()) {

            // Images are flushed, and dream nodes are deactivated both as direct children and as
            // direct children of site nodes; deeper descendants are not visited.
            PNode node = (PNode) it.next();

            if (node instanceof PImage) {
                log.debug("flush PImage");
                MapUtils.flushImageNode((PImage) node);
            } else if (node instanceof DreamNode) {
                ((DreamNode) node).deactivate();
            } else if (node instanceof SiteNode) {
                ListIterator<?> siteIt = node.getChildrenIterator();
                while (siteIt.hasNext()) {
                    PNode siteChild = (PNode) siteIt.next();
                    if (siteChild instanceof DreamNode) {
                        ((DreamNode) siteChild).deactivate();
                    }
                }
            }
        }

        // remove objects
        nodeLayer.removeAllChildren();
        // Clearing the camera's children after the nodes layer detaches the remaining layers as
        // well.
        camera.removeAllChildren();
        nodeCache.clear();

        bundle.close();

        log.debug("model is closed");

        MapConfig config = MapUtils.getMapConfig(camera);
        config.removeAllListeners();
    }

    /**
     * Each removed child is recorded with the nodes layer as its parent so UndoableDelete can put
     * it back; an already empty layer records no edit.
     */
    public void removeAll() {
        log.info("remove all objects");
        Map<PNode, PNode> nodeMap = Maps.newHashMap();
        PNode nodeLayer = getNodeLayer();
        ListIterator<?> it = nodeLayer.getChildrenIterator();

        while (it.hasNext()) {
            PNode node = (PNode) it.next();
            nodeMap.put(node, nodeLayer);
        }

        // This removal fires the children listener, which clears the cache and updates the counts.
        getNodeLayer().removeAllChildren();

        if (!nodeMap.isEmpty()) {
            // add this operation into undo manager
            UndoManager undoManager = MapUtils.getUndoManager(camera);
            undoManager.addEdit(new UndoableDelete(nodeMap));
        }
    }

    /**
     * Label visibility and animation live in the MapConfig on the camera, while tooltip visibility
     * and the lock flag live only in this model.
     */
    public boolean isLabelsVisible() {
        MapConfig config = MapUtils.getMapConfig(camera);
        return config.isLabelVisible();
    }

    public void setLabelsVisible(boolean labelsVisible) {
        log.info("enable labels: " + labelsVisible);
        MapConfig config = MapUtils.getMapConfig(camera);
        config.setLabelVisible(labelsVisible);
    }

    public boolean isTooltipVisible() {
        return tooltipVisible;
    }

    public void setTooltipVisible(boolean tooltipVisible) {
        log.info("enable tooltips: " + tooltipVisible);
        this.tooltipVisible = tooltipVisible;
    }

    public boolean isAnimationEnabled() {
        MapConfig config = MapUtils.getMapConfig(camera);
        return config.isAnimationEnabled();
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        log.info("enable animation: " + animationEnabled);
        MapConfig config = MapUtils.getMapConfig(camera);
        config.setAnimationEnabled(animationEnabled);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        log.info("lock map: " + locked);
        this.locked = locked;
    }

    public String getName() {
        return bundle.getArtifact().getName();
    }

    public boolean isGridVisible() {
        return MapUtils.isGridVisible(camera);
    }

    public void setGridVisible(boolean isGridVisible) {
        log.info("enable grid: " + isGridVisible);
        MapUtils.setGridVisible(camera, isGridVisible);
    }

    /**
     * Reports true as soon as the background layer has at least one child.
     */
    public boolean isBackgroundVisible() {
        return camera.getLayer(MapConsts.MAP_LAYER_BACKGROUND).getChildrenCount() > 0;
    }

    public PCamera getScenegraph() {
        return camera;
    }

    /**
     * Takes a copy of the scenegraph
     */
    public PCamera getScenegraphCopy() {
        return MapUtils.copyScenegraph(camera);
    }

    /**
     * Serializes the camera's current view bounds as JSON with Gson; setCameraBounds reads the
     * same format back.
     */
    public String getCameraBounds() {
        Gson gson = new Gson();
        String bounds = gson.toJson(camera.getViewBounds());
        return bounds;
    }

    public void setCameraBounds(String data) {
        // A null or empty string leaves the view unchanged.
        if (StringUtils.isEmpty(data)) {
            return;
        }

        Gson gson = new Gson();
        PBounds bounds = gson.fromJson(data, PBounds.class);
        camera.setViewBounds(bounds);
    }

    public PLayer getNodeLayer() {
        if (nodeLayer == null) {
            nodeLayer = camera.getLayer(MapConsts.MAP_LAYER_NODES);
        }
        return nodeLayer;
    }

    /**
     * Walks the whole subtree of the nodes layer and keeps only dream, site, layer and irrigation
     * grid nodes, in traversal order.
     */
    public List<Object> getAllParentNodes() {
        ArrayList<Object> list = Lists.newArrayList();

        for (Object node : getNodeLayer().getAllNodes()) {
            if (node instanceof DreamNode || node instanceof SiteNode || node instanceof PLayer
                    || node instanceof IrrigationGridNode) {
                list.add(node);
            }
        }

        return list;
    }

    /**
     * pt is in camera-local coordinates. Items whose ID is already on the map are skipped and
     * added to duplicatesList in display form. Items whose ID does not parse skip the duplicate
     * check.
     */
    public void addObjects(List<MapTransferable.MapTransferableItem> items, List<String> duplicatesList, Point pt) {
        List<List<PNode>> lines = Lists.newArrayList();
        List<PNode> nodes = Lists.newArrayList();
        List<ID> createdItems = Lists.newArrayList();
        List<PNode> combinedNodes = Lists.newArrayList();

        for (MapTransferable.MapTransferableItem item : items) {

            ID itemId = IDUtils.fromString(item.getDreamId());
            if (itemId != null && objectExists(item.getDreamId())) {
                duplicatesList.add(Helper.id2dispay(itemId, true));
                continue;
            }

            List<PNode> createdNodes = createObject(item.getDreamId(), item.getStyle(), item.getData(), pt);
            if (createdNodes != null) {
                ID id = IDUtils.fromString(item.getDreamId());
                // Nodes created for a LINE item are kept together as one group, so MapLayout can
                // place that line's nodes as a unit, while all other nodes are laid out
                // individually.
                if (id != null && id.isTypeOf(ObjectType.LINE)) {
                    // handle expanded line:
                    lines.add(Lists.newArrayList(createdNodes));
                } else {
                    nodes.addAll(createdNodes);
                }
                combinedNodes.addAll(createdNodes);
            }
        }

        bulkAdd = true; // we're going to add alot of nodes - suppress updates!

        // position nodes
        Point2D localToView = camera.localToView(new Point2D.Double(pt.getX(), pt.getY()));
        MapLayout.defaultLayout(lines, nodes, localToView, camera.getViewBounds().getCenter2D());

        // addChildren fires the children listener, which clears the cache; with bulkAdd set,
        // updateCounts returns early, so one recount happens after the flag is reset.
        getNodeLayer().addChildren(combinedNodes);

        bulkAdd = false;

        updateCounts();

        // handle nodes
        for (PNode node : combinedNodes) {
            // Collects dream IDs from the whole subtree of each created node, so children of
            // composite nodes are refreshed too.
            createdItems.addAll(MapUtils.findAllDreamNodes(node));
        }

        // Puts the new dream nodes back into the cache that the children listener just cleared,
        // before refresh looks them up.
        nodeCache.add(combinedNodes);

        refresh(createdItems);

        if (!nodes.isEmpty()) {
            // add this operation into undo manager
            UndoManager undoManager = MapUtils.getUndoManager(camera);
            undoManager.addEdit(new UndoableAdd(nodes, getNodeLayer()));
        }
    }

    /**
     * Builds the property map that NodeFactory turns into nodes. Returns null when the user
     * cancels, when a check fails, or when an existing irrigation grid is extended in place.
     */
    private List<PNode> createObject(String dreamId, String style, Object data, Point pt) {
        log.info("create object, style:" + style + " id:" + dreamId);

        Map<String, Object> props = Maps.newHashMap();
        props.put("dreamId", dreamId);
        props.put("nodeStyle", style);
        props.put("config", MapUtils.getMapConfig(camera));
        props.put("bundle", bundle);
        props.put("camera", camera);

        Localizer i18n = Context.getLocalizer();

        if ("image".equals(style)) {
            File imageFile = Dialogs.chooseFileForInput(i18n.getString("msg.input.IMAGE_FILES"),
                    Arrays.asList(new String[]{"png", "jpg", "jpeg", "gif"}));
            if (imageFile == null) {
                return null;
            }

            // The preference is in megabytes and defaults to 15, so the byte limit is 15 * 1024 *
            // 1024 = 15,728,640.
            int maxSize = ClientPrefs.getInteger(ClientPrefs.MAP_MAX_IMAGE_SIZE_MB, 15);
            if (imageFile.length() > maxSize * 1024 * 1024) {
                OptionPane.showMessageDialog(Context.getMainWindow(),
                        i18n.getString("MapModel.imageSize.error.message"),
                        i18n.getString("msg.common.FAILURE"), JOptionPane.ERROR_MESSAGE);
                return null;
            }

            if (!MapUtils.isImageFile(imageFile)) {
                OptionPane.showMessageDialog(Context.getMainWindow(),
                        i18n.getString("MapModel.imageFile.error.message"),
                        i18n.getString("msg.common.FAILURE"), JOptionPane.ERROR_MESSAGE);
                return null;
            }

            String copiedName;
            try {
                // The image is copied into the bundle, and only the file-name part of the returned
                // name is stored on the node.
                copiedName = bundle.addResource(imageFile);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                ExceptionRenderer.display(e);
                return null;
            }

            log.info(String.format("Copied image '%s' into map bundle as '%s'", imageFile.getName(), copiedName));

            props.put("imageUrl", FilenameUtils.getName(copiedName));

        } else if ("note".equals(style)) {
            // A cancelled dialog returns null and creates nothing; an empty string still creates a
            // note.
            String value = OptionPane.showInputDialog(null, Context.getLocalizer().getString("msg.input.TEXT"));
            if (value == null) {
                return null;
            }
            props.put("text", value);
        } else if ("irrGrid".equals(style)) {
            // With an existing grid, a basic edge is added at the drop point and recorded as one
            // undoable grid edit with before and after mementos. With no grid, the code falls
            // through and NodeFactory builds a node of style irrGrid.
            IrrigationGridNode irrGrid = MapUtils.findIrrigationGrid(camera);
            if (irrGrid != null) {
                IrrigationGridMemento before = irrGrid.createMemento();
                // convert from local camera position to view position:
                Point2D localToView = camera.localToView(new Point2D.Double(pt.getX(), pt.getY()));
                irrGrid.createBasicEdge(localToView);
                irrGrid.moveToFront();
                UndoManager undoManager = MapUtils.getUndoManager(camera);
                undoManager.addEdit(new UndoableGridEdit(irrGrid, before, irrGrid.createMemento()));
                return null;
            }
        } else if ("worldMap".equals(style)) {

            File imageFile = null;
            // A File passed as data is used as is; otherwise a geographic background image is
            // generated, and a null result aborts.
            if (data != null && data instanceof File) {
                imageFile = (File) data;
            } else {
                imageFile = MapUtils.createGeoBackgroud();
            }

            if (imageFile == null) {
                return null;
            }

            String copiedName;
            try {
                copiedName = bundle.addResource(imageFile);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                ExceptionRenderer.display(e);
                return null;
            }

            log.info(String.format("Copied image '%s' into map bundle as '%s'", imageFile.getName(), copiedName));

            props.put("imageUrl", FilenameUtils.getName(copiedName));
            // The world map becomes an ordinary image node once its file is in the bundle.
            props.put("nodeStyle", "image");

            List<PNode> nodes = NodeFactory.createNodes(props);

            // Inverse of the view scale: at a view scale of 0.5 the node gets scale 2, so it is
            // drawn at its natural size at the current zoom.
            nodes.get(0).setScale(1 / camera.getViewScale()); // undo the current view scale
            nodes.get(0).setPickable(false); // Make it so the background image never gets selected
            nodes.get(0).moveToBack(); // push the node to the back

            return nodes;
        }

        List<PNode> nodes = NodeFactory.createNodes(props);
        return nodes;
    }

    /**
     * Parses the ID and checks it against the dream IDs found under the nodes layer, searching the
     * scenegraph on each call.
     */
    public boolean objectExists(String dreamId) {
        return getDreamList().contains(IDUtils.fromString(dreamId));
    }

    public List<ID> getDreamList() {
        return MapUtils.findAllDreamNodes(getNodeLayer());
    }

    public void setCountable(CountModel<ID> countable) {
        this.countable = countable;
    }

    /**
     * Only queues the object ID; handleTimerUpdate decides on the next tick whether a refresh is
     * needed, so a burst of events costs at most one refresh.
     */
    @Override
    @EventTopicPatternSubscriber(topicPattern = "MAP")
    public void handleStateUpdate(String topic, Object o) {
        StateUpdateEvent event = (StateUpdateEvent) o;
        log.debug("state update event: " + event);
        // add id to the set, handle it by timer
        ids2Refresh.add(event.getObjectID());
    }

    /**
     * Animation changes refresh every node and force the grid to update its state for all IDs.
     */
    @EventTopicSubscriber(topic = "MAP_ANIMATION_CHANGED")
    public void handleAnimationChange(String topic, Object o) {
        log.trace("animation update event");
        refresh();
        updateGridState(null, true);
    }

    @EventTopicSubscriber(topic = "PREFERENCES_CHANGED")
    public void handlePreferenceChange(String topic, Object object) {
        log.trace("PREFERENCES_CHANGED");
        refresh();
    }

    @EventTopicPatternSubscriber(topicPattern = "IMAGE_RELOADED")
    public void handleImageChange(String topic, ID id) {
        log.trace("image reloaded event");
        if (id != null) {
            handleImageReload(id);
        }
    }

    @EventTopicPatternSubscriber(topicPattern = "TARGET_CONNECTION")
    public void handleTargetConnection(String topic, ConnectivityEvent event) {
        if (event.isGained()) {
            handleImageReload(event.getDeviceID());
        }
    }

    @EventTopicSubscriber(topic = "MAP_SENSOR_CFG_CHANGED")
    public void handleSensorConfigurationChange(String topic, Object o) {
        for (ID id : getDreamList()) {
            DreamNodeModel model = NodeHelper.getDreamNodeModel(nodeCache.get(id));
            model.updateSensorConfiguration();
        }
    }

    public void refresh() {
        refresh(getDreamList());
    }

    /**
     * Updates the model of each listed node that is found and has one; then the grid and every
     * polygon are updated even when the list is empty.
     */
    public void refresh(List<ID> ids) {
        for (ID id : ids) {
            DreamNodeModel model = NodeHelper.getDreamNodeModel(nodeCache.get(id));
            if (model != null) {
                model.updateObjectState();
            }
        }
        updateGridState(ids, false);
        handlePolygonsState();
    }

    @Override
    public void activate(boolean activate) {
        log.debug("model activation:" + activate);
        if (activate) {
            AnnotationProcessor.process(this);
            // try to sync with objects
            refresh();
            if (!updateTimer.isRunning()) {
                updateTimer.start();
            }
        } else {
            AnnotationProcessor.unprocess(this);
            camera.getRoot().getActivityScheduler().removeAllActivities();
            updateTimer.stop(); // stop update timer
        }
    }

    @Override
    public int getObjectRow(ID oid) {
        // The map has no rows, so every lookup gets -1.
        return -1;
    }

    @Override
    public void handleTargetSelection(String topic, ID deviceID) {
        handleImageReload(deviceID);
    }

    /**
     * Listeners are notified only when an edit was actually undone; MapUndoManager's counter is
     * updated inside undo.
     */
    public void undo() {
        log.info("undo request");
        UndoManager undoManager = MapUtils.getUndoManager(camera);
        if (undoManager.canUndo()) {
            undoManager.undo();
            support.firePropertyChange(PROPERTY_MODEL_UPDATE, null, null);
        }
    }

    public void redo() {
        log.info("redo request");
        UndoManager undoManager = MapUtils.getUndoManager(camera);
        if (undoManager.canRedo()) {
            undoManager.redo();
            support.firePropertyChange(PROPERTY_MODEL_UPDATE, null, null);
        }
    }

    /**
     * Resets the undo manager's dirty tracking; the isDirty flag set by handleImageReload is not
     * touched here.
     */
    public void setSaved() {
        log.info("model marked as saved");
        MapUndoManager undoManager = (MapUndoManager) MapUtils.getUndoManager(camera);
        undoManager.save();
    }

    public boolean isDirty() {
        // Dirty either from nodes removed by handleImageReload or from undo history that differs
        // from the last save.
        if (isDirty) {
            return true;
        }

        MapUndoManager undoManager = (MapUndoManager) MapUtils.getUndoManager(camera);
        return undoManager.isDirty();
    }

    /**
     * A queued ID triggers a full refresh if it belongs to any polygon, or if its node is in the
     * cache, attached to a root and has a model. For example, with {A, B} queued, A not on the map
     * and B an attached dream node, one refresh runs. The queue is cleared in every case.
     */
    private void handleTimerUpdate() {
        // check if there is someone to update:
        boolean shouldRefresh = false;
        for (ID id : ids2Refresh) {
            if (associatedInPolygons(id)) {
                // object is linked to a polygon - so we must update!
                shouldRefresh = true;
                break;
            }
            PNode node = nodeCache.get(id);
            if (node == null || node.getRoot() == null) {
                continue; // node is not attached to the scene
            }
            DreamNodeModel model = NodeHelper.getDreamNodeModel(node);
            if (model != null) {
                shouldRefresh = true;
                break;
            }
        }
        ids2Refresh.clear();
        if (shouldRefresh) {
            refresh();
        }
    }

    /**
     * Recounts only when the number of dream IDs changed. For example, deleting one node and
     * adding another leaves the number the same, so countable is not reset.
     */
    private void updateCounts() {
        if (bulkAdd) {
            return; // this is a bulk operation - don't update constantly!
        }

        if (countable != null) {
            List<ID> ids = getDreamList();
            if (nodeLayerNodesCount != ids.size()) {
                nodeLayerNodesCount = ids.size();
                countable.reset();
                countable.count(ids);
            }
        }
    }

    /**
     * Looks at every dream node whose ID belongs to deviceID. Objects no longer known to Context
     * are removed from the map, and the rest are refreshed.
     */
    private void handleImageReload(ID deviceID) {
        // refresh nodes of this target
        List<ID> idsToRefresh = Lists.newArrayList();
        List<ID> idsToRemove = Lists.newArrayList(); // missing objects
        Iterator<?> i = getNodeLayer().getAllNodes(new MapUtils.DreamNodeFilter(), null).iterator();

        while (i.hasNext()) {
            PNode node = (PNode) i.next();
            // Assumes every node passing DreamNodeFilter carries a dreamId attribute that parses
            // to an ID.
            ID id = IDUtils.fromString(node.getAttribute("dreamId").toString());
            if (deviceID.equals(id.getDeviceID())) {
                DeviceObject object = Context.getObject(id);
                if (object == null) {
                    idsToRemove.add(id);
                } else {
                    idsToRefresh.add(id);
                }
            }
        }

        for (ID id : idsToRemove) {
            log.info(String.format("Object %s is no longer in the target %s", id.toString(), deviceID.toString()));
            // These removals do not go through the undo manager, so the isDirty flag below records
            // them instead.
            nodeCache.get(id).removeFromParent();
        }

        if (!idsToRemove.isEmpty()) {
            isDirty = true;
            support.firePropertyChange(PROPERTY_MODEL_UPDATE, null, null);
        }

        refresh(idsToRefresh);
    }

    /**
     * A null ids list is passed through to the grid as it is; handleAnimationChange uses that
     * together with forceUpdate.
     */
    private void updateGridState(List<ID> ids, boolean forceUpdate) {
        IrrigationGridNode grid = MapUtils.findIrrigationGrid(camera);
        if (grid != null) {
            grid.updateGridState(ids, forceUpdate);
        }
    }

    /**
     * Searches all polygons in the scenegraph on each call, once per queued ID on each timer tick.
     */
    private boolean associatedInPolygons(ID objectID) {
        List<PolygonNode> polygons = MapUtils.findPolygons(camera);
        for (PolygonNode polygon : polygons) {
            if (polygon.containsId(objectID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called after every refresh, so polygon state follows the states of its member objects.
     */
    private void handlePolygonsState() {
        List<PolygonNode> polygons = MapUtils.findPolygons(camera);
        for (PolygonNode polygon : polygons) {
            DreamNodeModel model = NodeHelper.getDreamNodeModel(polygon);
            if (model != null) {
                model.updateObjectState();
            }
        }
    }

    /**
     * Tracks how far the undo history is from the last save. Each added edit or redo adds one and
     * each undo subtracts one, so the model is dirty whenever the count is non-zero or the saved
     * state was discarded from the redo history by a new edit. For example,
     * save, add two edits (2), undo both (0), and the map reads as clean again.
     */
    public class MapUndoManager extends UndoManager {

        /**
         * Positive when edits were added or redone since the save, negative when edits were undone
         * past it.
         */
        private int saveMarker = 0;
        private boolean savedStateDiscarded = false;

        public void save() {
            saveMarker = 0;
            savedStateDiscarded = false;
        }

        public boolean isDirty() {
            return savedStateDiscarded || saveMarker != 0;
        }

        @Override
        public synchronized void undo() throws CannotUndoException {
            super.undo();
            saveMarker--; // make up for undo change
        }

        @Override
        public synchronized void redo() throws CannotRedoException {
            super.redo();
            saveMarker++; // make up for redo change
        }

        @Override
        public synchronized boolean addEdit(UndoableEdit anEdit) {
            if (saveMarker < 0) {
                savedStateDiscarded = true; // the saved state was in the discarded redo branch
            }
            // The count goes up even when super.addEdit rejects the edit, for example once the
            // manager has been ended.
            saveMarker++;
            boolean result = super.addEdit(anEdit);
            // Uses the outer model's PropertyChangeSupport, so every recorded edit, including
            // those made directly by MapUtils callers, notifies map listeners.
            support.firePropertyChange(PROPERTY_MODEL_UPDATE, null, null);
            return result;
        }
    }

    /**
     * Simple cache for nodes with DreamNode attribute
     */
    class NodesCache {

        // weak references to avoid memory leakage!
        private Map<ID, WeakReference<PNode>> cache = Maps.newHashMap();

        /**
         * Preloads every dream node already under the nodes layer, so it needs the camera set
         * first.
         */
        public NodesCache() {
            addAll(getNodeLayer());
        }

        /**
         * On a miss, or when the referenced node has been collected, it searches the nodes layer
         * and caches the result. A node that is not found returns null and is not cached.
         */
        public PNode get(ID id) {
            WeakReference<PNode> ref = cache.get(id);
            if (ref == null) {
                PNode node = MapUtils.findDreamNode(getNodeLayer(), id);
                if (node != null) {
                    cache.put(id, new WeakReference<>(node));
                }
                return node;
            }

            PNode node = ref.get();
            if (node == null) {
                node = MapUtils.findDreamNode(getNodeLayer(), id);
                if (node != null) {
                    cache.put(id, new WeakReference<>(node));
                }
            }

            return node;
        }

        /**
         * Caches each given node and every dream node below it.
         */
        public void add(List<PNode> nodes) {
            for (PNode node : nodes) {
                addAll(node);
            }
        }

        public void clear() {
            cache.clear();
        }

        private void addAll(PNode parent) {
            Iterator<?> i = parent.getAllNodes(new MapUtils.DreamNodeFilter(), null).iterator();
            while (i.hasNext()) {
                PNode node = (PNode) i.next();
                // The key is parsed from the node's dreamId attribute, and a later node with the
                // same ID replaces an earlier entry.
                cache.put(IDUtils.fromString(node.getAttribute("dreamId").toString()), new WeakReference<>(node));
            }
        }
    }
}
