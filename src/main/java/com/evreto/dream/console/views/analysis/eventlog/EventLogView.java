/*
 * Shows the current target device's system events in a sortable, filterable table, with a
 * left-hand control panel of date range, severity, facility, and context and subcontext checkbox
 * lists. A query builds a Fetcher, a background worker that calls AnalysisFacade with the panel's
 * choices and then loads the EventLogModel, sorted on the date/time column. prepareToDisplay
 * builds everything once and later calls only reactivate. activate subscribes to the CHANGE_LOCALE
 * and CHANGE_TARGET topics only while the view is shown, and it re-queries on return if the locale
 * or target changed while hidden. Drill-down contexts preset the filters and query a given time
 * range, and the loaded rows can be exported to CSV.
 */
package com.evreto.dream.console.views.analysis.eventlog;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.range.TimeRange;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.EventLogDrillContext;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.renderers.FacilityListRenderer;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.renderers.SeverityListRenderer;
import com.evreto.dream.console.renderers.SystemEventContextRenderer;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.analysis.DateRangeAcceptor;
import com.evreto.dream.console.views.analysis.DateRangeSelectionPanel;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.SystemEventsFactory;
import com.evreto.server.core.data.SystemEvent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.springframework.util.StringUtils;

public class EventLogView extends ConsoleView {
  /**
   * Holds every fetched event; the table shows it only through the quick-filter and auto-filter
   * wrappers built in prepareToDisplay.
   */
  private EventLogModel model;
  private DateRangeSelectionPanel rangeSelector;
  private Logger log = Logger.getLogger(this.getClass().getName());
  /**
   * Together with locale, this is a snapshot taken on deactivation and compared on the next
   * activation to spot changes that happened while the view was unsubscribed.
   */
  private ID lastTarget;
  private Locale locale;
  /**
   * Each Fetcher holds this lock for its whole server call, so overlapping queries run one after
   * another rather than at the same time.
   */
  private ReentrantLock lock = new ReentrantLock();

