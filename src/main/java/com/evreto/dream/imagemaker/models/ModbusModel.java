/*
 * Holds the contents of one Modbus configuration for a card, or for a plugin whose card and RTU it
 * copies. It keeps IOs grouped by object type, external sensors, and Modbus devices. Each
 * getOrCreate method searches its list by number or address and appends a new entry only when none
 * matches, so a repeated number returns the existing object rather than a duplicate. Sensors are
 * wired to SENSOR IOs made through the same path. setMbuToIo links an IO to the device at an
 * address, creating that device if needed.
 */
package com.evreto.dream.imagemaker.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.types.SensorBase;

import java.util.List;
import java.util.Map;

public class ModbusModel {
    private Map<ObjectType, List<IOModel>> ios = Maps.newHashMap();
    private List<SensorModel> sensors = Lists.newArrayList();
    private List<ModbusDeviceModel> mbus = Lists.newArrayList();
    private CardModel card;
    private int rtu;
    private PluginModel plug;
    private String signature = "";
    private String header = "";

    public ModbusModel(CardModel card) {
        this.card = card;
        this.rtu = 0;
        this.plug = null;
    }
    public ModbusModel(PluginModel plug) {
        // The plugin must be non-null, since its card and RTU are read here.
        this.card = plug.getCard();
        this.rtu = plug.getRtu();
        this.plug = plug;
    }

    /**
     * IOs created through this overload start with no Modbus device; setMbuToIo attaches one
     * later.
     */
    public IOModel getOrCreateIo(ObjectType type, int ioNumber) {
        return getOrCreateIo(type, null, ioNumber);
    }
    private IOModel getOrCreateIo(ObjectType type, ModbusDeviceModel mbu, int ioNumber) {
        List<IOModel> mios = getOrCreateIos(type);
        IOModel mio = getIo(mios, ioNumber);
        if (mio == null) {
            // A new IO receives the card, RTU and plugin this model holds at the moment it is
            // created.
            mio = new IOModel(type, this.card, this.rtu, this.plug, mbu, ioNumber);
            mios.add(mio);
        }
        return mio;
    }

    public void setMbuToIo(IOModel io, int mbuAddress) {
        if (io != null) {
            io.setMbu(getOrCreateMbu(mbuAddress));
        }
    }

    /**
     * Linear search in which the first IO with a matching number wins.
     */
    private IOModel getIo(List<IOModel> mios, int ioNumber) {
        for (IOModel mio: mios)
            if (mio.getIoNumber() == ioNumber)
                return mio;

        return null;
    }
    private List<IOModel> getOrCreateIos(ObjectType type) {
        return ios.computeIfAbsent(type, k -> Lists.newArrayList());
    }
    public List<IOModel> getIos(ObjectType type) {
        // For a type with no IOs this returns a new empty list that is not stored, so adding to it
        // leaves the model unchanged.
        return ios.getOrDefault(type, Lists.newArrayList());
    }

    public SensorModel getOrCreateSensor(int ioNumber) {
        SensorModel sensor = getSensor(ioNumber);
        if (sensor == null) {
            sensor = new SensorModel();
            // The wiring is the SENSOR IO with the same number, and getSensor matches on that IO's
            // number. Calling getOrCreateSensor(3) twice returns one sensor and creates SENSOR IO
            // 3 only once.
            sensor.setWiring(getOrCreateIo(ObjectType.SENSOR, ioNumber));
            sensor.setBase(SensorBase.EXTERNAL);
            sensors.add(sensor);
        }
        return sensor;
    }
    private SensorModel getSensor(int ioNumber) {
        for (SensorModel sensor: sensors)
            if (sensor.getWiring().getIoNumber() == ioNumber)
                return sensor;

        return null;
    }
    public List<SensorModel> getSensors() {
        return sensors;
    }
    public void setSensors(List<SensorModel> sensors) {
        this.sensors = sensors;
    }

    public ModbusDeviceModel getOrCreateMbu(int address) {
        ModbusDeviceModel mbu = getMbu(address);
        if (mbu == null) {
            // When a plugin is held, the device is built from it and takes the plugin's card;
            // otherwise the device is tied to the card alone.
            mbu = this.plug == null ?
                    new ModbusDeviceModel(this.card, address) :
                    new ModbusDeviceModel(this.plug, address);
            mbus.add(mbu);
        }
        return mbu;
    }
    private ModbusDeviceModel getMbu(int address) {
        for (ModbusDeviceModel mbu: mbus)
            if (mbu.getAddress() == address)
                return mbu;

        return null;
    }
    public List<ModbusDeviceModel> getMbus() {
        return mbus;
    }
    public void setMbus(List<ModbusDeviceModel> mbus) {
        this.mbus = mbus;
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

    public PluginModel getPlug() {
        return plug;
    }
    public void setPlug(PluginModel plug) {
        this.plug = plug;
    }

    public String getHeader() {
        return header;
    }
    public void setHeader(String header) {
        this.header = header;
    }

    public String getSignature() {
        return signature;
    }
    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void validate() throws Exception {
        // The header is upper-cased before the comparison, so "modbus" and "Modbus" both pass.
        if (!getHeader().toUpperCase().equals("MODBUS"))
            throw new Exception("Configuration file is not MODBUS type");
    }
}
