/*
 * Backs the report view with a Guava Table keyed by row and column, and answers cell lookups
 * straight from that table. The column and row lists are built on first request from the table's
 * key sets, sorted in natural order and cached, unless a constructor has already fixed the
 * columns.
 */
package com.evreto.server.reports.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.evreto.server.core.Report;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ReportTableModel implements ReportModel {

    private Table<Row, Column, Object> table;
    private Report report;
    private List<Column> columns;
    private List<Row> rows;
    private int rc = 0;

    public ReportTableModel(Report report, Table<Row, Column, Object> table) {
        this(report, table, 0);
    }

    /**
     * Copies the set and sorts it, so the column order does not depend on the set's iteration
     * order.
     */
    public ReportTableModel(Report report, Table<Row, Column, Object> table, Set<Column> columns) {
        this(report, table, 0);
        this.columns = Lists.newArrayList(columns);
        Collections.sort(this.columns);
    }

    /**
     * Copies the list but keeps the caller's order, unlike the set overload, which sorts.
     */
    public ReportTableModel(Report report, Table<Row, Column, Object> table, List<Column> columns) {
        this(report, table, 0);
        this.columns = Lists.newArrayList(columns);
    }

    public ReportTableModel(Report report, Table<Row, Column, Object> table, int rc) {
        this.report = report;
        this.table = table;
        this.rc = rc;
    }

    public Report getReport() {
        return report;
    }

    /**
     * The copy is built once, so columns added to the table afterwards are not listed.
     */
    public List<Column> getColumns() {
        if (columns == null) {
            columns = Lists.newArrayList(table.columnKeySet());
            Collections.sort(columns);
        }
        return columns;
    }

    public List<Row> getRowList() {
        if (rows == null) {
            rows = Lists.newArrayList(table.rowKeySet());
            Collections.sort(rows);
        }
        return rows;
    }

    public Object getCell(Row row, Column column) {
        return table.get(row, column);
    }

    public boolean isEmpty() {
        return table == null || table.isEmpty();
    }

    /**
     * Returns values in the order of the given columns, with null wherever the table has no cell
     * for that row and column.
     */
    public List<Object> getCells(Row row, List<Column> columns) {
        List<Object> values = Lists.newArrayList();
        for (Column c : columns) {
            values.add(getCell(row, c));
        }
        return values;
    }

    @Override
    public int getRC() {
        return this.rc;
    }

    @Override
    public void setRC(int rc) {
        this.rc = rc;
    }
}