  @Override
  public void prepareToDisplay() {
    // After the first call, only activation logic runs again; components, model and listeners are
    // never rebuilt.
    if (prepared) {
      activate(true);
      return;
    }
    
    initComponents();
    initIcons();
    
    // add date range panel
    CellConstraints cc = new CellConstraints();
    // The acceptor only logs; the chosen range is read from rangeSelector when a Fetcher is
    // constructed.
    rangeSelector = new DateRangeSelectionPanel(new RangeAcceptor());
    rangePanel.add(rangeSelector, cc.xy(1,1));
    
    // fill filtering comboboxes
    fillFilterCombos();

    // One renderer instance is shared by both checkbox lists.
    ObjectListRenderer renderer = new ObjectListRenderer(ObjectListRenderer.SHOW_BOTH, true);
    contextList.setCellRenderer(renderer);
    contextList.setClickInCheckBoxOnly(false);
    subcontextList.setCellRenderer(renderer);
    subcontextList.setClickInCheckBoxOnly(false);;

    // create data model
    model = new EventLogModel();
    
    // create filterable wrapper to the model
    filterField.setTableModel(model);
    // The chain is model, then filterField's display model (quick text filter), then
    // FilterableWrapper (header auto-filter); rows hidden by either filter stay in model.
    table.setModel(new FilterableWrapper(filterField.getDisplayTableModel(), model.getFiltrerableColumns()));
    
    // tune table view
    // set table view preferences
    table.getTableHeader().setReorderingAllowed(false);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    table.setNonContiguousCellSelection(false);
    table.setRowHeight(25);
    table.setNestedTableHeader(true);
    
    // Fires after any data or filter change; it compares visible rows to model rows, e.g. 40
    // visible of 200 picks the filtered title with 40, 200 and the device time zone name, while
    // 200 of 200 picks the plain title.
    table.getModel().addTableModelListener(new TableModelListener() {
      @Override
      public void tableChanged(TableModelEvent e) {
        // find out whether we've filetered the result set, and change title accordingly.
        int viewCount = table.getRowCount();
        int totalCount = model.getRowCount();
        if (viewCount != totalCount) {
          title.setText(String.format(i18n.getString("EventLogView.title.filtered"), viewCount, totalCount, Context.getDeviceTimeZone().getDisplayName()));
        } else {
          title.setText(String.format(i18n.getString("EventLogView.title"), totalCount, Context.getDeviceTimeZone().getDisplayName()));
        }
      }
    });
    
    // set auto-filterization methods.
    AutoFilterTableHeader header = new AutoFilterTableHeader(table);
    header.setShowFilterIcon(true);
    header.setAllowMultipleValues(true);
    header.setAutoFilterEnabled(true);
    table.setTableHeader(header);
    header.setReorderingAllowed(false);
    // The header height of 25 matches the row height set above.
    header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 25));
    
    // adjust columns
    TableColumnModel columnsModel = table.getColumnModel();
    // The first three columns are pinned to fixed widths; the remaining columns are sized by
    // packTable.
    columnsModel.getColumn(0).setMaxWidth(100);   // severity
    columnsModel.getColumn(0).setMinWidth(100);
    columnsModel.getColumn(1).setMaxWidth(150);   // date/time
    columnsModel.getColumn(1).setMinWidth(150);
    columnsModel.getColumn(2).setMaxWidth(120);   // facility
    columnsModel.getColumn(2).setMinWidth(120);

    Tables.packTable(table, 2);
    
    // do a default query
    defaultQuery();

    prepared = true;
    activate(true);
  }
  
  /**
   * Deferred with invokeLater so the control panel's minimum width is measured after layout,
   * replacing the fixed 280 set in initComponents.
   */
  private void adjustSpliter() {
    // adjust splitter position
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        splitPane.setDividerLocation(controlPanel.getMinimumSize().width);
      }
    });
  }
  
  @Override
  public void activate(boolean active) {
    log.debug("activate:" + active);
    // The locale check wins over the target check because handleLocaleChange already re-queries;
    // subscribing only after these checks means the bus handlers cannot double-run them.
    if (active) {
      if (locale != null && !Locale.getDefault().equals(locale)) {
        handleLocaleChange(Topics.CHANGE_LOCALE.toString(), Locale.getDefault());
      } else if (lastTarget != null && !(lastTarget.equals(Context.getCurrentTarget()))) {
            defaultQuery();
      }
      AnnotationProcessor.process(this);
    } else {
      // Unsubscribes first, then records target and locale, which activate(true) compares against
      // later.
      AnnotationProcessor.unprocess(this);
      lastTarget = Context.getCurrentTarget();
      locale = Locale.getDefault();
    }
  }

  @Override
  public void handleNavigationContext(Object context) {
    // Any other navigation context type is ignored.
    if (context instanceof EventLogDrillContext) {
      drillDown((EventLogDrillContext)context);
    }
  }
  
  /**
   * Resets severity, facility and range but leaves the context and subcontext selections untouched
   * before starting a Fetcher.
   */
  private void defaultQuery() {
    severityCombo.setSelectedIndex(0);
    facilityCombo.setSelectedIndex(0);
    rangeSelector.reset();
    queryButtonActionPerformed(null);
    adjustSpliter();
  }
  
  @Override
  @EventTopicSubscriber(topic="CHANGE_LOCALE")
  public void handleLocaleChange(String topic, Locale locale) {
    // Order matters: the labels are relabelled, the combos are rebuilt with new localized "any"
    // entries (which resets selections), and then the query runs.
    initComponentsI18n();
    fillFilterCombos();
    defaultQuery();
  }

  @EventTopicSubscriber(topic="CHANGE_TARGET")
  public void handleTargetSelection(String topic, ID id) {
    // Combos are rebuilt because the context type list depends on whether the new target is a
    // SAPIR device.
    fillFilterCombos();
    defaultQuery();
  }
  
  
  /**
   * Filters are set right away, but the Fetcher is queued on the event thread and uses the drill
   * context's time range instead of rangeSelector's.
   */
  private void drillDown(final EventLogDrillContext event) {
    setDrillContext(event);
    // query
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        new Fetcher(event.getTimeRange()).execute();
      }});
  }

  /**
   * The event is ignored, which is why other methods call this with null.
   */
  private void queryButtonActionPerformed(ActionEvent e) {
    new Fetcher().execute();
  }
  
  private void fillFilterCombos() {
    // For SAPIR targets, CONDITION is left out of the context types.
    boolean sapir = Context.isCurrentTarget(DeviceType.SAPIR);

    // severities
    severityCombo.removeAllItems();
    SystemEventSeverity[] severities = SystemEventSeverity.values();
    // Index 0 is the localized "any" string and the enum values follow; getSeverity treats index 0
    // as no filter.
    severityCombo.addItem(i18n.getString("web.sysevents.query.anySeverity"));
    for (SystemEventSeverity severity : severities) {
      severityCombo.addItem(severity);
    }
    severityCombo.setSelectedIndex(0);
    severityCombo.setRenderer(new SeverityListRenderer());
    
    // facilities
    facilityCombo.removeAllItems();
    SystemEventFacility[] facilities = SystemEventFacility.values();
    // The same layout applies here: index 0 means any facility for getFacility.
    facilityCombo.addItem(i18n.getString("web.sysevents.query.anyFacility"));
    for (SystemEventFacility facility : facilities) {
      facilityCombo.addItem(facility);
    }
    facilityCombo.setSelectedIndex(0);
    facilityCombo.setRenderer(new FacilityListRenderer());
    
    // context objects
    contextCombo.removeAllItems();
    // Index 0 means any object; contextComboActionPerformed then gives contextList an empty model,
    // so getContext(true) returns an empty list.
    contextCombo.addItem(i18n.getString("web.sysevents.query.anyObject"));
    contextCombo.addItem(ObjectType.PROGRAM);
    contextCombo.addItem(ObjectType.LINE);
    contextCombo.addItem(ObjectType.VALVE);
    contextCombo.addItem(ObjectType.WATERMETER);
    contextCombo.addItem(ObjectType.VIRTWATERMETER);
    contextCombo.addItem(ObjectType.FERT);
    contextCombo.addItem(ObjectType.FILTERSITE);
    contextCombo.addItem(ObjectType.INTERFACE);
    if(!sapir) contextCombo.addItem(ObjectType.CONDITION);
    contextCombo.setRenderer(new SystemEventContextRenderer());

    // sub objects
    subcontextCombo.removeAllItems();
    // The subcontext types differ from the context types: there is no PROGRAM, INTERFACE or meter,
    // and VALVEGROUP and FERTSITE are added.
    subcontextCombo.addItem(i18n.getString("web.sysevents.query.anyObject"));
    subcontextCombo.addItem(ObjectType.LINE);
    subcontextCombo.addItem(ObjectType.VALVE);
    subcontextCombo.addItem(ObjectType.VALVEGROUP);
    subcontextCombo.addItem(ObjectType.FERTSITE);
    subcontextCombo.addItem(ObjectType.FERT);
    subcontextCombo.setRenderer(new SystemEventContextRenderer());
  }

  
  //*************************************************************************
  // async query fetching
  class Fetcher extends SwingWorker<List<SystemEvent>, Void> {
    private SpinningDialWaitIndicator waiter;
    private TimeRange range;
    
    /**
     * The range is read here, so moving the selector after a query starts does not change that
     * query.
     */
    public Fetcher() {
      // fill in the time range
      this.range = rangeSelector.getSelectedTimeRange();
      waiter = new SpinningDialWaitIndicator(EventLogView.this);
    }
    
    /**
     * Used by drill-down, which bypasses rangeSelector completely.
     */
    public Fetcher(TimeRange tr) {
      waiter = new SpinningDialWaitIndicator(EventLogView.this);
      this.range = tr;
    }

    @Override
    protected List<SystemEvent> doInBackground() throws Exception {
      List<SystemEvent> events;
      try {
        // Blocks until any earlier Fetcher has finished its query.
        lock.lock();
        
        // do the query
        AnalysisFacade analysis = Context.getBean(AnalysisFacade.class);
        // fetch parameters
        ID deviceID = Context.getCurrentTarget();
        TimeZone tz = Context.getDeviceTimeZone();
        // The range bounds are doubles and are truncated to long for the from and until arguments
        // and the log line.
        long from = (long)range.minimum();
        long until = (long)range.maximum();
        SystemEventSeverity severity = getSeverity();
        SystemEventFacility facility = getFacility();
        List<ID> context = getContext(true);
        List<ID> subcontext = getContext(false);
        log.info(String.format("doing query for [%s], range: %s - %s", deviceID, Utils.time2string(from, tz), Utils.time2string(until, tz)));
        // query the server!
        events = analysis.querySystemEvents2(Context.getSid(), from, until, true, Lists.newArrayList(deviceID), context, subcontext, severity, facility);
        // for offline devices, translate the events into human readable text locally.
        Device device = Context.getDevice();
        // A null device skips humanizing, and events are humanized in place in the current default
        // locale.
        if (device != null && !device.isOnline()) {
          SystemEventsFactory factory = Context.getBean(SystemEventsFactory.class);
          for (SystemEvent event : events) {
            factory.humanize(event, Locale.getDefault());
          }
        }
      } catch (Exception e) {
        // Rethrown so the failure reaches done through get and takes its error branch.
        throw e;
      } finally {
        // Released in finally so a failed query does not block later Fetchers.
        lock.unlock();
      }
      return events;
    }
    
    /**
     * The indicator is removed first, so it disappears on both success and failure.
     */
    protected void done() {
      try {
        // remove the progress panel and load the table with new data
        waiter.setVisible(false);
        waiter.dispose();
        // get the data (if exists)
        List<SystemEvent> events = get();
        log.info(String.format("got %d events", (events != null ? events.size() : 0)));
        // update model and table to display the items
        model.setData(events);
        // Re-sorts on column 1, the date/time column, after each load.
        table.sortColumn(1, true, false);
        table.repaint();
        saveButton.setEnabled(!events.isEmpty());
      } catch (Exception e) {
        // On failure the error is shown, the table is emptied and saving is disabled, so stale
        // rows are never exported.
        log.error(e.getMessage(), e);
        // popup error dialog
        Helper.displayException(e);
        List<SystemEvent> emptyList = Lists.newArrayList();
        model.setData(emptyList);
        saveButton.setEnabled(false);
      }
    }
  };
  
  
  
  //********************************************************
  // Event handlers
  
  class RangeAcceptor implements DateRangeAcceptor {
    /**
     * Only logs; the selection takes effect when the next Fetcher reads rangeSelector.
     */
    @Override
    public void handleDateRangeSelection(TimeRange range) {
      log.trace("range selected to: " + range);
    }
  }

  private void refreshButtonActionPerformed(ActionEvent e) {
    // Re-runs the query with the current filter and range selections.
    queryButtonActionPerformed(null);
  }

  private SystemEventSeverity getSeverity() {
    // Both index 0 ("any") and -1 (nothing selected) give null, meaning no severity filter.
    if (severityCombo.getSelectedIndex() <= 0) return null;
    return (SystemEventSeverity)severityCombo.getSelectedItem();
  }
  
  private SystemEventFacility getFacility() {
    if (facilityCombo.getSelectedIndex() <= 0) return null;
    return (SystemEventFacility)facilityCombo.getSelectedItem();
  }
  
  /**
   * true reads contextList and false reads subcontextList; it returns the IDs of checked objects,
   * in checked order, and an empty list if none are checked.
   */
  private List<ID> getContext(boolean context) {
    List<ID> list = Lists.newArrayList();
    Object[] checked = context?contextList.getCheckBoxListSelectedValues():subcontextList.getCheckBoxListSelectedValues();
    for (Object o : checked) {
      list.add(((DeviceObject)o).getId());
    }
    return list;
  }
  
  /**
   * Clears the filters and the table without running a query; the context combos at index 0 also
   * empty their checkbox lists.
   */
  private void resetButtonActionPerformed(ActionEvent e) {
    facilityCombo.setSelectedIndex(0);
    severityCombo.setSelectedIndex(0);
    rangeSelector.reset();
    contextCombo.setSelectedIndex(0);
    subcontextCombo.setSelectedIndex(0);
    model.setData(null);
    table.repaint();
  }

  private void saveButtonActionPerformed(ActionEvent e) {
    log.info("saving into csv");
    // The chooser starts in the directory saved under the last_file system property from the
    // previous save, or in the default when the property is unset.
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Select or enter CSV file name");
    chooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV files", "csv"));
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setApproveButtonText("OK");
    chooser.setMultiSelectionEnabled(false);
    chooser.setCurrentDirectory(new File(System.getProperty("last_file", "c:\\")));
    int returnVal = chooser.showOpenDialog(this);
    // Cancel or close returns without writing or showing any message.
    if (returnVal != JFileChooser.APPROVE_OPTION) return;

    try {
      // The directory is recorded before writing, so it is remembered even if the write fails.
      System.setProperty("last_file", chooser.getCurrentDirectory().getPath());
      File file = chooser.getSelectedFile();
      // The ".csv" suffix is added only when the file name itself has no dot.
      if (!file.getName().contains(".")) { file = new File(file.getPath() + ".csv"); }
      try (FileWriter writer = new FileWriter(file)) {
      String EOL = System.getProperty("line.separator");
      // The header names seven columns; Date and Time both come from one systemEvent2Time call,
      // whose pattern holds a comma that splits it into two fields.
      writer.write("Severity,Date,Time,Facility,Context,Subcontext,Message" + EOL);
      // Exports the model's data, meaning every fetched row, whether or not the quick filter or
      // the header filters hide it.
      List<SystemEvent> events = model.getData();
      for (SystemEvent event : events) {
        writer.write(event.getSeverity().toString() + "," );
        writer.write(Helper.systemEvent2Time(event, "DD-MM-YYYY, hh:mm:ss") + ",");
        writer.write(event.getFacility().toString() + ",");
        writer.write(event.getContext() + ",");
        writer.write(event.getSubcontext() + ",");
        // Commas in the message are replaced by spaces so the message stays one CSV field.
        writer.write(StringUtils.replace(event.getMessage(), ",", " ") + EOL);
      }
      writer.flush();
      writer.close();
      }
      // Shown only after the try-with-resources has closed the file without an error.
      OptionPane.showMessageDialog(this, "Saved successfully", "Done", JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception ex) {
      // Any failure, including file errors, is logged and shown, and no success message appears.
      log.error(ex.getMessage(), ex);
      ExceptionRenderer.display(ex);
    }
  }
  /**
   * A null severity or facility selects the "any" entry; a value selects the matching enum item.
   */
  private void setDrillContext(EventLogDrillContext event) {
    // set the severity and facility combo(s)
    if (event.getSeverity() == null) {
      severityCombo.setSelectedIndex(0);
    } else {
      severityCombo.setSelectedItem(event.getSeverity());
    }
    if (event.getFacility() == null) {
      facilityCombo.setSelectedIndex(0);
    } else {
      facilityCombo.setSelectedItem(event.getFacility());
    }
    // choose the context combo
    List<? extends DeviceObject> context = event.getObjects();
    // A null object list selects "any object" and leaves both context lists' checks as they are.
    if (context == null) {
      contextCombo.setSelectedIndex(0);
    } else {
      // assume they're all of the same object type
      if (context.get(0).isTypeOf(ObjectType.PROGRAM)) {
        // Setting the index fires contextComboActionPerformed, which loads the program objects
        // into contextList before they are checked below.
        contextCombo.setSelectedIndex(1);
        for (DeviceObject object : context) {
          contextList.addCheckBoxListSelectedValue(object, true);
        }
      }
    }
  }
  
  @SuppressWarnings("unchecked")
  private void contextComboActionPerformed(ActionEvent e) {
    // A fresh model replaces the old one on every selection, so previous checks are dropped.
    DefaultComboBoxModel<DeviceObject> model = new DefaultComboBoxModel<DeviceObject>();
    if (contextCombo.getSelectedIndex() > 0) {
      ObjectType type = (ObjectType)contextCombo.getSelectedItem();
      // Objects come from the current target's image, filtered by the selected type.
      Collection<DeviceObject> objects = Context.getImage().getObjects(type);
      for (DeviceObject object : objects) { model.addElement(object); }
    }
    contextList.setModel(model);
  }

  @SuppressWarnings("unchecked")
  private void subcontextComboActionPerformed(ActionEvent e) {
    DefaultComboBoxModel<DeviceObject> model = new DefaultComboBoxModel<DeviceObject>();
    // Index 0 leaves the model empty, so no subcontext objects can be checked.
    if (subcontextCombo.getSelectedIndex() > 0) {
      ObjectType type = (ObjectType)subcontextCombo.getSelectedItem();
      Collection<DeviceObject> objects = Context.getImage().getObjects(type);
      for (DeviceObject object : objects) { model.addElement(object); }
    }
    subcontextList.setModel(model);
  }
  

  
  
  
  
  
  //*************************************************************************
  private void initIcons() {
    // Loads one icon for each toolbar button; only the query icon is given an explicit size and
    // color.
    resetButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
    queryButton.setIcon(images.getIcon("/fonts/fa-play.16.90.90.90", 16, Colors.ICON_PROBLEM));
    refreshButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
    saveButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
  }
  
  /**
   * Builds and lays out every component and wires each button and combo to its handler; text is
   * set separately in initComponentsI18n so that step can run again on a locale change.
   */
  private void initComponents() {
    splitPane = new JSplitPane();
    controlPanel = new JPanel();
    panel1 = new JPanel();
    resetButton = new JButton();
    queryButton = new JButton();
    rangePanel = new JPanel();
    label3 = new JLabel();
    severityCombo = new JComboBox<>();
    label4 = new JLabel();
    facilityCombo = new JComboBox<>();
    label7 = new JLabel();
    contextCombo = new JComboBox<>();
    scrollPane1 = new JScrollPane();
    contextList = new CheckBoxList();
    label8 = new JLabel();
    subcontextCombo = new JComboBox<>();
    scrollPane2 = new JScrollPane();
    subcontextList = new CheckBoxList();
    panel2 = new JPanel();
    panel3 = new JPanel();
    filterField = new QuickTableFilterField();
    title = new JLabel();
    refreshButton = new JButton();
    saveButton = new JButton();
    scrollPane = new JScrollPane();
    table = new SortableTable();

    //======== this ========
    CellConstraints cc = new CellConstraints();
    setLayout(new FormLayout(
        "default:grow",
        "fill:default:grow, 3dlu"));

    //======== splitPane ========
    {
      // The initial divider position, which adjustSpliter later moves to the control panel's
      // minimum width.
      splitPane.setDividerLocation(280);
      splitPane.setContinuousLayout(true);

      //======== controlPanel ========
      {
        controlPanel.setLayout(new FormLayout(
            "5dlu, default:grow, 5dlu",
            "5dlu, default, 5dlu, fill:default:grow"));

        //======== panel1 ========
        {
          // Rows: 1 buttons, 3 date range, 5/7/9 severity, facility and context combos, 11 growing
          // context list, 13 subcontext combo, 15 growing subcontext list; the even rows are gaps.
          panel1.setLayout(new FormLayout(
              "default, $lcgap, default:grow",
              "default, 10dlu, top:default, 10dlu, 3*(fill:18dlu, $lgap), fill:default:grow, $lgap, fill:18dlu, $lgap, fill:default:grow"));

          //---- resetButton ----
          resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              resetButtonActionPerformed(e);
            }
          });
          panel1.add(resetButton, cc.xy(1, 1));

          //---- queryButton ----
          queryButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              queryButtonActionPerformed(e);
            }
          });
          panel1.add(queryButton, cc.xy(3, 1));

          //======== rangePanel ========
          {
            rangePanel.setLayout(new FormLayout(
                "default:grow",
                "fill:default:grow"));
          }
          panel1.add(rangePanel, cc.xywh(1, 3, 3, 1));

          //---- label3 ----
          panel1.add(label3, cc.xy(1, 5));
          panel1.add(severityCombo, cc.xy(3, 5));

          //---- label4 ----
          panel1.add(label4, cc.xy(1, 7));
          panel1.add(facilityCombo, cc.xy(3, 7));

          //---- label7 ----
          panel1.add(label7, cc.xy(1, 9));

          //---- contextCombo ----
          contextCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              contextComboActionPerformed(e);
            }
          });
          panel1.add(contextCombo, cc.xy(3, 9));

          //======== scrollPane1 ========
          {
            scrollPane1.setViewportView(contextList);
          }
          panel1.add(scrollPane1, cc.xywh(1, 11, 3, 1));

          //---- label8 ----
          panel1.add(label8, cc.xy(1, 13));

          //---- subcontextCombo ----
          subcontextCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              subcontextComboActionPerformed(e);
            }
          });
          panel1.add(subcontextCombo, cc.xy(3, 13));

          //======== scrollPane2 ========
          {
            scrollPane2.setViewportView(subcontextList);
          }
          panel1.add(scrollPane2, cc.xywh(1, 15, 3, 1));
        }
        // Spans controlPanel rows 2 to 4 so the form fills the space left below the top margin.
        controlPanel.add(panel1, cc.xywh(2, 2, 1, 3));
      }
      splitPane.setLeftComponent(controlPanel);

      //======== panel2 ========
      {
        panel2.setLayout(new FormLayout(
            "5dlu, default:grow, 5dlu",
            "$rgap, default, $lgap, fill:default:grow"));

        //======== panel3 ========
        {
          // Columns: filter field, gap, title, glue that pushes the refresh and save buttons to
          // the right edge.
          panel3.setLayout(new FormLayout(
              "default, $ugap, default, $glue, 2*(default)",
              "default"));

          //---- filterField ----
          filterField.setHintText("Type here to filter events");
          filterField.setPreferredSize(new Dimension(206, 25));
          panel3.add(filterField, cc.xy(1, 1));

          //---- title ----
          panel3.add(title, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.FILL));

          //---- refreshButton ----
          refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              refreshButtonActionPerformed(e);
            }
          });
          panel3.add(refreshButton, cc.xy(5, 1));

          //---- saveButton ----
          saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              saveButtonActionPerformed(e);
            }
          });
          panel3.add(saveButton, cc.xy(6, 1));
        }
        panel2.add(panel3, cc.xy(2, 2));

        //======== scrollPane ========
        {
          scrollPane.setBorder(null);
          scrollPane.setViewportView(table);
        }
        panel2.add(scrollPane, cc.xy(2, 4));
      }
      splitPane.setRightComponent(panel2);
    }
    add(splitPane, cc.xy(1, 1));

    // Sets the initial texts; handleLocaleChange calls this method again to relabel.
    initComponentsI18n();
  }

  private JSplitPane splitPane;
  private JPanel controlPanel;
  private JPanel panel1;
  private JButton resetButton;
  private JButton queryButton;
  private JPanel rangePanel;
  private JLabel label3;
  private JComboBox severityCombo;
  private JLabel label4;
  private JComboBox facilityCombo;
  private JLabel label7;
  private JComboBox contextCombo;
  private JScrollPane scrollPane1;
  private CheckBoxList contextList;
  private JLabel label8;
  private JComboBox subcontextCombo;
  private JScrollPane scrollPane2;
  private CheckBoxList subcontextList;
  private JPanel panel2;
  private JPanel panel3;
  private QuickTableFilterField filterField;
  private JLabel title;
  private JButton refreshButton;
  private JButton saveButton;
  private JScrollPane scrollPane;
  private SortableTable table;

  /**
   * Relabels only the buttons and labels; the combo entries and the title are refreshed by
   * fillFilterCombos and the table listener.
   */
  private void initComponentsI18n() {
    // resource bundle initialization
    ResourceBundle bundle = i18n.getBundle();
    resetButton.setText(bundle.getString("EventLogView.resetButton.text"));
    queryButton.setText(bundle.getString("EventLogView.queryButton.text"));
    label3.setText(bundle.getString("EventLogView.label3.text"));
    label4.setText(bundle.getString("EventLogView.label4.text"));
    label7.setText(bundle.getString("EventLogView.label7.text"));
    label8.setText(bundle.getString("EventLogView.label8.text"));
    refreshButton.setToolTipText(bundle.getString("EventLogView.refreshButton.toolTipText"));
    refreshButton.setText(bundle.getString("EventLogView.refreshButton.text"));
    saveButton.setText(bundle.getString("EventLogView.saveButton.text"));
  }

}
