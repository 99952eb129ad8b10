package com.evreto.dream.console.utils;

import com.google.common.collect.Lists;
import com.jidesoft.grid.AbstractTableFilter;
import com.jidesoft.grid.FilterableTableModel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Type-to-search for a JTable. Letters and digits typed in quick succession build a term that
 * selects the next matching row. It can also highlight the match in cells and filter the model.
 */
public class TableKeyListener {

    public static final int   KEY_PRESS_DELAY = 2000;	// timeout to identify different sequences of key presses
    public static final int   HIGHLIGHT_DELAY = 2000;   // timeout to hightlight the search string
    public static final String SEARCH_TERM	  = "SEARCH_TERM";


    public enum SearchType {
        Contains, StartsWith, EndsWith
    }

    /**
     * Filters only rows by a specific column (-1 for all columns)
     *
     */
    class TermFilter extends AbstractTableFilter<String> {

        private SearchType searchType;
        private String	   searchTerm;

        public TermFilter(SearchType searchType, String searchTerm) {
            this.searchType = searchType;
            this.searchTerm = searchTerm;
        }

        /**
         * @return the search term
         */
        public String getSearchTerm() {

            return searchTerm;
        }

        /**
         * Sets the new search term
         *
         * @param searchTerm
         */
        public void setSearchTerm(String searchTerm) {

            this.searchTerm = searchTerm;
        }

        /**
         * Returning true hides the row. An empty term hides nothing; otherwise the trimmed cell
         * text must match the term by the search type.
         */
        @Override
        public boolean isValueFiltered(String value) {

            if (StringUtils.isEmpty(searchTerm)) {
                return false;
            }

            return !findTerm(StringUtils.trimToEmpty(value), searchTerm, searchType);

        }
    }

