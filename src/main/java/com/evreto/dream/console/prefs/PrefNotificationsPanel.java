/*
 * A preferences page lets the user choose which events and alarms of one device they subscribe to,
 * with one tab and table for each. The constructor only sets the title and icon. lazyInitialize
 * builds the widgets, attaches a fresh subscription model to each table and points both models at
 * the device. The check-all and clear-all buttons call subscribeAll on their tab's model. When OK
 * is pressed, fireButtonEvent stores whatever is dirty: event changes through Context.saveUser and
 * alarm changes through the alarms model's own save.
 */
package com.evreto.dream.console.prefs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.border.DropShadowBorder;

public class PrefNotificationsPanel extends AbstractDialogPage {

  /**
   * Both models stay null until lazyInitialize runs, which is why fireButtonEvent checks them for
   * null before use.
   */
  private EventsSubscriptionModel eventsModel;
  private AlarmsSubscriptionModel alarmsModel;

  /**
   * These lookups run when the page object is constructed, before the constructor body, so the
   * Context must already be set up by then.
   */
  private Localizer i18n = Context.getBean(Localizer.class);
  private Images images = Context.getImages();
  /**
   * This is set once in the constructor. selectTarget's parameter shadows it, so later retargeting
   * never changes this field, and the OK log message always reports the constructor's device.
   */
  private ID deviceID;

  private Logger log = Logger.getLogger(getClass());

  /**
   * Only the title and the 32-pixel icon are set here; building the components is left to
   * lazyInitialize.
   */
  public PrefNotificationsPanel(ID deviceID) {
    this.deviceID = deviceID;
    setTitle(i18n.getString("prefs.NOTIF"));
    setIcon(Context.getImages().getIcon("/fonts/fa-send.16.90.90.90", 32));
  }

  /**
   * The order matters. initComponents creates every widget field that initIcons,
   * showCheckAllButtons and the table setup use, and both models must exist before selectTarget
   * passes them the device.
   */
  public void lazyInitialize() {

    initComponents();
    initIcons();
    showCheckAllButtons(false);

    setBorder(new DropShadowBorder(Color.black, 8, 0.25f, 20, true, true, true, true));
    // This local shadows the field of the same name, but both come from Context.getImages().
    Images images = Context.getImages();

    tabbedPane.setTabPlacement(JideTabbedPane.TOP);
    tabbedPane.setTabShape(7);
    tabbedPane.setTabResizeMode(2);
    tabbedPane.setUseDefaultShowIconsOnTab(false);
    tabbedPane.setShowIconsOnTab(true);
    tabbedPane.setBoldActiveTab(true);
    // Indices 0 and 1 follow the order in which initComponents adds the tabs: events first, then
    // alarms.
    tabbedPane.setIconAt(0, images.getIcon("/fonts/fa-navicon.16.90.90.90"));
    tabbedPane.setIconAt(1, images.getIcon("/fonts/fa-bell-o.16.90.90.90"));

    eventsTable.getTableHeader().setReorderingAllowed(false);
    eventsTable.setColumnSelectionAllowed(false);
    eventsTable.setRowSelectionAllowed(false);
    eventsTable.setNonContiguousCellSelection(false);
    // The row height is twice the font size, so a 12-point font gives 24-pixel rows. The header is
    // then given that same height, with its width taken from the current total column width.
    eventsTable.setRowHeight(eventsTable.getFont().getSize() * 2);
    eventsTable.getTableHeader().setPreferredSize(new Dimension(eventsTable.getColumnModel().getTotalColumnWidth(), eventsTable.getRowHeight()));
    eventsModel = new EventsSubscriptionModel();
    eventsTable.setModel(eventsModel);

    alarmsTable.getTableHeader().setReorderingAllowed(false);
    alarmsTable.setColumnSelectionAllowed(false);
    alarmsTable.setRowSelectionAllowed(false);
    alarmsTable.setNonContiguousCellSelection(false);
    // Row height and header size are taken from eventsTable, not alarmsTable, so the two tabs
    // match.
    alarmsTable.setRowHeight(eventsTable.getFont().getSize() * 2);
    alarmsTable.getTableHeader().setPreferredSize(new Dimension(eventsTable.getColumnModel().getTotalColumnWidth(), eventsTable.getRowHeight()));
    alarmsModel = new AlarmsSubscriptionModel();
    alarmsTable.setModel(alarmsModel);

    // Setting both the maximum and minimum width to 25 fixes the first column at exactly 25 pixels
    // before Tables.packTable(eventsTable, 2) runs.
    TableColumnModel columnsModel = eventsTable.getColumnModel();
    columnsModel.getColumn(0).setMaxWidth(25);
    columnsModel.getColumn(0).setMinWidth(25);
    Tables.packTable(eventsTable, 2);

    columnsModel = alarmsTable.getColumnModel();
    columnsModel.getColumn(0).setMaxWidth(25);
    columnsModel.getColumn(0).setMinWidth(25);
    Tables.packTable(alarmsTable, 2);

    // This runs last, after both models are attached to their tables.
    selectTarget(deviceID);

  }

