package com.evreto.dream.console.views.analysis;

import com.jidesoft.combobox.DateSelectionModel;

import java.util.TimeZone;

// date selection model that also carries a timezone
public interface DateSelectionModelTz extends DateSelectionModel {
    /**
     * The zone travels with the inherited selection state.
     */
    public TimeZone getTimeZone();
    public void setTimeZone(TimeZone tz);
}
