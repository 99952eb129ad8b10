/*
 * A table model with a single row and one column for each valve group of the device image that has
 * at least one valve. Each cell shows the group's SID, and each column has its own cell style
 * carrying the group's tooltips as HTML.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.server.core.DeviceImage;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The model for the group level.
 * 
 */
public class GroupsModel extends AbstractTableModel implements StyleModel {

  private List<ValveGroup> groups = Lists.newArrayList();
  
  private Map<Integer, CellStyle> styles = Maps.newHashMap();
  
  public GroupsModel(ID deviceID) {
    
    DeviceImage image = Context.getImage(deviceID);
    CellStyles commonStyles = Context.getBean(CellStyles.class);
    Iterable<ValveGroup> it = image.getIterable(ValveGroup.class);
    // Counts only the groups that are kept, so the style keys match indexes in groups.
    int col = 0;
    for (ValveGroup group : it) {                
      // groups without valves get no column
      if (group.getValves().isEmpty()) continue;
      groups.add(group);
      // Each column starts from the default style and takes the result of cloneStyle, on which its
      // tooltip is set.
      CellStyle style = commonStyles.getDefaultStyle();
      style = commonStyles.cloneStyle(style);
      style.setToolTipText(Tooltips.tooltips2html(Tooltips.getTooltips(group)));
      styles.put(col++, style);
    }
      
  }

  @Override
  public int getColumnCount() {
    return groups.size();
  }

  @Override
  public int getRowCount() {
    return 1;
  }

  @Override
  public Object getValueAt(int row, int col) {
    // The row is ignored, and the column picks the group.
    return getGroup(row, col).getId().getSid();
  }
  
  /**
   * Return the group associated w/ this column.
   */
  public ValveGroup getGroup(int row, int col) {
    // Column indexes at or past the group count return null, and the row is not used.
    if (col >= groups.size()) return null;
    return groups.get(col);
  }

  @Override
  public CellStyle getCellStyleAt(int row, int col) {
    // A column with no style yields null.
    return styles.get(col);
  }

  @Override
  public boolean isCellStyleOn() {
    return true;
  }

}