  /**
   * Only the two check-all buttons are toggled. The clear-all buttons stay visible.
   */
  private void showCheckAllButtons(boolean show) {
    checkAll.setVisible(show);
    checkAllAlarms.setVisible(show);
  }
  
  /**
   * This needs lazyInitialize to have run first. Otherwise both models are null and this throws a
   * NullPointerException.
   */
  public void selectTarget(ID deviceID) {
    eventsModel.setTarget(deviceID);
    alarmsModel.setTarget(deviceID);
  }

  @Override
  public void fireButtonEvent(int id, String buttonName) {

    // Nothing is saved unless the button is OK and the events model exists and reports changes.
    // Event subscriptions are persisted by saving the user through Context rather than by a call
    // on the model.
    if ("OK".equals(buttonName) && eventsModel != null && eventsModel.isDirty()) {
      Context.saveUser();
      log.info(String.format("events subscription changes for controller %d saved", deviceID.getIddIndex()));
    }
    // This check is separate from the events check, so one OK press can persist both kinds of
    // change or just one.
    if ("OK".equals(buttonName) && alarmsModel != null && alarmsModel.isDirty()) {
      alarmsModel.save();
    }

  }

  /**
   * All four button handlers pass through to subscribeAll, with true to subscribe and false to
   * unsubscribe, on the model of their own tab.
   */
  private void checkAllActionPerformed(ActionEvent e) {
    eventsModel.subscribeAll(true);
  }

  private void clearAllActionPerformed(ActionEvent e) {
    eventsModel.subscribeAll(false);
  }

  private void checkAllAlarmsActionPerformed(ActionEvent e) {
    alarmsModel.subscribeAll(true);
  }

  private void clearAllAlarmsActionPerformed(ActionEvent e) {
    alarmsModel.subscribeAll(false);
  }

