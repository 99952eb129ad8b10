/*
 * Holds one saved favorite: a name, an analysis type, one list of sensor IDs per chart, and a
 * parallel list of threshold flags per chart. Each setter fires the same "ALL" change with null
 * old and new values, which PropertyChangeSupport still delivers. Listeners therefore learn only
 * that something changed and must reread the whole item.
 */
package com.evreto.dream.console.views.analysis.favorites;

import com.evreto.dream.console.views.analysis.AnalysisType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

public class FavoriteItem {
  public static final String PROPERTY_ALL = "ALL";
  
  private String name;
  private List<List<String>> sensorLists;
  private List<List<Boolean>> thresholds;
  private AnalysisType type;
  /**
   * Marked transient so Gson neither writes nor reads it; the field initializer supplies a fresh
   * instance when Gson builds the object with the default constructor.
   */
  private transient PropertyChangeSupport support = new PropertyChangeSupport(this);
  
  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
    this.support.firePropertyChange(PROPERTY_ALL, null, null);
  }
  
  public List<List<String>> getSensorLists() {
    return this.sensorLists;
  }
  
  public void setSensorLists(List<List<String>> sensorLists) {
    this.sensorLists = sensorLists;
    this.support.firePropertyChange(PROPERTY_ALL, null, null);
    
  }
  
  public AnalysisType getScreenType() {
    return this.type;
  }
  
  public void setType(AnalysisType type) {
    this.type = type;
    this.support.firePropertyChange(PROPERTY_ALL, null, null);
  }
  
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    support.addPropertyChangeListener(listener);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    support.removePropertyChangeListener(listener);
  }
  
  /**
   * False when thresholds were never set; this is separate from an empty list.
   */
  public boolean hasThresholds() {
    return this.thresholds != null;
  }
  
  public void setThresholds(List<List<Boolean>> thresholds) {
    this.thresholds = thresholds;
    this.support.firePropertyChange(PROPERTY_ALL, null, null);
  }
  
  /**
   * Looks up the sensor's position in the chart's ID list and returns the flag at the same
   * position. Any missing list, chart index or sensor yields false.
   */
  public boolean getThreshold(int chartIdx, String id) {
    if ((sensorLists == null) || (thresholds == null)) {
      return false;
    }
    // The chart index must be valid in both lists, because the two lists are not kept the same
    // length.
    if ((chartIdx < 0) || (chartIdx > (sensorLists.size() - 1)) || (chartIdx > (thresholds.size() - 1))) {
      return false;
    }
    int sensorIdx = sensorLists.get(chartIdx).indexOf(id);
    if (sensorIdx == -1) {
      return false;
    }
    List<Boolean> sensors = thresholds.get(chartIdx);
    // A flag list shorter than the ID list counts as false. For example, IDs [a,b] with flags
    // [true] give false for b.
    return (sensorIdx > (sensors.size() - 1)) ? false : sensors.get(sensorIdx);
  }
}
