/*
 * Mutable bean describing one target for display. It holds mostly text fields stored exactly as
 * given, a few flags and numbers, a tag map and a list of bound users. Two setters do more than
 * assign: setLocation fills both coordinates at once, with a fixed fallback when no location is
 * given, and addUser formats the user's name before adding a Binding. No other setter changes its
 * input, and nothing here checks that fields agree with each other.
 */
package com.evreto.server.web.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.CfgConstants;
import com.evreto.server.core.User;
import com.evreto.server.core.data.ObjectLocation;

import java.util.Collection;
import java.util.Map;

public class TargetEntry {

    private String id;
    private String impersonator;
    private String icon;
    /**
     * Defaults to the empty string, unlike the other text fields, which stay null until set.
     */
    private String affiliate = "";
    private String project;
    private String projectId;
    private String status;
    private String serial;
    private String type;
    private String version;
    private String bootloader;
    private String name;
    private String inflow;
    private String outflow;
    private String connection;
    /**
     * Times, durations and states are kept as ready-made strings; nothing here parses or formats
     * them.
     */
    private String connectionTime;
    private String disconnectionTime;
    private String uptime;
    private String downtime;
    private String stateAC;
    private String stateBattery;
    private String stateIrrigation;
    private String stateFlushing;
    private String stateHardware;
    private String stateComm;
    private String timeZone;
    private String configuration;
    private String creationTime;
    private String netIds;

    /**
     * Filled only through addUser. getUsers returns this same collection, so callers see later
     * additions and can change it.
     */
    private Collection<Binding> users = Lists.newArrayList();
    
    /**
     * setTags swaps in the caller's map itself, and getTags returns whichever map is current.
     */
    private Map<String, String> tags = Maps.newHashMap();
    
    /**
     * The flags default to false and qosRating to 0 until set.
     */
    private boolean online;
    private boolean editable;
    private boolean actionable;
    private boolean root;

    private int qosRating;
    /**
     * The coordinates have no setters of their own and read 0.0 until setLocation runs.
     */
    private double longitude;
    private double latitude;

    /**
     * Both coordinates come from entry 0 of the location. A null location puts the target at the
     * CfgConstants home point instead, so the two values are always set together.
     */
    public void setLocation(ObjectLocation location) {
        longitude = location != null ? location.getLongitude(0) : CfgConstants.HOME_LONGITUDE;
        latitude = location != null ? location.getLatitude(0) : CfgConstants.HOME_LATITUDE;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInflow() {
        return inflow;
    }

    public void setInflow(String inflow) {
        this.inflow = inflow;
    }

    public String getOutflow() {
        return outflow;
    }

    public void setOutflow(String outflow) {
        this.outflow = outflow;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is free text here, separate from the online flag; setting one does not change the
     * other.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBootloader() {
        return bootloader;
    }

    public void setBootloader(String bootloader) {
        this.bootloader = bootloader;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getConnectionTime() {
        return connectionTime;
    }

    public void setConnectionTime(String connectionTime) {
        this.connectionTime = connectionTime;
    }

    public String getDisconnectionTime() {
        return disconnectionTime;
    }

    public void setDisconnectionTime(String disconnectionTime) {
        this.disconnectionTime = disconnectionTime;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public String getStateAC() {
        return stateAC;
    }

    public void setStateAC(String stateAC) {
        this.stateAC = stateAC;
    }

    public String getStateBattery() {
        return stateBattery;
    }

    public void setStateBattery(String stateBattery) {
        this.stateBattery = stateBattery;
    }

    public String getStateIrrigation() {
        return stateIrrigation;
    }

    public void setStateIrrigation(String stateIrrigation) {
        this.stateIrrigation = stateIrrigation;
    }

    public String getStateFlushing() {
        return stateFlushing;
    }

    public void setStateFlushing(String stateFlushing) {
        this.stateFlushing = stateFlushing;
    }

    public String getStateHardware() {
        return stateHardware;
    }

    public void setStateHardware(String stateHardware) {
        this.stateHardware = stateHardware;
    }

    public String getStateComm() {
        return stateComm;
    }

    public void setStateComm(String stateComm) {
        this.stateComm = stateComm;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAffiliate() {
        return affiliate;
    }

    public void setAffiliate(String affiliate) {
        this.affiliate = affiliate;
    }

    public Collection<Binding> getUsers() {
        return users;
    }

    /**
     * A null user is ignored. A non-null user must have a non-null role, and for proxy roles a
     * non-null name, since both are dereferenced. A proxy user gets " (proxy)" appended unless the
     * name already contains "prox" in any letter case, so "gateway" becomes "gateway (proxy)"
     * while "ProxyOne" stays as it is. There is no duplicate check, so adding the same user twice
     * lists that user twice.
     */
    public void addUser(User user, boolean bound) {
        if (user != null) {
            String name = user.getUsername();
            if (user.getRole().isProxy() && !name.toLowerCase().contains("prox")) {
                name = String.format("%s (proxy)", name);
            }
            // The entry keeps the formatted name, the user's id and the caller's bound flag.
            users.add(new Binding(name, user.getId(), bound));
        }
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getDowntime() {
        return this.downtime;
    }

    public void setDowntime(String downtime) {
        this.downtime = downtime;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public int getQosRating() {
        return qosRating;
    }

    /**
     * Any int is accepted; no range is enforced here.
     */
    public void setQosRating(int qosRating) {
        this.qosRating = qosRating;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public boolean isActionable() {
        return actionable;
    }

    public void setActionable(boolean actionable) {
        this.actionable = actionable;
    }

    public String getImpersonator() {
        return this.impersonator;
    }

    public void setImpersonator(String aid) {
        this.impersonator = aid;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }


    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getNetIds() {
        return netIds;
    }

    /**
     * Held as a single string exactly as passed.
     */
    public void setNetIds(String netIds) {
        this.netIds = netIds;
    }
}
