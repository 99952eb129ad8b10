/*
 * Shows the saved reports in a sortable, filterable table and lets the user create, edit,
 * duplicate, group, delete and run them, with run reports appearing as frames in a workspace below
 * the list. Reports flow in one direction: a load command fills the ReportStore, updateTable
 * copies the store into the ReportsModel, and the table shows that model through JIDE's sort and
 * filter wrappers. Edits go through a ReportWizard and then a save command, whose callback updates
 * the store, rebuilds the model and reselects the saved row. Components are built once in
 * prepareToDisplay, guarded by the inherited prepared flag, and activate then switches the
 * event-bus handlers on and off. Table selection drives the button states and the date panel's
 * time zone, and the workspace's active frame drives the table selection back.
 */
package com.evreto.dream.console.views.analysis.reports;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.range.TimeRange;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.ReportType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.TileFramesAction;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.dream.console.utils.WindowArrangement;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.analysis.DateRangeAcceptor;
import com.evreto.dream.console.views.analysis.DateRangeSelectionPanelEx;
import com.evreto.dream.console.views.analysis.reports.wizard.ReportPageId;
import com.evreto.dream.console.views.analysis.reports.wizard.ReportWizard;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.Report;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class DataReportsView extends ConsoleView
{
    private Logger log = Logger.getLogger(getClass());
    
    /**
     * Range used when a report is run; it starts as today in the device time zone and is replaced
     * by RangeAcceptor whenever the date panel reports a new selection.
     */
    private TimeRange selectedTimeRange;
    /**
     * Holds the frames of run reports; it fires FrameCount and ActiveFrameName property changes,
     * which prepareToDisplay listens to.
     */
    private ReportWorkspace workspace;
    /**
     * Wraps the workspace so overlayLabel can be shown over it while no report frame is open.
     */
    private DefaultOverlayable overlay;
    private StyledLabel overlayLabel;
    private DateRangeSelectionPanelEx dataRangeSelection;
    /**
     * Reports as last loaded or saved; the table model is always rebuilt from this store, never
     * edited directly.
     */
    private ReportStore store;
    private ReportsModel model;
    /**
     * Wraps the list's scroll pane; its hint label is recreated by refreshOverlay and shown only
     * while the table has no rows.
     */
    private DefaultOverlayable listOverlay;
    private StyledLabel listOverlayLabel;
    /**
     * Kept as a field so selectArtefacts can detach it and attach it again around bulk selection
     * changes.
     */
    private ReportTableSelectionListener tzListener;

    /**
     * Only the generated widgets and their icons are set up here; the date panel, workspace, store
     * and model are created later, on the first prepareToDisplay.
     */
    public DataReportsView()
    {
        initComponents();
        initIcons();
    }
    
    // Called when leaving this view
    @Override
    public boolean yield(Perspective perspective)
    {
        // Full-screen mode is left before the perspective switch goes ahead.
        BusEvents.pulse(Topics.PERSPECTIVE_EXIT_FULL_SCREEN);

        return super.yield(perspective);
    }
    
    /**
     * Reached only while the view is subscribed, between activate(true) and activate(false); it
     * relabels the buttons, rebuilds the model from the store without reloading, and rebinds the
     * arrange menu items.
     */
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    @Override
    public void handleLocaleChange(String topic, Locale locale)
    {
        initComponentsI18n();
        updateTable();
        setupActions();
    }
    
    @EventTopicSubscriber(topic = "CHANGE_TARGET")
    public void handleTargetSelection(String topic, ID target)
    {
        // A target change reloads the whole list through the load command.
        populateTable();
    }
    
    @EventTopicSubscriber(topic = "CHANGE_CONTEXT_PROJECTS")
    public void handleContexProjectChange(String topic, Object target)
    {
        populateTable();
    }
    
    @EventTopicSubscriber(topic = "CHANGE_CURRENT_TARGET_TIMEZONE")
    public void handleTargetTimeZoneChange(String topic, Object o)
    {
        // The date panel takes the selected reports' zone, or the device zone when the selection
        // gives none.
        dataRangeSelection.setTimeZone(getActiveTimeZone());
    }
    
    @Override
    public void prepareToDisplay()
    {
        // Building happens only once; each later display just reactivates, which reloads the list
        // and resubscribes.
        if (prepared)
        {
            activate(true);
            return;
        }
     
        selectedTimeRange = AnalysisHelper.getTodayTimeRange(Context.getDeviceTimeZone());
        // RangeAcceptor is the panel's only way of passing a chosen range back into
        // selectedTimeRange.
        dataRangeSelection = new DateRangeSelectionPanelEx(new RangeAcceptor(), Context.getDeviceTimeZone(), false, true);
        
        workspace = new ReportWorkspace();
        overlay = new DefaultOverlayable(workspace);
        // The braces and ":f:gray" are StyledLabel markup that draws the localized hint in gray.
        overlayLabel = StyledLabelBuilder.createStyledLabel("{" + i18n.getString("DataReportsView.overlay") + ":f:gray}");
        overlayLabel.setFont(new Font("Dialog", Font.BOLD, 22));
        overlay.addOverlayComponent(overlayLabel);
        CellConstraints cc = new CellConstraints();
        // The overlay fills the single growing cell of workPanel's form layout.
        workPanel.add(overlay, cc.xy(1, 1));
        
        // The list overlay gets its label only in refreshOverlay, which runs once the first load
        // completes.
        listOverlay = new DefaultOverlayable(reportsScrollPane);
        templatesPanel.add(listOverlay);
        
        store = new ReportStore();
        model = new ReportsModel();

        // In layout 1 the date panel and the list share a row, so the table's preferred viewport
        // is taken from the date panel's preferred size.
        reportsTable.setPreferredScrollableViewportSize(dataRangeSelection.getPreferredSize());
        reportsTable.setFillsViewportHeight(true);
        reportsTable.setModel(model);
        reportsTable.getTableHeader().setReorderingAllowed(false);
        reportsTable.setColumnSelectionAllowed(false);
        reportsTable.setRowSelectionAllowed(true);
        reportsTable.setNonContiguousCellSelection(false);
        reportsTable.setRowHeight(25);
        reportsTable.setDefaultCellRenderer(new ThisRenderer());
        
        // The auto-filter header replaces the table's default header, so column reordering has to
        // be switched off again on the new header as well; its height of 25 matches the row
        // height.
        AutoFilterTableHeader header = new AutoFilterTableHeader(reportsTable);
        header.setShowFilterIcon(true);
        header.setAllowMultipleValues(true);
        header.setAutoFilterEnabled(true);
        reportsTable.setTableHeader(header);
        header.setReorderingAllowed(false);
        header.setPreferredSize(new Dimension(reportsTable.getColumnModel().getTotalColumnWidth(), 25));

        // setSelected fires no action event, so the layout 1 handler is called directly; it
        // ignores its event argument, which makes the null harmless.
        layout1ToggleButton.setSelected(true);
        layout1ToggleButtonActionPerformed(null);
        
        // The tiling actions need the workspace, which exists only from this point.
        setupActions();

        workspace.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // FrameCount carries an Integer; the workspace overlay shows only when the count
                // drops to 0.
                if ("FrameCount".equals(evt.getPropertyName()))
                {
                    overlay.setOverlayVisible(((Integer)evt.getNewValue()).intValue() == 0);
                    overlay.repaint();
                }
                else if ("ActiveFrameName".equals(evt.getPropertyName()))
                {
                    // ActiveFrameName carries the active frame's report ids as a comma-separated
                    // string; null means no frame is active, so the selection is cleared.
                    if (evt.getNewValue() != null)
                    {
                        selectArtefacts(evt.getNewValue().toString());
                    }
                    else
                    {
                        reportsTable.clearSelection();
                    }
                }
            }
        });
        
        model.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                // Any model change, including a filter or a reload, decides again whether the
                // empty-list hint is shown.
                refreshOverlay();
            }
        });
        
        reportsTable.addMouseListener(new TableMouseAdapter());
        tzListener = new ReportTableSelectionListener();
        reportsTable.getSelectionModel().addListSelectionListener(tzListener);
        // Nothing is selected yet, so build, duplicate, update and delete start disabled.
        updateButtonStates();
        // The flag is set before activate so that the next prepareToDisplay takes the short path.
        prepared = true;
        activate(true);
    }
    
    @Override
    public void activate(boolean active)
    {
        // The edit buttons follow only the read-only flag here; the selection listener narrows
        // them again on the next selection change.
        log.debug("activate:" + active);
        
        if (active)
        {
            boolean editsEnabled = !Context.isArtifactReadonly();
            
            newButton.setEnabled(editsEnabled);
            updateButton.setEnabled(editsEnabled);
            deleteButton.setEnabled(editsEnabled);
            deleteAllButton.setEnabled(editsEnabled);
            // Every activation reloads the list, so changes made elsewhere show up when the user
            // returns to this view.
            populateTable();
            initComponentsI18n();
            
            // Registers the @EventTopicSubscriber methods on the event bus; unprocess removes them
            // again, so locale, target and time zone events are ignored while the view is
            // inactive.
            AnnotationProcessor.process(this);
        }
        else
        {
            AnnotationProcessor.unprocess(this);
        }
        // The date panel is told both ways, and gets the current zone when it is activated.
        dataRangeSelection.activate(active, getActiveTimeZone());
    }
    
    /**
     * Each call binds fresh tiling actions to the workspace; handleLocaleChange calls it again
     * after relabelling.
     */
    private void setupActions()
    {
        menuItemTileHorozontally.setAction(new TileFramesAction(
                WindowArrangement.TileHorizontally, workspace));
        menuItemTileVertically.setAction(new TileFramesAction(WindowArrangement.TileVertically,
                workspace));
        menuItemCascase.setAction(new TileFramesAction(WindowArrangement.Cascade, workspace));
        menuItemArrange.setAction(new TileFramesAction(WindowArrangement.Arrange, workspace));
        closeAllMenuItem.setAction(new TileFramesAction(WindowArrangement.CloseAll, workspace));
    }
    
    private void populateTable()
    {
        // The store, the model and the overlay change only inside the callback, so the table keeps
        // its old rows until the command completes.
        new ReportCommands.LoadReportsCommand(this, new ReportCommands.CommandCallback<List<Report>>()
        {
            @Override
            public void commandComplete(List<Report> result)
            {
                store.setData(result);
                updateTable();
                refreshOverlay();
            }
        }).execute();
    }
    
    private void updateTable()
    {
        // The model is rebuilt from the whole store; sorting and filtering are applied on top of
        // it by the table.
        model.setData(store);
    }
    
    private void refreshOverlay()
    {
        // The old label is removed first so that overlays do not stack; it is rebuilt each time so
        // its text follows the current locale.
        listOverlay.removeOverlayComponent(listOverlayLabel);
        listOverlayLabel = StyledLabelBuilder.createStyledLabel(String.format("{" + i18n.getString("DataReportsView.templateListoverlay") + ":f:gray}"));
        listOverlay.addOverlayComponent(listOverlayLabel);
        // The count comes from the table's model rather than the plain model field, so the hint
        // shows whenever that model has no rows.
        listOverlay.setOverlayVisible(reportsTable.getModel().getRowCount() == 0);
        listOverlay.repaint();
    }
    
    // Enables/disables buttons based on user selection
    private void updateButtonStates()
    {
        // Example: with two rows selected and edits allowed, build, duplicate and update are
        // disabled while delete and delete-all are enabled; with no rows selected, only new stays
        // enabled.
        int rows = reportsTable.getSelectedRowCount();
        boolean editsEnabled = !Context.isArtifactReadonly();
        
        buildButton.setEnabled(1 == rows);
        duplicateButton.setEnabled(1 == rows);
        newButton.setEnabled(editsEnabled);
        updateButton.setEnabled(editsEnabled && 1 == rows);
        deleteButton.setEnabled(editsEnabled && 0 < rows);
        deleteAllButton.setEnabled(editsEnabled && 0 < rows);
    }
    
    private void newButtonActionPerformed(ActionEvent evt)
    {
        // A new report opens in the wizard at its default page, since the page passed is null.
        Report report = createDefaultReport();
        handleNewReport(report, null);
    }
    
    private void updateButtonActionPerformed(ActionEvent evt)
    {
        // getSelectedRow gives a view index, or -1 when nothing is selected; getReportAtRow maps
        // it to the model.
        int idx = reportsTable.getSelectedRow();
        if (idx != -1)
        {
            handleUpdate(getReportAtRow(idx), null);
        }
    }
    
    private void duplicateButtonActionPerformed(ActionEvent evt)
    {
        int idx = reportsTable.getSelectedRow();
        if (idx != -1)
        {
            handleDuplicate(getReportAtRow(idx));
        }
    }
    
    private void deleteButtonActionPerformed(ActionEvent evt)
    {
        final List<Report> items = getSelectedItems();
        if (items.isEmpty())
        {
            return;
        }

        // The clicked button is the parent of the confirmation dialog; nothing is deleted unless
        // the user confirms.
        if (Dialogs.confirm2(((Component)evt.getSource()), i18n.getString("DataReportsView.message.deleteReport")))
        {
            handleDelete(items);
        }
    }
    
    private void deleteAllButtonActionPerformed(ActionEvent evt)
    {
        if (Dialogs.confirm2(((Component)evt.getSource()), i18n.getString("DataReportsView.message.deleteAllReports")))
        {
            // Every stored report is copied into a new list before it goes to handleDelete, whose
            // callback removes those same reports from the store.
            List<Report> items = Lists.newArrayList(store.getReports());
            handleDelete(items);
        }
    }
    
    private void buildButtonActionPerformed(ActionEvent evt)
    {
        final List<Report> items = getSelectedItems();
        if (items.isEmpty())
        {
            return;
        }
        // executeReports acts only when exactly one report is selected.
        executeReports(items);
    }
    
    private void refreshButtonActionPerformed(ActionEvent evt)
    {
        log.info("Refreshing reports list");
        populateTable();
    }
    
    private void layout1ToggleButtonActionPerformed(ActionEvent evt)
    {
        log.info("Applying layout 1");
        
        // The same panels are moved between layouts, so both split panes are emptied first; a
        // Swing component can have only one parent.
        hSplitPane.removeAll();
        splitPane.removeAll();
        // Layout 1 puts the date panel and the list side by side in hSplitPane, above the
        // workspace.
        hSplitPane.add(dataRangeSelection, JideBoxLayout.FLEXIBLE);
        hSplitPane.add(templatesPanel, JideBoxLayout.VARY);
        splitPane.add(hSplitPane, JideBoxLayout.FLEXIBLE);
        splitPane.add(workPanel, JideBoxLayout.VARY);
        dataRangeSelection.revalidate();
    }
    
    private void layout2ToggleButtonActionPerformed(ActionEvent evt)
    {
        log.info("Applying layout 2");
                
        hSplitPane.removeAll();
        splitPane.removeAll();
        // Layout 2 drops the date panel and stacks the list over the workspace.
        splitPane.add(templatesPanel, JideBoxLayout.FLEXIBLE);
        splitPane.add(workPanel, JideBoxLayout.VARY);
        templatesPanel.revalidate();
    }
    
    private void layout3ToggleButtonActionPerformed(ActionEvent evt)
    {
        log.info("Applying layout 3");
                        
        hSplitPane.removeAll();
        splitPane.removeAll();
        splitPane.add(workPanel, JideBoxLayout.VARY);
        // With a single pane there are no dividers, so the proportions array is empty.
        splitPane.setProportions(new double[] {});
    }

    private void layout4ToggleButtonActionPerformed(ActionEvent evt)
    {
        log.info("Applying layout 4");
                
        hSplitPane.removeAll();
        splitPane.removeAll();
        // Layout 4 shows only the list, so run reports are not visible until executeReports
        // switches back to layout 1.
        splitPane.add(templatesPanel, JideBoxLayout.VARY);
        splitPane.setProportions(new double[] {});
    }
    
    private void tileButtonActionPerformed(ActionEvent evt)
    {
        // The menu opens at x 0 and y equal to the button height, which places it directly under
        // the button.
        tilePopupMenu.show(tileButton, 0, tileButton.getHeight());
    }
    
    /**
     * Returns the first prefix-plus-number name not yet in the store, counting from 1, so gaps are
     * filled first; for example, with prefix1 and prefix3 taken it returns prefix2. The loop ends
     * because the store holds finitely many names.
     */
    private String getSuggestedName()
    {
        String prefix = Context.getLocalizer().getString("TemplateStoreModel.favoriteItem.prefix");
        Collection<String> items = store.getReportNames();
        int fileNo = 1;
        while (true)
        {
            String itemName = prefix + fileNo;
            if (items.contains(itemName))
            {
                fileNo++;
                continue;
            }
            return itemName;
        }
    }
    
    private void handleDelete(final List<Report> items)
    {
        // Open frames of the doomed reports are closed before the delete command runs.
        workspace.closeReport(items);
        new ReportCommands.DeleteReportCommand(this, items, new ReportCommands.CommandCallback<Void>()
        {
            @Override
            public void commandComplete(Void result)
            {
                // The reports leave the store only after the delete command calls back.
                store.remove(items);
                updateTable();
                refreshOverlay();
            }
        }).execute();
    }
    
    private Report createDefaultReport()
    {
        // A plain default report is for the current target, of type CONSUMPTIONS, with VALVE as
        // its object type.
        Report report = Report.newReport(Context.getCurrentTarget());
        report.setName(getSuggestedName());
        report.setType(ReportType.CONSUMPTIONS);
        report.getParams().setObject(OptionsBag.Key.objectType, ObjectType.VALVE);
        
        return report;
    }
    
    /**
     * Builds an aggregated report over the given reports; an empty list falls back to the plain
     * default.
     */
    private Report createDefaultReport(List<Report> reports)
    {
        if (reports.isEmpty())
        {
            return createDefaultReport();
        }
        
        Report report = Report.newReport(Context.getCurrentTarget());
        report.setAggregated(true);
        report.setName(getSuggestedName());
        List<String> ids = Lists.newArrayList();
        for (Report r : reports)
        {
            // The member reports are recorded only by their ids, stored as strings in the ids
            // option.
            ids.add(r.getId().toString());
        }
        report.getParams().setStrings(OptionsBag.Key.ids, ids);
        report.setType(ReportType.CONSUMPTIONS);
        // The object type is copied from the first report; its objectType option must name an
        // ObjectType constant, or Enum.valueOf throws.
        report.getParams().setObject(OptionsBag.Key.objectType, ObjectType.valueOf(reports.get(0).getParams().getString(OptionsBag.Key.objectType, null)));
        
        return report;
    }
    
    private void handleNewReport(Report report, ReportPageId page)
    {
        // The wizard edits this report object itself, and that same object is what gets saved.
        ReportWizard wizard = new ReportWizard(report, store);
        wizard.setCurrentPage(page);
        wizard.setVisible(true);
        // The acceptance check follows setVisible directly, so it sees the wizard's outcome only
        // if setVisible blocks until the wizard closes, as a modal dialog does.
        if (wizard.isAccepted())
        {
            new ReportCommands.SaveReportCommand(this, report, new ReportCommands.CommandCallback<Void>()
            {
                @Override
                public void commandComplete(Void result)
                {
                    store.update(report);
                    updateTable();

                    // model.getRow gives a model index, and getViewIndex maps it to the sorted and
                    // filtered row; a negative result means the row is filtered out, so nothing is
                    // selected or scrolled.
                    int row = getViewIndex(model.getRow(report));
                    if (row >= 0)
                    {
                        // Selecting the row fires the selection listener, which updates the time
                        // zone and the button states.
                        reportsTable.setRowSelectionInterval(row, row);
                        reportsTable.scrollRectToVisible(new Rectangle(reportsTable.getCellRect(row, 0, true)));
                    }
                    refreshOverlay();
                }
            }).execute();
        }
    }
    
    private void handleUpdate(final Report report, ReportPageId page)
    {
        if (report == null)
        {
            return;
        }
        log.info("editing report:" + report.getId());
        
        // A report can be edited only while the image of its device is available; otherwise the
        // user gets a message and nothing opens.
        DeviceImage image = Context.getImage(report.getDeviceID());
        if (image == null)
        {
            log.info(String.format("report's image '%s' is not available", report.getDeviceID()));
            OptionPane.showMessageDialog(Context.getMainWindow(), Context.getLocalizer().getString("DataReportsView.message.imageNotAvailable"));
            return;
        }
        // The wizard works on a copy, so cancelling leaves the stored report unchanged; only an
        // accepted copy is saved and put into the store.
        final Report clone = Report.duplicate(report);
        final ReportWizard wizard = new ReportWizard(clone, store);
        wizard.setCurrentPage(page);
        wizard.setVisible(true);
        if (wizard.isAccepted())
        {
            new ReportCommands.SaveReportCommand(this, clone, new ReportCommands.CommandCallback<Void>()
            {
                @Override
                public void commandComplete(Void result)
                {
                    store.update(clone);
                    updateTable();

                    int row = getViewIndex(model.getRow(clone));
                    if (row >= 0)
                    {
                        reportsTable.setRowSelectionInterval(row, row);
                        reportsTable.scrollRectToVisible(new Rectangle(reportsTable.getCellRect(row, 0, true)));
                    }
                    refreshOverlay();
                }
            }).execute();
        }
    }
    
    private void handleDuplicate(Report source)
    {
        if (source == null)
        {
            return;
        }
        log.info("duplicating report:" + source.getId());
        
        DeviceImage image = Context.getImage(source.getDeviceID());
        if (image == null)
        {
            log.info(String.format("report's image '%s' is not available", source.getDeviceID()));
            OptionPane.showMessageDialog(Context.getMainWindow(), Context.getLocalizer().getString("DataReportsView.message.imageNotAvailable"));
            return;
        }
        final Report clone = Report.duplicate(source);
        // The copy takes a fresh id from a throwaway report built with no targets, and its name
        // gets " (copy)" appended.
        clone.setId(Report.newReport(new ID[0]).getId().toString());
        clone.setName(clone.getName() + " (copy)");
        final ReportWizard wizard = new ReportWizard(clone, store);
        // A duplicate opens on the name page, since a new name is the first thing the user usually
        // changes.
        wizard.setCurrentPage(ReportPageId.NAME);
        wizard.setVisible(true);
        if (wizard.isAccepted())
        {
            new ReportCommands.SaveReportCommand(this, clone, new ReportCommands.CommandCallback<Void>()
            {
                @Override
                public void commandComplete(Void result)
                {
                    store.update(clone);
                    updateTable();

                    int row = getViewIndex(model.getRow(clone));
                    if (row >= 0)
                    {
                        reportsTable.setRowSelectionInterval(row, row);
                        reportsTable.scrollRectToVisible(new Rectangle(reportsTable.getCellRect(row, 0, true)));
                    }
                    refreshOverlay();
                }
            }).execute();
        }
    }
    
    private List<Report> getSelectedItems()
    {
        final List<Report> items = Lists.newArrayList();
        // Selected rows are view indexes; each one is mapped to its model row before the report is
        // fetched.
        for (int idx : reportsTable.getSelectedRows()) 
        {
            items.add(getReportAtRow(idx));
        }
        
        return items;
    }
    
    /**
     * Maps a view row to a model row through JIDE's wrappers; for example, after a descending sort
     * on five rows, view row 0 may be model row 4.
     */
    private int getModelIndex(int idx)
    {
        return TableModelWrapperUtils.getActualRowAt(reportsTable.getModel(), idx);
    }
    
    /**
     * The reverse mapping, from a model row to its view row, which is -1 when a filter hides the
     * row.
     */
    private int getViewIndex(int idx)
    {
        return TableModelWrapperUtils.getRowAt(reportsTable.getModel(), idx);
    }
    
    private Report getReportAtRow(int idx)
    {
        return model.getReport(getModelIndex(idx));
    }
    
    private void executeReports(List<Report> items)
    {
        if (items.size() != 1)
        {
            return;
        }
        
        // ReportUtils.canExecute decides whether the report type can run; if it cannot, the user
        // gets an error message and nothing runs.
        if (!ReportUtils.canExecute(items))
        {
            OptionPane.showMessageDialog(this, i18n.getString("DataReportsView.reportTypeError.text"));
            return;
        }
        
        // ranges longer than 93 days (in milliseconds) are offered for export instead of display
        if (selectedTimeRange.maximum() - selectedTimeRange.minimum() > 93 * 86400000L)
        {
            // Example: a 94-day range is 8,121,600,000 ms, which is over the 8,035,200,000 ms
            // limit, so the user is asked to export instead; exactly 93 days is not over the limit
            // and is displayed. Either way a long range never opens in the workspace.
            if (Dialogs.confirm3(this, "msg.common.CONFIRM12"))
            {
                new ReportCommands.ExportReportCommand(items.get(0), selectedTimeRange, this).execute();
            }
            return;
        }
        
        // Layout 4 hides the workspace, so doClick switches to layout 1; it fires the button's
        // action and updates the button group.
        if (layout4ToggleButton.isSelected())
        {
            layout1ToggleButton.doClick();
        }
        workspace.activateReport(selectedTimeRange, items);
    }
    
    private TimeZone getActiveTimeZone()
    {
        // ReportUtils derives a zone from the selected reports; when it gives null, for example
        // with no selection, the device zone is used.
        TimeZone tz = ReportUtils.getTimeZone(getSelectedItems());
        if (tz != null)
        {
            return tz;
        }
        return Context.getDeviceTimeZone();
    }
    
    private void selectArtefacts(String idsCsv)
    {
        // The listener is detached so that adding rows one by one does not recompute the zone and
        // the buttons for each row; the zone is updated once at the end.
        reportsTable.getSelectionModel().removeListSelectionListener(tzListener);
        reportsTable.clearSelection();
        
        // Each id in the string is looked up in the store, and only rows that are visible in the
        // current filter get selected.
        for (String id : Splitter.on(",").split(idsCsv))
        {
            Report report = store.getReport(id);
            int row = getViewIndex(model.getRow(report));
            if (row != -1)
            {
                reportsTable.addRowSelectionInterval(row, row);
            }
        }
        reportsTable.getSelectionModel().addListSelectionListener(tzListener);
        updateActiveTimeZone();
    }
    
    private void updateActiveTimeZone()
    {
        dataRangeSelection.setTimeZone(getActiveTimeZone());
    }
    
    /**
     * Double-clicking opens the editor at the wizard page that belongs to the clicked column; a
     * right-click shows a context menu built for the current selection.
     */
    class TableMouseAdapter extends MouseAdapter
    {
        @Override
        public void mouseClicked(java.awt.event.MouseEvent e)
        {
            if (e.getClickCount() == 2)
            {
                Report value = getReportAtPoint(e.getPoint());
                if (value != null)
                {
                    handleUpdate(value, model.getWizardPageId(reportsTable.columnAtPoint(e.getPoint())));
                }
            }
        }

        @Override
        public void mousePressed(java.awt.event.MouseEvent e)
        {
            if (Helper.isRightClick(e))
            {
                // A right-click outside any row leaves the selection unchanged and shows no menu.
                int row = reportsTable.rowAtPoint(e.getPoint());
                if (row == -1)
                {
                    return;
                }
                Report value = getReportAtPoint(e.getPoint());
                // The row under the pointer replaces the selection only when it is not already
                // selected, so right-clicking inside a multi-row selection keeps that selection
                // for the menu.
                if ((reportsTable.getSelectionModel().isSelectionEmpty()) ||
                        (value != null && !reportsTable.getSelectionModel().isSelectedIndex(row)))
                {
                    reportsTable.setRowSelectionInterval(row, row);
                }
            }
        }
        
        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (Helper.isRightClick(e))
            {
                // No menu appears over an empty table or below the last row.
                if (model.getRowCount() == 0 || reportsTable.rowAtPoint(e.getPoint()) == -1)
                {
                    return;
                }
                JPopupMenu popup = new JPopupMenu();
                final Point p = e.getPoint();
                // The selection is captured when the menu is built, so every item acts on these
                // reports even if the selection changes while the menu is open.
                final List<Report> items = getSelectedItems();
                
                JMenuItem menuItem = new JMenuItem(i18n.getString("DataReportsView.buildButton.text"));
                menuItem.setIcon(new ImageIcon(getClass().getResource("/icons/start.gif")));
                menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
                menuItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent ae)
                    {
                        executeReports(items);
                    }
                });
                // Run is offered only for a single report whose type ReportUtils.canExecute
                // accepts.
                menuItem.setEnabled(items.size() == 1 && ReportUtils.canExecute(items));
                popup.add(menuItem);
                popup.addSeparator();
                
                menuItem = new JMenuItem(i18n.getString("DataReportsView.updateButton.text"));
                menuItem.setIcon(new ImageIcon(getClass().getResource("/icons/edit.gif")));
                menuItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent ae)
                    {
                        // Edit uses the report under the click point, and the column there picks
                        // the wizard page.
                        Report value = getReportAtPoint(p);
                        if (value != null)
                        {
                            ReportPageId page = model.getWizardPageId(reportsTable.columnAtPoint(p));
                            handleUpdate(value, page);
                        }
                    }
                });
                menuItem.setEnabled(items.size() == 1);
                popup.add(menuItem);
                
                menuItem = new JMenuItem(i18n.getString("DataReportsView.menuItemGroup.text"));
                menuItem.setIcon(new ImageIcon(getClass().getResource("/icons/template_plus.png")));
                menuItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent ae)
                    {
                        log.info("creating new aggregate report");
                        // The aggregate starts at the PARAMS page and is enabled only when
                        // ReportUtils.canMerge accepts the selection.
                        handleNewReport(createDefaultReport(items), ReportPageId.PARAMS);
                    }
                });
                menuItem.setEnabled(ReportUtils.canMerge(items));
                popup.add(menuItem);
                
                menuItem = new JMenuItem(i18n.getString("DataReportsView.duplicateButton.text"));
                menuItem.setIcon(new ImageIcon(getClass().getResource("/icons/copy.gif")));
                menuItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Duplicate is enabled only for a single selection, so items.get(0) is
                        // that report.
                        handleDuplicate(items.get(0));
                    }
                });
                menuItem.setEnabled(items.size() == 1);
                popup.add(menuItem);

                popup.addSeparator();
                
                menuItem = new JMenuItem(i18n.getString("DataReportsView.deleteButton.text"));
                menuItem.setIcon(new ImageIcon(getClass().getResource("/icons/delete.png")));
                menuItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent ae)
                    {
                        // Delete asks for confirmation with this view as the dialog's parent.
                        if (Dialogs.confirm2(DataReportsView.this, i18n.getString("DataReportsView.message.deleteReport")))
                        {
                            handleDelete(items);
                        }
                    }
                });
                popup.add(menuItem);
                
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        /**
         * Returns null when the point is not over a row; otherwise the view row is mapped to its
         * model report.
         */
        private Report getReportAtPoint(Point p)
        {
            int viewRow = reportsTable.rowAtPoint(p);
            if (viewRow == -1)
            {
                return null;
            }

            return getReportAtRow(viewRow);
        }
    }
    
    private void initIcons()
    {
        // Icons are looked up by id from the inherited images source; the build icon also gets an
        // explicit size and color.
        buildButton.setIcon(images.getIcon("/fonts/fa-play.16.90.90.90", 16, Colors.ICON_PROBLEM));
        newButton.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
        updateButton.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
        duplicateButton.setIcon(images.getIcon("/fonts/fa-clone.16.90.90.90"));
        deleteButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
        deleteAllButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
        refreshButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
        tileButton.setIcon(images.getIcon("/fonts/ion4-ios-apps.16.90.90.90"));
        menuItemTileHorozontally.setIcon(images.getIcon("/fonts/fa-arrows-h.16.90.90.90"));
        menuItemTileVertically.setIcon(images.getIcon("/fonts/fa-arrows-v.16.90.90.90"));
        menuItemCascase.setIcon(images.getIcon("/fonts/fa-window-restore.16.90.90.90"));
        menuItemArrange.setIcon(images.getIcon("/fonts/ion4-ios-expand.16.90.90.90"));
        closeAllMenuItem.setIcon(images.getIcon("/fonts/fa-close.16.90.90.90"));
    }
    
    class RangeAcceptor implements DateRangeAcceptor
    {
        @Override
        public void handleDateRangeSelection(TimeRange range)
        {
            log.info("range selected to: " + AnalysisHelper.timeRange2String(range, range.getTimeZone()));
            // Only the stored range changes; nothing runs again until the user builds a report.
            selectedTimeRange = range;
        }
    }
    
    class ReportTableSelectionListener implements ListSelectionListener
    {
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // Events that are still adjusting, such as those during a mouse drag, are skipped, so
            // the zone and buttons are updated once when the selection settles.
            if (!e.getValueIsAdjusting())
            {
                updateActiveTimeZone();
                updateButtonStates();
            }
        }
    }
    
    /**
     * Renders every cell with a tooltip listing that cell's model tooltips, capped to the number
     * of lines that fit in the view's height.
     */
    class ThisRenderer extends DefaultTableCellRenderer
    {
        private int fontHeight;
        private final int FONT_HEIGHT_PADDING = 5;

        public ThisRenderer()
        {
            super();
            setText("TEST");
            FontMetrics fm = getFontMetrics(getFont());
            // One tooltip line is taken to be the font's line height plus 5 pixels of padding.
            this.fontHeight = fm.getHeight() + FONT_HEIGHT_PADDING;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            List<Tooltip> tips = model.getTooltip(row, column);
            if (tips != null && !tips.isEmpty())
            {
                // Example: a view 600 pixels high with a line height of 20 gives 30 lines, so 40
                // tips become the first 29 plus a "..." line; when no line fits, Math.max keeps
                // the sublist at 0 and only "..." is shown.
                int maxLines = DataReportsView.this.getHeight() / fontHeight;

                if (maxLines < tips.size())
                {
                    List<Tooltip> sub = Lists.newArrayList(tips.subList(0, Math.max(maxLines - 1, 0)));
                    sub.add(Tooltip.makeTooltip("...", "", false));
                    c.setToolTipText(Tooltips.tooltips2html(sub));
                }
                else
                {
                    c.setToolTipText(Tooltips.tooltips2html(tips));
                }
            }
            else
            {
                // The renderer is reused for every cell, so the tip has to be cleared here, or the
                // previous cell's tip would stay.
                c.setToolTipText(null);
            }
            if (column == 0)
            {
                // The superclass resets the border on each call, so the 5-pixel left inset applies
                // to column 0 only.
                c.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            }
            return c;
        }
    }

    private void initComponents()
    {
//<editor-fold defaultstate="collapsed" desc="Generated Code">
    controlPanel = new javax.swing.JPanel();
    buildButton = new javax.swing.JButton();
    newButton = new javax.swing.JButton();
    updateButton = new javax.swing.JButton();
    duplicateButton = new javax.swing.JButton();
    deleteButton = new javax.swing.JButton();
    deleteAllButton = new javax.swing.JButton();
    refreshButton = new javax.swing.JButton();
    tileButton = new javax.swing.JButton();
    layout1ToggleButton = new javax.swing.JToggleButton();
    layout2ToggleButton = new javax.swing.JToggleButton();
    layout3ToggleButton = new javax.swing.JToggleButton();
    layout4ToggleButton = new javax.swing.JToggleButton();
    splitPane = new com.jidesoft.swing.JideSplitPane();
    tilePopupMenu = new javax.swing.JPopupMenu();
    menuItemTileHorozontally = new javax.swing.JMenuItem();
    menuItemTileVertically = new javax.swing.JMenuItem();
    menuItemCascase = new javax.swing.JMenuItem();
    menuItemArrange = new javax.swing.JMenuItem();
    closeAllMenuItem = new javax.swing.JMenuItem();
    workPanel = new javax.swing.JPanel();
    hSplitPane = new com.jidesoft.swing.JideSplitPane();
    templatesPanel = new javax.swing.JPanel();
    reportsScrollPane = new javax.swing.JScrollPane();
    reportsTable = new com.jidesoft.grid.SortableTable();

    CellConstraints cc = new CellConstraints();

    setBorder(null);
    // The outer form keeps 5dlu margins, with the control bar in row 2 and the split pane in row
    // 4, which takes up the remaining height.
    setLayout(new FormLayout(
      "center:5dlu, default:grow, center:5dlu",
      "5dlu, top:default, $lgap, fill:default:grow, 5dlu"));

    // The seven action buttons sit in columns 2 to 8, centered between the glue columns 1 and 9;
    // the tile button and the four layout toggles take the 28px columns 15 to 19.
    controlPanel.setLayout(new FormLayout(
      "$glue, 7*(default), $glue, 10dlu, 3*(28px), 10dlu, 5*(28px)",
      "fill:28px"));

    buildButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        buildButtonActionPerformed(evt);
      }
    });
    controlPanel.add(buildButton, cc.xy(2, 1));

    newButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        newButtonActionPerformed(evt);
      }
    });
    controlPanel.add(newButton, cc.xy(3, 1));

    updateButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        updateButtonActionPerformed(evt);
      }
    });
    controlPanel.add(updateButton, cc.xy(4, 1));

    duplicateButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        duplicateButtonActionPerformed(evt);
      }
    });
    controlPanel.add(duplicateButton, cc.xy(5, 1));

    deleteButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        deleteButtonActionPerformed(evt);
      }
    });
    controlPanel.add(deleteButton, cc.xy(6, 1));

    deleteAllButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        deleteAllButtonActionPerformed(evt);
      }
    });
    controlPanel.add(deleteAllButton, cc.xy(7, 1));

    refreshButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        refreshButtonActionPerformed(evt);
      }
    });
    controlPanel.add(refreshButton, cc.xy(8, 1));

    tileButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        tileButtonActionPerformed(evt);
      }
    });
    controlPanel.add(tileButton, cc.xy(15, 1));

    layout1ToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/layout4.png"))); // NOI18N
    layout1ToggleButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        layout1ToggleButtonActionPerformed(evt);
      }
    });
    controlPanel.add(layout1ToggleButton, cc.xy(16, 1));

    layout2ToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/layout15.png"))); // NOI18N
    layout2ToggleButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        layout2ToggleButtonActionPerformed(evt);
      }
    });
    controlPanel.add(layout2ToggleButton, cc.xy(17, 1));

    layout3ToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/layout3.png"))); // NOI18N
    layout3ToggleButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        layout3ToggleButtonActionPerformed(evt);
      }
    });
    controlPanel.add(layout3ToggleButton, cc.xy(18, 1));

    layout4ToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/layout16.png"))); // NOI18N
    layout4ToggleButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        layout4ToggleButtonActionPerformed(evt);
      }
    });
    controlPanel.add(layout4ToggleButton, cc.xy(19, 1));

    add(controlPanel, cc.xy(2, 2));

    // The vertical split sizes its panes by proportions, which layouts 3 and 4 reset for their
    // single pane.
    splitPane.setProportionalLayout(true);
    splitPane.setInitiallyEven(false);
    splitPane.setOrientation(com.jidesoft.swing.JideSplitPane.VERTICAL_SPLIT);
    add(splitPane, cc.xy(2, 4));

    menuItemTileHorozontally.setText("Tile Horizontally");
    tilePopupMenu.add(menuItemTileHorozontally);

    menuItemTileVertically.setText("Tile Vertically");
    tilePopupMenu.add(menuItemTileVertically);

    menuItemCascase.setText("Cascade");
    tilePopupMenu.add(menuItemCascase);

    menuItemArrange.setText("Arrange");
    tilePopupMenu.add(menuItemArrange);
    tilePopupMenu.addSeparator();

    closeAllMenuItem.setText("Close all");
    tilePopupMenu.add(closeAllMenuItem);

    workPanel.setLayout(new FormLayout(
      "default:grow",
      "fill:default:grow"));

    hSplitPane.setProportionalLayout(true);
    hSplitPane.setInitiallyEven(false);

    templatesPanel.setLayout(new java.awt.BorderLayout());

    reportsScrollPane.setViewportView(reportsTable);

    templatesPanel.add(reportsScrollPane, java.awt.BorderLayout.CENTER);

    // The group is local but stays attached to the toggles, keeping exactly one layout selected at
    // a time.
    javax.swing.ButtonGroup buttonGroup1 = new javax.swing.ButtonGroup();
    buttonGroup1.add(layout1ToggleButton);
    buttonGroup1.add(layout2ToggleButton);
    buttonGroup1.add(layout3ToggleButton);
    buttonGroup1.add(layout4ToggleButton);

    // The texts are applied last, once every button exists.
    initComponentsI18n();
  }// </editor-fold>
    
    /**
     * Called when the widgets are built, on every activation and after a locale change;
     * ResourceBundle.getString throws MissingResourceException for any key the bundle lacks.
     */
    private void initComponentsI18n()
    {
        ResourceBundle bundle = i18n.getBundle();
        buildButton.setToolTipText(bundle.getString("DataReportsView.buildButton.toolTipText"));
        buildButton.setText(bundle.getString("DataReportsView.buildButton.text"));
        newButton.setToolTipText(bundle.getString("DataReportsView.newButton.toolTipText"));
        newButton.setText(bundle.getString("DataReportsView.newButton.text"));
        updateButton.setToolTipText(bundle.getString("DataReportsView.updateButton.toolTipText"));
        updateButton.setText(bundle.getString("DataReportsView.updateButton.text"));
        duplicateButton.setText(bundle.getString("DataReportsView.duplicateButton.text"));
        duplicateButton.setToolTipText(bundle.getString("DataReportsView.duplicateButton.toolTipText"));
        deleteButton.setToolTipText(bundle.getString("DataReportsView.deleteButton.toolTipText"));
        deleteButton.setText(bundle.getString("DataReportsView.deleteButton.text"));
        deleteAllButton.setToolTipText(bundle.getString("DataReportsView.deleteAllButton.toolTipText"));
        deleteAllButton.setText(bundle.getString("DataReportsView.deleteAllButton.text"));
        refreshButton.setToolTipText(bundle.getString("DataReportsView.refreshButton.toolTipText"));
        refreshButton.setText(bundle.getString("DataReportsView.refreshButton.text"));
        tileButton.setToolTipText(bundle.getString("DataReportsView.arrangeButton.text"));
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buildButton;
    private javax.swing.JMenuItem closeAllMenuItem;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JButton deleteAllButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton duplicateButton;
    private com.jidesoft.swing.JideSplitPane hSplitPane;
    private javax.swing.JToggleButton layout1ToggleButton;
    private javax.swing.JToggleButton layout2ToggleButton;
    private javax.swing.JToggleButton layout3ToggleButton;
    private javax.swing.JToggleButton layout4ToggleButton;
    private javax.swing.JMenuItem menuItemArrange;
    private javax.swing.JMenuItem menuItemCascase;
    private javax.swing.JMenuItem menuItemTileHorozontally;
    private javax.swing.JMenuItem menuItemTileVertically;
    private javax.swing.JButton newButton;
    private javax.swing.JButton refreshButton;
    private javax.swing.JScrollPane reportsScrollPane;
    private com.jidesoft.grid.SortableTable reportsTable;
    private com.jidesoft.swing.JideSplitPane splitPane;
    private javax.swing.JPopupMenu tilePopupMenu;
    private javax.swing.JButton tileButton;
    private javax.swing.JPanel templatesPanel;
    private javax.swing.JButton updateButton;
    private javax.swing.JPanel workPanel;
    // End of variables declaration//GEN-END:variables

}
