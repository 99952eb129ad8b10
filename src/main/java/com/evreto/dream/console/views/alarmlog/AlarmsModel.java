/*
 * Read-only five-column table of the current alarms of online devices: number, time, target, type
 * and origin object. prepare rebuilds the list either from all selectable targets, when deviceID
 * is null, or from the one selected device, and every subscribed event calls it again. In global
 * mode status selections are ignored, so the list always covers all selectable targets. Every cell
 * uses the same text style.
 */
package com.evreto.dream.console.views.alarmlog;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.StatusSelectionEvent;
import com.evreto.dream.console.models.FilterableModel;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceObject;

import java.util.Collection;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.springframework.util.StringUtils;

public class AlarmsModel extends AbstractTableModel
      implements StyleModel, FilterableModel {

   /**
    * Filled by prepare in device order; cleared on every rebuild.
    */
   protected List<Alarm>   alarms = Lists.newArrayList();
   protected CellStyle     iconStyle;
   protected CellStyle     textStyle;
   protected ID            deviceID;
   protected Localizer     i18n = Context.getLocalizer();
   protected boolean       global = true;

   public AlarmsModel(boolean global) {
      Images images = Context.getImages();
      CellStyles styles = Context.getBean(CellStyles.class);

      iconStyle = styles.cloneStyle(styles.getDefaultStyle());
      iconStyle.setIcon(images.getIcon("/fonts/fa-bell.16.255.0.0"));
      iconStyle.setHorizontalAlignment(SwingConstants.LEFT);
      iconStyle.setBackground(Colors.B_PINK1);

      // The text style copies the bell style's background and alignment but drops the icon.
      textStyle = styles.cloneStyle(iconStyle);
      textStyle.setIcon(null);

      this.global = global;
   }

   public void activate(boolean activate) {
      if (activate) {
         // The list is filled before subscribing, so the table has rows as soon as it is
         // activated.
         prepare();
         AnnotationProcessor.process(this);
      }
      else {
         // Any exception while unregistering is ignored so deactivation always completes.
         try {
            AnnotationProcessor.unprocess(this);
         }
         catch (Exception e) {
            // ignore
         }
      }
   }

   public Alarm getAlarm(int row) {
      // Returns null for out-of-range rows, which callers check before using the alarm.
      return (row<0 || row>=alarms.size()) ? null : alarms.get(row);
   }

   /**
    * Any of the four topics triggers a full rebuild of the list.
    */
   @EventTopicPatternSubscriber(topicPattern = "ALARMS_UPDATE|TARGET_CONNECTION|USER_CHANGED|CHANGE_CONTEXT_PROJECTS")
   public void handleAlarmUpdates(String topic, Object o) {
      prepare();
   }

   @EventTopicSubscriber(topic="CHANGE_STATUS_CONTEXT")
   public void handleSelectionEvent(String topic, StatusSelectionEvent event) {
      // A global model, or a null event, leaves deviceID null, which means all selectable targets.
      deviceID = global || event==null ? null : event.getDeviceID();
      prepare();
   }

   public void prepare() {
      alarms.clear();
      Collection<Dream> devices = null;

      if (deviceID==null) {
         devices = Helper.getTargets(Context.getUserContext().getSelectableTargetsIds());
      }
      else {
         // The single-device list can hold null when no device is found; the loop skips it.
         devices = Lists.newArrayList(Context.getDevice(deviceID));
      }

      for (Dream device : devices) {
         // Offline devices contribute no alarms.
         if (device==null || !device.isOnline()) {
            continue;
         }
         alarms.addAll(device.getAlarms());
      }

      fireTableDataChanged();
   }

   @Override
   public int getColumnCount() {
      return 5;
   }

   @Override
   public int getRowCount() {
      return alarms==null ? 0 : alarms.size();
   }

   @Override
   public Object getValueAt(int row, int col) {
      Alarm alarm = alarms.get(row);

      switch (col) {
         case 0:
            // Leading spaces pad the text away from the cell edge.
            return " " + alarm.getId().getIddIndex();
         case 1:
            return Utils.time2string("DD MMM hh:mm:ss", alarm.getTime(),
                                     Context.getDeviceTimeZone(alarm.getDeviceID()));
         case 2:
            return "  " + Helper.id2name(alarm.getDeviceID());
         case 3:
            return "  " + i18n.denum(alarm.getType());
         case 4: {
            // Blank when the origin object is unknown or is the device itself; otherwise
            // "location, name", for example "Hall, Pump 2", or just the name when the location
            // name is blank.
            DeviceObject origin = Context.getObject(alarm.getOrigin());
            if (origin==null) {
               return "";
            }
            if (origin.getId().isTypeOf(ObjectType.DEVICE)) {
               return "";
            }
            String location = Helper.getLocationName(origin);
            return StringUtils.hasText(location)
                     ? String.format("%s, %s", location, origin.getName())
                     : origin.getName();
         }
         default:
            return null;
      }
   }

   @Override
   public CellStyle getCellStyleAt(int row, int col) {
      return textStyle;
   }

   @Override
   public boolean isCellStyleOn() {
      return true;
   }

   // Need to override these methods ////////////////////////////////////////////

   public boolean isCellEditable(int r, int c) {
      return false;
   }

   public String getColumnName(int col) {
      switch (col) {
         case 0:
            return "#";
         case 1:
            return i18n.getString("common.TIME_STAMP");
         case 2:
            return i18n.getString("common.TARGET");
         case 3:
            return i18n.getString("common.TYPE");
         case 4:
            return i18n.getString("common.OBJ");
         default :
            return "";
      }
   }

   @Override
   public Collection<Integer> getFiltrerableColumns() {
      // Target, type and object columns get filter choices; number and time do not.
      return Lists.newArrayList(2, 3, 4);
   }

}
