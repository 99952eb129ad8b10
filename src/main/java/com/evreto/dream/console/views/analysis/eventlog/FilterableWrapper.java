/*
 * Wraps a Swing table model in a JIDE filterable model and records which column indexes allow
 * automatic filtering. That set comes either from the wrapped model's own FilterableModel list or
 * from a collection passed in and copied at construction.
 */
package com.evreto.dream.console.views.analysis.eventlog;

import com.google.common.collect.Lists;
import com.jidesoft.grid.FilterableTableModel;
import com.evreto.dream.console.models.FilterableModel;

import java.util.Collection;
import java.util.Comparator;

import javax.swing.table.TableModel;

public class FilterableWrapper extends FilterableTableModel {
  private Collection<Integer> columns;
  
  public FilterableWrapper(TableModel model) {
    super(model);
    if (model instanceof com.evreto.dream.console.models.FilterableModel) {
      this.columns = ((com.evreto.dream.console.models.FilterableModel)model).getFiltrerableColumns();
    }
  }

  public FilterableWrapper(TableModel model, Collection<java.lang.Integer> columns) {
    super(model);
    this.columns = Lists.newArrayList(columns);
  }

  @Override
  public Object[] getPossibleValues(int columnIndex, Comparator comparator) {
    return super.getPossibleValues(columnIndex, comparator);
  }
  
  public boolean isColumnAutoFilterable(int column) {
    // With no column set, for example a plain model that is not a FilterableModel, this returns
    // false for every column.
    return ((columns != null) && columns.contains(column));
  }
}
