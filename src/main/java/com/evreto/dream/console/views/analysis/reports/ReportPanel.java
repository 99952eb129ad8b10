/*
 * Builds a panel that shows a report title, three toolbar buttons and a JIDE CellSpanTable bound
 * to a ReportDataModel. The constructor creates the components first and then, when a model is
 * given, setupTable binds it: it adds a gray overlay when there are no rows and gives valves and
 * ilog reports nested column-group headers. The header builders find each column with
 * model.getColumnNumber and treat -1 as "column absent". The export and full-screen buttons hand
 * off to the ReportWorkspace, and the autosize toggle switches the table's resize mode.
 * Double-clicking the last row of a truncated model asks the model to show its full size.
 */
package com.evreto.dream.console.views.analysis.reports;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.evreto.commons.types.OptionsBag;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.reports.model.ReportColumnType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/** 
 * A panel holding a report title and a table with the report data.
 */
public class ReportPanel extends JPanel {
    /**
     * Field initializers run before the constructor body, so the Localizer is ready when
     * initComponents reaches initComponentsI18n.
     */
    private Localizer i18n = Context.getBean(Localizer.class);
    private ReportDataModel model;
    private DefaultOverlayable overlay;
    private ReportWorkspace workspace;
    private Logger log = Logger.getLogger(getClass());

    /**
     * initComponents must run first because it creates titleLabel and reportTable. A null model
     * leaves the table unbound and skips all header and listener setup.
     */
    public ReportPanel(ReportDataModel model, String title, ReportWorkspace workspace) {
        initComponents();
        this.model = model;
        this.workspace = workspace;
        titleLabel.setText(title);
        if (model != null) {
            setupTable();
        }
    }

    public ReportDataModel getModel() {
        return model;
    }

    public CellSpanTable getReportTable() {
        return reportTable;
    }

    /**
     * Hides export while full screen and keeps the toggle in step. setSelected fires no
     * ActionEvent, so the full-screen handler is not triggered again.
     */
    public void showInFullScreen(boolean fullScreen) {
        reportExportButton.setVisible(!fullScreen);
        fullScreenButton.setSelected(fullScreen);
    }

    private void setupTable() {
        // With zero rows, an overlay wrapping the scroll pane goes into the same form cell as
        // scrollPane1 (column 1, row 3) and shows the localized empty-report text in gray.
        if (model.getRowCount() == 0) {
            // Place empty report label
            overlay = new DefaultOverlayable(scrollPane1);
            CellConstraints cc = new CellConstraints();
            add(overlay, cc.xy(1, 3));
            StyledLabel overlayLabel = StyledLabelBuilder.createStyledLabel("{" + i18n.getString("ReportPanel.emptyReport.overlay") + ":f:gray}");
            overlay.addOverlayComponent(overlayLabel);
        }

        // pack is false here, so only the resize mode is set from the toggle's initial state;
        // packing happens only when the user clicks the toggle.
        autoSizeTable(autosizeToggle.isSelected(), false);

        reportTable.setModel(model);
        // Rows are twice the font size, for example 24 px for a 12 pt font; the plain-report
        // header below reuses this height.
        reportTable.setRowHeight(reportTable.getFont().getSize() * 2);
        // The two header builders cast getTableHeader() to NestedTableHeader, so nesting is
        // switched on before either runs.
        reportTable.setNestedTableHeader(true);

        if (model.isValvesModel()) {
            buildNestedHeaderForValvesReport();
        }
        else if (model.isIlogModel()) {
            buildNestedHeaderForIlogReport();
        }
        else {
            // Reports without grouping get a single header row as tall as a data row and as wide
            // as all columns together.
            reportTable.getTableHeader().setPreferredSize(new Dimension(reportTable.getColumnModel().getTotalColumnWidth(), reportTable.getRowHeight()));
        }

        // setupTable is called only from the constructor, so the table gets exactly one
        // ThisMouseAdapter.
        reportTable.addMouseListener(new ThisMouseAdapter());
    }

