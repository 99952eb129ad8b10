/*
 * Holds one valve's row in the fertilizer limits grid and maps column indexes to its data. Columns
 * 0 to 4 show the line number, the one-based valve position, the name, a user date and a user
 * note; later columns are fertilizer limits, local first, then central. The date and note come
 * from a Pair kept in the device preferences under the valve's ID, and they are saved to the
 * preferences as soon as they change. Fertilizer limits and the name are written straight into the
 * valve. Each column gets its own cloned style, chosen by whether the cell can be edited and which
 * fertilizer group it belongs to.
 */
package com.evreto.dream.console.views.plan.fertlimits;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.plan.program.PlanningCategory;
import com.evreto.server.core.DreamException;

import java.awt.Font;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class FertLimitsRow {

    /**
     * One style per column, in column order; getStyle returns null past the end.
     */
    private List<CellStyle> styles = Lists.newArrayList();

    private Valve valve;
    /**
     * Number of local fertilizer columns; the first column at or past nofFixed plus this count is
     * central.
     */
    private int nofLocal;
    /**
     * The first element is a time in milliseconds and the second the note text; either may be
     * null.
     */
    private Pair<Long, String> note;

    private DreamPrefs prefs;

    /**
     * Count of the fixed leading columns: line, valve, name, date and note.
     */
    public static final int nofFixed = 5;

    private Localizer i18n = Context.getBean(Localizer.class);

    public FertLimitsRow(Valve valve, DreamPrefs prefs, int nofFixed, int nofLocal, int nofCentral) {

        this.valve = valve;
        this.prefs = prefs;
        this.nofLocal = nofLocal;

        // An existing note in the preferences is reused, so edits through this row change the
        // stored pair itself.
        if (prefs != null) {
            note = prefs.getUserNote(valve.getId());
        }

        // Without a stored note an empty pair is created; it is stored back only when preferences
        // exist, otherwise edits stay in this row alone.
        if (note == null) {
            note = new Pair<>();
            if (prefs != null) {
                prefs.putUserNote(valve.getId(), note);
            }
        }

        CellStyles cs = Context.getBean(CellStyles.class);

        // Here the constructor's nofFixed parameter shadows the static field; the model passes the
        // same value.
        int nofColumns = nofFixed + nofLocal + nofCentral;
        CellStyle style = null;

        // isEditable is called in this loop, so valve and nofLocal must already be assigned.
        for (int col = 0; col < nofColumns; col++) {
            if (col < nofFixed) {
                style = cs.getDefaultStyle();
            } else if (!isEditable(col)) {
                style = cs.getDisabledStyle();
            } else if ((col >= nofFixed) && (col < nofFixed + nofLocal)) {
                // local fertilizers
                style = cs.getStyle(PlanningCategory.LOCAL_FERTILIZATION);
            } else {
                // central fertilizers
                style = cs.getStyle(PlanningCategory.CENTRAL_FERTILIZATION);
            }

            // Each column gets a clone, so bolding one edited cell does not change a shared style
            // object.
            styles.add(cs.cloneStyle(style));
        }
    }

    public Object getValueAt(int col) {

        switch (col) {
            case 0: // linenum

                return valve.getLine().getId().getIddIndex();

            case 1: // valve
                return valve.getPosition() + 1;

            case 2: // name
                return valve.getName();

            case 3: // date
                return note.getFirst();

            case 4: // note
                return note.getSecond();

            default:
                // determine if local or central line
                boolean central = (col >= nofFixed + nofLocal ? true : false);
                // With 5 fixed and 2 local columns, column 7 is central with index 0; if no
                // central fertilizer serves the valve, the cell is blank.
                int fertIndex = getFertIndex(col);
                int nofFerts = Helper.getNofFertsServingValve(valve, central);

                // The count covers only the fertilizers serving this valve, which can be fewer
                // than the widest site; a valve with 2 local fertilizers has nothing at local
                // index 2.
                if (nofFerts > 0 && fertIndex < nofFerts) {
                    return valve.getFertLimit(fertIndex, central);
                }
                break;
        }

        return null;
    }

    public void setValueAt(Object value, int col) {

        // The edited column is bolded before the switch, even for the line and valve columns whose
        // new value is then ignored.
        CellStyle style = styles.get(col);
        if (style != null) {
            style.setFontStyle(Font.BOLD);
        }

        switch (col) {
            case 0: // linenum
                return;

            case 1: // valve
                return;

            case 2: // name
                valve.setName((String) value);
                return;

            case 3: // date
                // Null, as sent by the Delete key, clears the date. java.sql.Date is a
                // java.util.Date subclass and is accepted too. Any other type leaves the date
                // unchanged, but the preferences are still saved.
                if (value == null) {
                    note.setFirst(null);
                } else if (value instanceof Date) {
                    note.setFirst(((Date) value).getTime());
                } else if (value instanceof Calendar) {
                    note.setFirst(((Calendar) value).getTimeInMillis());
                }

                try {
                    // Preferences are saved right away; a failure is logged and shown, while the
                    // in-memory note keeps the new value.
                    Context.getAdmin().save(prefs);
                } catch (DreamException e) {
                    Logger.getLogger(getClass()).error(e.getMessage(), e);
                    ExceptionRenderer.display(e);
                }

                return;

            case 4: // note
                note.setSecond((String) value);

                try {
                    Context.getAdmin().save(prefs);
                } catch (DreamException e) {
                    Logger.getLogger(getClass()).error(e.getMessage(), e);
                    ExceptionRenderer.display(e);
                }

                return;

            default:
                // A null fertilizer value is ignored, so deleting never clears a limit.
                if (value == null) {
                    return;
                }

                // determine if local or central line
                boolean central = (col >= nofFixed + nofLocal ? true : false);
                int fertIndex = getFertIndex(col);
                int nofFerts = Helper.getNofFertsServingValve(valve, central);

                if (nofFerts > 0 && fertIndex < nofFerts) {
                    // The cast expects the float editor to supply a Float.
                    Float userValue = (Float) value;

                    valve.setFertLimit(fertIndex, central, userValue);
                }
                break;
        }
    }

    public String getColumnName(int col) {

        switch (col) {

            case 0:
                return i18n.denum(ObjectType.LINE);

            case 1:
                return i18n.denum(ObjectType.VALVE);

            case 2:
                return i18n.getString("common.NAME");

            case 3:
                return i18n.getString("common.DATE");

            case 4:
                return i18n.getString("common.NOTE");

            default:
                int fertIndex = getFertIndex(col);
                // Fertilizer headers are numbered from 1 within their group, so with 2 local
                // columns, column 7 is headed "1".
                return "" + (fertIndex + 1);
        }
    }

    private int getFertIndex(int col) {

        boolean central = (col >= nofFixed + nofLocal ? true : false);

        // With nofFixed 5 and nofLocal 2, column 6 gives local index 1 and column 8 gives central
        // index 1.
        return (central ? col - nofFixed - nofLocal : col - nofFixed);
    }

    public boolean isEditable(int col) {

        switch (col) {

            case 0:
                return false;

            case 1:
                return false;

            case 2:
                return true;

            case 3:
                // The date and note need preferences to be stored in, so they are locked when none
                // were found.
                return (prefs != null);

            case 4:
                return (prefs != null);

            default:
                // determine if local or central line
                boolean central = (col >= nofFixed + nofLocal ? true : false);
                int fertIndex = getFertIndex(col);
                int nofFerts = Helper.getNofFertsServingValve(valve, central);

                // Only fertilizers that actually serve this valve are editable; the others keep
                // the disabled style set in the constructor.
                return (nofFerts > 0 && fertIndex < nofFerts);
        }
    }

    public CellStyle getStyle(int col) {
        if ((col >= 0) && (col < styles.size())) {
            return styles.get(col);
        }

        return null;
    }

    public Valve getValve() {

        return valve;
    }
}
