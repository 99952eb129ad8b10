/*
 * Internal frame that holds one ReportPanel, sized to fill a single growing cell. initComponents
 * runs first, so the content pane already has its FormLayout when the panel is added at cell
 * (1,1). The given name becomes both the title and the value of getReportName, and pack sizes the
 * frame to the panel.
 */
package com.evreto.dream.console.views.analysis.reports;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;

import javax.swing.JInternalFrame;

/** Internal frame that wraps a single {@link ReportPanel}
 * 
 * @see ReportPanel
 */
public class ReportFrame extends JInternalFrame
{
    private ReportPanel reportPanel;
    private final String name;

    public ReportFrame(ReportPanel reportPanel, String name)
    {
        initComponents();
        
        this.name = name;
        this.reportPanel = reportPanel;

        final CellConstraints cc = new CellConstraints();

        // JInternalFrame passes add to its content pane, where the form layout places the panel in
        // the only cell.
        add(reportPanel, cc.xy(1, 1));

        setTitle(name);
        pack();
    }

    public String getReportName()
    {
        return name;
    }

    public ReportPanel getReportPanel()
    {
        return reportPanel;
    }

    private void initComponents()
    {
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setClosable(true);

        final Container contentPane = getContentPane();
        // A single column and row that both grow, so the panel fills the frame when it is resized
        // or maximized.
        contentPane.setLayout(new FormLayout(
            "default:grow",
            "fill:default:grow"));
    }
}
