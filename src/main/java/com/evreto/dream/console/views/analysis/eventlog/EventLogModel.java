/*
 * Backs a read-only, six-column JIDE table of system events. setData copies a list into the model,
 * getValueAt maps each column to one field of an event, and getCellStyleAt picks one of six styles
 * built in the constructor, chosen by column and by whether the event is an error. Error rows get
 * a pink background, and the message column is left-aligned. Column 1 returns the whole event, and
 * getColumnClass reports SystemEvent for it so the table can pick a renderer by that class.
 */
package com.evreto.dream.console.views.analysis.eventlog;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.FilterableModel;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.data.SystemEvent;

import java.util.Collection;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class EventLogModel extends AbstractTableModel implements StyleModel, FilterableModel {
  private List<SystemEvent> events = Lists.newArrayList();
  private CellStyle infoText;
  private CellStyle infoIcon;
  private CellStyle errorText;
  private CellStyle errorIcon;
  private CellStyle msgInfo;
  private CellStyle msgError;
  private Localizer i18n = Context.getBean(Localizer.class);

  public EventLogModel() {
    Images images = Context.getImages();
    CellStyles styles = Context.getBean(CellStyles.class);
    infoIcon = styles.cloneStyle(styles.getDefaultStyle());
    infoIcon.setIcon(images.getIconFor(SystemEventSeverity.INFO));
    errorIcon = styles.cloneStyle(styles.getDefaultStyle());
    errorIcon.setIcon(images.getIconFor(SystemEventSeverity.ERROR));
    errorIcon.setBackground(Colors.B_PINK1);
    // infoText is the shared default style itself rather than a copy, so setting anything on it
    // would also change the default; every other style here is a separate clone.
    infoText = styles.getDefaultStyle();
    errorText = styles.cloneStyle(infoText);
    errorText.setBackground(Colors.B_PINK1);
    msgError = styles.cloneStyle(errorText);
    msgError.setHorizontalAlignment(SwingConstants.LEFT);
    msgInfo = styles.cloneStyle(infoText);
    msgInfo.setHorizontalAlignment(SwingConstants.LEFT);
  }

  public void setData(List<SystemEvent> events) {
    // The rows are copied into the model's own list, so later changes to the caller's list do not
    // reach the table; a null argument just empties it.
    this.events.clear();
    if (events != null) {
      this.events.addAll(events);
    }
    // A structure change makes the table rebuild its columns and headers as well as its rows.
    super.fireTableStructureChanged();
  }

  public List<SystemEvent> getData() {
    return events;
  }

  @Override
  public int getColumnCount() {
    return 6;
  }

  @Override
  public int getRowCount() {
    if (events == null) {
      return 0;
    } else {
      return events.size();
    }

  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  @Override
  public Object getValueAt(int row, int col) {
    SystemEvent event = events.get(row);
    switch (col) {
    case 0:
      // The type code is zero-padded to two digits, so 7 becomes "07".
      return String.format("%02d", event.getType().toIDD());
    case 1:
      return event;
    case 2:
      return i18n.denum(event.getFacility());
    case 3:
      return event.getContext();
    case 4:
      return event.getSubcontext();
    case 5:
      return "     " + event.getMessage();
    default:
      return "";
    }
  }

  @Override
  public String getColumnName(int col) {
    // Header keys count from 1, so column 0 reads the key "EventLogView.th.1".
    return i18n.getString("EventLogView.th." + (col + 1));
  }

  @Override
  public CellStyle getCellStyleAt(int row, int col) {
    SystemEvent event = events.get(row);
    switch (col) {
    case 0:
      return event.isError() ? errorIcon : infoIcon;
    case 1:
    case 2:
    case 3:
    case 4:
      return event.isError() ? errorText : infoText;
    case 5:
      return event.isError() ? msgError : msgInfo;
    default:
      return null;
    }
  }

  @Override
  public boolean isCellStyleOn() {
    return true;
  }

  @Override
  public Collection<Integer> getFiltrerableColumns() {
    // Column 1, which holds the raw event object, is the only column left out of filtering.
    return Lists.newArrayList(0, 2, 3, 4, 5);
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    if (columnIndex == 1) {
      return SystemEvent.class;
    } else {
      return super.getColumnClass(columnIndex);
    }
  }
}
