/*
 * Describes one row of a program planning grid: the constructor turns a ProgramAttribute, plus an
 * index for per-fertilizer rows, into a localized title, a PlanningCategory and an editable flag,
 * and createSpans works out which cells of this row merge across a list of columns. Spans are
 * chosen in stages: fewer than two columns give none, a work-together unit merges the whole row,
 * and otherwise the attribute picks no merging, merging by line ID, or merging by the site
 * Helper.line2FertSite derives from the line ID. rowNumber goes into every CellSpan, so it must
 * match the row's grid position when spans are built.
 */
package com.evreto.dream.console.views.plan.program;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellSpan;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;

import java.util.List;

public class PlanningRow {

    // ==============================================================================================================[ FIELDS ]===
    private String title;
    /**
     * Set only by the constructor switch or setCategory; every current ProgramAttribute constant
     * has a case, so it is non-null unless setCategory is given null.
     */
    private PlanningCategory category;
    private ProgramAttribute attribute;
    /**
     * Zero-based; it appears only in FERT_* titles, shown as index + 1.
     */
    private int attributeIndex;
    /**
     * Grid row index placed in every CellSpan this row creates.
     */
    private int rowNumber;
    private boolean editable;

    //Support
    private Localizer i18n = Context.getBean( Localizer.class );

    // ======================================================================================================[ CONSTRUCTORS ]===
    public PlanningRow ( int rowNumber, ProgramAttribute attribute ) {
        // Delegates with index 0, so a FERT_* row built this way is titled with "[1]".
        this( rowNumber, attribute, 0 );
     }

    public PlanningRow ( int rowNumber, ProgramAttribute attribute, int attributeIndex) {
        this.rowNumber = rowNumber;
        this.attribute = attribute;
        this.attributeIndex = attributeIndex;
        // The i18n field initializer has already run, so the Localizer is usable here. The two
        // leading spaces indent the title; FERT_* cases later prepend another "  [n] ", e.g. index
        // 1 gives "  [2]   " followed by the name.
        this.title = "  " + i18n.denum( attribute );
        // Each constant has its own case; a constant added without one would leave category null
        // and editable false.
        switch( attribute ) {
            case VALVE_STATUS:
                this.category = PlanningCategory.STATUS;
                editable = false;
                break;
            case VALVE_FLOW:
                // Appends the flow units after a comma, giving "  <name>, <units>".
                this.title = String.format( "%s, %s", this.title, Helper.getFlowUnits( true ) );
                this.category = PlanningCategory.STATUS;
                editable = false;
                break;
            case WATER_MODE:
                this.category = PlanningCategory.DOSAGE;
                editable = true;
                break;
            case WATER_BEFORE_MODE:
                this.category = PlanningCategory.DOSAGE;
                editable = true;
                break;
            case WATER_PLANNED:
                this.category = PlanningCategory.DOSAGE;
                editable = true;
                break;
            case WATER_LEFT:
                this.category = PlanningCategory.DOSAGE;
                editable = true;
                break;
            // WATER_CALC is the only DOSAGE row that is not editable.
            case WATER_CALC:
                this.category = PlanningCategory.DOSAGE;
                editable = false;
                break;
            case WATER_BEFORE_LOCAL:
                this.category = PlanningCategory.DOSAGE;
                editable = true;
                break;
            case WATER_BEFORE_SPECIAL:
                this.category = PlanningCategory.DOSAGE;
                editable = true;
                break;
            case WATER_BEFORE_SPECIAL_ADD:
                this.category = PlanningCategory.DOSAGE;
                editable = true;
                break;
            case WATER_BEFORE_CENTRAL:
                this.category = PlanningCategory.DOSAGE;
                editable = true;
                break;
            case WATER_AFTER:
                this.category = PlanningCategory.DOSAGE;
                editable = true;
                break;
            case EC_LOCAL_PLANNED:
                this.category = PlanningCategory.LOCAL_ECPH;
                editable = true;
                break;
            // Last, average and scaled values are read-only; only the PLANNED row of each EC or pH
            // group is editable.
            case EC_LOCAL_LAST:
            case EC_LOCAL_AVERAGE:
            case EC_LOCAL_SCALED:
                this.category = PlanningCategory.LOCAL_ECPH;
                editable = false;
                break;
            case EC_CENTRAL_PLANNED:
                this.category = PlanningCategory.CENTRAL_ECPH;
                editable = true;
                break;
            case EC_CENTRAL_LAST:
            case EC_CENTRAL_AVERAGE:
            case EC_CENTRAL_SCALED:
                this.category = PlanningCategory.CENTRAL_ECPH;
                editable = false;
                break;
            case PH_LOCAL_PLANNED:
                this.category = PlanningCategory.LOCAL_ECPH;
                editable = true;
                break;
            case PH_LOCAL_LAST:
            case PH_LOCAL_AVERAGE:
            case PH_LOCAL_SCALED:
                this.category = PlanningCategory.LOCAL_ECPH;
                editable = false;
                break;
            case PH_CENTRAL_PLANNED:
                this.category = PlanningCategory.CENTRAL_ECPH;
                editable = true;
                break;
            case PH_CENTRAL_LAST:
            case PH_CENTRAL_AVERAGE:
            case PH_CENTRAL_SCALED:
                this.category = PlanningCategory.CENTRAL_ECPH;
                editable = false;
                break;
            case FERT_LOCAL_MODE:
                // Adding 1 numbers the fertilizer rows from 1, so attributeIndex 0 is shown as
                // "[1]".
                this.title = String.format( "  [%d] %s", ( attributeIndex + 1 ), this.title );
                this.category = PlanningCategory.LOCAL_FERTILIZATION;
                editable = true;
                break;
            case FERT_LOCAL_PLANNED:
                this.title = String.format( "  [%d] %s", ( attributeIndex + 1 ), this.title );
                this.category = PlanningCategory.LOCAL_FERTILIZATION;
                editable = true;
                break;
            case FERT_LOCAL_LEFT:
                this.title = String.format( "  [%d] %s", ( attributeIndex + 1 ), this.title );
                this.category = PlanningCategory.LOCAL_FERTILIZATION;
                editable = true;
                break;
            case FERT_CENTRAL_MODE:
                this.title = String.format( "  [%d] %s", ( attributeIndex + 1 ), this.title );
                this.category = PlanningCategory.CENTRAL_FERTILIZATION;
                editable = true;
                break;
            case FERT_CENTRAL_PLANNED:
                this.title = String.format( "  [%d] %s", ( attributeIndex + 1 ), this.title );
                this.category = PlanningCategory.CENTRAL_FERTILIZATION;
                editable = true;
                break;
            case FERT_CENTRAL_LEFT:
                this.title = String.format( "  [%d] %s", ( attributeIndex + 1 ), this.title );
                this.category = PlanningCategory.CENTRAL_FERTILIZATION;
                editable = true;
                break;
        }
    }

