/*
 * Shows a window for querying stored observations of one device over a chosen time range. Picking
 * a device in the combo rebuilds the checkbox tree of that device's objects. The Query button
 * gathers IDs from the checked nodes and hands them to a SwingWorker, which calls the analysis
 * facade off the event thread and then builds one sortable, filterable table tab per returned
 * dataset. The handlers share deviceID, imageModel and results: results is cleared on each device
 * change and set only in the worker's done(), and export reads it.
 */
package com.evreto.dream.console.dialogs;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.range.TimeRange;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.StyledLabelBuilder;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.actions.ExportToCsvAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.ImageDeviceFilter;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.models.ObservationsModel;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.analysis.DateRangeAcceptor;
import com.evreto.dream.console.views.analysis.DateRangeSelectionPanel;
import com.evreto.dream.console.views.analysis.eventlog.FilterableWrapper;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.Observations;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class QueryForm extends JFrame
{
  /**
   * Wraps the tabbed pane and shows a hint label over it whenever no result tabs are on show.
   */
  private DefaultOverlayable overlay;
  private DateRangeSelectionPanel rangePanel;
  /**
   * Rebuilt on every device change; the tree renderer reads it for icons and bold fonts.
   */
  private ImageModel imageModel;
  private ID deviceID;

  private DefaultComboBoxModel targetsModel = new DefaultComboBoxModel();
  private Images images = Context.getImages();
  /**
   * Holds the last query's datasets for export; set to null on device change so an export never
   * mixes devices.
   */
  private List<Observations> results;

  private JPanel leftPanel;
  private JButton queryButton;
  private JPanel rangeHolder;
  private JPanel selectionPanel;
  private JComboBox devicesCombo;
  private JScrollPane treeScrollPane;
  private CheckBoxTree tree;
  private JPanel resultsPanel;
  private JButton exportButton;
  private JideTabbedPane tabbedPane;

  public QueryForm()
  {
    Utils.time2string(Integer.MAX_VALUE * 1000l);
    initComponents();
    queryButton.setIcon(images.getIcon("/fonts/fa-search.16.90.90.90"));
    queryButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-search.16.90.90.90"));
    exportButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
    exportButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-external-link.16.90.90.90"));
    // Swaps the bare tabbed pane for the overlay at the same cell (2,3) where initComponents
    // placed it, so the hint label covers the tab area.
    resultsPanel.remove(tabbedPane);
    overlay = new DefaultOverlayable(tabbedPane);
    overlay.addOverlayComponent(StyledLabelBuilder.createStyledLabel("{Select time range and objects, then click Query button to see the results:f:black}"));
    CellConstraints cc = new CellConstraints();
    resultsPanel.add(overlay, cc.xy(2, 3));
    overlay.setOverlayVisible(true);

    tabbedPane.setTabPlacement(JideTabbedPane.TOP);
    tabbedPane.setTabShape(JideTabbedPane.SHAPE_ECLIPSE3X);
    tabbedPane.setTabResizeMode(JideTabbedPane.RESIZE_MODE_DEFAULT);
    tabbedPane.setUseDefaultShowIconsOnTab(false);
    tabbedPane.setShowIconsOnTab(true);
    tabbedPane.setBoldActiveTab(true);

    // The combo is filled before its model is attached, so adding items fires no listener;
    // setSelectedItem below fires the combo's action handler, which builds the tree for the
    // current target.
    DeviceRepository repo = Context.getBean(DeviceRepository.class);
    for (ID target : repo.listDevices())
    {
      targetsModel.addElement(target);
    }
    devicesCombo.setModel(targetsModel);
    devicesCombo.setSelectedItem(Context.getCurrentTarget());
    devicesCombo.setRenderer(new ObjectListRenderer(ObjectListRenderer.SHOW_BOTH, true));
    tree.setCellRenderer(new Renderer());
    tree.setShowsRootHandles(true);
    tree.setRootVisible(false);
    cc = new CellConstraints();
    // Any range selection enables Query even if no tree node is checked;
    // displayButtonActionPerformed then returns early when nothing is checked.
    rangePanel = new DateRangeSelectionPanel(new DateRangeAcceptor() {
      public void handleDateRangeSelection(TimeRange range) {
        queryButton.setEnabled(true);
      }
    }, true, true);
    rangeHolder.add(rangePanel, cc.xy(1, 1));


    // Overrides the size set by pack() in initComponents, e.g. a 1920x1080 screen gives a 1620x780
    // window.
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    setSize(dim.width - 300, dim.height - 300);
    JideSwingUtilities.globalCenterWindow(this);
  }

  /**
   * Clears the checked paths before the model changes, so no paths from the previous device's tree
   * remain. Results and export are reset because they belong to the old device. A null selection
   * leaves the tree empty; otherwise expandRow(0) opens the first visible row, since the root
   * itself is hidden.
   */
  private void devicesComboActionPerformed(ActionEvent e)
  {
    tree.getCheckBoxTreeSelectionModel().clearSelection();
    deviceID = (ID)devicesCombo.getSelectedItem();
    results = null;
    exportButton.setEnabled(false);
    if (deviceID == null) {
      tree.setModel(null);
      return;
    }
    ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);
    ImageNode root = builder.build(new ImageDeviceFilter(deviceID), false);
    imageModel = new ImageModel(root);
    tree.setModel(imageModel);
    tree.expandRow(0);
  }

  /**
   * Leaves the Query button alone; callers set it on their own, often right after this call.
   */
  private void enableControls(boolean enabled) {
    tree.setEnabled(enabled);
    devicesCombo.setEnabled(enabled);
    exportButton.setEnabled(enabled);
  }

  /**
   * Query is enabled only while at least one path is checked. Only mouse clicks update it, so
   * checks changed by keyboard don't refresh the button until the next click.
   */
  private void treeMouseClicked(MouseEvent e) {
    TreePath[] paths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
    if ((paths == null) || (paths.length == 0)) {
      queryButton.setEnabled(false);
    } else {
      queryButton.setEnabled(true);
    }

  }

  /**
   * Query is disabled first to block a second submission, and old tabs are cleared with the hint
   * shown again before the new query. With nothing checked it returns and leaves Query disabled.
   */
  private void displayButtonActionPerformed(ActionEvent e) {
    queryButton.setEnabled(false);
    tabbedPane.removeAll();
    overlay.setOverlayVisible(true);

    TreePath[] paths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
    if ((paths == null) || (paths.length == 0)) {
      return;
    }
    List<ID> ids = Lists.newArrayList();
    for (TreePath path : paths) {
      // Each checked node adds its own IDs to the shared list via collectIds.
      ImageNode node = (ImageNode)path.getLastPathComponent();
      node.collectIds(ids);
    }
    new QueryAction(rangePanel.getSelectedTimeRange(), ids).execute();
  }

  /**
   * Builds one tab per dataset in results. Each table wraps an ObservationsModel in a
   * FilterableWrapper and gets an auto-filter header. Row height is twice the font size, e.g. 12
   * gives 24 pixels.
   */
  private void addTabs() {
    for (Observations dataset : results) {
      JScrollPane dataPane = new JScrollPane();
      SortableTable table = new SortableTable();
      table.getTableHeader().setReorderingAllowed(false);
      table.setRowHeight(table.getFont().getSize() * 2);
      table.setModel(new FilterableWrapper(new ObservationsModel(dataset, deviceID)));

      AutoFilterTableHeader header = new AutoFilterTableHeader(table);
      header.setShowFilterIcon(true);
      header.setAllowMultipleValues(true);
      header.setAutoFilterEnabled(true);
      table.setTableHeader(header);
      Tables.packTable(table, 1);

      dataPane.setViewportView(table);
      // The default title is "observed - type".
      String title = String.format("%s - %s", new Object[] { Helper.id2dispay(dataset.getObserved(), true), dataset.getType() });
      ID oid = dataset.getObserved();
      // With no observed ID, the title comes from the first observation's "parent/child" objectID:
      // for "v1/f2" the tokens are ["v1","f2"], and "f2" with the device ID forms the ID that is
      // shown.
      if ((oid == null) && (!dataset.getDataset().isEmpty())) {
        Observation observation = dataset.getDataset().get(0);
        if (observation.getObjectID().contains("/")) {
          String[] split = StringUtils.tokenizeToStringArray(observation.getObjectID(), "/");
          title = Helper.id2dispay(IDUtils.makeID(observation.getDeviceID(), split[1]), true);
        }
      }
      // The tooltip repeats the title because long titles may be cut on the tab.
      tabbedPane.addTab(title, images.getIconFor(dataset.getObserved()), dataPane);
      tabbedPane.setToolTipTextAt(tabbedPane.getTabCount() - 1, title);
    }
  }

  /**
   * Shows a message instead of exporting when there are no results. The file name comes from the
   * device's name, e.g. a device named North gives North.csv.
   */
  private void exportButtonActionPerformed(ActionEvent e) {
    if ((results == null) || (results.isEmpty())) {
      OptionPane.showMessageDialog(this, "There is no data to export", "No results", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    String fileName = String.format("%s.csv", new Object[] { Helper.id2name(deviceID) });
    new ExportToCsvAction(this, results, fileName).execute();
  }

  /**
   * Created and executed on the event thread from the Query button. The constructor locks the
   * controls and shows a wait cursor before the background work starts, and done() undoes both on
   * every path.
   */
  class QueryAction extends SwingWorker<List<Observations>, String>
  {
    List<ID> objects;
    TimeRange range;
    long queryTime;

    public QueryAction(TimeRange range, List<ID> objects) {
      this.objects = objects;
      this.range = range;
      enableControls(false);
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Turns the selected IDs into uid strings for the facade and passes the range bounds as epoch
     * milliseconds from Date.getTime().
     */
    public List<Observations> doInBackground() throws Exception {
      AnalysisFacade analysis = Context.getBean(AnalysisFacade.class);
      long start = System.currentTimeMillis();
      List<String> ids = Lists.newArrayList();
      for (ID oid : objects) {
        ids.add(oid.getUid());
        // valves are also queried per fertilizer as "valve/fertilizer" ids
        if (oid.isTypeOf(ObjectType.VALVE))
          for (ID fid : Helper.valve2ferts(oid))
            ids.add(String.format("%s/%s", new Object[] { oid.getUid(), fid.getUid() }));
      }
      // Queries with the form's current deviceID, which the combo cannot change meanwhile because
      // it is disabled.
      List<Observations> ret = analysis.queryObservations2(this.range.lower().getTime(), this.range.upper().getTime(), deviceID, ids);
      this.queryTime = (System.currentTimeMillis() - start);
      return ret;
    }

    /**
     * Runs on the event thread. The first get() rethrows any failure from doInBackground before
     * any control changes, so errors go straight to the catch branch.
     */
    protected void done() {
      try {
        get();
        enableControls(true);
        // After success Query stays disabled until the user clicks the tree or picks a range
        // again.
        queryButton.setEnabled(false);
        setCursor(Cursor.getDefaultCursor());
        results = get();
        // With no data the overlay stays visible and export stays disabled.
        if ((results == null) || (results.isEmpty())) {
          exportButton.setEnabled(false);

          OptionPane.showMessageDialog(QueryForm.this, "There is no data for given input", "No results", JOptionPane.INFORMATION_MESSAGE);
          return;
        }

        addTabs();
        overlay.setOverlayVisible(false);
      }
      catch (Exception e)
      {
        Logger.getLogger(getClass()).error(e.getMessage(), e);
        enableControls(true);
        exportButton.setEnabled(false);
        queryButton.setEnabled(true);
        setCursor(Cursor.getDefaultCursor());
        ExceptionRenderer.display(e);
      }
    }
  }

  /**
   * Both fonts are taken once from the tree's font when the renderer is built. The tree already
   * exists then, because initComponents runs first. Nodes the model reports as counted are shown
   * in bold.
   */
  class Renderer extends DefaultTreeCellRenderer
  {
    private Font normalFont = QueryForm.this.tree.getFont();
    private Font boldFont = this.normalFont.deriveFont(Font.BOLD);

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      JLabel cell = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      // Until a device has been chosen there is no model, so cells use the default look.
      if (imageModel == null)
        return cell;
      Icon icon = imageModel.getIcon(value);
      if (icon != null)
        cell.setIcon(icon);
      cell.setFont(imageModel.isCounted(value) ? this.boldFont : this.normalFont);
      return cell;
    }
  }

  /**
   * Creates and lays out every widget and must run before the constructor touches any field. The
   * content pane holds the left panel in column 2 and the growing results panel in column 4. The
   * left panel stacks the button, the range holder and the device tree, and the tree row grows.
   */
  private void initComponents()
  {
    this.leftPanel = new JPanel();
    this.queryButton = new JButton();
    this.rangeHolder = new JPanel();
    this.selectionPanel = new JPanel();
    this.devicesCombo = new JComboBox();
    this.treeScrollPane = new JScrollPane();
    this.tree = new CheckBoxTree();
    this.resultsPanel = new JPanel();
    this.exportButton = new JButton();
    this.tabbedPane = new JideTabbedPane();
    CellConstraints cc = new CellConstraints();

    setTitle("Observation query");
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    Container contentPane = getContentPane();
    contentPane.setLayout(new FormLayout("5dlu, default, $rgap, default:grow, 5dlu", "$rgap, fill:default:grow, 5dlu"));

    this.leftPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    this.leftPanel.setLayout(new FormLayout("default", "default, $lgap, fill:default, $lgap, fill:default:grow"));

    this.queryButton.setText("Query");
    this.queryButton.setIcon(null);
    this.queryButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        QueryForm.this.displayButtonActionPerformed(e);
      }
    });
    this.leftPanel.add(this.queryButton, cc.xy(1, 1));

    this.rangeHolder.setLayout(new FormLayout("default:grow", "default"));
    this.leftPanel.add(this.rangeHolder, cc.xy(1, 3));

    this.selectionPanel.setLayout(new FormLayout("default:grow", "default, $rgap, fill:default:grow"));

    this.devicesCombo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        QueryForm.this.devicesComboActionPerformed(e);
      }
    });
    this.selectionPanel.add(this.devicesCombo, cc.xy(1, 1));

    this.tree.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e) {
        QueryForm.this.treeMouseClicked(e);
      }
    });
    this.treeScrollPane.setViewportView(this.tree);
    this.selectionPanel.add(this.treeScrollPane, cc.xy(1, 3));
    this.leftPanel.add(this.selectionPanel, cc.xy(1, 5));
    contentPane.add(this.leftPanel, cc.xy(2, 2));

    this.resultsPanel.setLayout(new FormLayout("$rgap, default:grow, $rgap", "default, $lgap, fill:default:grow, $rgap"));

    this.exportButton.setText("export");
    this.exportButton.setEnabled(false);
    this.exportButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        QueryForm.this.exportButtonActionPerformed(e);
      }
    });
    // Export sits right-aligned above the tabs and stays disabled until a query returns data.
    this.resultsPanel.add(this.exportButton, cc.xy(2, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

    this.tabbedPane.setShowTabButtons(true);
    this.tabbedPane.setShowCloseButton(true);
    this.tabbedPane.setShowCloseButtonOnSelectedTab(true);
    this.tabbedPane.setShowCloseButtonOnTab(true);
    this.tabbedPane.setUseDefaultShowCloseButtonOnTab(true);
    this.tabbedPane.setRightClickSelect(true);
    this.tabbedPane.setBoldActiveTab(true);
    this.resultsPanel.add(this.tabbedPane, cc.xy(2, 3));

    contentPane.add(this.resultsPanel, cc.xy(4, 2));

    // The size from pack() is replaced by the screen-based size the constructor sets later.
    pack();
    setLocationRelativeTo(getOwner());
  }
}
