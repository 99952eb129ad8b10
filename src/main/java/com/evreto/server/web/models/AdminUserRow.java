/*
 * Mutable bean holding one user's display values for an admin list: strings, flags and counts,
 * each set by a caller and read back through getters. The tags also feed a derived search string,
 * so setting the tags overwrites any search text set earlier.
 */
package com.evreto.server.web.models;

import com.google.common.collect.Maps;

import java.util.Map;

public class AdminUserRow {

    private String id;
    private String status;
    private String userName;
    private String affiliate;
    private String role;
    private String access;
    /**
     * Starts as the empty string, so a row without tags still has non-null search text.
     */
    private String tagSearch = "";
    private String pushMode;
    private boolean contactUser;
    private boolean overloaded;
    private boolean root;
    /**
     * The size fields are plain counts supplied by the caller and stay 0 unless set.
     */
    private int targetsSize;
    private int projectsSize;
    private int tokensSize;
    private int subscribedEventsSize;
    private int subscribedTargetsSize;

    /**
     * Starts empty; setTags replaces it with the caller's map instead of copying entries, and
     * getTags returns that same map.
     */
    private Map<String, String> tags = Maps.newHashMap();

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAffiliate() {
        return affiliate;
    }

    public void setAffiliate(String affiliate) {
        this.affiliate = affiliate;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    /**
     * Takes a boolean but stores text: true gives "online" and false gives "offline". Until this
     * is called the status stays null.
     */
    public void setStatus(boolean online) {
        status = online ? "online" : "offline";
    }

    public String getStatus() {
        return status;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    /**
     * The map must be non-null because isEmpty is called on it. The search text comes from the
     * map's toString, so a map with key zone and value north gives "{zone=north}", and an empty
     * map gives "".
     */
    public void setTags(Map<String, String> tags) {
        this.tags = tags;
        this.tagSearch = tags.isEmpty() ? "" : tags.toString();
    }

    public String getTagSearch() {
        return tagSearch;
    }

    /**
     * Overrides the derived text; a later setTags call replaces it again.
     */
    public void setTagSearch(String tagSearch) {
        this.tagSearch = tagSearch;
    }

    public boolean isContactUser() {
        return contactUser;
    }

    public void setContactUser(boolean contactUser) {
        this.contactUser = contactUser;
    }

    public boolean isOverloaded() {
        return overloaded;
    }

    public void setOverloaded(boolean overloaded) {
        this.overloaded = overloaded;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public int getTargetsSize() {
        return targetsSize;
    }

    public void setTargetsSize(int targetsSize) {
        this.targetsSize = targetsSize;
    }

    public int getProjectsSize() {
        return projectsSize;
    }

    public void setProjectsSize(int projectsSize) {
        this.projectsSize = projectsSize;
    }

    public String getPushMode() {
        return pushMode;
    }

    public void setPushMode(String pushMode) {
        this.pushMode = pushMode;
    }

    public int getTokensSize() {
        return tokensSize;
    }

    public void setTokensSize(int tokensSize) {
        this.tokensSize = tokensSize;
    }

    public int getSubscribedEventsSize() {
        return subscribedEventsSize;
    }

    public void setSubscribedEventsSize(int subscribedEventsSize) {
        this.subscribedEventsSize = subscribedEventsSize;
    }

    public int getSubscribedTargetsSize() {
        return subscribedTargetsSize;
    }

    public void setSubscribedTargetsSize(int subscribedTargetsSize) {
        this.subscribedTargetsSize = subscribedTargetsSize;
    }
}