    // =====================================================================================================[ PUBLIC METHODS ]===
    public boolean isUrgent () {
        // True only for the three *_LEFT rows; every other attribute, including WATER_PLANNED, is
        // not urgent.
        switch( attribute ) {
            case WATER_LEFT:
            case FERT_LOCAL_LEFT:
            case FERT_CENTRAL_LEFT:
                return true;
            default:
                return false;
        }

    }

    /**
     * Returns CellSpans as (row, column, rowSpan, columnSpan), always one row high and never one
     * column wide; columns are read in list order as left-to-right.
     */
    public List<CellSpan> createSpans ( List<PlanningColumn> columns ) {
        List<CellSpan> spans = Lists.newArrayList();
        // Zero or one column leaves nothing to merge, and the empty check also keeps
        // columns.get(0) below from failing.
        if ( (columns.size() == 1) || (columns.isEmpty()) )
            return spans;
        PlanningColumn firstColumn = columns.get( 0 );
        // Only the first column's unit type is examined for the whole list.
        SequenceUnit unit = firstColumn.getUnit();
        if ( unit.getType().equals( SequenceUnitType.WORK_TOGETHER ) ) {
            //Every work-together group is ONE set of commands !
            spans.add( new CellSpan( rowNumber, firstColumn.getColumnNumber(), 1, columns.size() ) );
            return spans;
        }
        // WATER_MODE is the only constant without a case here, so it falls through to the empty
        // list at the end.
        switch( attribute ) {
            case WATER_AFTER:
            case VALVE_STATUS:
            case VALVE_FLOW:
            case WATER_PLANNED:
            case WATER_LEFT:
            case WATER_CALC:
                // OK... no spans here!
                return spans;

            case WATER_BEFORE_MODE:
            case WATER_BEFORE_LOCAL:
            case WATER_BEFORE_SPECIAL:
            case WATER_BEFORE_SPECIAL_ADD:
            case EC_LOCAL_PLANNED:
            case EC_LOCAL_LAST:
            case EC_LOCAL_AVERAGE:
            case EC_LOCAL_SCALED:
            case PH_LOCAL_PLANNED:
            case PH_LOCAL_LAST:
            case PH_LOCAL_AVERAGE:
            case PH_LOCAL_SCALED:
            case FERT_LOCAL_MODE:
            case FERT_LOCAL_PLANNED:
            case FERT_LOCAL_LEFT:
                return spanLocalFertilization( columns );

            case WATER_BEFORE_CENTRAL:
            case EC_CENTRAL_PLANNED:
            case EC_CENTRAL_LAST:
            case EC_CENTRAL_AVERAGE:
            case EC_CENTRAL_SCALED:
            case PH_CENTRAL_PLANNED:
            case PH_CENTRAL_LAST:
            case PH_CENTRAL_AVERAGE:
            case PH_CENTRAL_SCALED:
            case FERT_CENTRAL_MODE:
            case FERT_CENTRAL_PLANNED:
            case FERT_CENTRAL_LEFT:
                return spanCentralFertilization( columns );

        }
        // Reached only by WATER_MODE, which therefore never spans.
        return spans;
    }

