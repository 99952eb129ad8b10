/*
 * Builds a read-only table listing every fertilizer of a device's fertilizer sites, one row per
 * fertilizer, with the site's ID, name and associated lines merged into one spanned cell over that
 * site's rows. setTarget flattens the sites into the fertilizer list and builds the spans, and
 * getValueAt reads the site back from each fertilizer. The target is loaded only by activate; the
 * bus handlers leave the table unchanged.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;

import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class SystemFertsModel extends DefaultSpanTableModel implements ConsoleModel, StyleModel, Selectable {

  private List<FertSite> sites = Lists.newArrayList();
  /**
   * Fertilizers flattened in site order; row i shows ferts.get(i).
   */
  private List<Fertilizer> ferts = Lists.newArrayList();
  /**
   * A single style shared by every cell.
   */
  private CellStyle style;
  /**
   * Equals ferts.size() once setTarget finishes.
   */
  private int nofRows;

  private Localizer i18n = Context.getLocalizer();

  public SystemFertsModel() {
    style = Context.getBean(CellStyles.class).getDefaultStyle();
  }

  @Override
  public void activate(boolean activate) {
    if (activate) {
      AnnotationProcessor.process(this);
      setTarget(Context.getCurrentTarget());
    } else
      AnnotationProcessor.unprocess(this);
  }

  @Override
  public int getObjectRow(ID oid) {
    for (int i = 0; i < ferts.size(); i++) {
      if (ferts.get(i).getId().equals(oid))
        return i;
    }
    return -1;
  }

  @Override
  public void handleStateUpdate(String topic, Object event) {
  }

  @EventTopicSubscriber(topic = "CHANGE_TARGET")
  @Override
  public void handleTargetSelection(String topic, ID id) {
  }

  @SuppressWarnings("boxing")
  public void setTarget(ID deviceID) {
    // Spans from the previous target are removed before new ones are added, so merged cells never
    // outlive their rows.
    nofRows = 0;
    sites.clear();
    ferts.clear();
    removeAllCellSpans();
    sites.addAll(Helper.getFertSites(deviceID));
    int rowCounter = 0;
    for (FertSite site : sites) {
      List<Fertilizer> thisferts = site.getFertilizers();
      // Sites without fertilizers get no rows and no spans.
      if (thisferts.isEmpty())
        continue;
      ferts.addAll(thisferts);
      // Site columns span all of the site's fertilizer rows
      addCellSpan(new CellSpan(rowCounter, 0, thisferts.size(), 1));
      addCellSpan(new CellSpan(rowCounter, 1, thisferts.size(), 1));
      addCellSpan(new CellSpan(rowCounter, 2, thisferts.size(), 1));
      rowCounter += thisferts.size();
    }
    nofRows = rowCounter;
    fireTableDataChanged();
  }

  @Override
  public int getColumnCount() {
    return 7;
  }

  @Override
  public int getRowCount() {
    return nofRows;
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  @SuppressWarnings("boxing")
  @Override
  public Object getValueAt(int row, int col) {
    Fertilizer fert = ferts.get(row);
    if (fert == null)
      return null;
    FertSite site = fert.getFertSite();
    switch (col) {
      case 0:
        return Helper.id2dispay(site.getId(), false);
      case 1:
        return site.getName();
      case 2:
        return Helper.ids2Csv(site.getAssociatedLines());
      case 3:
        // Positions are stored from zero and shown from one.
        return fert.getPosition() + 1;
      case 4:
        return fert.getName();
      case 5:
        return i18n.getString(fert.getFertMeter() != null ? "common.YES" : "common.NO");
      case 6:
        // The booster flag is looked up on the site at the fertilizer's position.
        return i18n.getString(site.getBoosterAt(fert.getPosition()) ? "common.YES" : "common.NO");
    }
    return null;
  }

  @Override
  public String getColumnName(int col) {
    switch (col) {
      case 0:
        return i18n.getString("common.ID");
      case 1:
        return i18n.getString("common.NAME");
      case 2:
        return i18n.getString("common.USED");
      case 3:
        return i18n.denum(ObjectType.FERT);
      case 4:
        return i18n.getString("common.NAME");
      case 5:
        return i18n.denum(ObjectType.FERTMETER);
      case 6:
        return i18n.denum(ObjectType.BOOSTER);
    }
    return null;
  }

  @Override
  public CellStyle getCellStyleAt(int row, int col) {
    return style;
  }

  @Override
  public boolean isCellStyleOn() {
    return true;
  }

  @Override
  public void selectRow(int row) {
    // Pulses the fertilizer shown on that model row on the event bus.
    BusEvents.pulse(ferts.get(row));
  }
}
