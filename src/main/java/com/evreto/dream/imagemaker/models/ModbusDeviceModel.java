/*
 * Models one Modbus device at a numeric address. The device hangs either directly off a card or
 * off a plugin, in which case it takes its card from the plugin. Whether a plugin is set decides
 * the parent type it reports and the RTU it returns. isValid requires a card and a non-zero
 * address, plus a non-zero RTU and address on the plugin when there is one.
 */
package com.evreto.dream.imagemaker.models;

import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Plugin;

public class ModbusDeviceModel {
    private CardModel card;
    private PluginModel plugin;
    private int address;
    private String name = "";
    private String desc = "";
    public boolean added;

    public ModbusDeviceModel(CardModel card, int address) {
        this.card = card;
        this.plugin = null;
        this.address = address;
    }
    public ModbusDeviceModel(PluginModel plugin, int address) {
        // A null plugin leaves the card null as well, so isValid rejects the device until setCard
        // supplies one.
        this.card = plugin == null ? null : plugin.getCard();
        this.plugin = plugin;
        this.address = address;
    }

    /**
     * Copies card, plugin, address, name and description from the other device, but not the added
     * flag. A null argument changes nothing.
     */
    public void update(ModbusDeviceModel mbu) {
        if (mbu == null)
            return;

        this.setCard(mbu.getCard());
        this.setPlugin(mbu.getPlugin());
        this.setAddress(mbu.getAddress());
        this.setName(mbu.getName());
        this.setDesc(mbu.getDesc());
    }

    /**
     * Only the name and description are reset; card, plugin and address keep their values.
     */
    public void clear() {
        this.setName("");
        this.setDesc("");
    }

    public Class getParentType() {
        return this.plugin == null ? Interface.class : Plugin.class;
    }

    public CardModel getCard() {
        return card;
    }
    public void setCard(CardModel card) {
        this.card = card;
    }

    public int getRtu() {
        // A device without a plugin reports RTU 0. When a plugin is set, its RTU is read on each
        // call, not stored here.
        return this.plugin == null ? 0 : this.plugin.getRtu();
    }

    public PluginModel getPlugin() {
        return plugin;
    }
    public void setPlugin(PluginModel plugin) {
        this.plugin = plugin;
    }

    public int getAddress() {
        return address;
    }
    public void setAddress(int address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isAdded() {
        return added;
    }
    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isValid() {
        if (this.card == null)
            return false;

        if (this.plugin != null && this.plugin.getRtu() == 0)
            return false;

        if (this.plugin != null && this.plugin.getAddress() == 0)
            return false;

        if (this.address == 0)
            return false;

        return true;
    }
}