    /**
     * A cell renderer that highlights searched text
     *
     */
    class SearchHighlightCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // Hands the renderer the text with the search hit wrapped in HTML instead of the raw
            // value.
            return super.getTableCellRendererComponent(table, highlightText(table, value), isSelected, hasFocus, row, column);
        }

        private Object highlightText(JTable table, Object value) {

            // The term is set by selectFirst and cleared by the timer, so the highlight disappears
            // KEY_PRESS_DELAY ms after the last key.
            String selection = (String) table.getClientProperty(SEARCH_TERM);

            if (StringUtils.isEmpty(selection)) {
                return value;
            }

            String originalValue = value == null ? "" : value.toString();
            int startIdx = StringUtils.indexOfIgnoreCase(originalValue, selection);

            if (startIdx == -1) {
                return value;
            }

            // when startWith search, check that startIdx == 0
            if (startIdx > 0 && searchType.equals(SearchType.StartsWith)) {
                return value;
            }

            // Example: value "Pump 12" and term "mp" give startIdx 2 and endIdx 4, so "Pu", then
            // "mp" marked, then " 12".
            int endIdx = startIdx + selection.length();

            String startString = "";
            String endString = "";

            String middle = originalValue.substring(startIdx, endIdx);
            if (startIdx > 0) {
                startString = originalValue.substring(0, startIdx);
            }
            if (endIdx < originalValue.length()) {
                endString = originalValue.substring(endIdx);
            }

            // HTML collapses runs of spaces, so each space becomes a non-breaking space to keep
            // the spacing of the plain value.
            startString = StringEscapeUtils.escapeHtml(startString).replace(" ", "&nbsp;");
            endString = StringEscapeUtils.escapeHtml(endString).replace(" ", "&nbsp;");
            middle = StringEscapeUtils.escapeHtml(middle).replace(" ", "&nbsp;");

            // The <html> prefix makes the label render the markup. middle is cut from the cell
            // text, so it keeps the cell's letter case.
            String result = String.format("<html>%s<font style='background-color:#BCC6CC;'>%s</font>%s</html>"
                    , startString, middle, endString);

            return result;
        }

    }

    /**
     * Forwards key releases only; presses and typed events are not handled.
     */
    class TableKeyAdapter extends KeyAdapter {

        @Override
        public void keyReleased(final KeyEvent e) {

            handleKeyReleased(e);
        }

    }

    private JTable		 table;
    private SearchType	 searchType;
    private Timer		 timer;

    /**
     * Model indices of the searched columns, fixed at construction.
     */
    private List<Integer> columns;

    private long		 lastTimeStamp = 0;
    private String		 searchTerm    = StringUtils.EMPTY;
    private TermFilter	 filter;

    /**
     * Constructor
     *
     * @param table
     *            to handle keypress events
     * @param column
     *            column to be searched, or -1 (or -2) to search on all columns
     * @param searchType
     *            type of search algorithm
     * @param addCellHighlight
     *            enable or disable the highlighting of discovered text in a cell.
     * @param enableFilter
     *            install a filter on the table model, if it is filterable
     */
    public TableKeyListener(JTable table, int column, SearchType searchType, boolean addCellHighlight, boolean enableFilter) {

        this.table = table;
        this.searchType = searchType;

        this.columns = Lists.newArrayList();
        this.filter = new TermFilter(searchType, searchTerm);

        // -1 and -2 both mean every column present now; columns added later are not searched.
        if (column == -1 || column == -2) {

            // add all columns
            for (int columnIdx = 0; columnIdx < table.getColumnCount(); columnIdx++) {
                columns.add(columnIdx);
            }
        }
        else {
            columns.add(column);
        }

        // Clears only the highlight after KEY_PRESS_DELAY ms without typing; the filter keeps its
        // term.
        timer = new Timer(KEY_PRESS_DELAY, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                TableKeyListener.this.table.putClientProperty(SEARCH_TERM, null);
                TableKeyListener.this.table.repaint();
            }
        });

        // Fires once per restart in handleKeyReleased instead of every KEY_PRESS_DELAY ms.
        timer.setRepeats(false);

        if (addCellHighlight) {

            SearchHighlightCellRenderer renderer = new SearchHighlightCellRenderer();

            for (int columnIdx : columns) {

                this.table.getColumnModel().getColumn(columnIdx).setCellRenderer(renderer);
            }
        }

        this.table.addKeyListener(new TableKeyAdapter());
        // Keeps keyboard focus off the header so typed keys reach the table's listener.
        this.table.getTableHeader().setFocusable(false);

        if (enableFilter) {

            if (this.table.getModel() instanceof FilterableTableModel) {

                FilterableTableModel model = (FilterableTableModel) this.table.getModel();
                // The raw column argument, including -1 or -2, is passed to the model.
                // updateFilter later checks isFiltersApplied before touching the filter.
                model.addFilter(column, filter);
                model.setFiltersApplied(true);
            }
        }

    }

    /**
     * Handles keyreleased event
     *
     * @param e
     *            KeyEvent
     */
    private void handleKeyReleased(KeyEvent e) {

        // Backspace clears the whole term and refreshes. Since it is not a letter or digit, the
        // next check then returns.
        if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
            searchTerm = "";
            updateFilter(searchTerm);
        }

        if (!Character.isLetterOrDigit(e.getKeyChar())) {
            return;
        }

        // Example: "a" then "b" 500 ms later gives "ab"; after a 2 s pause, "c" starts over as
        // "c".
        boolean withinTimer = (System.currentTimeMillis() - lastTimeStamp) < KEY_PRESS_DELAY;

        if (withinTimer) {
            searchTerm += e.getKeyChar();
        } else {
            searchTerm = "" + e.getKeyChar();
        }

        lastTimeStamp = System.currentTimeMillis();

        updateFilter(searchTerm);

        // The filter is refreshed first, so the search runs over the rows left visible by the new
        // term.
        doSearchAndSelect(withinTimer);

        timer.restart();
    }

    /**
     * Starts the search and give column the focus based on the current selection and given input.
     *
     * @param withinTimer
     */
    private void doSearchAndSelect(boolean withinTimer) {

        int selectedRow = table.getSelectedRow();

        // While a term grows, the search starts at the selected row, so that row stays selected if
        // it still matches. A new term starts one row below, so typing the same letter again steps
        // to the next match. With no selection, -1 becomes 0 either way.
        if (withinTimer) {

            if (selectedRow < 0) {
                selectedRow = 0;
            }
        } else {

            selectedRow++;
        }

        // search from current view to end
        if (selectFirst(selectedRow, (table.getRowCount() - 1), searchTerm)) {
            return;
        }

        // nothing was found, so search again from the first row
        selectFirst(0, selectedRow, searchTerm);
    }

    /**
     * Selects the first occurrence of the selected term searching from startRow to endRow
     *
     * @param startRow
     * @param endRow
     * @param seartTerm
     *            to search and select
     * @return true if term found and selected
     */
    private boolean selectFirst(int startRow, int endRow, String seartTerm) {

        for (int row = startRow; row < table.getRowCount(); row++) {

            for (int column : columns) {

                int viewColumn = table.convertColumnIndexToView(column);
                if (viewColumn < 0) {
                    continue;
                }

                // Compares trimmed text, so leading spaces don't defeat StartsWith.
                Object cellValue = table.getValueAt(row, viewColumn);
                String tableData = cellValue == null ? "" : cellValue.toString().trim();

                if (findTerm(tableData, seartTerm, searchType)) {

                    // A hit selects that single row, scrolls the matched cell into view and
                    // publishes the term for the highlight renderer.
                    table.setRowSelectionInterval(row, row);
                    Rectangle rect = table.getCellRect(row, viewColumn, true);
                    table.scrollRectToVisible(rect);
                    table.putClientProperty(SEARCH_TERM, seartTerm);

                    return true;
                }
            }
        }

        // reset, because nothing has been found
        table.putClientProperty(SEARCH_TERM, null);

        return false;
    }

    /**
     * Compare two strings with given type
     *
     * @param tableData
     * @param seartTerm
     * @param type
     * @return startsWith or endsWith if required
     */
    private boolean findTerm(String tableData, String seartTerm, SearchType type) {

        // Every mode ignores case; any other type falls back to Contains.
        switch (type) {
        case StartsWith:
            return StringUtils.startsWithIgnoreCase(tableData, seartTerm);

        case EndsWith:
            return StringUtils.endsWithIgnoreCase(tableData, seartTerm);

        case Contains:
        default:
            return StringUtils.containsIgnoreCase(tableData, seartTerm);
        }
    }

    /**
     * Refreshes the table after given updated string
     *
     * @param s
     */
    private void updateFilter(String s) {

        // Without applied filters, only a repaint is needed to redraw the highlight.
        if (table.getModel() instanceof FilterableTableModel &&
                ((FilterableTableModel) table.getModel()).isFiltersApplied()) {

            filter.setSearchTerm(s);
            ((FilterableTableModel) table.getModel()).refresh();

        } else {

            table.repaint();
        }
    }

}
