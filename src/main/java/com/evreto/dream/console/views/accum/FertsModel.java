/*
 * Presents the fertilizer accumulations of one device as a three-column span table showing site,
 * fertilizer and accumulated amount. setTarget rebuilds the row list from the device image,
 * listing the fertilizers of central sites before those of the other sites. It merges column 0
 * over each site's group of rows and rebuilds the per-cell styles. activate(true) registers the
 * event subscriptions and reloads the current target, and activate(false) unregisters them. The
 * constructors load nothing, so the table stays empty until activate(true) or setTarget runs.
 */
package com.evreto.dream.console.views.accum;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class FertsModel extends DefaultSpanTableModel 
  implements ContextSensitiveTableModel, ConsoleModel, AccsModel, StyleModel {

  /**
   * Row list; table row i is the Fertilizer at index i, and it is refilled only by setTarget.
   */
  private List<Fertilizer> model = new ArrayList<>();
  /**
   * Per-cell styles keyed by row and column. setValueAt fetches the entry of the edited cell, so
   * resetStyles must run after every change to the row list.
   */
  private Table<CellStyle> styles = new Table<CellStyle>();
  private Localizer i18n = Context.getBean(Localizer.class);

  private boolean showNames;
  private boolean gadget;
  /**
   * Recomputed on each setTarget, where gadget mode forces read-only regardless of the context
   * setting.
   */
  private boolean readOnly = Context.isReadOnly();
  
  public FertsModel(boolean showNames) {
    this.showNames = showNames;
  }

  public FertsModel(boolean showNames, boolean gadget) {
    this.showNames = showNames;
    this.gadget = gadget;
  }

  @Override
  public void activate(boolean activate) {
    if (activate) {
      AnnotationProcessor.process(this);
      setTarget(Context.getCurrentTarget());
    }
    else {
      AnnotationProcessor.unprocess(this);
    }
  }

  @Override
  public int getObjectRow(ID oid) {
    for (int i = 0; i < model.size(); ++i) {
      if (model.get(i).getId().equals(oid)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void handleTargetSelection(String topic, ID id) {
  }

  @Override
  @EventTopicSubscriber (topic="ACC_FERTS")
  public void handleStateUpdate(String topic, Object o) {
    fireTableDataChanged();
  }
  
  @EventTopicSubscriber (topic="VIEW_UPDATE_FERTMETERS")
  public void handleStateUpdate2(String topic, Object o) {
    fireTableDataChanged();
  }

  /**
   * Each cell gets its own cloned style, so bolding one edited cell does not change the shared
   * fertmeter style. Every call here passes false, so the bold branch is unused.
   */
  private void resetStyles(boolean modified) {
    styles.clear();
    CellStyles cs = Context.getBean(CellStyles.class);
    for (int row = 0; row < getRowCount(); ++row) {
      for (int col = 0; col < getColumnCount(); ++col) {
        CellStyle style = cs.cloneStyle(cs.getFertmetersStyle());
        if (modified && col == 2) {
          style.setFontStyle(Font.BOLD);
        }
        styles.put(row, col, style);
      }
    }
  }

  public void setTarget(ID deviceID) {
    readOnly = gadget || Context.isReadOnly();
    model.clear();
    // Old spans are dropped before new rows are counted, otherwise spans from a previous device
    // would overlap the new rows.
    removeAllCellSpans();
    int rowCounter = 0;
    DeviceImage image = Context.getImage(deviceID);
    // With no image the table is emptied but listeners are still notified, so the view clears.
    if (image == null) {
      resetStyles(false);
      fireTableDataChanged();
      return;
    }
    Iterable<FertSite> sites = image.getObjects(FertSite.class);
    for (FertSite site : sites) {
      if (!site.isCentral()) continue;
      List<Fertilizer> ferts = site.getFertilizers();
      if (ferts.isEmpty()) continue;
      // Row span covering column 0 for this site's fertilizers. For example, a central site with 2
      // fertilizers followed by another site with 3 gives spans (0,0,2,1) and (2,0,3,1) over rows
      // 0 to 4.
      addCellSpan(new CellSpan(rowCounter, 0, ferts.size(), 1));
      for (Fertilizer fert : ferts) {
        model.add(fert);
        ++rowCounter;
      }
    }
    // A second pass over the image adds the non-central sites, so that they come after all central
    // ones.
    sites = image.getObjects(FertSite.class);
    for (FertSite site : sites) {
      if (site.isCentral()) continue;
      List<Fertilizer> ferts = site.getFertilizers();
      if (ferts.isEmpty()) continue;
      addCellSpan(new CellSpan(rowCounter, 0, ferts.size(), 1));
      for (Fertilizer fert : ferts) {
        model.add(fert);
        ++rowCounter;
      }
    }
    resetStyles(false);
    fireTableDataChanged();
  }

  @Override
  public int getColumnCount() {
    return 3;
  }

  @Override
  public int getRowCount() {
    if (model == null) {
      return 0;
    }
    return model.size();
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    // Only the accumulation column can be edited, and only when not read-only.
    return readOnly ? false : col == 2;
  }
  
  public Class<?> getCellClassAt(int row, int col) {
    return (col == 2) ? float.class : null;
  }

  @Override
  public ConverterContext getConverterContextAt(int row, int col) {
    if (col == 2) {
      return FloatConverter.CONTEXT;
    }
    return null;
  }

  public EditorContext getEditorContextAt(int row, int col) {
    return null;
  }
  
  @Override
  public Object getValueAt(int row, int col) {
    // Rows past the list give an empty string instead of throwing.
    if (row >= model.size()) {
      return "";
    }
    Fertilizer fert = model.get(row);
    if (fert == null) {
      return null;
    }
    switch (col) {
    case 0:
      return showNames ? fert.getFertSite().getName() : i18n.getLocation(fert);
    case 1:
      // Without names the 0-based position is shown 1-based, so position 0 displays as 1.
      return showNames ? fert.getName() : fert.getPosition() + 1;
    case 2:
      return fert.getAccumulation();
    }
    return null;
  }

  @Override
  public void setValueAt(Object o, int row, int col) {
    // The ACC_CHANGED topic is set on FieldNotifier before the setter runs. The value is cast to
    // Float because column 2 is declared float with FloatConverter.
    if ((col == 2) && (o != null) && (row < model.size())) {
      FieldNotifier.setTopic(Topics.ACC_CHANGED.name());
      Fertilizer fert = model.get(row);
      fert.setAccumulation((Float)o);
      styles.get(row, col).setFontStyle(Font.BOLD);
      fireTableDataChanged();
    }
  }
  
  @Override
  public void resetAccumulations() {
    // Clears the FieldNotifier topic before zeroing every fertilizer's accumulation.
    FieldNotifier.setTopic(null);
    for (Fertilizer fert : model) {
      if (fert != null) {
        fert.setAccumulation(0f);
      }
    }
    fireTableDataChanged();
  }

  @Override
  public boolean isShowNames() {
    return showNames;
  }

  @Override
  public void setShowNames(boolean showNames) {
    this.showNames = showNames;
    fireTableDataChanged();
  }
  
  @Override
  public void useTotal(boolean total) {
    fireTableDataChanged();
  }
  
  @Override
  public String getColumnName(int col) {
    switch (col) {
      case 0:
        return i18n.getString("AccumulationsView.table.FS");
      case 1:
        return i18n.getString("AccumulationsView.table.FERT");
      case 2:
        // The header of the amount column follows the context's US-units setting.
        return i18n.getString(Context.isUsaMetrics() ? "AccumulationsView.table.VOLUME2US" : "AccumulationsView.table.VOLUME2");
    }
    return null;
  }

  @Override
  public CellStyle  getCellStyleAt(int row, int col) {
    return styles.get(row, col);
  }
  
  @Override
  public boolean isCellStyleOn() {
    return true;
  }
    
  public boolean isCellSpanOn() {
    return true;
  }

  public void handleSelection(int row, int col) {
    // Out-of-range or empty selections are ignored. Column 0 pulses the whole site, and any other
    // column pulses the fertilizer.
    if ((model.isEmpty()) || (row < 0) || (row >= model.size())) {
      return;
    }
    Fertilizer fert = model.get(row);
    if (fert != null) {
      BusEvents.pulse((col == 0) ? fert.getFertSite() : fert);
    }
  }
}
