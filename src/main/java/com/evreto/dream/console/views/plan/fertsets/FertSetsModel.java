/*
 * Builds the table model for the fertilizer sets of one site, turning each set into one row per
 * fertilizer and merging the set-wide columns 0 to 3 across those rows with cell spans. The
 * constructor runs prepare to build the rows, and class, value, editability, converter and editor
 * queries are then handed to the FertSetRow at the row index. setValueAt sets the FieldNotifier
 * topic to FSET_CHANGED, the topic the view listens on, before writing into the row, then bolds
 * that cell's style and fires a data change. setChanges bolds cells for fields already changed,
 * and the style table is sized in prepare from the rows built there.
 */
package com.evreto.dream.console.views.plan.fertsets;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FertilizerSet;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;

import java.awt.Font;
import java.util.Collection;
import java.util.List;

public class FertSetsModel extends DefaultSpanTableModel implements ContextSensitiveTableModel, StyleModel {

    private FertSite site;
    private List<FertSetRow> rows = Lists.newArrayList();
    /**
     * Cell styles by row and column, rebuilt in prepare to match the current row and column
     * counts.
     */
    private Table<CellStyle> styles = new Table<>();

    /**
     * Read once in the constructor; when true no cell is editable.
     */
    private boolean readOnly;
    /**
     * Chooses between the US and default enum converter names for column 5.
     */
    private boolean us;

//======================================================================================================================
// PUBLIC
//----------------------------------------------------------------------------------------------------------------------

    /**
     * ctor
     */
    public FertSetsModel(FertSite site) {
    	super();
        readOnly = Context.isReadOnly();
        us = Context.isUsaMetrics();
        this.site = site;
        prepare();
    }

    public void clear(int row) {
    	// A negative row clears every row; since rows of one set share the set, clearing any of
    	// them clears that whole set.
    	if(row < 0) {
	    	for(int i=0; i < rows.size(); i++) {
	    		rows.get(i).clear();
	    	}
	    	return;
    	}
    	rows.get(row).clear();
    }

    public void prepare() {

    	// With a null site the row list stays empty and the style table keeps its old contents.
    	rows.clear();

    	if(site == null) {
			return;
		}

		// one row per fertilizer; the set columns span all rows of a set
		int rowCounter = 0;
		for(FertilizerSet set : site.getSets()) {
			if(set == null) {
				// Null sets are skipped without advancing rowCounter, so the following spans stay
				// contiguous.
				continue;
			}
			// Every set gets as many rows as the site has fertilizer IDs; e.g. 3 sets and 4
			// fertilizers give 12 rows, with 4-row spans on columns 0 to 3 starting at rows 0, 4
			// and 8.
			int nofFerts = site.getFertilizerIDs().size();
			if(nofFerts == 0) {
				continue;
			}
			addCellSpan(new CellSpan(rowCounter, 0, nofFerts, 1));
			addCellSpan(new CellSpan(rowCounter, 1, nofFerts, 1));
			addCellSpan(new CellSpan(rowCounter, 2, nofFerts, 1));
			addCellSpan(new CellSpan(rowCounter, 3, nofFerts, 1));
			for(int i=0; i < nofFerts; i++) {
				rows.add(new FertSetRow(site, set, i));
				rowCounter++;
			}
		}

        // Runs after the rows are added, so getRowCount already gives the new size for the style
        // table.
        styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount());

        fireTableDataChanged();
    }

	public void setChanges(Collection<ImageField> changes) {
		for(ImageField field : changes) {
			// Each field is tried against every row; rows whose set lacks it give column -1, and
			// the style lookup is null-checked before bolding.
			for(int row=0; row < rows.size(); row++) {
				int col = rows.get(row).field2column(field);
				CellStyle style = styles.get(row, col);
				if(style != null) {
					style.setFontStyle(Font.BOLD);
				}
			}
		}
	}

    @Override
    public int getColumnCount() {
        return 7;
    }

    @Override
    public int getRowCount() {
        return ((rows == null) || rows.isEmpty()) ? 0 : rows.size(); 
    }

    /* (non-Javadoc)
     * @see com.jidesoft.grid.ContextSensitiveTableModel#getCellClassAt(int, int)
     */
    @Override
    public Class<?> getCellClassAt(int row, int col) {
        return ((rows != null) && !rows.isEmpty()) ? rows.get(row).getCellClassAt(col) : null;
    }

    /* (non-Javadoc)
     * @see com.jidesoft.grid.ContextSensitiveTableModel#getConverterContextAt(int, int)
     */
    @Override
    public ConverterContext getConverterContextAt(int row, int col) {
    	if (col == 5) {
			// A new context is built on each call, with this row's allowed dosage modes as the
			// user object.
			return new ConverterContext(us ? "EnumConverterUs" : "EnumConverter",  rows.get(row).getFertDosageModes());
		} else if (col == 6) {
			return rows.get(row).getFertDosageConverter();
		} else {
	        return null;
        }
    }

    @Override
    public EditorContext getEditorContextAt(int row, int col) {
        return rows.get(row).getEditorContext(col);
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
		// Read-only mode overrides the row's own editability.
		return ((rows != null) && !rows.isEmpty() && !readOnly) ? rows.get(row).isEditable(col) : false;
    }
    
    @Override
    public Object getValueAt(int row, int col) {
		if((rows != null) && !rows.isEmpty()) {
			FertSetRow entry = rows.get(row);
			return entry.getValueAt(col);
		}
		return null;
    }

    @Override
    public void setValueAt(Object o, int row, int col) {
        // Null and unchanged values return early, so committing an unedited cell neither bolds it
        // nor raises a change.
        if((o == null) || o.equals(getValueAt(row, col))) {
            return;
        }
		FieldNotifier.setTopic(Topics.FSET_CHANGED.name());
		FertSetRow entry = rows.get(row);
		entry.setValueAt(o, col);			
		// The bold stays until a new model is built, as the view does after saving or undoing.
		styles.get(row, col).setFontStyle(Font.BOLD);
        fireTableDataChanged();
    }

    
	public String getColumnName(int col) 
	{
		if((rows != null) && !rows.isEmpty()) {
			// Headers come from the first row, as every row returns the same names; an empty model
			// gives null headers.
			FertSetRow entry = rows.get(0);
			return (entry == null) ? null : entry.getColumnName(col);
		}
		return null;
	}

    /* (non-Javadoc)
     * @see com.jidesoft.grid.StyleModel#getCellStyleAt(int, int)
     */
    @Override
    public CellStyle getCellStyleAt(int row, int col) {
        return styles.get(row, col);
    }
    
    /* (non-Javadoc)
     * @see com.jidesoft.grid.StyleModel#isCellStyleOn()
     */
    @Override
    public boolean isCellStyleOn() {
        return true;
    }
    
    @Override
    public boolean isCellSpanOn() {
    	return true;
    }
    
}
