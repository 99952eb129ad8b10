/*
 * Shows one row per filter site, central or per line, in the image model's sorted order. The
 * columns are the site position, the number of filters, whether a downstream valve exists, and
 * whether a differential pressure sensor exists. Both flags are derived from whether the site
 * holds those objects. Adding a valve needs a free output and adding a sensor needs a free input,
 * while removing either is always allowed. Filter count and valve changes go through the image
 * model, and the sensor is set on the site itself.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.YesNoConverter;
import com.evreto.dream.imagemaker.models.FilterSiteModel;

import java.util.List;

public class ModelFilters extends BaseTableModel {

    private List<FilterSiteModel> model = Lists.newArrayList();
    private boolean central;

    public ModelFilters(boolean central) {
        this.central = central;
        reload(false);
    }

    @Override
    public void reload(boolean dirty) {
        imageModel = Context.getImageEditor().getModel();
        // Rows are rebuilt from scratch, so removed sites disappear and new ones appear in sorted
        // order.
        model.clear();
        removeAllCellSpans();
        model.addAll(imageModel.getFilterSitesSorted(central));
        fireTableDataChanged();
        if (dirty) {
            fireDirty();
        }
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getRowCount() {
        return model != null ? model.size() : 0;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        FilterSiteModel site = model.get(row);
        switch (col) {
        case 0:
            return false;
        case 1:
            return true;
        case 2:
            // A site without a valve can gain one only if an output is free.
            if (site.getDs() == null && !imageModel.canAddOutput()) {
                return false;
            }
            return true;
        case 3:
            // A site without a sensor can gain one only if an input is free.
            if (site.getDp() == null && !imageModel.canAddInput(false)) {
                return false;
            }
            return true;
        default:
            return false;
        }
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return central ? "Site" : "Line";
        case 1:
            return "Filters";
        case 2:
            return "Downstream valve";
        case 3:
            return "Differential pressure sensor";
        default:
            return "";
        }
    }

    public Class<?> getCellClassAt(int row, int col) {
        switch (col) {
        case 1:
            return Integer.class;
        case 2:
            return Boolean.class;
        case 3:
            return Boolean.class;
        default:
            return null;
        }
    }

    @Override
    public ConverterContext getConverterContextAt(int row, int col) {
        switch (col) {
        case 2:
        case 3:
            return YesNoConverter.CONTEXT;
        default:
            return null;
        }
    }

    public EditorContext getEditorContextAt(int row, int col) {
        return null;
    }

    @Override
    public Object getValueAt(int row, int col) {
        FilterSiteModel site = model.get(row);
        switch (col) {
        case 0:
            return imageModel.getFilterSitePosition(site);
        case 1:
            return site.getNofFilters();
        case 2:
            // Reported as present or absent rather than as the object itself, matching the Boolean
            // cell class.
            return site.getDs() != null;
        case 3:
            return site.getDp() != null;
        default:
            return "";
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        FilterSiteModel site = model.get(row);
        // Null edits are ignored; column 0 is read-only, but an edit there still fires a change
        // and a dirty event.
        if (value == null) {
            return;
        }
        switch (col) {
        case 0:
            break;
        case 1:
            // The count goes through the image model rather than the site directly.
            imageModel.setNofFilters(site, (Integer) value);
            break;
        case 2:
            imageModel.setDS(site, (Boolean) value);
            break;
        case 3:
            site.setDp((Boolean) value);
            break;
        default:
            break;
        }
        fireTableDataChanged();
        fireDirty();
    }

    /**
     * A null array returns all sites from getFilterSites instead of an empty list, unlike the
     * injector table.
     */
    public List<FilterSiteModel> getSites(int[] rows) {
        List<FilterSiteModel> selection = Lists.newArrayList();
        List<FilterSiteModel> sites = getSites();
        if (rows == null) {
            return sites;
        }
        for (int row : rows) {
            // Indexes look up the sorted table rows, so each must be within them.
            selection.add(model.get(row));
        }
        return selection;
    }

    public List<FilterSiteModel> getSites() {
        return imageModel.getFilterSites(central);
    }

}
