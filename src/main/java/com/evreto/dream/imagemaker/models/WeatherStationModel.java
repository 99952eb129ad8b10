/*
 * Keeps a weather station's site type, id, card and ordered sensor list, and derives wiring lists
 * and moniker-to-type maps from those sensors. Sensors joined through addSensor or either
 * newSensor point back to this station. Only the newSensor methods mark a sensor as added, and
 * removeSensor drops only sensors carrying that mark.
 */
package com.evreto.dream.imagemaker.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.SiteType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.models.PesslSensorModel;

import java.util.List;
import java.util.Map;

public class WeatherStationModel implements Comparable<WeatherStationModel> {
    private String id;
    private SiteType type;
    private List<SensorModel> sensors = Lists.newArrayList();
    private CardModel card;

    private boolean added;

    public WeatherStationModel(SiteType type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public int compareTo(WeatherStationModel o) {
        // Stations are ordered by the IDD index of their first sensor, so sensor list order
        // matters. Stations without sensors come first and are ordered by id ignoring case.
        if(!sensors.isEmpty() && !o.sensors.isEmpty()) {
            // A positive result sorts this station after the other, e.g. first-sensor indices 5
            // and 3 give 2.
            return sensors.get(0).getIddIndex() - o.sensors.get(0).getIddIndex();
        } else if(sensors.isEmpty() && o.sensors.isEmpty()) {
            return id.compareToIgnoreCase(o.id);
        } else {
            // A station with no sensors returns -1 here and so precedes any station that has
            // sensors.
            return sensors.isEmpty() ? -1 : 1;
        }
    }


    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public List<SensorModel> getSensors() {
        return this.sensors;
    }


    public List<IOModel> getWiring() {
        List<IOModel> wiring = Lists.newArrayList();
        for(SensorModel sensor : sensors) {
            // Gives one wiring entry per sensor, in the order of the sensor list.
            wiring.add(sensor.getWiring());
        }
        return wiring;
    }

    public Map<String, SensorType> getMapping() {
        Map<String, SensorType> map = Maps.newHashMap();
        for(SensorModel sensor : sensors) {
            // If two sensors share a moniker, the later one in the list wins the map entry.
            map.put(sensor.getMoniker(), sensor.getType());
        }
        return map;
    }

    public SiteType getType() {
        return type;
    }

    public void setType(SiteType type) {
        this.type = type;
    }

    public void addSensor(SensorModel sm) {
        sensors.add(sm);
        sm.setStation(this);
    }

    public void newSensor(SensorType type, CardModel card) {
        SensorModel sensor = new SensorModel();
        sensor.setStation(this);
        sensor.setType(type);
        // Units start from the sensor type's default.
        sensor.setUnits(type.toDefaultUnits());
        sensor.setAdded(true);
        // Sets the card on this sensor's own wiring; the station's card field is left unchanged.
        sensor.getWiring().setCard(card);
        this.sensors.add(sensor);
    }

    public void newSensor(PesslSensorModel psm) {
        SensorModel sensor = new SensorModel(psm);
        sensor.setStation(this);
        sensor.setAdded(true);
        this.sensors.add(sensor);
    }

    public void removeSensor(SensorModel sm) {
        // A null argument, or a sensor whose added flag is false, leaves the list unchanged.
        if(sm!=null && sm.isAdded()) {
            this.sensors.remove(sm);
        }
    }

    public SensorModel getSensor(SensorType stype) {
        for(SensorModel sm : sensors) {
            // Returns the first sensor of this type in list order, or null if there is none.
            if(sm.getType()==stype) {
                return sm;
            }
        }
        return null;
    }

    public SensorModel getSensor(String moniker) {
        for(SensorModel sm : sensors) {
            // Each sensor's moniker must be non-null here; the first match wins, and null means no
            // match.
            if(sm.getMoniker().equals(moniker)) {
                return sm;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public CardModel getCard() {
        return card;
    }

    public void setCard(CardModel card) {
        this.card = card;
    }

    public String getDisplay() {
        if(type== SiteType.DAVIS) {
            return type.name();
        } else {
            // Non-Davis stations display as type and id joined by a dot.
            return String.format("%s.%s", type, id);
        }
    }

    public boolean isDavis() {
        return (type== SiteType.DAVIS);
    }
}
