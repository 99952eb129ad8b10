/*
 * A Swing tree model that lists the current target's sensor IDs, grouped either by sensor type or
 * by site, and setSensorTypesActive switches between the two. Both trees are plain lists: the root
 * is a list of SensorContainer nodes, and each container is a named list of sensor IDs. Every
 * TreeModel method first checks which root is active. prepare rebuilds both groupings from the
 * target's device image on activation, target change and preference change, then fires a structure
 * change. A change in the CountModel's "Counts" property fires one as well, and isSensorSelected
 * reads those same counts.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.AbstractTreeModel;
import com.evreto.dream.console.models.CountModel;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.ObjectSite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SensorsTreeModel extends AbstractTreeModel implements ConsoleModel {

    /**
     * A raw list with a display name that serves as the node label. Equality stays list equality,
     * so two sites with the same IDs, or two empty sites, are equal under indexOf, and the hash
     * changes whenever the contents change.
     */
    class SensorContainer extends ArrayList {
        String name;

        SensorContainer(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        @Override
        public int hashCode() {
            return name.hashCode() ^ super.hashCode();
        }
    }

    /**
     * The root node while grouping by type, recognized by identity rather than by type, because it
     * is not a SensorContainer.
     */
    private List<SensorContainer> sensorTypesRoot;

    /**
     * The image of the last prepared target, or null when there is none.
     */
    private DeviceImage deviceImage;

    private List<SensorContainer> sites;

    private CountModel<ID> countable;

    private boolean isSensorTypesActive;

    public SensorsTreeModel(CountModel<ID> countable) {
        super();

        // The sensor data in this model allows to make a selection
        this.countable = countable;

        sensorTypesRoot = Lists.newArrayList();
        sites = Lists.newArrayList();
        isSensorTypesActive = true;

        // monitor selections for model updates
        countable.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("Counts".equals(evt.getPropertyName())) {
                    // selection has changed, fire update
                    fireTreeRestructure();
                }
            }
        });
    }

    public boolean isSensorTypesActive() {
        return isSensorTypesActive;
    }

    public void setSensorTypesActive(boolean isSensorTypesActive) {
        this.isSensorTypesActive = isSensorTypesActive;
        fireTreeRestructure();
    }

    public boolean isSensorSelected(ID sensorId) {
        // An ID counts as selected when its count is above zero.
        return countable.getCount(sensorId) > 0;
    }

    @Override
    public void activate(boolean activate) {
        if (activate) {
            // Rebuilt on every activation, because target changes are not received while the model
            // is unsubscribed.
            prepare(Context.getCurrentTarget());
            AnnotationProcessor.process(this);
        } else {
            AnnotationProcessor.unprocess(this);
        }
    }

    @Override
    public int getObjectRow(ID oid) {
        return -1; // tree tables don't contain rows
    }

    /* (non-Javadoc)
     * @see com.evreto.dream.console.ConsoleModel#handleTargetSelection(java.lang.String, com.evreto.commons.types.ID)
     */
    @Override
    @EventTopicSubscriber(topic = "CHANGE_TARGET")
    public void handleTargetSelection(String topic, ID id) {
        // Uses the ID carried by the event rather than reading the target from Context.
        prepare(id);
    }

    @EventTopicSubscriber(topic = "PREFERENCES_CHANGED")
    public void handlePreferenceChanged(String type, Object data) {
        prepare(Context.getCurrentTarget());
    }

    @Override
    @EventTopicSubscriber(topic = "VIEW_UPDATE_DEVICE_STATES")
    public void handleStateUpdate(String topic, Object o) {
        // state updates are ignored
    }

    /* (non-Javadoc)
     * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
     */
    @Override
    public Object getChild(Object parent, int index) {
        if (isSensorTypesActive) {
            if (parent == sensorTypesRoot)
                return sensorTypesRoot.get(index);
            else if (parent instanceof SensorContainer)
                return ((SensorContainer) parent).get(index);
            else
                return null;
        } else {
            // In sites mode the instanceof check matches any list, SensorContainer included, but
            // the root is tested first by identity.
            if (parent == sites)
                return sites.get(index);
            else if (parent instanceof ArrayList)
                return ((ArrayList) parent).get(index);
            else
                return null;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
     */
    @Override
    public int getChildCount(Object parent) {
        if (isSensorTypesActive) {
            if (parent == sensorTypesRoot)
                return sensorTypesRoot.size();
            else if (parent instanceof SensorContainer)
                return ((SensorContainer) parent).size();
            else
                return 0;
        } else {
            if (parent == sites)
                return sites.size();
            else if (parent instanceof ArrayList)
                return ((ArrayList) parent).size();
            else
                return 0;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
     */
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (isSensorTypesActive) {
            if (parent == sensorTypesRoot)
                return sensorTypesRoot.indexOf(child);
            else if (parent instanceof SensorContainer)
                return ((SensorContainer) parent).indexOf(child);
            else
                return 0;
        } else {
            if (parent == sites)
                return indexOfIdentity(sites, child);
            else if (parent instanceof ArrayList)
                return ((ArrayList) parent).indexOf(child);
            else
                return 0;
        }
    }

    @Override
    public Object getRoot() {
        if (isSensorTypesActive)
            return sensorTypesRoot;
        else
            return sites;
    }

    @Override
    public boolean isLeaf(Object node) {
        // Only sensor ID nodes are leaves, so a site with no sensors still shows as a branch.
        if (isSensorTypesActive)
            return (node != sensorTypesRoot && !(node instanceof SensorContainer));
        else
            return (node != sites && !(node instanceof ArrayList));
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // no value editing
    }

    private void prepare(ID deviceID) {
        prepareSensorTypes(deviceID);
        prepareSensorSites(deviceID);
        // Both groupings are rebuilt before a single event, so switching modes later needs no
        // reload.
        fireTreeRestructure();
    }

    private void prepareSensorSites(ID deviceID) {
        sites.clear();

        // With no target the sites tree stays empty.
        if (deviceID == null)
            return;

        DeviceImage image = Context.getImage(deviceID);
        if (image == null)
            return;

        // One container is made per site, even when the site has no sensors.
        for (ObjectSite site : image.getIterable(ObjectSite.class)) {
            SensorContainer siteCont = new SensorContainer(site.getName());
            for (Sensor sensor : site.getObjects(Sensor.class)) {
                siteCont.add(sensor.getId());
            }
            sites.add(siteCont);
        }
    }

    private void prepareSensorTypes(ID deviceID) {
        sensorTypesRoot.clear();
        deviceImage = Context.getImage(deviceID);

        if (deviceImage == null)
            return;

        Set<Sensor> sensors = deviceImage.getObjects(Sensor.class);
        // Grouping goes through a HashMap, so the order of types in the tree follows the map's
        // iteration order and is not sorted.
        Map<SensorType, SensorContainer> sensorTypes = Maps.newHashMap();
        SensorType type;
        SensorContainer sensorsList;

        for (Sensor s : sensors) {
            type = s.getType();
            sensorsList = sensorTypes.get(type);

            if (sensorsList == null) {
                sensorsList = new SensorContainer(type.toString());
                sensorTypes.put(type, sensorsList);
            }
            sensorsList.add(s.getId());
        }

        Iterator<SensorContainer> it = sensorTypes.values().iterator();
        while (it.hasNext()) {
            sensorTypesRoot.add(it.next());
        }

    }

    /**
     * Compares by reference, unlike List.indexOf, and returns -1 when the node is not found.
     */
    private static int indexOfIdentity(List<?> list, Object child) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == child)
                return i;
        }
        return -1;
    }

    private void fireTreeRestructure() {
        // The event names only the active root, which tells listeners to reload the whole
        // displayed tree.
        if (isSensorTypesActive)
            fireTreeStructureChanged(new TreeModelEvent(this, new TreePath(sensorTypesRoot)));
        else
            fireTreeStructureChanged(new TreeModelEvent(this, new TreePath(sites)));
    }
}
