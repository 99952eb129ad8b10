/*
 * Lists the injectors of every central site, or of every line's local site, as one flat table in
 * sorted site order. Each site's rows are grouped by a vertical cell span in column 0. Column 0
 * holds the site or line position and column 1 the injector position. Columns 2 and 3 are yes/no
 * flags for fertilization meter and booster, and only these two can be edited, depending on free
 * inputs and outputs in the image model. Edits go straight to the injector, and the table then
 * reloads its cells and marks the image dirty.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.EditorContext;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.YesNoConverter;
import com.evreto.dream.imagemaker.models.FertModel;
import com.evreto.dream.imagemaker.models.FertSiteModel;
import com.evreto.dream.imagemaker.models.IOModel;

import java.util.List;

public class ModelFerts extends BaseTableModel {

    /**
     * Injectors of all sites concatenated; row number is the index into this list.
     */
    private List<FertModel> model = Lists.newArrayList();
    /**
     * Chooses central sites or local line sites, and sets the heading of column 0.
     */
    private boolean central;

    public ModelFerts(boolean central) {
        this.central = central;
        reload(false);
    }

    @Override
    public void reload(boolean dirty) {
        imageModel = Context.getImageEditor().getModel();
        model.clear();
        // Old spans are dropped before rebuilding, because row positions change with the injector
        // counts.
        removeAllCellSpans();
        int rowCounter = 0;
        for (FertSiteModel site : imageModel.getFertSitesSorted(central)) {
            int nofFerts = site.getFerts().size();
            if (nofFerts > 0) {
                // Spans rowCounter through rowCounter+nofFerts-1 in column 0. For example, sites
                // with 2 and 3 injectors give spans over rows 0–1 and 2–4; a site with no
                // injectors adds neither rows nor a span.
                addCellSpan(new CellSpan(rowCounter, 0, nofFerts, 1));
                model.addAll(site.getFerts());
                rowCounter += nofFerts;
            }
        }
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
        FertModel fert = model.get(row);
        switch (col) {
        case 0:
            return false;
        case 1:
            return false;
        case 2:
            // Turning a meter on needs a free input; an injector that already has a meter skips
            // this test.
            if (fert.getFertMeter() == null && !imageModel.canAddInput(false)) {
                return false;
            }
            // an existing meter that was not added by the user cannot be toggled
            if (fert.getFertMeter() != null && !fert.getFertMeter().isAdded()) {
            	return false;
            }
            return true;
        case 3:
            // An injector that does not use a booster keeps the cell editable, but turning its
            // booster on needs a free output.
            if (!fert.isUsesBooster()) {
                return fert.isBooster() || imageModel.canAddOutput();
            }
            // The booster belongs to the site, so all injectors of one site share it.
            IOModel booster = fert.getSite().getBooster();
            // Turning the booster on needs a free output, while turning it off does not.
            if (!fert.isBooster() && !imageModel.canAddOutput()) {
                return false;
            }
            // a booster that neither it nor the injector added cannot be toggled
            if (booster != null && !booster.isAdded() && !fert.isAdded() && fert.isBooster()) {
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
            return "Injector";
        case 2:
            return "Fertilization meter";
        case 3:
            return "Booster";
        default:
            return "";
        }
    }

    public Class<?> getCellClassAt(int row, int col) {
        // Columns 2 and 3 are Boolean for the yes/no converter; columns 0 and 1 return null.
        return col > 1 ? Boolean.class : null;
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
        FertModel fert = model.get(row);
        switch (col) {
        case 0:
            // Column 0 is the site's position in the image model, and column 1 is the injector's
            // position within its own site.
            return imageModel.getFertSitePosition(fert);
        case 1:
            return fert.getSite().getFertPosition(fert);
        case 2:
            return fert.isFertMeter();
        case 3:
            return fert.isBooster();
        default:
            return "";
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Columns 0 and 1 change nothing, yet still fire a data change and a dirty event.
        FertModel fert = model.get(row);
        switch (col) {
        case 0:
            break;
        case 1:
            break;
        case 2:
            fert.setFertMeter((Boolean) value);
            break;
        case 3:
            fert.setBooster((Boolean) value);
            break;
        default:
            break;
        }
        fireTableDataChanged();
        fireDirty();
    }

    /**
     * Returns the distinct sites of the selected rows in selection order, so several injectors of
     * one site yield that site once; a null array gives an empty list.
     */
    public List<FertSiteModel> getSites(int[] rows) {
        List<FertSiteModel> sites = Lists.newArrayList();
        if (rows == null) {
            return sites;
        }
        for (int i = 0; i < rows.length; i++) {
            FertModel fert = model.get(rows[i]);
            if (!sites.contains(fert.getSite())) {
                sites.add(fert.getSite());
            }
        }
        return sites;
    }

    /**
     * Returns null for an index outside the rows, such as -1 when nothing is selected.
     */
    public FertModel getInjector(int row) {
        if (row >= 0 && row < model.size()) {
            return model.get(row);
        }
        return null;
    }

    public List<FertSiteModel> getSites() {
        // Read from getFertSites rather than the sorted list that fills the rows, so its order is
        // not tied to row order.
        return imageModel.getFertSites(central);
    }

}
