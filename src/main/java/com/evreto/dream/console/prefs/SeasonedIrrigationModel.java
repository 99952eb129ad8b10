/*
 * Table model that lists the items of one Seasoned object, one row per item, showing the device
 * object's location, sid and name and the season assigned to it. Only the season column can be
 * edited, with a choice from the seasons the analysis library holds for the device. setSeasoned
 * loads those seasons into a list that getValueAt searches. An edit stores the season's id string
 * in the item and passes the whole Seasoned to library.update. removeItems and clear change the
 * item list and refresh the table without calling the library.
 */
package com.evreto.dream.console.prefs;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.Season;
import com.evreto.server.core.Seasoned;
import com.evreto.server.core.SeasonedItem;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SeasonedIrrigationModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel {

    private ID did;
    private Seasoned seasoned;
    /**
     * Seasons cached by setSeasoned and used only by getValueAt; empty while no Seasoned is set.
     */
    private List<Season> seasons;

    private AnalysisLibrary library = Context.getAnalysisLibrary();
    private CellStyle style = Context.getBean(CellStyles.class).getDefaultStyle();
    private Localizer i18n = Context.getBean(Localizer.class);


    public void setSeasoned(Seasoned seasoned) {
        // A null Seasoned leaves did null and seasons empty, and getRowCount then reports 0.
        did = seasoned != null ? new ID(seasoned.getDid()) : null;
        this.seasoned = seasoned;
        seasons = Lists.newArrayList();
        if (did != null) {
            seasons = library.getSeasons(did);
        }
        fireTableDataChanged();
    }

    public Seasoned getSeasoned() {
        return seasoned;
    }

    /**
     * indexes are row positions and each must be inside the item list, or get throws.
     */
    public void removeItems(int[] indexes) {
        if (seasoned == null) {
            return;
        }
        List<SeasonedItem> actual = seasoned.getItems();
        List<SeasonedItem> selected = Lists.newArrayList();
        // Items are gathered before any removal, since removing first would shift the later
        // indexes; e.g. removing rows 1 and 3 one after the other would make the second removal
        // take the old row 4.
        for (int i: indexes) {
            selected.add(actual.get(i));
        }
        for (SeasonedItem item: selected) {
            // List.remove(Object) drops the first equal element.
            actual.remove(item);
        }
        fireTableDataChanged();
    }

    public void clear() {
        if (seasoned == null) {
            return;
        }
        seasoned.clear();
        fireTableDataChanged();
    }


    @Override
    public Class<?> getCellClassAt(int row, int col) {
        // Only column 3 reports a cell class (Object[]); the rest return null.
        if (col == 3) {
            return Object[].class;
        }
        return null;
    }

    @Override
    public ConverterContext getConverterContextAt(int row, int col) {
        return col == 3 ? new ConverterContext("Enums", getPossibleValues(row, col)) : null;
    }

    @Override
    public EditorContext getEditorContextAt(int row, int col) {
        return col == 3 ? new EditorContext("Enums") : null;
    }

    private Object[] getPossibleValues(int row, int col) {
        // Reloads the seasons from the library on each call instead of using the cached list, and
        // requires seasoned to be set.
        ID did = new ID(seasoned.getDid());
        List<Season> seasons = library.getSeasons(did);
        return seasons.toArray(new Season[seasons.size()]);
    }

    @Override
    public int getRowCount() {
        if (seasoned == null) {
            return 0;
        }
        return seasoned.getItems().size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // A global read-only context blocks all editing; otherwise only the season column is
        // editable.
        if (Context.isReadOnly()) {
            return false;
        }
        return col == 3;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (seasoned == null) {
            return null;
        }
        SeasonedItem item = seasoned.getItems().get(row);
        // The row's device object is found from the item's oid combined with the device ID; if it
        // is missing, every column of that row shows null.
        ID oid = IDUtils.makeID(did, item.getOid());
        DeviceObject object = Context.getObject(oid);
        if (object == null) {
            return null;
        }
        switch (col) {
            case 0: {
                return Context.getLocalizer().getLocation(object);
            }
            case 1: {
                return object.getId().getSid();
            }
            case 2: {
                return object.getName();
            }
            case 3: {
                // The cached season whose id equals the item's stored season is shown; with no
                // match the cell is null.
                for (Season season: seasons) {
                  if (season.getId().equals(item.getSeason())) {
                      return season;
                  }
                }
                break;
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if ((seasoned == null) || (value == null)) {
            return;
        }
        // Cast assumes the editor returns one of the Season values from getPossibleValues; col is
        // not checked, since only column 3 is editable.
        Season season = (Season)value;
        SeasonedItem item = seasoned.getItems().get(row);
        item.setSeason(season.getId().toString());
        // Each single-cell edit sends the whole Seasoned object to the library.
        library.update(seasoned);
        fireTableCellUpdated(row, col);
    }

    @Override
    public String getColumnName(int col) {
        // Header text is looked up by column index, e.g. "SeasonedIrrigationModel.th.3" for the
        // season column.
        return i18n.getString("SeasonedIrrigationModel.th." + col);
    }

    @Override
    public CellStyle getCellStyleAt(int row, int col) {
        // All cells share the one default style fetched at construction.
        return style;
    }

    @Override
    public boolean isCellStyleOn() {
        return true;
    }

}
