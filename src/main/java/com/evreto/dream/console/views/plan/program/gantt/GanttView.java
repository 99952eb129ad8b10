/*
 * Shows a program schedule as a Gantt chart for the current target: a tree table of programs
 * beside a chart of task bars, a red marker at the current time, and a date-range selector in a
 * popup. buildGanttPane creates the selector, the popup and the chart pane, and wires listeners.
 * rebuildGantt only swaps in a fresh model for the selected range. Annotated event handlers are
 * subscribed only while the view is active. They rebuild the model when program or sequence state
 * changes, at midnight, on image reload and on program events. Table selection and double clicks
 * update the ProgramManager's current program, or open it for editing.
 */
package com.evreto.dream.console.views.plan.program.gantt;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.gantt.IntervalMarker;
import com.jidesoft.gantt.TaskBar;
import com.jidesoft.plaf.basic.DefaultTaskBarPainter;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.range.TimeRange;
import com.jidesoft.scale.DatePeriod;
import com.jidesoft.scale.DatePeriodConverter;
import com.jidesoft.scale.ScaleArea;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.PmEvent;
import com.evreto.dream.console.models.GanttScaleModel;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.analysis.DateRangeAcceptor;
import com.evreto.dream.console.views.analysis.DateRangeSelectionPanel;
import com.evreto.dream.console.views.plan.program.ProgramManager;
import com.evreto.dream.console.views.plan.wizard.PageID;
import com.evreto.server.core.events.StateUpdateEvent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class GanttView extends ConsoleView {
  private ProgramGanttChartPane ganttPane;
  private DateRangeSelectionPanel rangeSelector;
  private ProgramManager programManager;
  private JidePopup calendarPopup;
  private ComponentListener ganttComponentListener;
  private ID lastTarget;
  private Timer markerTimer;
  private Pattern eventPattern;
  private Logger log = Logger.getLogger(getClass());

  public GanttView() {
    super();
    initComponents();
    programManager = Context.getBean(ProgramManager.class);
    buildGanttPane();
  }

  /**
   * Returns early when the state already matches, so subscriptions and the timer are never
   * registered twice. On activation, a changed target since the last activation rebuilds the whole
   * pane, including a new range selector; otherwise the selector is reset and only the model is
   * rebuilt. On deactivation the event handlers are unsubscribed and the marker timer stops.
   * lastTarget is recorded in both cases.
   */
  public void activate(boolean activate) {
    log.debug(String.format("activate(%s), currently %s active", activate, isActive() ? "" : "not"));
    if (activate == isActive()) {
      return;
    }

    super.activate(activate);

    rangeSelector.activate(activate);
    if (activate) {
      // rebuild the panel if the target changed, otherwise refresh the gantt
      if (lastTarget != null && !lastTarget.equals(Context.getCurrentTarget())) {
        rebuildGanttPane();
      } else {
        rangeSelector.reset();
        rebuildGantt();
      }

      if (markerTimer != null && !markerTimer.isRunning()) {
        markerTimer.start();
      }
      AnnotationProcessor.process(this);
    } else {
      AnnotationProcessor.unprocess(this); // no need to refresh if we're not showing
      if (markerTimer != null) {
        markerTimer.stop();
      }
    }
    lastTarget = Context.getCurrentTarget();
  }

  public void handleLocaleChange(String topic, Locale locale) {
    buildGanttPane();
  }

  public void prepareToDisplay() {
  }

  /**
   * At midnight the selector is reset and the model rebuilt, so the chart follows the new day.
   */
  @EventTopicSubscriber(topic = "MIDNIGHT")
  public void handleMidnight(String topic, Object object) {
    rangeSelector.reset();
    rebuildGantt();
  }

  @EventTopicSubscriber(topic = "CHANGE_TARGET")
  public void handleTargetSelection(String topic, ID target) {
    rebuildGanttPane();
  }

  /**
   * Only reloads for the current target trigger a rebuild; images of other targets are ignored.
   */
  @EventTopicSubscriber(topic = "IMAGE_RELOADED")
  public void handleImageReload(String topic, ID target) {
    if (Context.getCurrentTarget().equals(target)) {
      rangeSelector.reset();
      rebuildGantt();
    }
  }

  /**
   * A SELECTED action only moves the table selection to that program; every other action rebuilds
   * the model.
   */
  @EventTopicSubscriber(topic = "PROGRAMS")
  public void handleProgramEvent(String topic, PmEvent event) {
    Program program = (Program) Context.getObject(event.getPid());
    if (event.getAction() == PmEvent.Action.SELECTED) {
      selectProgram(program);
    } else {
      rebuildGantt();
    }
  }

  @EventTopicPatternSubscriber(topicPattern = "SEQUENCE_STATES|PROGRAM_STATES")
  public void handleStateUpdate(String topic, Object object) {
    StateUpdateEvent event = (StateUpdateEvent)object;
    if (isShowing() && event.isFrom(Context.getCurrentTarget()) && getFilterPattern().matcher(event.getFieldSignature()).matches()) {
      rebuildGantt();
    }
  }

  /**
   * Built lazily once and cached. The first alternative accepts "32:" plus zero to two digits, a
   * dot, one of the program field numbers, then an optional colon and optional digit. For example,
   * with a program field number F, "32:7.F" matches. The second alternative inserts a "33:"
   * segment before a sequence field number S, as in "32:7.33:12.S:3".
   */
  private Pattern getFilterPattern() {
    if (eventPattern == null) {
      List<Integer> programFields = Lists.newArrayList(IDD.PROGRAM_RUN_LIST, IDD.PROGRAM_CYCLES_PER_START, IDD.PROGRAM_TIME_START, IDD.PROGRAM_TIME_BETWEEN_CYCLES, IDD.PROGRAM_DAYS_CYCLE, IDD.PROGRAM_LEFT_DAY);
      List<Integer> seqFields = Lists.newArrayList(IDD.SEQ_WATER_MODE, IDD.SEQ_WATER_PLANNED, IDD.SEQ_WATER_CALC);
      String programExp = Joiner.on('|').join(programFields);
      String seqExp = Joiner.on('|').join(seqFields);
      String exp = String.format("((32:[0-9]?[0-9]?)\\.(%s)(:?[0-9]?))|((32:[0-9]?[0-9]?)\\.(33:[0-9]?[0-9]?)\\.(%s)(:?[0-9]?))", programExp, seqExp);
      eventPattern = Pattern.compile(exp);
    }
    return eventPattern;
  }

  /**
   * Order matters. The selector must exist before initGantt, because buildGanttModel reads its
   * selected range, and the popup must exist before the pane receives it. Each call replaces the
   * selector and popup, and removes any previous pane from ganttPanel.
   */
  private void buildGanttPane() {
    if (ganttPane != null) {
      ganttPanel.remove(ganttPane);
    }
    CellConstraints cc = new CellConstraints();

    rangeSelector = new DateRangeSelectionPanel(new RangeAcceptor(), true, false);
    calendarPopup = new JidePopup();
    calendarPopup.setMovable(false);
    calendarPopup.setResizable(false);
    calendarPopup.getContentPane().add(rangeSelector);

    initGantt();

    ganttPanel.add(ganttPane, cc.xy(1, 1));
    ganttPane.setTimeRange(rangeSelector.getSelectedTimeRange());

    ProgramManager manager = Context.getBean(ProgramManager.class);
    selectProgram(manager.getCurrentProgram()); //make sure selection is correct
  }

  /**
   * Deactivates the old selector, builds a new one with the pane, then activates the new selector.
   */
  private void rebuildGanttPane() {
    rangeSelector.activate(false);
    buildGanttPane();
    rangeSelector.activate(true);
  }

  private void initGantt() {
    // Registers the custom painter in the global UIManager defaults before the pane is created.
    UIManager.getDefaults().put("TaskBar.painter", new CustomTaskBarPainter());
    ProgramGanttModel ganttModel = buildGanttModel();
    ganttPane = new ProgramGanttChartPane(ganttModel);
    ganttPane.setPopup(calendarPopup);
    // Rows are twice the tree table's font size, for example 24 pixels for a 12-point font.
    ganttPane.setRowHeight(ganttPane.getTreeTable().getFont().getSize() * 2);
    ganttPane.getGanttChart().setViewMode(1);

    ganttPane.getGanttChart().addPeriodBackgroundPainter(new TodayMarker());
    ganttPane.getGanttChart().setDefaultEntryRenderer(new ProgramGanttTaskRenderer());

    setupScaleArea();
    setupGanttTable();
    installGanttListeners();
  }

  /**
   * The scale spans exactly the selector's range, with hour-of-day and day-of-month periods.
   */
  private ProgramGanttModel buildGanttModel() {
    log.debug("building gantt model");
    ProgramGanttModel ganttModel = new ProgramGanttModel(new TaskTreeTableModel(), rangeSelector.getSelectedTimeRange());
    // set up the timescale
    GanttScaleModel scaleModel = new GanttScaleModel(
        Locale.getDefault(),
        (Date) ganttModel.getRange().lower(), (Date) ganttModel.getRange().upper(),
        DatePeriod.HOUR_OF_DAY,
        DatePeriod.DAY_OF_MONTH);
    ganttModel.setScaleModel(scaleModel);
    return ganttModel;
  }

  /**
   * Column 0 is fixed at 30 pixels and the last column absorbs resizing. rebuildGantt and
   * RangeAcceptor call this again after a new model is installed.
   */
  private void setupGanttTable() {
    ganttPane.getTreeTable().getTableHeader().setReorderingAllowed(false);

    TableColumnModel columnsModel = ganttPane.getTreeTable().getColumnModel();
    TableColumn column = columnsModel.getColumn(0);
    column.setMaxWidth(30);
    column.setMinWidth(30);

    ganttPane.getTreeTable().setShowsRootHandles(false); // no handles in this view (no expand/collapse)

    ganttPane.getTreeTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
  }

  private void editSelectedProgram(ProgramGanttTask task) {
    programManager.setCurrentProgram(task.getProgram());
    programManager.edit(PageID.SCHEDULE);
  }

  /**
   * getProgramRow returns a model row, or -1 when the program is absent, in which case the
   * selection is cleared. Otherwise the model row is mapped through getSortedRowAt to the row
   * shown under the current sort order.
   */
  private void selectProgram(Program program) {
    int sel = ((ProgramGanttModel) ganttPane.getGanttModel()).getProgramRow(program);
    if (sel == -1) {
      ganttPane.getTreeTable().getSelectionModel().clearSelection(); //no program to select
    } else {
      sel = ganttPane.getTreeTable().getSortedRowAt(sel);
      ganttPane.getTreeTable().getSelectionModel().setSelectionInterval(sel, sel);
    }
  }

  /**
   * Replaces the model without recreating the pane, then reapplies scale formats and table
   * settings and restores the current program's selection.
   */
  private void rebuildGantt() {
    ProgramGanttModel ganttModel = buildGanttModel();
    ganttPane.setGanttModel(ganttModel);
    setupScaleArea();
    setupGanttTable();
    ganttPane.adjustScaleArea();

    ProgramManager manager = Context.getBean(ProgramManager.class);
    selectProgram(manager.getCurrentProgram()); //make sure selection is correct

    ganttPane.repaint();
  }

  /**
   * Hour labels use "H", for example "14", and the longer hour pattern yields "14:00 on" followed
   * by month name and day. A period margin of zero removes spacing between periods.
   */
  private void setupScaleArea() {
    ScaleArea<Date> scaleArea = ganttPane.getGanttChart().getScaleArea();
    DatePeriodConverter periodRenderer = new DatePeriodConverter("Day", AnalysisHelper.getDateFormat("EEE, MMM d"), AnalysisHelper.getDateFormat("EEE, MMM d"));
    scaleArea.setPeriodConverter(DatePeriod.DAY_OF_MONTH, periodRenderer);
    periodRenderer = new DatePeriodConverter("Month", AnalysisHelper.getDateFormat("MMMM"), AnalysisHelper.getDateFormat("MMMM"));
    scaleArea.setPeriodConverter(DatePeriod.MONTH, periodRenderer);
    periodRenderer = new DatePeriodConverter("Hour", AnalysisHelper.getDateFormat("H"), AnalysisHelper.getDateFormat("H':00' 'on' MMMM d"));
    scaleArea.setPeriodConverter(DatePeriod.HOUR_OF_DAY, periodRenderer);
    scaleArea.setPeriodMargin(0);
  }

  private void installGanttListeners() {
    ganttPane.getTreeTable().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) {
          return;
        }
        Point p = e.getPoint();
        int row = ganttPane.getTreeTable().rowAtPoint(p);
        if (row == -1) return;

        // The clicked view row is converted with getActualRowAt, so sorting does not pick the
        // wrong program.
        ProgramGanttTask task = (ProgramGanttTask) ganttPane.getGanttModel().getTreeTableModel().getRowAt(ganttPane.getTreeTable().getActualRowAt(row));
        editSelectedProgram(task);
      }
    });
    ganttPane.getGanttChart().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          int row = ganttPane.getGanttChart().rowAtPoint(e.getPoint());
          if (row == -1) return;
          ProgramGanttTask entry = (ProgramGanttTask) ganttPane.getGanttChart().getEntryAt(row);
          editSelectedProgram(entry);
        }
      }
    });
    ganttPane.getTreeTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while a selection is still being adjusted, and skips empty
        // selections, so only a settled, non-empty selection updates the current program.
        if (e.getValueIsAdjusting()) {
          return;
        }
        int row = ganttPane.getTreeTable().getSelectedRow();
        if (row == -1) {
          return;
        }
        ProgramGanttTask task = (ProgramGanttTask) ganttPane.getGanttModel().getTreeTableModel().getRowAt(ganttPane.getTreeTable().getActualRowAt(row));
        if (task != null) {
          programManager.setCurrentProgram(task.getProgram());
        }
      }
    });

    // Repaint once on the first resize, then stop listening
    ganttComponentListener = new ComponentAdapter() {
      public void componentResized(ComponentEvent componentEvent) {
        ganttPane.repaint();
        ganttPane.removeComponentListener(ganttComponentListener);
      }
    };
    ganttPane.addComponentListener(ganttComponentListener);

    // Created once and reused across pane rebuilds. It is started in activate and stopped on
    // deactivation. Every 60000 ms (one minute) it repaints the chart so that TodayMarker moves
    // with the clock.
    if (markerTimer == null) {
      markerTimer = new Timer(60000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (ganttPane.isDisplayable()) {
            ganttPane.getGanttChart().repaint();
          }
        }
      });
    }

  }

  /**
   * The empty override means milestones are drawn as nothing; other task bars use the default
   * painting.
   */
  class CustomTaskBarPainter extends DefaultTaskBarPainter {
    public void paintMilestone(Graphics2D g2d, TaskBar taskBar, Rectangle rect, Insets insets, Color color, Color border, Color percentageColor) {
    }
  }

  class RangeAcceptor implements DateRangeAcceptor {
    /**
     * Ignores selections made before the pane and its model exist, as happens while buildGanttPane
     * is still constructing the selector. Otherwise it rebuilds the model, applies the new range
     * to the pane and closes the popup.
     */
    public void handleDateRangeSelection(TimeRange range) {
      if (ganttPane == null || ganttPane.getGanttModel() == null)
        return;
      rebuildGantt();
      ganttPane.setTimeRange(rangeSelector.getSelectedTimeRange());
      calendarPopup.hidePopup();
      setupGanttTable();
      ganttPane.adjustScaleArea();
    }
  }

  /**
   * Start and end are both the current time from Helper.getTargetCalendar(), giving a zero-width
   * red interval that is recomputed on each repaint.
   */
  class TodayMarker extends IntervalMarker<Date> {
    public TodayMarker() {
      super(Color.RED, null, null);
    }

    public Date getStartInstant() {
      return Helper.getTargetCalendar().getTime();
    }

    public Date getEndInstant() {
      return Helper.getTargetCalendar().getTime();
    }
  }

  /**
   * The outer form layout puts a 5dlu margin around root. Inside root, column 1 holds rangePanel
   * and the growing column 2 holds ganttPanel, where buildGanttPane places the chart pane.
   */
  private void initComponents() {
    root = new JPanel();
    rangePanel = new JPanel();
    ganttPanel = new JPanel();
    CellConstraints cc = new CellConstraints();

    setLayout(new FormLayout(
        "center:5dlu, default:grow, 5dlu",
        "5dlu, fill:default:grow, 5dlu"));

    root.setLayout(new FormLayout(
        "default, default:grow",
        "fill:default:grow"));

    rangePanel.setLayout(new FormLayout(
        "default",
        "default"));
    root.add(rangePanel, cc.xy(1, 1));

    ganttPanel.setLayout(new FormLayout(
        "default:grow",
        "fill:default:grow"));
    root.add(ganttPanel, cc.xy(2, 1));

    add(root, cc.xy(2, 2));
  }

  private JPanel root;
  private JPanel rangePanel;
  private JPanel ganttPanel;
}