    /**
     * Groups fertilizer columns into a local and a central block, with one "injector n" subgroup
     * per injector. Each subgroup holds the F column, then the per-area column if
     * hasPerAreaColumns, then N, P and K if hasNpkColumns. These lookups are not guarded like
     * add2Group, so each type requested must exist for every injector index. For example, two
     * local injectors with per-area and NPK columns give two subgroups of five columns each.
     */
    private void buildNestedHeaderForValvesReport() {
        TableColumnModel tableColumns = reportTable.getColumnModel();
        NestedTableHeader header = (NestedTableHeader) reportTable.getTableHeader();

        // Add local fertilization headers
        int localFerts = model.getFertsCount(false);
        // false selects local injectors here; the central block below passes true.
        if (localFerts > 0) {
            TableColumnGroup fertGroup = new TableColumnGroup(i18n.getString("common.LFERTILIZATION"));
            for (int i = 0; i < localFerts; ++i) {
                // The injector label is formatted with i + 1, so injectors are numbered from 1
                // while column indices start at 0.
                TableColumnGroup group = new TableColumnGroup(String.format(i18n.getString("web.reports.injector"), i + 1));
                group.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.LOCAL_F, i)));
                // Per-area fertilizer columns are expected whenever either water per-area column
                // exists.
                if (hasPerAreaColumns()) {
                    group.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.LOCAL_F_PER_AREA, i)));
                }
                if (hasNpkColumns()) {
                    group.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.LOCAL_N, i)));
                    group.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.LOCAL_P, i)));
                    group.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.LOCAL_K, i)));
                }
                fertGroup.add(group);
            }
            header.addColumnGroup(fertGroup);
        }

        // Add central fertilization headers
        int centralFerts = model.getFertsCount(true);
        if (centralFerts > 0) {
            TableColumnGroup fertGroup = new TableColumnGroup(i18n.getString("common.CFERTILIZATION"));
            for (int i = 0; i < centralFerts; ++i) {
                TableColumnGroup group = new TableColumnGroup(String.format(i18n.getString("web.reports.injector"), i + 1));
                group.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.CENTRAL_F, i)));
                if (hasPerAreaColumns()) {
                    group.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.CENTRAL_F_PER_AREA, i)));
                }
                if (hasNpkColumns()) {
                    group.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.CENTRAL_N, i)));
                    group.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.CENTRAL_P, i)));
                    group.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.CENTRAL_K, i)));
                }
                fertGroup.add(group);
            }
            header.addColumnGroup(fertGroup);
        }
    }

    private void buildNestedHeaderForIlogReport() {
        // With no columns, getColumnNumber cannot locate anything, so the header is left flat.
        if (model.getColumnCount() == 0) {
            // Defensive against zero columns - we should never get here but it seems we sometimes do
            return;
        }

        TableColumnModel tableColumns = reportTable.getColumnModel();
        NestedTableHeader header = (NestedTableHeader) reportTable.getTableHeader();

        // Both flags are computed once and control the start, stop and water groups below.
        boolean includePlanned = hasPlannedColumns();
        boolean includeReason = hasReasonColumns();

        // ============ Start ================

        TableColumnGroup startGroup = new TableColumnGroup(i18n.getString("web.cmd.start"));
        if (includePlanned) {
            startGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.T1_PLAN, 0)));
        }
        // The actual start time, actual stop time and program state are added without a presence
        // check, so every ilog model is expected to have them.
        startGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.T1_ACT, 0)));
        if (includeReason) {
            startGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.START_REASON, 0)));
        }
        header.addColumnGroup(startGroup);

        // ============ Stop ================

        TableColumnGroup endGroup = new TableColumnGroup(i18n.getString("web.cmd.stop"));
        if (includePlanned) {
            endGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.T2_PLAN, 0)));
        }
        endGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.T2_ACT, 0)));
        if (includeReason) {
            endGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.STOP_REASON, 0)));
        }
        endGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.PROGRAM_STATE, 0)));
        header.addColumnGroup(endGroup);

        // ============ Water ================
        // Water (Dose or Duration)
        TableColumnGroup waterGroup = new TableColumnGroup(i18n.getString("web.common.water"));

        // The presence of the actual-duration column decides the layout. With durations, a
        // separate top-level duration group is added before the water group, and the water group
        // holds plain water columns. Otherwise the water group nests a dose subgroup and a flow
        // subgroup (average and nominal).
        if (model.getColumnNumber(ReportColumnType.DURATION_ACT, 0) != -1) {
            // We have durations
            TableColumnGroup durGroup = new TableColumnGroup(i18n.getString("web.common.duration"));
            if (includePlanned) {
                durGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.DURATION_PLAN, 0)));
            }
            durGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.DURATION_ACT, 0)));
            header.addColumnGroup(durGroup);

            if (includePlanned) {
                waterGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.WATER_PLAN, 0)));
            }
            waterGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.WATER_ACT, 0)));
        }
        else {
            // We have doses
            TableColumnGroup doseGroup = new TableColumnGroup(i18n.getString("web.common.dose"));
            if (includePlanned) {
                doseGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.WATER_PLAN, 0)));
            }
            doseGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.WATER_ACT, 0)));
            waterGroup.add(doseGroup);

            // Add average and nominal water flows
            TableColumnGroup flowGroup = new TableColumnGroup(i18n.getString("web.flowCurr"));
            flowGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.WATER_FLOW_AVG, 0)));
            flowGroup.add(tableColumns.getColumn(model.getColumnNumber(ReportColumnType.WATER_NOMINAL, 0)));
            waterGroup.add(flowGroup);
        }
        header.addColumnGroup(waterGroup);

        // ============ Fertilizers ================
        // Local fertilization
        int localFerts = model.getIlogFertsCount(false);
        if (localFerts > 0) {
            // The cycleDetails report option chooses the layout. When set, each injector gets its
            // own subgroup. When not set, all injectors' columns sit under one fertilization
            // header; for example, two injectors give up to eight columns.
            if (model.getReport().getParams().getBoolean(OptionsBag.Key.cycleDetails)) {
                TableColumnGroup fertGroup = new TableColumnGroup(i18n.getString("common.LFERTILIZATION"));
                for (int i = 0; i < localFerts; ++i) {
                    TableColumnGroup group = new TableColumnGroup(String.format(i18n.getString("web.reports.injector"), i + 1));
                    // add2Group skips any type the model lacks, so an injector subgroup may hold
                    // fewer than four columns.
                    add2Group(tableColumns, group, ReportColumnType.LOCAL_F_PLAN, i);
                    add2Group(tableColumns, group, ReportColumnType.LOCAL_F_ACT, i);
                    add2Group(tableColumns, group, ReportColumnType.LOCAL_F_PLAN_T, i);
                    add2Group(tableColumns, group, ReportColumnType.LOCAL_F_ACT_T, i);
                    fertGroup.add(group);
                }
                header.addColumnGroup(fertGroup);
            }
            else {
                TableColumnGroup fertGroup = new TableColumnGroup(i18n.getString("web.fertilization"));
                for (int i = 0; i < localFerts; ++i) {
                    add2Group(tableColumns, fertGroup, ReportColumnType.LOCAL_F_PLAN, i);
                    add2Group(tableColumns, fertGroup, ReportColumnType.LOCAL_F_ACT, i);
                    add2Group(tableColumns, fertGroup, ReportColumnType.LOCAL_F_PLAN_T, i);
                    add2Group(tableColumns, fertGroup, ReportColumnType.LOCAL_F_ACT_T, i);
                }
                header.addColumnGroup(fertGroup);
            }
        }

        // Central fertilization
        int centralFerts = model.getIlogFertsCount(true);
        if (centralFerts > 0) {
            // Central injectors always get per-injector subgroups, whatever cycleDetails is set
            // to.
            TableColumnGroup fertGroup = new TableColumnGroup(i18n.getString("common.CFERTILIZATION"));
            for (int i = 0; i < centralFerts; ++i) {
                TableColumnGroup group = new TableColumnGroup(String.format(i18n.getString("web.reports.injector"), i + 1));
                add2Group(tableColumns, group, ReportColumnType.CENTRAL_F_PLAN, i);
                add2Group(tableColumns, group, ReportColumnType.CENTRAL_F_ACT, i);
                add2Group(tableColumns, group, ReportColumnType.CENTRAL_F_PLAN_T, i);
                add2Group(tableColumns, group, ReportColumnType.CENTRAL_F_ACT_T, i);
                fertGroup.add(group);
            }
            header.addColumnGroup(fertGroup);
        }

        // EC - only added when at least one EC column exists
        TableColumnGroup ecGroup = new TableColumnGroup(i18n.getString("web.common.EC"));
        add2Group(tableColumns, ecGroup, ReportColumnType.EC_PLAN, 0);
        add2Group(tableColumns, ecGroup, ReportColumnType.EC_ACT, 0);
        add2Group(tableColumns, ecGroup, ReportColumnType.EC_SCALE, 0);
        // add2Group may have added nothing, and the child-count check keeps an empty EC header out
        // of the table.
        if (ecGroup.getChildCount() > 0) {
            header.addColumnGroup(ecGroup);
        }

        // PH - only added when at least one PH column exists
        TableColumnGroup phGroup = new TableColumnGroup(i18n.getString("web.common.PH"));
        add2Group(tableColumns, phGroup, ReportColumnType.PH_PLAN, 0);
        add2Group(tableColumns, phGroup, ReportColumnType.PH_ACT, 0);
        add2Group(tableColumns, phGroup, ReportColumnType.PH_SCALE, 0);
        if (phGroup.getChildCount() > 0) {
            header.addColumnGroup(phGroup);
        }
    }

    /**
     * True if either water per-area column exists at index 0; the valves header uses this for the
     * fertilizer per-area columns.
     */
    private boolean hasPerAreaColumns() {
        return model.getColumnNumber(ReportColumnType.WATER_PER_AREA, 0) != -1 || model.getColumnNumber(ReportColumnType.WATER_TIME_PER_AREA, 0) != -1;
    }

    /**
     * Only injector index 0 is probed, so NPK columns are assumed to be present for all injectors
     * or for none.
     */
    private boolean hasNpkColumns() {
        return model.getColumnNumber(ReportColumnType.LOCAL_N, 0) != -1 || model.getColumnNumber(ReportColumnType.CENTRAL_N, 0) != -1;
    }

    private boolean hasPlannedColumns() {
        // Use T1 plan as a test
        return model.getColumnNumber(ReportColumnType.T1_PLAN, 0) != -1;
    }

    private boolean hasReasonColumns() {
        // Use start reason as a test
        return model.getColumnNumber(ReportColumnType.START_REASON, 0) != -1;
    }

    /**
     * Looks up the column index and adds the column only when the index is not -1, making optional
     * columns safe to request.
     */
    private void add2Group(TableColumnModel tableColumns, TableColumnGroup group, ReportColumnType type, int index) {
        int n = model.getColumnNumber(type, index);
        if (n != -1) {
            group.add(tableColumns.getColumn(n));
        }
    }

    private void reportExportButtonActionPerformed(ActionEvent e) {
        log.info("Export report");
        // Export acts on the workspace's active frame, not on this panel directly.
        workspace.exportActiveFrame();
    }

    private void fullScreenButtonActionPerformed(ActionEvent e) {
        log.info("Activate full screen");
        // The toggle's selection has already flipped when this handler runs, so isSelected() gives
        // the state being requested.
        workspace.showActiveFrameFullScreen(fullScreenButton.isSelected());
    }

    private void autosizeToggleActionPerformed(ActionEvent e) {
        // Passes pack true, so a user click both changes the resize mode and repacks the columns.
        autoSizeTable(autosizeToggle.isSelected(), true);
    }

    private void autoSizeTable(boolean autoSize, boolean pack) {
        // When autoSize is on, all columns share resizing; when off, the mode passed here is the
        // integer literal shown.
        reportTable.setAutoResizeMode(autoSize ? JTable.AUTO_RESIZE_ALL_COLUMNS : 256);
        if (pack) {
            Tables.packTable(reportTable, 2);
        }
    }

    /**
     * Handles the truncated-report expansion: a double-click on the final row asks the model for
     * its full row set.
     */
    class ThisMouseAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // Single clicks and triple clicks are ignored; only a click count of exactly 2 goes
            // on.
            if (e.getClickCount() != 2) {
                return;
            }

            Point p = e.getPoint();
            int row = reportTable.rowAtPoint(p);
            // Only the last row of a truncated model reacts. For example, with 101 rows shown, a
            // double-click on row 100 calls setShowFullSize(true).
            if (model.isTruncated() && row == model.getRowCount() - 1) {
                model.setShowFullSize(true);
            }
        }
    }

    /**
     * Auto-generated code - any changes you make will disappear.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        panel1 = new JPanel();
        titleLabel = new JLabel();
        reportExportButton = new JButton();
        autosizeToggle = new JToggleButton();
        fullScreenButton = new JToggleButton();
        scrollPane1 = new JScrollPane();
        reportTable = new CellSpanTable();

        // ======== this ========
        CellConstraints cc = new CellConstraints();
        // Two main rows: a 30 dlu toolbar strip, a paragraph gap, then the table area, which
        // grows. setupTable's overlay targets row 3 of this layout.
        setLayout(new FormLayout(
            "default:grow",
            "fill:30dlu, $pgap, fill:default:grow"));

        // ======== panel1 ========
        {
            // The title takes the growing column 2, and the export, autosize and full-screen
            // buttons sit in the fixed 28 px cells at columns 4, 6 and 8.
            panel1.setLayout(new FormLayout(
                "$lcgap, default:grow, $glue, center:28px, $lcgap, 28px, $lcgap, center:28px",
                "default:grow"));

            // ---- titleLabel ----
            titleLabel.setText("text");
            titleLabel.setFont(new Font("Dialog", Font.PLAIN, 22));
            // The placeholder title is replaced by the constructor right after initComponents
            // returns.
            panel1.add(titleLabel, cc.xy(2, 1));

            // ---- reportExportButton ----
            reportExportButton.setIcon(new ImageIcon(getClass().getResource("/icons/export.gif")));
            reportExportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    reportExportButtonActionPerformed(e);
                }
            });
            panel1.add(reportExportButton, cc.xy(4, 1));

            // ---- autosizeToggle ----
            autosizeToggle.setIcon(new ImageIcon(getClass().getResource("/icons/pack.gif")));
            autosizeToggle.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    autosizeToggleActionPerformed(e);
                }
            });
            panel1.add(autosizeToggle, cc.xy(6, 1));

            // ---- fullScreenButton ----
            fullScreenButton.setIcon(new ImageIcon(getClass().getResource("/icons/arrow_out.png")));
            fullScreenButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    fullScreenButtonActionPerformed(e);
                }
            });
            panel1.add(fullScreenButton, cc.xy(8, 1));
        }
        add(panel1, cc.xy(1, 1));

        // ======== scrollPane1 ========
        {
            // The table is the viewport view, so its header appears in the scroll pane's column
            // header.
            scrollPane1.setViewportView(reportTable);
        }
        add(scrollPane1, cc.xy(1, 3));
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
        initComponentsI18n();
    }

    /**
     * ResourceBundle.getString throws MissingResourceException when a key is absent, so these
     * three tooltip keys must exist in the bundle.
     */
    private void initComponentsI18n() {
        // Load bundle for i18n
        ResourceBundle bundle = i18n.getBundle();
        reportExportButton.setToolTipText(bundle.getString("ReportPanel.reportExportButton.toolTipText"));
        autosizeToggle.setToolTipText(bundle.getString("ReportPanel.autosizeToggle.toolTipText"));
        fullScreenButton.setToolTipText(bundle.getString("ReportPanel.fullScreenButton.toolTipText"));
    }

    private JPanel panel1;
    private JLabel titleLabel;
    private JButton reportExportButton;
    private JToggleButton autosizeToggle;
    private JToggleButton fullScreenButton;
    private JScrollPane scrollPane1;
    /**
     * getReportTable exposes this table, so outside code sees the model and the nested header set
     * up here.
     */
    private CellSpanTable reportTable;
}
