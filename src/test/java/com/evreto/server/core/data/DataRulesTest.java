package com.evreto.server.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.ValveDosageMode;

import org.junit.Test;

public class DataRulesTest {

    @Test
    public void transposedRowReadsNaNForColumnsNotSet() {
        TObservation row = new TObservation(1000L);
        row.setValue(2, 5f);
        assertTrue(Float.isNaN(row.getValue(0)));
        assertEquals(5f, row.getValue(2), 0f);
        assertTrue(Float.isNaN(row.getValue(7)));
    }

    @Test
    public void multiplierScalesEveryBucketAndReplacesThePreviousOne() {
        Consumptions c = new Consumptions(new ID(5), ConsumptionType.WATER,
                Lists.newArrayList(new Consumption(0, 3600000, 10f, 2f)));
        c.setMultiplier(-1f);
        c.setMultiplier(3f);
        assertEquals(30f, c.getBuckets().get(0).getValue(), 0f);
        assertEquals(6f, c.getBuckets().get(0).getValuePerArea(), 0f);
    }

    @Test
    public void programLogGroupsValvesPlannedTogetherAndNamesThem() {
        ProgramLog log = new ProgramLog(new ID(5), 1, "V1+V2, V3", 0, 500, 9000);
        log.getSequenceLog().add(valve(0, 0, 3600, 100));
        log.getSequenceLog().add(valve(1, 0, 3600, 80));
        log.getSequenceLog().add(valve(2, 3600, 7200, 50));

        assertEquals(2, log.split().size());
        assertEquals(2, log.split().get(0).size());
        assertEquals("V2", log.getSequenceValveAt(1));
        assertEquals("", log.getSequenceValveAt(3));
        assertEquals(500L, log.getStartTimeDiviation());
        assertEquals(7200L, (long) log.getDurations().getFirst());
    }

    // a valve dosed by time (seconds) at 36 volume units an hour
    private static SequenceLog valve(int vid, long from, long until, long seconds) {
        SequenceLog s = new SequenceLog(vid, SequenceValveState.FINISHED, false);
        s.setTimes(from, until, from, until);
        s.setWater(ValveDosageMode.TIME, seconds, seconds, 36f, 36f);
        return s;
    }
}
