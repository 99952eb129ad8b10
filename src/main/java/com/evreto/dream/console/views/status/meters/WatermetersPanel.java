/*
 * Builds a Swing panel that shows a WatermetersModel in a CellStyleTable, with two checkboxes that
 * turn the model's free and virtual entries on and off and a label that names the selected device.
 * prepareToDisplay builds the components once, binds the model, sets header and layout from the
 * constructor flags and adds repacking, and later calls only re-activate. activate registers or
 * drops the subscriptions to the locale and status-context topics and passes the flag on to the
 * model. A click on a table row hands that row's object to BusEvents.pulse, and the panel also
 * serves as a dashboard gadget of type WM.
 */
package com.evreto.dream.console.views.status.meters;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellStyleTable;
import com.evreto.commons.types.DeviceType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.GadgetType;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.StatusSelectionEvent;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tables;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class WatermetersPanel extends ConsoleView implements GadgetView {
 // Fields:
 private WatermetersModel model;
 private Localizer i18n = Context.getBean(Localizer.class);
 /**
  * These four flags are read only in prepareToDisplay; later checkbox clicks change the model, not
  * these fields.
  */
 private boolean includeFreeWm;
 private boolean includeVirtualWm;
 private boolean horizontalLayout;
 private boolean hideTargetLabel;
 private JLabel targetLabel;
 private JCheckBox showFreeWM;
 private JCheckBox showVWM;
 private JScrollPane scrollPane;
 private CellStyleTable table;
 
 // Constructors:

 public WatermetersPanel() {
  // All flags false: free and virtual entries excluded, a table with no header, and the target
  // label kept.
  this(false, false, false,false);
 }

 public WatermetersPanel(boolean includeFreeWm, boolean includeVirtualWm, boolean horizontalLayout, boolean hideTargetLabel) {
  this.includeFreeWm = includeFreeWm;
  this.includeVirtualWm = includeVirtualWm;
  this.horizontalLayout = horizontalLayout;
  this.hideTargetLabel = hideTargetLabel;
  prepareToDisplay();
 }

 /**
  * Leaves the four flags at false, so the layout matches the no-argument constructor, then styles
  * the label as a gray, bold, 16-point title with an icon.
  */
 public WatermetersPanel(GadgetConfig config) {
  prepareToDisplay();
  targetLabel.setFont(new Font("Dialog", Font.BOLD, 16));
  targetLabel.setForeground(Color.GRAY);
  targetLabel.setText(i18n.getString("tabs.WMS"));
  targetLabel.setIcon(images.getIcon("/fonts/wi-barometer.16.90.90.90", 14));
 }  

 // Methods:

 @Override
 public void prepareToDisplay() {
  // Components and model already exist, so a repeat call only re-registers the subscriptions and
  // reactivates the model.
  if (prepared) {
   activate(true);
   return;
  }
  initComponents();
  showFreeWM.setVisible(true);
  // At first the virtual checkbox shows only for a DREAM target; handleSelectionEvent later
  // switches this to the VIRTUAL_WM perspective check.
  showVWM.setVisible(Context.isCurrentTarget(DeviceType.DREAM));
  
  // Setting up the model:
  showFreeWM.setSelected(includeFreeWm);
  showVWM.setSelected(includeVirtualWm);
  // The model gets the same flags as the checkboxes, so the two start out in agreement.
  model = new WatermetersModel(includeFreeWm, includeVirtualWm);
  table.setModel(model);
  table.addMouseListener(new TableMouseAdapter());
  
  // Manipulations
  if (hideTargetLabel) {
  // The label leaves the panel, but handleSelectionEvent still sets its text.
  remove(targetLabel); }
  if (horizontalLayout) { 
   table.setNestedTableHeader(true);   
   table.getTableHeader().setReorderingAllowed(false);
   table.setRowHeight(30);
   // The header is 40 pixels high and as wide as all the columns together, which leaves room for
   // the nested header rows.
   table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 40));
  } else {
    // In vertical mode the table shows no header at all.
    table.setTableHeader(null);
  }
  
  // Packs the table for best fit.
  model.addTableModelListener(new TableModelListener() {
   @Override
   public void tableChanged(TableModelEvent event) {
    // Every model change repacks the columns and repaints, because the row and column contents
    // change when the include flags are switched.
    Tables.packTable(table, 1);
    updateUI();
   }   
  });
  // Packs once at build time, since no model event has fired yet.
  packColumns();
  // Set only after the model exists, so that activate, which uses the model, is reached only on
  // later calls.
  prepared = true;
 }

 @Override
 public void setupGadget() {
 }

 @Override
 public GadgetConfig getGadgetConfig() {
  return new GadgetConfig(GadgetType.WM);
 }

 @Override
 public void activate(boolean activate) {
  if (activate) {
   // Registers the @EventTopicSubscriber methods, so locale and selection events arrive only while
   // the panel is active.
   AnnotationProcessor.process(this); }
  else {
   AnnotationProcessor.unprocess(this);
  }
  model.activate(activate);
 }

 @Override
 @EventTopicSubscriber(topic = "CHANGE_LOCALE")
 public void handleLocaleChange(String topic, Locale locale) {
  // Only the checkbox texts are localized here; the target label keeps its text.
  initComponentsI18n();
 }
 
 @EventTopicSubscriber(topic = "CHANGE_STATUS_CONTEXT")
 public void handleSelectionEvent(String topic, StatusSelectionEvent event) {
  // A null event clears the label; otherwise it shows the selected device's display id.
  targetLabel.setText(event != null ? Helper.id2dispay(event.getDeviceID(), true) : "");
  showVWM.setVisible(Helper.isPerspectiveEnabled(Perspective.VIRTUAL_WM));
  showFreeWM.setVisible(true);
 }
 
 private void packColumns() {
       TableColumnModel columnsModel = table.getColumnModel();
       // Column 0 gets a minimum width of 60 and cannot be resized, before the whole table is
       // packed.
       TableColumn column = columnsModel.getColumn(0);
       column.setMinWidth(60);
       column.setResizable(false);   
       Tables.packHeadlessTable(table, 1);
 }
  
 /**
  * Reads from the model, not from the constructor flag, so the result reflects the checkbox
  * changes made since.
  */
 public boolean isIncludeFreeWm() { return model.isIncludeFreeWm(); }
 public boolean isIncludeVirtualWm() { return model.isIncludeVirtualWm(); }
 
 private void showFreeWMActionPerformed(ActionEvent e) {
  model.setIncludeFreeWm(showFreeWM.isSelected());
 }

 private void showVWMActionPerformed(ActionEvent e) {
  model.setIncludeVirtualWm(showVWM.isSelected());
 }

 // Table's mouse adapter:
 class TableMouseAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
             // A consumed click is skipped, so no other listener's click pulses twice.
             if (e.isConsumed()) return;
             int row = table.rowAtPoint(e.getPoint());
             BusEvents.pulse(model.getSelectedObject(row));
             e.consume();
        }
   }
 
 private void initComponents() {
  // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
  targetLabel = new JLabel();
  showFreeWM = new JCheckBox();
  showVWM = new JCheckBox();
  scrollPane = new JScrollPane();
  table = new CellStyleTable();
  CellConstraints cc = new CellConstraints();

  //======== this ========
  setLayout(new FormLayout(
   "5dlu, 2*(default:grow), 5dlu",
   "2*(2dlu, default), default, $rgap, fill:default:grow, 5dlu"));

  //---- targetLabel ----
  targetLabel.setText("  ");
  // The form has rows 2 and 4 for the label and the checkboxes and row 7, the only row that grows,
  // for the table; columns 2 and 3 share the width between 5dlu margins.
  add(targetLabel, cc.xywh(2, 2, 2, 1, CellConstraints.DEFAULT, CellConstraints.CENTER));

  //---- showFreeWM ----
  showFreeWM.setName("showFreeWM");
  showFreeWM.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    showFreeWMActionPerformed(e);
   }
  });
  add(showFreeWM, cc.xy(2, 4));

  //---- showVWM ----
  showVWM.setName("showVWM");
  // Runs both handlers, so a click here also re-applies the showFreeWM state to the model.
  showVWM.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    showFreeWMActionPerformed(e);
    showVWMActionPerformed(e);
   }
  });
  add(showVWM, cc.xy(3, 4));

  //======== scrollPane ========
  {

   //---- table ----
   table.setModel(new DefaultTableModel());
   scrollPane.setViewportView(table);
  }
  add(scrollPane, cc.xywh(2, 7, 2, 1));
  // JFormDesigner - End of component initialization  //GEN-END:initComponents

  initComponentsI18n();
 }

 /**
  * Shared by the build step and the locale handler, so the two checkbox labels always come from
  * the bundle that is current.
  */
 private void initComponentsI18n() {
  ResourceBundle bundle = i18n.getBundle();
  showFreeWM.setText(bundle.getString("WatermetersPanel.showFreeWM.text"));
  showVWM.setText(bundle.getString("WatermetersPanel.showVWM.text"));
 }
}
