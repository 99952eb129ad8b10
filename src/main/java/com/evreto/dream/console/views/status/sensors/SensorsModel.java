/*
 * A read-only table model lists a device's sensors grouped by site, one row per sensor across six
 * columns. prepare rebuilds the row list from the device image. Each site's sensors are sorted by
 * position and get a vertical span in column 0, so the site name shows once per group. Sensors
 * with no site follow as a last group. Event handlers are subscribed only between activate(true)
 * and activate(false). They rebuild on target change, image reload and preference change, and
 * repaint on sensor state updates. While locked, the default, the model stays on its first device.
 */
package com.evreto.dream.console.views.status.sensors;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.ObjectSite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SensorsModel extends DefaultSpanTableModel implements ConsoleModel, StyleModel {
   private ID          deviceID;
   /**
    * Rows in display order; the list index is the table row index.
    */
   private List<Sensor> model=new ArrayList<Sensor>();
   private CellStyles styles;

   private Localizer    i18n=Context.getBean(Localizer.class);
   private boolean      locked;

   public SensorsModel(ID deviceID) {
      this.deviceID=deviceID;
      locked=true;
      styles=Context.getBean(CellStyles.class);
      prepare();
   }

   @Override
   public void activate(boolean activate) {
      if(activate) {
         // Events were missed while unsubscribed, so the data is rebuilt on every activation.
         AnnotationProcessor.process(this);
         prepare();
      }
      else {
         AnnotationProcessor.unprocess(this);
      }
   }

   /**
    * Linear search by sensor ID; returns -1 when no row holds that ID.
    */
   public int getObjectRow(ID oid) {
      for(int i=0; i<model.size(); i++) {
         if(model.get(i).getId().equals(oid)) return i;
      }
      return -1;
   }

   @EventTopicPatternSubscriber(topicPattern="CHANGE_TARGET|IMAGE_RELOADED")
   public void handleTargetSelection(String topic, ID deviceID) {
      // An unlocked model switches to the event's device; a locked one ignores a CHANGE_TARGET
      // event.
      if(!locked) {
         this.deviceID=deviceID;
         prepare();
      }
      else if("IMAGE_RELOADED".equals(topic) && Objects.equal(this.deviceID, deviceID)) {
         // A locked model still rebuilds when the image of its own device is reloaded.
         prepare();
      }
   }

   @EventTopicSubscriber(topic="SENSOR_STATES")
   public void handleStateUpdate(String topic, Object o) {
      // Cell values are read live from the Sensor objects and the row set is unchanged, so a
      // repaint is enough.
      fireTableDataChanged();
   }

   @EventTopicSubscriber(topic="PREFERENCES_CHANGED")
   public void handlePreferences(String topic, Object event) {
      prepare();
   }

   private void prepare() {
      model.clear();
      // Old spans must go before rebuilding, or they would merge cells of the new row layout.
      removeAllCellSpans();

      DeviceImage image=Context.getImage(deviceID);
      // Without an image for the device the table is left empty but still told to refresh.
      if(image==null) {
         fireTableDataChanged();
         return;
      }

      int rowCounter=0;
      // rowCounter is the first row of the next group. For example, site A with 3 sensors gets
      // span (0,0,3,1), site B with 2 gets (3,0,2,1), and the counter ends at 5.
      for(ObjectSite site: image.getIterable(ObjectSite.class)) {
         List<Sensor> sensors=site.getObjects(Sensor.class);
         // Sites without sensors get no rows and no span.
         if(sensors.isEmpty()) continue;

         Collections.sort(sensors, new Comparator<Sensor>(){
            @Override public int compare(Sensor s1, Sensor s2) {
               // Ascending order of sensor position within the site.
               return s1.getPosition() - s2.getPosition();
            }
         });
         addCellSpan(new CellSpan(rowCounter, 0, sensors.size(), 1));
         model.addAll(sensors);
         rowCounter+=sensors.size();
      }

      List<Sensor> nosite=Lists.newArrayList();
      // Sensors with a null site ID form one extra group at the end.
      for(Sensor sensor: image.getIterable(Sensor.class)) {
         if(sensor.getSiteID()==null) nosite.add(sensor);
      }
      if(!nosite.isEmpty()) {
         addCellSpan(new CellSpan(rowCounter, 0, nosite.size(), 1));
         model.addAll(nosite);
         rowCounter+=nosite.size();
      }

      fireTableDataChanged();
   }

   @Override public int getColumnCount() { return 6; }
   @Override public boolean isCellEditable(int row, int col) { return false; }
   /**
    * Reports zero rows if the list is null.
    */
   @Override public int getRowCount() { return model==null ? 0 : model.size(); }

   @Override
   public Object getValueAt(int row, int col) {
      // Rows outside the list return null.
      if(row<model.size() && !model.isEmpty()) {
         Sensor sensor=model.get(row);

         switch(col) {
            case 0:
               ObjectSite site=Context.getObject(sensor.getSiteID());
               // Shown when the site lookup for the sensor's site ID returns null, as for the
               // no-site group.
               if(site==null) return "Default";
               // For Pessl sites, the site type is put before the name, joined by a dot.
               if(site.getType().isPessl()) return String.format("%s.%s", site.getType(), site.getName());
               return site.getName();
            case 1: return sensor.getId().getIddIndex();
            case 2: return sensor.getName();
            case 3: return i18n.denum(sensor.getType());
            // Virtual sensors show their data source moniker; all others show "internal".
            case 4: return sensor.isVirtual() ? sensor.getDatasourceMoniker() : "internal";
            // NaN means no reading and shows blank. Otherwise the value is followed by two spaces
            // and the units in brackets, for example "12.5  (unit)".
            case 5: return Float.isNaN(sensor.getCurrentValue()) ? "" :
                           sensor.getCurrentValue()+"  ("+i18n.denum(sensor.getUnits())+")";
            default: return "";
         }
      }

      return null;
   }

   @Override
   public String getColumnName(int col) {
      switch(col) {
         case 0: return i18n.denum(ObjectType.SENSORSITE);
         case 1: return i18n.getString("common.ID");
         case 2: return i18n.getString("common.NAME");
         case 3: return i18n.getString("common.TYPE");
         case 4: return i18n.getFieldName(IDD.CONTAINER_ANALOG, IDD.ANALOG_DATA_SOURCE);
         case 5: return i18n.getString("common.VALUE");
      }

      return "";
   }

   protected Sensor getSensor(int row) {
      if(row<model.size() && !model.isEmpty()) return model.get(row);
      return null;
   }

   @Override
   public CellStyle getCellStyleAt(int row, int col) {
      Sensor sensor=getSensor(row);
      // Rows with no sensor get the default style.
      if(sensor==null) return styles.getDefaultStyle();

      switch(col) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4: return styles.getDefaultStyle();
         case 5:
            // A threshold of 0 counts as unset. For example, with a high threshold of 30, a value
            // of 31.2 gets the high style. The high check runs first, so it wins if both match.
            if(sensor.getHighThreshold()!=0 && sensor.getCurrentValue()>sensor.getHighThreshold())
               return styles.getSensorHighStyle();
            if(sensor.getLowThreshold()!=0 && sensor.getCurrentValue()<sensor.getLowThreshold())
               return styles.getSensorLowStyle();
            return styles.getDefaultStyle();
      }

      return styles.getDefaultStyle();
   }

   @Override public boolean isCellStyleOn() { return true; }

   public boolean isLocked() { return locked; }
   public void setLocked(boolean locked) { this.locked=locked; }
}
