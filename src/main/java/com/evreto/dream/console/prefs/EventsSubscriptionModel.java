package com.evreto.dream.console.prefs;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceSubscription;
import com.evreto.server.core.User;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class EventsSubscriptionModel extends AbstractTableModel
                                     implements ContextSensitiveTableModel,
                                                StyleModel
{
   /**
    * Set to true on every change and never cleared in this class.
    */
   private boolean                  dirty;
   private ID                       deviceID;
   private User                     user;
   /**
    * The constructor replaces this initial value with the user's subscription, which may be null;
    * getRowCount then reports no rows.
    */
   private DeviceSubscription       subscription = new DeviceSubscription();
   private CellStyle                style1, style2, style3;
   private Localizer                i18n  = Context.getBean(Localizer.class);
   /**
    * Fixed at construction from the context's device type, not from the device later passed to
    * setTarget.
    */
   private List<SystemEventType>    model = SystemEventType.types(Context.getDeviceType());
   private Logger                   log   = Logger.getLogger(getClass());

   
   public EventsSubscriptionModel()
   {
      user         = Context.getUser();
      subscription = user.getSubsription();
      CellStyles styles = Context.getBean(CellStyles.class);
      style1       = styles.getDefaultStyle();
      // The styles are clones, so the changes leave the shared default style untouched: style2 is
      // left-aligned, and style3 adds blue and bold on top of that.
      style2       = styles.cloneStyle(style1);
      style2.setHorizontalAlignment(SwingConstants.LEFT);
      style3       = styles.cloneStyle(style2);
      style3.setForeground(Color.BLUE);
      style3.setFontStyle(Font.BOLD);
   }
   
   public void setTarget(ID did)
   {
      deviceID = did;
      fireTableDataChanged();
   }
   
   /**
    * Needs setTarget to have been called first, because deviceID is dereferenced. It switches all
    * of this device's events on or off at once.
    */
   public void subscribeAll(boolean subs)
   {
      int serial = deviceID.getIddIndex();
      subscription.subscribeEvents(serial,subs);
      dirty = true;
      fireTableDataChanged();
      log.info(String.format("events subscription for controller %d: %s",
                             serial,
                             subscription.getEvents(serial)));
   }

   @Override
   public int getColumnCount()
   {
      return 2;
   }

   @Override
   public int getRowCount()
   {
      return (subscription != null ? model.size() : 0);
   }

   public Class<?> getCellClassAt( int row, int col )
   {
      // A Boolean column, together with the checkbox editor context below, renders and edits
      // column 0 as a checkbox.
      return col == 0 ? Boolean.class : String.class;
   }

   @Override
   public ConverterContext getConverterContextAt( int row, int col )
   {
      return null;
   }
   
   public EditorContext getEditorContextAt( int row, int col )
   {
      return col == 0 ? BooleanCheckBoxCellEditor.CONTEXT : null;
   }
   
   @Override
   public boolean isCellEditable(int row, int col)
   {
      return col == 0;
   }
   
   @Override
   public Object getValueAt(int row, int col)
   {
      // Before a target is set, every cell is empty.
      if( user == null || deviceID == null)
      {
         return null;
      }
      SystemEventType type = model.get(row);
      switch (col)
      {
      case 0:
         return subscription.isSubsscribedFor(deviceID.getIddIndex(),type);
      case 1:
         return "   " + i18n.denum(type);
      default:
         break;
      }
      return null;
   }
   
   @Override
   public void setValueAt(Object o, int row, int col)
   {
      // Only the user is checked here, so a target must already be set before any edit reaches the
      // deviceID line.
      if( user == null )
      {
         return;
      }
      if ( col == 0 )
      {
         int serial = deviceID.getIddIndex();
         SystemEventType type = model.get(row);
         // The value is cast to Boolean, which the checkbox editor supplies for column 0.
         subscription.subscribe(serial,type,(Boolean) o);
         dirty = true;
         // The whole table is refreshed rather than one cell, because the style of the name column
         // depends on the checkbox in the same row.
         fireTableDataChanged();
         log.info(String.format("events subscription for controller %d: %s",
                                serial,
                                subscription.getEvents(serial)));
      }
   }

   @Override
   public String getColumnName(int col)
   {
      switch (col)
      {
      case 0:
         return "";
      case 1:
         return i18n.getString("PrefNotificationsPanel.eventsPanel.tab.title");
      default:
         break;
      }
      return null;
   }

   @Override
   public CellStyle getCellStyleAt(int row, int col)
   {
      // Checkbox cells, and all cells before a target is set, use the default style.
      if( user == null || col == 0 || deviceID == null)
      {
         return style1;
      }
      SystemEventType type = model.get(row);
      // A subscribed event gets the bold blue style3 in its name cell, and an unsubscribed one
      // gets the plain left-aligned style2.
      return subscription.isSubsscribedFor(deviceID.getIddIndex(),type) ? style3 : style2;
   }

   @Override
   public boolean isCellStyleOn()
   {
      return true;
   }

   public boolean isDirty()
   {
      return dirty;
   }
   
   public User getUser()
   {
      return user;
   }
}