  private void initIcons() {
    checkAll.setIcon(images.getIcon("/fonts/ion4-ios-color-wand.16.90.90.90"));
    checkAll.setDisabledIcon(images.getDisabledIcon("/fonts/ion4-ios-color-wand.16.90.90.90"));
    clearAll.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
    clearAll.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));

    checkAllAlarms.setIcon(images.getIcon("/fonts/ion4-ios-color-wand.16.90.90.90"));
    checkAllAlarms.setDisabledIcon(images.getDisabledIcon("/fonts/ion4-ios-color-wand.16.90.90.90"));
    clearAllAlarms.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
    clearAllAlarms.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));

    label1.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
    label2.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
  }

  /**
   * Builds the nesting: this page, dialogPane, contentPanel, panel1, the tabbed pane, then one tab
   * each for events and alarms. Each tab holds a toolbar panel above a scrolling table. One
   * CellConstraints instance is reused for every placement.
   */
  private void initComponents() {
    ResourceBundle bundle = i18n.getBundle();
    dialogPane = new JPanel();
    contentPanel = new JPanel();
    panel1 = new JPanel();
    tabbedPane = new JideTabbedPane();
    eventsPanel = new JPanel();
    panel3 = new JPanel();
    label1 = new JLabel();
    checkAll = new JButton();
    clearAll = new JButton();
    scrollPane2 = new JScrollPane();
    eventsTable = new CellSpanTable();
    alarmsPanel = new JPanel();
    panel5 = new JPanel();
    label2 = new JLabel();
    checkAllAlarms = new JButton();
    clearAllAlarms = new JButton();
    scrollPane3 = new JScrollPane();
    alarmsTable = new CellSpanTable();
    CellConstraints cc = new CellConstraints();

    // ======== this ========
    setLayout(new BorderLayout());

    // ======== dialogPane ========
    {
      dialogPane.setBorder(Borders.DIALOG_BORDER);
      dialogPane.setLayout(new BorderLayout());

      // ======== contentPanel ========
      {
        contentPanel.setLayout(new FormLayout(
            "default:grow",
            "fill:default:grow"));

        // ======== panel1 ========
        {
          // Row 1 is an 8dlu spacer above the tabs. The tabbed pane goes in row 2, which grows.
          panel1.setLayout(new FormLayout(
              "default:grow",
              "8dlu, fill:default:grow"));

          // ======== tabbedPane ========
          {

            // ======== eventsPanel ========
            {
              // Columns 1 and 3 are 5dlu margins. The toolbar sits in row 1, and the table goes in
              // row 3, the only row that grows vertically.
              eventsPanel.setLayout(new FormLayout(
                  "5dlu, default:grow, 5dlu",
                  "default, 5dlu, fill:default:grow, 5dlu"));

              // ======== panel3 ========
              {
                // The columns count as 1 gap, 2 label, 3 glue, 4 gap, 5 button, 6 gap, 7 button.
                // That is why the label goes at x 2 and the buttons at x 5 and x 7, all in the
                // 28px row 2. The glue pushes the buttons to the right edge.
                panel3.setLayout(new FormLayout(
                    "$lcgap, default, $glue, 2*($lcgap, 28px)",
                    "3dlu, fill:28px"));
                panel3.add(label1, cc.xy(2, 2));

                // ---- checkAll ----
                checkAll.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                    PrefNotificationsPanel.this.checkAllActionPerformed(e);
                  }
                });
                panel3.add(checkAll, cc.xy(5, 2));

                // ---- clearAll ----
                clearAll.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                    PrefNotificationsPanel.this.clearAllActionPerformed(e);
                  }
                });
                panel3.add(clearAll, cc.xy(7, 2));
              }
              eventsPanel.add(panel3, cc.xy(2, 1));

              // ======== scrollPane2 ========
              {
                scrollPane2.setViewportView(eventsTable);
              }
              eventsPanel.add(scrollPane2, cc.xy(2, 3));
            }
            // This title is set again in initComponentsI18n from the same bundle key.
            tabbedPane.addTab(bundle.getString("PrefNotificationsPanel.eventsPanel.tab.title"), eventsPanel);

            // ======== alarmsPanel ========
            {
              alarmsPanel.setLayout(new FormLayout(
                  "5dlu, default:grow, 5dlu",
                  "default, 5dlu, fill:default:grow, 5dlu"));

              // ======== panel5 ========
              {
                // This uses the same column plan as panel3, so label2 and the alarm buttons line
                // up with the events tab.
                panel5.setLayout(new FormLayout(
                    "$lcgap, default, $glue, 2*($lcgap, 28px)",
                    "3dlu, fill:28px"));
                panel5.add(label2, cc.xy(2, 2));

                // ---- checkAllAlarms ----
                checkAllAlarms.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                    PrefNotificationsPanel.this.checkAllAlarmsActionPerformed(e);
                  }
                });
                panel5.add(checkAllAlarms, cc.xy(5, 2));

                // ---- clearAllAlarms ----
                clearAllAlarms.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                    PrefNotificationsPanel.this.clearAllAlarmsActionPerformed(e);
                  }
                });
                panel5.add(clearAllAlarms, cc.xy(7, 2));
              }
              alarmsPanel.add(panel5, cc.xy(2, 1));

              // ======== scrollPane3 ========
              {
                scrollPane3.setViewportView(alarmsTable);
              }
              alarmsPanel.add(scrollPane3, cc.xy(2, 3));
            }
            tabbedPane.addTab(bundle.getString("PrefNotificationsPanel.alarmsPanel.tab.title"), alarmsPanel);
          }
          panel1.add(tabbedPane, cc.xy(1, 2));
        }
        contentPanel.add(panel1, cc.xy(1, 1));
      }
      dialogPane.add(contentPanel, BorderLayout.CENTER);
    }
    add(dialogPane, BorderLayout.CENTER);

    // This must run after both tabs are added, because setTitleAt(0) and setTitleAt(1) need
    // existing tab indices.
    initComponentsI18n();
  }

  /**
   * Applies label texts, button tooltips and tab titles from the Localizer bundle. Every key must
   * exist there, or getString throws MissingResourceException.
   */
  private void initComponentsI18n() {
    ResourceBundle bundle = i18n.getBundle();
    label1.setText(bundle.getString("PrefNotificationsPanel.label1.text"));
    checkAll.setToolTipText(bundle.getString("PrefNotificationsPanel.checkAll.toolTipText"));
    clearAll.setToolTipText(bundle.getString("PrefNotificationsPanel.clearAll.toolTipText"));
    tabbedPane.setTitleAt(0, bundle.getString("PrefNotificationsPanel.eventsPanel.tab.title"));
    label2.setText(bundle.getString("PrefNotificationsPanel.label2.text"));
    checkAllAlarms.setToolTipText(bundle.getString("PrefNotificationsPanel.checkAllAlarms.toolTipText"));
    clearAllAlarms.setToolTipText(bundle.getString("PrefNotificationsPanel.clearAllAlarms.toolTipText"));
    tabbedPane.setTitleAt(1, bundle.getString("PrefNotificationsPanel.alarmsPanel.tab.title"));
  }

  /**
   * Every component field below is assigned only in initComponents and is null until
   * lazyInitialize calls it.
   */
  private JPanel dialogPane;
  private JPanel contentPanel;
  private JPanel panel1;
  private JideTabbedPane tabbedPane;
  private JPanel eventsPanel;
  private JPanel panel3;
  private JLabel label1;
  private JButton checkAll;
  private JButton clearAll;
  private JScrollPane scrollPane2;
  private CellSpanTable eventsTable;
  private JPanel alarmsPanel;
  private JPanel panel5;
  private JLabel label2;
  private JButton checkAllAlarms;
  private JButton clearAllAlarms;
  private JScrollPane scrollPane3;
  private CellSpanTable alarmsTable;


}
