package com.evreto.server.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.Rate;

import org.junit.Test;

public class SeasonedTest {

    @Test
    public void objectsJoinAndLeaveOneSeasonAtATime() {
        Crop crop = new Crop(7, "Tomatoes");
        Season spring = new Season(7, "Spring", 0, 10);
        Season fall = new Season(7, "Fall", 20, 30);
        ID valve = new ID(new ID(7), 11, 3);

        crop.add(valve, spring);
        Seasoned copy = crop.clone();
        copy.add(valve, fall);
        copy.remove(valve, spring);

        assertTrue(crop.contains(valve, spring));
        assertFalse(crop.contains(valve, fall));
        assertEquals(1, crop.getItems().size());
        assertTrue(copy.contains(valve, fall));
        assertFalse(copy.contains(valve, spring));
    }

    @Test
    public void duplicatedReportIsEditedApart() {
        Report report = Report.newReport(new ID(7));
        report.getParams().setString(OptionsBag.Key.rate, Rate.Daily.name());

        Report copy = Report.duplicate(report);
        copy.getParams().setString(OptionsBag.Key.rate, Rate.Weekly.name());
        copy.getSerialNumbers().add(8);
        copy.getSchedule().setRate(Rate.Hourly);

        assertEquals(report.getId(), copy.getId());
        assertEquals(Rate.Daily.name(), report.getParams().getString(OptionsBag.Key.rate, null));
        assertEquals(1, report.getDeviceIDs().size());
        assertFalse(report.getSchedule().isScheduled());
    }
}
