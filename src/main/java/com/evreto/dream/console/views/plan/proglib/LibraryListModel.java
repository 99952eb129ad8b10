/*
 * Table model for the program library list, with one row per program from ProglibManager and one
 * column per Columns constant. Cell values, editability and tooltips come from each row's
 * ProgramListEntry. The model also supplies JIDE with per-column cell classes, converter and
 * editor contexts, and styles. activate registers the event subscriber and loads the rows.
 * LIBRARY_CHANGED and PLAN_COND events only repaint from the existing rows. Edits are written
 * straight onto the Program, which is then marked MODIFIED. getWizardPageName maps a clicked
 * column to the wizard page that edits it.
 */
package com.evreto.dream.console.views.plan.proglib;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.EnableDisableConverter;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.editors.HmsEditor;
import com.evreto.dream.console.models.TooltippedTableModel;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.plan.program.Columns;
import com.evreto.dream.console.views.plan.program.ProgramListEntry;
import com.evreto.dream.console.views.plan.wizard.PageID;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;

public class LibraryListModel extends DefaultSpanTableModel implements ContextSensitiveTableModel, StyleModel, TooltippedTableModel, ConsoleModel {
    /**
     * One entry per program, in the order ProglibManager.getPrograms returns them. Rebuilt only by
     * populate.
     */
    protected List<ProgramListEntry> model = new ArrayList<ProgramListEntry>();
    /**
     * One editor context shared by every PRIORITY and RSET cell.
     */
    private EditorContext numContext = new EditorContext("Numbers");
    private CellStyles styles;
    /**
     * A left-aligned copy of the default style, used only for the SEQUENCE column.
     */
    private CellStyle sequenceStyle;
    /**
     * Read at construction and again on each populate. While true it blocks every cell edit.
     */
    private boolean readOnly;

    public LibraryListModel() {
        styles = Context.getBean(CellStyles.class);
        readOnly = Context.isReadOnly();
        sequenceStyle = styles.cloneStyle(styles.getDefaultStyle());
        sequenceStyle.setHorizontalAlignment(SwingConstants.LEFT);
    }

    /**
     * Activation subscribes and reloads. Deactivation only unsubscribes and keeps the current
     * rows.
     */
    @Override
    public void activate(boolean activate) {
        if (activate) {
            AnnotationProcessor.process(this);
            populate();
        } else {
            AnnotationProcessor.unprocess(this);
        }
    }

