/*
 * Stores named connection profiles (host, port, credentials, proxy flag and a sorted set of known
 * hosts) as numbered child nodes of the Java user preferences node for this package, and tracks
 * which one is current through the ClientPrefs key currentProfile. The no-argument constructor
 * loads the current profile, or on first use copies the settings from the ClientPrefs root node
 * into profile 0. list, makeNew and the int constructor read or create other numbered nodes.
 * Setters only change fields; save writes them back, makes the profile current and publishes it on
 * the CONNECTION_PROFILE topic, as setCurrent and remove also publish.
 */
package com.evreto.dream.console.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.utils.ClientPrefs;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import org.bushe.swing.event.EventBus;
import org.springframework.util.StringUtils;

public class ConnectProfile {

    /**
     * Number of this profile, also the name of its preferences child node.
     */
    private int id;
    /**
     * Child node that init reads from and save writes to.
     */
    private Preferences node;

    private String name = "";
    private String hostName = "";
    /**
     * Sorted, duplicate-free host names, filled by init and grown by setHostName.
     */
    private Set<String> hosts;
    private int portNumber = 80;

    private String userName = "";
    private String password = "";
    private boolean remember;
    private boolean useProxy;

    public ConnectProfile() {
        // A value of -1 means no profile has been chosen yet.
        id = ClientPrefs.getInteger("currentProfile", -1);
        if (id == -1) { // no profile yet, take the settings from the root node
            init(ClientPrefs.getNode());
            // The display name is picked from the root host name; a host matching none of these
            // keeps the name read by init, whose default is "Production".
            if (hostName.equals("prod.example"))
                name = "Production";
            else if (hostName.equals("dev.example") || hostName.contains("staging-host"))
                name = "Development";
            else if (hostName.equals("localhost"))
                name = "Local debugger";
            // The migrated settings become profile 0, and save also marks 0 as the current
            // profile.
            id = 0;
            node = Preferences.userNodeForPackage(ConnectProfile.class).node("0");
            save();
        } else {
            init(Preferences.userNodeForPackage(ConnectProfile.class).node(id + ""));
        }
    }

    /**
     * Loads profile id without changing which profile is current; a missing node is created by
     * Preferences.node, and every field then takes its default from init.
     */
    public ConnectProfile(int id) {
        this.id = id;
        init(Preferences.userNodeForPackage(ConnectProfile.class).node(id + ""));
    }

    @Override
    public String toString() {
        // For host localhost, port 8080, user ops and proxy on, this gives "localhost:8080 as
        // [ops] using proxy".
        return String.format("%s:%d as [%s]%s", hostName, portNumber, userName, useProxy ? " using proxy" : "");
    }

    /**
     * Each key falls back to a default when absent. Hosts come from the node's own "hosts" key,
     * else the ClientPrefs "hosts" property, else the built-in three-host list; Spring's tokenizer
     * trims tokens and drops empty ones, so "a, ,b" yields a and b.
     */
    private void init(Preferences node) {
        this.node = node;
        name = node.get("name", "Production");
        hostName = node.get("hostName", "prod.example");
        portNumber = node.getInt("portNumber", 80);
        userName = node.get("userName", "");
        password = node.get("password", "");
        remember = node.getBoolean("remember", false);
        useProxy = node.getBoolean("useProxy", false);

        hosts = Sets.newTreeSet();
        String commaDelimited = node.get("hosts", ClientPrefs.getProperty("hosts", "prod.example,dev.example,localhost"));
        String[] split = StringUtils.tokenizeToStringArray(commaDelimited, ",");
        for (String string : split) {
            hosts.add(string);
        }
    }

    /**
     * Builds one profile per numeric child node; any exception, such as a non-numeric child name,
     * stops the scan, and the profiles collected so far are returned.
     */
    public static List<ConnectProfile> list() {
        List<ConnectProfile> list = Lists.newArrayList();
        try {
            Preferences p = Preferences.userNodeForPackage(ConnectProfile.class);
            for (String id : p.childrenNames()) {
                list.add(new ConnectProfile(Integer.parseInt(id)));
            }
        } catch (Exception e) {
        }
        return list;
    }

    public static ConnectProfile makeNew(String name) {
        // Starting from the current profile means the new one inherits its host, port, credentials
        // and flags; only name, id and hosts are changed below.
        ConnectProfile cp = new ConnectProfile();
        cp.name = name;
        cp.id = 0;
        // The new id is one past the highest saved id, e.g. saved ids 0, 1 and 3 give 4; with none
        // saved it stays 0.
        for (ConnectProfile saved : list())
            cp.id = Math.max(cp.id, saved.id + 1);
        // Property hosts are merged into the inherited set, and the TreeSet drops duplicates.
        String commaDelimited = ClientPrefs.getProperty("hosts", "prod.example,dev.example,localhost");
        String[] split = StringUtils.tokenizeToStringArray(commaDelimited, ",");
        for (String string : split) {
            cp.hosts.add(string);
        }
        cp.node = Preferences.userNodeForPackage(ConnectProfile.class).node(cp.id + "");
        // Saving also makes the new profile the current one.
        cp.save();
        return cp;
    }

    public static ConnectProfile getCurrent() {
        return new ConnectProfile();
    }

    /**
     * Strings are trimmed before storing; hosts are joined into one comma-separated string that
     * init splits again.
     */
    public void save() {
        node.put("name", name.trim());
        node.put("hostName", hostName.trim());
        node.put("portNumber", Integer.toString(portNumber));
        node.put("userName", userName.trim());
        node.put("password", password.trim());
        node.putBoolean("remember", remember);
        node.putBoolean("useProxy", useProxy);
        node.put("hosts", StringUtils.collectionToCommaDelimitedString(hosts));

        ClientPrefs.putProperty("currentProfile", Integer.toString(id));
        EventBus.publish(Topics.CONNECTION_PROFILE.name(), this);
    }

    public void setCurrent() {
        ClientPrefs.putInteger("currentProfile", id);
        EventBus.publish(Topics.CONNECTION_PROFILE.name(), this);
    }

    public boolean isCurrent() {
        // Here an unset currentProfile is read as 0, whereas the no-argument constructor reads it
        // as -1.
        return id == ClientPrefs.getInteger("currentProfile", 0);
    }


    /**
     * Deletes this profile's node, resets the current profile to 0 and publishes null; a
     * preferences failure ends the method silently, skipping the steps after it.
     */
    public void remove() {
        try {
            node.removeNode();
            ClientPrefs.putInteger("currentProfile", 0);
            EventBus.publish(Topics.CONNECTION_PROFILE.name(), null);
        } catch (Exception e) {
        }
    }

    public String getHostName() {
        return hostName.trim();
    }

    public void setHostName(String hostName) {
        // Every host name set is also kept in hosts, so the host list grows with use.
        hosts.add(hostName.trim());
        this.hostName = hostName.trim();
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public String getUserName() {
        return userName.trim();
    }

    public void setUserName(String userName) {
        this.userName = userName.trim();
    }

    public String getPassword() {
        return password.trim();
    }

    public void setPassword(String password) {
        this.password = password.trim();
    }

    public boolean isRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public Collection<String> getHosts() {
        return hosts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }
}