    // ====================================================================================================[ PRIVATE METHODS ]===
    private List<CellSpan> spanLocalFertilization( List<PlanningColumn> columns ) {
        // Run-length merge: adjacent columns with equal line IDs form one run, and adjacent
        // columns with null IDs form a run of their own. For lines null, null, A, A, B in columns
        // 3 to 7 the result is spans at column 3 and column 5, each two wide; B alone yields none.
        List<CellSpan> spans = Lists.newArrayList();
        // Start with the first column
        PlanningColumn firstColumn = columns.get( 0 );
        ID previousLine = null;
        // spanSize counts the columns in the current run and achorCol is the number of its first
        // column; both start on the first column, which is why it is not counted again below.
        int spanSize = 1;
        int achorCol = firstColumn.getColumnNumber();
        for (PlanningColumn currentColumn : columns) {
            ID currentLine = currentColumn.getLineID();
            // Continues a run of line-less columns; the first column is skipped in the count
            // because spanSize already includes it.
            if ((currentLine == null) && (previousLine == null)) {
                previousLine = currentLine;
                if (currentColumn != firstColumn) spanSize++;
                continue;
            }

            // A change between null and non-null ends the run; only runs of two or more are saved,
            // since a single cell needs no span.
            if (((currentLine != null) && (previousLine == null))
                    ||((currentLine == null) && (previousLine != null))) {
                //Save the previous position span
                if (spanSize>1) {
                    CellSpan span = new CellSpan(rowNumber, achorCol, 1, spanSize);
                    spans.add(span);
                }
                spanSize = 1;
                achorCol = currentColumn.getColumnNumber();
                previousLine = currentLine;
                continue;
            }

            // Both IDs are non-null here because every null case has already continued.
            if (currentLine.equals( previousLine )) {
                previousLine = currentLine;
                spanSize++;
            } else {
                if (spanSize>1) {
                    CellSpan span = new CellSpan(rowNumber, achorCol, 1, spanSize);
                    spans.add(span);
                }
                spanSize = 1;
                achorCol = currentColumn.getColumnNumber();
                previousLine = currentLine;
            }
        }
        // The loop saves a run only when the next one starts, so the last run is saved here.
        if (spanSize>1) {
            CellSpan span = new CellSpan(rowNumber, achorCol, 1, spanSize);
            spans.add(span);
        }
        return spans;
    }

    private List<CellSpan> spanCentralFertilization( List<PlanningColumn> columns ) {
        // Same run-length merge as spanLocalFertilization, but keyed by the site returned by
        // Helper.line2FertSite, so columns of different lines that map to the same site merge into
        // one span, and columns whose site is null form runs of their own.
        List<CellSpan> spans = Lists.newArrayList();
        // Start with the first column
        PlanningColumn firstColumn = columns.get( 0 );
        ID previousSite = null;
        int spanSize = 1;
        int achorCol = firstColumn.getColumnNumber();
        for (PlanningColumn currentColumn : columns) {
            ID currentSite = Helper.line2FertSite( currentColumn.getLineID(), true );
            if ((currentSite == null) && (previousSite == null)) {
                previousSite = currentSite;
                if (currentColumn != firstColumn) spanSize++;
                continue;
            }

            if (((currentSite != null) && (previousSite == null))
                    ||((currentSite == null) && (previousSite != null))) {
                //Save the previous position span
                if (spanSize>1) {
                    CellSpan span = new CellSpan(rowNumber, achorCol, 1, spanSize);
                    spans.add(span);
                }
                spanSize = 1;
                achorCol = currentColumn.getColumnNumber();
                previousSite = currentSite;
                continue;
            }

            if (currentSite.equals( previousSite )) {
                previousSite = currentSite;
                spanSize++;
            } else {
                if (spanSize>1) {
                    CellSpan span = new CellSpan(rowNumber, achorCol, 1, spanSize);
                    spans.add(span);
                }
                spanSize = 1;
                achorCol = currentColumn.getColumnNumber();
                previousSite = currentSite;
            }
        }
        // The loop saves a run only when the next one starts, so the last run is saved here.
        if (spanSize>1) {
            CellSpan span = new CellSpan(rowNumber, achorCol, 1, spanSize);
            spans.add(span);
        }
        return spans;
    }

    // ===================================================================================================[ GETTERS/SETTERS ]===
    public String getTitle () {
        return title;
    }

    public void setTitle ( String title ) {
        // Replaces the whole built title, including any "[n]" prefix or flow units.
        this.title = title;
    }

    public PlanningCategory getCategory () {
        return category;
    }

    public void setCategory ( PlanningCategory category ) {
        this.category = category;
    }

    public int getRowNumber () {
        return rowNumber;
    }

    public void setRowNumber ( int rowNumber ) {
        // Only spans created afterwards use the new row; CellSpans already returned keep the old
        // one.
        this.rowNumber = rowNumber;
    }

    public boolean isEditable () {
        return editable;
    }

    public void setEditable ( boolean editable ) {
        // Overrides the editable flag the constructor derived from the attribute.
        this.editable = editable;
    }

    public ProgramAttribute getAttribute () {
        // attribute and attributeIndex have no setters and stay fixed after construction.
        return attribute;
    }

    public int getAttributeIndex () {
        return attributeIndex;
    }
}
