package com.evreto.dream.console.views.analysis;

import com.jidesoft.combobox.DateSelectionEvent;
import com.jidesoft.combobox.DateSelectionListener;
import com.jidesoft.combobox.DateSelectionModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.event.EventListenerList;

/**
 * A simple implementation of the DateSelectionModel that compares days in a given time zone.
 */
public class DefaultDateSelectionModelTz implements DateSelectionModelTz {

    /**
     * The current selection model. The selection model is one of SingleSelection,
     * SingleInterval and MultipleInterval.
     */
    private DateSelectionModel _model;

    /**
     * A copy of the model before the model is changed
     */
    private DateSelectionModel _oldSelectionModel;

    /**
     * True if multiple changes to the model are taking place.
     */
    private boolean _isAdjusting;

    /**
     * True if an event occurred while isAdjusting() was true.
     */
    private boolean _pendingEvent;
    /**
     * The collection of registered listeners of this model
     */
    private EventListenerList _listenerList = null;

    private TimeZone tz;

    /**
     * Creates a new Date selection model.
     *
     * @param tz
     */
    public DefaultDateSelectionModelTz(TimeZone tz) {
        this(SINGLE_SELECTION, tz);
    }

    /**
     * Creates a new Date selection model.
     *
     * @param selectionMode
     * @param tz
     */
    public DefaultDateSelectionModelTz(int selectionMode, TimeZone tz) {
        // The zone must be set before setSelectionMode, because each inner model is built with the
        // zone it is given and keeps that zone until setTimeZone changes it.
        this.tz = tz;
        setSelectionMode(selectionMode);
    }


    @Override
    public TimeZone getTimeZone() {
        return this.tz;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        // The current inner model is given the new zone as well, so its day comparisons follow it.
        this.tz = timeZone;
        if (_model instanceof SingleSelection) {
            ((SingleSelection) _model).setTimeZone(timeZone);
        } else if (_model instanceof SingleInterval) {
            ((SingleInterval) _model).setTimeZone(timeZone);
        } else if (_model instanceof MultipleInterval) {
            ((MultipleInterval) _model).setTimeZone(timeZone);
        }
    }

    /**
     * Changes the selection to be the union of the current selection and the interval {date0, date1} inclusive.
     */
    @Override
    public void addSelectionInterval(Date date0, Date date1) {
        // The inner models keep the Date objects they are given. Passing copies means a caller who
        // later mutates its own Date does not move the selection.
        _model.addSelectionInterval(cloneDate(date0), cloneDate(date1));
    }

    /**
     * Changes the selection to be date0, date1 inclusive.
     */
    @Override
    public void setSelectionInterval(Date date0, Date date1) {
        _model.setSelectionInterval(cloneDate(date0), cloneDate(date1));
    }

    /**
     * Clears the selection such that none of the dates in the model are selected.
     */
    @Override
    public void clearSelection() {
        _model.clearSelection();
    }

    /**
     * Returns true if the date is selected.
     */
    @Override
    public boolean isSelectedDate(Date date) {
        return _model.isSelectedDate(date);
    }

    /**
     * Returns true if no dates are selected.
     */
    @Override
    public boolean isSelectionEmpty() {
        return _model.isSelectionEmpty();
    }

    /**
     * Changes the selection to be the set difference of the current selection and the dates
     * between date0 and date1 inclusive.
     */
    @Override
    public void removeSelectionInterval(Date date0, Date date1) {
        _model.removeSelectionInterval(cloneDate(date0), cloneDate(date1));
    }

    /**
     * Adds a listener to the list that's notified when the selection changes.
     */
    @Override
    public synchronized void addDateSelectionListener(DateSelectionListener listener) {
        // The listener list is created on the first registration, so a model that nobody listens
        // to never allocates one.
        if (_listenerList == null) {
            _listenerList = new EventListenerList();
        }
        _listenerList.add(DateSelectionListener.class, listener);
    }

    /**
     * Removes a listener from the list that's notified when the selection changes.
     */
    @Override
    public synchronized void removeDateSelectionListener(DateSelectionListener listener) {
        // Removing before any listener was added is a no-op.
        if (_listenerList == null) {
            return;
        }
        _listenerList.remove(DateSelectionListener.class, listener);
    }

