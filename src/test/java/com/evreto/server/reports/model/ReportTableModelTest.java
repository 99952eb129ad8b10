package com.evreto.server.reports.model;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.evreto.server.core.Report;

import org.junit.Test;

public class ReportTableModelTest {

    @Test
    public void columnsAndRowsComeOutInReportOrder() {
        Table<Row, Column, Object> table = HashBasedTable.create();
        Column secondInjector = new Column(ReportColumnType.CENTRAL_F_ACT, 2, null);
        Column firstInjector = new Column(ReportColumnType.CENTRAL_F_ACT, 1, null);
        Column valve = new Column(ReportColumnType.VALVE);
        Column date = new Column(ReportColumnType.DATE);
        table.put(new Row(1, RowType.VALVE_TOTAL), secondInjector, 4f);
        table.put(new Row(0, RowType.DATA), firstInjector, 3f);
        table.put(new Row(0, RowType.DATA), date, "1 Jan");
        table.put(new Row(0, RowType.DATA), valve, "V1");

        ReportTableModel model = new ReportTableModel(Report.newReport(), table);

        assertEquals(Lists.newArrayList(valve, date, firstInjector, secondInjector), model.getColumns());
        assertEquals(RowType.VALVE_TOTAL, model.getRowList().get(1).getType());
        assertEquals(3f, model.getCell(model.getRowList().get(0), new Column(ReportColumnType.CENTRAL_F_ACT, 1, null)));
    }
}
