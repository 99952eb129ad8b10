/*
 * Describes a report as ordered columns and rows, with cell lookup by row and column, an emptiness
 * check and an integer read and written through getRC and setRC.
 */
package com.evreto.server.reports.model;

import com.evreto.server.core.Report;

import java.io.Serializable;
import java.util.List;

public interface ReportModel extends Serializable {

    public Report getReport();

    public List<Column> getColumns();

    public List<Row> getRowList();

    public Object getCell(Row row, Column column);

    public List<Object> getCells(Row row, List<Column> columns);

    public boolean isEmpty();

    public int getRC();

    public void setRC(int rc);
}
