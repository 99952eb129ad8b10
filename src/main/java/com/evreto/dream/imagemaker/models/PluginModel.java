/*
 * Describes a plugin on a card: its type, the RTU and address it sits at, a parameter and a
 * signature. getPossibleIos maps the type to how many digital or analog inputs and outputs it
 * supports. checkIoLimits compares requested counts against those limits and throws on the first
 * one exceeded. isValid requires a card, a non-zero RTU and address, and a type other than NONE.
 */
package com.evreto.dream.imagemaker.models;

import com.evreto.controllers.dream.types.PluginType;

public class PluginModel {
    private PluginType type = PluginType.NONE;
    private CardModel card;
    private int rtu, address;
    private int param = 0;
    private String signature = "";
    public boolean added;

    public PluginModel(PluginType type, CardModel card, int rtu, int address) {
        this.type = type;
        this.card = card;
        this.rtu = rtu;
        this.address = address;
    }

    public PluginType getType() {
        return type;
    }
    public void setType(PluginType type) {
        this.type = type;
    }

    public CardModel getCard() {
        return card;
    }
    public void setCard(CardModel card) {
        this.card = card;
    }

    public int getRtu() {
        return rtu;
    }
    public void setRtu(int rtu) {
        this.rtu = rtu;
    }

    public int getAddress() {
        return address;
    }
    public void setAddress(int address) {
        this.address = address;
    }

    public int getParam() {
        return param;
    }
    public void setParam(int param) {
        this.param = param;
    }

    public String getSignature() {
        return signature;
    }
    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isAdded() {
        return added;
    }
    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isModbus() {
        return this.type.equals(PluginType.MODBUS);
    }
    public boolean isECPH() { return this.type.isECPH(); }
    /**
     * Davis here is decided by the type's isWSD check.
     */
    public boolean isDavis() { return this.type.isWSD(); }

    public boolean isValid() {
        if (this.card == null)
            return false;

        if (this.rtu == 0)
            return false;

        if (this.address == 0)
            return false;

        if (this.type == PluginType.NONE)
            return false;

        return true;
    }

    /**
     * The result depends on the inputs and analog flags together. IO48 gives 4 digital inputs and
     * 8 digital outputs and no analog. WSD, SDI, A24 and ECPH offer only analog inputs, with 11,
     * 64, 4 and 3 respectively. MODBUS returns 64 whatever the flags, and any other type, NONE
     * included, gets 0.
     */
    public int getPossibleIos(boolean inputs, boolean analog) {
        switch (type) {
            case IO48:
                return inputs ? (analog ? 0 : 4) : (analog ? 0 : 8);
            case WSD:
                return inputs ? (analog ? 11 : 0) : 0;
            case SDI:
                return inputs ? (analog ? 64 : 0) : 0;
            case A24:
                return inputs ? (analog ? 4 : 0) : 0;
            case ECPH:
                return inputs ? (analog ? 3 : 0) : 0;
            case MODBUS:
                return 64;
        }
        return 0;
    }

    /**
     * Checks run in this order: digital outputs, digital inputs, analog outputs, analog inputs, so
     * only the first exceeded limit is reported. For an A24 plugin, ais=5 exceeds 4 and throws
     * while ais=4 passes, and any non-zero dos fails because A24 allows no digital outputs.
     */
    public void checkIoLimits(int dos, int dis, int aos, int ais) throws Exception {
        if (dos > getPossibleIos(false, false))
            throw new Exception("Too many digital outputs for plugin");
        if (dis > getPossibleIos(true, false))
            throw new Exception("Too many digital inputs for plugin");
        if (aos > getPossibleIos(false, true))
            throw new Exception("Too many analog outputs for plugin");
        if (ais > getPossibleIos(true, true))
            throw new Exception("Too many analog inputs for plugin");
    }
}