    @Override
    public int getObjectRow(ID oid) {
        for (int i = 0; i < model.size(); i++) {
            if (model.get(i).getProgram().getId().equals(oid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void handleStateUpdate(String topic, Object data) {
    }

    @Override
    public void handleTargetSelection(String topic, ID deviceID) {
    }

    public int getProgramRow(Program program) {
        // A null program, or one whose ID is not listed, gives -1.
        if (program == null) return -1;
        for (int i = 0; i < model.size(); i++) {
            ProgramListEntry entry = model.get(i);
            if (entry.getProgram().getId().equals(program.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only repaints from the existing entries. Programs added to or removed from the manager
     * appear only after populate.
     */
    @EventTopicPatternSubscriber(topicPattern = "LIBRARY_CHANGED|PLAN_COND")
    public void handleLibraryProgram(String topic, Object object) {
        fireTableDataChanged();
    }

    /**
     * Clears and refills the rows from the manager, so calling it twice does not duplicate
     * entries.
     */
    public void populate() {
        readOnly = Context.isReadOnly();
        model.clear();
        ProglibManager manager = Context.getBean(ProglibManager.class);
        for (Program p : manager.getPrograms()) {
            model.add(new ProgramListEntry(p, true));
        }
        fireTableDataChanged();
    }

// ===============================================================
//   TableModel implementation
// ===============================================================
    public Class<?> getCellClassAt(int row, int col) {
        // Cell class per column. Any column not listed here is treated as String.
        switch (Columns.toColumns(col)) {
            case PRIORITY:
            case RSET:
                return Integer[].class;
            case CYCLES:
            case CYCLES_LEFT:
                return Integer.class;
            case INTERVAL:
            case INTERVAL_LEFT:
                return Long.class;
            case COMPLETION:
                return Boolean.class;
            case STATUS:
                return ProgramState.class;

            default:
                return String.class;

        }
    }

    /**
     * PRIORITY and RSET get a "Numbers" context whose possible values are built fresh on each
     * call. Interval columns use the hour-minute-second converter, and COMPLETION uses the
     * enable/disable converter.
     */
    public ConverterContext getConverterContextAt(int row, int col) {
        switch (Columns.toColumns(col)) {
            case PRIORITY:
                return new ConverterContext("Numbers", getPossibleValues(row, col));

            case RSET:
                return new ConverterContext("Numbers", getPossibleValues(row, col));

            case INTERVAL:
                return HourMinuteSecConverter.CONTEXT;

            case INTERVAL_LEFT:
                return HourMinuteSecConverter.CONTEXT;

            case COMPLETION:
                return EnableDisableConverter.CONTEXT;

            default:
                return null;
        }
    }

    public EditorContext getEditorContextAt(int row, int col) {
        switch (Columns.toColumns(col)) {
            case PRIORITY:
            case RSET:
                return numContext;

            case INTERVAL:
            case INTERVAL_LEFT:
                return HmsEditor.CONTEXT;

            default:
                return null;
        }
    }

    /**
     * PRIORITY allows 0 to 9, RSET offers the radiation sets from Helper, and COMPLETION offers
     * true or false. Every other column gets null.
     */
    private Object[] getPossibleValues(int row, int col) {
        switch (Columns.toColumns(col)) {
            case PRIORITY:
                return new Object[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
            case RSET:
                return Helper.getRadiationSets().toArray();

            case COMPLETION:
                return new Boolean[]{true, false};
        }
        return null;
    }

    public boolean isCellSpanOn() {
        return false;
    }

    /**
     * Returns the number of columns in the model.
     *
     * @return the number of columns in the model.
     * @see #getRowCount
     */
    public int getColumnCount() {
        // The column count equals the number of Columns constants. Each column index is converted
        // back with Columns.toColumns.
        return Columns.values().length;
    }

    public boolean isCellEditable(int row, int col) {
        // Read-only mode wins over any per-entry editability.
        if (readOnly) return false;
        return model.get(row).isEditable(Columns.toColumns(col));
    }

    public String getColumnName(int col) {
        return ProgramListEntry.getColumnName(Columns.toColumns(col));
    }

    public int getRowCount() {
        // Guards against a null list, so the table can ask for the row count safely.
        if (model == null) return 0;
        return model.size();
    }

    public String getTooltip(int row, int col) {
        return model.get(row).getTooltip(col);
    }

    /**
     * Returns the value for the cell at <code>columnIndex</code> and
     * <code>rowIndex</code>.
     *
     * @param row
     * @param col
     * @return the value to be displayed. Usually this is <code>String</code>.
     *         If the underline table doesn't displayed properly, override CellRendererTable to
     *         customize the display properly.
     * @see com.jidesoft.grid.CellRendererTable
     */
    public Object getValueAt(int row, int col) {
        // A row outside the list shows an empty string instead of throwing.
        if (row < 0 || row >= model.size()) {
            return "";
        }
        return model.get(row).getValueAt(Columns.toColumns(col));
    }

    public void setValueAt(Object value, int row, int col) {
        // A null value is ignored completely, so the program is not marked modified.
        if (value == null) return;

        Program program = model.get(row).getProgram();
        // The topic is set before the setter runs, so it is already in place when the field
        // changes.
        FieldNotifier.setTopic(Topics.LIBRARY_CHANGED.name());
        switch (Columns.toColumns(col)) {
            case PRIORITY:
                program.setPriority((Integer) value);
                break;
            case RSET:
                program.setRadiationSet((Integer) value);
                break;
            case CYCLES:
                program.setCyclesPerStart((Integer) value);
                break;
            case CYCLES_LEFT:
                program.setLeftCyclesPerStart((Integer) value);
                break;
            case INTERVAL:
                // Interval values arrive as Long and are narrowed to int. For example, 90L becomes
                // 90, but a value above Integer.MAX_VALUE wraps around.
                program.setTimeBetweenCycles(((Long) value).intValue());
                break;
            case INTERVAL_LEFT:
                long left = (Long) value;
                program.setLeftBetweenCycles((int) left);
                break;
            case COMPLETION:
                program.setCompletion((Boolean) value);
                break;

            case NAME:
                program.setName(value.toString());
                break;

            default:
                break;
        }
        // Every non-null edit marks the program MODIFIED, even for a column the switch does not
        // handle. The DIRTY column then takes its style from that state after the refresh.
        program.setModification(Modification.MODIFIED);
        fireTableDataChanged();
    }

    public CellStyle getCellStyleAt(int row, int col) {
        // Rows past the end get the default style, which protects against renders made during a
        // repopulate.
        if (row >= model.size()) {
            return styles.getDefaultStyle();
        }
        ProgramListEntry entry = model.get(row);
        switch (Columns.toColumns(col)) {
            case DIRTY:
                return styles.getStyle(entry.getModification());
            case SEQUENCE: // Sequence
                return sequenceStyle;

            default:
                return styles.getDefaultStyle();
        }
    }

    public boolean isCellStyleOn() {
        return true;
    }

    public Program getProgramAt(int row) {
        // Returns null for an empty list or any row outside 0 to size-1, instead of throwing.
        if (model.isEmpty() || (row < 0) || (row >= model.size())) {
            return null;
        }
        return model.get(row).getProgram();
    }

    /**
     * @param row
     * @param col
     * @return The wizard page name to jump to at given row and column
     */
    public PageID getWizardPageName(int row, int col) {
        // The program is null for an invalid row. It is only used in the SEQUENCE check, where a
        // null program leads to the welcome page.
        Program program = getProgramAt(row);
        // The order of checks matters. Disabled options, non-editable columns and irrigating
        // programs all give WELCOME before any page mapping is tried. For example, COND with the
        // conditions option off gives WELCOME, and with it on gives COND.
        Columns column = Columns.toColumns(col);
        // Not options
        if (column == Columns.PRIORITY && !Helper.isOptionEnabled(IDD.DREAM_PRIORITY)) {
            return PageID.WELCOME;
        }
        if (column == Columns.COND && !Helper.isOptionEnabled(IDD.DREAM_CONDITIONS)) {
            return PageID.WELCOME;
        }

        // Non-editable fields
        if (column == Columns.DIRTY || column == Columns.STATUS) {
            return PageID.WELCOME;
        }

        // Irrigating fields
        if (column == Columns.SEQUENCE && (program == null || program.getState().isIrrigating())) {
            return PageID.WELCOME;
        }

        // Never editable fields
        if (column == Columns.ID) {
            return PageID.WELCOME;
        }

        // Only SCHEDULE, COND, RSTATE and SEQUENCE map to a page. Other columns, such as NAME,
        // fall through and return null.
        if (column == Columns.SCHEDULE) {
            return PageID.SCHEDULE;
        } else if (column == Columns.COND) {
            return PageID.COND;
        } else if (column == Columns.RSTATE) {
            return PageID.CYCLES;
        } else if (column == Columns.SEQUENCE) {
            return PageID.SEQ;
        }

        // By default, return null, indicating no wizard page is relevant
        return null;
    }
}
