/*
 * Keeps the favorites of one analysis type as a Swing list model and mirrors them into user
 * Preferences. A list property holds comma-separated item property names, and each item property
 * holds one item's JSON. The load method rebuilds the model from storage, and addItems stores new
 * items under unused names and appends them to the list. Any change fired by a stored item
 * triggers flush, which rewrites them all. Export and import move the same JSON, one item per
 * line, through a zip file. The list key is fixed at construction and recomputed only by reload,
 * while item keys read Context's current target on every call.
 */
package com.evreto.dream.console.views.analysis.favorites;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.evreto.commons.utils.IDUtils;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.views.analysis.AnalysisType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultListModel;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FavoriteItemsModel extends DefaultListModel {
  private AnalysisType type;
  private Logger log = Logger.getLogger(this.getClass());
  /**
   * One listener is shared by every loaded or added item, so editing any item rewrites the whole
   * stored list.
   */
  private ItemUpdater itemUpdater = new ItemUpdater();
  private String favListPropertyName;
  private static final String PROP_USER_FAV_LIST = "fav.list";
  private static final String PROP_USER_FAV_ITEM = "fav.item";
  private static final String PROP_USER_FAV_LIST_SEPARATOR = ",";

  public FavoriteItemsModel(AnalysisType screenType) {
    this.type = screenType;
    this.favListPropertyName = getFavListPropertyName();
    this.load();
  }

  public void reload() {
    this.favListPropertyName = getFavListPropertyName();
    this.load();
  }

  /**
   * Appends the lowest positive number not already used as a name, matching case exactly. For
   * example, with names prefix1 and prefix3, the result is prefix2.
   */
  public String getSuggestedName() {
    List<String> items = Lists.newArrayList();
    for (int idx = 0; idx < this.getSize(); idx++) {
      items.add(((FavoriteItem)this.get(idx)).getName());
    }
    String prefix = Context.getLocalizer().getString("FavoriteItemsModel.favoriteItem.prefix");
    int i = 1;
    while (true) {
      String item = prefix + i;
      if (!items.contains(item)) {
        return item;
      }
      i++;
    }
  }

  /**
   * Compares case-insensitively. The name must be non-null because equalsIgnoreCase is called on
   * it.
   */
  public boolean hasItem(String name) {
    for (int idx = 0; idx < this.getSize(); idx++) {
      FavoriteItem item = (FavoriteItem)this.get(idx);
      if (name.equalsIgnoreCase(item.getName()))
        return true;
    }
    return false;
  }

  /**
   * Removes the item from the model. It then finds the first stored item whose JSON contains the
   * name as a "name" field and drops both that property and its list entry.
   */
  public void delete(FavoriteItem item) {
    this.removeElement(item);
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());
    String itemsString = prefs.get(this.favListPropertyName, "");
    List<String> items = Lists.newArrayList(StringUtils.split(
        itemsString, ","));
    for (String itemName : items) {
      String value = prefs.get(itemName, "");
      if (value.contains(String.format("\"name\":\"%s\"", item.getName()))) {
        items.remove(itemName);
        prefs.remove(itemName);
        // The loop must stop right after removing from the list it is iterating, or the next
        // iteration step would fail.
        break;
      }
    }

    prefs.put(this.favListPropertyName, StringUtils.join(items, ","));
  }

  /**
   * Removes every listed item property that still exists. The list property is kept but set to
   * empty.
   */
  public void deleteAll() {
    this.clear();
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());
    String itemsString = prefs.get(this.favListPropertyName, "");

    String[] items = StringUtils.split(itemsString, ",");
    for (String itemName : items) {
      String itemString = prefs.get(itemName, null);
      if (itemString != null) {
        prefs.remove(itemName);
      }
    }
    prefs.put(this.favListPropertyName, "");
  }

  /**
   * Thresholds are set only when given, so hasThresholds stays false otherwise. The setters fire
   * here before any listener is attached, so none of them triggers flush.
   */
  public void addItem(String name, List<List<String>> sensorLists, List<List<Boolean>> thresholds) {
    FavoriteItem item = new FavoriteItem();
    item.setName(name);
    item.setType(this.type);
    item.setSensorLists(sensorLists);
    if (thresholds != null) {
      item.setThresholds(thresholds);
    }
    log.debug("addItem:" + name + ":" + this.type + ":" + sensorLists);
    addItems(Lists.newArrayList(new FavoriteItem[] { item }));
  }
  
  public void addItem(String name, List<List<String>> sensorLists) {
    addItem(name, sensorLists, null);
  }
  
  /**
   * Writes one JSON line per item into a single zip entry, using the platform default charset. The
   * finally block closes the stream even if a write fails.
   */
  public void exportToFile(File zipFile) throws IOException {
    Gson gson = new Gson();
    StringBuilder builder = new StringBuilder();
    for (int idx = 0; idx < getSize(); idx++) {
      FavoriteItem item = (FavoriteItem)get(idx);
      builder.append(gson.toJson(item) + "\n");
    }
    ZipOutputStream out = null;    
    try {
        out = new ZipOutputStream(new FileOutputStream(zipFile));
        ZipEntry e = new ZipEntry("favorites.txt");
        out.putNextEntry(e);
        byte[] data = builder.toString().getBytes();
        out.write(data, 0, data.length);
        out.closeEntry();
    } finally {
      IOUtils.closeQuietly(out);
    }
  }

  /**
   * Reads every entry of the zip and parses every line as one item. All items are then stored
   * together through addItems.
   */
  public void importFromFile(File zipFile) throws ZipException, IOException {
    ZipFile zipfile = new ZipFile(zipFile);
    Enumeration<?> e = zipfile.entries();
    Gson gson = new Gson();
    List<FavoriteItem> items = Lists.newArrayList();
    while (e.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) e.nextElement();
        BufferedReader reader = new BufferedReader(new InputStreamReader(zipfile.getInputStream(entry)));
        try {
          LineIterator it = IOUtils.lineIterator(reader);
          while (it.hasNext()) {
            String line = it.nextLine();
            FavoriteItem favItem = gson.fromJson(line, FavoriteItem.class);
            items.add(favItem);
          }
        } finally {
          IOUtils.closeQuietly(reader);
        }
    }
    this.addItems(items);
    zipfile.close();
  }

  /**
   * Reserves one unused property name per item and rejects any item of another analysis type.
   * Items before a rejected one are already stored and shown.
   */
  private void addItems(List<FavoriteItem> items) {
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());
    Gson gson = new Gson();
    List<String> propNames = getNextAvailablePropertyNames(items.size());
    for (int idx = 0; idx < items.size(); idx++) {
      FavoriteItem item = items.get(idx);
      if (item.getScreenType() != this.type) {
        throw new IllegalStateException();
      }
      String json = gson.toJson(item);
      prefs.put(propNames.get(idx), json);
      this.addElement(item);
      // The listener is attached after the item is stored, so later edits go through flush.
      item.addPropertyChangeListener(this.itemUpdater);
    }
    // Prepends the existing list string. For example, an existing "a,b" plus new [c] gives
    // "a,b,c". An empty existing list gives ",c", and the empty token is dropped by the later
    // split.
    propNames.add(0, prefs.get(this.favListPropertyName, ""));
    prefs.put(this.favListPropertyName, StringUtils.join(propNames, PROP_USER_FAV_LIST_SEPARATOR));
  }

  /**
   * Returns the given number of item property names that are not yet listed
   * in the favorites list property.
   */
  private List<String> getNextAvailablePropertyNames(int count) {
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());
    String itemsString = prefs.get(this.favListPropertyName, "");
    
    List<String> items = Lists.newArrayList(StringUtils.split(
        itemsString, PROP_USER_FAV_LIST_SEPARATOR));

    List<String> propertyNames = Lists.newArrayList();
    // Without this guard a count of zero would never match the size check, and the loop would not
    // end.
    if (count <= 0) {
      return propertyNames;
    }
    // Counts up from 1 and skips numbers already listed. For example, with items 1 and 3 listed
    // and a count of 2, the result is names 2 and 4.
    for (int itemNo = 1;; itemNo++) {
      String propertyName = getFavItemPropertyName(itemNo);
      if (!items.contains(propertyName)) {
        propertyNames.add(propertyName);
        if (propertyNames.size() == count) {
          return propertyNames;
        }
      }
    }
  }
  
  /**
   * A missing list property leaves the model empty. Listed names with no stored value are skipped.
   */
  private void load() {
    this.clear();
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());
    String itemsString = prefs.get(this.favListPropertyName, null);
    log.debug("load:" + this.favListPropertyName + ":" + itemsString);
    if (itemsString == null) {
      return;
    }
    Gson gson = new Gson();
    String[] items = StringUtils.split(itemsString, ",");
    for (String string : items) {
        String itemString = prefs.get(string, null);
        if (itemString != null) {
          FavoriteItem favItem = gson.fromJson(itemString, FavoriteItem.class);
          favItem.addPropertyChangeListener(this.itemUpdater);
          this.addElement(favItem);      
        }
    }
  }

  private void flush() {
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());
    Gson gson = new Gson();
    // Emptying the list first makes every number free, so the items are rewritten under numbers 1
    // to n in model order.
    prefs.put(this.favListPropertyName, "");
    List<String> items = Lists.newArrayList();
    List<String> propNames = getNextAvailablePropertyNames(this.getSize());
    for (int idx = 0; idx < this.getSize(); idx++) {
      FavoriteItem item = (FavoriteItem)this.get(idx);
      String json = gson.toJson(item);
      String propertyName = propNames.get(idx);
      prefs.put(propertyName, json);
      items.add(propertyName);
    }
    prefs.put(this.favListPropertyName, StringUtils.join(items,
        PROP_USER_FAV_LIST_SEPARATOR));
    log.debug("flush:" + this.favListPropertyName + ":"
        + prefs.get(this.favListPropertyName, ""));
  }

  /**
   * Builds a key of the form fav.list.<target>.<type name>.
   */
  private String getFavListPropertyName() {
    return String.format("%s.%s.%s", PROP_USER_FAV_LIST,
        IDUtils.toString(Context.getCurrentTarget()), type2string());
  }

  /**
   * Builds a key of the form fav.item.<target>.<type name>.<number>.
   */
  private String getFavItemPropertyName(int itemNo) {
    return String.format("%s.%s.%s.%s", PROP_USER_FAV_ITEM,
        IDUtils.toString(Context.getCurrentTarget()), type2string(), itemNo);
  }

  /**
   * Three types map to fixed names, and any other type uses its enum name.
   */
  private String type2string() {
    switch (type) {
    case Analog:
      return "AnalogSensors";
    case RawData:
      return "IrrigationPerformance";
    case Consumption:
      return "ConsumptionAnalysis";
    default:
      return type.toString();
    }
  }

  /**
   * This is an inner class so it can call the enclosing model's flush.
   */
  class ItemUpdater implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
        flush();
    }
  }
}