    /**
     * Takes a snapshot of the selection before a change, so listeners can read the previous state
     * through getOldSelectionModel while they are being notified.
     */
    private void saveOldSelectionModel() {
        try {
            _oldSelectionModel = (DateSelectionModel) _model.clone();
        } catch (CloneNotSupportedException e) {
            // If the inner model cannot be copied, no previous state is offered rather than a
            // stale one.
            _oldSelectionModel = null;
        }
    }

    DateSelectionModel getOldSelectionModel() {
        return _oldSelectionModel;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    //
    // Event firing methods
    //

    /**
     * Notify all listeners that have registered interest for notification on this event type.
     *
     * @see EventListenerList
     */
    private void fireValueChanged(DateSelectionEvent event) {
        // While a batch is in progress, changes are only recorded. A single event is sent when
        // setValueIsAdjusting(false) ends the batch.
        if (_isAdjusting) {
            _pendingEvent = true;
            return;
        }
        if (_listenerList == null) {
            return;
        }
        // Process the listeners last to first, notifying those
        // that are interested in this event
        Object[] listeners = _listenerList.getListenerList();
        // EventListenerList stores class/listener pairs in one flat array, so the loop steps by
        // two and reads the listener at i + 1.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DateSelectionListener.class) {
                ((DateSelectionListener) listeners[i + 1]).valueChanged(event);
            }
        }
        // The snapshot is dropped only after every listener has run, so it stays valid throughout
        // the notification.
        _oldSelectionModel = null;
    }

    /**
     * Return the selection mode.
     *
     * @return the selection mode
     * @see #setSelectionMode
     */
    @Override
    public int getSelectionMode() {
        return _model.getSelectionMode();
    }

    /**
     * Sets the selection mode. The default is SINGLE_SELECTION.  Valid values are
     * shown below:
     * <OL>
     * <LI>SINGLE_SELECTION
     * <LI>SINGLE_INTERVAL_SELECTION
     * <LI>MULTIPLE_INTERVAL_SELECTION
     * </OL>
     */
    @Override
    public void setSelectionMode(int selectionMode) {
        // A new inner model is created each time. The previous selection, anchor and lead are
        // discarded, and no event is fired.
        switch (selectionMode) {
            case SINGLE_SELECTION:
                _model = new SingleSelection(this, this.tz);
                break;

            case SINGLE_INTERVAL_SELECTION:
                _model = new SingleInterval(this, this.tz);
                break;

            // An unknown mode falls through to multiple-interval selection.
            default:
            case MULTIPLE_INTERVAL_SELECTION:
                _model = new MultipleInterval(this, this.tz);
                break;
        }
    }

    @Override
    public Date getLeadSelectionDate() {
        return cloneDate(_model.getLeadSelectionDate());
    }

    /**
     * Sets the lead selection Date.  This is used in interval selections when
     * both a start and end of the interval are needed.  Most applications can
     * just use getSelectedDate.
     */
    @Override
    public void setLeadSelectionDate(Date date) {
        _model.setLeadSelectionDate(cloneDate(date));
    }

    /**
     * Returns the anchor selection Date.  This is used in interval selections when
     * both a start and end of the interval are needed.
     */
    @Override
    public Date getAnchorSelectionDate() {
        return cloneDate(_model.getAnchorSelectionDate());
    }

    /**
     * Sets the anchor selection Date.  This is used in interval selections when
     * both a start and end of the interval are needed.
     */
    @Override
    public void setAnchorSelectionDate(Date date) {
        _model.setAnchorSelectionDate(cloneDate(date));
    }

    /**
     * Sets the valueIsAdjusting property.
     */
    @Override
    public void setValueIsAdjusting(boolean isAdjusting) {
        _isAdjusting = isAdjusting;
        // Snapshots the state at the start of the batch. The inner setters skip their own snapshot
        // while adjusting, so the saved state is the one from before the whole batch.
        if (isAdjusting) {
            saveOldSelectionModel();
        } else {
            // Fires at most once per batch, and only if some change occurred while adjusting.
            if (_pendingEvent) {
                fireValueChanged(new DateSelectionEvent(this));
                _pendingEvent = false;
            }
        }
    }

    public boolean getValueIsAdjusting() {
        return _isAdjusting;
    }

    /**
     * Returns the selected date.
     */
    @Override
    public Date getSelectedDate() {
        return cloneDate(_model.getSelectedDate());
    }

    /**
     * Sets the selected date.
     */
    @Override
    public void setSelectedDate(Date date) {
        _model.setSelectedDate(cloneDate(date));
    }

    /**
     * Returns the selected dates.
     */
    @Override
    public Date[] getSelectedDates() {
        return _model.getSelectedDates();
    }

    /**
     * Sets the selected dates.
     */
    @Override
    public void setSelectedDates(Date[] dates) {
        _model.setSelectedDates(dates);
    }

    /**
     * The implementation of DateSelectionModel that supports a single date selection,
     * which is equivalent to a single interval selection that has the same beginning
     * and ending date.
     */
    private static class SingleSelection extends AbstractDateSelectionModel {
        /**
         * The current selected date.
         */
        private Date _selection;

        /**
         * The DateSelectionModel this model delegates to
         */
        private DefaultDateSelectionModelTz _model;
        private TimeZone tz;

        /**
         * Creates a new single Date selection model.
         */
        SingleSelection(DefaultDateSelectionModelTz model, TimeZone tz) {
            _model = model;
            this.tz = tz;
        }

        /**
         * Selects only the date {@code to}, as a single date is supported.
         */
        @Override
        public void addSelectionInterval(Date from, Date to) {
            setSelectedDate(to);
        }

        /**
         * Selects only the date {@code to}, as a single date is supported.
         */
        @Override
        public void setSelectionInterval(Date from, Date to) {
            setSelectedDate(to);
        }

        /**
         * Clears the selection such that none of the dates in the model are selected.
         */
        @Override
        public void clearSelection() {
            setSelectedDate(null);
        }

        /**
         * Returns true if the date is selected.
         */
        @Override
        public boolean isSelectedDate(Date date) {
            // Compares calendar days in the model's zone, so any time on the selected day counts
            // as selected.
            return _selection != null && date != null && isSameDay(date, _selection, tz);
        }

        /**
         * Returns true if no dates are selected.
         */
        @Override
        public boolean isSelectionEmpty() {
            return _selection == null;
        }

        /**
         * Clears the selection if the selected date is on the same day as from or to.
         */
        @Override
        public void removeSelectionInterval(Date from, Date to) {
            if (_selection != null && (isSameDay(_selection, from, tz) || isSameDay(_selection, to, tz))) {
                clearSelection();
            }
        }

        /**
         * Return the selection mode.
         *
         * @return the selection mode
         */
        @Override
        public int getSelectionMode() {
            return SINGLE_SELECTION;
        }

        /**
         * Returns the lead selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.  Most applications can
         * just use getSelectedDate.
         */
        @Override
        public Date getLeadSelectionDate() {
            return _selection;
        }

        /**
         * Sets the lead selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.  Most applications can
         * just use getSelectedDate.
         */
        @Override
        public void setLeadSelectionDate(Date date) {
            setSelectedDate(date);
        }

        /**
         * Returns the anchor selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.
         */
        @Override
        public Date getAnchorSelectionDate() {
            return _selection;
        }

        /**
         * Sets the anchor selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.
         */
        @Override
        public void setAnchorSelectionDate(Date date) {
            setSelectedDate(date);
        }

        /**
         * Returns the selected date.
         */
        @Override
        public Date getSelectedDate() {
            return _selection;
        }

        /**
         * Sets the selected date.
         */
        @Override
        public void setSelectedDate(Date date) {
            // isEqualDay compares exact instants. A different time on the same day is therefore
            // treated as a change and fires an event.
            if (!isEqualDay(_selection, date)) {
                // Outside a batch, each change saves its own snapshot. Inside one, the snapshot
                // taken at the start of the batch is kept.
                if (!_model._isAdjusting) {
                    _model.saveOldSelectionModel();
                }
                _selection = date;
                _model.fireValueChanged(new DateSelectionEvent(_model));
            }
        }

        /**
         * Returns the selected date as an array.
         */
        @Override
        public Date[] getSelectedDates() {
            // With no selection this returns a one-element array holding null, not an empty array.
            return new Date[]{_selection};
        }

        /**
         * Sets the selected dates.
         */
        @Override
        public void setSelectedDates(Date[] dates) {
            // Only the first element is used. A null or empty array clears the selection.
            if (dates != null && dates.length > 0) {
                setSelectedDate(dates[0]);
            } else {
                setSelectedDate(null);
            }
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Copies the Date, so the snapshot does not share an object with the live model.
            Object o = super.clone();
            if (_selection != null) {
                ((SingleSelection) o)._selection = (Date) _selection.clone();
            }
            return o;
        }

        /**
         * Sets the time zone used to compare days.
         *
         * @param tz
         */
        public void setTimeZone(TimeZone tz) {
            this.tz = tz;
        }
    }

    /**
     * The implementation of DateSelectionModel that supports a single date interval being selected.
     */
    private static class SingleInterval extends AbstractDateSelectionModel {
        /**
         * The beginning of the selected date range (inclusive).
         */
        private Date _from;
        /**
         * The end of the selected date range (inclusive).
         */
        private Date _to;
        /**
         * The lead date of the range.
         */
        private Date _lead;
        /**
         * The anchor date of the range.
         */
        private Date _anchor;
        /**
         * The DateSelectionModel this model delegates to
         */
        private DefaultDateSelectionModelTz _model;

        private TimeZone tz;

        /**
         * Creates a new single-interval date selection model.
         */
        SingleInterval(DefaultDateSelectionModelTz model, TimeZone tz) {
            this.tz = tz;
            _model = model;
        }

        /**
         * Replaces the selection with the interval {date0, date1}, as only one interval is supported.
         */
        @Override
        public void addSelectionInterval(Date date0, Date date1) {
            setSelectionInterval(date0, date1);
        }

        /**
         * Changes the selection to be from, to.
         */
        @Override
        public void setSelectionInterval(Date date0, Date date1) {
            boolean changed = false;

            // The snapshot is taken before comparing, so it is saved even when the call turns out
            // to change nothing.
            if (!_model._isAdjusting) {
                _model.saveOldSelectionModel();
            }

            if (date0 != null && date1 != null) {
                // Arguments may come in either order. _from always ends up as the earlier date and
                // _to as the later one.
                if (date0.after(date1)) {
                    if (!isEqualDay(_from, date1)) {
                        changed = true;
                        _from = date1;
                    }
                    if (!isEqualDay(_to, date0)) {
                        changed = true;
                        _to = date0;
                    }
                } else {
                    if (!isEqualDay(_from, date0)) {
                        changed = true;
                        _from = date0;
                    }
                    if (!isEqualDay(_to, date1)) {
                        changed = true;
                        _to = date1;
                    }
                }
                // Anchor and lead keep the caller's order. For example, (5th, 2nd) gives _from =
                // 2nd and _to = 5th, but anchor = 5th and lead = 2nd.
                if (!isEqualDay(_anchor, date0)) {
                    changed = true;
                    _anchor = date0;
                }
                if (!isEqualDay(_lead, date1)) {
                    changed = true;
                    _lead = date1;
                }
            } else {
                // A null argument clears the range but leaves the anchor and lead as they were.
                if (_from != null || _to != null) {
                    changed = true;
                    _from = null;
                    _to = null;
                }
            }
            if (changed) {
                _model.fireValueChanged(new DateSelectionEvent(_model));
            }
        }

        /**
         * Clears the selection
         */
        @Override
        public void clearSelection() {
            setSelectionInterval(null, null);
        }

        /**
         * Returns true if the date is selected.
         */
        @Override
        public boolean isSelectedDate(Date date) {
            if (date == null) {
                return false;
            }

            // Dates on the same day as either end count as selected even outside the exact
            // instants. With _from at 10:00 on a day, 08:00 that day is selected.
            if (_from != null && _to != null) {
                return isSameDay(date, _from, tz) || isSameDay(date, _to, tz) ||
                        (!date.before(_from) && !date.after(_to));
            }

            return false;
        }

        /**
         * Returns true if no dates are selected.
         */
        @Override
        public boolean isSelectionEmpty() {
            return _from == null || _to == null;
        }

        /**
         * Changes the selection to be the set difference of the current selection and the dates
         * between date0 and date1.
         */
        @Override
        public void removeSelectionInterval(Date date0, Date date1) {
            // This is a no-op if an argument is null, if nothing is selected, or if the whole
            // interval lies before _from or after _to.
            if (date0 == null || date1 == null) {
                return;
            }

            if (_from == null || _to == null) {
                return;
            }

            if (date0.before(_from) && date1.before(_from)) {
                return;
            }

            if (date0.after(_to) && date1.after(_to)) {
                return;
            }

            if (!_model._isAdjusting) {
                _model.saveOldSelectionModel();
            }

            // Puts the interval in order so that newFrom is the earlier date.
            Date newFrom, newTo;
            if (date0.before(date1)) {
                newFrom = date0;
                newTo = date1;
            } else {
                newFrom = date1;
                newTo = date0;
            }

            boolean changed = false;
            if (newFrom.before(_from) && newTo.after(_to)) {
                clearSelection();
            } else if (newFrom.before(_from) && newTo.before(_to)) {
                if (!isEqualDay(_from, newTo)) {
                    changed = true;
                    _from = newTo;
                }
            } else if (newFrom.after(_from) && newTo.after(_to)) {
                if (!isEqualDay(_to, newFrom)) {
                    changed = true;
                    _to = newFrom;
                }
            } else if (newFrom.after(_from) && newTo.before(_to)) {
                // Do nothing, selection remains the same.
            }
            if (changed) {
                _model.fireValueChanged(new DateSelectionEvent(_model));
            }
        }

        /**
         * Return the selection mode.
         *
         * @return the selection mode
         */
        @Override
        public int getSelectionMode() {
            return SINGLE_INTERVAL_SELECTION;
        }

        /**
         * Returns the lead selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.  Most applications can
         * just use getSelectedDate.
         */
        @Override
        public Date getLeadSelectionDate() {
            return _lead;
        }

        /**
         * Sets the lead selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.  Most applications can
         * just use getSelectedDate.
         */
        @Override
        public void setLeadSelectionDate(Date date) {
            if (!isEqualDay(_lead, date)) {
                if (!_model._isAdjusting) {
                    _model.saveOldSelectionModel();
                }
                _lead = date;
                _model.fireValueChanged(new DateSelectionEvent(_model));
            }
        }

        /**
         * Returns the anchor selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.
         */
        @Override
        public Date getAnchorSelectionDate() {
            return _anchor;
        }

        /**
         * Sets the anchor selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.
         */
        @Override
        public void setAnchorSelectionDate(Date date) {
            if (!isEqualDay(_anchor, date)) {
                if (!_model._isAdjusting) {
                    _model.saveOldSelectionModel();
                }
                _anchor = date;
                _model.fireValueChanged(new DateSelectionEvent(_model));
            }
        }

        /**
         * Returns the selected date.
         */
        @Override
        public Date getSelectedDate() {
            // For a range, the selected date is its later end.
            return _to;
        }

        /**
         * Sets the selected date.
         */
        @Override
        public void setSelectedDate(Date date) {
            setSelectionInterval(date, date);
        }

        /**
         * Returns the selected dates in date order.
         */
        @Override
        public Date[] getSelectedDates() {
            // Gives one Date per day from _from to _to, each carrying _from's time of day. It is
            // empty when nothing is selected.
            return getDates(_from, _to, tz);
        }

        /**
         * Sets the selected dates.
         */
        @Override
        public void setSelectedDates(Date[] dates) {
            if (dates == null || dates.length == 0) {
                clearSelection();
            } else {
                // Only the first and last elements set the range, and the dates in between are
                // ignored. Their order does not matter, since setSelectionInterval orders them.
                setSelectionInterval(dates[0], dates[dates.length - 1]);
            }
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            Object o = super.clone();
            if (_from != null) {
                ((SingleInterval) o)._from = (Date) _from.clone();
            }
            if (_to != null) {
                ((SingleInterval) o)._to = (Date) _to.clone();
            }
            if (_lead != null) {
                ((SingleInterval) o)._lead = (Date) _lead.clone();
            }
            if (_anchor != null) {
                ((SingleInterval) o)._anchor = (Date) _anchor.clone();
            }
            return o;
        }

        /**
         * Sets the time zone used to compare days.
         *
         * @param tz
         */
        public void setTimeZone(TimeZone tz) {
            this.tz = tz;
        }
    }

    /**
     * The implementation of DateSelectionModel that keeps any set of dates, stored as individual
     * Date values in a list.
     */
    private static class MultipleInterval extends AbstractDateSelectionModel {
        /**
         * The currently selected dates.
         */
        private List<Date> _selection;
        /**
         * Calendar in the model's time zone, reused for day stepping.
         */
        private transient Calendar _calendar;

        /**
         * The lead date of the range.
         */
        private Date _lead;
        /**
         * The anchor date of the range.
         */
        private Date _anchor;
        /**
         * The DateSelectionModel this model delegates to
         */
        private DefaultDateSelectionModelTz _model;

        /**
         * Creates a new multiple-interval date selection model.
         */
        MultipleInterval(DefaultDateSelectionModelTz model, TimeZone tz) {
            _model = model;
            _selection = new ArrayList<Date>();
            // Day stepping and same-day checks use this calendar's zone. Replacing the calendar is
            // the only way to change that zone.
            _calendar = Calendar.getInstance(tz);
        }

        public void setTimeZone(TimeZone tz) {
            this._calendar = Calendar.getInstance(tz);
        }

        /**
         * Changes the selection to be the union of the current selection and the interval
         * {from, to}.
         */
        @Override
        public void addSelectionInterval(Date date0, Date date1) {
            if (date0 == null || date1 == null) {
                return;
            }
            if (!_model._isAdjusting) {
                _model.saveOldSelectionModel();
            }

            Date from, to;
            if (date0.before(date1)) {
                from = date0;
                to = date1;
            } else {
                from = date1;
                to = date0;
            }

            // Each added date carries from's time of day. Only the day advances.
            _calendar.setTime(from);
            boolean changed = false;
            // The loop runs at least once, and it keeps going while the step is before to or on
            // to's day. From Jan 1 18:00 to Jan 3 09:00 it adds Jan 1, 2 and 3, each at 18:00.
            do {
                boolean selected = addSelectedDate(_calendar.getTime());
                if (selected) {
                    changed = true;
                }
                // Adding to DAY_OF_YEAR in the calendar's zone keeps the local time of day across
                // year ends and offset changes.
                _calendar.add(Calendar.DAY_OF_YEAR, 1);
            } while (to.after(_calendar.getTime()) || isSameDay(to, _calendar.getTime(), _calendar.getTimeZone()));

            // Anchor and lead keep the caller's argument order, not the sorted one.
            if (!isEqualDay(_anchor, date0)) {
                changed = true;
                _anchor = date0;
            }
            if (!isEqualDay(_lead, date1)) {
                changed = true;
                _lead = date1;
            }
            if (changed) {
                _model.fireValueChanged(new DateSelectionEvent(_model));
            }
        }

        /**
         * Changes the selection to be from, to.
         */
        @Override
        public void setSelectionInterval(Date date0, Date date1) {
            // Exactly equal dates take the single-date path.
            if (isEqualDay(date0, date1)) {
                setSelectedDate(date0);
            } else {
                // Outside a batch, this sends two events: first for the cleared selection, then
                // for the new interval.
                clearSelection();
                addSelectionInterval(date0, date1);
            }
        }

        /**
         * Clears the selection
         */
        @Override
        public void clearSelection() {
            // Clearing an empty selection fires nothing. Anchor and lead are kept.
            if (_selection.size() > 0) {
                if (!_model._isAdjusting) {
                    _model.saveOldSelectionModel();
                }
                _selection.clear();
                _model.fireValueChanged(new DateSelectionEvent(_model));
            }
        }

        /**
         * Returns true if the date is selected.
         */
        @Override
        public boolean isSelectedDate(Date date) {
            if (_selection.isEmpty()) {
                return false;
            }

            if (date == null) {
                return false;
            }

            // This is a linear scan comparing calendar days, so an entry at any time of the
            // queried day matches.
            for (Date d : _selection) {
                if (isSameDay(d, date, _calendar.getTimeZone())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns true if no dates are selected.
         */
        @Override
        public boolean isSelectionEmpty() {
            return _selection.isEmpty();
        }

        /**
         * Changes the selection to be the set difference of the current selection and the dates
         * between date0 and date1.
         */
        @Override
        public void removeSelectionInterval(Date date0, Date date1) {
            if (date0 == null || date1 == null) {
                return;
            }

            if (!_model._isAdjusting) {
                _model.saveOldSelectionModel();
            }

            // Dates between(inclusive).
            Date[] dates = date0.after(date1) ? getDates(date1, date0, _calendar.getTimeZone())
                    : getDates(date0, date1, _calendar.getTimeZone());
            for (Date date : dates) {
                for (Iterator<Date> it = _selection.iterator(); it.hasNext(); ) {
                    if (isSameDay(date, it.next(), _calendar.getTimeZone())) {
                        // The iterator removes every entry on that day without breaking the loop.
                        it.remove();
                    }
                }
            }

            // Each of these may fire its own event before the final one.
            setAnchorSelectionDate(date0);
            setLeadSelectionDate(date1);

            // This event fires even when no entry was removed.
            _model.fireValueChanged(new DateSelectionEvent(_model));
        }

        /**
         * Return the selection mode.
         *
         * @return the selection mode
         */
        @Override
        public int getSelectionMode() {
            return MULTIPLE_INTERVAL_SELECTION;
        }

        /**
         * Returns the lead selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.  Most applications can
         * just use getSelectedDate.
         */
        @Override
        public Date getLeadSelectionDate() {
            return _lead;
        }

        /**
         * Sets the lead selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.  Most applications can
         * just use getSelectedDate.
         */
        @Override
        public void setLeadSelectionDate(Date date) {
            if (!isEqualDay(_lead, date)) {
                if (!_model._isAdjusting) {
                    _model.saveOldSelectionModel();
                }
                _lead = date;
                _model.fireValueChanged(new DateSelectionEvent(_model));
            }
        }

        /**
         * Returns the anchor selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.
         */
        @Override
        public Date getAnchorSelectionDate() {
            return _anchor;
        }

        /**
         * Sets the anchor selection Date.  This is used in interval selections when
         * both a start and end of the interval are needed.
         */
        @Override
        public void setAnchorSelectionDate(Date date) {
            if (!isEqualDay(_anchor, date)) {
                if (!_model._isAdjusting) {
                    _model.saveOldSelectionModel();
                }
                _anchor = date;
                _model.fireValueChanged(new DateSelectionEvent(_model));
            }
        }

        /**
         * Returns the selected date.
         */
        @Override
        public Date getSelectedDate() {
            if (_selection.isEmpty()) {
                return null;
            } else {
                // Returns the lead date, which need not be one of the entries in the list.
                return getLeadSelectionDate();
            }
        }

        /**
         * Sets the selected date.
         */
        @Override
        public void setSelectedDate(Date date) {

            // Skips the call only when the single entry is the exact same instant.
            if (_selection.size() == 1 && isEqualDay(date, _selection.get(0))) {
                // do nothing if it already set the selected date
                return;
            }

            if (!_model._isAdjusting) {
                _model.saveOldSelectionModel();
            }

            boolean changed = false;
            if (_selection.size() > 0) {
                _selection.clear();
                changed = true;
            }
            // A null date just clears the list, keeping the anchor and lead.
            if (date != null) {
                boolean selected = addSelectedDate(date);
                if (selected) {
                    changed = true;
                }
                if (!isEqualDay(_anchor, date)) {
                    changed = true;
                    _anchor = date;
                }
                if (!isEqualDay(_lead, date)) {
                    changed = true;
                    _lead = date;
                }
            }
            if (changed) {
                _model.fireValueChanged(new DateSelectionEvent(_model));
            }
        }

        private boolean addSelectedDate(Date date) {
            if (date == null) {
                return false;
            }
            // Duplicates are detected with Date.equals, so the same day at another time is added
            // as a separate entry.
            if (!_selection.contains(date)) {
                _selection.add(date);
                return true;
            }
            return false;
        }

        /**
         * Returns the selected dates sorted in date order.
         */
        @Override
        public Date[] getSelectedDates() {
            // Sorts the live list in place, so later reads also see chronological order.
            Collections.sort(_selection);
            return _selection.toArray(new Date[_selection.size()]);
        }

        /**
         * Sets the selected dates.
         */
        @Override
        public void setSelectedDates(Date[] dates) {
            if (!_model._isAdjusting) {
                _model.saveOldSelectionModel();
            }
            _selection.clear();
            if (dates != null && dates.length >= 1) {
                for (int i = 0; i < dates.length; i++) {
                    addSelectedDate(dates[i]);
                    // The last element of the array becomes the lead, whatever its position in
                    // time.
                    if (i == dates.length - 1) {
                        setLeadSelectionDate(dates[i]);
                    }
                }
            }
            // Fires even when the new dates equal the old ones.
            _model.fireValueChanged(new DateSelectionEvent(_model));
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            Object o = super.clone();

            // A fresh list keeps later add, remove or clear calls on the live list from altering
            // the snapshot.
            if (_selection != null) {
                ((MultipleInterval) o)._selection = new ArrayList<Date>();
                ((MultipleInterval) o)._selection.addAll(_selection);
            }

            if (_lead != null) {
                ((MultipleInterval) o)._lead = (Date) _lead.clone();
            }

            if (_anchor != null) {
                ((MultipleInterval) o)._anchor = (Date) _anchor.clone();
            }

            return o;
        }
    }


    /*
    * Returns all the dates between and including from and to.
    */
    private static Date[] getDates(Date from, Date to, TimeZone tz) {
        // A missing end gives an empty array.
        if (from == null || to == null) {
            return new Date[0];
        }

        List<Date> list = new ArrayList<Date>();

        Calendar cal = Calendar.getInstance(tz);
        cal.setTime(from);
        // The loop includes to's day even when to's time of day is earlier than from's. A from
        // that is after to, on a different day, gives no dates.
        while (to.after(cal.getTime()) ||
                isSameDay(to, cal.getTime(), tz)) {
            list.add(cal.getTime());
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        Collections.sort(list);

        return list.toArray(new Date[list.size()]);
    }

    /**
     * Compares year and day of year in the given zone. 23:00 UTC and 01:00 UTC the next day are
     * the same day in UTC+2 (01:00 and 03:00). Both dates must be non-null, because
     * Calendar.setTime cannot take null.
     */
    private static synchronized boolean isSameDay(Date d1, Date d2, TimeZone tz) {
        Calendar c1 = Calendar.getInstance(tz);
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance(tz);
        c2.setTime(d2);

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Despite the name, this is true only for the exact same instant, or when both are null.
     */
    private static synchronized boolean isEqualDay(Date d1, Date d2) {
        return (d1 == null && d2 == null) ||
                (d1 != null && d2 != null && d1.equals(d2));
    }


    /**
     * An abstract implementation of DateSelectionModel that ignores listeners and the adjusting flag.
     */
    private static abstract class AbstractDateSelectionModel implements DateSelectionModel {
        /*
         * Set the 'value is adjusting' flag.
         */
        @Override
        public void setValueIsAdjusting(boolean isAdjusting) {
            // do nothing
        }

        public boolean getValueIsAdjusting() {
            return false;
        }

        /**
         * The mode of an inner model is fixed by its class. The outer model changes mode by
         * replacing the instance.
         */
        @Override
        public void setSelectionMode(int selectionMode) {
            // do nothing
        }

        @Override
        public void addDateSelectionListener(DateSelectionListener x) {
            // do nothing
        }

        @Override
        public void removeDateSelectionListener(DateSelectionListener x) {
            // do nothing
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Returns a copy of the given date.
     *
     * @param date date to clone
     * @return null if date was null else a copy of date
     */
    static Date cloneDate(Date date) {
        return (date == null) ? null : (Date) date.clone();
    }

    /**
     * Returns a copy of the given calendar.
     *
     * @param date calendar to clone
     * @return null if date was null else a copy of date
     */
    static Calendar cloneCalendar(Calendar date) {
        return (date == null) ? null : (Calendar) date.clone();
    }
}
